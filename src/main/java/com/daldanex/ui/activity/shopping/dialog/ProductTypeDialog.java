/*
 * Builds a product option dialog with one row of selectable chips for each specification group in
 * typeLists. When deliverList is non-empty it adds a delivery-method row, and it shows the image,
 * prices, quantity and location from typeMap. Chip clicks go through standardInfo, which
 * highlights the choice, records the group's ssd_id in selectTypeMap and asks the host activity to
 * refresh prices. For the intra-city delivery chip it also starts a network check whose reply
 * reaches the UI through the handler as message 18. In mode "0" confirm opens BuyNowActivity and
 * the second button adds to the cart through the host; in mode "1" confirm sends a "msgNotice"
 * broadcast and the second button only closes. The constructor builds and fills the views, so
 * callers only need showDialog, which attaches the button listeners before showing.
 */
package com.daldanex.ui.activity.shopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.ui.activity.shopping.AutoNewLineLayout;
import com.daldanex.ui.activity.shopping.BuyNowActivity;
import com.daldanex.ui.activity.shopping.ProductDetailsActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.DeliveryMethodInfo;
import com.daldanex.ui.activity.shopping.moudle.ShopTypeInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In mode "0" the Context passed in must be a ProductDetailsActivity, because spec clicks and the
 * cart button cast it to that type.
 */
public class ProductTypeDialog {

	private Context mContext;
	private Dialog dialog;
	/**
	 * Quantity being chosen; it is reset from typeMap "shopNum" when the views are filled, and it
	 * reaches tv_shop_num only through handler message 17.
	 */
	private int num = 1;
	private LayoutInflater inflater;
	private View view;
	private TextView tvDeletePrice,enter,tv_shop_num,tvJoinCar,tvYPrivce,tvHYPrivce,tvCurrentCity;
	private RelativeLayout layoutDelete,layout_add,layout_reduce;
	private ImageView imgProduct;
	private LinearLayout layoutStandaradType;
	private String type;//0:立即购买 1:更改规格属性
	private List<ShopTypeInfo> typeLists;
	/**
	 * Product values read by key: imgUrl, SalePrice, memberPrice, purchasePrice, shopNum,
	 * stock_num, goodsId and shop_id, plus cartId and delivery in mode "1".
	 */
	private HashMap<String, String> typeMap;
	/**
	 * Comma-separated ssd_ids, one per group in group order, used to preselect chips.
	 */
	private String isSaveType;
	private List<DeliveryMethodInfo> deliverList;
	/**
	 * It holds a DeliveryMethodInfo id, and while it is empty both submit paths stop with a toast.
	 */
	private String currentType;//选中的配送方式
	/**
	 * Raw body of the latest intra-city reply, written by the network callback and parsed when
	 * message 18 is handled.
	 */
	private String isCheckInCity;


    public ProductTypeDialog(Context mContext, String type,
			List<ShopTypeInfo> typeLists,
			HashMap<String, String> typeMap,String isSaveType,
			List<DeliveryMethodInfo> deliverList) {
		super();
		this.mContext = mContext;
		this.type = type;
		this.typeLists = typeLists;
		this.typeMap = typeMap;
		this.isSaveType = isSaveType;
		this.deliverList = deliverList;
		// user must be set here because the location text below and standardInfo both read it.
		user = UserService.getInstance(mContext);

		dialog = new Dialog(mContext,
				R.style.dialog);
		inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.act_product_type_dialog_view, null);

		tvDeletePrice = (TextView)view.findViewById(R.id.tvDeletePrice);
		// setFlags replaces all of the paint's flags, so strike-through is added to the existing ones.
		tvDeletePrice.getPaint().setFlags(tvDeletePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//横线
		layoutDelete = (RelativeLayout)view.findViewById(R.id.layoutDelete);
		enter = (TextView)view.findViewById(R.id.enter);
		layout_add = (RelativeLayout)view.findViewById(R.id.layout_add);
		layout_reduce = (RelativeLayout)view.findViewById(R.id.layout_reduce);
		tv_shop_num = (TextView)view.findViewById(R.id.tv_shop_num);
		tvJoinCar = (TextView)view.findViewById(R.id.tvJoinCar);
		imgProduct = (ImageView)view.findViewById(R.id.imgProduct);
		tvYPrivce = (TextView)view.findViewById(R.id.tvYPrivce);
		tvHYPrivce = (TextView)view.findViewById(R.id.tvHYPrivce);
		layoutStandaradType = (LinearLayout)view.findViewById(R.id.layoutStandaradType);
		tvCurrentCity = (TextView)view.findViewById(R.id.tvCurrentCity);
		dialog.setContentView(view);

		// Any other type value keeps the layout's default button labels.
		if (type.equals("0")) {//立即购买
			enter.setText("立即购买");
			tvJoinCar.setText("加入购物车");
		}else if(type.equals("1")){
			enter.setText("确定");
			tvJoinCar.setText("取消");
		}
       // Both maps must exist before setTypeInfoView, which fills standardMap and, through
       // preselection, writes selectTypeMap. Each group starts as "" so the submit checks can spot
       // unselected groups.
       standardMap = new HashMap<>();
       selectTypeMap = new HashMap<>();
       for (int i = 0; i < typeLists.size(); i++) {
		selectTypeMap.put(i, "");
	}

		setTypeInfoView(typeLists,typeMap,isSaveType);


		tvCurrentCity.setText("当前位置："+user.getAddressDescribe()+user.getLocationDescribe());

	}

	/**
	 * Row index to its chips: rows 0 to typeLists.size()-1 are spec groups, and when delivery
	 * methods exist, row typeLists.size() is the delivery row.
	 */
	private HashMap<Integer, List<TextView>> standardMap;
	/**
	 * Group index to chosen ssd_id, "" until chosen; it has one entry per group, and the joins and
	 * checks iterate indices 0 to size-1.
	 */
	private HashMap<Integer, String> selectTypeMap;
	/**
	 * Draws nothing and leaves every group unselected when either input is empty.
	 */
	private void setTypeInfoView(final List<ShopTypeInfo> typeLists,final HashMap<String, String> typeMap,String isSaveType){
		if (CommonUtil.isEmpty(typeLists)||CommonUtil.isEmpty(typeMap)) {
			return ;
		}
		CommonUtil.displayImg(mContext, typeMap.get("imgUrl"), imgProduct, false);
		tvYPrivce.setText("¥"+typeMap.get("SalePrice"));
		tvHYPrivce.setText("会员价：¥"+typeMap.get("memberPrice"));
		tvDeletePrice.setText("¥"+typeMap.get("purchasePrice"));
		tv_shop_num.setText(typeMap.get("shopNum"));
		// parseInt throws NumberFormatException if shopNum is not a plain integer.
		num = Integer.parseInt(typeMap.get("shopNum"));

		// Clearing first keeps rows from piling up if this runs again; standardMap entries are
		// replaced by the same indices.
		layoutStandaradType.removeAllViews();
		for (int i = 0; i < typeLists.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.act_standard_comon_view, null);
			TextView tv = (TextView) view.findViewById(R.id.tvName);
			AutoNewLineLayout layoutGG = (AutoNewLineLayout)view.findViewById(R.id.layoutGG);
			tv.setText(typeLists.get(i).standard);
			// Captured so each chip reports its own group row to standardInfo.
			final int position = i;

			List<TextView> standardList = new ArrayList<>();
			List<ShopTypeInfo> childList = typeLists.get(i).infoList;
			for (int j = 0; j < childList.size(); j++) {
				View view1 = LayoutInflater.from(mContext).inflate(R.layout.view_hot_search_shop, null);
				final TextView textView = (TextView) view1.findViewById(R.id.tv_name);
				textView.setText(childList.get(j).name);
				standardList.add(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						standardInfo(position,textView, false);
					}
				});
				layoutGG.addView(view1);
			}

			standardMap.put(i, standardList);
			layoutStandaradType.addView(view);
		}
		//动态设置配送方式
		if (deliverList.size()>0) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.act_standard_comon_view, null);
			TextView tv = (TextView) view.findViewById(R.id.tvName);
			AutoNewLineLayout layoutGG = (AutoNewLineLayout)view.findViewById(R.id.layoutGG);
			tv.setText("配送方式");

			List<TextView> standardList = new ArrayList<>();
			for (int i = 0; i < deliverList.size(); i++) {
				View view1 = LayoutInflater.from(mContext).inflate(R.layout.view_hot_search_shop, null);
				final TextView textView = (TextView) view1.findViewById(R.id.tv_name);
				textView.setText(deliverList.get(i).des);
				standardList.add(textView);
				final int pos = i;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// standardInfo runs before currentType changes, but any intra-city reply
						// it triggers is handled later as a message, by which point currentType
						// already names this option.
						standardInfo(typeLists.size(),textView,true);
						currentType = deliverList.get(pos).id;
					}
				});
				layoutGG.addView(view1);
			}

			standardMap.put(typeLists.size(), standardList);
			layoutStandaradType.addView(view);
		}

			// Example: isSaveType "a,b" with group 0 options [x,a] and group 1 options [b,c]
			// builds poss "1,0,", selecting chip 1 of row 0 and chip 0 of row 1; an id with no
			// match records -1 and that group stays unselected.
			if (!CommonUtil.isEmpty(isSaveType)) {
				String[] strs = isSaveType.split(",");
				String poss = "";
				for (int i = 0; i <typeLists.size(); i++) {
					List<ShopTypeInfo> childList = typeLists.get(i).infoList;
					String found = "-1";
					for (int j = 0;  j< childList.size(); j++) {
						if (strs[i].equals(childList.get(j).ssd_id)) {
							found = j+"";
						}
					}
					poss+=found+",";
				}
				// split drops the trailing empty piece, leaving one index per group.
				String[] pos = poss.split(",");
				for (int i = 0; i < strs.length; i++) {
					if (Integer.parseInt(pos[i]) >= 0) {
						standardInfo(i,standardMap.get(i).get(Integer.parseInt(pos[i])),false);
					}
				}
			}
			// When editing a cart entry, the saved delivery id is restored and its chip in the
			// delivery row is highlighted.
			if (this.type.equals("1")) {
				currentType = typeMap.get("delivery");
				for (int i = 0; i < deliverList.size(); i++) {
					if (deliverList.get(i).id.equals(currentType)) {
						standardInfo(typeLists.size(),standardMap.get(typeLists.size()).get(i),true);
					}
				}
			}
	}
	/**
	 * Only the row at pos is touched. The chip equal to tv gets the selected background and every
	 * other chip in that row gets the plain one. For spec rows, the new ssd_id is stored and all
	 * groups are joined into str for the price refresh.
	 */
	private void standardInfo(int pos,TextView tv,boolean isPSType) {
		for (int i = 0; i < standardMap.size(); i++) {
			if(i==pos){
				for (int j = 0; j < standardMap.get(i).size(); j++) {
					if (tv.equals(standardMap.get(i).get(j))) {//选中的
						standardMap.get(pos).get(j).setBackground(mContext.getResources().getDrawable(R.drawable.hot_shop_view2_back));
						tv.setTextColor(mContext.getResources().getColor(R.color.black));
						String str = "";
						System.out.println("获取到的数值的长度是"+pos+"");
						// Delivery chips leave selectTypeMap alone, so str stays empty for them.
						if (typeLists.size()>0 && !isPSType) {
							System.out.println(typeLists.get(pos).infoList.size()+"获取到的数值的长度是"+standardMap.get(i).size()+"=="+pos);
							selectTypeMap.put(pos, typeLists.get(pos).infoList.get(j).ssd_id);
							for (int k = 0; k <  selectTypeMap.size(); k++) {
								str+= selectTypeMap.get(k)+",";
							}
							// Example: {0:"11",1:"22"} gives "11,22," and then "11,22"; with group
							// 1 unchosen it gives "11,," and then "11,".
							str = str.substring(0,str.length()-1);
						}
						// The intra-city check is keyed on the chip's text, not on isPSType.
						if (tv.getText().toString().equals("同城配送")) {

							checkIntraCity();
						}else {
							tvCurrentCity.setText("当前位置："+user.getAddressDescribe()+user.getLocationDescribe());
							// Picking another delivery option undoes the button disabling that an
							// earlier intra-city reply may have applied.
							if (isPSType) {
								tvJoinCar.setEnabled(true);
								tvJoinCar.setFocusable(true);
								enter.setFocusable(true);
								enter.setEnabled(true);
								tvJoinCar.setBackgroundColor(mContext.getResources().getColor(R.color.white));
								enter.setBackgroundColor(mContext.getResources().getColor(R.color.back_red));
								enter.setTextColor(mContext.getResources().getColor(R.color.white));
							}
						}
						// Prices are refreshed only in mode "0" and only for spec chips.
						if (type.equals("0")) {
							if(!isPSType){
								((ProductDetailsActivity)mContext).updatePriceInfo(str, tvDeletePrice,tvYPrivce,tvHYPrivce);

							}

						}

					}else {
						standardMap.get(pos).get(j).setBackground(mContext.getResources().getDrawable(R.drawable.hot_shop_view_back));
					}
				}
			}
		}
	}

	private UserService user;
	/**
	 * Listeners are attached on each call, replacing earlier ones, and then the dialog is shown.
	 */
	public void showDialog() {

		setListener();
		dialog.show();
	}

	public void setListener(){
		layoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog();
			}
		});
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//确定选择的规格数据是否合格
				for (int i = 0; i < selectTypeMap.size(); i++) {
					if (CommonUtil.isEmpty(selectTypeMap.get(i))) {
						CommonUtil.toast("请选择"+typeLists.get(i).standard, mContext);
						return;
					}
				}
				if (CommonUtil.isEmpty(currentType)) {
					CommonUtil.toast("请选择配送方式",mContext);
					return;
				}
				// Unlike the join in standardInfo, this one keeps the trailing comma, e.g.
				// "11,22,".
				String str = "";
				for (int i = 0; i <  selectTypeMap.size(); i++) {
					str+= selectTypeMap.get(i)+",";
				}

				if (type.equals("0")) {
					// The displayed count, not num, is compared with stock; the two agree once
					// message 17 has been handled.
					int stock_num = Integer.parseInt(typeMap.get("stock_num"));//库存
					if (Integer.parseInt(tv_shop_num.getText().toString())>stock_num) {
						CommonUtil.toast("库存不足",mContext);
						return;
					}
					Intent intent = new Intent();
			        intent.putExtra("num", tv_shop_num.getText().toString());
					intent.putExtra("ssd_id", str);
					intent.putExtra("goods_id", typeMap.get("goodsId"));
					intent.putExtra("shop_id", typeMap.get("shop_id"));
					intent.putExtra("delievery",currentType);
					intent.setClass(mContext,BuyNowActivity.class);
					mContext.startActivity(intent);
				}else if(type.equals("1")){
					//当前商品重新选择规格属性，购物车可以进行更改获取规格属性
					System.out.println("获取到的商品规格属性数据是" + typeMap.get("cartId") + "");
					System.out.println("获取到的商品规格属性数据是" + str + "");
					System.out.println("获取到的商品规格属性数据是" + tv_shop_num.getText().toString() + "");
					// Mode "1" hands the new options back by broadcast instead of starting an
					// activity; type "7" travels with the cart id, count, ssd_ids and delivery id.
					Intent intent = new Intent();
					intent.putExtra("cart_ids", typeMap.get("cartId"));
					intent.putExtra("goods_number", tv_shop_num.getText().toString());
					intent.putExtra("ssd_ids", str);
					intent.putExtra("delivery",currentType);
					intent.putExtra("type","7");
					intent.setAction("msgNotice");
					mContext.sendBroadcast(intent);
				}

				// Reached only after every check passes.
				dismissDialog();
			}
		});
		layout_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No upper limit here; stock is checked only when confirming in mode "0".
				num++;
				handler.sendEmptyMessage(17);
			}
		});
		layout_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The count cannot go below 1; at 1 a toast is shown instead.
				if (Integer.parseInt(tv_shop_num.getText().toString())>1) {
					num--;
					handler.sendEmptyMessage(17);
				}else {
					ToastUtils.showTextToast(mContext, "不能在减了");
				}
			}
		});
		tvJoinCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runs the same checks as the confirm button and then passes num, the joined ids
				// and the delivery id to the host activity.
				if ("0".equals(type)) {
					//确定选择的规格数据是否合格
					for (int i = 0; i < selectTypeMap.size(); i++) {
						if (CommonUtil.isEmpty(selectTypeMap.get(i))) {
							CommonUtil.toast("请选择"+typeLists.get(i).standard, mContext);
							return;
						}
					}
					if (CommonUtil.isEmpty(currentType)) {
						CommonUtil.toast("请选择配送方式",mContext);
						return;
					}
					String str = "";
					for (int i = 0; i <  selectTypeMap.size(); i++) {
						str+= selectTypeMap.get(i)+",";
					}
					((ProductDetailsActivity)mContext).joinCartInfo(num+"", str, currentType);

				}else if("1".equals(type)){

				}
				dismissDialog();
			}
		});
	}

	/**
	 * 检查是否同城配送
	 */
	private void  checkIntraCity(){
		// Posts the current coordinates and shop id. The reply body is stored and passed to the
		// handler as message 18, so the view changes happen on the handler's thread rather than in
		// the callback.
		FormBody.Builder params = new FormBody.Builder();
		params.add("lat",""+TGApplication.getInstance().getLatitude());
		params.add("lng",""+TGApplication.getInstance().getLongitude());
		params.add("shop_id",typeMap.get("shop_id"));

		System.out.println("获取到的参数是"+typeMap.get("shop_id"));
		System.out.println("获取到的参数是"+TGApplication.getInstance().getLatitude());
		System.out.println("获取到的参数是"+TGApplication.getInstance().getLongitude());
		HttpUtil.getInstance().post(Constants.checkIntraCity,params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On failure only a log is written; button states stay as they were.
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error",e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!CommonUtil.isEmpty(response)) {
					isCheckInCity = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(18);
				}
			}
		});
	}
	/**
	 * Built without a Looper argument, so it dispatches on the looper of the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what){
				case 17:
					tv_shop_num.setText(num+"");
					break;
				case 18:
					// A reply is ignored when the user has since switched to a delivery method
					// other than intra-city.
					if (!isIntraCitySelected()) {
						break;
					}

					System.out.println(TGApplication.getInstance().getLatitude()+"="+TGApplication.getInstance().getLongitude()+"="+typeMap.get("goodsId")+"获取到的当前是否支持配送的数据是"+isCheckInCity);
					try {
						JSONObject jsonObject = new JSONObject(isCheckInCity);
						if (jsonObject.optString("code").equals(Constants.successCode)) {
							// sb equals the prefix of both texts set below, so its length marks
							// where the support suffix starts.
							String sb = "当前位置："+user.getAddressDescribe()+user.getLocationDescribe()+"  ";
							// When supported, only the buy button stays usable and the cart button
							// is greyed; otherwise both are greyed and disabled.
							if (jsonObject.optString("isIntraCity").equals("true")) {
								tvCurrentCity.setText("当前位置："+user.getAddressDescribe()+user.getLocationDescribe()+"  支持同城配送");
								tvJoinCar.setEnabled(false);
								tvJoinCar.setFocusable(false);
								tvJoinCar.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint));
								enter.setFocusable(true);
								enter.setEnabled(true);
								enter.setBackgroundColor(mContext.getResources().getColor(R.color.back_red));
								enter.setTextColor(mContext.getResources().getColor(R.color.white));
							}else {
								tvJoinCar.setEnabled(false);
								enter.setEnabled(false);
								tvJoinCar.setFocusable(false);
								enter.setFocusable(false);
								tvJoinCar.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint));
								enter.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint));
								enter.setTextColor(mContext.getResources().getColor(R.color.black));
								tvCurrentCity.setText("当前位置："+user.getAddressDescribe()+user.getLocationDescribe()+"  不支持同城配送");
							}
							SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tvCurrentCity.getText().toString());
							ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red));
							// Colors only the suffix: with a 12-character prefix the span covers
							// index 12 to the end of the text.
							spannableStringBuilder.setSpan(foregroundColorSpan,sb.length(),tvCurrentCity.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvCurrentCity.setText(spannableStringBuilder);
						}else {
							// A non-success code shows the server's msg and leaves the buttons
							// unchanged.
							CommonUtil.toast(jsonObject.optString("msg"),mContext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}

			return false;
		}
	});

	/**
	 * Finds the delivery method whose id equals currentType and reports whether its label is the
	 * intra-city one; returns false when currentType matches none, including when it is null.
	 */
	private boolean isIntraCitySelected() {
		for (DeliveryMethodInfo info : deliverList) {
			if (info.id.equals(currentType)) {
				return "同城配送".equals(info.des);
			}
		}
		return false;
	}

	public Dialog getDialog(){
		return dialog;
	}

	public Window getWindow(){
		return dialog.getWindow();
	}

	public void dismissDialog(){
		dialog.dismiss();
	}
}
