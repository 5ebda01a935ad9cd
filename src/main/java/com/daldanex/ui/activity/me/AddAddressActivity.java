/*
 * Screen that creates a new delivery address or edits an existing one passed in as the
 * "order_address" extra, whose presence switches on edit mode. initView fills the fields and wires
 * the listeners. Picking a city (SelectCityActivity) and a detailed address
 * (AddAddressDetailActivity) both return through onActivityResult, which writes location data into
 * the shared editAddress. save() checks the inputs, builds a parameter map from editAddress and
 * the text fields, and posts it to the add or modify URL; on a non-null reply it sets RESULT_OK
 * and finishes.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.bean.AddressModel;
import com.daldanex.bean.OpenCityModel;
import com.daldanex.bean.UserInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.order.ChangeCityActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.iv_title_right)
    private ImageView iv_title_right;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    @ViewInject(R.id.et_address_username)
    private EditText et_address_username;
    @ViewInject(R.id.et_address_userphone)
    private EditText et_address_userphone;
    @ViewInject(R.id.tv_selected_city)
    private TextView tv_selected_city;
    @ViewInject(R.id.tv_address_detail)
    private TextView tv_address_detail;
    /**
     * Holds the house/room number part, which save() sends after a "|" separator inside the addr
     * value.
     */
    @ViewInject(R.id.et_address_details_number)
    private TextView et_address_details_number;

    private String address;

    @ViewInject(R.id.rl_select_city)
    private RelativeLayout rl_select_city;
    @ViewInject(R.id.ll_address_detail)
    private LinearLayout ll_address_detail;

    @ViewInject(R.id.cb_adddress_default)
    private CheckBox cb_adddress_default;

    @ViewInject(R.id.btn_save)
    private Button btn_save;

    private ImageView helpImageView;

    /**
     * Last city returned from the city picker; only read in onActivityResult to show and log its
     * name.
     */
    private OpenCityModel mSelectedCity;
    private Context mContext;

    private AutoCompleteTextView atv;
    private String user_name;
    private String mobilephone;
    private String cityName;
    /**
     * Set to a fresh Address in initView when no extra was passed, so from then on save() and the
     * detail picker can write to it without null checks; it carries lat/lng between the detail
     * picker result and save().
     */
    private Address editAddress;
    /**
     * When true, save() posts to the modify URL and includes editAddress.id.
     */
    private boolean bEditMode = false;
    /**
     * Either 0 (not default) or 2 (default); kept in sync with the checkbox and sent as "default"
     * only when non-zero.
     */
    private int defaultAddress = 0;
    private String regionid = "0";
    private ArrayList<AddressModel> areaModelArrayList = new ArrayList<AddressModel>();

    private static final int ADD_ADDRESS_REQ = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Fills every @ViewInject field; it must run after setContentView and before initView, or
        // the injected views are still null.
        ViewUtils.inject(this);
        mContext = AddAddressActivity.this;

        // Null for a new address; initView uses this null check to choose between add and edit
        // mode.
        editAddress = getIntent().getParcelableExtra("order_address");

        initView();
    }

    private void initView() {
        try {
            // Contact name is limited to 10 characters with emoji filtered out; the house number
            // below gets the same emoji filter with a 20-character limit.
            InputFilter[]  input_username=new InputFilter[2];
            input_username[0] = EditTextUtils.emojiFilter;
            input_username[1] = new InputFilter.LengthFilter(10);

            et_address_username.setFilters(input_username);

            InputFilter[]  input_details_number=new InputFilter[2];
            input_details_number[0] = EditTextUtils.emojiFilter;
            input_details_number[1] = new InputFilter.LengthFilter(20);

            et_address_details_number.setFilters(input_details_number);
            iv_title_right.setVisibility(View.VISIBLE);
            iv_title_right.setImageResource(R.drawable.bar_help);
            iv_title_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddAddressActivity.this,
                            AddAddressHelpActivity.class);
                    startActivity(intent);
                }
            });

            // The title text switches between the add and the modify wording, and bEditMode is
            // fixed here for the rest of the screen's life.
            String title = "添加地址";
            if (editAddress != null) {
                bEditMode = true;
                title = "修改地址";
            } else {
                bEditMode = false;
                editAddress = new Address();
            }
            tv_title_center.setText(title);

            iv_title_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddAddressActivity.this.finish();
                }
            });

            if (editAddress != null) {
                et_address_username.setText(editAddress.name);
                et_address_userphone.setText(editAddress.phone);

                tv_address_detail.setText(editAddress.area);

                // Stored addr has the form "street|number". Split takes a regex, so the pipe is
                // escaped: "Main Rd 8|Room 301" gives detail "Main Rd 8" and number "Room 301",
                // while "Main Rd 8|" gives a one-element array, so the number field stays empty.
                String address_str = editAddress.addr;

                if (address_str != null && address_str.length() > 0 && address_str.contains("|")) {
                    tv_address_detail.setText(""
                            + address_str.split("\\|")[0]);

                    String[] addresses = address_str.split("\\|");

                    if (addresses.length > 1) {
                        et_address_details_number.setText(""
                                + address_str.split("\\|")[1]);
                    }
                } else {
                    tv_address_detail.setText(editAddress.addr);
                }


                // The server flag "1" maps to defaultAddress 2, the same value the checkbox
                // listener uses, so an unchanged edit resends the default flag.
                if ("1".equals(editAddress.default_send)) {
                    defaultAddress = 2;
                    cb_adddress_default.setChecked(true);
                } else {
                    defaultAddress = 0;
                    cb_adddress_default.setChecked(false);
                }

                // Shows the stored city name so the detail picker below is allowed to open without
                // first choosing a city again.
                tv_selected_city.setText(editAddress.open_city_name);
            }


            ll_address_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The detail picker opens only once the city field has text; otherwise a toast
                    // asks for a city first.
                    if (TextUtils.isEmpty(tv_selected_city.getText().toString())) {
                        ToastUtils.showTextToast(mContext, "请先选择城市");
                    } else {

                        Intent mIntent = new Intent(mContext,
                                AddAddressDetailActivity.class);
                        Bundle mBundle = new Bundle();

                        // Passes the current editAddress so the detail screen starts from the
                        // address being edited.
                        mBundle.putParcelable("EDIT_ADDRESS_DETAIL",
                                editAddress);

                        mIntent.putExtras(mBundle);
                        startActivityForResult(mIntent,
                                AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL);
                    }
                }
            });

            btn_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    save();
                }
            });

            rl_select_city.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext,
                            SelectCityActivity.class);
                    startActivityForResult(mIntent,
                            SelectCityActivity.REQUEST_SELECT_CITY_CODE);
                }
            });

            cb_adddress_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checked maps to 2 and unchecked to 0; save() reads this value rather than
                    // the checkbox itself.
                    if (isChecked) {
                        defaultAddress = 2;
                    } else {
                        defaultAddress = 0;
                    }
                }
            });
        } catch (Exception e) {
            // Any setup exception is only printed, so the screen can stay open with some listeners
            // not yet attached.
            e.printStackTrace();
        }
    }

    private void save() {

        try {

            // The name is optional; a blank field is stored and sent as an empty string.
            user_name = et_address_username.getText().toString();
            if (TextUtils.isEmpty(user_name)) {
                user_name = "";
            }
            editAddress.name = user_name;
            LogUtils.e("user_name=" + user_name);
            // Phone is required: the helper returns null after showing a toast when the field is
            // blank, and the whole save is then skipped.
            mobilephone = validateEdittextEmpty(AddAddressActivity.this,
                    et_address_userphone, "手机号码不能为空");
            if (mobilephone != null) {
                editAddress.phone = mobilephone;

                cityName = tv_selected_city.getText().toString();
                if (cityName == null) {
                    ToastUtils.showTextToast(AddAddressActivity.this, "省/市/行政区不能为空");
                }

                else {
                    editAddress.open_city_name = cityName;
                    address = tv_address_detail.getText().toString();
                    if (address != null) {
                        editAddress.addr = address;

                        // Coordinates come only from the incoming address or from the detail
                        // picker result, so a zero lat or lng means no location was picked; the
                        // save aborts with a toast.
                        if (editAddress.lat == 0 || editAddress.lng == 0) {

                            ToastUtils.showTextToast(AddAddressActivity.this,
                                    "地址非法，请重新填写");
                            return;
                        }

                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("name", user_name);
                        data.put("phone", mobilephone);
                        // Region is always sent as 0.
                        data.put("region", 0);

                        //填写的门牌号一起发送
                        data.put("addr", editAddress.addr + "|" + et_address_details_number.getText().toString().trim());

                        data.put("lat", editAddress.lat);
                        data.put("lng", editAddress.lng);

                        // The "default" key is left out entirely when the checkbox is unchecked.
                        if (defaultAddress != 0) {
                            data.put("default", defaultAddress);
                        }
                        String url = Constant.URL.GOODS_ADDRESS_ADD;

                        // Edit mode swaps the endpoint and adds the record id; the other
                        // parameters are the same for add and modify.
                        if (bEditMode) {
                            url = Constant.URL.GOODS_ADDRESS_MODIFY;
                            data.put("id", editAddress.id);
                        }

                        // The request finishes asynchronously; only the success callbacks react,
                        // so the screen stays open until a result arrives.
                        RequestApi.postCommon(this, url, data,
                                new SimpleResultListener<UserInfo>() {

                                    @Override
                                    public void onFailure(String msg) {
                                    }

                                    @Override
                                    public void onSuccess(UserInfo obj) {
                                        // Only a non-null parsed result closes the screen with
                                        // RESULT_OK, letting the caller know it should refresh its
                                        // address list.
                                        if (obj != null) {
                                            ToastUtils.showTextToast(
                                                    AddAddressActivity.this, "保存成功");
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int code, String msg) {
                                        // A reply that carries a code and message just shows the
                                        // server's message, and the user stays on the form to
                                        // correct it.
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastUtils.showTextToast(mContext,
                                                    msg);
                                        }
                                    }

                                    @Override
                                    public void onException(String exception) {

                                    }

                                }, new UserInfo());

                    }
                }
            }
        } catch (Exception e) {
            // Exceptions during save are printed only; no request is sent and no message is shown.
            e.printStackTrace();
        }
    }

    /**
     * Trims before testing, so "   " counts as empty: it shows msg and returns null. Otherwise it
     * returns the trimmed text, e.g. " 138 " becomes "138".
     */
    private String validateEdittextEmpty(Context context, EditText editText,
                                         String msg) {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showTextToast(context, msg);
            text = null;
        }
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A detail result replaces the shown address and copies lat, lng and city into
        // editAddress; this is what lets save() pass its zero-coordinate check.
        if (requestCode == AddAddressDetailActivity.REQUEST_ADDRESS_DETAIL && resultCode == RESULT_OK) {
            Address address_detail = data.getExtras().getParcelable("ADDRESS_DETAIL");
            tv_address_detail.setText(address_detail.addr);
            editAddress.lat = address_detail.lat;
            editAddress.lng = address_detail.lng;
            editAddress.open_city_name = address_detail.open_city_name;
        }

        // The city result is matched against ChangeCityActivity's request code; its name updates
        // both the label and editAddress.open_city_name.
        if (requestCode == ChangeCityActivity.REQUEST_SELECT_CITY_CODE && resultCode == RESULT_OK) {
            mSelectedCity = data.getExtras().getParcelable("SELECTED_CITY");

            tv_selected_city.setText(mSelectedCity.getName());
            editAddress.open_city_name = mSelectedCity.getName();
            LogUtils.e("mSelectedCityName=" + mSelectedCity.getName() + "mSelectedCityId" + mSelectedCity.getId());
        }
        // Called after the local handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void loadOpenCity() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs each time the screen becomes visible, including on return from the city and detail
        // pickers.
        LogUtils.e("Add AddressActivity  Start");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 获取第pos位的比特位的值
    private static int calBitValInPos(int val, int pos) {
        // Masks a single bit: for val 5 (binary 101) and pos 2, 1 << 2 is 4, 5 & 4 is 4, which is
        // non-zero, so it returns 1; for pos 1 the mask is 2, 5 & 2 is 0, so it returns 0.
        return ((val & (1 << pos)) == 0) ? 0 : 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
