/*
 * Shows the user's orders in four swipeable tabs, each tab asking the server for a different
 * status, and exposes public calls that cancel an order or confirm its delivery. Page changes, tab
 * clicks, onResume, pull-to-refresh and load-more all lead to getMyOrderInfo, which posts a paged
 * form request through HttpUtil. The OkHttp callbacks pass their results to a Handler created with
 * the activity, keyed by message codes 17, 18 and 19, and all list and view updates happen in that
 * Handler. All four pages share one OrderInfo list and one MyOrderAdapter, so each fetch refills
 * what every tab shows for the selected status. Each list request carries a sequence number, and
 * only the latest response is applied.
 */
package com.daldanex.ui.activity.shopping;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.MyOrderAdapter;
import com.daldanex.ui.activity.shopping.adapter.MyPagerAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.OrderInfo;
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

public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout layout_back;
	private RelativeLayout layoutChgOne, layoutChgTwo, layoutChgThree, layoutChgFour;
	private TextView tvChgOne, tvChgTwo, tvChgThree, tvChgFour;
	private View viewTabOne, viewTabTwo, viewTabThree, viewTabFour;
	private View orderList1, orderList2, orderList3, orderList4;
	private ViewPager viewsSwitcher;
	private MyPagerAdapter pagerAdapter;
	private List<View> viewList;
	private List<String> orderList;
	private TextView[] tvTotals;
	private View[] viewTotals;
	/**
	 * Selected tab index as a decimal string from "0" to "3". It is read from the intent extra at
	 * start and then set by onPageSelected, and the refresh listener uses it to pick the active
	 * list.
	 */
	private String type;
	private JSONArray jsonArray;
	private MyOrderAdapter orderAdapter;
	private String orderStr;
	private String cancelOrderStr;
	private List<OrderInfo> orderInfoList;
	/**
	 * Total order count reported by the server for the current status. It is compared with the
	 * list size to decide whether load-more can still fetch anything.
	 */
	private int listCount;
	/**
	 * One-based page number, sent as "p" with a page size of 10. A refresh resets it to 1, and a
	 * load-more adds 1 to it.
	 */
	private int pageNo = 1;
	/**
	 * Raised by one for each list request. The handler drops any list response whose arg1 differs,
	 * so a slow reply for an earlier tab or page cannot overwrite a newer one.
	 */
	private int orderRequestSeq;
	private LinearLayout layoutEmpty1, layoutEmpty2, layoutEmpty3, layoutEmpty4;
	/**
	 * True when the latest list request was a load-more, so its response is appended instead of
	 * replacing the list. It is set together with orderRequestSeq, and stale responses are
	 * dropped, so it always belongs to the response being applied.
	 */
	private boolean isLoadings = true;
	/**
	 * Status filter sent to the server. It is "" for tab 0 and the tab index string for the other
	 * tabs.
	 */
	private String status = "";
	private UserService user;

	private PullToRefreshRecycleView pulltoRefreshOrder1, pulltoRefreshOrder2, pulltoRefreshOrder3, pulltoRefreshOrder4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_order_view);
		init();
		// Registers the activity with CommonUtil; onDestroy makes the matching removeActivity
		// call.
		CommonUtil.addActivity(this);
	}

	/**
	 * The order matters: initListener and initData use the views found by initView, and initData
	 * hands initView's orderInfoList to the adapter.
	 */
	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		user = UserService.getInstance(this);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layoutChgOne = (RelativeLayout) findViewById(R.id.layoutChgOne);
		layoutChgTwo = (RelativeLayout) findViewById(R.id.layoutChgTwo);
		layoutChgThree = (RelativeLayout) findViewById(R.id.layoutChgThree);
		layoutChgFour = (RelativeLayout) findViewById(R.id.layoutChgFour);
		tvChgOne = (TextView) findViewById(R.id.tvChgOne);
		tvChgTwo = (TextView) findViewById(R.id.tvChgTwo);
		tvChgThree = (TextView) findViewById(R.id.tvChgThree);
		tvChgFour = (TextView) findViewById(R.id.tvChgFour);
		viewTabOne = findViewById(R.id.viewTabOne);
		viewTabTwo = findViewById(R.id.viewTabTwo);
		viewTabThree = findViewById(R.id.viewTabThree);
		viewTabFour = findViewById(R.id.viewTabFour);
		viewsSwitcher = (ViewPager) findViewById(R.id.viewsSwitcher);

		// This instance is given to MyOrderAdapter in initData, and the handler later clears and
		// refills it in place, so it must not be replaced.
		orderInfoList = new ArrayList<OrderInfo>();
	}

	private void initListener() {
		layout_back.setOnClickListener(this);
		layoutChgOne.setOnClickListener(this);
		layoutChgTwo.setOnClickListener(this);
		layoutChgThree.setOnClickListener(this);
		layoutChgFour.setOnClickListener(this);
	}

	private void initData() {
		// The extra must be a numeric string, because Integer.parseInt below throws
		// NumberFormatException for null or non-numeric text.
		type = getIntent().getStringExtra("type");
		orderList = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			orderList.add(i + "");
		}
		orderAdapter = new MyOrderAdapter(this, orderInfoList);
		// Array indexes match ViewPager positions, which lets chgCurrentStatus highlight the tab
		// at the same index.
		tvTotals = new TextView[] { tvChgOne, tvChgTwo, tvChgThree, tvChgFour };
		viewTotals = new View[] { viewTabOne, viewTabTwo, viewTabThree, viewTabFour };
		viewList = new ArrayList<View>();
		// The same layout is inflated four times, giving each page its own pull-to-refresh list
		// and its own empty-state layout.
		orderList1 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
		orderList2 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
		orderList3 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
		orderList4 = LayoutInflater.from(this).inflate(R.layout.act_myorder_list_view, null);
		pulltoRefreshOrder1 = (PullToRefreshRecycleView) orderList1.findViewById(R.id.pulltoRefreshOrder);
		pulltoRefreshOrder2 = (PullToRefreshRecycleView) orderList2.findViewById(R.id.pulltoRefreshOrder);
		pulltoRefreshOrder3 = (PullToRefreshRecycleView) orderList3.findViewById(R.id.pulltoRefreshOrder);
		pulltoRefreshOrder4 = (PullToRefreshRecycleView) orderList4.findViewById(R.id.pulltoRefreshOrder);
		layoutEmpty1 = (LinearLayout) orderList1.findViewById(R.id.layoutEmpty);
		layoutEmpty2 = (LinearLayout) orderList2.findViewById(R.id.layoutEmpty);
		layoutEmpty3 = (LinearLayout) orderList3.findViewById(R.id.layoutEmpty);
		layoutEmpty4 = (LinearLayout) orderList4.findViewById(R.id.layoutEmpty);

		viewList.add(orderList1);
		viewList.add(orderList2);
		viewList.add(orderList3);
		viewList.add(orderList4);
		pagerAdapter = new MyPagerAdapter(viewList);
		viewsSwitcher.setAdapter(pagerAdapter);
		viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Runs for swipes and for tab clicks. It highlights the tab and records the position
			// as type, then derives status (position 2 gives "2", position 0 gives ""), and
			// fetches page 1 without a dialog.
			@Override
			public void onPageSelected(int position) {
				viewsSwitcher.setCurrentItem(position);
				chgCurrentStatus(position);
				type = position + "";
				pageNo = 1;
				status = position == 0 ? "" : position + "";
				getMyOrderInfo(false, false);
			}

		});
		// The page listener is attached above, so the starting tab comes from the intent extra.
		viewsSwitcher.setCurrentItem(Integer.parseInt(type));
		pulltoRefreshOrder1.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshOrder1.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshOrder1.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshOrder1.setReFreshEnabled(true);
		pulltoRefreshOrder1.setLoadMoreEnabled(true);
		pulltoRefreshOrder2.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshOrder2.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshOrder2.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshOrder2.setReFreshEnabled(true);
		pulltoRefreshOrder2.setLoadMoreEnabled(true);
		pulltoRefreshOrder3.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshOrder3.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshOrder3.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshOrder3.setReFreshEnabled(true);
		pulltoRefreshOrder3.setLoadMoreEnabled(true);
		pulltoRefreshOrder4.setLayoutManager(new LinearLayoutManager(this));
		pulltoRefreshOrder4.setItemAnimator(new DefaultItemAnimator());
		pulltoRefreshOrder4.setRefreshAndLoadMoreListener(refreshListener);
		pulltoRefreshOrder4.setReFreshEnabled(true);
		pulltoRefreshOrder4.setLoadMoreEnabled(true);
		// One adapter serves all four RecyclerViews, so whichever page is visible shows the single
		// list that the handler last filled.
		pulltoRefreshOrder1.setAdapter(orderAdapter);
		pulltoRefreshOrder2.setAdapter(orderAdapter);
		pulltoRefreshOrder3.setAdapter(orderAdapter);
		pulltoRefreshOrder4.setAdapter(orderAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 with the loading dialog each time the activity comes to the foreground,
		// including straight after onCreate.
		getMyOrderInfo(true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layoutChgOne:
			viewsSwitcher.setCurrentItem(0);
			break;
		case R.id.layoutChgTwo:
			viewsSwitcher.setCurrentItem(1);
			break;
		case R.id.layoutChgThree:
			viewsSwitcher.setCurrentItem(2);
			break;
		case R.id.layoutChgFour:
			viewsSwitcher.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one order-list request for the current status. isShow shows the loading dialog, and
	 * isLoading asks for the next page instead of page 1. The response is applied later by handler
	 * message 17.
	 */
	private void getMyOrderInfo(boolean isShow, final boolean isLoading) {
		if (isLoading) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		isLoadings = isLoading;
		// The captured value travels to the handler in arg1 and is checked there against the
		// field.
		final int requestSeq = ++orderRequestSeq;
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId", user.getUserId());
		params.add("pageSize", "10");
		params.add("p", pageNo + "");
		params.add("status", status);
		if (isShow) {
			ToastUtils.showLoadingDialog(MyOrderActivity.this);
		}
		HttpUtil.getInstance().post(Constants.myOrderInfo, params,
				new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				// The callback runs on an OkHttp thread, so the page rollback is posted to the
				// handler and pageNo changes on the same thread as its other reads and writes.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Undoes the increment of a failed load-more, for example 3 back to 2, but
						// only if no newer request has started since.
						if (isLoading && requestSeq == orderRequestSeq) {
							pageNo--;
						}
					}
				});
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// The body is decoded as UTF-8 and sent with its sequence number. The JSON is
					// parsed on the handler's thread, not on the network thread.
					handler.obtainMessage(17, requestSeq, 0, new String(response.body().bytes(), "utf-8")).sendToTarget();
				}
			}
		});
	}

	/**
	 * Posts confirmDelivery with the user id and order id behind a loading dialog. The reply text
	 * is stored in cancelOrderStr and handled as message 19.
	 */
	public void enterOrderInfo(String id) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId", user.getUserId());
		params.add("id", id);
		ToastUtils.showLoadingDialog(MyOrderActivity.this);
		HttpUtil.getInstance().post(Constants.confirmDelivery, params,
				new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					// This field is shared with cancelOrder; the handler reads the field itself,
					// because the message carries no payload.
					cancelOrderStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(19);
				}
			}
		});
	}

	/**
	 * Posts cancelOrder with the user id and order id behind a loading dialog. The reply text is
	 * stored in cancelOrderStr and handled as message 18.
	 */
	public void cancelOrder(String id) {
		FormBody.Builder params = new FormBody.Builder();
		params.add("userId", user.getUserId());
		params.add("id", id);
		ToastUtils.showLoadingDialog(MyOrderActivity.this);
		HttpUtil.getInstance().post(Constants.cancelOrder, params,
				new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(e)) {
					Log.e("error", e.toString());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ToastUtils.cancelLoadingDialog();
				if (!CommonUtil.isEmpty(response)) {
					cancelOrderStr = new String(response.body().bytes(), "utf-8");
					handler.sendEmptyMessage(18);
				}
			}
		});
	}

	// 17: order list loaded, 18: order cancelled, 19: delivery confirmed
	private Handler handler = new Handler(new Handler.Callback() {

		// Dispatches on msg.what. Code 17 applies a list response, code 18 handles a cancel reply,
		// and code 19 handles a delivery confirmation. Each branch catches JSONException and only
		// prints it.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				// Stale list response from an older request, ignored so that it cannot mix with
				// the current tab's data.
				if (msg.arg1 != orderRequestSeq) {
					return false;
				}
				orderStr = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(orderStr);
					System.out.println("获取到的订单列表详细数据是" + orderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						jsonArray = jsonObject.optJSONArray("list");
						if (jsonArray != null) {
							// A refresh or tab change replaces the list, and a load-more appends
							// the new page to the rows already shown.
							if (isLoadings == false) {
								orderInfoList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderInfo orderInfo = new OrderInfo();
								orderInfo.parseData(jsonArray.optJSONObject(i));
								orderInfoList.add(orderInfo);
							}
							orderAdapter.setList(orderInfoList);
							listCount = jsonObject.optInt("count");
							// Example with count 25: after page 1 the list holds 10 rows, 10 is
							// not 25, so more data is allowed. After page 3 it holds 25 rows, so
							// all four lists report no more data. An empty list always keeps
							// load-more enabled.
							if (orderInfoList.size() == 0 || orderInfoList.size() != listCount) {
								pulltoRefreshOrder1.setNoMoreData(false);
								pulltoRefreshOrder2.setNoMoreData(false);
								pulltoRefreshOrder3.setNoMoreData(false);
								pulltoRefreshOrder4.setNoMoreData(false);
							} else if (orderInfoList.size() != 0 && orderInfoList.size() == listCount) {
								pulltoRefreshOrder1.setNoMoreData(true);
								pulltoRefreshOrder2.setNoMoreData(true);
								pulltoRefreshOrder3.setNoMoreData(true);
								pulltoRefreshOrder4.setNoMoreData(true);
							}

							// Shows the empty-state layout instead of the list on every page,
							// because all pages share the same data.
							if (orderInfoList.size() == 0) {
								layoutEmpty1.setVisibility(View.VISIBLE);
								layoutEmpty2.setVisibility(View.VISIBLE);
								layoutEmpty3.setVisibility(View.VISIBLE);
								layoutEmpty4.setVisibility(View.VISIBLE);
								pulltoRefreshOrder1.setVisibility(View.GONE);
								pulltoRefreshOrder2.setVisibility(View.GONE);
								pulltoRefreshOrder3.setVisibility(View.GONE);
								pulltoRefreshOrder4.setVisibility(View.GONE);
							} else {
								layoutEmpty1.setVisibility(View.GONE);
								layoutEmpty2.setVisibility(View.GONE);
								layoutEmpty3.setVisibility(View.GONE);
								layoutEmpty4.setVisibility(View.GONE);
								pulltoRefreshOrder1.setVisibility(View.VISIBLE);
								pulltoRefreshOrder2.setVisibility(View.VISIBLE);
								pulltoRefreshOrder3.setVisibility(View.VISIBLE);
								pulltoRefreshOrder4.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// A non-success code leaves the list unchanged and shows the server's msg
						// text.
						CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 18) {
				try {
					JSONObject jsonObject = new JSONObject(cancelOrderStr);
					System.out.println("获取到的取消订单的参数是" + cancelOrderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// After a successful cancel, page 1 of the current status is fetched again
						// so the cancelled order's row is updated.
						getMyOrderInfo(false, false);
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 19) {
				try {
					JSONObject jsonObject = new JSONObject(cancelOrderStr);
					System.out.println("获取到的确认订单的参数是" + cancelOrderStr);
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						// Confirming delivery shows the server message whether it succeeds or
						// fails, and reloads page 1 only on success.
						CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
						getMyOrderInfo(false, false);
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), MyOrderActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	/**
	 * Shows the indicator under the tab at pos and draws its label in the dark color. Every other
	 * tab's indicator is hidden and its label is drawn in gray.
	 */
	private void chgCurrentStatus(int pos) {
		for (int i = 0; i < viewTotals.length; i++) {
			if (i == pos) {
				viewTotals[i].setVisibility(View.VISIBLE);
				tvTotals[i].setTextColor(getResources().getColor(R.color.text_dark));
			} else {
				viewTotals[i].setVisibility(View.GONE);
				tvTotals[i].setTextColor(getResources().getColor(R.color.text_gray));
			}
		}
	}

	private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {

		@Override
		public void onRefresh() {
			// Chooses the list for the current type. Any value other than "0", "1" or "2" falls
			// through to the fourth list.
			final PullToRefreshRecycleView currentPull = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
			// The request starts 100 ms later. The refresh is marked complete as soon as the
			// request is sent, without waiting for its response.
			currentPull.postDelayed(new Runnable() {

				@Override
				public void run() {
					// do something time-consuming like loading
					// data
					getMyOrderInfo(false, false);
					// Completes the list that was pulled, even if the tab changed during the delay.
					currentPull.setReFreshComplete();
				}
			}, 100);
		}

		@Override
		public void onLoadMore() {
			PullToRefreshRecycleView currentPull = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
			// After the same 100 ms delay, this asks for the next page of the current status.
			currentPull.postDelayed(new Runnable() {

				@Override
				public void run() {
					// do something time-consuming like loading
					// data
					getMyOrderInfo(false, true);
					// The list is chosen again when the runnable runs, so if the tab changed
					// during the delay, the newly selected list is the one marked complete.
					PullToRefreshRecycleView currentPull = type.equals("0") ? pulltoRefreshOrder1 : type.equals("1") ? pulltoRefreshOrder2 : type.equals("2") ? pulltoRefreshOrder3 : pulltoRefreshOrder4;
					currentPull.setloadMoreComplete();
				}
			}, 100);
		}

	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1003:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限已被用户同意。
			} else {
				// 权限被用户拒绝了。
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addActivity call made in onCreate.
		CommonUtil.removeActivity();
	}
}
