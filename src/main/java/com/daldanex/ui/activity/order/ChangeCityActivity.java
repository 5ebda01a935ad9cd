/*
 * Presents the service cities sorted by pinyin initial with a letter side bar, plus the device's
 * located city and up to three recently chosen cities, and returns the picked city as an
 * OpenCityModel under SELECTED_CITY with RESULT_OK. onCreate only starts a Baidu location request.
 * The location callback records coordinates and the located city name, then calls initData, which
 * reads the recents from preferences, wires the side bar and list, and fetches the open cities
 * from the server. The fetched list also replaces TGApplication's shared mListOpenCity. Every
 * selection path goes through returnSelectedCity, which persists the three recents before
 * finishing.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.OpenCityAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.OpenCityModel;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.utils.CharacterParser;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PinyinComparator;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeCityActivity extends BaseActivity{
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.tv_selected_letter)
	private TextView tv_selected_letter;
	@ViewInject(R.id.sb_indicator)
	private SideBar sb_indicator;
	@ViewInject(R.id.lv_opencity)
	private ListView lv_open_city;
	@ViewInject(R.id.tv_located_city)
	private TextView tv_located_city;
	@ViewInject(R.id.tv_recent_city1)
	private TextView tv_recent_city1;
	@ViewInject(R.id.tv_recent_city2)
	private TextView tv_recent_city2;
	@ViewInject(R.id.tv_recent_city3)
	private TextView tv_recent_city3;
	@ViewInject(R.id.ll_location_city)
	private LinearLayout ll_location_city;

	private Context mContext;
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	private OpenCityAdapter mOpenCityAdapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private List<OpenCityModel> mOpenCityList;
	/**
	 * Holds the located city. Its name comes from the location callback and its id only from a
	 * name match in the fetched list, so it has no id until loadOpenCity succeeds with a match.
	 */
	private OpenCityModel mLocalCity = new OpenCityModel();
	private OpenCityModel mSelectedCity = new OpenCityModel();
	/**
	 * Most-recent-first slots that mirror the recent_cityN_name / recent_cityN_id preference keys;
	 * an empty name marks an unused slot.
	 */
	private OpenCityModel mRecentCity1 = new OpenCityModel();
	private OpenCityModel mRecentCity2 = new OpenCityModel();
	private OpenCityModel mRecentCity3 = new OpenCityModel();

	public static int REQUEST_SELECT_CITY_CODE = 0x32;

	private LinearLayout layoutNewAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_city);
		ViewUtils.inject(this);
		mContext = this;

		// Everything else on the screen is set up from the location callback, so the list and
		// recents appear only after a location result arrives, whether it succeeded or not.
		initLocationService();

	}

	private void initData() {
		layoutNewAdd = (LinearLayout) findViewById(R.id.layoutNewAdd);
		// Only the exact string "1" in Constants.isShow shows this block; any other value hides
		// it.
		layoutNewAdd.setVisibility(Constants.isShow.equals("1")?View.VISIBLE:View.GONE);

		getRecentCity();

		characterParser = CharacterParser.getInstance();
		// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();
		// 根据a-z进行排序源数据

		tv_title_center.setText(getResources().getString(R.string.change_city_title));
		sb_indicator.setTextView(tv_selected_letter);
		sb_indicator.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
						public void onTouchingLetterChanged(String s) {
							// 该字母首次出现的位置
							int position = mOpenCityAdapter.getPositionForSection(s
									.charAt(0));
							// getPositionForSection gives -1 when no city starts with that letter,
							// and the list is then left where it is.
							if (position != -1) {
								lv_open_city.setSelection(position);
							}

						}
					});
			lv_open_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mSelectedCity = mOpenCityAdapter.getItem(position);
					LogUtils.e("regionID="+mSelectedCity.getId());
					// Recents act as a most-recent-first list of three. With recents A, B, C,
					// choosing D gives D, A, B and drops C, while choosing B leaves the order
					// unchanged. Cities are compared by name, not by id.
					if (!mSelectedCity.getName().equals(mRecentCity1.getName()) && !mSelectedCity.getName().equals(mRecentCity2.getName()) && !mSelectedCity.getName().equals(mRecentCity3.getName())) {
						mRecentCity3 = mRecentCity2;
						mRecentCity2 = mRecentCity1;
						mRecentCity1 = mSelectedCity;
						tv_recent_city1.setText(mRecentCity1.getName());
						tv_recent_city2.setText(mRecentCity2.getName());
						tv_recent_city3.setText(mRecentCity3.getName());
					}
					// The selection is returned even when the recents were not changed.
					returnSelectedCity(mSelectedCity);
				}
			});
			loadOpenCity();
	}

	/**
	 * 选择城市后返回
	 *
	 * @param selectedCity
	 */
	public void returnSelectedCity(OpenCityModel selectedCity) {
		// Preferences are rewritten from the in-memory recents on every return, so a pick from the
		// recent row simply writes the same values back.
		saveRecentCity();
		Intent mIntent = new Intent();
		mIntent.putExtra("SELECTED_CITY", selectedCity);
		setResult(RESULT_OK, mIntent);
		this.finish();
	}

	@OnClick({ R.id.iv_title_left, R.id.tv_located_city, R.id.tv_recent_city1,
			R.id.tv_recent_city2, R.id.tv_recent_city3 })
	public void OnClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.tv_located_city:
				// The located row returns a city only after the callback has set a non-empty name;
				// its id is whatever the name match in loadOpenCity left, if any.
				if (!TextUtils.isEmpty(mLocalCity.getName())) {
					returnSelectedCity(mLocalCity);
				}
				break;
			case R.id.tv_recent_city1:
				// Recent slots are returned as stored, carrying only the name and id kept in
				// preferences.
				mSelectedCity = mRecentCity1;
				returnSelectedCity(mSelectedCity);
				break;
			case R.id.tv_recent_city2:
				mSelectedCity = mRecentCity2;
				returnSelectedCity(mSelectedCity);
				break;
			case R.id.tv_recent_city3:
				mSelectedCity = mRecentCity3;
				returnSelectedCity(mSelectedCity);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取最近三座城市
	 */
	private void getRecentCity() {
		// Missing keys default to "", which hides the matching slot below; INVISIBLE rather than
		// GONE keeps the slot's space in the row.
		mRecentCity1.setName(PreferencesUtils.getString(mContext,
				"recent_city1_name", ""));
		mRecentCity1.setId(PreferencesUtils.getString(mContext,
				"recent_city1_id", ""));
		mRecentCity2.setName(PreferencesUtils.getString(mContext,
				"recent_city2_name", ""));
		mRecentCity2.setId(PreferencesUtils.getString(mContext,
				"recent_city2_id", ""));
		mRecentCity3.setName(PreferencesUtils.getString(mContext,
				"recent_city3_name", ""));
		mRecentCity3.setId(PreferencesUtils.getString(mContext,
				"recent_city3_id", ""));
		if (mRecentCity1.getName().equals("")) {
			tv_recent_city1.setVisibility(View.INVISIBLE);
		} else {
			tv_recent_city1.setText(mRecentCity1.getName());
			tv_recent_city1.setVisibility(View.VISIBLE);
		}

		if (mRecentCity2.getName().equals("")) {
			tv_recent_city2.setVisibility(View.INVISIBLE);
		} else {
			tv_recent_city2.setText(mRecentCity2.getName());
			tv_recent_city2.setVisibility(View.VISIBLE);
		}

		if (mRecentCity3.getName().equals("")) {
			tv_recent_city3.setVisibility(View.INVISIBLE);
		} else {
			tv_recent_city3.setText(mRecentCity3.getName());
			tv_recent_city3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 保存最近三座城市
	 */
	private void saveRecentCity() {
		PreferencesUtils.putString(mContext, "recent_city1_name",
				mRecentCity1.getName());
		PreferencesUtils.putString(mContext, "recent_city1_id",
				mRecentCity1.getId());
		PreferencesUtils.putString(mContext, "recent_city2_name",
				mRecentCity2.getName());
		PreferencesUtils.putString(mContext, "recent_city2_id",
				mRecentCity2.getId());
		PreferencesUtils.putString(mContext, "recent_city3_name",
				mRecentCity3.getName());
		PreferencesUtils.putString(mContext, "recent_city3_id",
				mRecentCity3.getId());
	}

	/**
	 * 加载开通的城市
	 */
	private void loadOpenCity() {
		try {
			ToastUtils.showLoadingDialog(mContext);
			Map<String, Object> data = new HashMap<String, Object>();
			RequestApi.postCommon_List(this,
					Constant.URL.GOODS_ADDRESS_OPENCITY, data, new SimpleResultListener<List<OpenCityModel>>() {
						@Override
						public void onSuccess(List<OpenCityModel> lst_open_city) {
							ToastUtils.cancelLoadingDialog();
							// The shared list is emptied and refilled so it mirrors this response
							// for other code reading TGApplication's mListOpenCity.
							if(TGApplication.getInstance().mListOpenCity.size()!=0){
                                TGApplication.getInstance().mListOpenCity.clear();
                            }
                            TGApplication.getInstance().mListOpenCity.addAll(lst_open_city);
							// fillData tags the same model objects that the shared list holds, so
							// their sort letters are set there too; only mOpenCityList is then
							// sorted with the pinyin comparator.
							fillData(lst_open_city);
							Collections.sort(mOpenCityList, pinyinComparator);
							mOpenCityAdapter = new OpenCityAdapter(
									ChangeCityActivity.this, mOpenCityList);
							lv_open_city.setAdapter(mOpenCityAdapter);
							// Looks up the located city by exact name. A match copies the server
							// id into mLocalCity and shows the located row; no match hides the
							// row.
							boolean bLocalCityInList = false;
							for (OpenCityModel city : lst_open_city) {
								if (mLocalCity.getName().equals(city.getName())) {
									bLocalCityInList = true;
									mLocalCity.setId(city.getId());
									break;
								}
							}
							if (!bLocalCityInList) {
								ll_location_city.setVisibility(View.GONE);
							} else {
								ll_location_city.setVisibility(View.VISIBLE);
							}
						}
						@Override
						public void onSuccess(int code, String msg) {
							ToastUtils.cancelLoadingDialog();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showTextToast(mContext, msg);
							}
						}
						@Override
						public void onFailure(String obj) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, obj);
						}
						@Override
						public void onException(String exception) {
							ToastUtils.cancelLoadingDialog();
							ToastUtils.showTextToast(mContext, exception);
						}
					}, new OpenCityModel());
		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext,
					getResources().getString(R.string.server_http_error));
		}
	}
	/**
	 * 为ListView填充数据
	 */
	private List<OpenCityModel> fillData(List<OpenCityModel> lst_open_city) {
		// Builds a fresh list on each call and replaces the field the adapter is then built from.
		mOpenCityList = new ArrayList<OpenCityModel>();
		for (OpenCityModel model : lst_open_city) {
			// The first character of getSelling's result for the name, upper-cased, picks the
			// section. A name giving "B..." lands under "B", while a first character outside A–Z
			// lands under "#".
			String sortString = characterParser.getSelling(model.getName())
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				model.setSortLetters(sortString.toUpperCase());
			} else {
				model.setSortLetters("#");
			}
			mOpenCityList.add(model);
		}
		return mOpenCityList;
	}

	/**
	 * 初始化百度定位
	 */
	private void initLocationService() {
		// The null check keeps repeated calls from creating and starting a second client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClientOption = getDefaultLocationClientOption(); // 获得默认的定位参数
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Client and listener are handed to Utils.releaseLocation before the activity is torn
		// down.
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}

	/**
	 * 设置百度获取定位的基本配置信息
	 *
	 * @return LocationClientOption
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached in the field, so later calls return the same options object.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			// The coordinates this client delivers, which the callback stores in TGApplication,
			// are in the bd09ll system set here.
			mLocationClientOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
			mLocationClientOption.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
			mLocationClientOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
			mLocationClientOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
			mLocationClientOption.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
			mLocationClientOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
			mLocationClientOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
			mLocationClientOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
			mLocationClientOption.setOpenGps(true);// 可选，默认false,设置是否使用gps
			mLocationClientOption.setProdName("daldanex");
		}
		return mLocationClientOption;
	}

	// 定位结果监听
	private BDLocationListener mListener2 = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->"+(location != null ? location.getLocType() : "null"));
			// Any non-null result whose type is not 167 counts as usable. Its coordinates go to
			// TGApplication, where ExpressPickupOrderActivity's submit reads them, and its city
			// name, or "" when absent, becomes mLocalCity's name.
			if (location != null && location.getLocType() != 167) {
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				tv_located_city.setText(location.getCity());
				// The client is stopped on both branches once a result has arrived.
				mLocationClient.stop();
				mLocalCity.setName(location.getCity() != null ? location.getCity() : "");
			} else {
				// Without a usable result the located row is hidden and mLocalCity keeps its empty
				// name, so tapping it does nothing.
				ll_location_city.setVisibility(View.GONE);
				mLocationClient.stop();
			}
			// initData runs each time this callback fires, including after a failed location.
			initData();
		}
	};
}
