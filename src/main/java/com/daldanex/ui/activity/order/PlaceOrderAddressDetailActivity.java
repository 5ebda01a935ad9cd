/*
 * Lets the user choose a sender or receiver address for an order on a Baidu map and returns it to
 * the calling screen as a Parcelable under "order_address". Typing in the address box runs a POI
 * search limited to the selected city, and the filtered results fill the dropdown. Picking a
 * suggestion, a history row, the current fix or a saved address moves the type-specific marker and
 * fills mAddress. Dragging the map instead moves that marker to the map centre and
 * reverse-geocodes the centre into the box. mAddress, strAddr and strNum are shared state: the
 * stored text is "street|number", and editing either part clears mAddress.id before confirming or
 * saving.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.ListView;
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
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.AddressManageEditActivity;
import com.daldanex.ui.activity.me.SelectCityActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.AutoCompleteTextViewWithClearButton;
import com.daldanex.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单地址详细信息页。
 * 包含地图下方的输入框。
 * 输入框用于处理姓名，电话，道路名称及门牌号。
 * 调用百度搜索接口来搜索地址。
 * 查询成功之后按照获取的坐标在地图上显示图标，并把图标居中。
 * mAddress用来存储搜索到的地址信息
 */
public class PlaceOrderAddressDetailActivity extends BaseActivity implements
        OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;

    @ViewInject(R.id.iv_title_right)
    private ImageView iv_title_right;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;

    @ViewInject(R.id.et_address_input)
    public AutoCompleteTextViewWithClearButton et_address_input;

    @ViewInject(R.id.et_address_number)
    private ClearEditText et_address_number;

    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;

    @ViewInject(R.id.cet_name)
    private ClearEditText cet_name;

    @ViewInject(R.id.cet_phone)
    private ClearEditText cet_phone;

    @ViewInject(R.id.baidu_mapview)
    public MapView baidu_mapview;

    @ViewInject(R.id.iv_contact_list)
    private ImageView iv_contact_list;

    @ViewInject(R.id.tv_shoucang_address)
    private TextView tv_shoucang_address;

    @ViewInject(R.id.tv_current_address)
    private TextView tv_current_address;

    @ViewInject(R.id.tv_mask)
    private TextView tv_mask;

    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;

    @ViewInject(R.id.ll_current_position)
    private LinearLayout ll_current_position;

    @ViewInject(R.id.tv_usual_address)
    private TextView tv_usual_address;

    @ViewInject(R.id.rl_title_right)
    private LinearLayout rl_title_right;

    /**
     * Rebuilt from scratch each time loadHistoryAddress succeeds.
     */
    private HistoryAddressAdapter mHistoryAddressAdapter;

    @ViewInject(R.id.ll_history_address)
    private LinearLayout ll_history_address;
    @ViewInject(R.id.lv_history_address)
    private ListView lv_history_address;

    /**
     * Built lazily by getDefaultLocationClientOption and reused after that.
     */
    private LocationClientOption mLocationClientOption;

    private Context mContext;

    /**
     * Intent extras, read only in onCreate; the confirm branch declares its own local bundle with
     * the same name.
     */
    private Bundle mBundle;

    /**
     * The address being edited and finally returned. lat and lng both being non-zero is the sign
     * that a position was chosen, and the text watcher resets them to 0 on every edit.
     */
    private Address mAddress;

    /**
     * Filled by mListener2 from the first usable location fix. It feeds the current-position row
     * and the first entry of the suggestion list.
     */
    private Address locationAddress = new Address();

    public static final String TAG = "PlaceOrderAddressDetailActivity";

    /**
     * The three bitmaps are created in initBaiduMapOverLay and recycled in onDestroy.
     */
    private BitmapDescriptor mbdReceiver;

    private BitmapDescriptor mbdSender;

    private BitmapDescriptor mbdMyLocation;

    /**
     * The receiver and sender markers are created on the first setPositionOnMap call and only
     * moved after that.
     */
    private Marker mReceiverMarker;

    private Marker mSenderMarker;

    private Marker mMyLocationMarker;

    /**
     * Both searches report back to this activity through its listener methods and are destroyed in
     * onDestroy.
     */
    public PoiSearch mPoiSearch = null;
    public GeoCoder mGeoCoderSearch = null;

    /**
     * Wraps the same suggestionInfos list, so a row position in the dropdown is also an index into
     * suggestionInfos.
     */
    private SuggestAddressAdapter sugAdapter = null;
    /**
     * Cleared after the first successful POI result, so the input text is re-entered only once.
     */
    private boolean isfirst = true;

    /**
     * City of the last usable fix. onGetPoiResult compares it with the selected city to decide
     * whether to put the current-location entry first.
     */
    private String mLocaleCity = "";

    /**
     * Replaced by the list the server returns. The history row click reads it by position.
     */
    private ArrayList<Address> mHistoryAddressList = new ArrayList<Address>();

    private UiSettings mUiSettings;
    private LocationClient mLocationClient;
    private BaiduMap mBaiduMap;


    /**
     * City that scopes the POI search, the history request and the centring geocode. It comes from
     * the address's open_city_name, from the default-city preferences or from SelectCityActivity.
     */
    private OpenCityModel mSelectedCity = new OpenCityModel();

    /**
     * 选择联系人列表
     */
    public static final int REQ_CONTACT_LIST = 0x17;

    /**
     * Backing list of the dropdown. It is cleared and refilled by onGetPoiResult.
     */
    List<PoiInfo> suggestionInfos = new ArrayList<PoiInfo>();

    /**
     * 0X0F picks the sender title, sender marker and history type 1, and 0X10 picks the receiver
     * ones. onCreate overwrites it from the "ADDRESS_TYPE" extra, and a missing extra gives 0,
     * which matches neither marker branch.
     */
    private int mIntAddressType = 0X0F;
    private boolean canShouCangAddress = true;

    /**
     * When true, confirming also requires a non-blank name; SaveAddress never checks it.
     */
    private boolean bNameIsRequired = false;
    /**
     * Last accepted street and number parts. Confirm and save compare the current field text
     * against them to detect edits.
     */
    private String strAddr;
    private String strNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_address_detail);
        ViewUtils.inject(this);
        // getExtras returns null when the intent carries no extras, so callers must always pass a
        // bundle.
        mBundle = getIntent().getExtras();
        // The incoming key is upper case, while the result is returned under the lower-case
        // "order_address".
        mAddress = mBundle.getParcelable("ORDER_ADDRESS");
        bNameIsRequired = mBundle.getBoolean("name_required", false);
        if (mAddress == null) {
            mAddress = new Address();
        }
        mIntAddressType = mBundle.getInt("ADDRESS_TYPE");
        // mContext must be set before initView, which passes it to the preferences lookup and the
        // adapters.
        mContext = this;
        // initView reads mAddress and mIntAddressType, so both have to be assigned above this
        // call.
        initView();
        if (bNameIsRequired) {
            cet_name.setHint("姓名(必填)");
        } else {
            cet_name.setHint("姓名(选填)");
        }
        // Started after initView because the location callback draws on mBaiduMap and updates
        // views that initView prepares.
        initLocationService();
    }

    @Override
    public void onBackPressed() {
        // Goes through the title back button, which finishes without calling setResult, so the
        // caller receives RESULT_CANCELED.
        iv_title_left.callOnClick();
    }

    @OnClick({R.id.iv_title_left, R.id.tv_mask, R.id.ll_current_position,
            R.id.btn_confirm, R.id.iv_contact_list, R.id.tv_shoucang_address,
            R.id.tv_usual_address,R.id.rl_title_right})
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            case R.id.ll_current_position:
                // The text is set before the coordinates are copied. If the watcher is attached,
                // its afterTextChanged resets mAddress.lat and lng to 0, so the reverse order
                // would leave them at 0 and block confirm.
                et_address_input.setText(locationAddress.addr);
                et_address_input.setSelection(et_address_input.getText()
                        .toString().length());
                et_address_input.clearFocus();
                mAddress.addr = locationAddress.addr;
                // Contact fields and id are cleared so the address no longer refers to any saved
                // entry.
                mAddress.phone = "";
                mAddress.name = "";
                mAddress.id = "";
                mAddress.lat=locationAddress.lat;
                mAddress.lng=locationAddress.lng;
                setPositionOnMap(locationAddress.lng, locationAddress.lat, false);
                break;
            // 确认地址并返回
            case R.id.btn_confirm:
                // A changed house number clears the id, so the result no longer carries the id of
                // the previously saved address.
                String num = et_address_number.getText().toString().trim();
                if (!strNum.equals(num)) {
                    mAddress.id = "";
                    strNum = num;
                }
                // A position exists only after a suggestion, history row, current fix, saved
                // address or map drag set it. Text typed without a pick has zero coordinates and
                // stops here.
                if (mAddress.lat != 0 && mAddress.lng != 0) {
                    String phone = cet_phone.getText().toString().trim();

                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showTextToast(mContext, "电话是必要信息");
                        break;
                    } else if (bNameIsRequired && TextUtils.isEmpty(cet_name.getText().toString().trim())) {
                        ToastUtils.showTextToast(mContext, "姓名是必要信息");
                        break;

                    } else {
                        mAddress.phone = phone;
                    }

                    String addr = et_address_input.getText().toString().trim();
                    if (!strAddr.equals(addr)) {
                        mAddress.id = "";
                        strAddr = addr;
                    }

                    // Street and number are joined with a pipe. For example, "Main Rd" and "5"
                    // become "Main Rd|5", the same form initView and resetAddress split apart.
                    mAddress.addr = strAddr + "|" + strNum;
                    mAddress.name = cet_name.getText().toString();
                    LogUtils.e(mAddress.toString());

                    mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    // This local bundle shadows the field of the same name. The caller reads the
                    // result under "order_address".
                    mBundle.putParcelable("order_address", mAddress);
                    mIntent.putExtras(mBundle);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    break;

                } else {
                    ToastUtils.showTextToast(mContext, "输入详细地址");
                }
                break;
            case R.id.iv_contact_list:
                // From API 23 the picker opens only when the permission check returns true;
                // otherwise showContacts can still be reached through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtils.checkContactsPermission(mContext)) {
                        showContacts();
                    }
                } else {
                    showContacts();
                }
                break;
            case R.id.tv_shoucang_address:
                // SaveAddress ignores the click while an earlier save request is still pending.
                canShouCangAddress = !canShouCangAddress;
                SaveAddress();
                break;
            case R.id.tv_usual_address:
                MobclickAgent.onEvent(mContext,"CREATE_ORDER_ADDRESS_01");
                mIntent = new Intent(this, AddressManageEditActivity.class);
                mIntent.putExtra("order_address", "order_address");
                // The address type doubles as the request code, and both codes are handled the
                // same way in onActivityResult.
                if (mIntAddressType == 0X0F) {
                    startActivityForResult(mIntent, 0X0F);
                } else {
                    startActivityForResult(mIntent, 0X10);
                }
                break;

            case R.id.rl_title_right:
                Intent mIntent1 = new Intent(mContext, SelectCityActivity.class);
                // The chosen city comes back in onActivityResult under REQUEST_SELECT_CITY_CODE.
                startActivityForResult(mIntent1, SelectCityActivity.REQUEST_SELECT_CITY_CODE);
                break;
        }
    }

    private void showContacts() {
        // The picked contact's Uri arrives in onActivityResult under REQ_CONTACT_LIST.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQ_CONTACT_LIST);
    }

    /**
     * 初始化城市、搜索、地图及历史地址
     */
    private void initView() {
        // The city is looked up by name in the app-wide open-city list, and the last match wins.
        // If nothing matches, mSelectedCity keeps the values it already had.
        if (!TextUtils.isEmpty(mAddress.open_city_name)) {
            ArrayList<OpenCityModel> list_open_city = TGApplication.getInstance().mListOpenCity;
            for (OpenCityModel city : list_open_city) {
                if (city.getName().equals(mAddress.open_city_name)) {
                    mSelectedCity.setName(city.getName());
                    mSelectedCity.setId(city.getId());
                }
            }
        } else {
            // Without a city on the address, the saved default city is used, with id "0" when none
            // is stored.
            mDefaultCity = PreferencesUtils.getString(mContext,
                    "DefaultCity", "");
            mDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId", "0");
            mSelectedCity.setName(mDefaultCity);
            mSelectedCity.setId(mDefaultCityId);
        }
        tv_title_right.setText(mSelectedCity.getName());
        LogUtils.e(mSelectedCity.getId()+mSelectedCity.getName());
        // 0X0F shows the sender title; any other value, 0X10 included, shows the receiver title.
        if (mIntAddressType == 0X0F) {
            tv_title_center
                    .setText(getResources().getString(R.string.sender_address));
            tv_title_center.setVisibility(View.VISIBLE);
        } else {
            tv_title_center.setText(getResources().getString(
                    R.string.receiver_address));
            tv_title_center.setVisibility(View.VISIBLE);
        }
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        mGeoCoderSearch = GeoCoder.newInstance();
        mGeoCoderSearch.setOnGetGeoCodeResultListener(this);
        sugAdapter = new SuggestAddressAdapter(mContext,
                suggestionInfos);
        // Lets the dropdown open after a single typed character.
        et_address_input.setThreshold(1);
        // 设置适配器
        et_address_input.setAdapter(sugAdapter);
        // 地址选择
        et_address_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the view's normal handling.
                return false;
            }
        });

        et_address_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == R.id.et_address_input) {
                    // On focus the watcher is removed and added again so it is attached exactly
                    // once. Setting the same text then fires it, which starts a search for the
                    // current text and resets mAddress coordinates to 0, so a fresh pick is needed
                    // before confirming.
                    if (hasFocus) {
                        tv_mask.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(et_address_input.getText()
                                .toString())) {
                            // History rows are offered only while the box is empty.
                            ll_history_address.setVisibility(View.VISIBLE);
                            et_address_input
                                    .removeTextChangedListener(AddressInputTextWatcher);
                            et_address_input
                                    .addTextChangedListener(AddressInputTextWatcher);
                            et_address_input.setText(et_address_input.getText()
                                    .toString());
                        } else {
                            ll_history_address.setVisibility(View.GONE);
                            LogUtils.e("onFocused try mPoiSearch");
                            et_address_input
                                    .removeTextChangedListener(AddressInputTextWatcher);
                            et_address_input
                                    .addTextChangedListener(AddressInputTextWatcher);
                            et_address_input.setText(et_address_input.getText()
                                    .toString());
                        }
                    } else {
                        // On focus loss the keyboard is hidden and the mask is removed.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                        }

                        imm.hideSoftInputFromWindow(et_address_input.getWindowToken(), 0);
                        tv_mask.setVisibility(View.GONE);
                    }
                }
            }
        });

        et_address_input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo suggestionInfo = suggestionInfos.get(position);
                // Row 0 shows its address text rather than its name. When onGetPoiResult has
                // inserted the current-location entry it sits at 0, and its name is only a fixed
                // label.
                if (position == 0) {
                    // The text is set before the coordinates are copied, for the same reason as in
                    // the current-position branch: the watcher resets them first.
                    et_address_input.setText(suggestionInfo.address);
                    mAddress.addr = suggestionInfo.address;
                } else {
                    et_address_input.setText("" + suggestionInfo.name);
                    mAddress.addr = suggestionInfo.name;
                }
                et_address_input.setSelection(et_address_input.getText()
                        .toString().length());
                mAddress.zipcode = suggestionInfo.postCode;
                mAddress.name = "";
                mAddress.phone = "";
                mAddress.id = "";
                mAddress.lat = suggestionInfo.location.latitude;
                mAddress.lng = suggestionInfo.location.longitude;
                // Detaching the status listener keeps the animated move below from
                // reverse-geocoding the centre and overwriting the picked text. The next map touch
                // attaches it again.
                mBaiduMap.setOnMapStatusChangeListener(null);
                setPositionOnMap(mAddress.lng, mAddress.lat, false);
                et_address_input.clearFocus();
            }
        });

        // The house number is limited to 20 characters, and all three text fields drop emoji.
        InputFilter[] inputFilters = {EditTextUtils.emojiFilter, new InputFilter.LengthFilter(20)};
        et_address_number.setFilters(inputFilters);
        cet_name.setFilters(EditTextUtils.emojiFilters);
        et_address_input.setFilters(EditTextUtils.emojiFilters);
        baidu_mapview.showScaleControl(true);// 显示比例尺
        baidu_mapview.showZoomControls(false);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls.
        View child = baidu_mapview.getChildAt(1);// 隐藏地图的子控件
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setOverlookingGesturesEnabled(false); // 设置地图不能俯视
        mUiSettings.setCompassEnabled(false); // 设置指南针（罗盘）不可见
        mUiSettings.setRotateGesturesEnabled(false); // 设置地图不可旋转
        // Map clicks and POI clicks are accepted but do nothing.
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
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
                // 用户拖动地图后才按地图中心反查地址
                mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
            }
        });
        // The marker bitmaps must exist before setPositionOnMap runs below.
        initBaiduMapOverLay();

        if (mAddress.addr != null) {
            // split takes a regex, so the pipe is escaped. For example, "Main Rd|5" gives ["Main
            // Rd","5"] and "Main Rd" gives ["Main Rd"], so index 0 always exists.
            String[] addressString = mAddress.addr.split("\\|");
            if (addressString != null && addressString.length > 1) {
                strAddr = addressString[0];
                strNum = addressString[1];
            } else {
                strAddr = addressString[0];
                strNum = "";
            }
            // The watcher is attached only on focus, so this setText starts no search and the
            // passed coordinates stay.
            et_address_input.setText(strAddr);
            et_address_number.setText(strNum);
            cet_name.setText(mAddress.name);
            cet_phone.setText(mAddress.phone);
            setPositionOnMap(mAddress.lng, mAddress.lat, false);
        } else {
            strAddr = "";
            strNum = "";
            // With no address, the map is centred on the selected city by geocoding its name;
            // onGetGeoCodeResult moves the marker there.
            mGeoCoderSearch.geocode(new GeoCodeOption().city("").address(mSelectedCity.getName().toString().trim()));
        }

        lv_history_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String address = mHistoryAddressList.get(i).addr;
                // The row's stored "street|number" text is split the same way as the incoming
                // address.
                String[] addressString = address.split("\\|");
                if (addressString != null && addressString.length > 1) {
                    strAddr = addressString[0];
                    strNum = addressString[1];
                } else {
                    strAddr = addressString[0];
                    strNum = "";
                }

                // Written with the watcher removed, as the reverse-geocoded address is, so that no
                // search starts and the row's coordinates below stay.
                et_address_input.removeTextChangedListener(AddressInputTextWatcher);
                et_address_input.setText(strAddr);
                et_address_input.addTextChangedListener(AddressInputTextWatcher);
                et_address_input.clearFocus();
                et_address_number.setText(strNum);
                // Name and phone go only to the fields; confirm and SaveAddress copy them into
                // mAddress later.
                cet_name.setText(mHistoryAddressList.get(i).name);
                cet_phone.setText(mHistoryAddressList.get(i).phone);
                ll_history_address.setVisibility(View.GONE);


                // The id is left as it was, but confirm clears it if the street or number text
                // differs from strAddr or strNum.
                mAddress.addr = address;
                mAddress.open_city_name =mHistoryAddressList.get(i).open_city_name;
                mAddress.lng=mHistoryAddressList.get(i).lng;
                mAddress.lat=mHistoryAddressList.get(i).lat;
                setPositionOnMap(mAddress.lng, mAddress.lat, false);
            }
        });
        // Runs after mSelectedCity is settled, because the request sends its name.
        loadHistoryAddress();
    }

    private void initBaiduMapOverLay() {
        // The three bitmaps are loaded once per activity and recycled in onDestroy.
        mbdReceiver = BitmapDescriptorFactory
                .fromResource(R.drawable.receiver_position_marker);
        mbdSender = BitmapDescriptorFactory
                .fromResource(R.drawable.sender_position_marker);
        mbdMyLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.my_location_marker);
    }

    private void setMyLocationMarker(double lng, double lat) {
        // LatLng takes latitude first, while this method's parameters come longitude first.
        LatLng ll = new LatLng(lat, lng);
        // The camera animates to the fix at zoom level 18.
        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18)
                .build();//定义MapStatus
        MarkerOptions ooMyLocation = new MarkerOptions().position(ll)
                .icon(mbdMyLocation).zIndex(0).draggable(false);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(u);//改变地图状态
        ooMyLocation.animateType(MarkerOptions.MarkerAnimateType.none);

        // A new overlay is added on every call. The location client stops after its first usable
        // fix, so this runs once per start.
        mMyLocationMarker = (Marker) mBaiduMap.addOverlay(ooMyLocation);
    }

    private void setPositionOnMap(double lng, double lat, boolean isCityCenter) {
        // Callers pass longitude first and latitude second, which is swapped here into LatLng
        // order.
        LatLng ll = new LatLng(lat, lng);
        // Each type moves its own marker and camera. For any type other than 0X10 or 0X0F, nothing
        // happens, including no camera move.
        if (mIntAddressType == 0X10) {
            if (mReceiverMarker == null) {
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18)
                        .build();//定义MapStatus
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);//改变地图状态
                MarkerOptions ooReceiver = new MarkerOptions().position(ll)
                        .icon(mbdReceiver).zIndex(0).draggable(false);
                ooReceiver.animateType(MarkerOptions.MarkerAnimateType.none);

                // The first call creates the marker; later calls in the else branch only move it.
                mReceiverMarker = (Marker) mBaiduMap.addOverlay(ooReceiver);
            } else {
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18)
                        .build();//定义MapStatus
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);//改变地图状态
                mReceiverMarker.setPosition(ll);
            }
        } else if (mIntAddressType == 0X0F) {
            if (mSenderMarker == null) {
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18)
                        .build();//定义MapStatus
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);//改变地图状态
                MarkerOptions ooSender = new MarkerOptions().position(ll)
                        .icon(mbdSender).zIndex(0).draggable(false);
                ooSender.animateType(MarkerOptions.MarkerAnimateType.none);

                mSenderMarker = (Marker) mBaiduMap.addOverlay(ooSender);
            } else {
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(18)
                        .build();//定义MapStatus
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(u);//改变地图状态
                mSenderMarker.setPosition(ll);

            }
        }
    }

    // 收藏当前填写的地址，保存到服务器
    private void SaveAddress(){
        if (!isSavingAddress) {
            // The checks match the confirm button, except that a name is never required and the
            // screen stays open.
            String num = et_address_number.getText().toString().trim();
            if (!strNum.equals(num)) {
                mAddress.id = "";
                strNum = num;
            }
            if (mAddress.lat != 0 && mAddress.lng != 0) {
                String phone = cet_phone.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showTextToast(mContext, "电话是必要信息");
                } else {
                    mAddress.phone = phone;
                    String addr = et_address_input.getText().toString().trim();
                    if (!strAddr.equals(addr)) {
                        mAddress.id = "";
                        strAddr = addr;
                    }
                    // Stored in the same "street|number" form as confirm, for example "Main Rd|5".
                    mAddress.addr = strAddr + "|" + strNum;
                    mAddress.name = cet_name.getText().toString();

                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("name", mAddress.name);
                    data.put("phone", mAddress.phone);
                    data.put("region", mAddress.region);
                    data.put("addr", mAddress.addr);
                    data.put("zipcone", "");
                    data.put("lat", mAddress.lat);
                    data.put("lng", mAddress.lng);
                    // region comes from the city picker result; the address is posted as
                    // non-default.
                    data.put("default", "0");
                    String url = Constant.URL.GOODS_ADDRESS_ADD;
                    LogUtils.e("url=" + url);
                    // Set just before the request; each of the four callbacks clears it, so
                    // another save can start once the reply arrives.
                    isSavingAddress = true;
                    RequestApi.postCommon(mContext, url, data, new SimpleResultListener<Address>() {
                        @Override
                        public void onSuccess(Address AddressResponse) {
                            isSavingAddress = false;
                            // Keeping the returned id means a later confirm returns the saved
                            // entry's id, unless the street or number text is edited again.
                            mAddress.id = AddressResponse.id;
                            ToastUtils.showTextToast(mContext, "保存地址成功");
                        }

                        @Override
                        public void onSuccess(int statusCode, String msg) {
                            isSavingAddress = false;
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            isSavingAddress = false;
                            ToastUtils.showTextToast(mContext, error);
                        }

                        @Override
                        public void onException(String error) {
                            isSavingAddress = false;
                            ToastUtils.showTextToast(mContext, error);
                        }
                    }, new Address());
                }
            } else {
                ToastUtils.showTextToast(mContext, "输入详细地址");
            }
        }
    }

    private void changeShouCangStatus(boolean success) {
        LogUtils.e("success=" + success);
        if (success) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first.
            Drawable drawable = getResources().getDrawable(
                    R.drawable.icon_yi_shoucang_address);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv_shoucang_address.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.icon_wei_shoucang_address);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv_shoucang_address.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 保存地址请求进行中的标记，防止重复提交。
     */
    private boolean isSavingAddress = false;

    private void loadHistoryAddress() {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            // The type and city name select which server history list comes back. An address type
            // other than 0X0F or 0X10 sends an empty map.
            if (mIntAddressType == 0X10) {
                data.put("type", 2);// 1为发件人,2为收件人;
                data.put("city_name", mSelectedCity.getName());
            } else if (mIntAddressType == 0X0F) {
                data.put("type", 1);// 1为发件人,2为收件人;
                data.put("city_name", mSelectedCity.getName());
            }
            RequestApi.postCommon_List(mContext, Constant.URL.GOODS_ADDRESS_HISTORY, data, new SimpleResultListener<List<Address>>() {

                @Override
                public void onSuccess(List<Address> addressResponse) {
                    if (addressResponse != null) {
                        List<Address> addressList = addressResponse;
                        // The response replaces the list the history click handler reads, and a
                        // new adapter is bound to show it.
                        mHistoryAddressList = (ArrayList<Address>) addressList;
                        mHistoryAddressAdapter = new HistoryAddressAdapter(
                                mContext, mHistoryAddressList);
                        lv_history_address.setAdapter(mHistoryAddressAdapter);
                    }
                }

                @Override
                public void onSuccess(int statusCode, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, error);
                }

                @Override
                public void onException(String error) {
                    ToastUtils.cancelLoadingDialog();
                    ToastUtils.showTextToast(mContext, error);
                }
            }, new Address());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // The MapView is destroyed, then the bitmaps are recycled, the location client is released
        // and both searches are destroyed, all before super.onDestroy.
        if (baidu_mapview != null) {
            baidu_mapview.onDestroy();
        }

        if (mbdReceiver != null) {
            mbdReceiver.recycle();
        }

        if (mbdSender != null) {
            mbdSender.recycle();
        }

        if (mbdMyLocation != null) {
            mbdMyLocation.recycle();
        }

        Utils.releaseLocation(mLocationClient, mListener2);

        mGeoCoderSearch.destroy();
        mPoiSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // MapView follows the activity's pause and resume as the Baidu map SDK requires.
        baidu_mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        baidu_mapview.onResume();
        super.onResume();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LogUtils.e("onGetPoiResult");
        // Any result whose error is not NO_ERROR is only logged, and the suggestions are left
        // unchanged.
        if (poiResult.error.equals(SearchResult.ERRORNO.NO_ERROR)) {

            if (poiResult.isHasAddrInfo()) {
                LogUtils.e("-->hasAddressInfo");
            }
            if (poiResult.getAllPoi() != null) {

                LogUtils.e("--->" + poiResult.getAllPoi().size());
                // The list the adapter wraps is refilled in place, so earlier suggestions never
                // mix with new ones.
                if (suggestionInfos != null && suggestionInfos.size() > 0) {
                    suggestionInfos.clear();
                }
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo poi = poiResult.getAllPoi().get(i);
                    LogUtils.e("--->" + poi.address + ",city=" + poi.city + ",name=" +
                            poi.name + "uid=" + poi.uid + "type=" + poi.type + "postCode=" + poi.postCode);
                    // Only bus stations, points and subway stations in the selected city are kept.
                    // For example, a point whose city differs from mSelectedCity is dropped.
                    if ((poi.type == PoiInfo.POITYPE.BUS_STATION ||
                            poi.type == PoiInfo.POITYPE.POINT ||
                            poi.type == PoiInfo.POITYPE.SUBWAY_STATION)
                            && poi.city.equals(mSelectedCity.getName())) {
                        suggestionInfos.add(poi);
                    }
                }

                // The current-location entry goes first only when the last fix was in the selected
                // city, and row 0's address text is what onItemClick writes into the box.
                if(mLocaleCity.equals(mSelectedCity.getName())){
                    PoiInfo poi=new PoiInfo();
                    poi.address=locationAddress.addr;
                    poi.city=locationAddress.open_city_name;
                    poi.location=new LatLng(locationAddress.lat,locationAddress.lng);
                    poi.name="当前位置";
                    suggestionInfos.add(0,poi);
                }

                sugAdapter.setmList(suggestionInfos);
                sugAdapter.notifyDataSetChanged();
                // The user is asked to try another road or estate name when nothing passed the
                // filter.
                if (suggestionInfos.size() == 0) {
                    ToastUtils.showTextToast(mContext, "请更换道路或小区名重新搜索");
                }
            } else {
                LogUtils.e("onGetPoiResult  poiResult getAllAddr Error");
            }

            if (isfirst) { // 第一次获取结果后，重新填一次输入框的内容
                isfirst = false;
                // Clearing and re-appending the same text fires the watcher again, so a second
                // search runs with that text and the dropdown filter runs again over the
                // now-filled adapter.
                String ss = et_address_input.getText().toString();
                et_address_input.setText("");
                et_address_input.append(ss);

            }

        } else {
            LogUtils.e("onGetPoiResult Error");
        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    /**
     * 定位回调
     */
    private BDLocationListener mListener2 = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that report a server error or carry no city are ignored and the client keeps
            // waiting. The first usable fix fills locationAddress and stops the client.
            if (null != location && location.getLocType() != BDLocation.TypeServerError
                    && location.getCity() != null) {
                mLocaleCity = location.getCity();
                // The street and number are joined without a separator, and area joins country,
                // city and district.
                locationAddress.addr = location.getStreet() + location.getStreetNumber();
                locationAddress.area = location.getCountry() + location.getCity() + location.getDistrict();
                locationAddress.lat = location.getLatitude();
                locationAddress.lng = location.getLongitude();
                locationAddress.name = "";
                locationAddress.phone = "";
                locationAddress.region = "0";
                locationAddress.id = "";
                locationAddress.open_city_name = location.getCity();
                // The fix is also stored app-wide on TGApplication.
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());
                boolean bCityInList = false;
                // The current-position row is offered only when the located city is in the
                // open-city list; for example, a fix in an unlisted city hides it.
                for (OpenCityModel city : TGApplication.getInstance().mListOpenCity) {
                    if (city.getName().equals(mLocaleCity)) {
                        bCityInList = true;
                    }
                }
                if (bCityInList) {
                    tv_current_address.setText(locationAddress.addr);
                    ll_current_position.setVisibility(View.VISIBLE);
                    ll_current_position.setClickable(true);
                } else {
                    ll_current_position.setVisibility(View.GONE);
                    ll_current_position.setClickable(false);
                }
                setMyLocationMarker(locationAddress.lng, locationAddress.lat);
                mLocationClient.stop();
                LogUtils.e(TAG + locationAddress.toString());
            }
        }
    };

    private void initLocationService() {
        // The guard keeps a single client per activity, and onDestroy releases it together with
        // mListener2.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(
                    mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }

    /**
     * 获取缺省的位置信息请求参数 <br />
     * 不去定期获取位置
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll coordinates are the ones the Baidu map uses, so the fix can be plotted
            // directly.
            mLocationClientOption.setCoorType("bd09ll");

            // 0 asks for one fix rather than repeated updates.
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

    private TextWatcher AddressInputTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the box has focus and holds text.
            if (et_address_input.isClearButtonEnabled()) {
                et_address_input.setClearVisible(et_address_input
                        .hasFocus() && !TextUtils.isEmpty(et_address_input.getText()
                        .toString()));
            }

            // History rows show only while the box is empty.
            if (!TextUtils.isEmpty(et_address_input.getText())) {
                ll_history_address.setVisibility(View.GONE);
            } else {
                ll_history_address.setVisibility(View.VISIBLE);
            }
            try {
                LogUtils.e("mAddress afterTextChanged");
                // Any edit drops the chosen position, so confirm and save fail until a suggestion,
                // history row, fix or map drag sets it again.
                mAddress.lat = 0;
                mAddress.lng = 0;

                // Searches the selected city for the full current text, 20 results per page;
                // onGetPoiResult receives the answer.
                mPoiSearch.searchInCity((new PoiCitySearchOption())
                        .city(mSelectedCity.getName())
                        .keyword(et_address_input.getText().toString())
                        .pageCapacity(20));

            } catch (IllegalStateException e) {
                // Exceptions thrown by searchInCity are logged and that edit starts no search.
                LogUtils.e("IllegalState Exception " + e.getMessage());
            } catch (IllegalArgumentException e) {
                LogUtils.e("IllegalArgumentException Exception " + e.getMessage());
            }
        }
    };

    private String mDefaultCity = "";
    private String mDefaultCityId ="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both address-book request codes are handled the same way: the returned address replaces
        // mAddress and refills the screen.
        if (requestCode == 0X0F && resultCode == RESULT_OK && data != null) {
            // 从常用地址返回
            mAddress = data.getParcelableExtra("order_address");
            LogUtils.e(mAddress.toString());
            resetAddress(mAddress);
        }

        if (requestCode == 0X10 && resultCode == RESULT_OK && data != null) {
            // 从常用地址返回
            mAddress = data.getParcelableExtra("order_address");
            LogUtils.e(mAddress.toString());
            resetAddress(mAddress);
        }

        if (requestCode == SelectCityActivity.REQUEST_SELECT_CITY_CODE
                && resultCode == RESULT_OK) {
            // The city change sets the region id and open city name, clears the street and number
            // fields, centres the map on the new city and reloads its history.
            mSelectedCity = data.getExtras().getParcelable("SELECTED_CITY");
            mAddress.region=mSelectedCity.getId();
            tv_title_right.setText(mSelectedCity.getName());
            mAddress.open_city_name = mSelectedCity.getName().toString();

            mGeoCoderSearch.geocode(new GeoCodeOption().city("").address(mSelectedCity.getName().toString().trim()));
            // If the watcher is attached, this empty setText also starts a search and resets
            // mAddress coordinates to 0.
            et_address_input.setText("");
            et_address_input.clearFocus();
            et_address_number.setText("");

            // The current-position row stays visible only when the new city has the same name as
            // the located city.
            if(!mAddress.open_city_name.equals(locationAddress.open_city_name)) {
                ll_current_position.setVisibility(View.GONE);
            }else{
                ll_current_position.setVisibility(View.VISIBLE);
            }

            loadHistoryAddress();
        }

        if (requestCode == REQ_CONTACT_LIST && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            // The picked contact's row is read for phone and name, which only fill the fields;
            // nothing is written into mAddress here.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String phone = getContactPhone(cursor);
            String name = getContactName(cursor);
            cet_phone.setText(phone);
            cet_name.setText(name);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parameter shadows the field; onActivityResult passes the field itself, so both refer to
     * the same object.
     */
    private void resetAddress(Address mAddress) {

        // City selection repeats initView: a lookup by open_city_name, with the default-city
        // preferences as the fallback.
        if (!TextUtils.isEmpty(mAddress.open_city_name)) {
            ArrayList<OpenCityModel> list_open_city = TGApplication.getInstance().mListOpenCity;
            for (OpenCityModel city : list_open_city) {
                if (city.getName().equals(mAddress.open_city_name)) {
                    mSelectedCity.setName(city.getName());
                    mSelectedCity.setId(city.getId());
                }
            }
        } else {
            mDefaultCity = PreferencesUtils.getString(mContext,
                    "DefaultCity", "");
            mDefaultCityId = PreferencesUtils.getString(mContext, "DefaultCityId", "0");
            mSelectedCity.setName(mDefaultCity);
            mSelectedCity.setId(mDefaultCityId);
        }

        if (mAddress.addr != null) {
            String[] addressString = mAddress.addr.split("\\|");
            if (addressString != null && addressString.length > 1) {
                strAddr = addressString[0];
                strNum = addressString[1];
            } else {
                strAddr = addressString[0];
                strNum = "";
            }
            // The watcher is removed around setText so no search starts and the returned address's
            // coordinates stay.
            et_address_input.removeTextChangedListener(AddressInputTextWatcher);
            et_address_input.setText(strAddr);
            et_address_input.addTextChangedListener(AddressInputTextWatcher);
            et_address_number.setText(strNum);
            cet_name.setText(mAddress.name);
            cet_phone.setText(mAddress.phone);
            setPositionOnMap(mAddress.lng, mAddress.lat, false);
        } else {
            strAddr = "";
            strNum = "";
            // With no address text, the map is centred on the selected city instead.
            mGeoCoderSearch.geocode(new GeoCodeOption().city("").address(mSelectedCity.getName().toString().trim()));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // The type-specific marker is moved to the geocoded city centre as well.
            setPositionOnMap(geoCodeResult.getLocation().longitude, geoCodeResult.getLocation().latitude, true);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
        } else {
            // The watcher is detached so that filling in the reverse-geocoded text neither starts
            // a search nor resets the coordinates the map drag just set.
            et_address_input.removeTextChangedListener(this.AddressInputTextWatcher);
            et_address_input.setText(reverseGeoCodeResult.getAddress());
            et_address_input.setSelection(et_address_input
                    .getText().toString().length());
            et_address_input.clearFocus();
            et_address_input.addTextChangedListener(this.AddressInputTextWatcher);
        }
    }


    /**
     * 获取联系人姓名
     */
    private String getContactName(Cursor cursor) {
        // Reads DISPLAY_NAME from the picked contact row, where the caller has already moved the
        // cursor.
        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        String name = cursor.getString(nameIndex);
        return name;
    }


    /**
     * 获取联系人电话
     * <p/>
     * 有号码的联系人才获取号码
     */
    private String getContactPhone(Cursor cursor) {
        // Stays empty when the contact has no number.
        String result = "";
        // 联系人是否有电话号码
        int phoneColumn = cursor.getColumnIndex(
                ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);

        if (phoneNum > 0) {
            // 有号码则查询这个联系人的电话号码
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phone.moveToFirst()) {
                // Each row overwrites result, so a contact with several numbers yields the last
                // one listed.
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                    int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    result = phoneNumber;
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only request code 1007 is handled; when granted, the contact picker opens.
            case 1007: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts();
                } else {
                    ToastUtils.showTextToast(mContext, "你没有允许程序访问通讯录");
                }
            }
            break;
            default:
                break;
        }
    }

    // 地图拖动结束后按中心点移动图标并反查地址
    private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The new map centre becomes mAddress's position directly, so confirm passes even
            // though the text comes later from the reverse geocode.
            LatLng mCenterLatLng = mapStatus.target;
            double lat = mCenterLatLng.latitude;
            double lng = mCenterLatLng.longitude;
            mAddress.lat = lat;
            mAddress.lng = lng;
            // 16 and 15 are the decimal forms of 0X10 and 0X0F; the marker that matches the
            // address type follows the centre.
            if (mIntAddressType == 16) {
                if (mReceiverMarker != null) {
                    mReceiverMarker.setPosition(mCenterLatLng);
                }
            } else if (mIntAddressType == 15) {
                if (mSenderMarker != null) {
                    mSenderMarker.setPosition(mCenterLatLng);
                }
            }
            // The answer arrives in onGetReverseGeoCodeResult, which writes the address text into
            // the box.
            mGeoCoderSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mCenterLatLng));
        }
    };

}
