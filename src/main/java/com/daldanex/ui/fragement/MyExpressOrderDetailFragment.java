/*
 * Shows one express pickup order, passed in as a Parcelable argument, with one of two layouts
 * depending on whether the signed-in user created the order. For other users whose order status is
 * 2 or 3, it places the user's position and the sender's position on a locked Baidu map. After the
 * map loads, it swaps the live map for a still snapshot. Tapping the map area opens a full map
 * screen with the same two points, and the navigation icon routes to the sender. The fragment
 * forwards lifecycle calls to the map view and, when its view is destroyed, cancels the pending
 * snapshot and recycles the marker icons.
 */
package com.daldanex.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.ExpressOrderDetail;
import com.daldanex.bean.LatLngBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupMapActivity;
import com.daldanex.ui.activity.order.NavigationActivity;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone taps cast the host to MyBangBanOrderDetailActivity and read its mDlgCall, so this fragment
 * only works inside that activity.
 */
public class MyExpressOrderDetailFragment extends Fragment {
	@ViewInject(R.id.ll_express_order_info_contactinfo) private LinearLayout ll_express_order_info_contactinfo;
	@ViewInject(R.id.ll_order_item) private LinearLayout ll_order_item;
	@ViewInject(R.id.ll_shipper_view) private LinearLayout ll_shipper_view;
	@ViewInject(R.id.ll_receiver_address) private LinearLayout ll_receiver_address;
	@ViewInject(R.id.ll_distance_mark) private LinearLayout ll_distance_mark;
	@ViewInject(R.id.tv_distance_wo_ji) private TextView tv_distance_wo_ji;
	@ViewInject(R.id.fl_map_info) private FrameLayout fl_map_info;
	@ViewInject(R.id.iv_map_snapshot) private ImageView iv_map_snapshot;
	@ViewInject(R.id.bmapView) private TextureMapView bmapView;
	@ViewInject(R.id.iv_navigation) private ImageView iv_navigation;
	@ViewInject(R.id.ll_express_order_info) private LinearLayout ll_express_order_info;
	@ViewInject(R.id.tv_express_order_info_title) private TextView tv_express_order_info_title;
	@ViewInject(R.id.tv_express_order_booking_time) private TextView tv_express_order_booking_time;
	@ViewInject(R.id.tv_receiver_address) private TextView tv_receiver_address;
	@ViewInject(R.id.tv_express_sender_address) private TextView tv_express_sender_address;
	@ViewInject(R.id.tv_express_sender_phone) private TextView tv_express_sender_phone;
	@ViewInject(R.id.tv_express_sender_realname) private TextView tv_express_sender_realname;
	@ViewInject(R.id.tv_express_company) private TextView tv_express_company;
	@ViewInject(R.id.play_voice_view) private PlayVoiceView play_voice_view;
	@ViewInject(R.id.play_voice_view2) private PlayVoiceView play_voice_view2;
	@ViewInject(R.id.tv_order_item_name) private TextView tv_order_item_name;
	@ViewInject(R.id.tv_order_info_item_name) private TextView tv_order_info_item_name;
	
	/**
	 * Read once from the arguments; the click listeners read it again when tapped rather than
	 * capturing the local parameter.
	 */
	private ExpressOrderDetail mOrderDetail;
	private Context mContext;
	/**
	 * Read from preference key "goods_uid" with an empty default, then compared with creator_uid
	 * to pick the layout.
	 */
	private String mCurretnUID;
	/**
	 * When the map is shown, holds exactly two points: the current user first, the sender second.
	 * It is cleared first, so a refill never adds a third point. The overlay builder and the
	 * full-map intent both read it.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
	/**
	 * Runs the delayed snapshot task; every pending task is removed in onDestroyView.
	 */
	private Handler mHandler = new Handler();
	private BaiduMap mBaiduMap;
	/**
	 * Created only in initMapView, so they stay null when no map is shown; hence the null checks
	 * before recycling.
	 */
	private BitmapDescriptor bdMe,bdJi;
	private OverlayManager mOverLayManager;
	private TextureMapView mMapView;
	private UiSettings mUiSettings;
	/**
	 * Parsed from status; 2 and 3 turn on the map, and 2 also hides the sender's contact block.
	 */
	private int mIntOrderState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View order_detail_view = inflater.inflate(R.layout.fragment_express_order_detail, container, false);
		// Must run before fillData, because fillData writes into the injected views.
		ViewUtils.inject(this, order_detail_view);
		// The host must supply the "ExpressOrderDetail" argument; fillData dereferences it without
		// a null check.
		mOrderDetail = (ExpressOrderDetail) getArguments().getParcelable("ExpressOrderDetail");
		mContext = getActivity();
		mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");
		// Looks up the same bmapView that injection already bound; lifecycle calls and map setup
		// use this reference.
		mMapView = (TextureMapView) order_detail_view
				.findViewById(R.id.bmapView);
		// Runs on every view creation, so the map and snapshot are rebuilt each time the view is
		// recreated.
		fillData(mOrderDetail);
		return order_detail_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Baidu TextureMapView needs the fragment's resume, pause and destroy forwarded to it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Removing the delayed task first keeps the snapshot from running against a map view that
		// is being destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		if (bdMe != null) {
			bdMe.recycle();
		}
		if (bdJi != null) {
			bdJi.recycle();
		}
		super.onDestroyView();
	}

	private void fillData(ExpressOrderDetail orderDetail) {
		// A non-numeric status throws NumberFormatException here, before any view is filled.
		mIntOrderState = Integer.valueOf(orderDetail.status).intValue();
		// Creator layout: no map, no shipper block, and the item shown as voice or text under the
		// order-info title.
		if(mCurretnUID.equals(orderDetail.creator_uid)){
			 fl_map_info.setVisibility(View.GONE); ll_shipper_view.setVisibility(View.GONE);  tv_express_order_info_title.setText("订单信息");
			 ll_order_item.setVisibility(View.VISIBLE);
			 
			 // The voice player needs both a non-empty path and a positive duration; otherwise the
			 // plain item name is shown instead.
			 if (!TextUtils.isEmpty(orderDetail.voice) && orderDetail.voice_duration > 0) {
				 play_voice_view2.setVisibility(View.VISIBLE);
				 play_voice_view2.setVoicePathAndLength(orderDetail.voice, orderDetail.voice_duration, (Activity)mContext);
				 tv_order_info_item_name.setVisibility(View.GONE);
			 } else {
				 play_voice_view2.setVisibility(View.GONE);
				 tv_order_info_item_name.setVisibility(View.VISIBLE);
				 tv_order_info_item_name.setText(orderDetail.item_name);
			 }
			 
			 tv_express_sender_realname.setText(orderDetail.sender_realname);
			 tv_express_sender_phone.setText(orderDetail.sender_telephone);
			 // The creator never gets navigation, since the destination would be their own sender
			 // address.
			 iv_navigation.setVisibility(View.GONE);
			 tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity)getActivity()).mDlgCall;
					 if (mDlgCall != null) {
						 mDlgCall.show();
						 mDlgCall.setPhoneText(mOrderDetail.sender_telephone);
					 }
				 }
			 });
		} else {
			// Layout for everyone else: the shipper block is shown and the order-item row is
			// hidden.
			tv_express_order_info_title.setText("其它信息");
			 ll_order_item.setVisibility(View.GONE);
			 ll_shipper_view.setVisibility(View.VISIBLE);
			 if (!TextUtils.isEmpty(orderDetail.voice) && orderDetail.voice_duration > 0) {
				 play_voice_view.setVisibility(View.VISIBLE);
				 play_voice_view.setVoicePathAndLength(orderDetail.voice, orderDetail.voice_duration, (Activity)mContext);
			 } else {
				 play_voice_view.setVisibility(View.GONE);
				 tv_order_item_name.setText(orderDetail.item_name);
			 }
			 // Status 2 hides the contact block, while status 3 shows both contact and map. Any
			 // other status, for example 1, shows contact but no map.
			 if(mIntOrderState == 2) {
				 ll_express_order_info_contactinfo.setVisibility(View.GONE);
			 } else {
				 ll_express_order_info_contactinfo.setVisibility(View.VISIBLE);
			     tv_express_sender_realname.setText(orderDetail.sender_realname);
			     tv_express_sender_phone.setText(orderDetail.sender_telephone);
				 tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity)getActivity()).mDlgCall;
						 if (mDlgCall != null) {
							 mDlgCall.show();
							 mDlgCall.setPhoneText(mOrderDetail.sender_telephone);
						 }
					 }
				 });
			 }
			
			if(mIntOrderState == 2 || mIntOrderState == 3) {
				fl_map_info.setVisibility(View.VISIBLE);
				mOrderLatLngList.clear();
				// The current position comes from the application singleton and becomes the first
				// point, which gets the "me" icon.
				double myLat = TGApplication.getInstance().getLatitude();
				double myLnt = TGApplication.getInstance().getLongitude();
				mOrderLatLngList.add(new LatLngBean(myLat, myLnt));
				mOrderLatLngList.add(new LatLngBean(orderDetail.sender_lat, orderDetail.sender_lng));
				// The distance is passed through Utils.distanceFormat as a string, and "km" is
				// appended.
				tv_distance_wo_ji.setText(Utils.distanceFormat(String.valueOf(orderDetail.distance)) + "km");
				// initMapView must come first, because it sets mBaiduMap and the icons that
				// setPositionOnMap uses.
				initMapView();
				setPositionOnMap();
				iv_navigation.setVisibility(View.VISIBLE);
			}else {
				fl_map_info.setVisibility(View.GONE); iv_map_snapshot.setVisibility(View.GONE); iv_navigation.setVisibility(View.GONE);
			}
		}
		
	    if(!TextUtils.isEmpty(orderDetail.sender_address)) {
	    	 // Removes every '|' for display; for example, "Tower|Room 5" shows as "TowerRoom 5".
	    	 String address = orderDetail.sender_address.replaceAll("\\|", "");
	    	 tv_express_sender_address.setText(address);
	    }
	    if(!TextUtils.isEmpty(orderDetail.receiver_address)) {
	    	 ll_receiver_address.setVisibility(View.VISIBLE);
	    	 tv_receiver_address.setText(orderDetail.receiver_address);
	    } else {
	    	 ll_receiver_address.setVisibility(View.GONE);
	    }
	   
	    tv_express_order_booking_time.setText(DateUtils.formatDate(orderDetail.booking_time));
	    tv_express_company.setText(orderDetail.express_company);
	    // This replaces any listener set above, so it is the one in effect for both layouts, even
	    // when the contact block is hidden.
	    tv_express_sender_phone.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity)getActivity()).mDlgCall;
				 if (mDlgCall != null) {
					 mDlgCall.show();
					 mDlgCall.setPhoneText(mOrderDetail.sender_telephone);
				 }
			 }
		 });
	    
	    // Set in every layout; when no map was built, mOrderLatLngList is empty and the map screen
	    // receives an empty list.
	    fl_map_info.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, MyLookupMapActivity.class);
						Bundle bundle = new Bundle();
						//传入数组
					    bundle.putParcelableArrayList("orderLatLng", mOrderLatLngList);
					    bundle.putInt("orderkind", 11);
					    mIntent.putExtras(bundle);
					    mContext.startActivity(mIntent);
					}
		});
	    
	    iv_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NavigationActivity.class);
				intent.putExtra("END_LAT", mOrderDetail.sender_lat);
				intent.putExtra("END_LNG", mOrderDetail.sender_lng);
				// END_NAME uses only the text before the first '|': "Tower|Room 5" gives "Tower",
				// while an empty address or one without '|' is sent whole.
				if(TextUtils.isEmpty(mOrderDetail.sender_address) || mOrderDetail.sender_address.indexOf("|") == -1) {
					intent.putExtra("END_NAME", mOrderDetail.sender_address);
				} else {
					intent.putExtra("END_NAME", mOrderDetail.sender_address.substring(0, mOrderDetail.sender_address.indexOf("|")));
				}
				mContext.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Turns off scale and zoom controls and every gesture, so the map works only as a fixed
	 * preview of the two markers.
	 */
	private void initMapView() {
		//设置标志图片
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdJi = BitmapDescriptorFactory.fromResource(R.drawable.pin_ji);
		
		//地图基本参数的初始化
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		//地图UI控制
		mUiSettings = mBaiduMap.getUiSettings();
		//禁止显示3D俯视图
		mUiSettings.setOverlookingGesturesEnabled(false);
		//禁止指南针
		mUiSettings.setCompassEnabled(false);
		//禁止旋转地图
		mUiSettings.setRotateGesturesEnabled(false);
		//禁止拖动地图
		mUiSettings.setScrollGesturesEnabled(false);
		//禁止双指缩放
		mUiSettings.setZoomGesturesEnabled(false);
		//禁止显示地图缩放控件
		View child = mMapView.getChildAt(1);
		// Child index 1 is hidden only when it is an ImageView or ZoomControls; any other child at
		// that index is left visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			 child.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setPositionOnMap(){
		//实例化一个地图覆盖物并添加至地图
		mOverLayManager = new OverlayManager(mBaiduMap) {
				@Override
				public List<OverlayOptions> getOverlayOptions() {
					List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
					//第一个是[我]的位置，第二个是寄件人的位置
					 int i = 0;
					 // Markers are added only when the list holds exactly two points; the first
					 // gets bdMe and the second bdJi, both at z-index 10 and not draggable.
					 if (mOrderLatLngList.size() == 2) {
						 for (LatLngBean latlng : mOrderLatLngList) {
							 LatLng ll = new LatLng(latlng.getLat(), latlng.getLng());
							 if(i == 0) {
								 overlayList.add(new MarkerOptions()
								 .position(ll).icon(bdMe).zIndex(10).draggable(false));
							 }else{
								 overlayList.add(new MarkerOptions()
								 .position(ll).icon(bdJi).zIndex(10).draggable(false));
							 }
							 i++;
						 }
					 }
					 return overlayList;
				}
				
				@Override
				public boolean onPolylineClick(Polyline polyline) {
					// Both click handlers return false and do nothing else.
					return false;
				}
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					return false;
				}
		};
		//将 OverlayManager 添加到地图
		mOverLayManager.addToMap();
		// Fits the camera to both markers right away.
		mOverLayManager.zoomToSpan();
		
		//把地图截屏作为静态图片显示
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback(){   
	      @Override   
	      public void onMapLoaded() {   
	    	  // Fits the camera again once the map has finished loading, before the delayed
	    	  // capture.
	    	  mOverLayManager.zoomToSpan();
	    	  // The snapshot is taken 2000 ms after loading, unless the view is destroyed first.
	    	  mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					//截屏
			        mBaiduMap.snapshotScope (null, new BaiduMap.SnapshotReadyCallback() {
			            public void onSnapshotReady(Bitmap bitmap) {
			                // A null bitmap leaves the live map visible and the snapshot view
			                // hidden.
			                if (bitmap != null) {
			                	//将地图和所有标志物都储存到图片中
			                	iv_map_snapshot.setImageBitmap(bitmap);
			                	iv_map_snapshot.setVisibility(View.VISIBLE);
			                    //当地图截为图片后隐藏mMapView
			                	mMapView.setVisibility(View.GONE);
			                }
			            }
			        }); 
				}
	    	  }, 2000);
	      }   
	    });
	}
}
