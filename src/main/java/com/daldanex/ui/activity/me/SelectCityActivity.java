/*
 * Lets the user pick a city and returns it to the caller with RESULT_OK as the SELECTED_CITY
 * extra. onCreate only starts a single location request. The location listener records the located
 * city and then calls initData, which restores three recent cities from preferences, wires up the
 * side letter bar and the list, and requests the open-city list from the server. When that list
 * arrives, it is tagged with sort letters, sorted and displayed, and it is searched for the
 * located city to decide whether the located row is shown. Every selection path (a list item, the
 * located city or a recent city) goes through returnSelectedCity, which saves the recent cities
 * before finishing.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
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
import com.baidu.location.LocationClientOption.LocationMode;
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

public class SelectCityActivity extends BaseActivity {
    @ViewInject(R.id.lv_opencity)
    private ListView lv_open_city;

    @ViewInject(R.id.sb_indicator)
    private SideBar sb_indicator;
    @ViewInject(R.id.tv_selected_letter)
    private TextView tv_selected_letter;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.ll_location_city)
    private LinearLayout ll_location_city;
    @ViewInject(R.id.tv_recent_city1)
    private TextView tv_recent_city1;
    @ViewInject(R.id.tv_recent_city2)
    private TextView tv_recent_city2;
    @ViewInject(R.id.tv_recent_city3)
    private TextView tv_recent_city3;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.tv_located_city)
    private TextView tv_located_city;


    private Context mContext;
    /**
     * Open cities with their sort letters set, in display order. It stays null until the server
     * list arrives; the located-city click handles that case.
     */
    private List<OpenCityModel> mOpenCityList;
    private OpenCityAdapter mOpenCityAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * City reported by the location callback. Its name is "" after a failed fix, and its id is
     * filled in only when the name matches an open city.
     */
    private OpenCityModel mLocalCity=new OpenCityModel();
    private OpenCityModel mSelectedCity=new OpenCityModel();
    /**
     * Most-recent-first history of up to three cities, read from and written to preferences under
     * the recent_cityN_name and recent_cityN_id keys. An empty name marks an unused slot.
     */
    private OpenCityModel mRecentCity1=new OpenCityModel();
    private OpenCityModel mRecentCity2=new OpenCityModel();
    private OpenCityModel mRecentCity3=new OpenCityModel();
    public static int REQUEST_SELECT_CITY_CODE = 50;
    //定位
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ViewUtils.inject(this);
        mContext = this;
        // All interface setup waits for the location callback; nothing else is initialised here.
        initLocationService();

    }

    @Override
    protected void onDestroy() {
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }

    //定位完成后初始化界面数据
    private void initData() {
        // 获取最近访问的城市
        getRecentCity();
        // Both objects must exist before loadOpenCity's success callback runs, because fillData
        // and the sort there use them.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        tv_title_center.setText("选择城市");
        sb_indicator.setTextView(tv_selected_letter);
        sb_indicator
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Letter touches that happen before the list has arrived are ignored.
                        if (mOpenCityAdapter == null) {
                            return;
                        }
                        int position = mOpenCityAdapter
                                .getPositionForSection(s.charAt(0));
                        // -1 means no city starts with this letter, so the list stays where it is.
                        if (position != -1) {
                            lv_open_city.setSelection(position);
                        }
                    }
                });

        lv_open_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mSelectedCity = mOpenCityAdapter.getItem(position);
                LogUtils.e("regionID="+mSelectedCity.getId());
                // Rotates the recent cities by name. A city not already among the three moves to
                // the front and the oldest drops off: recents A, B, C plus a pick of D gives D, A,
                // B, while picking B leaves A, B, C unchanged. Empty slots have the name "", so
                // picking any named city fills the slots from the front.
                if (!mSelectedCity.getName().equals(mRecentCity1.getName())
                        && !mSelectedCity.getName().equals(mRecentCity2.getName())
                        && !mSelectedCity.getName().equals(mRecentCity3.getName())) {
                    mRecentCity3 = mRecentCity2;
                    mRecentCity2 = mRecentCity1;
                    mRecentCity1 = mSelectedCity;
                    tv_recent_city1.setText(mRecentCity1.getName());
                    tv_recent_city2.setText(mRecentCity2.getName());
                    tv_recent_city3.setText(mRecentCity3.getName());
                }
                // The rotated recents are written to preferences inside returnSelectedCity, before
                // the activity finishes.
                returnSelectedCity(mSelectedCity);
            }
        });
        // 首次加载开通城市
        loadOpenCity();
    }

    /**
     * 返回结果
     *
     * @param selectedCity
     *            位置城市对象
     */
    public void returnSelectedCity(OpenCityModel selectedCity) {
        // The recents are saved on every return, even when they did not change.
        saveRecentCity();
        Intent mIntent = new Intent();
        // The model object itself is put in the extra, so OpenCityModel has to be one of the types
        // putExtra accepts for objects.
        mIntent.putExtra("SELECTED_CITY", selectedCity);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    /**
     * 选择城市控件点击监听
     */
    @OnClick({R.id.iv_title_left, R.id.tv_located_city, R.id.tv_recent_city1, R.id.tv_recent_city2, R.id.tv_recent_city3})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_located_city:

                // "0" is the id returned when the list has not loaded or when no open city has the
                // located name.
                String cityId="0";
                if (mOpenCityList != null) {
                    // The loop has no break, so when several entries match, the last one's id
                    // wins. List names are trimmed here, unlike in the comparison in loadOpenCity.
                    for (OpenCityModel model:mOpenCityList) {
                        if (mLocalCity.getName().equals(model.getName().trim())) {
                            cityId=model.getId();
                        }
                    }
                }
                mSelectedCity.setName(mLocalCity.getName());
                mSelectedCity.setId(cityId);
                returnSelectedCity(mSelectedCity);
                break;
            case R.id.tv_recent_city1:
                // The stored recent model is returned as it is, id included. These rows are
                // visible only when their name is non-empty, as set in getRecentCity.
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
     * 获取最近访问的城市
     */
    private void getRecentCity() {
        // Missing keys read as "", which the checks below treat as an empty slot.
        mRecentCity1.setName(PreferencesUtils.getString(mContext, "recent_city1_name", ""));
        mRecentCity1.setId(PreferencesUtils.getString(mContext, "recent_city1_id", ""));
        mRecentCity2.setName(PreferencesUtils.getString(mContext, "recent_city2_name", ""));
        mRecentCity2.setId(PreferencesUtils.getString(mContext, "recent_city2_id", ""));
        mRecentCity3.setName(PreferencesUtils.getString(mContext, "recent_city3_name", ""));
        mRecentCity3.setId(PreferencesUtils.getString(mContext, "recent_city3_id", ""));

        if (mRecentCity1.getName().equals("")) {
            // INVISIBLE, rather than GONE, hides an empty slot while keeping the row's spacing.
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
     * 保存最近访问的城市
     */
    private void saveRecentCity() {
        // All three slots are written, including empty ones, so the stored order matches the
        // fields.
        PreferencesUtils.putString(mContext, "recent_city1_name", mRecentCity1.getName());
        PreferencesUtils.putString(mContext, "recent_city1_id", mRecentCity1.getId());
        PreferencesUtils.putString(mContext, "recent_city2_name", mRecentCity2.getName());
        PreferencesUtils.putString(mContext, "recent_city2_id", mRecentCity2.getId());
        PreferencesUtils.putString(mContext, "recent_city3_name", mRecentCity3.getName());
        PreferencesUtils.putString(mContext, "recent_city3_id", mRecentCity3.getId());
    }

    /**
     * 首次加载开通城市
     */
    private void loadOpenCity() {
        try {
            // Each callback outcome below, and the catch block, cancel this dialog.
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            RequestApi.postCommon_List(this, Constant.URL.GOODS_ADDRESS_OPENCITY, data,
                    new SimpleResultListener<List<OpenCityModel>>() {

                        @Override
                        public void onSuccess(List<OpenCityModel> lst_open_city) {
                            ToastUtils.cancelLoadingDialog();
                            // The application-wide open-city list is cleared and refilled with
                            // this response.
                            if(TGApplication.getInstance().mListOpenCity.size()!=0){
                                TGApplication.getInstance().mListOpenCity.clear();
                            }
                            TGApplication.getInstance().mListOpenCity.addAll(lst_open_city);
                            // fillData stores its result in mOpenCityList, which the sort and the
                            // adapter below then use.
                            fillData(lst_open_city);
                            Collections.sort(mOpenCityList, pinyinComparator);
                            mOpenCityAdapter = new OpenCityAdapter(SelectCityActivity.this,
                                    mOpenCityList);
                            lv_open_city.setAdapter(mOpenCityAdapter);
                            boolean bLocalCityInList=false;
                            // The first exact name match gives mLocalCity its id. When nothing
                            // matches (for example after a failed fix that left the name ""), the
                            // located-city row is hidden.
                            for (OpenCityModel city:lst_open_city) {
                                if (mLocalCity.getName().equals(city.getName())) {
                                    bLocalCityInList=true;
                                    mLocalCity.setId(city.getId());
                                    break;
                                }
                            }
                            if (!bLocalCityInList) {
                                ll_location_city.setVisibility(View.GONE);
                            }else{
                                ll_location_city.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            // On this non-success path, the server message is shown only when it
                            // is non-empty.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(SelectCityActivity.this.mContext, msg);
                            }
                        }

                        @Override
                        public void onFailure(String obj) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(SelectCityActivity.this.mContext, obj);
                        }

                        @Override
                        public void onException(String exception) {
                            ToastUtils.cancelLoadingDialog();
                            ToastUtils.showTextToast(SelectCityActivity.this.mContext, exception);
                        }

                    }, new OpenCityModel());

        } catch (Exception e) {
            // Reached only if building or sending the request throws synchronously; the generic
            // server error string is shown instead.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext,
                    getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 填充ListView控件
     *
     * @param lst_open_city
     *            开通城市列表
     * @return 按拼音首字母标记后的城市列表
     */
    private List<OpenCityModel> fillData(List<OpenCityModel> lst_open_city) {
        // The list is rebuilt on each call, but the models are not copied: setSortLetters changes
        // the received objects themselves.
        mOpenCityList = new ArrayList<OpenCityModel>();
        for (OpenCityModel model : lst_open_city) {
            String pinyin = characterParser.getSelling(model.getName());
            // Needs a non-empty string from getSelling. Its first character, upper-cased, becomes
            // the section letter: "beijing" gives "B", while a string starting with a digit or a
            // symbol gives "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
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
     * 初始化定位服务
     */
    private void initLocationService() {
        // The null guard means the client is created only once. It receives its listener and
        // options first and is started only after that.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }
    /**
     * 定位监听
     */
    private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.e("-----location-->" + (location != null ? String.valueOf(location.getLocType()) : "null"));
            // A null location or a server, network or criteria error counts as
            // failure. Any other type is treated as a fix and its city is used, or an empty name when
            // it has none.
            if (!Utils.isLocationFix(location)) {
                // On failure the name is cleared, so the open-city match later hides the located
                // row.
                tv_located_city.setText("定位失败");
                mLocalCity.setName("");
                // The client is stopped in both branches once the first result arrives.
                mLocationClient.stop();

            } else {
                // 获取经纬度
                TGApplication.getInstance()
                        .setLatitude(location.getLatitude());
                // Coordinates are stored on the application only when there is a fix; a failure
                // leaves any earlier values in place.
                TGApplication.getInstance().setLongitude(
                        location.getLongitude());
                tv_located_city.setText(location.getCity());
                mLocationClient.stop();
                // A fix without a city name is stored as "", so the name comparisons elsewhere do
                // not receive null.
                mLocalCity.setName(location.getCity() != null ? location.getCity() : "");
            }

            // Runs on success and failure alike, so the city list still loads when location fails.
            initData();
        }
    };

    /**
     * 定位监听参数
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // The options are built once and cached; later calls return the same object without
        // reapplying the settings.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption
                    .setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度

            mLocationClientOption.setCoorType("bd09ll");
            // 设置返回经纬度坐标类型
            // bd09ll：百度经纬度坐标

            mLocationClientOption.setScanSpan(0);
            // 设置发起定位请求的间隔，单位ms，0:单次定位

            mLocationClientOption.setIsNeedAddress(true);
            // 设置是否需要地址信息

            mLocationClientOption.setIsNeedLocationDescribe(true);
            // 设置是否需要地址描述

            mLocationClientOption.setNeedDeviceDirect(false);
            // 设置是否需要设备方向结果

            mLocationClientOption.setLocationNotify(false);
            // 设置是否当GPS有效时按照1S/1次频率输出GPS结果

            mLocationClientOption.setIgnoreKillProcess(true);
            // 设置stop时不杀死定位进程

            mLocationClientOption.setIsNeedLocationDescribe(true);
            // BDLocation.getLocationDescribe()中得到的地址描述

            mLocationClientOption.setIsNeedLocationPoiList(true);
            // 设置是否需要POI结果

            mLocationClientOption.SetIgnoreCacheException(false);

            mLocationClientOption.setOpenGps(true);
            // 设置是否使用gps

            mLocationClientOption.setProdName("daldanex");
            // 设置产品线名称
        }
        return mLocationClientOption;
    }
}
