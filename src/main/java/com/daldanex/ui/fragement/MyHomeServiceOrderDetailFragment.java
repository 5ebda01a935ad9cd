/*
 * Shows a home-service order's details, with a layout that depends on whether the current user
 * (the uid stored under "goods_uid") created the order. onCreateView injects the views, reads the
 * parcelable order from the arguments and calls fillData, which shows or hides sections and binds
 * the text, voice and phone fields. For a non-creator in states 2 or 3, fillData builds a
 * two-point list (own position, then receiver) that initMapView and setPositionOnMap draw on a map
 * with every gesture turned off. Once the map loads, a delayed snapshot image takes the live map's
 * place, and tapping the map area opens a full map activity with the same points. The lifecycle
 * callbacks pass resume, pause and destroy on to the map view and recycle the marker icons.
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
import com.daldanex.bean.HomeServiceOrderDetail;
import com.daldanex.bean.LatLngBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupMapActivity;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

public class MyHomeServiceOrderDetailFragment extends Fragment {
	@ViewInject(R.id.tv_service_order_info_title)
	private TextView tv_service_order_info_title;
	/******** 物品详情 ********/
	@ViewInject(R.id.ll_order_item)
	private LinearLayout ll_order_item;
	@ViewInject(R.id.tv_order_item_name)
	private TextView tv_order_item_name;
	@ViewInject(R.id.play_voice_view)
	private PlayVoiceView play_voice_view;
	@ViewInject(R.id.tv_service_order_type)
	private TextView tv_service_order_type;
	/******** 服务邦邦发布者信息 ********/
	@ViewInject(R.id.ll_shipper_view)
	private LinearLayout ll_shipper_view;
	/**
	 * Set from getActivity in onCreateView and later cast to Activity for the voice views, so the
	 * host must be an Activity.
	 */
	private Context mContext;
	// 地址位置
	@ViewInject(R.id.ll_receiver_address)
	private LinearLayout ll_receiver_address;
	@ViewInject(R.id.tv_service_receiver_address)
	private TextView tv_service_receiver_address;
	// 联系人信息
	@ViewInject(R.id.ll_service_order_info_contactinfo)
	private LinearLayout ll_service_order_info_contactinfo;
	@ViewInject(R.id.ll_service_order_info)
	private LinearLayout ll_service_order_info;
	@ViewInject(R.id.tv_service_receiver_realname)
	private TextView tv_service_receiver_realname;
	@ViewInject(R.id.tv_service_receiver_phone)
	private TextView tv_service_receiver_phone;
	/********************* 地图展示 ******************************************/
	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;
	@ViewInject(R.id.bmapView)
	private TextureMapView bmapView;
	@ViewInject(R.id.ll_distance_mark)
	private LinearLayout ll_distance_mark;
	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;
	@ViewInject(R.id.tv_distance_wo_qi)
	private TextView tv_distance_wo_qi;
	/**
	 * Looked up again by the same id as bmapView; every map call in this class goes through this
	 * reference.
	 */
	private TextureMapView mMapView; // 地图
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings; // 地图的设置
	private OverlayManager mOverLayManager;
	// 标记定位图标
	private BitmapDescriptor bdMe; // 我的
	/**
	 * Both marker icons are created in initMapView and recycled in onDestroyView; they stay null
	 * when the map branch never ran.
	 */
	private BitmapDescriptor bdJia; // 东家
	/** 服务订单下单者地址栏位置 **/
	@ViewInject(R.id.tv_receiver_address)
	private TextView tv_receiver_address;
	/***************************** 对视图的填充 *****************************/
	private HomeServiceOrderDetail mOrderDetail;// 订单
	/**
	 * Parsed from the order's status string; fillData branches only on the values 2 and 3.
	 */
	private int mIntOrderState; // 订单状态
	/**
	 * Index 0 holds the viewer's own position and index 1 the receiver's; getOverlayOptions picks
	 * each icon by this order.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>(); // 订单的经纬度
	/**
	 * Compared with the order's creator_uid to choose the creator or non-creator layout; it
	 * defaults to an empty string when no uid is stored.
	 */
	private String mCurretnUID;
	/**
	 * Runs the delayed snapshot; its pending callbacks are cleared in onDestroyView so the
	 * snapshot cannot fire after the view is gone.
	 */
	private Handler mHandler = new Handler();
	@ViewInject(R.id.tv_order_info_item_name)
	private TextView tv_order_info_item_name;
	@ViewInject(R.id.play_voice_view2)
	private PlayVoiceView play_voice_view2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View order_detail_view = inflater.inflate(
				R.layout.fragment_home_service_order_detail, container, false);
		// Must run before fillData, because the @ViewInject fields are null until injection.
		ViewUtils.inject(this, order_detail_view);

		// The fragment must be created with arguments holding the order under this key; without
		// arguments getArguments returns null and this line throws.
		mOrderDetail = (HomeServiceOrderDetail) getArguments().getParcelable(
				"HomeServiceOrderDetail");
		mContext = getActivity();
		mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");
		mMapView = (TextureMapView) (TextureMapView) order_detail_view
				.findViewById(R.id.bmapView);
		// Runs after mContext and mCurretnUID are set, since fillData reads both.
		fillData(mOrderDetail);
		return order_detail_view;
	}

	/**
	 * 配备数据
	 * 
	 * @param orderDetail
	 */

	private void fillData(HomeServiceOrderDetail orderDetail) {
		// Integer.valueOf throws NumberFormatException if status is not numeric, which stops the
		// whole screen from being filled.
		mIntOrderState = Integer.valueOf(orderDetail.status); // 转为数字
		// Creator layout: the map and shipper sections are hidden and the order item section is
		// shown.
		if (mCurretnUID.equals(orderDetail.creator_uid)) {
			fl_map_info.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.GONE);
			tv_service_order_info_title.setText("订单信息");
			ll_order_item.setVisibility(View.VISIBLE);
			// A voice clip is used only with a non-empty path and a positive duration; otherwise
			// the item name text is shown instead.
			if (!TextUtils.isEmpty(orderDetail.voice) && orderDetail.voice_duration > 0) {
				play_voice_view2.setVisibility(View.VISIBLE);
				play_voice_view2.setVoicePathAndLength(orderDetail.voice,
						orderDetail.voice_duration, (Activity) mContext);
					tv_order_info_item_name.setVisibility(View.GONE);				
			} else {
				play_voice_view2.setVisibility(View.GONE);
				tv_order_info_item_name.setVisibility(View.VISIBLE);
				tv_order_info_item_name.setText(orderDetail.item_name);
			}
			
			tv_service_receiver_realname.setText(orderDetail.receiver_realname);
			tv_service_receiver_phone.setText(orderDetail.receiver_telephone);
			// Reuses the call dialog owned by the host activity, so the host must be
			// MyBangBanOrderDetailActivity or the cast throws; if the dialog is null, the tap does
			// nothing.
			tv_service_receiver_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
					if (mDlgCall != null) {
						mDlgCall.show();
						mDlgCall
								.setPhoneText(mOrderDetail.receiver_telephone);
					}
				}
			});

		} else {
			// Non-creator layout: the order item section is hidden and the shipper section is
			// shown.
			tv_service_order_info_title.setText("其它信息");
			ll_order_item.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(orderDetail.voice) && orderDetail.voice_duration > 0) {
				play_voice_view.setVisibility(View.VISIBLE);
				play_voice_view.setVoicePathAndLength(orderDetail.voice,
						orderDetail.voice_duration, (Activity) mContext);
			} else {
				play_voice_view.setVisibility(View.GONE);
					// The item name is set only when there is no voice clip; this view's
					// visibility is never changed here.
					tv_order_item_name.setText(orderDetail.item_name);	
			}
			// State 2 hides the contact block; every other state shows it and binds the name,
			// phone and call dialog.
			if (mIntOrderState == 2) {
				ll_service_order_info_contactinfo
						.setVisibility(View.GONE);
			} else {
				// 其他任何状态你都能看到金主的联系方式
			ll_service_order_info_contactinfo.setVisibility(View.VISIBLE);

				tv_service_receiver_realname
						.setText(orderDetail.receiver_realname);
				tv_service_receiver_phone
						.setText(orderDetail.receiver_telephone);
				tv_service_receiver_phone
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
								if (mDlgCall != null) {
									mDlgCall.show();
									mDlgCall
											.setPhoneText(mOrderDetail.receiver_telephone);
								}
							}
						});
			}
		
			// The map appears only in states 2 and 3, so in state 2 a non-creator sees the map but
			// not the contact details.
			if (mIntOrderState == 2
					|| mIntOrderState == 3) {
				fl_map_info.setVisibility(View.VISIBLE);
				// 经纬度
				mOrderLatLngList.clear();
				// The current position comes from the application singleton, not from the order.
				double myLat = TGApplication.getInstance().getLatitude();
				double myLnt = TGApplication.getInstance().getLongitude();
				mOrderLatLngList.add(new LatLngBean(myLat, myLnt));
				mOrderLatLngList.add(new LatLngBean(orderDetail.receiver_lat,
						orderDetail.receiver_lng));
				// 设置距离
				tv_distance_wo_qi.setText(Utils.distanceFormat(String
						.valueOf(orderDetail.distance)) + "km");
				// 设置地图标记和数据
				initMapView();
				// initMapView must run first, because it assigns mBaiduMap, which setPositionOnMap
				// uses.
				setPositionOnMap();
			} else {
				// In every other state the list stays empty, but the map frame is hidden, so its
				// click listener cannot be reached.
				fl_map_info.setVisibility(View.GONE);
				iv_map_snapshot.setVisibility(View.GONE);
			}
		}
		/** 填充地址信息 **/
		if (!TextUtils.isEmpty(orderDetail.receiver_address)) {
			// The regex escapes the pipe, so every literal "|" is removed; for example "A|B|C"
			// becomes "ABC".
			String address = orderDetail.receiver_address.replaceAll("\\|", "");
			tv_service_receiver_address.setText(address);
		}

		tv_service_order_type.setText(orderDetail.type);
		// A tap on the map area opens MyLookupMapActivity.
		fl_map_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the two-point list and the order kind to the full map screen.
				Intent mIntent = new Intent(mContext,
						MyLookupMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("orderLatLng",
						mOrderLatLngList);
				bundle.putInt("orderkind", 13); // 服务订单
				mIntent.putExtras(bundle);
				mContext.startActivity(mIntent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view is resumed after the fragment, and paused before it in onPause.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Pending snapshot work is cleared first so it cannot touch the map after onDestroy.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		// The null checks cover layouts where initMapView never ran, such as the creator layout.
		if (bdMe != null) {
			bdMe.recycle();
		}
		if (bdJia != null) {
			bdJia.recycle();
		}
		super.onDestroyView();
	}

	// 设置地图数据
	private void initMapView() {
		// Icons are loaded here, which fillData reaches at most once per view creation.
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdJia = BitmapDescriptorFactory.fromResource(R.drawable.pin_jia);
		// 不显示地图上比例尺
		mMapView.showScaleControl(false);
		// 不显示缩放控件
		mMapView.showZoomControls(false);

		// 百度地图
		mBaiduMap = mMapView.getMap();
		// Every gesture below is disabled, so the map acts as a static preview and taps reach the
		// frame's listener.
		mUiSettings = mBaiduMap.getUiSettings();
		// 设置俯视图手势不可用
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 设置指南针图标不可见
		mUiSettings.setCompassEnabled(false);
		// 禁用旋转手势
		mUiSettings.setRotateGesturesEnabled(false);
		// 设置地图不可滑动手势
		mUiSettings.setScrollGesturesEnabled(false);
		// 设置地图不可进行缩放手势
		mUiSettings.setZoomGesturesEnabled(false);
		/**
		 * 隐藏百度logo
		 */
		View child = mMapView.getChildAt(1);
		// Child index 1 is hidden only when it is an ImageView or ZoomControls; any other view
		// there is left alone.
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * 处理标记
	 */
	private void setPositionOnMap() {
		// 添加覆盖物
		mOverLayManager = new OverlayManager(mBaiduMap) {
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				// Markers are built only when the list holds exactly two points; any other size
				// returns an empty list and nothing is drawn.
				List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
				int i = 0;
				if (mOrderLatLngList.size() == 2) {
					for (LatLngBean latlng : mOrderLatLngList) {
						LatLng ll = new LatLng(latlng.getLat(), latlng.getLng());
						// The first point (own position) gets bdMe and the second (receiver) gets
						// bdJia, both above other overlays at z-index 10.
						if (i == 0) {
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdMe).zIndex(10).draggable(false));
						} else {
							overlayList.add(new MarkerOptions().position(ll)
									.icon(bdJia).zIndex(10).draggable(false));
						}
						i++;
					}
				}
				return overlayList;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves marker and polyline clicks unhandled by this manager.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
		// zoomToSpan fits the camera to both markers and is called again after the map loads, so
		// the final framing uses the loaded map.
		mOverLayManager.addToMap();
		mOverLayManager.zoomToSpan();

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mOverLayManager.zoomToSpan();
				// Two seconds after loading, the whole map (a null scope) is captured; a non-null
				// bitmap replaces the live map with the image, and a null one leaves the live map
				// showing.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBaiduMap.snapshotScope(null,
								new BaiduMap.SnapshotReadyCallback() {
									@Override
									public void onSnapshotReady(Bitmap bitmap) {
										if (bitmap != null) {
											iv_map_snapshot
													.setImageBitmap(bitmap);
											iv_map_snapshot
													.setVisibility(View.VISIBLE);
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
