/*
 * Lets the user pick an address on a Baidu map and returns it to the calling activity. It centres
 * the map on the "lat"/"lng" intent extras, or looks up the "city" extra with a suggestion search
 * when they are absent, and it runs one location fix to fill a "current position" row. Each edit
 * of the address field starts a POI search in the "cityName" city, and the filtered results feed
 * the autocomplete dropdown. Picking an entry stores its name and coordinates and moves the
 * marker, and confirm returns them as an Address under "ADDRESS_DETAIL" with RESULT_OK. Any later
 * edit clears the coordinates, so confirm needs a fresh pick; the current-position row returns the
 * located address instead, and back or the left title icon cancels.
 */
package com.daldanex.ui.activity.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.baidu.mapapi.map.MarkerOptions.MarkerAnimateType;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.SuggestAddressAdapter;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.Address;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AutoCompleteTextViewWithClearButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述 百度地图——添加地址
 *
 */
public class AddAddressByBaiduMapActivity extends BaseFragmentActivity implements OnGetPoiSearchResultListener {

	/**
	 * Its lifecycle is forwarded from onResume, onPause and onDestroy; the map it hosts is what
	 * setPositionOnMap animates and marks.
	 */
	private MapView baidu_mapview;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor positionIcon;
	private UiSettings mUiSettings;
	/**
	 * lat and lng hold the raw "lat"/"lng" intent strings used only for the initial centring in
	 * initView.
	 */
	private String lat;
	private String lng;
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	/**
	 * lats and lngs hold the coordinates of the picked suggestion; onItemClick sets them,
	 * afterTextChanged nulls them, and confirm refuses to return while either is null.
	 */
	private String lats;
	private String lngs;
	/**
	 * Name of the last picked suggestion, returned as the address text on confirm.
	 */
	private String addressStr;
	private SuggestionSearch search;
	private PoiSearch mPoiSearch = null;

	private TextView tv_title_center;
	private AutoCompleteTextViewWithClearButton et_address_input;
	/**
	 * The same list object is handed to sugAdapter, filled by onGetPoiResult and indexed by
	 * onItemClick, so its order must match the dropdown rows.
	 */
	private List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();
	private SuggestAddressAdapter sugAdapter = null;
	private TextView tv_current_position;
	private LinearLayout ll_current_position;
	private Button btn_confirm;
	private ImageView iv_title_left;
	/**
	 * City of the last location fix, compared with the "cityName" extra to decide whether the
	 * current-position row is offered.
	 */
	private String mLocaleCity = "";
	/**
	 * Filled by the location listener and copied by the current-position click; before a fix
	 * arrives its fields keep their Address defaults.
	 */
	private Address locationAddress = new Address();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address_detail);
		// init must run first because initView uses the views it looks up, such as tv_title_center
		// and baidu_mapview.
		init();
		initView();

	}
	
	@Override
	public void onBackPressed() {
		// Routing back through the icon's click keeps one exit path, so both set RESULT_CANCELED
		// before finishing.
		this.iv_title_left.callOnClick();
		
	}


	private void init() {

		this.baidu_mapview = (MapView) findViewById(R.id.baidu_mapview);
		this.tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		this.et_address_input = (AutoCompleteTextViewWithClearButton) findViewById(R.id.et_address_input);
		this.tv_current_position = (TextView) findViewById(R.id.tv_current_position);
		this.ll_current_position = (LinearLayout) findViewById(R.id.ll_current_position);
		this.btn_confirm = (Button) findViewById(R.id.btn_confirm);
		this.iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		this.iv_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddAddressByBaiduMapActivity.this.setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		this.btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 未选择建议地址时没有经纬度，不能返回
				if (!TextUtils.isEmpty(et_address_input.getText().toString().trim()) && lats != null
						&& lngs != null) {
					// lats and lngs were built from doubles with "" + value, so parsing them back
					// restores the same numbers, e.g. "39.915" becomes 39.915.
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					Address mAddress = new Address();
					mAddress.addr = addressStr;
					mAddress.lat = Double.parseDouble(lats);
					mAddress.lng = Double.parseDouble(lngs);
					// The same key is used by the current-position click, so the caller reads both
					// results the same way.
					mBundle.putParcelable("ADDRESS_DETAIL", mAddress);
					mIntent.putExtras(mBundle);
					setResult(Activity.RESULT_OK, mIntent); // 返回结果到上一个Activity
					finish();
				}
			}
		});
		this.ll_current_position.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only addr, lat, lng and open_city_name are copied; area, region, name, phone and
				// id set by the listener are not returned.
				Address mAddress = new Address();
				mAddress.addr = locationAddress.addr;
				mAddress.lat = locationAddress.lat;
				mAddress.lng = locationAddress.lng;
				mAddress.open_city_name = locationAddress.open_city_name;
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ADDRESS_DETAIL", mAddress);
				mIntent.putExtras(mBundle);
				setResult(Activity.RESULT_OK, mIntent); // 返回结果到上一个Activity
				finish();
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void initView() {

	
			
		// Must exist before searchAddressByCode is called further down, which registers its
		// listener on it.
		search = SuggestionSearch.newInstance();
		tv_title_center.setText("填写详细地址");
		// 比例尺
		baidu_mapview.showScaleControl(true);
		// 隐藏缩放控制器
		baidu_mapview.showZoomControls(false);
		// 隐藏logo
		View child = baidu_mapview.getChildAt(1);
		// The type check limits the hide to an image or zoom control at index 1, so a different
		// view in that slot stays visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls))
			child.setVisibility(View.INVISIBLE);
		// 启动定位服务
		initLocationService();
		// Assigned before setPositionOnMap can run, both at the initial centring below and in the
		// async suggestion and item callbacks.
		mBaiduMap = baidu_mapview.getMap();
		// 设置地图显示参数
		mUiSettings = mBaiduMap.getUiSettings();
		// 禁止俯视手势操作地图
		mUiSettings.setOverlookingGesturesEnabled(false);
		// 隐藏指南针
		mUiSettings.setCompassEnabled(false);
		// 是否允许旋转地图 true : 允许旋转地图 false : 禁止旋转地图
		mUiSettings.setRotateGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		System.out.println(lng + "获取到的经纬度是" + lat + "==" + getIntent().getStringExtra("cityName"));
		// If either extra is missing or empty the "city" extra is used as both keyword and city;
		// otherwise, for lat "39.9" and lng "116.4", setPositionOnMap(116.4, 39.9) builds
		// LatLng(39.9, 116.4).
		if (CommonUtil.isEmpty(lat) || CommonUtil.isEmpty(lng)) {
			searchAddressByCode(getIntent().getStringExtra("city"), getIntent().getStringExtra("city"));
		} else {
			setPositionOnMap(Double.parseDouble(lng), Double.parseDouble(lat));
		}
		// The text watcher is added later in this method, so this setText does not start a POI
		// search.
		et_address_input.setText(getIntent().getStringExtra("city"));
		// Created after the setText above and before the watcher below, so every afterTextChanged
		// has a search object to use.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		sugAdapter = new SuggestAddressAdapter(AddAddressByBaiduMapActivity.this, suggestionInfos);
		et_address_input.setFilters(EditTextUtils.emojiFilters); // 创建表情过滤器

		// Dropdown filtering starts from the first typed character.
		et_address_input.setThreshold(1);
		et_address_input.setAdapter(sugAdapter);

		et_address_input.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		et_address_input.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes suggestionInfos directly, relying on the adapter showing that
				// list in the same order.
				PoiInfo suggestionInfo = suggestionInfos.get(position);
				// This setText fires afterTextChanged, which nulls lats and lngs and starts a new
				// search, so the coordinates must be stored after this line or confirm would
				// always refuse.
				et_address_input.setText("" + suggestionInfo.name);
				addressStr = suggestionInfo.name;
				// Stored as strings and parsed back to double in the confirm handler.
				lats = "" + suggestionInfo.location.latitude;
				lngs = "" + suggestionInfo.location.longitude;
				setPositionOnMap(suggestionInfo.location.longitude, suggestionInfo.location.latitude);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.isActive();
				imm.hideSoftInputFromWindow(et_address_input.getWindowToken(), 0);
				et_address_input.clearFocus();
			}
		});
		et_address_input.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 文本输入监听器
		et_address_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field has focus and holds text.
				if (et_address_input.isClearButtonEnabled()) {
					et_address_input.setClearVisible(
							et_address_input.hasFocus() && !TextUtils.isEmpty(et_address_input.getText().toString()));
				}
				// Any edit invalidates the previous pick, so confirm works only after a suggestion
				// is chosen for the current text.
				lats = null;
				lngs = null;
				// Searches the "cityName" extra city for up to 20 results per page; results arrive
				// asynchronously in onGetPoiResult, and the two SDK exceptions are only logged.
				try {
					mPoiSearch.searchInCity(new PoiCitySearchOption()
							.city(getIntent().getStringExtra("cityName"))
							.keyword(et_address_input.getText().toString()).pageCapacity(20));
				} catch (IllegalStateException e) {
					LogUtils.e("IllegalState Exception " + e.getMessage());
				} catch (IllegalArgumentException ex) {
					LogUtils.e("IllegalArgumentException Exception " + ex.getMessage());
				}

			}
		});

	}

	/**
	 * 关键字搜索地图建议
	 * 
	 * @param keyWord
	 * @param city
	 */
	private void searchAddressByCode(String keyWord, String city) {
		// The listener is replaced on each call; only the first suggestion that has a point moves
		// the map, and an empty or pointless result leaves it unchanged.
		search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult suggestionResult) {
				if (null != suggestionResult && suggestionResult.getAllSuggestions() != null) {
					List<SuggestionInfo> list = suggestionResult.getAllSuggestions();
					if (list.size() > 0 && list.get(0).pt != null) {
						setPositionOnMap(list.get(0).pt.longitude, list.get(0).pt.latitude);
					}
				}
			}
		});

		// Asynchronous; the map moves only when the callback above fires.
		search.requestSuggestion(new SuggestionSearchOption().keyword(keyWord).city(city));
	}

	/**
	 * 设置图片显示在地图上
	 * 
	 * @param lng
	 * @param lat
	 */
	private void setPositionOnMap(double lng, double lat) {

		System.out.println(lng + "获取到的经纬度是" + lat);
		LatLng ll = new LatLng(lat, lng);
		// Parameters arrive as (lng, lat) while LatLng takes (lat, lng), so callers pass longitude
		// first.
		positionIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_position_icon_big);
		// 改变缩放后，需要立即刷新地图
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18).build();
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(statusUpdate);
		// 添加覆盖物
		MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(positionIcon).zIndex(0).draggable(false);
		markerOptions.animateType(MarkerAnimateType.none);
		// Clearing removes every overlay, so only the newest marker remains on the map.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(markerOptions);
	}

	/**
	 * 开始定位
	 */
	private void initLocationService() {
		// The null check keeps a second call from creating and starting another client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClientOption = getDefaultLocationClientOption();
			// The listener is registered before start so the first fix reaches it.
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	/**
	 * Built once and cached in mLocationClientOption; later calls return the same object.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			// 可选：设置定位模式，可选的定位模式有三种：高精度、低功耗、仅用设备。默认为高精度模式
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// 可选：设置返回经纬度坐标类型，默认gcj02
			// gcj02：国测局坐标系； // bd09ll：百度经纬度坐标系；
			// bd09：百度墨卡托坐标系；
			// 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
			mLocationClientOption.setCoorType("bd09ll");
			// 可选：设置发起定位请求的间隔，int类型，单位ms
			mLocationClientOption.setScanSpan(0);
			// 可选：设置定位结果是否包含地址信息，默认不包含
			mLocationClientOption.setIsNeedAddress(true);
			// 可选
			mLocationClientOption.setIsNeedLocationDescribe(true);
			// 可选 设置是否需要设备方向结果
			mLocationClientOption.setNeedDeviceDirect(false);
			// 可选 默认false 设置是否当gps有效时按照1s1次频率输出
			// GPS结果
			mLocationClientOption.setLocationNotify(false);
			// 可选 默认false 定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
			mLocationClientOption.setIgnoreKillProcess(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			// 可选 默认false;定位SDK是否需要返回一个POI的列表
			mLocationClientOption.setIsNeedLocationPoiList(true);
			// 可选；默认false;设置是否收集CRASH信息，默认收集
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true); // 打开gps
			mLocationClientOption.setProdName("daldanex");

		}
		return mLocationClientOption;
	}

	/**
	 * 定位监听器
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// On a failed fix nothing is updated, and the loading dialog is not cancelled here.
			if (Utils.isLocationFix(location)) {
				// Only fixes accepted by Utils.isLocationFix reach here; each field below is
				// overwritten from that one fix.
				mLocaleCity = location.getCity();
				tv_current_position.setText(location.getCity() + location.getStreet() + location.getStreetNumber());
				locationAddress.addr = location.getStreet() + location.getStreetNumber();
				locationAddress.area = location.getCountry() + location.getCity() + location.getDistrict();
				locationAddress.lat = location.getLatitude();
				locationAddress.lng = location.getLongitude();
				locationAddress.name = "";
				locationAddress.phone = "";
				// region, name, phone and id get fixed placeholder values because a located
				// address has none of them.
				locationAddress.region = "0";
				locationAddress.id = "";
				locationAddress.open_city_name = location.getCity();
				// The fix is also stored app-wide through TGApplication, not just in this screen.
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				// The row is offered only when the located city equals the "cityName" extra, e.g.
				// "cityName" A with a fix in A shows it, while a fix in B hides it and makes it
				// unclickable.
				if (!CommonUtil.isEmpty(getIntent().getStringExtra("cityName"))
						&& getIntent().getStringExtra("cityName").equals(mLocaleCity)) {
					ll_current_position.setVisibility(View.VISIBLE);
					ll_current_position.setClickable(true);

				} else {
					ll_current_position.setVisibility(View.GONE);
					ll_current_position.setClickable(false);
				}
				// Stopped after the first accepted fix, so the row and locationAddress reflect
				// that single fix.
				mLocationClient.stop();
				ToastUtils.cancelLoadingDialog();

			}
		}

	};

	@Override
	protected void onResume() {
		// The map view resumes before the activity's own resume and pauses before its pause.
		baidu_mapview.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		baidu_mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location client and listener are released and both searches destroyed before the map
		// view itself.
		Utils.releaseLocation(mLocationClient, mListener2);
		mPoiSearch.destroy();
		search.destroy();
		baidu_mapview.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}


	/**
	 * Lets the text reset at the end of onGetPoiResult run only for the first successful result.
	 */
	private boolean isfirst=true;
	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		LogUtils.e("onGetPoiResult");
		// On a search error the previous list and dropdown stay as they were.
		if (!poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
			LogUtils.e("onGetPoiResult Error");
			return;
		} else {
			if (poiResult.isHasAddrInfo())
			LogUtils.e("-->hasAddressInfo");
			if (poiResult.getAllPoi() != null) {
				LogUtils.e("--->" + poiResult.getAllPoi().size());

				// Old suggestions are dropped, so each result replaces the list rather than adding
				// to it.
				if (null != suggestionInfos && suggestionInfos.size() > 0) {
					suggestionInfos.clear();
				}
				for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
					PoiInfo poi = poiResult.getAllPoi().get(i);
					LogUtils.e("--->" + poi.address + ",city=" + poi.city + "," + "name=" + poi.name + "uid=" + poi.uid
							+ "type=" + poi.type + "postCode=" + poi.postCode);
					// Keeps only ordinary points, bus stations and subway stations in the
					// "cityName" city; e.g. 20 results with 5 in another city leave at most 15.
					if ((poi.type==PoiInfo.POITYPE.BUS_STATION||poi.type==PoiInfo.POITYPE.POINT||poi.type==PoiInfo.POITYPE.SUBWAY_STATION)&&poi.city.equals(getIntent().getStringExtra("cityName"))) {
						suggestionInfos.add(poi);
					}
				}

				// The adapter is given the refilled shared list and told to redraw.
				sugAdapter.setmList(suggestionInfos);
				sugAdapter.notifyDataSetChanged();
				// The toast appears when filtering removed every result, including a page that had
				// results from other cities only.
				if (suggestionInfos.size() == 0)
					ToastUtils.showTextToast(AddAddressByBaiduMapActivity.this, "请更换道路或小区名重新搜索");
			} else {
				LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
			}
			// Clearing and re-appending the same text fires afterTextChanged twice, which nulls
			// lats/lngs, starts two more searches and makes the field filter again against the now
			// filled adapter.
			if (isfirst) {
				isfirst = false;
				String ss = et_address_input.getText().toString();
				et_address_input.setText("");
				et_address_input.append(ss);
			}
		}

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}
}
