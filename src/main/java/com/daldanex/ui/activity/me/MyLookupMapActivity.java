/*
 * Shows an order's locations as markers on a Baidu map. Intent extras give a list of LatLngBean
 * points and an order kind. An OverlayManager subclass turns the list into markers whose icon
 * depends on each point's position in the list and on that kind. The map-loaded callback then adds
 * the markers and zooms to fit them. The nine marker icons are created in onCreate and recycled in
 * onDestroy, and the map view's pause, resume and destroy calls are forwarded from the activity
 * lifecycle.
 */
package com.daldanex.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.LatLngBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击订单页面item中的“地图”button的进入界面
 */
public class MyLookupMapActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MapStatusUpdate msu;
	private MapStatus ms;
	private UiSettings mUiSettings;

	/**
	 * One icon per marker role; every one is loaded in onCreate and recycled in onDestroy.
	 */
	private BitmapDescriptor bdMe;
	private BitmapDescriptor bdQu;
	private BitmapDescriptor bdSong;
	private BitmapDescriptor bdMai;
	private BitmapDescriptor bdPai;
	private BitmapDescriptor bdPaidui;
	private BitmapDescriptor bdJi;
	private BitmapDescriptor bdQi;
	private BitmapDescriptor bdJia;

	/**
	 * Point order matters: index 0 always gets bdMe, and later indices get role icons chosen in
	 * getOverlayOptions.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList;
	private int mOrderKind;
	private OverlayManager mOverLayManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookup_map);
		ViewUtils.inject(this);
		
		tv_title_center.setVisibility(View.VISIBLE);
		tv_title_center.setText("查看地图");
		iv_title_left.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		//初始化所有地理位置图标资源
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdQu = BitmapDescriptorFactory.fromResource(R.drawable.pin_qu);
		bdPai = BitmapDescriptorFactory.fromResource(R.drawable.pin_pai);
		bdJi = BitmapDescriptorFactory.fromResource(R.drawable.pin_ji);
		bdPaidui = BitmapDescriptorFactory.fromResource(R.drawable.pin_paidui);
		bdMai = BitmapDescriptorFactory.fromResource(R.drawable.pin_mai);
		bdSong = BitmapDescriptorFactory.fromResource(R.drawable.pin_song);
		bdQi = BitmapDescriptorFactory.fromResource(R.drawable.pin_qi);
		bdJia = BitmapDescriptorFactory.fromResource(R.drawable.pin_jia);
		
		// Assumes extras are present; a null bundle fails here, and a null list fails later in
		// getOverlayOptions.
		mOrderLatLngList = bundle.getParcelableArrayList("orderLatLng");
		// Defaults to 0, which matches no special kind and so selects the fallback icons.
		mOrderKind = bundle.getInt("orderkind", 0);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// Overlook, compass and rotation are all turned off, so the map stays flat and north-up.
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		// 隐藏地图的第二个子控件（图片或缩放控件）
		View child = mMapView.getChildAt(1);
		if ((child != null)
				&& ((child instanceof ImageView || child instanceof ZoomControls))) {
			child.setVisibility(View.INVISIBLE);
		}
		
		// The callback uses mOverLayManager, which is assigned further down, so it relies on the
		// map finishing loading after onCreate returns.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				//自定义地图添加点的方法类
				mOverLayManager.addToMap();
				mOverLayManager.zoomToSpan();
			}
		});
		
		mOverLayManager = new OverlayManager(mBaiduMap) {
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
				int i=0;
				// With exactly two points, index 1 takes its icon from the kind: 7 or 9 bdSong, 10
				// bdPaidui, 11 bdJi, 12 bdQi, 13 bdJia, any other bdQu; for example, kind 11 gives
				// bdMe then bdJi.
				if(mOrderLatLngList.size() == 2){
				for(LatLngBean latlng :mOrderLatLngList ) {
					LatLng ll = new LatLng( latlng.getLat(), latlng.getLng());
					if( i == 0) {
						overlayList.add(new MarkerOptions().position(ll)
								.icon(bdMe).zIndex(10).draggable(false));
					} else if( i == 1) {
						if (mOrderKind == 7 || mOrderKind == 9) 
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdSong).zIndex(10).draggable(false));
						else if (mOrderKind == 10) 
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdPaidui).zIndex(10).draggable(false));
						else if (mOrderKind == 11) 
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdJi).zIndex(10).draggable(false));
						else if (mOrderKind == 12) 
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdQi).zIndex(10).draggable(false));
						else if (mOrderKind == 13) 
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdJia).zIndex(10).draggable(false));
						else 
							overlayList.add(new MarkerOptions().position(ll)
								.icon(bdQu).zIndex(10).draggable(false));
					}
					i++;
				}
				} else {
					for(LatLngBean latlng :mOrderLatLngList ) {
						if( i == 0) {
							LatLng ll = new LatLng( latlng.getLat(), latlng.getLng());
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdMe).zIndex(10).draggable(false));
						} else if( i == 1) {
							LatLng ll = new LatLng( latlng.getLat(), latlng.getLng());
							if (mOrderKind == 7 || mOrderKind == 9) 
								overlayList.add(new MarkerOptions().position(ll)
										.icon(bdMai).zIndex(10).draggable(false));
							else
								overlayList.add(new MarkerOptions().position(ll)
									.icon(bdQu).zIndex(10).draggable(false));
						} else {
							LatLng ll = new LatLng( latlng.getLat(), latlng.getLng());
							if (mOrderKind == 7 || mOrderKind == 9) 
								overlayList.add(new MarkerOptions().position(ll)
										.icon(bdSong).zIndex(10).draggable(false));
							else 
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdPai).zIndex(10).draggable(false));
							}
						i++;
						}
					}
					return overlayList;
				}

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves marker and polyline clicks to the map's default handling.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			// The map is destroyed before the icons it draws are recycled.
			mMapView.onDestroy();
		}

		// 释放位图导致的OOM
		if (bdMe != null) {
			bdMe.recycle();
		}
		if (bdQu != null) {
			bdQu.recycle();
		}
		if (bdSong != null) {
			bdSong.recycle();
		}
		if (bdMai != null) {
			bdMai.recycle();
		}
		if (bdPai != null) {
			bdPai.recycle();
		}
		if (bdPaidui != null) {
			bdPaidui.recycle();
		}
		if (bdJi != null) {
			bdJi.recycle();
		}
		if (bdQi != null) {
			bdQi.recycle();
		}
		if (bdJia != null) {
			bdJia.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded to the map view, as its lifecycle requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

}
