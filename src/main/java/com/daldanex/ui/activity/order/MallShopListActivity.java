/*
 * Shows a paged, pull-to-refresh list of shops fetched from GOODS_BUY_MALL_SHOPS. The list can be
 * filtered by a category passed in the launching intent, and tapping a shop opens
 * ShopDetailActivity. The PtrListViewActivity base is driven through the set* hooks. Every request
 * goes through loadData with one shared paramMap, which the create, refresh and load-more handlers
 * rewrite before each call. setDataStatus, which onResume calls before redrawing, writes into each
 * shop the total quantity of its goods found in stored shopping-cart preferences.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.BuyShopInfoAdapter;
import com.daldanex.base.PtrListViewActivity;
import com.daldanex.bean.BuyGoodsShopInfo;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MallShopListActivity extends PtrListViewActivity<BuyGoodsShopInfo> {
	private Context mContext;
	/**
	 * Default title, replaced by cate_name when the intent carries extras; it is also sent as
	 * "cate_name" to ShopDetailActivity when a shop is tapped.
	 */
	private String strActivityTitle = "爆款团购";
	private int intLayoutId = R.layout.activity_buy_shoplist;
	private String strRequestUrl = Constant.URL.GOODS_BUY_MALL_SHOPS;
	private BuyShopInfoAdapter manageAdapter;
	private ImageView iv_title_right;

	@Override
	protected String setActivityTitle() {
		return strActivityTitle;
	}

	@Override
	protected int setContentViewId() {
		return intLayoutId;
	}

	@Override
	protected BaseAdapter setAdapter() {
		manageAdapter = new BuyShopInfoAdapter(this, mDatas);
		return manageAdapter;
	}

	@Override
	protected String setRequestUrl() {
		return strRequestUrl;
	}

	/**
	 * Fully qualified name of BuyGoodsShopInfo, the list's item type, handed to the base through
	 * setBeanName.
	 */
	protected String beanName = "com.daldanex.bean.BuyGoodsShopInfo";

	@Override
	protected String setBeanName() {
		return beanName;
	}

	@Override
	protected String getFooterViewEmpty1() {
		return "没有更多了";
	}

	@Override
	protected String getFooterViewEmpty2() {
		return "";
	}

	@Override
	protected int getFootViewIconResId() {
		return R.drawable.shop_default_img;
	}

	@Override
	protected View.OnClickListener setOnFooterViewClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
	}

	@Override
	protected AdapterView.OnItemClickListener setOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header row, so shift the position by one
				int index = position - 1;
				BuyGoodsShopInfo shopInfo = mDatas.get(index);

				Intent mIntent = new Intent(mContext, ShopDetailActivity.class);
				Bundle mBundle = new Bundle();

				mBundle.putString("cate_name",strActivityTitle);
				mBundle.putString("shop_id", shopInfo.shop_id);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		};
	}

	@Override
	protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				return false;
			}
		};
	}

	/**
	 * Keys persist between calls, so a cate_id put once in onListCreate stays in every later
	 * refresh and load-more request.
	 */
	private Map<String, Object> paramMap = new HashMap<>();

	@Override
	protected void onListCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		mContext = this;
		// Uses the same "Shop_id" prefix that setDataStatus joins with each shop id to read cart
		// entries, and runs before any data is loaded.
		PreferencesUtils.removeAllShopInfo(mContext,"Shop_id");
		if (bundle != null) {
            String cate_id = bundle.getString("cate_id");
            String cate_name = bundle.getString("cate_name");
            // Bundle.getString returns null for a missing key, so extras without "cate_name" leave
            // the title null.
            strActivityTitle = cate_name;
            paramMap.put("cate_id", cate_id);
        }

        initView();
		// First page: 10 items from position 0, with the current latitude and longitude taken from
		// the application.
		paramMap.put("size", 10);
		paramMap.put("from", 0);
		paramMap.put("last", 0);
		paramMap.put("lat", TGApplication.getInstance().getLatitude());
		paramMap.put("lng",TGApplication.getInstance().getLongitude());
		loadData(true, paramMap);
	}

	private void initView() {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	@Override
	protected void RefreshBeginHandler() {
        // Refresh resets the paging fields exactly as onListCreate does and reloads with true,
        // unlike load-more, which passes false.
        paramMap.put("from", 0);
		paramMap.put("last", 0);
		paramMap.put("size", 10);
		paramMap.put("lat", TGApplication.getInstance().getLatitude());
		paramMap.put("lng",TGApplication.getInstance().getLongitude());
		loadData(true, paramMap);
	}


	@Override
	protected void setDataStatus() {
		// count the goods of each shop that are stored in the shopping cart
		for (int i = 0; i < mDatas.size(); i++) {
			int num = 0 ;
			String shop_id = mDatas.get(i).shop_id;
			// Cart entries for a shop live under "Shop_id" plus its shop_id, one JSON string per
			// ShopCartGoodsInfo.
			ArrayList<String> JsonString = PreferencesUtils.getArrayList(mContext,"Shop_id"+shop_id);
            if (JsonString != null && JsonString.size() > 0) {
				Gson gson = new Gson();

                // The quantities are summed: entries with num 2 and 3 give 5, and a missing or
                // empty list gives 0, so an old count is overwritten.
                for (int j = 0; j < JsonString.size(); j++) {
					ShopCartGoodsInfo shopCartGoodsInfo = gson.fromJson(JsonString.get(j), ShopCartGoodsInfo.class);
                    num += shopCartGoodsInfo.num;
				}
			}
			mDatas.get(i).numInShopCarts = num ;
		}
	}

	@Override
	protected void OnLoadMoreHandler() {
		// The next page is requested by the last loaded shop's shop_id rather than by an offset,
		// so mDatas must hold at least one item here.
		paramMap.put("from", mDatas.get(mDatas.size() - 1).shop_id);
		paramMap.put("size", 10);
		paramMap.put("last", 0);
		paramMap.put("lat", TGApplication.getInstance().getLatitude());
		paramMap.put("lng",TGApplication.getInstance().getLongitude());
		loadData(false, paramMap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		LogUtils.e("onResume");
		// Counts are recomputed before notifyDataSetChanged so cart changes made on the detail
		// screen show on return; manageAdapter is assigned only in setAdapter.
		setDataStatus();
		manageAdapter.notifyDataSetChanged();
		super.onResume();
	}

}
