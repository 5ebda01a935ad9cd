/*
 * Shows the detail of a combined order made of several child orders, in a screen that first waits
 * for a one-shot location fix. onCreate shows the loading layer, starts the location client,
 * requests the wallet amount and configures a non-interactive map. When the location listener gets
 * a usable fix it stores the coordinates in the application object, stops the client and calls
 * loadData, whose success path works out the user's role and hands the order to fillData. fillData
 * fills the time row, fees, sender address and child list, and for role 4 with status below 5 it
 * puts markers on the map. It later swaps the live map for a static snapshot.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.ChildOrderAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.LatLngBean;
import com.daldanex.bean.OrderDetail;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.order.OrderTraceActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.ListViewNoScroll;
import com.daldanex.widget.OneButtonInfoDialog;
import com.daldanex.widget.OrderOperationDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Role (mOrderRoleType), status at first load (initOrderStatus) and the last loaded order
 * (mOrderDetail) are kept in fields, so back navigation and the title buttons depend on loadData
 * having run.
 */
public class MyCombinedOrderDetailActivity extends BaseActivity {
	private Context mContext;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.lv_child)
	private ListViewNoScroll lv_child;
	@ViewInject(R.id.iv_loading_failed)
	private ImageView iv_loading_failed;
	@ViewInject(R.id.ll_order_time)
	private LinearLayout ll_order_time;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_time_desc)
	private TextView tv_time_desc;
	@ViewInject(R.id.v_time_divider)
	private View v_time_divider;
	@ViewInject(R.id.tv_insurance)
	private TextView tv_insurance;
	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;
	@ViewInject(R.id.tv_order_fee_title)
	private TextView tv_order_fee_title;
	@ViewInject(R.id.tv_shipfee_tip)
	private TextView tv_shipfee_tip;
	@ViewInject(R.id.tv_sender_address)
	private TextView tv_sender_address;
	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;
	@ViewInject(R.id.ll_loading_layer)
	private LinearLayout ll_loading_layer;
	private LocationClient mLocationClient;
	/**
	 * Request code for opening a child order; onActivityResult reloads this order whenever it
	 * comes back with this code, whatever the result code.
	 */
	public static final int REQ_REFRESH_CODE = 100;
	/**
	 * Created lazily on the first error response with code 33 and reused for later ones.
	 */
	private OneButtonInfoDialog mLoadErrorInfoDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combined_order_detail);
		ViewUtils.inject(this);
		mContext = this;
		orderId = getIntent().getStringExtra("id");
		initView();
		initLocationService();

		loadWallet(orderId);
		initMapView();
	}

	@Override
	public void onBackPressed() {

		// Returns RESULT_CANCELED only when an order was loaded and its status still equals the
		// status from the first load. A changed status, or no loaded order at all, returns
		// RESULT_OK so the caller can refresh.
		if (mOrderDetail !=null){
			if (initOrderStatus == mOrderDetail.stat) {
				setResult(RESULT_CANCELED);
			}else {
				setResult(RESULT_OK);
			}
		}  else{
			setResult(RESULT_OK);
		}
		finish();
	}

	@OnClick({ R.id.iv_title_left, R.id.tv_title_right})
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// Same result rule as onBackPressed, so the title back arrow and the system back key
			// report the same result.
			if (mOrderDetail !=null){
				if (initOrderStatus == mOrderDetail.stat) {
					setResult(RESULT_CANCELED);
				}else {
					setResult(RESULT_OK);
				}
			}  else{
				setResult(RESULT_OK);
			}
			finish();
		    break;
		case R.id.tv_title_right:

			// Nothing happens until loadData has produced an order.
			if (mOrderDetail != null) {
				Intent mIntent = new Intent(this, OrderTraceActivity.class);
				mIntent.putExtra("id", mOrderDetail.id);
				mIntent.putExtra("name", mOrderDetail.shipping_realname);
				// Outside role 4, for status 6 or 7 the courier phone is masked: "13812345678"
				// gives substring(3,7) = "1234" and becomes "138****5678". The masked value is
				// written back into mOrderDetail, so it stays masked until the next load replaces
				// the object.
				if (mOrderRoleType != 4 && ((mOrderDetail.stat == 7) || (mOrderDetail.stat == 6))) {
					if (!TextUtils.isEmpty(mOrderDetail.shipping_mobile)) {
						String mobile = mOrderDetail.shipping_mobile;
						mOrderDetail.shipping_mobile = mobile.replace(
								mobile.substring(3, 7), "****");
					}
				}
				mIntent.putExtra("phone", mOrderDetail.shipping_mobile);
				mIntent.putExtra("type", mOrderRoleType);
				mIntent.putExtra("stat", mOrderDetail.stat);
				startActivity(mIntent);
			}
			break;
		}
	}

	/**
	 * Leaves the loading layer visible; it is hidden only when loadData gets a non-null order.
	 */
	private void initView() {
		try {
			tv_title_center.setText("订单详情");
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_right.setText("订单跟踪");
			tv_title_right.setVisibility(View.VISIBLE);
			ll_loading_layer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 地图部分
	@ViewInject(R.id.tv_distance_wo_qu)
	private TextView tv_distance_wo_qu;
	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;
	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;
	private OverlayManager mOverLayManager;
	private UiSettings mUiSettings;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor bdMe, bdQu, bdSong;
	private MapView mMapView;
	
	/**
	 * Gets the marker icons ready for setPositionOnMap and turns off every gesture and control.
	 * This makes the map a static preview, and a tap on its frame opens the full map screen
	 * instead.
	 */
	private void initMapView() {
		// ---------- 地图相关 start ----------//
		mMapView = (MapView) findViewById(R.id.bmapView);
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdQu = BitmapDescriptorFactory.fromResource(R.drawable.pin_qu);
		bdSong = BitmapDescriptorFactory.fromResource(R.drawable.pin_pai);

		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);

		// 隐藏缩放控件
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		// ---------- 地图相关 end ----------//
	}

	/**
	 * Order details are requested only from this callback. While no location passes
	 * Utils.isLocationFix, loadData is never called and the loading layer stays up.
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// 存储GPS定位信息，并判断是否定位失败
			if (location == null) {
				return;
			}
			LogUtils.e("-----location-->" + location.getLocType());
			if (!Utils.isLocationFix(location)) {
				return;
			}
			TGApplication.getInstance().setLatitude(location.getLatitude());
			TGApplication.getInstance().setLongitude(location.getLongitude());
			// One fix is enough: the client is stopped before the first loadData call so later
			// callbacks cannot trigger further loads.
			mLocationClient.stop();
			
			// 执行订单详情接口
			loadData(orderId, true);
		}
	};
	
	/**
	 * Points in a fixed order: index 0 is the user's position, index 1 the pickup address, and
	 * each later index a child order's receiver. getOverlayOptions picks marker icons by that
	 * order.
	 */
	private ArrayList<LatLngBean> mLatLngList = new ArrayList<LatLngBean>();

	/**
	 * Needs initMapView to have run, because it uses mBaiduMap and the three icons, and needs
	 * fillData to have filled mLatLngList first.
	 */
	private void setPositionOnMap() {
		// 初始化地图
		mOverLayManager = new OverlayManager(mBaiduMap) {

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
				int i = 0;
				// With two child orders the list holds four points: a bdMe marker, a bdQu marker
				// and two bdSong markers.
				for (LatLngBean latlng : mLatLngList) {
					LatLng ll = new LatLng(latlng.getLat(), latlng.getLng());
					if (i == 0) {
						overlayList.add(new MarkerOptions()
								.position(ll)
								.icon(bdMe)
								.zIndex(10).draggable(false));
					} else if (i == 1) {
						overlayList.add(new MarkerOptions()
								.position(ll)
								.icon(bdQu)
								.zIndex(10).draggable(false));
					} else {
						overlayList.add(new MarkerOptions()
								.position(ll)
								.icon(bdSong)
								.zIndex(10).draggable(false));
					}
					i++;
				}
				return overlayList;
			}
		};
		mOverLayManager.addToMap();
		// Fits the view to all markers now and again once the map reports it has loaded, so the
		// span is also applied after loading ends.
		mOverLayManager.zoomToSpan();
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
			}
		});
		Handler handler = new Handler();
		// Two seconds after the markers are added the visible map is captured. If a bitmap comes
		// back it replaces the MapView, which is set to GONE; if the snapshot is null the live map
		// stays shown.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBaiduMap.snapshotScope(null,
						new BaiduMap.SnapshotReadyCallback() {
							@Override
							public void onSnapshotReady(Bitmap snapshot) {
								if (snapshot != null) {
									iv_map_snapshot.setImageBitmap(snapshot);
									iv_map_snapshot.setVisibility(View.VISIBLE);
									mMapView.setVisibility(View.GONE);
								}
							}
						});
			}
		}, 2000);

	}

	@ViewInject(R.id.tv_loading_failed_info)
	private TextView tv_loading_failed_info;

	public Wallet mWallet; // 钱包信息
	/**
	 * Role 8 is also assigned in loadData, for a creator who is not the sender.
	 */
	public int mOrderRoleType; // 订单角色类型 0：无角色 1：发货人 2：收货人 4：搬运工
	public int mOrderStatus; // 订单状态

	private OrderDetail mOrderDetail;
	private ArrayList<OrderDetail> mChildOrderList = new ArrayList<OrderDetail>();
	private ChildOrderAdapter mChildOrderAdapter;
    private OrderOperationDialog operationDialog;    //操作订单dialog
	private String orderId;

	/**
	 * Called only from loadData's success path after mOrderRoleType is set, because every branch
	 * here (time labels, fee field, map) depends on the role.
	 */
	private void fillData(OrderDetail orderDetail) {
		mOrderDetail = orderDetail;
		mOrderStatus = orderDetail.stat;
		// Role 4 and other roles get different labels and time sources for statuses 2, 3 and 4.
		// Any other status hides the time row and its divider.
		if (mOrderRoleType == 4) {
			if (mOrderStatus == 2) {
				// An all-zero booking time is treated as having no booking, so the estimated
				// delivery time is shown instead.
				if ("0000-00-00 00:00:00".equals(mOrderDetail.booking_time)) {
					tv_time_desc.setText("预估配送时间");
					tv_time.setText(DateUtils
							.timeDiff(mOrderDetail.estimate_time));
				} else {
					tv_time_desc.setText("预约时间");
					tv_time.setText(DateUtils
							.converTimeToReadable(mOrderDetail.booking_time));
				}
			} else if (mOrderStatus == 3) {
				// Once pick_timeout has passed, a fixed overdue text replaces the countdown;
				// otherwise DateUtils.timeDiff gives the remaining time.
				if (DateUtils.isTimeOut(mOrderDetail.pick_timeout)) {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.pick_timeout));
				}
			} else if (mOrderStatus == 4) {
				if (DateUtils.isTimeOut(mOrderDetail.send_timeout)) {
					tv_time_desc.setText("剩余派件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余派件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.send_timeout));
				}
			} else {
				ll_order_time.setVisibility(View.GONE);
				v_time_divider.setVisibility(View.GONE);
			}
		} else {
			if (mOrderStatus == 2) {
				tv_time_desc.setText("等待应答时长");
				tv_time.setText(DateUtils
						.second2hourFormat(mOrderDetail.shipping_wait_time));
			} else if (mOrderStatus == 3) {
				if (DateUtils.isTimeOut(mOrderDetail.pick_timeout)) {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余取件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.pick_timeout));

				}
			} else if (mOrderStatus == 4) {
				if (DateUtils.isTimeOut(mOrderDetail.send_timeout)) {
					tv_time_desc.setText("剩余收件时间");
					tv_time.setText("己超时");
				} else {
					tv_time_desc.setText("剩余收件时间");
					tv_time.setText(DateUtils.timeDiff(mOrderDetail.send_timeout));
				}
			} else {
				ll_order_time.setVisibility(View.GONE);
				v_time_divider.setVisibility(View.GONE);
			}
		}
		
		// 订单价格信息
		tv_insurance.setText(Utils.fen2yuanpre(orderDetail.insure_value));
		
		// Role 4 sees ship_fee and the tip line; other roles see the order amount with the tip
		// hidden.
		if (mOrderRoleType == 4) {
			tv_order_fee_title.setText("捎货费用");
			tv_order_fee.setText(Utils.fen2yuanpre(orderDetail.ship_fee));
			tv_shipfee_tip.setVisibility(View.VISIBLE);
		} else {
			tv_order_fee_title.setText("订单费用");
			tv_order_fee.setText(Utils.fen2yuanpre(orderDetail.amount));
			tv_shipfee_tip.setVisibility(View.GONE);
		}

		// 发件人信息
		tv_sender_address.setText(orderDetail.sender_address);
		tv_distance.setText("距您 "
				+ Utils.distanceFormat(String.valueOf(orderDetail.my_distance))
				+ "km");
		
		// 子订单信息
		mChildOrderList.clear();
		for (int i = 0; i < mOrderDetail.child.length; i++) {
			mChildOrderList.add(mOrderDetail.child[i]);
		}
		
		mChildOrderAdapter = new ChildOrderAdapter(mContext, mChildOrderList,
				0);
		lv_child.setAdapter(mChildOrderAdapter);
        /**
         *   打开子订单
         */
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent's insurance and amount go along with the child id, so the child
				// screen receives the combined order's totals too.
				Intent mIntent = new Intent(mContext, MyOrderDetailActivity.class);
				mIntent.putExtra("id", mChildOrderList.get(position).id);
				mIntent.putExtra("parentInsurance", mOrderDetail.insure_value);
				mIntent.putExtra("parentAmount", mOrderDetail.amount);
				((Activity) mContext).startActivityForResult(mIntent, REQ_REFRESH_CODE);
			}
		});
		
		// 地址信息
		mLatLngList.clear();
        double lat = TGApplication.getInstance().getLatitude();
        double lng = TGApplication.getInstance().getLongitude();
        mLatLngList.add(new LatLngBean(lat, lng));        // 我的地址
        lat = mOrderDetail.sender_lat;
        lng = mOrderDetail.sender_lng;
        mLatLngList.add(new LatLngBean(lat, lng));        // 取件地址
        
        for (OrderDetail childOrder : mChildOrderList) {
        	lat = childOrder.receiver_lat;
            lng = childOrder.receiver_lng;
            mLatLngList.add(new LatLngBean(lat, lng));    // 配送地址
        }
		
		mOrderStatus = Integer.valueOf(orderDetail.stat);
		// The map preview appears only for role 4 while the status is below 5; for everyone else
		// the map frame is hidden and setPositionOnMap is not called.
		if (mOrderRoleType == 4 && mOrderStatus < 5) { // 订单状态为5之前
			setPositionOnMap();
			fl_map_info.setVisibility(View.VISIBLE);
			fl_map_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							MyLookupMapActivity.class);
					Bundle bundle = new Bundle();
					// The same ordered point list is passed to the full map screen as a parcelable
					// list under "orderLatLng".
					bundle.putParcelableArrayList("orderLatLng", mLatLngList);
					mIntent.putExtras(bundle);
					mContext.startActivity(mIntent);
				}
			});
			tv_distance_wo_qu.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance)) + "km");
		} else {
			fl_map_info.setVisibility(View.GONE);
		}
	}

	/**
	 * Stays 0 until the first successful load sets it; the back handlers compare against it.
	 */
	private int initOrderStatus=0;

	/**
	 * Sends the order id with the stored latitude and longitude. isFirstTimeLoad is true only from
	 * the location callback, so initOrderStatus records the status seen when the screen first
	 * loaded; reloads pass false.
	 */
	private void loadData(final String orderid, boolean isFirstTimeLoad) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", orderid);
			data.put("lat", TGApplication.getInstance().getLatitude());
			data.put("lng", TGApplication.getInstance().getLongitude());
			ToastUtils.showLoadingDialog(mContext);
			RequestApi.postCommon(this, Constant.URL.GOODS_ORDER_INFO, data,
					new SimpleResultListener<OrderDetail>() {
						@Override
						public void onSuccess(OrderDetail obj) {
							ToastUtils.cancelLoadingDialog();
							if (obj != null) {
								ll_loading_layer.setVisibility(View.GONE);
								mOrderDetail = obj;
								if(isFirstTimeLoad){
									initOrderStatus=mOrderDetail.stat;
								}

								// Role is decided in order: sender 1, receiver 2, courier 4, then
								// creator 8. A user matching several ids gets the first match.
								String currentUserUID = PreferencesUtils
										.getString(MyCombinedOrderDetailActivity.this,
												"goods_uid");
								LogUtils.e("CurrentUserID=" + currentUserUID);
								if (currentUserUID
										.equals(obj.sender_uid)) {
									mOrderRoleType = 1;
								} else if (currentUserUID
										.equals(obj.receiver_uid)) {
									mOrderRoleType = 2;
								} else if (currentUserUID
										.equals(obj.shipping_uid)) {
									mOrderRoleType = 4;
								} else if (currentUserUID.equals(obj.creator_uid)
										&& !currentUserUID.equals(obj.sender_uid)
										) {
									mOrderRoleType = 8;
								} else {
//										当前用户角色设置为搬运工
									String  strUsertype = PreferencesUtils.getString(
											MyCombinedOrderDetailActivity.this,
											Constant.PrefrencesPt.USER_TYPE, "0");
									int usertype;
									if(strUsertype == null || !"null".equals(strUsertype)){
										usertype = Integer.parseInt(strUsertype);
										if(1 == calBitValInPos(usertype, 1)){
											mOrderRoleType = 4;
										}
									}
								}						
								System.out.println("mOrderRoleType ---->>> "+mOrderRoleType);
								// A new operation dialog is built for every loaded order. Its
								// refresh callback reloads both the order (not as first load) and
								// the wallet.
								operationDialog = new OrderOperationDialog(MyCombinedOrderDetailActivity.this,obj,true);
								operationDialog.setOrderDetailIntf(new OrderOperationDialog.OrderDetailIntf() {
									@Override
									public void onRefresh() {
										MyCombinedOrderDetailActivity.this.loadData(orderId, false);
										MyCombinedOrderDetailActivity.this.loadWallet(orderId);
									}
								});
								fillData(obj);
							} else {
								ll_loading_layer.setVisibility(View.VISIBLE);
								ToastUtils.showTextToast(mContext, "获取订单信息失败");
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							ToastUtils.cancelLoadingDialog();
							ll_loading_layer.setVisibility(View.VISIBLE);
							// For code 33 a one-button dialog shows the server message and closes
							// this screen when confirmed. Other codes only show a toast and leave
							// the loading layer up.
							if (code == 33) {
								if (mLoadErrorInfoDlg == null) {
									mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
								}
								mLoadErrorInfoDlg.init(msg);
								mLoadErrorInfoDlg
										.setOnDialogListener(new OnDialogListener() {

											@Override
											public void dialog(Bundle bundle) {
												finish();
											}

											@Override
											public void cancel(String data) {
											}
										});
								mLoadErrorInfoDlg.show();
							} else {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
							ToastUtils.cancelLoadingDialog();
							ll_loading_layer.setVisibility(View.VISIBLE);
							ToastUtils.showTextToast(mContext, obj);
						}

						@Override
						public void onException(String exception) {
							ToastUtils.cancelLoadingDialog();
							ll_loading_layer.setVisibility(View.VISIBLE);
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new OrderDetail());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ll_loading_layer.setVisibility(View.VISIBLE);
			ToastUtils.showTextToast(mContext, this.getResources()
					.getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 1 if bit pos of val is set, else 0. Example: val 6 (binary 110), pos 1: 6 & 2 = 2,
	 * non-zero, so 1; val 5 (101) gives 5 & 2 = 0, so 0.
	 */
	private static int calBitValInPos(int val, int pos) {
		int tmp = val & (1 << pos);
		if(0 != tmp){
			tmp = 1;
		}
		return tmp;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 退回后刷新界面
		if (REQ_REFRESH_CODE == requestCode) {
			loadData(orderId, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs alongside the order load from onCreate and on each dialog refresh. Only a non-null
	 * result is kept in mWallet; failures and exceptions are silently ignored.
	 */
	private void loadWallet(String orderid) {
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("orderid", orderid);
			RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_AMOUNT, data,
					new SimpleResultListener<Wallet>() {
						@Override
						public void onSuccess(Wallet obj) {
							if (obj != null) {
								mWallet = obj;
							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							// A non-empty server message is shown as a toast; nothing else
							// changes.
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}

						@Override
						public void onFailure(String obj) {
						}

						@Override
						public void onException(String exception) {
						}
					}, new Wallet());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the location client and its listener so no callback reaches this activity after
		// it is destroyed.
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}

	private void initLocationService () {
		// The null check keeps a single client and listener registration even if this is called
		// again.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}
	/**
	 * 配置定位参数
	 */
	private LocationClientOption mLocationClientOption;
	/**
	 * Builds the options once and caches them in mLocationClientOption. Scan span 0 asks for a
	 * single fix, which fits the listener stopping the client after its first usable result.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度
			// LocationMode.Hight_Accuracy：高精度；
			// LocationMode. Battery_Saving：低功耗；
			// LocationMode. Device_Sensors：仅使用设备；
			mLocationClientOption.setCoorType("bd09ll");// 可选，设置返回经纬度坐标类型，默认gcj02
			// gcj02：国测局坐标；
			// bd09ll：百度经纬度坐标；
			// bd09：百度墨卡托坐标；
			// 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
			mLocationClientOption.setScanSpan(0);// 可选，设置发起定位请求的间隔，int类型，单位ms
			// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
			// 如果设置非0，需设置1000ms以上才有效
			mLocationClientOption.setIsNeedAddress(true);// 可选，设置是否使用地址信息，默认不使用
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否使用位置描述信息，默认不使用
			mLocationClientOption
					.setNeedDeviceDirect(false);
			mLocationClientOption
					.setLocationNotify(false);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

			// 可选，定位SDK内部是一个service，并放到了独立进程。
			// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
			mLocationClientOption.setIgnoreKillProcess(true);

			mLocationClientOption.setIsNeedLocationDescribe(true);

			mLocationClientOption.setIsNeedLocationPoiList(true);

			// False here is the default for this setting.
			mLocationClientOption.SetIgnoreCacheException(false);
			// 可选，设置是否收集Crash信息，默认收集，即参数为false

			mLocationClientOption.setOpenGps(true);
			// 可选，默认false,设置是否开启Gps定位

			mLocationClientOption.setProdName("daldanex");// 可选，设置产品名称
		}
		return mLocationClientOption;
	}
}
