/*
 * Shows one shop's goods list next to a shopping cart and keeps the cart in preferences as a list
 * of JSON strings, keyed by "Shop_id" plus a shop id. onCreate restores the saved cart and then
 * requests the shop detail; when it arrives, fillData builds the goods list and copies cart
 * quantities into each goods row's buy_num. Both adapters report changes through the one
 * mShopCartChangeListener, which edits the shared mShopCartGoodsInfoList, keeps buy_num in step
 * and refreshes the totals. The cart is saved again when leaving, when opening a goods detail
 * screen and in onPause, and onResume reloads it from the same key.
 */
package com.daldanex.ui.activity.order;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.ShopCartChangeListener;
import com.daldanex.adapter.ShopCartGoodsAdapter;
import com.daldanex.adapter.ShopGoodsAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.BuyGoodsInfo;
import com.daldanex.bean.BuyShopDetailBean;
import com.daldanex.bean.ShopCartGoodsAttributesBean;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.ListViewNoScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The cart list and the goods list are kept in step by hand: after any cart edit, buy_num on
 * matching goods rows must be rewritten and both adapters notified, or the two lists show
 * different counts.
 */
public class ShopDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.view_root)
    private RelativeLayout view_root;
    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    private TextView tv_shop_address;
    @ViewInject(R.id.tv_shop_distance)
    private TextView tv_shop_distance;
    @ViewInject(R.id.tv_estimate_minutes)
    private TextView tv_estimate_minutes;
    @ViewInject(R.id.iv_shop_logo)
    private ImageView iv_shop_logo;

    @ViewInject(R.id.lv_goods_list)
    private ListViewNoScroll lv_goods_list;
    @ViewInject(R.id.lv_shopcart_list)
    private ListViewNoScroll lv_shopcart_list;

    @ViewInject(R.id.iv_shopcart)
    private ImageView iv_shopcart;
    @ViewInject(R.id.tv_goods_mark)
    private TextView tv_goods_mark;
    @ViewInject(R.id.ll_shopcart_content)
    private LinearLayout ll_shopcart_content;
    @ViewInject(R.id.tv_clear_shopcart)
    private TextView tv_clear_shopcart;
    @ViewInject(R.id.tv_goods_price)
    private TextView tv_goods_price;
    @ViewInject(R.id.tv_space)
    private TextView tv_space;
    @ViewInject(R.id.tv_shopcart_num)
    private TextView tv_shopcart_num;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.view_mark)
    private TextView view_mark;

    /**
     * Title text and shop id both come from the starting intent; strShopId picks the saved cart
     * key and the shop sent in the request.
     */
    private String mCateName;
    private String strShopId;
    /**
     * Null until the request succeeds; later saves and screen launches read the shop id from it.
     */
    private BuyShopDetailBean mShopDetail;
    private Context mContext;
    private Bundle mBundle;
    private ShopGoodsAdapter mGoodsAdapter;
    /**
     * Filled only by fillData; stays empty until the server answers, which callers check before
     * touching buy_num.
     */
    private ArrayList<BuyGoodsInfo> mGoodsInfoList = new ArrayList<BuyGoodsInfo>();
    private ShopCartGoodsAdapter mShopCartGoodsAdapter;
    /**
     * One list instance shared with ShopCartGoodsAdapter, so it is only cleared or edited in
     * place, never replaced.
     */
    private ArrayList<ShopCartGoodsInfo> mShopCartGoodsInfoList = new ArrayList<ShopCartGoodsInfo>();
    private int mIntShopCartNum = 0;
    private int mIntGoodsTotalPrice = 0;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop_goods);
        ViewUtils.inject(this);
        mContext = this;
        // The starting intent must carry extras with "cate_name" and "shop_id".
        mBundle = this.getIntent().getExtras();
        mCateName = mBundle.getString("cate_name");
        strShopId = mBundle.getString("shop_id");
        tv_title_center.setText(mCateName);
        // The cart is restored before the request starts, so fillData can copy the saved
        // quantities onto the goods rows.
        initView();
        loadShopGoodsInfo();
    }

    @Override
    public void onBackPressed() {
        // view_mark is shown only while the cart panel is open, so back first closes the panel;
        // otherwise it acts like the title back button, which saves the cart and finishes.
        if (view_mark.getVisibility() == View.VISIBLE) {
            closeShopCartContent();
        } else {
            iv_title_left.callOnClick();
        }
    }

    @OnClick({ R.id.iv_title_left, R.id.btn_submit })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_title_left:
            // 将数据存入Preference；

            String shop_id = mShopDetail != null ? mShopDetail.shop_info.shop_id : strShopId;
            // The key starts from the loaded shop's id, or from the intent's id before loading
            // ends; the loop below replaces it with each cart item's shop_id, so a non-empty cart
            // is stored under its last item's shop.
            PreferencesUtils.removeShopInfo(mContext, "Shop_id"+shop_id);
			ArrayList<String> shopcartgoodsjsonInfoList = new ArrayList<String>();
			for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {
				shopcartgoodsjsonInfoList.add(shopCartGoodsInfo.covertToJson());
				shop_id = shopCartGoodsInfo.shop_id;
			}
			// An empty cart is saved as an empty list under the key.
			PreferencesUtils.putArrayList(mContext, "Shop_id" + shop_id,shopcartgoodsjsonInfoList);
            this.finish();
            break;
        case R.id.btn_submit:
            // 提交购物车的商品到下单页面

        	if(mShopCartGoodsInfoList.size()==0){
        		ToastUtils.showTextToast(mContext, "购物车是空的~");
        		break;
        	}
            // Only a non-empty cart reaches here; the cart list and the shop detail go to the
            // order screen as parcelables.
            Intent mIntent = new Intent(mContext, PlaceMallBuyOrderActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putParcelableArrayList("shopcartlist", mShopCartGoodsInfoList);
            mBundle.putParcelable("shopinfo", mShopDetail);
            mIntent.putExtras(mBundle);
            this.startActivity(mIntent);
            break;
        default:
            break;
        }
    }

    // 初始化已选在购物车中的商品列表并初始化页面信息；
    private void initView() {
        try {
        	// Each stored string is the JSON of one ShopCartGoodsInfo; with nothing saved the cart
        	// starts empty.
        	ArrayList<String> JsonString = PreferencesUtils.getArrayList(mContext, "Shop_id" + strShopId);
    		if (JsonString != null) {
    			Gson gson = new Gson();
    			for (int j = 0; j < JsonString.size(); j++) {
    				ShopCartGoodsInfo shopCartGoodsInfo = gson.fromJson(JsonString.get(j), ShopCartGoodsInfo.class);
    				mShopCartGoodsInfoList.add(shopCartGoodsInfo);
    			}
    		}	
    		// The adapter holds the same list object, so later in-place changes appear after
    		// notifyDataSetChanged.
    		mShopCartGoodsAdapter = new ShopCartGoodsAdapter(mContext, mShopCartGoodsInfoList); 
    		lv_shopcart_list.setAdapter(mShopCartGoodsAdapter);

    		iv_shopcart.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Tapping the cart icon with an empty cart neither opens nor closes the panel.
    				if (mShopCartGoodsInfoList.size() == 0)
    					return;
    				if (ll_shopcart_content.getVisibility() == View.GONE) {
    					showShopCartContent();
    				} else {
    					closeShopCartContent();
    				}
    			}
    		});

    		tv_clear_shopcart.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// 首先将列表中所有已加入购物车的标记置为0
    				for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
    					// Goods rows are reset to zero before the cart is cleared, because the
    					// cart entries are the only record of which goods ids to reset.
    					String goods_id = mShopCartGoodsInfoList.get(i).id;
    					for (int j = 0; j < mGoodsInfoList.size(); j++) {
    						if (goods_id.equals(mGoodsInfoList.get(j).goods_id)) {
    							mGoodsInfoList.get(j).buy_num = 0;
    						}
    					}
    				}
    				if (mGoodsAdapter != null) {
    					mGoodsAdapter.notifyDataSetChanged();
    				}

    				// 再清除购物车中的商品
    				mShopCartGoodsInfoList.clear();
    				mShopCartGoodsAdapter.notifyDataSetChanged();
    				closeShopCartContent();
    				caculateGoodsPrice();
    			}
    		});

    		// The goods adapter gets this same listener in fillData, so edits from either list
    		// land in one place.
    		this.mShopCartGoodsAdapter.setShopCartChangeListener(mShopCartChangeListener);

    		view_mark.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				closeShopCartContent();
    			}
    		});
    		// Shows the restored cart's totals even before the goods list loads.
    		caculateGoodsPrice();
    	} catch (Exception e) {

    	}
    }

    // 填充头部信息和ListView数据；
    private void fillData(BuyShopDetailBean shopDetail) {
        // Kept for later saves and for the detail and order screens.
        mShopDetail = shopDetail;
        tv_shop_name.setText(shopDetail.shop_info.shop_name);
        tv_shop_address.setText(shopDetail.shop_info.address);
        tv_shop_distance.setText("距您" + Utils.distanceFormat(String.valueOf(shopDetail.shop_info.distance)) + "km");
        tv_estimate_minutes.setText(DateUtils.minute2HourFormat(shopDetail.shop_info.estimate_minute) + "送达");
        ImageLoaderUtils.displayImage(shopDetail.shop_info.logo, iv_shop_logo, R.drawable.shop_default_img);
        // 商品列表数据初始化

        mGoodsInfoList.clear();
        // The list was cleared first, so a second response replaces the rows instead of appending.
        for (int i = 0; i < shopDetail.goods_list.length; i++) {
            mGoodsInfoList.add(shopDetail.goods_list[i]);
        }


        // When several cart entries share a goods id, each match overwrites buy_num, so the last
        // matching entry's num is what the row shows.
        for(ShopCartGoodsInfo shopCartGoodsInfo: mShopCartGoodsInfoList){
        	for(BuyGoodsInfo buyGoodsInfo: mGoodsInfoList){
        		if(shopCartGoodsInfo.id.equals(buyGoodsInfo.goods_id)){
        			buyGoodsInfo.buy_num = shopCartGoodsInfo.num;
        		}
        	}
        }
        // 商品列表数据初始化
        mGoodsAdapter = new ShopGoodsAdapter(mContext, mGoodsInfoList);
        // Both adapters share one listener, so row buttons and cart buttons update the same list.
        mGoodsAdapter.setShopCartChangeListener(mShopCartChangeListener);
        lv_goods_list.setAdapter(mGoodsAdapter);

        // The cart is saved under the loaded shop's id before the goods detail screen opens;
        // onResume reads it back from the "Shop_id" plus strShopId key on return.
        lv_goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 将购物车数据存入Preference；
				String shop_id = mShopDetail.shop_info.shop_id;
				PreferencesUtils.removeShopInfo(mContext, "Shop_id" + shop_id);
				ArrayList<String> shopcartgoodsjsonInfoList = new ArrayList<String>();
				for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {
					shopcartgoodsjsonInfoList.add(shopCartGoodsInfo.covertToJson());
				}
				PreferencesUtils.putArrayList(mContext, "Shop_id" + shop_id,
						shopcartgoodsjsonInfoList);

				// position indexes mGoodsInfoList directly, which matches the adapter since both
				// use the same list.
				BuyGoodsInfo goodsInfo = mGoodsInfoList.get(position);
				Intent mIntent = new Intent(mContext, ShopGoodsDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("goods_id", goodsInfo.goods_id);
				mBundle.putParcelable("shopinfo", mShopDetail);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			
            }
        });


    }

    /**
     * Panel, dim overlay and spacer change together; view_mark's visibility is what onBackPressed
     * reads as "panel open".
     */
    private void showShopCartContent() {
        ll_shopcart_content.setVisibility(View.VISIBLE);
        view_mark.setVisibility(View.VISIBLE);
        tv_space.setVisibility(View.GONE);
    }

    private void closeShopCartContent() {
        ll_shopcart_content.setVisibility(View.GONE);
        view_mark.setVisibility(View.GONE);
        tv_space.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the cart bar from the cart list alone; for example, entries priced 1200 with num 2
     * and 500 with num 1 give totalprice 2900, formatted by Utils.fen2yuanpre, and a badge of 3.
     */
    private void caculateGoodsPrice() {
        if (mShopCartGoodsInfoList.size() == 0) {
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_empty);
            tv_goods_mark.setText("空空如也~");
            tv_goods_price.setText("");
            tv_shopcart_num.setVisibility(View.GONE);
        } else {
            iv_shopcart.setImageResource(R.drawable.icon_shopcart_withgoods);
            tv_goods_mark.setText("商品总价:");
            int totalprice = 0, shopcartnum = 0;
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                ShopCartGoodsInfo shopCartGoodsInfo = mShopCartGoodsInfoList.get(i);
                totalprice += shopCartGoodsInfo.goods_price * shopCartGoodsInfo.num;
                shopcartnum += shopCartGoodsInfo.num;
            }
            tv_goods_price.setText(Utils.fen2yuanpre(totalprice));
            // A non-empty cart whose entries all have num 0 still shows the price line but hides
            // the badge.
            if (shopcartnum == 0) {
                tv_shopcart_num.setVisibility(View.GONE);
            } else {
                tv_shopcart_num.setVisibility(View.VISIBLE);
                tv_shopcart_num.setText("" + shopcartnum);
            }
        }
    }

    // 加载商家信息
    private void loadShopGoodsInfo() {
        try {
            // The dialog is cancelled in every callback, so it closes whatever the outcome.
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("shop_id", strShopId);
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("lng", TGApplication.getInstance().getLongitude());
            // Sends the shop id and the app's current latitude and longitude; only the typed
            // onSuccess fills the page, and other outcomes just close the dialog.
            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_MALL_SHOPDETAIL, data,
                    new SimpleResultListener<BuyShopDetailBean>() {
                        @Override
                        public void onSuccess(BuyShopDetailBean obj) {
                            ToastUtils.cancelLoadingDialog();
                            fillData(obj);
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                        }

                        @Override
                        public void onFailure(String obj) {
                            ToastUtils.cancelLoadingDialog();
                        }

                        @Override
                        public void onException(String exception) {
                            ToastUtils.cancelLoadingDialog();
                        }
                    }, new BuyShopDetailBean());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
    	// 将购物车数据存入Preference；
		PreferencesUtils.removeShopInfo(mContext, "Shop_id");
		// shop_id starts as the intent's id and, as on the back button, ends as the last cart
		// item's shop_id.
		ArrayList<String> shopcartgoodsjsonInfoList = new ArrayList<String>();
		String shop_id = strShopId;
		for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {
			shopcartgoodsjsonInfoList.add(shopCartGoodsInfo.covertToJson());
			shop_id = shopCartGoodsInfo.shop_id;
		}
		PreferencesUtils.putArrayList(mContext, "Shop_id" + shop_id,shopcartgoodsjsonInfoList);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this reloads the cart that initView just
        // read; on returning from another screen it picks up any changes that screen saved.
        mShopCartGoodsInfoList.clear();
		ArrayList<String> JsonString = PreferencesUtils.getArrayList(
				mContext, "Shop_id" + strShopId);
		if (JsonString != null) {
			Gson gson = new Gson();
			for (int j = 0; j < JsonString.size(); j++) {
				ShopCartGoodsInfo shopCartGoodsInfo = gson.fromJson(
						JsonString.get(j), ShopCartGoodsInfo.class);
				mShopCartGoodsInfoList.add(shopCartGoodsInfo);
			}
		}
		// Requires initView to have created the cart adapter.
		mShopCartGoodsAdapter.notifyDataSetChanged();
		// 加载goods后
		if (mGoodsInfoList.size() != 0) {
			for (BuyGoodsInfo buyGoodsInfo : mGoodsInfoList) {
				buyGoodsInfo.buy_num = 0;
				for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {
					if (shopCartGoodsInfo.id.equals(buyGoodsInfo.goods_id)) {
						buyGoodsInfo.buy_num = shopCartGoodsInfo.num;
					}
				}
			}
			mGoodsAdapter.notifyDataSetChanged();
		}
		caculateGoodsPrice();
        super.onResume();
    }

    /**
     * The adapters call these three hooks; each edits mShopCartGoodsInfoList in place and then
     * refreshes the lists and totals.
     */
    ShopCartChangeListener mShopCartChangeListener = new ShopCartChangeListener() {
        @Override
        public void addtoShopCart(ShopCartGoodsInfo shopCartGoodsInfo, View v, int amount) {
            boolean goodsInShopCart = false;
            LogUtils.e("in addtoShopCart");
            // 点击添加购物车， 会有两种可能：
            // 一种为：新增商品到购物车，该商品没加入过购物车，此时mShopCartGoodsInfoList中无该商品信息，
            // 此时需要将新增商品加入到mShopCartGoodsInfoList中;
            // 第二种为：该商品在加入购物车之前已经加入过购物车，此时mShopCartGoodsInfoList中有该商品信息，

            for (int index = 0; index < mShopCartGoodsInfoList.size(); index++) {
                // Matching is by goods id; an incoming item with no standard replaces the existing
                // num with amount, as when a goods row sets its count directly.
                if (mShopCartGoodsInfoList.get(index).id.equals(shopCartGoodsInfo.id)) {
                    if (shopCartGoodsInfo.standard == null) {
                        mShopCartGoodsInfoList.get(index).num = amount;
                        goodsInShopCart = true;
                        break;
                    }
                    // With standards, the entry matches only if both arrays are equal element by
                    // element in the same order, and then amount is added, e.g. num 2 plus amount
                    // 1 gives 3.
                    ShopCartGoodsAttributesBean shopCartGoodsAttributesBeanInList[] = mShopCartGoodsInfoList.get(index).standard
                            .clone();
                    ShopCartGoodsAttributesBean shopCartGoodsAttributesBeennew[] = shopCartGoodsInfo.standard.clone();
                    if (Arrays.equals(shopCartGoodsAttributesBeennew, shopCartGoodsAttributesBeanInList)) {
                        mShopCartGoodsInfoList.get(index).num += amount;
                        goodsInShopCart = true;
                        break;
                    }
                }
            }

            // With no match, the given object itself is stored with num set to amount.
            if (!goodsInShopCart) {
                shopCartGoodsInfo.num = amount;
                mShopCartGoodsInfoList.add(shopCartGoodsInfo);
            }
            // 点击增减某商品，需要刷新左边商品列表的单个商品数量;
            if (shopCartGoodsInfo.standard != null) {
                int totalnum = 0;
                for (ShopCartGoodsInfo shopCartGoodsInfo1 : mShopCartGoodsInfoList) {
                    if (shopCartGoodsInfo1.id.equals(shopCartGoodsInfo.id)) {
                        totalnum += shopCartGoodsInfo1.num;
                    }
                }
                for (BuyGoodsInfo buyGoodsInfo : mGoodsInfoList) {
                    if (buyGoodsInfo.goods_id.equals(shopCartGoodsInfo.id)) {
                        buyGoodsInfo.buy_num = totalnum;
                        break;
                    }
                }
                mGoodsAdapter.notifyDataSetChanged();
            }

            mShopCartGoodsAdapter.notifyDataSetChanged();
            // Totals are not recalculated here; the animation does that when it ends.
            AnimationAddToShopCart(mContext, iv_shopcart, v, view_root);
        }

        @Override
        public void removeFromShopCart(ShopCartGoodsInfo shopCartGoodsInfo, int amount) {
            // Only the first entry with this goods id is removed, then totals are redrawn.
            for (int i = 0; i < mShopCartGoodsInfoList.size(); i++) {
                if (shopCartGoodsInfo.id.equals(mShopCartGoodsInfoList.get(i).id)) {
                    mShopCartGoodsInfoList.remove(i);
                    break;
                }
            }
            mShopCartGoodsAdapter.notifyDataSetChanged();
            caculateGoodsPrice();
        }

        @Override
        public void changeShopCartGoodsAmount(int position, int amount) {
            // position indexes mShopCartGoodsInfoList, as shown by the cart adapter.
            ShopCartGoodsInfo shopCartGoodsInfo = mShopCartGoodsInfoList.get(position);

            String goods_id = shopCartGoodsInfo.id;

            // 点击增减某商品，需要刷新左边商品列表的单个商品数量;
            if (shopCartGoodsInfo.standard == null) {
                // Without standards there is one cart entry per goods id, so the row count becomes
                // amount.
                for (int i = 0; i < mGoodsInfoList.size(); i++) {
                    if (mGoodsInfoList.get(i).goods_id.equals(goods_id)) {
                        mGoodsInfoList.get(i).buy_num = amount;
                        LogUtils.e("goods_id" + goods_id);
                        break;
                    }
                }
                if (mGoodsAdapter != null) {
                    mGoodsAdapter.notifyDataSetChanged();
                }
            } else {
                // This entry's num is still the old value here, so the row count is total minus
                // old plus new, e.g. entries 2 and 3, changing the 3 to 1 gives 5 - 3 + 1 = 3.
                int totalamount = 0;
                for (ShopCartGoodsInfo shopCartGoodsInfo1 : mShopCartGoodsInfoList) {
                    if (goods_id.equals(shopCartGoodsInfo1.id)) {
                        totalamount += shopCartGoodsInfo1.num;
                    }
                }
                for (int i = 0; i < mGoodsInfoList.size(); i++) {
                    if (mGoodsInfoList.get(i).goods_id.equals(goods_id)) {
                        mGoodsInfoList.get(i).buy_num = (totalamount - shopCartGoodsInfo.num + amount);
                        LogUtils.e("goods_id" + goods_id);
                        break;
                    }
                }
                mGoodsAdapter.notifyDataSetChanged();
            }

            // amount 0 removes the entry; an emptied cart also closes the panel.
            if (amount == 0) {
                mShopCartGoodsInfoList.remove(position);
                if (mShopCartGoodsInfoList.size() == 0) {
                    closeShopCartContent();
                }
            } else {
                // The entry's own num is updated only after the row totals above were computed
                // from the old value.
                mShopCartGoodsInfoList.get(position).num = amount;

            }

            mShopCartGoodsAdapter.notifyDataSetChanged();
            // 点击增减某商品，需要刷新左边购物车小球的商品总数量;
            AnimationAddToShopCart(mContext, iv_shopcart, null, view_root);
            caculateGoodsPrice();
        }
    };

    // 添加商品到购物车的动画
    private void AnimationAddToShopCart(Context context, View shopcart, View v, final RelativeLayout parent) {
        // With no start view there is nothing to animate from, so only the totals are refreshed.
        if (v == null) {
            caculateGoodsPrice();
            return;
        }
        // A 50 by 50 pixel icon is added to the root layout; with no layout rules it sits at the
        // parent's top-left, so translations equal parent coordinates.
        final ImageView goods = new ImageView(context);// 创建移动的图标
        Drawable drawable;
        drawable = getResources().getDrawable(R.drawable.tg_ready_tips);
        goods.setImageDrawable(drawable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        parent.addView(goods, params);

        // Window positions of parent, button and cart are taken so each can be turned into
        // coordinates relative to the parent by subtraction.
        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        v.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        shopcart.getLocationInWindow(endLoc); // 购物车的坐标
        // Half of v's height is subtracted from both X and Y to start near the button's centre.
        float startX = startLoc[0] - parentLocation[0] - v.getHeight() / 2; // v
                                                                            // 即为加号按钮
        float startY = startLoc[1] - parentLocation[1] - v.getHeight() / 2;

        // The end point sits a fifth of the cart icon's width in from its left edge, at its top.
        float toX = endLoc[0] - parentLocation[0] + shopcart.getWidth() / 5; // 加上五分之一购物车宽度
        float toY = endLoc[1] - parentLocation[1];

        // The control point keeps the start Y at the horizontal midpoint, so the icon first moves
        // sideways and then curves toward the cart.
        Path path = new Path();
        path.moveTo(startX, startY);
        // 此处生成二次贝塞尔曲线，控制点为（(startX + toX) / 2， startY），
        // 开始点和结束点分别是加号按钮和购物车
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // PathMeasure gives the curve's length so the animator can run over distance and map each
        // value back to a point.
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        final float[] mCurrentPosition = new float[2];

        // Animates distance from 0 to the full length in 500 ms at a constant rate.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator()); // 匀速变化效果
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getPosTan writes the point at this distance into mCurrentPosition; the tangent
                // is not needed, hence null.
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null); // 根据长度获取当前的坐標

                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();

        // 开始移动后的动作；
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后，刷新购物车显示；
                caculateGoodsPrice();
                // Totals are redrawn only once the icon lands, then the temporary icon is removed
                // so repeated adds do not leave views behind.
                parent.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
    }

}
