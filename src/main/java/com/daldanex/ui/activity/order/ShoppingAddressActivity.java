/*
 * Lets the user choose an order address on a Baidu map and returns it to the caller as an Address
 * in the result Intent. onCreate reads the incoming Address and address type, then initView builds
 * the search objects, the suggestion dropdown and the map. It then either restores the saved
 * "address|number" text or geocodes the default city. Typing runs a city POI search whose filtered
 * results fill the dropdown, and picking a suggestion sets the coordinates and moves the marker.
 * Dragging the map after a touch takes the map centre as the coordinates and reverse-geocodes it
 * into the text field. All paths write into the shared mAddress, which the confirm button
 * validates and returns.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.daldanex.adapter.HistoryAddressAdapter;
import com.daldanex.adapter.SuggestAddressAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.bean.OpenCityModel;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AutoCompleteTextViewWithClearButton;
import com.daldanex.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both search listener interfaces so that initPoiSeach and initGeoCoder can register
 * this activity itself, and every POI, geocode and reverse-geocode result arrives in the callbacks
 * below on this instance.
 */
public class ShoppingAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
    public static final String TAG = "ShoppingAddressActivity";
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;
    @ViewInject(R.id.et_address_input)
    public AutoCompleteTextViewWithClearButton et_address_input;

    @ViewInject(R.id.et_address_number)
    private ClearEditText et_address_number;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.tv_mask)
    private TextView tv_mask;
    @ViewInject(R.id.baidu_mapview)
    public MapView baidu_mapview;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private Bundle mBundle;
    /**
     * Filled only by the location listener from the first accepted fix. Its coordinates go to the
     * application object and the my-location marker; it is never returned to the caller.
     */
    private Address locationAddress = new Address();
    /**
     * The address being edited and finally returned. A lat or lng of 0.0 marks "no valid point",
     * and confirm refuses a non-empty address in that state.
     */
    private Address mAddress;
    private Context mContext;
    private BitmapDescriptor mbdReceiver;
    private BitmapDescriptor mbdSender;
    private BitmapDescriptor mbdMyLocation;
    private LocationClientOption mLocationClientOption;
    private LocationClient mLocationClient;
    private HistoryAddressAdapter mHistoryAddressAdapter;

    /**
     * strAddr and strNum hold the text of the two fields as last loaded or confirmed. initView
     * sets both in either branch, so they are non-null when confirm compares against them.
     */
    private String strAddr;
    private String strNum;

    private Marker mMyLocationMarker;
    private Marker mReceiverMarker;
    private Marker mSenderMarker;

    //      获取检索建议
    public PoiSearch mPoiSearch = null;
    /**
     * Used for two things: forward-geocoding the default city when no address was passed, and
     * reverse-geocoding the map centre after a drag. Results come back to onGetGeoCodeResult and
     * onGetReverseGeoCodeResult.
     */
    public GeoCoder mGeoCoderSearch = null;

    /**
     * Built in initAutoCompleteTextView over the same suggestionInfos list that onGetPoiResult
     * refills and onItemClick indexes by position, so the dropdown rows and the list entries stay
     * aligned.
     */
    private SuggestAddressAdapter sugAdapter = null;
    /**
     * Stays true until the first successful POI result, which triggers a one-time re-set of the
     * input text in onGetPoiResult.
     */
    private boolean isfirst = true;
    /**
     * Read from preferences in initView with an empty default. It is the city name for the startup
     * geocode, the city of every POI search, and the filter that POI results must match exactly.
     */
    private String mDefaultCity = "";
    private String mDefaultCityId = "";
    private String mLocaleCity = "";

    private ArrayList<Address> mHistoryAddressList = new ArrayList<Address>();
    private OpenCityModel mSelectedCity = new OpenCityModel();

    //在List中存放查询返回的POI
    List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();

    // 15：寄件人标记（购买地），16：收件人标记
    private int mIntAddressType = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_address);
        // Injection must run before initView, because every @ViewInject field is null until then.
        ViewUtils.inject(this);
        // getExtras returns null when the intent carries no extras, so callers must always pass at
        // least ADDRESS_TYPE.
        mBundle = getIntent().getExtras();
        mAddress = mBundle.getParcelable("ORDER_ADDRESS");
        if (mAddress == null)
            mAddress = new Address();
        // getInt yields 0 when ADDRESS_TYPE is missing, and then neither marker branch in
        // setPositionOnMap or the drag listener does anything.
        mIntAddressType = mBundle.getInt("ADDRESS_TYPE");
        mContext = this;
        // initView must run before initLocationService: the location callback draws on mBaiduMap
        // with mbdMyLocation, and both are created inside initView.
        initView();
        initLocationService();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the title-bar button, which only finishes, so no result is set
        // and the caller sees a cancelled result.
        iv_title_left.callOnClick();
    }

    /**
     * ll_address and tv_mask are bound here but fall through to default, so tapping them does
     * nothing beyond the focus effects they may cause.
     */
    @OnClick({R.id.iv_title_left, R.id.ll_address, R.id.tv_mask, R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                this.finish();
                break;
            case R.id.btn_confirm:
                LogUtils.e(mAddress.toString());
                String num = et_address_number.getText().toString().trim();
//                检测门牌号是否被更改
                if (!strNum.equals(num)) {
                    mAddress.id = "";
                    strNum = num;
                }
//                检测具体地址是否被更改
                String addr = et_address_input.getText().toString().trim();
                if (!strAddr.equals(addr)) {
                    mAddress.id = "";
                    strAddr = addr;
                }
                if (!TextUtils.isEmpty(strAddr)) {
                    // Stored in the same "address|number" form that initView splits. For example,
                    // "Main Rd" and "12" give "Main Rd|12", and an empty number gives "Main Rd|".
                    mAddress.addr = strAddr + "|" + strNum;
                    // Every keystroke zeroes the coordinates in the text watcher. A non-empty
                    // address therefore only passes if a suggestion was picked or the map was
                    // dragged after the last edit.
                    if (mAddress.lat == 0.0 || mAddress.lng == 0.0) {
                        ToastUtils.showTextToast(mContext, "无效的地址,请选择一个地址");
                        return;
                    }
                } else {
                    // An empty address is still returned with RESULT_OK, but with cleared text and
                    // zeroed coordinates.
                    mAddress.addr = "";
                    mAddress.lat = 0.0;
                    mAddress.lng = 0.0;
                }
                Intent mIntent = new Intent();
                // This local bundle shadows the mBundle field. The result key "order_address"
                // differs in case from the input key "ORDER_ADDRESS".
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("order_address", mAddress);
                mIntent.putExtras(mBundle);
                setResult(RESULT_OK, mIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "");
        // The default is "0" instead of empty, unlike DefaultCity.
        mDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId", "0");

        // Only type 15 sets and shows a title; any other type keeps the layout's own title state.
        if (mIntAddressType == 15) {
            tv_title_center.setText("购买地");
            tv_title_center.setVisibility(View.VISIBLE);
        }
        // The search objects come first because the else branch below calls
        // mGeoCoderSearch.geocode. initMapView must also run before the address branch, because
        // setPositionOnMap needs mBaiduMap and the marker icons.
        initPoiSeach();
        initGeoCoder();
        initAutoCompleteTextView();
        initMapView();

        if (!TextUtils.isEmpty(mAddress.addr)) {
            LogUtils.e("mAddress.addr" + mAddress.addr);
            // split takes a regex, so the pipe is escaped. "A|5" gives ["A","5"], while "A" and
            // "A|" both give ["A"], because trailing empty strings are dropped, and so the number
            // becomes "".
            String[] addressString = mAddress.addr.split("\\|");
            if (addressString != null && addressString.length > 1) {
                strAddr = addressString[0];
                strNum = addressString[1];
            } else {
                strAddr = addressString[0];
                strNum = "";
            }

            // The watcher is detached around this setText so the saved coordinates are kept and no
            // search starts for the saved text.
            et_address_input.removeTextChangedListener(AddressInputTextWatcher);
            et_address_input.setText(strAddr);
            et_address_input.addTextChangedListener(AddressInputTextWatcher);
            et_address_number.setText(strNum);
            // Arguments are in longitude, latitude order, matching the parameter order of
            // setPositionOnMap.
            setPositionOnMap(mAddress.lng,mAddress.lat,false);
        } else {
            strAddr = "";
            strNum = "";
            // With nothing saved, the default city name alone is geocoded. onGetGeoCodeResult then
            // centres the map and places the marker there, while mAddress keeps zero coordinates.
            mGeoCoderSearch.geocode(new GeoCodeOption()
                    .city("")
                    .address(mDefaultCity.trim()));
        }
    }

    /**
     * 初始化地图标记
     */
    private void initBaiduMapOverLay() {
        // The three icons are created once here and recycled in onDestroy.
        mbdReceiver = BitmapDescriptorFactory
                .fromResource(R.drawable.receiver_position_marker);
        mbdSender = BitmapDescriptorFactory
                .fromResource(R.drawable.sender_position_marker);
        mbdMyLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.my_location_marker);
    }

    /**
     * Animates the camera to the fix at zoom 18 and adds a new non-draggable overlay on each call.
     * The location listener stops the client after its first accepted fix.
     */
    private void setMyLocationMarker(double lng, double lat) {
        LatLng ll = new LatLng(lat, lng);
        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom((float) 18.0).build();
        MarkerOptions ooMyLocation = new MarkerOptions().position(ll).icon(mbdMyLocation).zIndex(0).draggable(false);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(u);
        ooMyLocation.animateType(MarkerOptions.MarkerAnimateType.none);
        mMyLocationMarker = (Marker) (mBaiduMap.addOverlay(ooMyLocation));
    }

    /**
     * Each branch animates the camera to zoom 18 at the point. It creates the type's marker on the
     * first call and moves it on later calls. isCityCenter does not affect the result, and types
     * other than 15 and 16 change nothing.
     */
    private void setPositionOnMap(double lng, double lat, boolean isCityCenter) {
//        按地址类型移动地图中心，并创建或移动对应的标记点
        LatLng ll = new LatLng(lat, lng);
        if (mIntAddressType == 16) {
            if (mReceiverMarker == null) {
                // 定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom((float) 18.0).build();
                // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
//                描述覆盖物
                MarkerOptions ooReceiver = new MarkerOptions().position(ll).icon(mbdReceiver).zIndex(0).draggable(false);
                ooReceiver.animateType(MarkerOptions.MarkerAnimateType.none);
                mReceiverMarker = (Marker) (mBaiduMap.addOverlay(ooReceiver));
            } else {
                // 定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom((float) 18.0).build();
                // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
                mReceiverMarker.setPosition(ll);
            }

        } else if (mIntAddressType == 15) {
            if (mSenderMarker == null) {
                // 定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom((float) 18.0).build();
                // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
//                描述覆盖物
                MarkerOptions ooSender = new MarkerOptions().position(ll).icon(mbdSender).zIndex(0).draggable(false);
                ooSender.animateType(MarkerOptions.MarkerAnimateType.none);
                mSenderMarker = (Marker) (mBaiduMap.addOverlay(ooSender));
            } else {
                // 定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom((float) 18.0).build();
                // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);
                mSenderMarker.setPosition(ll);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: map view, then the icons, then both search objects, then the location
        // client, and finally super. The two searches are created in initView, so they exist for
        // any activity that finished onCreate.
        if (baidu_mapview != null)
            baidu_mapview.onDestroy();
        if (mbdReceiver != null) {
            mbdReceiver.recycle();
        }
        if (mbdSender != null) {
            mbdSender.recycle();
        }
        if (mbdMyLocation != null) {
            mbdMyLocation.recycle();
        }
        //释放Geo检索实例
        mGeoCoderSearch.destroy();
        //释放poi检索实例
        mPoiSearch.destroy();
        // The client and listener are handed together to Utils.releaseLocation, the counterpart of
        // the registration in initLocationService.
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map view is given the activity's pause and resume before super runs.
        baidu_mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        baidu_mapview.onResume();
        super.onResume();
    }


    /**
     * Handles results of the search started by the text watcher. On success the shared suggestion
     * list is rebuilt in place and the adapter is refreshed; any other error code is only logged.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("onGetPoiResult");
        if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
            if (poiResult.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }
            if (poiResult.getAllPoi() != null) {
                LogUtils.e("--->" + poiResult.getAllPoi().size());
                // The list is cleared, not replaced, because sugAdapter and onItemClick both hold
                // this same object.
                if (suggestionInfos != null && suggestionInfos.size() > 0) {
                    suggestionInfos.clear();
                }
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo poi = poiResult.getAllPoi().get(i);
                    LogUtils.e("--->" + poi.address + ",city=" + poi.city + ",name=" + poi.name + "uid=" + poi.uid + "type=" + poi.type + "postCode=" + poi.postCode);
                    // Only bus station, point and subway station results are kept. Their city must
                    // equal mDefaultCity, the city the search ran in. If nothing passes the filter,
                    // the user is asked to search again.
                    if (poi.type == PoiInfo.POITYPE.BUS_STATION || poi.type == PoiInfo.POITYPE.POINT || poi.type == PoiInfo.POITYPE.SUBWAY_STATION) {
//                      检测当前POI是否为用户选择城市的
                        if (TextUtils.equals(poi.city, mDefaultCity)) {
                            suggestionInfos.add(poi);
                        }
                    }
                }
                // Passes the same list object back to the adapter before notifying it, so position
                // N in the dropdown is entry N here.
                sugAdapter.setmList(suggestionInfos);
                sugAdapter.notifyDataSetChanged();
                // An empty list after filtering means no kept POI was in mDefaultCity; the old
                // rows are gone and only the toast remains.
                if (suggestionInfos.size() == 0) {
                    ToastUtils.showTextToast(mContext, "请更换道路或小区名重新搜索");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }

            // Runs once only. Clearing and re-appending the text sends two changes through
            // AddressInputTextWatcher, so the coordinates are reset to 0 again and a new search is
            // issued with the same keyword.
            if (isfirst) {
                isfirst = false;
                String ss = et_address_input.getText().toString();
                et_address_input.setText("");
                et_address_input.append(ss);
            }

        } else {
            LogUtils.e("onGetPoiResult Error");
        }
    }

    /**
     * POI detail searches are never started here, so this stays empty.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    /**
     * 初始化PoiSearch
     */
    private void initPoiSeach() {
//    Poi 进行检索
//        创建PoiSearch实例
        mPoiSearch = PoiSearch.newInstance();
//        设置Poi检索监听者
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * 初始化地图
     */
    private void initMapView() {
//********** 界面 *******************
        baidu_mapview.showScaleControl(true);
        baidu_mapview.showZoomControls(false);
        // Hides the map view's child at index 1, but only when it is an ImageView or ZoomControls,
        // in addition to the showZoomControls(false) call above.
        View child = baidu_mapview.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
//*********** 地图 *******************
        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // Overlook, compass and rotation are turned off, so the map stays flat and north-up.
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        // Plain map taps and POI taps are ignored. They never change the chosen point; only drags
        // and suggestion picks do.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // The status listener is installed only once the user touches the map. Camera
                // moves done in code before any touch, such as the startup geocode, therefore do
                // not overwrite mAddress or reverse-geocode. The listener is reinstalled on every
                // touch after onItemClick removes it.
                mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
            }
        });
        initBaiduMapOverLay();

    }

    private void initAutoCompleteTextView() {
        sugAdapter = new SuggestAddressAdapter(mContext, suggestionInfos);
        // A threshold of 1 lets the dropdown appear after a single character.
        et_address_input.setThreshold(1);
        et_address_input.setAdapter(sugAdapter);
        et_address_input.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves normal touch handling to the text view.
                return false;
            }
        });

        et_address_input.setOnFocusChangeListener(new View.OnFocusChangeListener(){


                                                      @Override

                                                      public void onFocusChange(View view, boolean hasFocus) {
                                                          if(view.getId()==R.id.et_address_input){
                                                              if (hasFocus) {

                                                                  // tv_mask is visible only while the address field
                                                                  // has focus. Losing focus hides both the keyboard
                                                                  // and the mask.
                                                                  tv_mask.setVisibility(View.VISIBLE);
                                                              } else {
                                                                  InputMethodManager imm = (InputMethodManager) getSystemService(ShoppingAddressActivity.INPUT_METHOD_SERVICE);
                                                                  imm.isActive();

                                                                  imm.hideSoftInputFromWindow(et_address_input.getWindowToken(), 0);


                                                                  tv_mask.setVisibility(View.GONE);
                                                              }
                                                          }
                                                      }

                                                  }
        );

        et_address_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes suggestionInfos directly, which is valid only because the
                // adapter shows that same list in order.
                PoiInfo suggestionInfo = suggestionInfos.get(position);
                // The first row fills in the POI's address, and every other row fills in its name.
                // The same text goes into mAddress.addr.
                if(position==0){
                    // setText runs the text watcher, which zeroes the coordinates and starts a new
                    // search. That is why lat and lng are assigned further down, after the text is
                    // set.
                    et_address_input.setText(suggestionInfo.address);
                    mAddress.addr = suggestionInfo.address;
                }else{
                    et_address_input.setText(""+suggestionInfo.name);
                    mAddress.addr = suggestionInfo.name;
                }
                et_address_input.setSelection(et_address_input.getText().toString().length());
                mAddress.zipcode = suggestionInfo.postCode;
                mAddress.name = "";
                mAddress.phone = "";
                // Name, phone and id are cleared, so a picked suggestion always becomes a new,
                // unsaved address.
                mAddress.id = "";
                mAddress.lat = suggestionInfo.location.latitude;
                mAddress.lng = suggestionInfo.location.longitude;
                // The status listener is removed before the camera moves, so that animation cannot
                // replace the picked coordinates with the map centre or trigger a reverse geocode.
                mBaiduMap.setOnMapStatusChangeListener(null);
                setPositionOnMap(mAddress.lng, mAddress.lat, false);
                // Dropping focus runs the focus listener, which hides the keyboard and the mask.
                et_address_input.clearFocus();

            }
        });
        et_address_input.addTextChangedListener(AddressInputTextWatcher);
        // The number field gets an emoji filter plus a 20-character limit. The address field below
        // only gets the emoji filters, with no length limit.
        InputFilter[] inputFilters = new InputFilter[]{EditTextUtils.emojiFilter, new InputFilter.LengthFilter(20)};
        et_address_number.setFilters(inputFilters);
//对输入的地址中表情字符进行过滤
        et_address_input.setFilters(EditTextUtils.emojiFilters);

    }

    /**
     * Active only after a map touch. When a move ends, the centre becomes mAddress's coordinates
     * and this type's marker follows. The centre is then reverse-geocoded, and
     * onGetReverseGeoCodeResult writes the resulting text.
     */
    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        public void onMapStatusChangeFinish(MapStatus mapStatus) {//地图状态改变完成
            LatLng mCenterLatLng = mapStatus.target;
            double lat = mCenterLatLng.latitude;
            double lng = mCenterLatLng.longitude;
            // The coordinates are set here, before the reverse-geocode result arrives, so confirm
            // accepts them even if that lookup later fails.
            mAddress.lat = lat;
            mAddress.lng = lng;
            if (mIntAddressType == 16) {
                if (mReceiverMarker != null) {
                    mReceiverMarker.setPosition(mCenterLatLng); //修改收件人位置
                }
            } else if (mIntAddressType == 15) {
                if (mSenderMarker != null) {
                    mSenderMarker.setPosition(mCenterLatLng);
                }
            }
            mGeoCoderSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(mCenterLatLng));
        }

        public void onMapStatusChangeStart(MapStatus mapStatus) {//地图状态改变开始
        }

        public void onMapStatusChange(MapStatus mapStatus) {//地图状态改变
        }
    };

    /**
     * Every edit to the address text, including setText calls made while this watcher is attached,
     * clears the coordinates and searches mDefaultCity for the full current text.
     */
    private TextWatcher AddressInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et_address_input.isClearButtonEnabled()) {
                // The clear button shows only while the field has focus and is non-empty.
                et_address_input.setClearVisible(et_address_input.hasFocus() && !TextUtils.isEmpty(et_address_input.getText().toString()));
            }

            try {
                mAddress.lat = 0;
                mAddress.lng = 0;
                // The search runs in mDefaultCity, the city the user chose. Failures of these two
                // exception types are logged and dropped, so the previous suggestions remain in
                // the list.
                mPoiSearch.searchInCity((new PoiCitySearchOption())
                        .city(mDefaultCity)
                        .keyword(et_address_input.getText().toString())
                        .pageCapacity(20)); //每页结果数
            } catch (IllegalStateException e) {
                LogUtils.e("IllegalState Exception " + e.getMessage());
            } catch (IllegalArgumentException e) {
                LogUtils.e("IllegalArgumentException Exception " + e.getMessage());
            }
        }
    };

    private void initLocationService() {
        // The null check keeps a single client per activity, with one registered listener.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    /**
     * Builds the option once and caches it, so later calls return the same object. Coordinates are
     * requested as bd09ll, and address, description and POI-list data are requested with each fix.
     */
    public LocationClientOption getDefaultLocationClientOption() {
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
            mLocationClientOption.setProdName("daldanex");
        }
        return mLocationClientOption;
    }

    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null locations, and fixes rejected by Utils.isLocationFix, are ignored, and the
            // client keeps running until an accepted fix arrives.
            if (location == null) {
                return;
            }
            if (!Utils.isLocationFix(location)) {
                return;
            }
            mLocaleCity = location.getCity();
            locationAddress.addr = location.getStreet()
                    + location.getStreetNumber();
            // area is plain concatenation with no separators, for example country, city and
            // district joined directly as one string.
            locationAddress.area = location.getCountry() + location.getCity() + location.getDistrict();
            locationAddress.lat = location.getLatitude();
            locationAddress.lng = location.getLongitude();
            locationAddress.name = "";
            locationAddress.phone = "";
            locationAddress.region = "0";
            locationAddress.id = "";
            locationAddress.open_city_name = location.getCity();
            // The fix's coordinates are also stored on the application instance, outside this
            // activity.
            TGApplication.getInstance().setLatitude(locationAddress.lat);
            TGApplication.getInstance().setLongitude(locationAddress.lng);
            setMyLocationMarker(locationAddress.lng,locationAddress.lat);
            // The client is stopped after the first accepted fix, so the my-location marker is
            // placed once per activity.
            mLocationClient.stop();
            LogUtils.e(TAG+locationAddress.toString());

        }
    };

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed geocode of the default city is dropped silently, and the map keeps its initial
        // view.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // Only moves the camera and the marker; mAddress keeps zero coordinates, so confirm still
        // needs a pick or a drag.
        setPositionOnMap(result.getLocation().longitude,result.getLocation().latitude,true);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // Only a failed reverse geocode shows a message. The coordinates already taken from
            // the map centre stay in mAddress.
            Toast.makeText(ShoppingAddressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The watcher is detached while the text is replaced, so the dragged coordinates survive
        // and no POI search starts. It is re-attached after clearFocus.
        et_address_input.removeTextChangedListener(AddressInputTextWatcher);
        et_address_input.setText(result.getAddress());
        et_address_input.setSelection(et_address_input.getText().toString().length());
        et_address_input.clearFocus();
        et_address_input.addTextChangedListener(AddressInputTextWatcher);

    }

    private void initGeoCoder() {
        // The coder reports to this activity and is destroyed in onDestroy.
        mGeoCoderSearch = GeoCoder.newInstance();
        mGeoCoderSearch.setOnGetGeoCodeResultListener(this);
    }
}
