/*
 * Bottom sheet dialog where a shopper picks one option per goods attribute group and a quantity,
 * then hands the choice to a listener. The constructor sizes the window and wires the views. init
 * must then be called with the goods: it fills the header and stock limit, builds the attribute
 * list, and resets the selection map and quantity. Each attribute click records the chosen option
 * in a map keyed by group id. On confirm, the map is checked against the group count, copied into
 * a sorted array, and packed with the amount into a Bundle for the listener.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.adapter.GoodsAttributesAdapter;
import com.daldanex.bean.BuyGoodsInfo;
import com.daldanex.bean.GoodsAttributesBean;
import com.daldanex.bean.ShopCartGoodsAttributesBean;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AmountView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BuyGoodsAttributeDialog extends Dialog implements View.OnClickListener {

	/**
	 * Read only by the close branch of onClick, which passes it to the listener's cancel.
	 */
	private String data;
	private GoodsAttributesAdapter mGoodsAttributesAdapter;
	private BuyGoodsInfo mBuyGoodsInfo;
	/**
	 * Chosen option per attribute group, keyed by gs_id. Confirm can go ahead only once its size
	 * reaches the group count. Each init call recreates it empty.
	 */
	private Map<String,ShopCartGoodsAttributesBean> mSelectAttributes;
	private ImageView iv_close,iv_goods_image,iv_addto_shopcart;
	private TextView tv_goods_name,tv_goods_price,tv_goods_purchase_price;
	private ListView lv_goods_attributes;
	private AmountView av_edit_num;
	private String goodsname;
	

	
	private Button btn_confirm;
	private Context mContext;
	
	public OnDialogListener onDialogListener;
	private ArrayList<GoodsAttributesBean> goodsAttributesBeenList;
	/**
	 * Snapshot of the map's values built on confirm; ConvertGoodsInfo sorts it in place before
	 * attaching it to the cart item.
	 */
	ShopCartGoodsAttributesBean[] mSelectShopCartGoodsAttributesList;
	
	/**
	 * Must run after construction and before the buttons are used, because onClick reads the map
	 * and list created here. Calling it again for other goods discards the earlier selections.
	 */
	public void init(BuyGoodsInfo buyGoodsInfo){
		mSelectAttributes = new HashMap<String,ShopCartGoodsAttributesBean>();
		goodsAttributesBeenList = new ArrayList<GoodsAttributesBean>();
		mBuyGoodsInfo = buyGoodsInfo;
		ImageLoaderUtils.displayImage(buyGoodsInfo.goods_thumb, iv_goods_image, R.drawable.shop_default_img);
		tv_goods_name.setText(buyGoodsInfo.goods_name);
		tv_goods_price.setText(Utils.fen2yuanpre(buyGoodsInfo.price));
		tv_goods_purchase_price.getPaint().setFlags(tv_goods_purchase_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线  
		tv_goods_purchase_price.setText(Utils.fen2yuanpre(buyGoodsInfo.purchase_price));
		// Remaining stock is stock_num minus buy_num and becomes the AmountView's ceiling; for
		// example, 10 in stock with 3 already bought lets the picker go up to 7.
		av_edit_num.setGoods_storage(buyGoodsInfo.stock_num - buyGoodsInfo.buy_num);
		LogUtils.e("storage=" + (buyGoodsInfo.stock_num - buyGoodsInfo.buy_num));
		// With nothing left, the add icon gets its disabled image and loses its click listener, so
		// the quantity picker cannot be opened. Otherwise the listener is set again, since an
		// earlier init may have removed it.
		if((buyGoodsInfo.stock_num - buyGoodsInfo.buy_num) == 0)
		{
			iv_addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase_disabled);
			iv_addto_shopcart.setOnClickListener(null);
		}
		else
		{
			iv_addto_shopcart.setImageResource(R.drawable.icon_shopcart_increase);
			iv_addto_shopcart.setOnClickListener(this);
		}
		// Each init starts at quantity 0 with only the add icon visible; tapping the icon switches
		// to the AmountView at 1.
		av_edit_num.setAmount(0);
		iv_addto_shopcart.setVisibility(View.VISIBLE);
		av_edit_num.setVisibility(View.GONE);
		// With no groups the list stays empty, so confirm's selection check passes at once.
		if(buyGoodsInfo.standard.length > 0){
			for(int i = 0; i < buyGoodsInfo.standard.length; ++i){
				goodsAttributesBeenList.add(buyGoodsInfo.standard[i]);
			}
			mGoodsAttributesAdapter = new GoodsAttributesAdapter(mContext,goodsAttributesBeenList);
			mGoodsAttributesAdapter.setAttributesItemClickListener(new GoodsAttributesAdapter.AttributesItemClickListener() {
				@Override
				public void onAttributesItemClicked(int parent_position, int position) {
					// parent_position indexes the group and position the option within it. A
					// non-empty option image replaces the thumbnail; an empty one leaves the
					// current image.
					GoodsAttributesBean goodsAttributesBean = goodsAttributesBeenList.get(parent_position);
					String imageurl = goodsAttributesBean.attribute[position].imgurl;
					LogUtils.e("parent_position=" + parent_position + "position=" + position +"imageurl=" + imageurl);
					if(!TextUtils.isEmpty(imageurl)){
						ImageLoaderUtils.displayImage(imageurl, iv_goods_image, R.drawable.shop_default_img);
					}
					ShopCartGoodsAttributesBean shopCartGoodsAttributesBean = new ShopCartGoodsAttributesBean();
					shopCartGoodsAttributesBean.gs_id = goodsAttributesBean.gs_id;
					shopCartGoodsAttributesBean.gsd_id = goodsAttributesBean.attribute[position].gsd_id;
					shopCartGoodsAttributesBean.gsd_name = goodsAttributesBean.attribute[position].gsd_name;
					// Keyed by group id, so picking again in the same group overwrites the entry
					// rather than adding one. For example, picking two colours and then one size
					// leaves two entries.
					mSelectAttributes.put(goodsAttributesBean.gs_id,shopCartGoodsAttributesBean);
				}
			});
		}
	
		lv_goods_attributes.setAdapter(mGoodsAttributesAdapter);
	}


	/**
	 * Applies the bottom-sheet setup: transparent background, in/out animation, and cancelable by
	 * back press and by an outside touch.
	 */
	public BuyGoodsAttributeDialog(Context context) {
		super(context, R.style.custom_dialog);
		mContext = context;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        setContentView(R.layout.dialog_select_goods_attributes);
        setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		
		// Width is taken from the display size, so the sheet spans the full screen width and sits
		// at the bottom edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();   
		Point size = new Point();
		 getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		 int width = size.x;
		 int height = size.y;
		 lp.width = width ;
		 lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
        // Views are looked up at construction because init writes to them.
        initView();

	}
	
	private void initView() {
		
		
		iv_close = (ImageView) findViewById(R.id.iv_close);

		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		
		iv_goods_image = (ImageView)findViewById(R.id.iv_goods_thumb);
		tv_goods_name = (TextView)findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView)findViewById(R.id.tv_goods_price);
		tv_goods_purchase_price = (TextView)findViewById(R.id.tv_goods_purchase_price);
		lv_goods_attributes = (ListView)findViewById(R.id.lv_goods_attributes);
		iv_addto_shopcart = (ImageView)findViewById(R.id.iv_addto_shopcart);
		av_edit_num = (AmountView)findViewById(R.id.av_edit_num);
		
		btn_confirm.setOnClickListener(this);
		iv_addto_shopcart.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		
		// When the user steps the quantity back to 0, the picker hides and the add icon returns,
		// reversing the iv_addto_shopcart branch of onClick.
		av_edit_num.setOnAmountChangeListener(new  AmountView.OnAmountChangeListener() {
			@Override
			public void onAmountChange(View view, int amount) {
				if(amount == 0){
					av_edit_num.setVisibility(View.GONE);
					iv_addto_shopcart.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Does nothing while no listener is set. The selections are checked first, then the
		// quantity; each failure shows a toast and keeps the dialog open.
		case R.id.btn_confirm:
			if(onDialogListener != null){
				// Every group needs an entry; for example, 3 groups with 2 picks gives 2 < 3 and
				// stops here.
				if(mSelectAttributes.size() < goodsAttributesBeenList.size()){
					ToastUtils.showTextToast(mContext,"请选商品规格");
					return;
				}
				LogUtils.e("size=" + mSelectAttributes.size());
				// HashMap iteration order is unspecified, so the order of this array is arbitrary
				// until ConvertGoodsInfo sorts it.
				mSelectShopCartGoodsAttributesList = new ShopCartGoodsAttributesBean[mSelectAttributes.size()];
				int i = 0;
				for (String key:mSelectAttributes.keySet()){
					mSelectShopCartGoodsAttributesList[i] = mSelectAttributes.get(key);
					i++;
				}
				int j = 0;
				while(i < mSelectShopCartGoodsAttributesList.length){
					LogUtils.e("j=" + j + "gs_id=" + mSelectShopCartGoodsAttributesList[j].gs_id + "gsd_id=" +
							mSelectShopCartGoodsAttributesList[j].gsd_id);
					j++;
				}
			
				// The quantity is read from the AmountView and must be at least 1.
				if(av_edit_num.getAmount() < 1){
					ToastUtils.showTextToast(mContext,"选购买数量");
					return;
				}
				
				ShopCartGoodsInfo shopCartGoodsInfo = ConvertGoodsInfo(mBuyGoodsInfo);
				
				// The listener receives the cart item under "shopcartgoodsinfo" and the quantity
				// under "amount"; the dialog closes only after that callback returns.
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("shopcartgoodsinfo",shopCartGoodsInfo);
				mBundle.putInt("amount", av_edit_num.getAmount());
				onDialogListener.dialog(mBundle);
				BuyGoodsAttributeDialog.this.dismiss();
			}
			break;
		// Opens the quantity picker at 1 and hides the add icon. It can be reached only while
		// stock remains, because init drops this listener when stock is zero.
		case R.id.iv_addto_shopcart:
			av_edit_num.setAmount(1);
			av_edit_num.setVisibility(View.VISIBLE);
			iv_addto_shopcart.setVisibility(View.GONE);
			break;
		// Dismisses first, then reports cancel with the data field.
		case R.id.iv_close:
			BuyGoodsAttributeDialog.this.dismiss();
			if(onDialogListener != null){
				this.onDialogListener.cancel(data);	
			}
			break;
		}
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

	/**
	 * Copies the identity, price, buy_num and stock fields from the goods and attaches the
	 * selected attributes. The quantity chosen in the dialog is not stored here; it travels
	 * separately in the Bundle.
	 */
	private ShopCartGoodsInfo ConvertGoodsInfo(BuyGoodsInfo buyGoodsInfo) {
		ShopCartGoodsInfo shopCartGoodsInfo = new ShopCartGoodsInfo();
		shopCartGoodsInfo.shop_id = buyGoodsInfo.shop_id;
		shopCartGoodsInfo.goods_name = buyGoodsInfo.goods_name;
		shopCartGoodsInfo.id  = buyGoodsInfo.goods_id;
		shopCartGoodsInfo.goods_price = buyGoodsInfo.price;
		shopCartGoodsInfo.num = buyGoodsInfo.buy_num;
		shopCartGoodsInfo.stock_num = buyGoodsInfo.stock_num;
		ShopCartGoodsAttributesBean.ComparatorAttributes comparator = new ShopCartGoodsAttributesBean.ComparatorAttributes();
		// Puts the picks into the order that ComparatorAttributes defines, replacing the map's
		// arbitrary order; the sort changes the field array itself.
		Arrays.sort(mSelectShopCartGoodsAttributesList, comparator);
		shopCartGoodsInfo.standard = mSelectShopCartGoodsAttributesList.clone();
		for (int i = 0; i < shopCartGoodsInfo.standard.length; i++) {
			shopCartGoodsInfo.standard[i].gs_id = mSelectShopCartGoodsAttributesList[i].gs_id;
			shopCartGoodsInfo.standard[i].gsd_id = mSelectShopCartGoodsAttributesList[i].gsd_id;
			LogUtils.e("gs_id=" +  shopCartGoodsInfo.standard[i].gs_id + "gsd_id=" + shopCartGoodsInfo.standard[i].gsd_id);
		}
		return shopCartGoodsInfo;
	}
}
