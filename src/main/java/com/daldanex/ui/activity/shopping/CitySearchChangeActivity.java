/*
 * Lets the user pick a city from a list sent by the server and returns that city to the calling
 * activity as a result. On creation it shows the recent-city history from shared preferences and
 * wires clicks and a search box. It then posts the coordinates already stored in TGApplication to
 * fetch the city list, and starts a location request whose client stops after its first result.
 * The network callback stores the raw body in a field and posts message 17 to the handler. The
 * handler parses and sorts the body on the main thread into cityList, the same list the adapter
 * shows. Each selection path sets selectedCityId and then calls returnSelectedCity, which updates
 * the history and finishes.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.SortAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.HomeCityInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.PinnedHeaderListView;
import com.daldanex.ui.activity.shopping.tools.PinyinComparator;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市切换界面
 */

public class CitySearchChangeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RelativeLayout layout_back;
	private PinnedHeaderListView listView;
	private List<HomeCityInfo> cityList;
	private SortAdapter adapter;
	public static int REQUEST_SELECT_CITY_CODE = 51;
	private TextView tv_located_city;
	/**
	 * These two are set together from the chosen cityList entry just before returnSelectedCity,
	 * which puts selectedCityId into the result.
	 */
	private String mSelectedCity;
	private String selectedCityId;
	private LinearLayout ll_location_city;
	/**
	 * Preferences file named by Constants.loginInfo; key SAVECITY holds up to three recent city
	 * names, each followed by a comma, oldest first.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private TextView tv_recent_city1, tv_recent_city2, tv_recent_city3;
	private EditText etSearchCity;
	private LocationClientOption mLocationClientOption;
	private LocationClient mLocationClient;
	/**
	 * Raw response body, handed from the network callback thread to the handler.
	 */
	private String currentCityStr;
	private TextView tvCurrentCity;
	private String regionId;
	private JSONArray jsonArray;
	private TextView[] tvCityyNames;
	/**
	 * Timer and task of the pending search; both are replaced on each edit and cancelled on
	 * destroy.
	 */
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_change_city_view);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending search so its task cannot scroll the list after the activity is
		// gone, then releases the location client and its listener.
		cancelSearchTask();
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}

	private void init() {
		initView();
		initListener();
		// initData sends the city-list request with the coordinates already stored in
		// TGApplication. The location fix that updates them only arrives after initLocationService
		// starts, so it does not affect this request.
		initData();
		initLocationService();
	}

	/**
	 * 初始化视图布局
	 */
	private void initView() {
		listView = (PinnedHeaderListView) findViewById(R.id.listView);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tv_located_city = (TextView) findViewById(R.id.tv_located_city);
		ll_location_city = (LinearLayout) findViewById(R.id.ll_location_city);
		tv_recent_city1 = (TextView) findViewById(R.id.tv_recent_city1);
		tv_recent_city2 = (TextView) findViewById(R.id.tv_recent_city2);
		tv_recent_city3 = (TextView) findViewById(R.id.tv_recent_city3);
		tvCurrentCity = (TextView) findViewById(R.id.tvCurrentCity);
		etSearchCity = (EditText) findViewById(R.id.etSearchCity);
		shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
		editor = shared.edit();
		String cityName = shared.getString("SAVECITY", "");
		System.out.println("获取到的城市保存接口数据" + cityName);
		// Example: "A,B," splits to [A, B] because split drops trailing empty strings, and the
		// labels show them newest first, B then A. An empty value splits to one empty name, so no
		// label is shown.
		String[] names = cityName.split(",");
		tvCityyNames = new TextView[]{tv_recent_city1, tv_recent_city2, tv_recent_city3};
		// The stored order is oldest first, so each branch fills the first label from the last
		// name.
		if (names.length == 1 && !CommonUtil.isEmpty(names[0])) {
			tv_recent_city1.setVisibility(View.VISIBLE);
			tv_recent_city1.setText(names[0]);
		} else if (names.length == 2) {
			tv_recent_city1.setVisibility(View.VISIBLE);
			tv_recent_city2.setVisibility(View.VISIBLE);
			tv_recent_city1.setText(names[1]);
			tv_recent_city2.setText(names[0]);
		} else if (names.length == 3) {
			tv_recent_city1.setVisibility(View.VISIBLE);
			tv_recent_city2.setVisibility(View.VISIBLE);
			tv_recent_city3.setVisibility(View.VISIBLE);
			tv_recent_city1.setText(names[2]);
			tv_recent_city2.setText(names[1]);
			tv_recent_city3.setText(names[0]);
		}

	}

	/**
	 * 控件点击事件设置
	 */
	private void initListener() {
		layout_back.setOnClickListener(this);
		tv_located_city.setOnClickListener(this);
		tv_recent_city1.setOnClickListener(this);
		tv_recent_city2.setOnClickListener(this);
		tv_recent_city3.setOnClickListener(this);
		etSearchCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending search first, so only the last edit within the
				// delay runs; clearing the box leaves no search scheduled.
				String character = s.toString().trim();
				cancelSearchTask();
				if (!TextUtils.isEmpty(character) && character != null) {
					Log.v("dev_user", "character = " + character);
					// The delay is 5 milliseconds, as Timer.schedule takes milliseconds.
					scheduleSearchTask(character, 5);
				}
			}
		});
	}

	/**
	 * 删除搜索任务
	 */
	private void cancelSearchTask() {
		if (timerTask != null) {
			// Timer.cancel also ends the timer's thread, and a cancelled Timer cannot take new
			// tasks, so scheduleSearchTask always creates a new one.
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private void scheduleSearchTask(String character, long time) {
		cancelSearchTask();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// A TimerTask runs on the timer's own thread, so the list is read and scrolled on
				// the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Matches by substring on each name, and every matching position gets its
						// own scroll call.
						for (int i = 0; i < cityList.size(); i++) {
							if (cityList.get(i).name.contains(character)) {
								System.out.println("获取到的指定目录是" + i);
								listView.smoothScrollToPosition(i);
							}
						}
					}
				});
			}
		};
		timer.schedule(timerTask, time);
	}

	/**
	 * 初始化列表数据
	 */
	private void initData() {
		cityList = new ArrayList<>();
		// The inflated header becomes the pinned header, and the adapter also receives the list's
		// scroll events.
		View HeaderView = getLayoutInflater().inflate(R.layout.listview_item_header, listView, false);
		listView.setPinnedHeader(HeaderView);
		// The adapter holds the same cityList instance that the handler later clears and refills,
		// so click positions index cityList directly.
		adapter = new SortAdapter(this, cityList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedCity = cityList.get(position).name;
				selectedCityId = cityList.get(position).region_id;
				returnSelectedCity(mSelectedCity);

			}
		});
		getCurrentCityListInfo();
	}

	/**
	 * 选择返回
	 */
	public void returnSelectedCity(String selectedCity) {
		String str = shared.getString("SAVECITY", "");
		// contains tests for the whole comma-delimited name. A name already present is neither
		// added again nor moved.
		if (!("," + str).contains("," + selectedCity + ",")) {
			str = str + selectedCity + ",";
		}
		// Example: saved "A,B,C," plus D becomes "A,B,C,D,", which splits to 4 names. "A," is
		// removed, leaving "B,C,D,". list[0] is always at the start of str.
		String[] list = str.split(",");
		// 最多保留三个最近城市
		if (list.length > 3) {
			str = str.substring(list[0].length() + 1);
		}
		editor.putString("SAVECITY", str);
		// commit writes synchronously before finish, so the next time this screen opens it reads
		// the new history.
		editor.commit();
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("SELECTED_CITY", selectedCity);
		// selectedCityId is read from the field, so callers must set it before this call.
		bundle.putString("SELECTED_CITY_ID", selectedCityId);
		// Callers read both values from the bundle stored under the "data" extra.
		mIntent.putExtra("data", bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.tv_located_city:
				// The located city counts only if its text equals a loaded city name exactly.
				// Before the list loads, or when no name matches, the click does nothing.
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).name.equals(tv_located_city.getText().toString())) {
						mSelectedCity = cityList.get(i).name;
						selectedCityId = cityList.get(i).region_id;
						returnSelectedCity(mSelectedCity);
					}
				}
				break;
			case R.id.tv_recent_city1:
				// Recent-city labels resolve the same way, so a saved name that is missing from
				// the current list is ignored.
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).name.equals(tv_recent_city1.getText().toString())) {
						mSelectedCity = cityList.get(i).name;
						selectedCityId = cityList.get(i).region_id;
						returnSelectedCity(mSelectedCity);
					}
				}

				break;
			case R.id.tv_recent_city2:
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).name.equals(tv_recent_city2.getText().toString())) {
						mSelectedCity = cityList.get(i).name;
						selectedCityId = cityList.get(i).region_id;
						returnSelectedCity(mSelectedCity);
					}
				}

				break;
			case R.id.tv_recent_city3:
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).name.equals(tv_recent_city3.getText().toString())) {
						mSelectedCity = cityList.get(i).name;
						selectedCityId = cityList.get(i).region_id;
						returnSelectedCity(mSelectedCity);
					}
				}
				break;

		}
	}

	/**
	 * 获取当前城市数据
	 */
	private void getCurrentCityListInfo() {
		FormBody.Builder params = new FormBody.Builder();
		// The coordinates are the ones last stored in TGApplication, turned into strings by
		// concatenation.
		params.add("lat", TGApplication.getInstance().getLatitude() + "");
		params.add("lng", TGApplication.getInstance().getLongitude() + "");
		// The loading dialog is closed in both callbacks.
		ToastUtils.showLoadingDialog(this);
		HttpUtil.getInstance().post(Constants.getCurrentPosition,
				params, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(e)) {
							Log.e("error", e.toString());
						}

					}

					@Override
					public void onResponse(Call call, final Response response) throws IOException {
						ToastUtils.cancelLoadingDialog();
						if (!CommonUtil.isEmpty(response)) {
							// Reads the whole body as UTF-8 on the OkHttp callback thread and
							// leaves the parsing to the handler.
							currentCityStr = new String(response.body().bytes(), "utf-8");
							handler.sendEmptyMessage(17);
						}
					}
				});
	}

	/**
	 * Created without a Looper argument while the activity is constructed, so it runs on the main
	 * thread's Looper. It handles only message 17.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 17) {
				try {

					JSONObject jsonObject = new JSONObject(currentCityStr);
					System.out.println("获取到的当前城市列表数据是" + currentCityStr);
					// The list is replaced only when the code equals Constants.successCode and a
					// cityList array is present. Any other code shows the server's msg, and a body
					// that is not JSON is only logged.
					if (jsonObject.optString("code").equals(Constants.successCode)) {
						jsonArray = jsonObject.optJSONArray("cityList");
						if (jsonArray != null) {
							cityList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								HomeCityInfo info = new HomeCityInfo();
								info.parseData(jsonArray.optJSONObject(i));
								cityList.add(info);
							}
							// Sorted with PinyinComparator before the adapter refresh, so list
							// positions and click positions follow the sorted order.
							Collections.sort(cityList, new PinyinComparator());
							adapter.updateListView(cityList);
							regionId = jsonObject.optString("region_id");
						}
					} else {
						CommonUtil.toast(jsonObject.optString("msg"), CitySearchChangeActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * init location service
	 */
	private void initLocationService() {
		// Creates the client only once; a second call does nothing.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	/**
	 * get the location option
	 * 
	 * @return LocationClientOption
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached in the field, so later calls return the same object.
		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocationClientOption.setCoorType("bd09ll");
			mLocationClientOption.setScanSpan(0);
			mLocationClientOption.setIsNeedAddress(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setNeedDeviceDirect(false);
			mLocationClientOption.setLocationNotify(false);
			mLocationClientOption.setIgnoreKillProcess(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setIsNeedLocationPoiList(true);
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true);
			mLocationClientOption.setProdName("demoapp");

		}
		return mLocationClientOption;
	}

	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("-----location-->" + (location != null ? location.getLocType() : ""));
			// Server, network and criteria errors are not used.
			if (Utils.isLocationFix(location)) {
				// A fix updates the shared coordinates for later requests; the city list here was
				// already requested with the older ones.
				TGApplication.getInstance().setLatitude(location.getLatitude());
				TGApplication.getInstance().setLongitude(location.getLongitude());
				tv_located_city.setText(location.getCity());
				tvCurrentCity.setText("当前：" + location.getCity());
				tvCurrentCity.setVisibility(View.VISIBLE);
				// The client is stopped on both branches, so only the first result is acted on.
				mLocationClient.stop();
			} else {
				// Without a fix, the located-city row and the current-city label are hidden.
				ll_location_city.setVisibility(View.GONE);
				tvCurrentCity.setVisibility(View.GONE);
				mLocationClient.stop();
			}
		}
	};
}
