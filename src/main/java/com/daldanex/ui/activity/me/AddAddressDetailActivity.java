/*
 * Lets the user choose a detailed address on a Baidu map and returns it to the caller, editing the
 * Address parcel received under "EDIT_ADDRESS_DETAIL" in place. Startup starts a single location
 * fix, which fills locationAddress and may show the current-position row. It also wires the input
 * box so each text change runs a city-scoped POI search, whose filtered results feed the
 * suggestion dropdown. Picking a suggestion writes its name and coordinates into mAddress and
 * moves the marker. Confirm or the current-position row return mAddress under "ADDRESS_DETAIL"
 * with RESULT_OK; back returns RESULT_CANCELED. The click, location and search handlers all read
 * mAddress fields directly, so the caller must supply an Address.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.SuggestAddressAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AutoCompleteTextViewWithClearButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives POI search results itself, because initView registers this activity as the PoiSearch
 * listener.
 */
public class AddAddressDetailActivity extends BaseActivity implements
		OnGetPoiSearchResultListener {
	public static final String TAG = "AddAddressDetailActivity";
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_current_position)
	private TextView tv_current_position;
	@ViewInject(R.id.et_address_input)
	private AutoCompleteTextViewWithClearButton et_address_input;

	@ViewInject(R.id.baidu_mapview)
	public MapView baidu_mapview;
	@ViewInject(R.id.ll_current_position)
	private LinearLayout ll_current_position;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	public static int REQUEST_ADDRESS_DETAIL = 211;
	private Context mContext;
	private Bundle mBundle;

	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;

	public PoiSearch mPoiSearch = null;
	private SuggestAddressAdapter sugAdapter = null;
	private BitmapDescriptor positionIcon;
	private UiSettings mUiSettings;
	private BaiduMap mBaiduMap;
	/**
	 * True until the first successful search result arrives; that result re-enters the input text
	 * once, so the text-change listeners run again.
	 */
	private boolean isfirst = true;
	private String mStrAddress;
	private Address mAddress;
	/**
	 * Filled by the location callback and copied into mAddress when the current-position row is
	 * tapped; until a fix arrives it holds only Address defaults.
	 */
	private Address locationAddress = new Address();
	/**
	 * City of the latest usable fix, compared with mAddress.open_city_name to decide whether the
	 * current-position row is shown.
	 */
	private String mLocaleCity = "";

	/**
	 * The same list object is handed to sugAdapter, and onItemClick indexes it by dropdown
	 * position, so it is cleared and refilled in place rather than replaced.
	 */
	List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address_detail);
		ViewUtils.inject(this);

		mBundle = getIntent().getExtras();
		// This object is mutated by the handlers below and sent back as the result.
		mAddress = (Address) mBundle
				.getParcelable("EDIT_ADDRESS_DETAIL");
		// Must be set before initView, which uses it for the LocationClient and the suggestion
		// adapter.
		mContext = this;
		initView();
	}

	@Override
	public void onBackPressed() {
		// Routes system back through the title-bar handler, so it also ends with RESULT_CANCELED.
		iv_title_left.callOnClick();
	}

	@OnClick({ R.id.iv_title_left, R.id.btn_confirm, R.id.ll_current_position })
	public void onClick(View v) {
		Intent mIntent;
		// Local bundle shadows the mBundle field; the field keeps the incoming extras.
		Bundle mBundle;
		switch (v.getId()) {
		case R.id.iv_title_left:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ll_current_position:
			// Only address, coordinates and city come from the fix; name, phone and other fields
			// of mAddress are kept.
			mAddress.addr = locationAddress.addr;
			mAddress.lat = locationAddress.lat;
			mAddress.lng = locationAddress.lng;
			mAddress.open_city_name = locationAddress.open_city_name;

			mIntent = new Intent();
			mBundle = new Bundle();
			mBundle.putParcelable("ADDRESS_DETAIL", mAddress);
			mIntent.putExtras(mBundle);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.btn_confirm:
			// Requires non-blank input, but returns mAddress as it stands, that is, the incoming
			// values or the last picked suggestion, not the typed text.
			if (!TextUtils.isEmpty(et_address_input.getText().toString()
					.trim())) {
				mIntent = new Intent();
				mBundle = new Bundle();
				mBundle.putParcelable("ADDRESS_DETAIL", mAddress);
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);
				finish();

			}
			break;
		}
	}

	private void initView() {
		tv_title_center.setText("填写详细地址");
		LogUtils.e(TAG + mStrAddress);

		// 地图
		baidu_mapview.showScaleControl(true);
		// 需要放大缩小缩放级别等可以调用此方法显示缩放按钮
		baidu_mapview.showZoomControls(false);

		// 隐藏地图上的logo或缩放控件
		View child = baidu_mapview.getChildAt(1);
		if ((child != null)
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		// Starts the location client before mBaiduMap is set; the location callback never touches
		// the map.
		initLocationService();

		mBaiduMap = baidu_mapview.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 关闭地图俯拍功能
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 关闭地图指南针
		mUiSettings.setCompassEnabled(false);
		// 关闭地图旋转功能
		mUiSettings.setRotateGesturesEnabled(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);// 需要定位

		if (!(mAddress == null || TextUtils.isEmpty(mAddress.addr))) {
			// The pipe is escaped because split takes a regex; both branches keep the first
			// segment, so "Road 5|Block 2" shows "Road 5".
			String[] addressString = mAddress.addr.split("\\|");
			String strAddr;
			if (addressString != null && addressString.length > 1) {
				strAddr = addressString[0];
			} else {
				strAddr = addressString[0];
			}
			// Argument order is longitude first, then latitude.
			setPositionOnMap(mAddress.lng, mAddress.lat);
			// Runs before the TextWatcher and mPoiSearch exist, so filling the box here starts no
			// search.
			et_address_input.setText(strAddr);
		} 
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		sugAdapter = new SuggestAddressAdapter(mContext, suggestionInfos);
		et_address_input.setFilters(EditTextUtils.emojiFilters);
		// Dropdown filtering starts after a single typed character.
		et_address_input.setThreshold(1);
		et_address_input.setAdapter(sugAdapter);
		et_address_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		et_address_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Assumes the adapter shows suggestionInfos in the same order, so the position
				// maps to the same POI.
				PoiInfo suggestionInfo = suggestionInfos.get(position);
				// Setting the text fires afterTextChanged, which starts a new search for the
				// chosen name.
				et_address_input.setText("" + suggestionInfo.name);

				// open_city_name is left unchanged, so later searches stay in the same city.
				mAddress.addr = suggestionInfo.name;
				mAddress.lat = suggestionInfo.location.latitude;
				mAddress.lng = suggestionInfo.location.longitude;
				LogUtils.e("mAddress.lat" + mAddress.lat + "mAddress.lng"
						+ mAddress.lng);
				setPositionOnMap(mAddress.lng, mAddress.lat);

				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.isActive();
				imm.hideSoftInputFromWindow(
						et_address_input.getWindowToken(), 0);
				et_address_input.clearFocus();

			}
		});
		et_address_input
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		et_address_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clear button shows only while the box has focus and holds text.
				if (et_address_input.isClearButtonEnabled()) {
					et_address_input
							.setClearVisible(et_address_input.hasFocus()
									&& !TextUtils.isEmpty(et_address_input
											.getText().toString()));
				}

				// Every edit, including programmatic setText and append calls, sends a search for
				// the whole text in mAddress.open_city_name, at most 20 results per page; results
				// arrive later in onGetPoiResult.
				try {
					mPoiSearch
							.searchInCity((new PoiCitySearchOption())
									.city(mAddress.open_city_name)
									.keyword(
											et_address_input.getText()
													.toString())
									.pageCapacity(20));
				} catch (IllegalStateException e) {
					// Failures from the search call are only logged; typing continues unaffected.
					LogUtils.e("IllegalState Exception " + e.getMessage());
				} catch (IllegalArgumentException e) {
					LogUtils.e("IllegalArgumentException Exception "
							+ e.getMessage());
				}
			}

		});

	}

	/**
	 * Centres the map on the point at zoom 18 and draws a single fixed marker there.
	 */
	private void setPositionOnMap(double mLongitude, double mLatitude) {
		LatLng latLng = new LatLng(mLatitude, mLongitude);
		// Each call replaces earlier marker overlays with a new one.
		mBaiduMap.clear();
		// The previous icon is released only after clear() has removed the marker that drew it.
		if (positionIcon != null)
			positionIcon.recycle();
		positionIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.current_position_icon_big);
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
				.zoom(18.0f).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		MarkerOptions markerOptions = new MarkerOptions().position(latLng)
				.icon(positionIcon).zIndex(0).draggable(false);

		markerOptions.animateType(MarkerOptions.MarkerAnimateType.none);
		mBaiduMap.addOverlay(markerOptions);
	}

	private void initLocationService() {
		// Guard makes this idempotent, so the client is built and started at most once per
		// activity.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mLocationClientOption = getDefaultLocationClientOption();
			// Listener is registered before start() so the first fix reaches mListener2.
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}

	}

	public LocationClientOption getDefaultLocationClientOption() {
		// Built lazily once; scan span 0 requests a single fix, and address info is enabled
		// because the callback reads city, street and street number.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
			mLocationClientOption.setCoorType("bd09ll");
			mLocationClientOption.setScanSpan(0);// 若要周期定位，你可以将变成大于等于1000的数
			mLocationClientOption.setIsNeedAddress(true);// 设置是否需要地址信息
			mLocationClientOption.setIsNeedLocationDescribe(true);// 设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);// 设置是否当gps有效时按照1S1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);// 设置stop时是否不杀死定位进程
			mLocationClientOption.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
			mLocationClientOption.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
			mLocationClientOption.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
			mLocationClientOption.setOpenGps(true);// 设置是否开启Gps定位
			mLocationClientOption.setProdName("daldanex");// 设置产品线名称
		}
		return mLocationClientOption;
	}

	/**
	 * 实现定位回调监听
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			// Server-error fixes and fixes without a city are dropped without updating any view or
			// stopping the client.
			if (location.getLocType() == BDLocation.TypeServerError
					|| location.getCity() == null) {
				return;
			} else {
				mLocaleCity = location.getCity();
				// Example: city "A", street "B", number "7" shows "AB7", while
				// locationAddress.addr gets "B7" and area gets country+city+district.
				tv_current_position.setText(location.getCity()
						+ location.getStreet() + location.getStreetNumber());

				locationAddress.addr = location.getStreet()
						+ location.getStreetNumber();
				locationAddress.area = location.getCountry()
						+ location.getCity() + location.getDistrict();
				locationAddress.lat = location.getLatitude();
				locationAddress.lng = location.getLongitude();
				locationAddress.name = "";
				locationAddress.phone = "";
				locationAddress.region = "0";
				locationAddress.id = "";
				locationAddress.open_city_name = location.getCity();

				// Stores the coordinates on the application object for use elsewhere.
				TGApplication.getInstance().setLatitude(
						location.getLatitude());
				TGApplication.getInstance().setLongitude(
						location.getLongitude());

				// The shortcut row appears only when the located city equals the edited address's
				// city, so choosing it never switches city.
				if (mAddress.open_city_name.equals(mLocaleCity)) {
					ll_current_position.setVisibility(View.VISIBLE);
					ll_current_position.setClickable(true);
				} else {
					ll_current_position.setVisibility(View.GONE);
					ll_current_position.setClickable(false);
				}
				// Stops after the first usable fix, so this callback updates the views at most
				// once per start.
				mLocationClient.stop();// 关闭定位服务
				LogUtils.e(TAG + locationAddress.toString());
				ToastUtils.cancelLoadingDialog();
			}

			
		}
	};

	@Override
	public void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (baidu_mapview != null)
			baidu_mapview.onDestroy();

		if (positionIcon != null)
			positionIcon.recycle();
		if (mPoiSearch != null)
			mPoiSearch.destroy();
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		baidu_mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		baidu_mapview.onResume();
		super.onResume();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		LogUtils.e("onGetPoiResult");
		// 获取POI检索结果
		if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
			if (poiResult.isHasAddrInfo()) {
				LogUtils.e("-->hasAddressInfo");
			}
			if (poiResult.getAllPoi() != null) {
				LogUtils.e("--->" + poiResult.getAllPoi().size());
				// Cleared only after a successful result with a POI list, so errors leave the
				// previous suggestions showing.
				if (suggestionInfos != null && suggestionInfos.size() > 0)
					suggestionInfos.clear();
				// 遍历所有poi，筛选出本城市的公交站、地铁站和普通地点
				for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
					PoiInfo poi = poiResult.getAllPoi().get(i);
					LogUtils.e("--->" + poi.address + ",city=" + poi.city
							+ ",name=" + poi.name + "uid=" + poi.uid + "type="
							+ poi.type + "postCode=" + poi.postCode);
					if ((poi.type == PoiInfo.POITYPE.BUS_STATION
							|| poi.type == PoiInfo.POITYPE.POINT || poi.type == PoiInfo.POITYPE.SUBWAY_STATION)
							&& poi.city.equals(mAddress.open_city_name)) {
						suggestionInfos.add(poi);
					}
				}
				// Passes the same list back and notifies, so the dropdown redraws from the
				// refilled list.
				sugAdapter.setmList(suggestionInfos);
				sugAdapter.notifyDataSetChanged();
				// An empty filtered list shows a toast asking for a different road or estate name.
				if (suggestionInfos.size() == 0) {
					ToastUtils.showTextToast(mContext,"请更换道路或小区名重新搜索");
				}
			} else {
				LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
			}
			if (isfirst) {
				isfirst = false;
				// Clearing and re-appending the text fires two more searches, one with an empty
				// keyword and one with the original text.
				String ss=et_address_input.getText().toString();
				et_address_input.setText("");
				et_address_input.append(ss);
			}
		} else {
			LogUtils.e("onGetPoiResult Error");
		}
	}
}
