/*
 * Lets the user pick at most one voucher for a shop's order and records that choice in the order
 * strings held in Constants. On creation it binds the views and posts a form request for the
 * user's vouchers. The OkHttp callback only stores the response body and sends message 17, and the
 * handler then parses the JSON and fills the list on the main thread. Taps go through setMapInfo,
 * and choose sets voluterId and voluterCode. Settling then writes those two fields into
 * Constants.orderChoseVoluterJson and Constants.orderChoseVoluter and finishes with result -1.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.ChoseCouponAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.CouponInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.utils.ToastUtils;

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
 * 选择优惠券的页面
 *
 */
public class ChoseCouponActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	// 结算
	private TextView tv_jiesuan;
	// 返回
	private RelativeLayout layout_back;
	// 说明的容器
	private LinearLayout layoutDescription;
	// 选中优惠券的金额
	private TextView tvTotalPrice;
	// 选中的优惠券Id和券码
	private String voluterId, voluterCode = "";
	// 上拉刷新
	private PullToRefreshRecycleView pulltoRefreshCoupon;
	// 适配器
	private ChoseCouponAdapter couponAdapter;
	// 优惠券信息
	private List<CouponInfo> couponInfo;
	// 选择优惠券的信息
	private String choseCouponInfo;
	// 用户信息
	private UserService user;
	// 为空时候显示的页面
	private LinearLayout layoutEmpty;
	// 驿站Id
	private String shopId;
	// 需要对比的优惠卷类型
	private String comparisionType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chose_coupon_view);
		// init must follow setContentView, because findViewById can only find views once the
		// layout is set.
		init();
	}

	private void init() {
		// The order matters: listeners need the views, and initData needs user, the list view and
		// the adapter before it starts the request.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		tv_jiesuan = (TextView) findViewById(R.id.tv_jiesuan);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutDescription = (LinearLayout) findViewById(R.id.layoutDescription);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		pulltoRefreshCoupon = (PullToRefreshRecycleView) findViewById(R.id.pulltoRefreshCoupon);
	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layoutDescription.setOnClickListener(this);
		tv_jiesuan.setOnClickListener(this);
	}

	private void initData() {
		pulltoRefreshCoupon.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshCoupon.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshCoupon.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshCoupon.setReFreshEnabled(true);
		// Pull-down refresh is on and load-more is off.
		pulltoRefreshCoupon.setLoadMoreEnabled(false);
		couponInfo = new ArrayList<CouponInfo>();
		// The adapter and the handler share this one list instance, which the handler clears and
		// refills.
		couponAdapter = new ChoseCouponAdapter(this,couponInfo);
		pulltoRefreshCoupon.setAdapter(couponAdapter);
		shopId = getIntent().getStringExtra("shopId");
		getChoseCouponInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.layout_back:
			finish();
			break;
		// 结算
		case R.id.tv_jiesuan:
			// comparisionType is an existing entry such as "5,12-". Here asas[0] is "5,12", so
			// targetString becomes "5,12," plus the "code" extra plus "-", which is the matching
			// entry in orderChoseVoluter.
			comparisionType = getIntent().getStringExtra("comparisionType");
			// 已有选择时进行替换，否则追加
			if (!CommonUtil.isEmpty(comparisionType)) {
				String[] asas = comparisionType.split("-");
				String targetString = asas[0].split(",")[0]+","+asas[0].split(",")[1]+","+ getIntent().getStringExtra("code")+"-";
				// With no voucher chosen, the old entry is removed from both strings. Otherwise it
				// is replaced by the shop_id extra with the new voucher id and code.
				if (CommonUtil.isEmpty(voluterId)) {
					Constants.orderChoseVoluterJson = Constants.orderChoseVoluterJson.replaceAll(comparisionType, "");
					Constants.orderChoseVoluter = Constants.orderChoseVoluter.replaceAll(targetString, "");
				}else{
				// 找到相应的位置然后进行替换
				Constants.orderChoseVoluterJson = Constants.orderChoseVoluterJson
						.replaceAll(comparisionType,
								getIntent().getStringExtra("shop_id") + ","
										+ voluterId + "-");
				Constants.orderChoseVoluter = Constants.orderChoseVoluter
										.replaceAll(targetString,
												  getIntent().getStringExtra("shop_id") + ","+voluterId+","+voluterCode+"-");
				}
			} else {
				// An empty choice appends nothing; the contains check keeps the same shop and
				// voucher pair from being appended twice when settling again.
				if (!CommonUtil.isEmpty(voluterId) && !Constants.orderChoseVoluterJson.contains(getIntent().getStringExtra("shop_id") + ","+ voluterId + "-")) {
					Constants.orderChoseVoluterJson = Constants.orderChoseVoluterJson
							+ getIntent().getStringExtra("shop_id") + ","+ voluterId + "-";
					Constants.orderChoseVoluter = Constants.orderChoseVoluter
							+ getIntent().getStringExtra("shop_id") + ","+ voluterId +","+voluterCode+ "-";
				}
			}
			Intent intent = new Intent();
			// -1 is the value of Activity.RESULT_OK.
			setResult(-1, intent);
			finish();
			break;
		// 优惠劵说明
		case R.id.layoutDescription:
			startActivity(new Intent(this, CouponDescriptionActivity.class));
			break;
		}
	}

	// 获得优惠券的信息
	private void getChoseCouponInfo() {
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId",user.getUserId() );
		// The request sends userId, a fixed type of "3", and the goods_count, use_vouchers and
		// shop_id extras as form fields.
		params.add("type", "3");
		params.add("goods_count", getIntent().getStringExtra("goods_count"));
		params.add("use_vouchers", getIntent().getStringExtra("use_vouchers"));
		params.add("shop_id", getIntent().getStringExtra("shop_id"));
		System.out.println("获取到的传入优惠券的参数是"+user.getUserId());
		System.out.println("获取到的传入优惠券的参数是"+getIntent().getStringExtra("goods_count"));
		System.out.println("获取到的传入优惠券的参数是"+getIntent().getStringExtra("use_vouchers"));
		System.out.println("获取到的传入优惠券的参数是"+getIntent().getStringExtra("shop_id"));
		ToastUtils.showLoadingDialog(this);
		// Both callbacks run on an OkHttp worker thread, so views are only touched later through
		// the handler.
		HttpUtil.getInstance().post(Constants.getMyVoucher,params,new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// On failure no message is sent, so the list is not updated.
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}
					}
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(response)) {
							// The body is read once and decoded as UTF-8 into choseCouponInfo,
							// which the handler reads after message 17 arrives.
							choseCouponInfo = new String(response.body().bytes(),
									"utf-8");
							handler.sendEmptyMessage(17);
						}
					}
				});
	}
	/**
	 * The handler is built when the activity is constructed, so it uses that thread's looper,
	 * which is the main thread.
	 */
	private Handler handler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 获取到的优惠券的信息
			case 17:
				System.out.println("获取到的选择优惠券的信息是"+choseCouponInfo);
				try {
					JSONObject jsonObject = new JSONObject(choseCouponInfo);
					// The list is only rebuilt when the code matches Constants.successCode. Any
					// other code shows the server's msg, and a JSON parse error only prints a
					// stack trace.
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						// Clearing first keeps a repeated response from adding the same vouchers
						// twice.
						couponInfo.clear();
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								CouponInfo info = new CouponInfo();
								info.parseData(jsonArray.optJSONObject(i));
								// Server type "1" maps to "0" (unselected) and "2" to "1"
								// (selected, the current choice, kept when settling untouched);
								// any other value keeps what parseData set.
								if (jsonArray.optJSONObject(i).optString("type").equals("1")) {
									info.type = "0";
								}else if (jsonArray.optJSONObject(i).optString("type").equals("2")) {
									// choose also shows the price and sets voluterId. If several
									// entries have type "2", each one is marked "1" but the last
									// one sets voluterId and voluterCode.
									choose(info);
								}
								couponInfo.add(info);
							}
						}
						couponAdapter.setList(couponInfo);
						// An empty result shows layoutEmpty and hides both the list and the
						// description link.
						if (couponInfo.size() == 0) {
							layoutEmpty.setVisibility(View.VISIBLE);
							pulltoRefreshCoupon.setVisibility(View.GONE);
							layoutDescription.setVisibility(View.GONE);
						}else{
							layoutEmpty.setVisibility(View.GONE);
							pulltoRefreshCoupon.setVisibility(View.VISIBLE);
							layoutDescription.setVisibility(View.VISIBLE);
						}
					}else{
						CommonUtil.toast(jsonObject.optString("msg"), ChoseCouponActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage.
			return false;
		}
	});
	// 下拉刷新监听
	private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // Refreshing does not fetch again. It only ends the refresh animation after 100 ms.
            pulltoRefreshCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    
                    pulltoRefreshCoupon.setReFreshComplete();

                }
            }, 100);
        }
        @Override
        public void onLoadMore() {
        	// This has the same 100 ms completion as refresh, and it cannot be reached while
        	// load-more is disabled.
        	pulltoRefreshCoupon.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			
        			pulltoRefreshCoupon.setloadMoreComplete();
        			
        		}
        	}, 100);
        }
	};
	/**
	 * 设置优惠券的信息 
	 * @param position 选择的优惠券位置
	 */
	public void setMapInfo(int position){
		// This toggles one item and clears the rest. For example, with types "0","1","0" and
		// position 0, item 0 becomes "1" and the others become "0". Tapping item 1 while it is "1"
		// sets it to "0", hides the price and empties voluterId and voluterCode. If position is
		// outside the list, every item is cleared but voluterId keeps its value.
		for (int i = 0; i < couponInfo.size(); i++) {
			if (i==position) {
				if (couponInfo.get(i).type.equals("0")) {
					choose(couponInfo.get(position));
				}else{
					couponInfo.get(i).type = "0";
					tvTotalPrice.setVisibility(View.GONE);
					voluterId = "";
					voluterCode = "";
				}
			}else{
				couponInfo.get(i).type = "0";
			}
		}
		// setList redraws the list so the new selection shows.
		couponAdapter.setList(couponInfo);
	}

	/** Takes the coupon as the current choice and shows its value as 已选优惠. */
	private void choose(CouponInfo info) {
		// "1" is the value setMapInfo treats as selected.
		info.type = "1";
		tvTotalPrice.setText("¥"+info.voucher_value);
		tvTotalPrice.setVisibility(View.VISIBLE);
		// These two fields are what the settle branch writes into the Constants strings.
		voluterId = info.uv_id;
		voluterCode = info.code;
	}
}
