/*
 * Shows one queueing order inside a fragment and picks its layout by whether the signed-in user,
 * read from the "goods_uid" preference, created the order. onCreateView injects the views, takes
 * the parcelable order from the arguments and hands it to fillData, which fills the text fields
 * and attaches the click listeners. For the other party in states 2 and 3, fillData builds a
 * two-point list of current position then queue location. It then locks the map and draws both
 * markers, and after the map loads it swaps in a static snapshot. The lifecycle overrides pass
 * events to the map view, drop any pending snapshot task and recycle the marker bitmaps.
 */
package com.daldanex.ui.fragement;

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
import com.daldanex.adapter.OrderDetailOtherInfoAdapter;
import com.daldanex.bean.LatLngBean;
import com.daldanex.bean.OrderOtherInfoBean;
import com.daldanex.bean.PaiDuiOrderDetail;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyLookupMapActivity;
import com.daldanex.ui.activity.order.NavigationActivity;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPaiDuiOrderDetailFragment extends Fragment
{

	@ViewInject(R.id.ll_paidui_order_info)
	private LinearLayout paidui_order_info;

	@ViewInject(R.id.fl_map_info)
	private FrameLayout fl_map_info;

	@ViewInject(R.id.ll_shipper_view)
	private LinearLayout ll_shipper_view;

	@ViewInject(R.id.ll_distance)
	private LinearLayout ll_distance;

	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;

	@ViewInject(R.id.tv_service_type)
	private TextView tv_service_type;

	@ViewInject(R.id.tv_paidui_time_title)
	private TextView tv_paidui_time_title;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.ll_paidui_order_info_time)
	private LinearLayout ll_paidui_order_info_time;

	@ViewInject(R.id.tv_shipfee_title)
	private TextView tv_shipfee_title;

	@ViewInject(R.id.tv_shipfee)
	private TextView tv_shipfee;

	@ViewInject(R.id.tv_paidui_order_info_title)
	private TextView tv_paidui_order_info_title;

	@ViewInject(R.id.tv_paidui_order_info_time)
	private TextView tv_paidui_order_info_time;

	@ViewInject(R.id.ll_paidui_order_info_contactinfo)
	private LinearLayout ll_paidui_order_info_contactinfo;

	@ViewInject(R.id.tv_contact_name)
	private TextView tv_contact_name;

	@ViewInject(R.id.tv_contact_phone)
	private TextView tv_contact_phone;

	@ViewInject(R.id.tv_paidui_address)
	private TextView tv_paidui_address;

	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@ViewInject(R.id.tv_pay_method)
	private TextView tv_pay_method;

	@ViewInject(R.id.ll_place_order_info)
	private LinearLayout ll_place_order_info;

	@ViewInject(R.id.tv_order_fee)
	private TextView tv_order_fee;

	@ViewInject(R.id.iv_paidui_navigation)
	private ImageView iv_paidui_navigation;

	@ViewInject(R.id.bmapView)
	private TextureMapView bmapView;

	@ViewInject(R.id.ll_order_fee)
	private LinearLayout ll_order_fee;

	@ViewInject(R.id.v_fee_insuarance_divider)
	private View v_fee_insuarance_divider;

	@ViewInject(R.id.iv_map_snapshot)
	private ImageView iv_map_snapshot;

	/**
	 * Both descriptors are created only in initMapView, which runs only on the map branch, so they
	 * may still be null when onDestroyView checks them.
	 */
	private BitmapDescriptor bdMe;
	private BitmapDescriptor bdPaiDui;
	private Context mContext;
	private TextureMapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private OverlayManager mOverLayManager;
	/**
	 * Set once in onCreateView and read later by the phone and navigation click listeners.
	 */
	private PaiDuiOrderDetail mOrderDetail;
	private OrderDetailOtherInfoAdapter mOrderOtherInfoAdpater;
	private ArrayList<OrderOtherInfoBean> mOrderOtherInfoList;
	/**
	 * Parsed from the order's status string; fillData branches on the values 2, 3, 5, 6 and 7.
	 */
	private int mIntOrderState;
	/**
	 * When the map is shown it holds exactly two points, current position first and queue location
	 * second. getOverlayOptions depends on that order and size, and the same list is passed to
	 * MyLookupMapActivity.
	 */
	private ArrayList<LatLngBean> mOrderLatLngList = new ArrayList<LatLngBean>();
	/**
	 * Defaults to an empty string when the preference is missing, so it matches no non-empty
	 * creator_uid.
	 */
	private String mCurretnUID;
	/**
	 * Carries the delayed snapshot task; onDestroyView clears it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause()
	{
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// Drops a snapshot runnable that may still be waiting its 2000 ms, so it cannot reach the
		// map after the map is destroyed below.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		if (bdMe != null)
		{
			bdMe.recycle();
		}
		if (bdPaiDui != null)
		{
			bdPaiDui.recycle();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View order_detail_view = inflater.inflate(
				R.layout.fragment_paidui_order_detail, container, false);
		ViewUtils.inject(this, order_detail_view);
		// The fragment must be created with arguments that hold a "PaiDuiOrderDetail" parcelable;
		// fillData dereferences it without a null check.
		mOrderDetail = getArguments().getParcelable("PaiDuiOrderDetail");

		mContext = getActivity();
		mCurretnUID = PreferencesUtils.getString(mContext, "goods_uid", "");
		mMapView = (TextureMapView) order_detail_view
				.findViewById(R.id.bmapView);

		// Runs after mContext and mCurretnUID are set, because the creator check and the listeners
		// use both.
		fillData(mOrderDetail);

		return order_detail_view;
	}

	private void fillData(PaiDuiOrderDetail orderDetail)
	{
		// A non-numeric status throws NumberFormatException here, before any view is filled.
		mIntOrderState = Integer.valueOf(orderDetail.status);
		// Creator branch: hides the map and the shipper panel, shows the fee and payment info, and
		// always shows the contact details.
		if (mCurretnUID.equals(orderDetail.creator_uid))// 我发布的订单
		{
			fl_map_info.setVisibility(View.GONE);
			ll_shipper_view.setVisibility(View.GONE);
			ll_place_order_info.setVisibility(View.VISIBLE);

			tv_paidui_order_info_title.setText("订单信息");

			tv_service_type.setText(orderDetail.service_type);
			ll_paidui_order_info_time.setVisibility(View.VISIBLE);
			// For timestamps shaped "yyyy-MM-dd HH:mm:ss", this gives "yyyy-MM-dd HH:mm-HH:mm". A
			// string shorter than 16 characters throws StringIndexOutOfBoundsException.
			tv_paidui_order_info_time.setText(orderDetail.queue_start_time
					.substring(0, 16)
					+ "-"
					+ orderDetail.queue_end_time.substring(11, 16));
			tv_paidui_address.setText(orderDetail.queue_address);
			ll_paidui_order_info_contactinfo.setVisibility(View.VISIBLE);
			tv_contact_name.setText(orderDetail.customer_name);
			tv_contact_phone.setText(orderDetail.customer_telephone);
			if (!TextUtils.isEmpty(orderDetail.content))
			{
				tv_remark.setText(orderDetail.content);
			}
			else
			{
				tv_remark.setVisibility(View.GONE);
			}
			ll_place_order_info.setVisibility(View.VISIBLE);

			// The amount passes through Utils.fen2yuanpre before it is displayed.
			tv_order_fee.setText(Utils.fen2yuanpre(orderDetail.amount));
			tv_pay_method.setText(orderDetail.payment_desc);
			iv_paidui_navigation.setVisibility(View.GONE);
		}
		else
		// 我是快递员，抢单的订单
		{
			// Branch for a user who did not create the order; the labels and panels depend on
			// mIntOrderState.
			tv_paidui_order_info_title.setText("其它信息");
			tv_service_type.setText(orderDetail.service_type);
			ll_paidui_order_info_time.setVisibility(View.GONE);
			tv_paidui_address.setText(orderDetail.queue_address);
			if (!TextUtils.isEmpty(orderDetail.content))
			{
				tv_remark.setText(orderDetail.content);
			}
			else
			{
				tv_remark.setVisibility(View.GONE);
			}

			ll_shipper_view.setVisibility(View.VISIBLE);
			ll_place_order_info.setVisibility(View.GONE);

			String queue_start_time = orderDetail.queue_start_time;
			String queue_end_time = orderDetail.queue_end_time;

			// States 5, 6 and 7 each show a single value; every other state shows the queue
			// window.
			if (mIntOrderState == 5)
			{
				tv_paidui_time_title.setText("排队时长");
				tv_time.setText(DateUtils
						.minute2HourFormat(orderDetail.queue_duration));
			}
			else if (mIntOrderState == 6)// 完成
			{
				tv_paidui_time_title.setText("订单完成时间");
				tv_time.setText(orderDetail.complete_time.substring(0, 16));

			}
			else if (mIntOrderState == 7)// 取消
			{
				tv_paidui_time_title.setText("订单取消时间");
				tv_time.setText(orderDetail.cancel_time.substring(0, 16));
			}
			else
			{
				tv_paidui_time_title.setText("排队时间");
				// Puts the date on the first line and "HH:mm-HH:mm" on the second, cut from the
				// start and end timestamps.
				tv_time.setText(queue_start_time.substring(0, 10) + "\n"
						+ queue_start_time.substring(11, 16) + "-"
						+ queue_end_time.substring(11, 16));
			}

			tv_shipfee.setText(Utils.fen2yuanpre(orderDetail.ship_fee));

			// 显示距离
			tv_distance.setText(Utils.distanceFormat(String
					.valueOf(orderDetail.distance))
					+ "km");
			// In state 2 the customer's name and phone stay hidden.
			if (mIntOrderState == 2)
			{
				ll_paidui_order_info_contactinfo.setVisibility(View.GONE);
			}
			else
			{
				ll_paidui_order_info_contactinfo.setVisibility(View.VISIBLE);
				tv_contact_name.setText(orderDetail.customer_name);
				tv_contact_phone.setText(orderDetail.customer_telephone);
			}

			// Only states 2 and 3 show the map and the navigation button.
			if (mIntOrderState == 2 || mIntOrderState == 3)
			{
				fl_map_info.setVisibility(View.VISIBLE);

				mOrderLatLngList.clear();

				double myLat = TGApplication.getInstance().getLatitude();
				double myLnt = TGApplication.getInstance().getLongitude();

				// Added first so getOverlayOptions gives it the bdMe icon.
				mOrderLatLngList.add(new LatLngBean(myLat, myLnt));
				mOrderLatLngList.add(new LatLngBean(orderDetail.queue_lat,
						orderDetail.queue_lng));

				// Must run before setPositionOnMap, which uses the mBaiduMap assigned here.
				initMapView();
				setPositionOnMap();

				iv_paidui_navigation.setVisibility(View.VISIBLE);
			}
			else
			{
				// The snapshot image is hidden too, since no map is drawn in these states.
				fl_map_info.setVisibility(View.GONE);
				iv_map_snapshot.setVisibility(View.GONE);
				iv_paidui_navigation.setVisibility(View.GONE);
			}
		}

		// Attached in both branches. It casts the host to MyBangBanOrderDetailActivity, so any
		// other host throws ClassCastException, and it does nothing while that activity's dialog
		// is null.
		tv_contact_phone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TelephoneCallDialog mDlgCall = ((MyBangBanOrderDetailActivity) getActivity()).mDlgCall;
				if (mDlgCall != null)
				{
					mDlgCall.show();
					mDlgCall.setPhoneText(mOrderDetail.customer_telephone);
				}
			}
		});

		// Sends the point list with orderkind 10. On the creator branch the list is empty and this
		// frame is hidden.
		fl_map_info.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(mContext,
						MyLookupMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("orderLatLng",
						mOrderLatLngList);
				bundle.putInt("orderkind", 10);
				mIntent.putExtras(bundle);
				mContext.startActivity(mIntent);
			}
		});

		iv_paidui_navigation.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, NavigationActivity.class);
				intent.putExtra("END_LAT", mOrderDetail.queue_lat);
				intent.putExtra("END_LNG", mOrderDetail.queue_lng);

				// Without a newline the whole address is the name. Otherwise the substring starts
				// at the newline and keeps it, so "A\nB" becomes "\nB".
				if (mOrderDetail.queue_address.indexOf("\n") == -1)
					intent.putExtra("END_NAME", mOrderDetail.queue_address);
				else
					intent.putExtra(
							"END_NAME",
							mOrderDetail.queue_address.substring(
									mOrderDetail.queue_address.indexOf("\n"),
									mOrderDetail.queue_address.length()));

				mContext.startActivity(intent);
			}
		});
	}

	private void initMapView()
	{

		// Marker bitmaps are created here and recycled in onDestroyView.
		bdMe = BitmapDescriptorFactory.fromResource(R.drawable.pin_wo);
		bdPaiDui = BitmapDescriptorFactory.fromResource(R.drawable.pin_paidui);

		// 不显示地图比例尺
		mMapView.showScaleControl(false);
		// 不显示缩放控件
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();

		mUiSettings = mBaiduMap.getUiSettings();

		// 设置不允许俯视手势
		mUiSettings.setOverlookingGesturesEnabled(false);
		// Together with the gesture switches below, this leaves the map fixed so that only the
		// markers and the fitted span are shown.
		mUiSettings.setCompassEnabled(false);

		// 禁用旋转手势
		mUiSettings.setRotateGesturesEnabled(false);
		// 设置不能拖动手势
		mUiSettings.setScrollGesturesEnabled(false);
		// 设置不能缩放手势
		mUiSettings.setZoomGesturesEnabled(false);

		// Hides the map view's child at index 1 only when that child is an ImageView or
		// ZoomControls; any other child is left as is.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls))
		{
			child.setVisibility(View.INVISIBLE);
		}
	}

	private void setPositionOnMap()
	{
		// Builds the markers from mOrderLatLngList. Any size other than two yields no overlays.
		mOverLayManager = new OverlayManager(mBaiduMap)
		{

			@Override
			public List<OverlayOptions> getOverlayOptions()
			{
				List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
				int i = 0;
				if (mOrderLatLngList.size() == 2)
				{
					for (LatLngBean latlng : mOrderLatLngList)
					{
						LatLng mLatLng = new LatLng(latlng.getLat(), latlng
								.getLng());
						// The first point gets bdMe and the second bdPaiDui, both at z-index 10
						// and not draggable.
						if (i == 0)
						{
							overlayList.add(new MarkerOptions().position(mLatLng)
									.icon(bdMe).zIndex(10).draggable(false));
						}
						else
						{
							overlayList.add(new MarkerOptions().position(mLatLng)
									.icon(bdPaiDui).zIndex(10).draggable(false));
						}
						i++;
					}
				}
				return overlayList;
			}

			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// Returning false leaves marker and polyline taps unconsumed.
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline)
			{
				return false;
			}
		};

		// Adds the markers, then fits the camera to span both points.
		mOverLayManager.addToMap();
		mOverLayManager.zoomToSpan();

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
		{

			@Override
			public void onMapLoaded()
			{
				// Fits the span again once the map has loaded.
				mOverLayManager.zoomToSpan();
				// 延迟截图，截图成功后用静态图片替换地图
				mHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						// Waits 2000 ms after load, then snapshots the whole map; a null scope
						// means no sub-rectangle is given.
						mBaiduMap.snapshotScope(null,
								new BaiduMap.SnapshotReadyCallback()
								{

									@Override
									public void onSnapshotReady(Bitmap snapshot)
									{
										// When snapshot is null the live map stays visible;
										// otherwise the bitmap replaces it and the map view is
										// removed from layout.
										if (snapshot != null)
										{
											iv_map_snapshot
													.setImageBitmap(snapshot);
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
