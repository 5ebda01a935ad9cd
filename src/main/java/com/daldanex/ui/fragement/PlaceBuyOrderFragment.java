/*
 * Builds a buy order from the device location and the goods input, and shows that location as a
 * marker on a Baidu map. initData starts a single location request, and the listener fills
 * locationAddress, the global coordinates and, when no receiver has been picked yet, the receiver
 * fields of mPlaceBuyOrder. A picked address returned for request code 16 replaces those receiver
 * fields. The goods can come from a hold-to-talk recording or from the keyboard button, and both
 * paths parcel the shared mPlaceBuyOrder into PlaceBuyOrderActivity. setContentView must inject
 * the views before initView wires the map and the touch listener.
 */
package com.daldanex.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseFragment;
import com.daldanex.bean.Address;
import com.daldanex.bean.PlaceBuyOrderBean;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.order.PlaceBuyOrderActivity;
import com.daldanex.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.EaseVoiceRecorderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaceBuyOrderFragment extends BaseFragment {

	@ViewInject(R.id.ll_voice_input_goods)
	public LinearLayout mLlytVoiceInputGoods;
	@ViewInject(R.id.iv_keyboard_input_goods)
	public ImageView mIvKeyInputGoods;
	@ViewInject(R.id.tv_receiver_address)
	public TextView tv_receiver_address;
	@ViewInject(R.id.btn_my_location)
	public Button mBtnMyLocation;
	@ViewInject(R.id.baidu_mapview)
	public TextureMapView baidu_mapview;
	@ViewInject(R.id.voice_recorder_view)
	private EaseVoiceRecorderView voiceRecorderView;
	@ViewInject(R.id.tv_recording)
	private TextView tv_recording;
	@ViewInject(R.id.tv_released)
	private TextView tv_released;

	/**
	 * The order being assembled across callbacks: receiver fields come from the location listener
	 * or onActivityResult, and voice fields come from the recording callback. Each launch of
	 * PlaceBuyOrderActivity sends it as the "PlaceBuyOrder" parcelable.
	 */
	private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();
	
	private String mStrDefaultCity = "";
	
	private boolean cb_agree_ischecked = true;

	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;

	// 定位SDK的核心类
	private LocationClient mLocationClient;
	// 定位SDK的一些设置相关类
	private LocationClientOption mLocationClientOption;

	// 定义两个marker 收货位置marker和配送员位置marker
	private BitmapDescriptor mbdReceiver;
	private BitmapDescriptor mbdMyLocation;

	/**
	 * Holds the marker overlay currently on the map so setPositionOnMap can remove it before
	 * adding a new one; it is null until the first call.
	 */
	private OverlayManager mOverLayManager;
	
	// 收货人地址对象
	private Address receiverAddress;
	// 用户当前的位置对象
	private Address locationAddress = new Address();

	// 当前的城市
	private String mLocaleCity = "";

	// 时间格式化
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

	/**
	 * The map is set up first, so the marker icons exist before any location fix can trigger
	 * setPositionOnMap.
	 */
	@Override
	public void initView(View contentView) {
		initBaiduMap();
		initViewItems();
	}
	
	/**
	 * Installs hold-to-talk on the voice layout: a press vibrates for 100 ms, shows the recording
	 * hint and starts a safety timer, and a release swaps in the released hint and cancels the
	 * timer.
	 */
	private void initViewItems(){
		try {
			mLlytVoiceInputGoods.setOnTouchListener(new View.OnTouchListener() {
							
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						
				        Vibrator vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);  
				        vib.vibrate(100);
				        tv_recording.setVisibility(View.VISIBLE);
				        tv_released.setVisibility(View.GONE);
						// 61000 ms of total time with 1000 ms ticks; if the press is still
						// recording when it runs out, SafeCountTimer.onFinish stops the recording
						// and reports it, so one press records for about 61 seconds at most.
						safeCountTimer = new SafeCountTimer((60 + 1) * 1000,1000);
						safeCountTimer.start();
				        break;//当手指移动到view外面，会cancel
					case MotionEvent.ACTION_CANCEL:
						safeCountTimer.cancel();
				        break;
					case MotionEvent.ACTION_UP:
					    tv_recording.setVisibility(View.GONE);
					    tv_released.setVisibility(View.VISIBLE);
						safeCountTimer.cancel();
						// An UP while nothing is recording returns false here and is not passed to
						// the recorder view.
						if(!voiceRecorderView.isRecording()){
							return false;
						}
						break;
					}
					// DOWN, CANCEL and an UP made while recording all reach the recorder view.
					// CANCEL stops the timer, so it cannot end a later recording.
					return voiceRecorderView.onPressToSpeakBtnTouch(v, event, easeVoiceRecorderCallback);
				}
			
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initLocationService();
	}
	
	private void resetData(){
		this.mPlaceBuyOrder.receiver_address = "";
		this.receiverAddress = null;
		initViewItems();
	}

	@Override
	public View setContentView(LayoutInflater inflater) {
		// Inflated without a parent; ViewUtils.inject fills the @ViewInject fields and binds the
		// @OnClick handler from this view, so it must run before initView touches them.
		View mFragmentView = inflater.inflate(R.layout.fragment_place_buy_order, null);
		ViewUtils.inject(this, mFragmentView);
		return mFragmentView;
	}

	/**
	 * 录音结束回调
	 */
	public EaseVoiceRecorderView.EaseVoiceRecorderCallback easeVoiceRecorderCallback = new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

		// Reached from the recorder view when the press ends, or from SafeCountTimer.onFinish with
		// a length above zero. It stores the file path and length in the order, clears the
		// recorder view's pressed state and touch listener, then opens the order screen.
		@Override
		public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
			LogUtils.e("voiceFilePath=" + voiceFilePath);
			LogUtils.e("voiceTimeLength=" + voiceTimeLength);
			mPlaceBuyOrder.voice = voiceFilePath;
			mPlaceBuyOrder.voice_duration = voiceTimeLength;

			voiceRecorderView.setPressed(false);
			voiceRecorderView.setOnTouchListener(null);
			
			Intent mIntent = new Intent(mContext, PlaceBuyOrderActivity.class);
			// Sets the bean's class loader on the extras so the PlaceBuyOrderBean parcelable can
			// be read back out of the bundle.
			mIntent.setExtrasClassLoader(PlaceBuyOrderBean.class.getClassLoader());
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("PlaceBuyOrder", mPlaceBuyOrder);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		}
	};

	@OnClick({ R.id.tv_receiver_address, R.id.btn_my_location, R.id.iv_keyboard_input_goods })
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the current receiverAddress, which may be null before the first fix or may be the
		// located address itself. It also sends type 16, and onActivityResult matches the same
		// number as the request code.
		case R.id.tv_receiver_address:
			Intent mIntent = new Intent(this.mContext, PlaceOrderAddressDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("ORDER_ADDRESS", this.receiverAddress);
			mBundle.putInt("ADDRESS_TYPE", 16);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 16);
			break;
		case R.id.btn_my_location:
			setPositionOnMap();
			break;
		// The keyboard path clears the voice path, duration and item name so the next screen
		// starts with no recording; receiver fields carry over unchanged.
		case R.id.iv_keyboard_input_goods:
			mPlaceBuyOrder.voice = "";
			mPlaceBuyOrder.voice_duration = 0;
			mPlaceBuyOrder.item_name = "";
			Intent mKeyInputGoods = new Intent(this.mContext, PlaceBuyOrderActivity.class);
			mKeyInputGoods.setExtrasClassLoader(PlaceBuyOrderBean.class.getClassLoader());
			Bundle mKeysBundle = new Bundle();
			mKeysBundle.putParcelable("PlaceBuyOrder", this.mPlaceBuyOrder);
			mKeyInputGoods.putExtras(mKeysBundle);
			startActivity(mKeyInputGoods);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		baidu_mapview.showScaleControl(true);
		baidu_mapview.showZoomControls(false);
		// Hides the map view's child at index 1, but only when it is an ImageView or ZoomControls.
		View child = baidu_mapview.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mBaiduMap = baidu_mapview.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// With overlook, compass and rotation turned off, the map stays flat and is only panned
		// and zoomed.
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent arg0) {
				switch (arg0.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				default:
					break;
				}

			}
		});
		initBaiduMapOverLay();
	}
	
	/**
	 * 显示我的位置
	 */
	private void setPositionOnMap() {

		if (mOverLayManager != null) {
			mOverLayManager.removeFromMap();
		}
		// The marker position is read from the global coordinates in TGApplication, which only the
		// location listener sets, so after an address is picked the marker still shows the device
		// location.
		mOverLayManager = new OverlayManager(mBaiduMap) {

			/**
			 * 覆写此方法以设置自定义的覆盖物
			 */
			@Override
			public List<OverlayOptions> getOverlayOptions() {

				List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
				if (overlayList.size() > 0) {
					overlayList.clear();
				}
				LatLng latlng = new LatLng(TGApplication.getInstance().getLatitude(), TGApplication
						.getInstance().getLongitude());
				// zIndex 10 draws the marker above lower overlays; it cannot be dragged.
				overlayList.add(new MarkerOptions().position(latlng).icon(mbdMyLocation).zIndex(10)
						.draggable(false));
				return overlayList;
			}

			/**
			 * 覆写此方法以改变默认覆盖物的点击行为
			 *
			 * @param marker
			 *            被点击的覆盖物
			 * @return 是否处理了该点击事件
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves marker clicks to the map's default handling.
				return false;
			}

			/**
			 * 覆写此方法以改变默认覆盖物的点击行为
			 *
			 * @param polyline
			 *            被点击的覆盖物
			 * @return 是否处理了该点击事件
			 */
			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};

		// The marker is added first, and zoomToSpan then fits the camera around it.
		mOverLayManager.addToMap();
		mOverLayManager.zoomToSpan();

	}

	/**
	 * 初始化图层，收货位置和配送员位置
	 */
	private void initBaiduMapOverLay() {
		// Both descriptors are decoded once here and recycled in onDestroy.
		mbdReceiver = BitmapDescriptorFactory.fromResource(R.drawable.receiver_position_marker);
		mbdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("PlaceBuyOrderFragment  OnActivityResult");
		// With RESULT_OK and null data, receiverAddress keeps its earlier value and is applied
		// again. If the data carries no "order_address" extra, receiverAddress becomes null and
		// the method returns before touching the order. Both paths call super exactly once.
		if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				this.receiverAddress = (Address) data.getParcelableExtra("order_address");
			}
			if (this.receiverAddress == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			mPlaceBuyOrder.receiver_address = this.receiverAddress.addr;
			mPlaceBuyOrder.receiver_telephone = this.receiverAddress.phone;
			mPlaceBuyOrder.receiver_realname = this.receiverAddress.name;
			mPlaceBuyOrder.receiver_lng = this.receiverAddress.lng;
			mPlaceBuyOrder.receiver_lat = this.receiverAddress.lat;
			if (!TextUtils.isEmpty(mPlaceBuyOrder.receiver_address)) {
				// The display drops every '|' while the order keeps the raw text; for example
				// "Road 1|Room 2" shows as "Road 1Room 2".
				String addressString = mPlaceBuyOrder.receiver_address.replaceAll("\\|", "");
				tv_receiver_address.setText(addressString);
			} else {
				// When the picked address has no text, the located street is shown instead, but
				// the order's receiver fields still hold the picked values.
				tv_receiver_address.setText(this.locationAddress.addr);
			}
			setPositionOnMap();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Releases the bitmaps and hands the client and its listener to Utils.releaseLocation
		// before the fragment is torn down.
		if (mbdReceiver != null) {
			mbdReceiver.recycle();
		}
		if (mbdMyLocation != null) {
			mbdMyLocation.recycle();
		}
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		baidu_mapview.setVisibility(View.GONE);
		// Visibility is toggled together with the map lifecycle; onResume makes the map visible
		// again and resumes it.
		baidu_mapview.onPause();
		
		super.onPause();
	}

	/**
	 * 初始化定位服务
	 */
	private void initLocationService() {

		// 定位初始化
		if(mLocationClient == null){
			// The first call creates the client, registers the listener, applies the options and
			// starts it. Later calls only restart it, and because the listener stops the client
			// after a fix, each start yields one more fix.
			mLocationClient = new LocationClient(mContext);
			mLocationClientOption = getDefaultLocationClientOption();
			// 注册定位监听
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}else{
			mLocationClient.start();
		}
	}

	/**
	 * 百度定位监听器
	 * 
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Any result but a server, network or criteria error is taken as a fix, and its fields
			// are copied even when they are empty.
			if (Utils.isLocationFix(location)) {
				// 用户经纬度定位成功
				// 获取到当前的城市
				mLocaleCity = location.getCity();
				// 取当前位置的街道
				if (!TextUtils.isEmpty(location.getStreetNumber())) {
					// Street and number are joined with no separator, for example "Main St" and
					// "12" give "Main St12".
					locationAddress.addr = location.getStreet() + location.getStreetNumber();
				} else {
					locationAddress.addr = location.getStreet();
				}
				// 取百度地图的当前城市
				locationAddress.area = location.getCity() + location.getDistrict();
				// 取用户的电话号码
				if (((MainActivity) mActivity).mIsLogin) {
					String phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT,
							"");
					locationAddress.phone = phone;
				} else {
					locationAddress.phone = "";
				}
				// The located address gets an empty name and id and region "0", so it can be
				// filled in as a receiver but names nobody.
				locationAddress.lat = location.getLatitude();
				locationAddress.lng = location.getLongitude();
				locationAddress.name = "";
				locationAddress.region = "0";
				locationAddress.id = "";
				locationAddress.open_city_name = location.getCity();
				// 把用户位置信息保存到全局变量中
				TGApplication.getInstance().setLatitude(location.getLatitude());
				// These global coordinates are the only source setPositionOnMap reads for the
				// marker.
				TGApplication.getInstance().setLongitude(location.getLongitude());
				// The located address becomes the receiver only while none has been picked from
				// the detail screen; receiverAddress then refers to the same object as
				// locationAddress.
				if (receiverAddress == null) {
					// Since both fields then point at one object, a later fix rewrites the
					// receiver as well, but onActivityResult can replace the reference.
					receiverAddress = locationAddress;
					// 显示文字信息
					tv_receiver_address.setText(locationAddress.addr);
					// 设置当前用户的收货信息和经纬度
					mPlaceBuyOrder.receiver_address = receiverAddress.addr;
					// The order takes the same phone, empty name and coordinates that were just
					// copied into locationAddress.
					mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
					mPlaceBuyOrder.receiver_realname = receiverAddress.name;
					mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
					mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
				}
				// 设置图层，显示用户经纬度
				setPositionOnMap();
				// 停止定位服务
				mLocationClient.stop();

			}
		}

	};
	
	/**
	 * 获取一个定位服务的配置类 这里也可再设置为单例
	 * 
	 * @return
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and then reused; initLocationService also stores the returned object in this
		// field.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			// bd09ll returns coordinates in the system the Baidu map places markers in, so the fix
			// can go straight into a LatLng.
			mLocationClientOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
			// A span of 0 asks for one result per start, which matches the listener stopping the
			// client after its first fix.
			mLocationClientOption.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
			mLocationClientOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个Service，并放到了独立进程。设置是否在stop的时候杀死这个进程
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果
			mLocationClientOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果
			mLocationClientOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息
			mLocationClientOption.setOpenGps(true);
			mLocationClientOption.setProdName("daldanex");
		}

		return mLocationClientOption;
	}

	@Override
	public void onDestroyView() {
		baidu_mapview.setVisibility(View.GONE);
		// The map is destroyed together with the fragment's view, so it must not be used again
		// until a new view is created.
		baidu_mapview.onDestroy();
		super.onDestroyView();
	}

	
	@Override
	public void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		baidu_mapview.setVisibility(View.VISIBLE);
		baidu_mapview.onResume();
		super.onResume();
	}

	/**
	 * 录音超时计时器，到时自动结束录音
	 */
	public class SafeCountTimer extends CountDownTimer{
		
		/**
		 * Ticks are ignored; only onFinish acts.
		 */
		public SafeCountTimer(long millisInFuture,long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	     }

		@Override
		public void onTick(long millisUntilFinished) {
			
		}

		@Override
		public void onFinish() {
			// It acts only if the recorder is still running. stopRecoding returns the length, and
			// only a positive length is sent to the callback, which opens the order screen;
			// exceptions are printed and the screen stays put.
			if (voiceRecorderView.isRecording()) {
				try {
					int length = voiceRecorderView.stopRecoding();
					if (length > 0 && easeVoiceRecorderCallback != null) {
						easeVoiceRecorderCallback.onVoiceRecordComplete(voiceRecorderView.getVoiceFilePath(), length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * A new timer is created on each ACTION_DOWN; CANCEL and UP cancel the most recent one.
	 */
	SafeCountTimer safeCountTimer;
}
