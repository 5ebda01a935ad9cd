/*
 * Shows a shop's goods in a two-column grid, fetched ten per page from the detail endpoint for the
 * shop id passed in the intent. Pull-to-refresh requests page 1 again and load-more requests the
 * next page. The OkHttp callback passes the response body to a Handler in a message with `what`
 * 17. The Handler parses the JSON, rebuilds or extends the shared list and switches the
 * no-more-data footer by comparing the list size with the server's total count. The first
 * successful response also sets the scrolling description text once.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.CarefullyProductAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.CarefullyShopInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.ToastUtils;
import com.daldanex.widget.LooperTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品展示页
 */
public class CarefullyProdectActivity extends BaseFragmentActivity implements View.OnClickListener{


	private RelativeLayout layout_back,layoutSearch;

	private PullToRefreshRecycleView pulltoRefreshShop;
	private LinearLayout layoutBanner;
	private View headerView;
	private TextView tvTitle;
	private String type;
	private CarefullyProductAdapter careAdapter;
	private List<CarefullyShopInfo> list;
	private String shopId;
	/**
	 * One-based page number that is sent as "p". Load-more raises it before the request and a
	 * failed load-more lowers it again, so the next attempt asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * Only the first successful response fills the scrolling text, so later refreshes leave the
	 * description as it was first shown.
	 */
	private boolean isFirstJoin = true;
	private String shopInfo;
	/**
	 * The total item count reported by the server, used to decide when every page has been loaded.
	 */
	private int listCount;
	private List<String> litTextList;
	private LooperTextView ltv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_carefully_product_view);
		init();
		CommonUtil.addActivity(this);
	}

	private void init() {
		initView();
		initListener();
        initData();
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
		pulltoRefreshShop = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshShop);
		layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
		ltv = (LooperTextView) findViewById(R.id.ltv);
	}
	
	private void initListener(){
		layout_back.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
	}
	
	private void initData(){
        pulltoRefreshShop.setLayoutManager(new GridLayoutManager(this, 2));
        // Each cell gets 5dp on every side, so two neighbouring cells end up 10dp apart and the
        // grid edges 5dp in.
        pulltoRefreshShop.addItemDecoration(new SpaceItemDecoration(5));
        pulltoRefreshShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshShop.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshShop.setReFreshEnabled(true);
        pulltoRefreshShop.setLoadMoreEnabled(true);
        list = new ArrayList<>();
        // The adapter gets the same list instance that the Handler later clears and fills, and
        // setList is called after each change.
        careAdapter = new CarefullyProductAdapter(this,list,"1");
        pulltoRefreshShop.setAdapter(careAdapter);

		type = getIntent().getStringExtra("type");
		// Type "0" shows a fixed title and hides the banner, and type "1" takes the title from the
		// intent and shows the banner. Any other value keeps the layout's own title and banner
		// state.
		if (type.equals("0")){
			tvTitle.setText("推荐商品");
			layoutBanner.setVisibility(View.GONE);
		}else if (type.equals("1")){
			tvTitle.setText(getIntent().getStringExtra("title"));
			layoutBanner.setVisibility(View.VISIBLE);
		}
		litTextList = new ArrayList<>();
		shopId = getIntent().getStringExtra("id");
		// The first load shows the loading dialog and replaces rows, the same as a refresh.
		getShopInfo(true,false);
	}
	
	//获取商铺推荐列表的数据
	private void getShopInfo(boolean isShow,final boolean isLoading){
		if (isShow){
			ToastUtils.showLoadingDialog(CarefullyProdectActivity.this);
		}
		// Each response carries its own mode in arg1, which the handler reads to decide between
		// replacing and appending rows.
		if (isLoading){
			// For example, after page 3 has loaded, load-more sends p=4, and if that request fails
			// pageNo drops back to 3.
			pageNo++;
		}else{
			pageNo = 1;
		}
		FormBody.Builder params = new FormBody.Builder();
		params.add("shop_id",shopId);
		params.add("p",pageNo + "");
		params.add("pageSize","10");
		HttpUtil.getInstance().post(Constants.spDetail,params,new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The dialog is closed whether or not a body is then read.
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					shopInfo = new String(response.body().bytes(), "utf-8");
					// Posting the body through the Handler moves the parsing and view updates onto
					// the thread that created it, here the activity's main thread.
					handler.obtainMessage(17, isLoading ? 1 : 0, 0, shopInfo).sendToTarget();
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (isLoading) {
					pageNo--;
				}
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			this.finish();
			break;
		case R.id.layoutSearch:// 搜索
			startActivity(new Intent(this,SearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler (new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17){//获取到的店铺详情的数据
				try {
					System.out.println("获取到的店铺详情数据是" + shopInfo);
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					if (jsonObj.optString("code").equals(Constants.successCode)){//如果获取数据成功的话
						if (isFirstJoin) {
							isFirstJoin = false;
							litTextList.clear();
							// An empty or missing "describe" is replaced by a fixed fallback line,
							// so the looper always has one entry.
							if (CommonUtil.isEmpty(jsonObj.optString("describe"))){
								litTextList.add("不贿赂小编是不上来的哦！！");
							}else{
								litTextList.add(jsonObj.optString("describe"));
							}
							ltv.setTipList(litTextList);
						}
						JSONArray jsonArray = jsonObj.optJSONArray("goods");
						// A successful reply with no "goods" array leaves the rows and the footer
						// state untouched.
						if (jsonArray != null){
							// arg1 0 comes from a refresh or the first load and clears the old
							// rows, while 1 appends a new page after them.
							if(msg.arg1 != 1){
								list.clear();
							}
							for (int i = 0 ; i < jsonArray.length() ; i ++ ){
								CarefullyShopInfo info = new CarefullyShopInfo();
								info.parseData(jsonArray.optJSONObject(i));
								list.add(info);
							}
							careAdapter.setList(list);
							listCount = jsonObj.optInt("count");
							// For example, with count 23 and pages of 10, the list holds 10, then
							// 20, then 23 rows, and only the third page turns on no-more-data. An
							// empty list never turns it on.
							if(list.size() != 0 && list.size() == listCount){
								pulltoRefreshShop.setNoMoreData(true);
							}else{
								pulltoRefreshShop.setNoMoreData(false);
							}
						}
					}else{
						CommonUtil.toast(jsonObj.optString("msg"),CarefullyProdectActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

		@Override
		public void onRefresh() {
			// The refresh indicator is stopped 100 ms later, before the request is sent, so it
			// does not wait for the network.
			pulltoRefreshShop.postDelayed(new Runnable() {

				@Override
				public void run() {
					pulltoRefreshShop.setReFreshComplete();
					getShopInfo(false,false);
				}
			}, 100);

		}

		@Override
		public void onLoadMore() {
			pulltoRefreshShop.postDelayed(new Runnable() {

				@Override
				public void run() {
					pulltoRefreshShop.setloadMoreComplete();
					getShopInfo(false,true);
				}
			}, 100);

		}
	};
	private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		int mSpace;

		public SpaceItemDecoration(int space) {
			// The dp value is turned into pixels once, here, and not on every layout pass.
			this.mSpace = CommonUtil.dp2px(CarefullyProdectActivity.this,space);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			outRect.left = mSpace;
			outRect.right = mSpace;
			outRect.bottom = mSpace;
			outRect.top = mSpace;
		}
	}
}
