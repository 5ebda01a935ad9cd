/*
 * Shows a Baidu map with up to three markers: sender, receiver and the device's current location.
 * onCreate runs initView, initListener and initData in order; initData configures the map and then
 * builds the overlay through initBaiduMapOverLay and setPositionOnMap. The sender and receiver
 * markers come from mPlaceOrder and appear only when the matching address is non-empty. The
 * current location comes from TGApplication. The lifecycle methods pass resume, pause and destroy
 * on to the TextureMapView.
 */
package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.PlaceOrderBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class BaiDuChoseAddressMapActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Source of the sender and receiver coordinates read in getOverlayOptions.
	 */
	private PlaceOrderBean mPlaceOrder = new PlaceOrderBean();
	private TextureMapView baidu_mapview;
	private BaiduMap mBaiduMap;

	private OverlayManager mOverLayManager;
	/**
	 * Marker icons are loaded once in initBaiduMapOverLay and shared by every marker of that kind.
	 */
	private BitmapDescriptor mbdReceiver;
	private BitmapDescriptor mbdSender;
	private BitmapDescriptor mbdMyLocation;
	private UiSettings mUiSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_baidu_map_chose_address_view);
		init();
	}

	private void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		baidu_mapview = (TextureMapView) findViewById(R.id.baidu_mapview);
	}

	private void initListener() {
		
	}


	private void initData() {
		initBaiduMap();
	}

	@Override
	public void onClick(View v) {
		
	}

	private void initBaiduMap() {
		// Keeps the scale bar and turns off the built-in zoom buttons.
		baidu_mapview.showScaleControl(true);
		baidu_mapview.showZoomControls(false);
		// Hides the map view's second child when it is an ImageView or ZoomControls.
		View v = baidu_mapview.getChildAt(1);
		if (v != null && (v instanceof ImageView || v instanceof ZoomControls)) {
			v.setVisibility(View.INVISIBLE);
		}

		mBaiduMap = baidu_mapview.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// Turns off tilt, compass and rotation gestures, so the map stays flat and unrotated.
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {

				}
			}
		});
		initBaiduMapOverLay();
	}

	private void initBaiduMapOverLay() {
		mbdReceiver = BitmapDescriptorFactory.fromResource(R.drawable.receiver_position_marker);
		mbdSender = BitmapDescriptorFactory.fromResource(R.drawable.sender_position_marker);
		mbdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker);
		// The descriptors must exist before setPositionOnMap, because getOverlayOptions uses them.
		setPositionOnMap();
	}

	private void setPositionOnMap() {

		// Takes the previous overlay off the map before replacing it, so repeated calls do not
		// stack duplicate markers.
		if (mOverLayManager != null) {
			mOverLayManager.removeFromMap();
		}
		mOverLayManager = new OverlayManager(mBaiduMap) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();

				if (overlayList.size() > 0) {
					overlayList.clear();
				}

				// 起点
				if (!TextUtils.isEmpty(mPlaceOrder.sender_address)) {
					LatLng latlng = new LatLng(mPlaceOrder.sender_lat, mPlaceOrder.sender_lng);
					OverlayOptions option = new MarkerOptions().position(latlng).icon(mbdSender).zIndex(10).draggable(false);
					overlayList.add(option);
				}
				// 终点
				if (!TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
					LatLng latlng = new LatLng(mPlaceOrder.receiver_lat, mPlaceOrder.receiver_lng);
					OverlayOptions option = new MarkerOptions().position(latlng).icon(mbdReceiver).zIndex(10).draggable(false);
					overlayList.add(option);
				}

				// 当前气泡
				LatLng latlng = new LatLng(TGApplication.getInstance()
						.getLatitude(), TGApplication.getInstance()
						.getLongitude());
				OverlayOptions option = new MarkerOptions().position(latlng)
						.icon(mbdMyLocation).zIndex(10).draggable(false);
				overlayList.add(option);

				return overlayList;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves marker and polyline taps unconsumed.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}

		};
		mOverLayManager.addToMap();
		// Moves the camera so all added markers fit in view.
		mOverLayManager.zoomToSpan();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The TextureMapView needs the activity's resume, pause and destroy calls to manage its
		// rendering.
		baidu_mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		baidu_mapview.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		baidu_mapview.onDestroy();
	}
}
