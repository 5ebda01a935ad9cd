/*
 * Shows a shipper's live position on a Baidu map and, for most order kinds, a cycling route
 * between the order's start and end points. onCreate reads the order kind, the shipper uid and a
 * list of coordinates from the intent extras, builds the shipper marker options and, outside kinds
 * 10 to 13, starts a biking route search whose result arrives in onGetBikingRouteResult. While the
 * screen is resumed, a Timer posts to the main-thread handler, which calls doTrackPosition to post
 * the uid to the server and move the marker. ShipperMarker is created once, by whichever of the
 * route result or the first successful poll runs first.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.LatLngBean;
import com.daldanex.bean.ShipperPosition;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.mapapi.overlayutil.BikingRouteOverlay;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyLookupShipperPositionActivity extends BaseActivity implements
		View.OnClickListener ,OnGetRoutePlanResultListener {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	/**
	 * Coordinates from the "orderLatLng" extra: for kinds 10 to 13 only entry 0 is read, otherwise
	 * entry 0 is the start, entry 1 the shipper and later entries the end.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList;

	/**
	 * All three descriptors are recycled in onDestroy; bdStart and bdEnd stay null for kinds 10 to
	 * 13.
	 */
	private BitmapDescriptor bdShipper;
	private BitmapDescriptor bdStart;
	private BitmapDescriptor bdEnd;
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaiduMap;
	private Context mContext;
	private UiSettings mUiSettings;
	/**
	 * Read from the "orderkind" extra, defaulting to 0; it selects between the shipper-only path
	 * and the route path, and picks the start and end label texts.
	 */
	private int mOrderKind;
	private String strShipperUID;
	/**
	 * Null until added to the map, after which polls only move it.
	 */
	private Marker ShipperMarker;
	/**
	 * Built in onCreate at the list's shipper coordinate, so the marker first appears there, not
	 * at a polled position.
	 */
	private MarkerOptions ShipperMarkerOption;

	private boolean useDefaultIcon = false;

	/**
	 * 节点索引
	 */
	private int nodeIndex = -1;

	/**
	 * 保存路线数据的变量
	 */
	private RouteLine route = null;
	private BikingRouteOverlay routeOverlay = null;
	private RoutePlanSearch mSearch = null;
	private PlanNode startNode;
	private PlanNode endNode;
	private PlanNode shipperNode;
	private MapStatus ms;
	private MapStatusUpdate msu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookup_map);
		ViewUtils.inject(this);
		tv_title_center.setVisibility(View.VISIBLE);
		tv_title_center.setText("查看捎货人位置");

		iv_title_left.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mContext = this;
		bdShipper = BitmapDescriptorFactory
				.fromResource(R.drawable.pin_shipper_position);

		// With no "orderkind" extra the value is 0, which takes the route path below.
		mOrderKind = bundle.getInt("orderkind", 0);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// 显示比例尺控件
		mMapView.showScaleControl(true);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);

		mUiSettings.setRotateGesturesEnabled(false);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		// 隐藏百度地图logo
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView)
				|| (child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		String shipperUID = bundle.getString("shipper_uid");
		strShipperUID = shipperUID;
		// Kinds 10 through 13 draw only the shipper marker; every other kind also requests a
		// route.
		if (mOrderKind != 10 && mOrderKind != 11 && mOrderKind != 12
				&& mOrderKind != 13) {
			mOrderLatLngList = bundle.getParcelableArrayList("orderLatLng");
			View vStartMarker = LayoutInflater.from(mContext).inflate(
					R.layout.baidu_marker_start, null);
			TextView tv_start = (TextView) vStartMarker
					.findViewById(R.id.tv_marker_start);
			View vEndMarker = LayoutInflater.from(mContext).inflate(
					R.layout.baidu_marker_end, null);
			TextView tv_end = (TextView) vEndMarker
					.findViewById(R.id.tv_marker_end);
			// Kinds 9 and 7 get one pair of label texts, every other route kind gets the other
			// pair.
			if (mOrderKind == 9 || mOrderKind == 7) {
				tv_start.setText("购买地");
				tv_end.setText("送货地");
			} else {
				tv_start.setText("取件地");
				tv_end.setText("派件地");
			}
			// The inflated marker views are turned into bitmaps here, so the label text must be
			// set before this line.
			bdStart = BitmapDescriptorFactory.fromView(vStartMarker);
			bdEnd = BitmapDescriptorFactory.fromView(vEndMarker);
			int nIndex = 0;
			// Entries map by position, e.g. three entries give start, shipper, end; with four, the
			// last one overwrites endNode.
			for (LatLngBean latlng : mOrderLatLngList) {

				LatLng ll = new LatLng(latlng.getLat(), latlng.getLng());

				if (nIndex == 1) {
					ShipperMarkerOption = new MarkerOptions().position(ll)
							.icon(bdShipper).zIndex(10).draggable(false);
				} else if (nIndex == 0) {
					startNode = PlanNode.withLocation(ll);
				} else {
					endNode = PlanNode.withLocation(ll);
				}
				nIndex = nIndex + 1;

			}
			// The search is asynchronous; the route is drawn later in onGetBikingRouteResult.
			mSearch.bikingSearch((new BikingRoutePlanOption()).from(
					startNode).to(shipperNode).to(endNode));
		} else {
			// Only entry 0 is used here, so an empty list throws at get(0).
			mOrderLatLngList = bundle.getParcelableArrayList("orderLatLng");
			LatLng ll = new LatLng(mOrderLatLngList.get(0).getLat(),
					mOrderLatLngList.get(0).getLng());
			ShipperMarkerOption = new MarkerOptions().position(ll)
					.icon(bdShipper).zIndex(10).draggable(false);
		}
	}

	/**
	 * Posts the uid and, on success, converts the returned lng and lat strings to floats. The
	 * first success adds the marker if it is missing. Later ones move it and pan the map only when
	 * the new point lies outside the visible bounds, keeping the current zoom.
	 */
	private void doTrackPosition(String shipper_uid) {
		try {

			Map<String, Object> data = new HashMap<String, Object>();

			data.put("shipper_uid", shipper_uid);

			RequestApi.postCommon(
					this,
					Constant.URL.GOODS_TRACK_SHIPPER_POSITION,
					data,
					new SimpleResultListener<ShipperPosition>() {
						@Override
						public void onSuccess(ShipperPosition bean) {

							float lng = Float.valueOf(bean.lng);
							float lat = Float.valueOf(bean.lat);
							LatLng llNew = new LatLng(lat, lng);
							// When this branch adds the marker, llNew is not applied; the next
							// poll moves it.
							if (ShipperMarker == null) {
								ShipperMarker = (Marker) mBaiduMap
										.addOverlay(ShipperMarkerOption);
							} else {
								ShipperMarker.getPosition();
								ShipperMarker.setPosition(llNew);
								LatLngBounds llb = mBaiduMap.getMapStatus().bound;
								if (!llb.contains(llNew)) {
									MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llNew);
									mBaiduMap.animateMapStatus(u);
								}

							}
						}

						@Override
						public void onSuccess(int code, String msg) {
							if (!TextUtils.isEmpty(msg)) {
							}
						}

						@Override
						public void onFailure(String result) {
						}

						@Override
						public void onException(String result) {
						}

					}, new ShipperPosition());
		} catch (Exception e) {
			// Only exceptions thrown while building and posting the request reach this toast.
			ToastUtils.showTextToast(mContext, getResources().getString(
					R.string.server_http_error));
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back arrow is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 自定义起终点图标的骑行路线覆盖物
	 * 
	 */
	private class MyBikingRouteOverlay extends BikingRouteOverlay {

		public MyBikingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * These overrides give the route overlay the labelled bitmaps built in onCreate instead of
		 * its own icons.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return bdStart;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return bdEnd;

		}

	}

	/**
	 * Releases the route search, map view and marker bitmaps and stops polling before the activity
	 * goes away.
	 */
	@Override
	public void onDestroy() {
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (bdShipper != null) {
			bdShipper.recycle();
		}
		if (bdStart != null) {
			bdStart.recycle();
		}
		if (bdEnd != null) {
			bdEnd.recycle();
		}
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		// Cancelling here stops polling and server requests while the screen is not in front.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();

		if (timer != null) {
			timer.cancel();
		}
		// A cancelled Timer cannot be rescheduled, so each resume needs a new one; the first tick
		// fires after 1000 ms, then every 2000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// The task runs on the Timer's background thread, so it hands off to the handler
				// rather than touching the map directly.
				handler.sendMessage(message);

			}
		}, 1000, 2000);
	}

	/**
	 * Null until the first onResume and replaced on every resume.
	 */
	Timer timer;

	/**
	 * Created on the main thread, so doTrackPosition and its map updates run there; only what == 1
	 * triggers a poll.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				doTrackPosition(strShipperUID);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		// Any null or failed result shows a toast and draws nothing, including the shipper marker,
		// which then waits for the first poll.
		if (bikingRouteResult == null
				|| bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MyLookupShipperPositionActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有歧义
			return;
		}
		if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			// Only the first returned route line is kept and drawn.
			route = bikingRouteResult.getRouteLines().get(0);

			routeOverlay = new MyBikingRouteOverlay(mBaiduMap);
			// The overlay handles marker taps.
			mBaiduMap.setOnMarkerClickListener(routeOverlay);
			routeOverlay.setData(bikingRouteResult.getRouteLines().get(0));
			routeOverlay.addToMap();
			// The shipper marker is added after the route so it is not left out when the route is
			// drawn, unless a position poll has already added it. zIndex 10 keeps it above the route.
			if (ShipperMarker == null) {
				ShipperMarker = (Marker) mBaiduMap.addOverlay(ShipperMarkerOption);
			}
			// Fits the camera to the route's bounds, which can move the view away from the shipper
			// until a poll pans back.
			routeOverlay.zoomToSpan();
		}

	}
}
