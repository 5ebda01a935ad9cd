/*
 * Shows the user's paged order list and lets them filter it by status, role, kind and time period.
 * onListCreate seeds paramMap from the launching extras, builds the drop-down menus and calls
 * loadData. Every later filter change, pull-to-refresh, load-more, or OK result from a detail or
 * search screen edits the same paramMap and calls loadData again. Each of these reloads also fires
 * getLeaveCancelTimeFromServer, which caches a cancel-time value in preferences. The order_status
 * string also drives OrderAdapter's all-status mode, which is re-synced after each status change.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.adapter.OrderAdapter;
import com.daldanex.base.PtrListViewActivity;
import com.daldanex.bean.AdditionalInfoInOrderList;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.widget.DropDownMenuHolder;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;
import com.daldanex.widget.dropdownmenu.DropdownItemObject;
import com.daldanex.widget.dropdownmenu.DropdownListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyOrderActivity extends PtrListViewActivity<Order> {

	public static final int REQ_REFRESH_CODE = 100;
	private String strActivityTitle = "我的订单";
	private int intLayoutId = R.layout.activity_my_order;
	private String strRequestUrl = com.daldanex.utils.Constant.URL.GOODS_ORDER_MINE;
	protected String beanName = Order.class.getName();

	public TelephoneCallDialog mDlgCall;
	/** 用户请求的参数 */
	private Map<String, Object> paramMap = new HashMap<>();
	private DropDownMenuHolder downMenuHolder;


	/** order_status：要查看的状态 */
	private static String order_status = "0";
	/** order_role：订单身份 */
	private static String order_role = "0";
	/** order_kind：订单类型 */
	private String order_kind = "0";

	private Context mContext;

	/** 取消剩余时间 */
	public int mLeaveCancelTime =0;

	/**订单列表适配器*/
	private OrderAdapter manageAdapter;

	private ImageView iv_title_right;

	@Override
	protected String setActivityTitle() {
		// Besides returning the title, this wires the toolbar search icon to open
		// MyOrderSearchActivity. mContext is read only inside the click handler, not here.
		iv_title_right=(ImageView) findViewById(R.id.iv_title_right);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setImageDrawable(getResources().getDrawable(R.drawable.order_search_toolbar_icon));
		iv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyOrderSearchActivity.class);
				startActivity(intent);
			}
		});

		return strActivityTitle;
	}


	@Override
	protected int setContentViewId() {

		return intLayoutId;
	}

	@Override
	protected BaseAdapter setAdapter() {

		// All-status mode is on only when order_status is "0"; a status such as "2" turns it off.
		// The same rule is reapplied after each filter change.
		manageAdapter = new OrderAdapter(this,mDatas);
		if(!"0".equals(order_status)){
            manageAdapter.setAdapterContainsAllStatus(false);
         }else{
            manageAdapter.setAdapterContainsAllStatus(true);
		 }

		return manageAdapter;
	}

	@Override
	protected String setRequestUrl() {

		return strRequestUrl;
	}

	@Override
	protected String setBeanName() {
		return beanName;
	}

	@Override
	protected String getFooterViewEmpty1() {
		return "你还没有相关订单";
	}

	@Override
	protected String getFooterViewEmpty2() {
		return "去下一单试试吧";
	}


	@Override
	protected int getFootViewIconResId() {
		return R.drawable.icon_myorder_empty;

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
				Intent mIntent;
				// Row positions run one ahead of mDatas, so the tapped position is shifted down by
				// one; tapping position 1 opens mDatas[0].
				int index = position-1;

				// Orders with kind 1 open the combined-order detail screen and all others open the
				// ordinary one. Both pass id and type and use request code 20, so onActivityResult
				// can reload the list.
				if(mDatas.get(index).kind == 1){
					mIntent = new Intent(
							MyOrderActivity.this,
							MyCombinedOrderDetailActivity.class);
					mIntent.putExtra("id", mDatas.get(index).id);
					mIntent.putExtra("type", mDatas.get(index).type);
					startActivityForResult(mIntent, 20);
				}else{
					mIntent = new Intent(
							MyOrderActivity.this,
							MyOrderDetailActivity.class);
					mIntent.putExtra("id", mDatas.get(index).id);
					mIntent.putExtra("type", mDatas.get(index).type);
					// Voice playback in the tapped row is stopped before the detail screen opens,
					// so it does not keep playing behind it.
					PlayVoiceView playVoiceView = (PlayVoiceView) view.findViewById(R.id.play_voice_view);
					if (playVoiceView != null && playVoiceView.getVisibility() == View.VISIBLE) {
						playVoiceView.stopVoice();
					}
					startActivityForResult(mIntent, 20);
				}
			}
		};
	}

	@Override
	protected AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				return false;
			}
		};
	}

	@Override
	protected void onListCreate(Bundle savedInstanceState) {
		// 获取从上个页面传过来的 order_status参数：要查看的状态
		Bundle bundle = getIntent().getExtras();
		mContext = this;
		mDlgCall = new TelephoneCallDialog(mContext);
		// The status and role fields are static, so without extras they keep whatever an earlier instance
		// set, and stat and type are not put in paramMap.
		if (bundle != null) {
			// Missing extras fall back to the string "0" for the field but to the integer 0 for
			// the request parameter. The type of the stat and type values therefore depends on
			// where they came from.
			order_status = bundle.getString("order_status");
			if (order_status != null) {
				paramMap.put("stat", order_status);
			} else {
				order_status = "0";
				paramMap.put("stat", 0);
			}
			order_role = bundle.getString("order_role");
			if (order_role != null) {
				paramMap.put("type", order_role);
			} else {
				order_role = "0";
				paramMap.put("type", 0);
			}
		}
		initView();
		// 设置用户请求数量
		paramMap.put("size", 10);
		paramMap.put("from", 0);
		paramMap.put("last", 0);
		// 拿可取消剩余时间
		getLeaveCancelTimeFromServer();
		loadData(true, paramMap);
	}

	/**
	 * 求可取消剩余时间
	 */
	private void getLeaveCancelTimeFromServer(){

		try {
			// Sends a separate one-row query to the same order-list URL with fixed stat and type
			// values, only to read leave_cancel_time and store it under USER_LEAVE_CANCEL_TIME.
			// Failures, exceptions and code/message replies are ignored, so the stored value keeps
			// its previous content.
			String Url=Constant.URL.GOODS_ORDER_MINE;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("stat", "3,4");
			data.put("type", "4");
			data.put("size",1);
			data.put("from",0);
			data.put("last",0);
			RequestApi.postCommon(mContext, Url, data, new SimpleResultListener<AdditionalInfoInOrderList>() {

				@Override
				public void onSuccess(AdditionalInfoInOrderList obj) {
					PreferencesUtils.putInt
							(mContext,Constant.PrefrencesPt.USER_LEAVE_CANCEL_TIME, obj.getLeave_cancel_time());

				}

				@Override
				public void onSuccess(int code, String msg) {

				}

				@Override
				public void onFailure(String obj) {
				}

				@Override
				public void onException(String exception) {
				}

			}, new AdditionalInfoInOrderList());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			/*下拉菜单*/
			downMenuHolder = new DropDownMenuHolder();
			downMenuHolder.init(this);
			downMenuHolder
					.setDropDownListener(new DropDownMenuHolder.DropDownListener() {
						@Override
						public void onSelectionChanged(DropdownListView listView,
													   DropdownItemObject itemObject) {

							// The three drop-down lists are told apart by view id. Selector slot 0
							// is status, 1 is role and 2 is kind, matching the indexes used in
							// initView and onFilterViewSelectionChanged.
							if (listView.getId() == R.id.dropdownLVOrderStatus) {
								order_status = String.valueOf(itemObject.id);
								paramMap.put("stat", itemObject.id);
								downMenuHolder.setSelector(order_status, 0);

							}else if (listView.getId() == R.id.dropdownLVOrderRole) {
								order_role = String.valueOf(itemObject.id);
								paramMap.put("type", itemObject.id);
								downMenuHolder.setSelector(order_role, 1);

								// Role ids 0, 1, 2, 4 and 8 each log their own analytics event;
								// any other id logs nothing.
								switch (itemObject.id) {
									case 0:
										MobclickAgent.onEvent(mContext,
												"ORDER_LIST_RIGHT_MENU_01");
										break;
									case 1:
										MobclickAgent.onEvent(mContext,
												"ORDER_LIST_RIGHT_MENU_02");
										break;
									case 2:
										MobclickAgent.onEvent(mContext,
												"ORDER_LIST_RIGHT_MENU_03");
										break;
									case 4:
										MobclickAgent.onEvent(mContext,
												"ORDER_LIST_RIGHT_MENU_04");
										break;
									case 8:
										MobclickAgent.onEvent(mContext,
												"ORDER_LIST_RIGHT_MENU_05");
										break;
									default:
										break;
								}

							}else if (listView.getId() == R.id.dropdownLVOrderKind){
								order_kind = String.valueOf(itemObject.id);
								paramMap.put("kind_group", itemObject.id);
								downMenuHolder.setSelector(order_kind, 2);
							}

							// Any selection restarts paging: old rows are dropped, from goes back
							// to 0, and loadData(true, …) fetches the first page with the new
							// filter.
							mDatas.clear();
							paramMap.put("from", 0);
							getLeaveCancelTimeFromServer();
							loadData(true, paramMap);

                            if("0".equals(order_status)){
                                manageAdapter.setAdapterContainsAllStatus(true);
                            }else{
                                manageAdapter.setAdapterContainsAllStatus(false);
                            }

							// The filter panel is kept in step with the drop-downs by parsing the
							// three string fields back to ints, with null fields left at 0. For
							// example, order_status "3" becomes 3.
							int i_order_status = 0;
							int i_order_role  = 0;
							int i_order_kind = 0;

							if(order_status != null){
								i_order_status = Integer.valueOf(order_status);
							}
							if(order_role != null){
								i_order_role = Integer.valueOf(order_role);
							}
							if(order_kind != null){
								i_order_kind = Integer.valueOf(order_kind);
							}
							downMenuHolder.setFilterViewSelectedItem(i_order_status, i_order_role, i_order_kind);
						}

						@Override
						public void onFilterViewSelectionChanged(DropdownItemObject status,DropdownItemObject role,
								  DropdownItemObject kind, DropdownItemObject time) {
							// The filter panel applies all four choices in one step. time_period
							// is set only here, never from the drop-downs.
							paramMap.put("stat", status.id);
							paramMap.put("type", role.id);
							paramMap.put("kind_group", kind.id);
							paramMap.put("time_period", time.id);
							order_status = String.valueOf(status.id);
							order_role = String.valueOf(role.id);
							order_kind = String.valueOf(kind.id);

							mDatas.clear();
							paramMap.put("from", 0);
							getLeaveCancelTimeFromServer();
							loadData(true, paramMap);

							if("0".equals(order_status)){
								manageAdapter.setAdapterContainsAllStatus(true);
							}else{
								manageAdapter.setAdapterContainsAllStatus(false);
							}
							// After the reload starts, the three drop-down selectors are moved to
							// match the panel, so both controls show the same filter.
							downMenuHolder.setSelector(order_status, 0);
							downMenuHolder.setSelector(order_role, 1);
							downMenuHolder.setSelector(order_kind, 2);
						}
					});

			if (order_status != null) {
				// Status is pushed to the drop-down only when it is a single character, such as
				// "0"; role is pushed whenever it is non-null.
				if (order_status.length() == 1) {
					downMenuHolder.setSelector(order_status, 0);
				}
			}
			if (order_role != null) {
				LogUtils.e("setSelector order_type=" + order_role);
				downMenuHolder.setSelector(order_role, 1);
			}
			int i_order_status = 0;
			int i_order_role  = 0;
			int i_order_kind = 0;
			if(order_status != null){
				i_order_status = Integer.valueOf(order_status);
			}
			if(order_role != null){
				i_order_role = Integer.valueOf(order_role);
			}
			if(order_kind != null){
				i_order_kind = Integer.valueOf(order_kind);
			}
			// Any exception in this setup, including Integer.valueOf on a non-numeric field, is
			// caught and printed, and the remaining steps are skipped.
			downMenuHolder.setFilterViewSelectedItem(i_order_status, i_order_role, i_order_kind);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 如果从订单详情返回刷新
		if (20 == requestCode && resultCode == Activity.RESULT_OK) {
			paramMap.put("from", 0);
			paramMap.put("last", 0);
			paramMap.put("size", 10);
			getLeaveCancelTimeFromServer();
			loadData(true, paramMap);
			// 如果是搜索列表的引起的刷新
		} else if(REQ_REFRESH_CODE == requestCode && resultCode==Activity.RESULT_OK){
			paramMap.put("from", 0);
			paramMap.put("last", 0);
			paramMap.put("size", 10);
			getLeaveCancelTimeFromServer();
			loadData(true, paramMap);
		}
	}

	@Override
	protected void RefreshBeginHandler() {
		// 设置用户请求的offset, 从0开始
		paramMap.put("from", 0);
		paramMap.put("last",0);
		paramMap.put("size",10);
        getLeaveCancelTimeFromServer();
		loadData(true, paramMap);
		
	}

	@Override
	protected void setDataStatus() {
	}

	@Override
	protected void OnLoadMoreHandler() {
		// Load-more is cursor based: from becomes the id of the last order already shown, and
		// loadData(false, …) appends rows instead of replacing them.
		paramMap.put("from", mDatas.get(mDatas.size() - 1).id);
		paramMap.put("size", 10);
		paramMap.put("last",0);
        getLeaveCancelTimeFromServer();
		loadData(false, paramMap);

	}
	@Override
	protected void onDestroy() {
		//停止播放语音
		manageAdapter.StopVoice();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// For request code 1004, a granted first permission places an ACTION_CALL to mDlgCall's
		// phone text and then dismisses the dialog. Any other result only dismisses it.
		switch (requestCode) {
			case 1004: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ mDlgCall.getPhoneText()));
					mContext.startActivity(intent);
					mDlgCall.cancel();
				} else {
					//已被拒绝
					mDlgCall.cancel();
				}
				return;
			}
		}
	}
}
