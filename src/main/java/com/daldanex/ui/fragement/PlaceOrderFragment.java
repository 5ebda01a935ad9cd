/*
 * Drives a map-based screen for placing a delivery order, with one shared PlaceOrderBean draft,
 * mPlaceOrder, that every step reads and writes. When the user is logged in, initData loads the
 * last order from the server. It also starts a one-shot location request. Either result can seed
 * senderAddress and call initViewItems, which fills the views, applies defaults and builds the
 * dialogs. Address and goods pickers return through onActivityResult, which copies their data into
 * the draft, asks the server for a fee with calculateOrderFee and redraws the markers with
 * setPositionOnMap. submit posts the draft with its images, opens payment and then clears the
 * receiver with resetData.
 */
package com.daldanex.ui.fragement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.OrderFeeEstimate;
import com.daldanex.bean.PlaceOrderBean;
import com.daldanex.bean.SendWayBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.ui.activity.order.OrderFeeEstimateDetailActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.PlaceOrderAddressDetailActivity;
import com.daldanex.ui.activity.order.PlaceOrderGoodsInfoActivity;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.FileUtils;
import com.daldanex.utils.ImageUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.TextArrawView;
import com.daldanex.widget.DateSelectDialog;
import com.daldanex.widget.OrderAddressItemView;
import com.daldanex.widget.RemarkDialog;
import com.daldanex.widget.SendWayDialog;
import com.daldanex.widget.TipFeeDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明:下单 填写订单地图等
 */

public class PlaceOrderFragment extends BaseFragment {
    /**
     * Request code for the goods-info screen. The sender and receiver address pickers use the
     * literal codes 15 and 16, so this value must stay distinct from them.
     */
    public static final int SET_GOODS_INFO_REQUEST_CODE = 30;

    @ViewInject(R.id.ll_set_remark)
    private LinearLayout ll_set_remark;
    @ViewInject(R.id.ll_set_tip_fee)
    private LinearLayout ll_set_tip_fee;
    @ViewInject(R.id.ll_set_goods_info)
    private LinearLayout ll_set_goods_info;
    @ViewInject(R.id.ll_price_clickable)
    private LinearLayout ll_price_clickable;
    @ViewInject(R.id.ll_distance_price)
    private LinearLayout ll_distance_price;
    @ViewInject(R.id.ll_order_other_info)
    private LinearLayout ll_order_other_info;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.ll_take_date)
    private LinearLayout ll_take_date;
    @ViewInject(R.id.oaiv_sender)
    private OrderAddressItemView oaiv_sender;
    @ViewInject(R.id.oaiv_receiver)
    private OrderAddressItemView oaiv_receiver;
    /**
     * Its check listener copies the state into cb_agree_ischecked, which is the flag submit
     * actually tests.
     */
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;
    @ViewInject(R.id.tv_remark)
    private TextView tv_remark;
    @ViewInject(R.id.tv_agree_msg)
    private TextView tv_agree_msg;
    @ViewInject(R.id.tv_goods_info)
    private TextView tv_goods_info;
    @ViewInject(R.id.tv_take_date)
    private TextView tv_take_date;
    @ViewInject(R.id.btn_my_location)
    private Button btn_my_location;
    @ViewInject(R.id.tv_tip_fee)
    private TextView tv_tip_fee;
    @ViewInject(R.id.tv_tip_fee_unit)
    private TextView tv_tip_fee_unit;

    /**
     * Public, and tied to the fragment lifecycle: onResume, onPause and onDestroy each forward to
     * the matching map view call.
     */
    @ViewInject(R.id.baidu_mapview)
    public TextureMapView baidu_mapview;
    @ViewInject(R.id.tav_goods_insurance)
    private TextArrawView tav_goods_insurance;
    @ViewInject(R.id.tv_order_fee)
    private TextView tv_order_fee;
    @ViewInject(R.id.tv_dispatch_time)
    private TextView tv_dispatch_time;
    /**
     * The order draft shared by every step. It is replaced as a whole by the last-order response
     * and by refresh, and money fields are in fen. The views divide insure_value and tip_fee by
     * 100 for yuan, and a tip entered as "5" is stored as 500.
     */
    private PlaceOrderBean mPlaceOrder = new PlaceOrderBean();
    private String mStrDefaultCity = "";

    private UiSettings mUiSettings;
    private BaiduMap mBaiduMap;
    /**
     * Starts true, so submit is allowed until the checkbox is changed.
     */
    private boolean cb_agree_ischecked = true;
    /**
     * Set only by fee-request callbacks. The map touch listener needs it to be true before it
     * shows the order info panel again when a touch is released.
     */
    private boolean isCacultateFeeSuccess = false;
    /**
     * A single instance that every location fix overwrites. senderAddress may point at this same
     * object, and the identity check in loadLastOrderInfo relies on that.
     */
    private Address locationAddress = new Address();
    /**
     * Both addresses stay null until they are chosen, loaded or located. calculateOrderFee does
     * nothing unless both are non-null.
     */
    private Address senderAddress;
    private Address receiverAddress;
    private String mLocaleCity = "";
    private ArrayList<SendWayBean> mSendWayList = new ArrayList<SendWayBean>();
    /**
     * Image paths from the goods screen. They are handed back to that screen when it reopens and
     * uploaded on submit.
     */
    private ArrayList<String> mGoodsImages = new ArrayList<String>();
    private ImageUtils mImageUtils;
    /**
     * Files built from the compressed images during submit, one per path, in upload order.
     */
    private File[] fileImages;

    /**
     * Rebuilt by every setPositionOnMap call after the previous overlay has been removed from the
     * map.
     */
    private OverlayManager mOverLayManager;
    /**
     * Marker icons loaded in initBaiduMapOverLay and recycled in onDestroy.
     */
    private BitmapDescriptor mbdSender;
    private BitmapDescriptor mbdReceiver;
    private BitmapDescriptor mbdMyLocation;

    /**
     * All four dialogs are created in initViewItems and stay null until it first runs, which is
     * why onClick checks for null before showing them.
     */
    private DateSelectDialog dateTimePicKDialog;
    private SendWayDialog mSendWayDialog;
    private RemarkDialog mRemarkDialog;
    private TipFeeDialog mTipFeeDialog;

    /**
     * Created lazily in initLocationService and released together with mListener2 in onDestroy.
     */
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    /**
     * Reorder mode. It is set from the "order_id" argument or by refresh. It makes
     * loadLastOrderInfo send the id and keep the receiver, and it makes initViewItems keep the
     * insurance, remark and tip.
     */
    private String mOrderIdFromOrderDetail = "";
    private boolean mPlaceOrderAgain = false;

    /**
     * Read from preferences in initData with fallbacks of 0 and 30000.
     */
    private int tip_default;
    private int tip_max;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so this resets the draft, images and mode first. onCreate
        // can then switch reorder mode back on from the arguments.
        mPlaceOrder = new PlaceOrderBean();
        mGoodsImages = new ArrayList<String>();
        mPlaceOrderAgain = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep the values onAttach set. An empty id explicitly clears
        // reorder mode.
        Bundle bundle = getArguments();

        if (bundle != null) {
            LogUtils.e(" PalceOrderFragment onCreate getArguments");
            String order_id = bundle.getString("order_id");
            if (!TextUtils.isEmpty(order_id)) {
                mOrderIdFromOrderDetail = order_id;
                mPlaceOrderAgain = true;
            } else {
                mOrderIdFromOrderDetail = "";
                mPlaceOrderAgain = false;
            }
        }
    }

    /**
     * Only the map is set up here. initViewItems runs the same map setup again once an address is
     * known.
     */
    @Override
    public void initView(View contentView) {
        initBaiduMap();
    }

    /**
     * Callers set senderAddress first, either from the location fix or from the last order,
     * because its fields are read without a check. Everything runs inside one try, so an exception
     * skips the remaining setup steps but still reaches the fee request and map setup at the end.
     */
    private void initViewItems() {
        try {
            oaiv_sender.setOnClickListenerFun(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the host activity to be MainActivity. A logged-out user is
                    // sent to login instead of the picker.
                    if (((MainActivity) mActivity).mIsLogin) {
                        Intent intent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("ORDER_ADDRESS", oaiv_sender.getAddress());
                        LogUtils.e("oaiv_sender=" + oaiv_sender.getAddress().toString());
                        // The same value, 15, serves as both the address type and the request code
                        // that onActivityResult matches for the sender.
                        mBundle.putInt("ADDRESS_TYPE", 15);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 15);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                }
            });

            oaiv_receiver.setOnClickListenerFun(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((MainActivity) mActivity).mIsLogin) {
                        Intent intent = new Intent(mContext, PlaceOrderAddressDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("ORDER_ADDRESS", oaiv_receiver.getAddress());
                        // 16 marks the receiver in the extra and in the request code.
                        mBundle.putInt("ADDRESS_TYPE", 16);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 16);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                }
            });

            oaiv_sender.fillData(senderAddress);

            // The sender is copied into the draft here because the fee request and submit read the
            // draft, not the Address object. Receiver fields come from the loaded order or from
            // onActivityResult.
            mPlaceOrder.sender_telephone = senderAddress.phone;
            mPlaceOrder.sender_realname = senderAddress.name;
            mPlaceOrder.sender_address = senderAddress.addr;
            mPlaceOrder.sender_region_id = senderAddress.region;
            mPlaceOrder.sender_lng = senderAddress.lng;
            mPlaceOrder.sender_lat = senderAddress.lat;

            oaiv_receiver.fillData(receiverAddress);

            // Hides the info panel until a fee request succeeds.
            setSubmitBtnStatus(false);

            // A weight of 0 is replaced with 1 kg so that the fee request and the summary always
            // carry a weight.
            if (mPlaceOrder.item_weight == 0) {
                mPlaceOrder.item_weight = 1;
            }
            // An empty item name falls back to the user's default industry name and id from
            // preferences, or "" and 0 when neither is stored.
            if (TextUtils.isEmpty(mPlaceOrder.item_name)) {
                String strUser_default_Industry = PreferencesUtils.getString(mContext,
                        Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY, "");
                LogUtils.e("strUser_default_industry" + strUser_default_Industry);
                mPlaceOrder.item_name = strUser_default_Industry;
                int intUser_default_Industry_Id = PreferencesUtils.getInt(mContext,
                        Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY_ID, 0);
                mPlaceOrder.industry_id = intUser_default_Industry_Id;
                LogUtils.e("intUser_Default_industry_id" + intUser_default_Industry_Id);

            }

            if (!mPlaceOrderAgain) {
                // A new order with no insured value takes the preference default. The fallback of
                // 10000 fen shows as 100元 in the goods summary.
                int insure_default = PreferencesUtils.getInt(mContext, "common_const_insure_default", 10000);
                if (mPlaceOrder.insure_value == 0) {
                    mPlaceOrder.insure_value = insure_default;
                }
            }

            dateTimePicKDialog = new DateSelectDialog(mActivity, "选择预约时间");
            // Every date pick is stored and triggers a new fee request. The all-zero timestamp is
            // the "immediate" choice and is shown as 立即 rather than as the raw string.
            dateTimePicKDialog.setSelectValue(new DateSelectDialog.SelectDateInterface() {
                @Override
                public void onClick(String date) {
                    mPlaceOrder.booking_time = date;
                    if ("0000-00-00 00:00:00".equals(date)) {
                        tv_take_date.setText("立即");
                    } else {
                        tv_take_date.setText(mPlaceOrder.booking_time);
                    }
                    calculateOrderFee();
                }
            });

            // Only a reorder keeps the earlier remark. A new order starts with an empty remark.
            if (!mPlaceOrderAgain) {
                mPlaceOrder.content = "";
            }

            if (!TextUtils.isEmpty(mPlaceOrder.content)) {
                tv_remark.setText("己捎话");
            } else {
                tv_remark.setText("");
            }

            // The dialog is rebuilt on every call and seeded with the current remark, so it opens
            // with the loaded text.
            mRemarkDialog = new RemarkDialog(mActivity, "捎话", true, mPlaceOrder.content);
            mRemarkDialog.setOnDialogListener(new OnDialogListener() {

                @Override
                public void dialog(Bundle bundle) {
                    mPlaceOrder.content = bundle.getString("result");
                    if (!TextUtils.isEmpty(mPlaceOrder.content)) {
                        tv_remark.setText("己捎话");
                    } else {
                        tv_remark.setText("");
                    }
                }

                @Override
                public void cancel(String data) {

                }
            });

            // The checkbox state lives in cb_agree_ischecked, and submit reads that flag.
            cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_agree_ischecked = isChecked;
                }
            });

            if (!TextUtils.isEmpty(mPlaceOrder.item_name)) {
                // Integer division truncates. With item "A", weight 2 and insure_value 10050, the
                // summary reads "A/2千克/100元".
                String goodsInfo = mPlaceOrder.item_name + "/" + mPlaceOrder.item_weight + "千克/"
                        + mPlaceOrder.insure_value / 100 + "元";
                tv_goods_info.setText(goodsInfo);
            }

            // A new order starts with no tip, and a reorder keeps the loaded one.
            if (!mPlaceOrderAgain) {
                mPlaceOrder.tip_fee = 0;
            }

            // A tip of 0 hides both the amount and its unit. A tip of 500 fen shows "5".
            if (mPlaceOrder.tip_fee == 0) {
                tv_tip_fee.setText("");
                tv_tip_fee.setVisibility(View.GONE);
                tv_tip_fee_unit.setVisibility(View.GONE);
            } else {
                tv_tip_fee.setText(mPlaceOrder.tip_fee / 100 + "");
                tv_tip_fee.setVisibility(View.VISIBLE);
                tv_tip_fee_unit.setVisibility(View.VISIBLE);
            }
            // The dialog works in whole yuan, so the stored fen value is divided by 100 before it
            // is passed in.
            mTipFeeDialog = new TipFeeDialog(mActivity, mPlaceOrder.tip_fee / 100);
            mTipFeeDialog.setOnDialogListener(new OnDialogListener() {
                @Override
                public void dialog(Bundle bundle) {
                    String tipfee = bundle.getString("result");
                    if (tipfee != null) {
                        // The result is whole-yuan text and is multiplied back to fen, so "5"
                        // becomes 500. A null result leaves the tip and fee unchanged.
                        mPlaceOrder.tip_fee = Integer.parseInt(tipfee) * 100;
                        if (mPlaceOrder.tip_fee == 0) {
                            tv_tip_fee.setText("");
                            tv_tip_fee.setVisibility(View.GONE);
                            tv_tip_fee_unit.setVisibility(View.GONE);
                        } else {
                            tv_tip_fee.setText(tipfee);
                            tv_tip_fee.setVisibility(View.VISIBLE);
                            tv_tip_fee_unit.setVisibility(View.VISIBLE);
                        }
                        calculateOrderFee();
                    }
                }

                @Override
                public void cancel(String data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In reorder mode both addresses came from the loaded order, so the fee can be requested
        // right away.
        if (mPlaceOrderAgain)
            calculateOrderFee();
        initBaiduMap();

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        LogUtils.e("init Data");

        // These limits are read before the last order is loaded or location is started.
        tip_default = PreferencesUtils.getInt(mContext, "common_const_tip_default", 0);
        tip_max = PreferencesUtils.getInt(mContext, "common_const_tip_max", 30000);

        // Only a logged-in user loads the last order. Location starts either way and seeds the
        // sender when none has been loaded.
        if (((MainActivity) mActivity).mIsLogin) {
            loadLastOrderInfo();
        }
        initLocationService();

    }

    /**
     * Runs after a successful submit. It clears only the receiver, keeping the sender, goods, tip
     * and remark, and it nulls receiverAddress so that no fee request is sent until a new receiver
     * is chosen.
     */
    private void resetData() {
        mPlaceOrder.receiver_address = "";
        mPlaceOrder.receiver_telephone = "";
        mPlaceOrder.receiver_realname = "";
        mPlaceOrder.receiver_region_id = "";
        mPlaceOrder.receiver_lng = 0;
        mPlaceOrder.receiver_lat = 0;
        receiverAddress = null;
        initViewItems();
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        // The injection has to run before any annotated view field is used, since those fields
        // stay null until it does.
        View mFragmentView = inflater.inflate(R.layout.fragment_place_order, null);
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    /**
     * The library binds every listed id to this method. The raw numeric id in the list has no case
     * below and ends up in default.
     */
    @OnClick({ R.id.btn_submit, R.id.ll_set_remark, R.id.btn_my_location, R.id.ll_take_date, R.id.ll_set_goods_info,
            R.id.ll_set_tip_fee, R.id.tv_agree_msg, 2131559592 })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:// 提交订单
            // Submitting is refused with a toast while the agreement flag is off.
            if (cb_agree_ischecked) {
                submit();
            } else {
                ToastUtils.showTextToast(mContext, "您必须同意捎货服务协议才可以下单");
            }
            break;
        case R.id.btn_my_location:
            setPositionOnMap();
            break;
        case R.id.ll_take_date:
            MobclickAgent.onEvent(mContext, "CREATE_ORDER_STEP1_01");
            if (dateTimePicKDialog != null && !dateTimePicKDialog.isShowing()) {
                // The dialog is set to the current booking_time first, so it reopens at the
                // previous choice.
                dateTimePicKDialog.setSelect(mPlaceOrder.booking_time);
                dateTimePicKDialog.show();
            }
            break;
        case R.id.ll_set_goods_info:
            setGoodsInfo();
            break;
        case R.id.ll_set_tip_fee:
            if (mTipFeeDialog != null && !mTipFeeDialog.isShowing()) {
                mTipFeeDialog.show();
            }
            break;
        case R.id.ll_set_remark:
            if (mRemarkDialog != null && !mRemarkDialog.isShowing()) {
                mRemarkDialog.show();
            }
            break;
        case R.id.tv_agree_msg:
            Intent mIntent = new Intent(mContext, WebActivity.class);
            mIntent.putExtra("title", "捎货服务协议");
            mIntent.putExtra("url", Constant.getHostWx() + "html/shipping-protocal.html");
            startActivity(mIntent);
            break;
        default:
            break;
        }

    }

    /**
     * Sends the whole draft and the image list. The screen replies under
     * SET_GOODS_INFO_REQUEST_CODE with "GOODSINFO" and "IMAGES", which onActivityResult reads.
     */
    private void setGoodsInfo() {
        Intent mIntent = new Intent(mActivity, PlaceOrderGoodsInfoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("PlaceOrder", mPlaceOrder);
        LogUtils.e("mPlaceOrder nextstep" + mPlaceOrder.toString());
        mBundle.putStringArrayList("IMAGES", mGoodsImages);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, SET_GOODS_INFO_REQUEST_CODE);
    }

    private void loadLastOrderInfo() {
        // An empty body asks for the user's last order. In reorder mode the order id is added to
        // select that order.
        Map<String, Object> data = new HashMap<String, Object>();

        if (mPlaceOrderAgain) {
            data.put("order_id", mOrderIdFromOrderDetail);
        }

        try {

            RequestApi.postCommon(getActivity(), Constant.URL.GOODS_ORDER_LAST_ORDER_INFO, data,
                    new SimpleResultListener<PlaceOrderBean>() {

                        @Override
                        public void onSuccess(PlaceOrderBean obj) {
                            try {
                                if (obj != null) {

                                    // A response is accepted only when it has a sender address. It
                                    // then replaces the whole draft, including goods, tip and
                                    // remark, and the sender is rebuilt from it.
                                    if (!TextUtils.isEmpty(obj.sender_address)) {
                                        mPlaceOrder = obj;
                                        senderAddress = new Address();
                                        senderAddress.lat = mPlaceOrder.sender_lat;
                                        senderAddress.lng = mPlaceOrder.sender_lng;
                                        senderAddress.addr = mPlaceOrder.sender_address;
                                        senderAddress.name = mPlaceOrder.sender_realname;
                                        senderAddress.region = mPlaceOrder.sender_region_id;
                                        senderAddress.phone = mPlaceOrder.sender_telephone;
                                        senderAddress.open_city_name = mPlaceOrder.sender_open_city_name;

                                        // For a new order only receiver_address is blanked in the
                                        // draft. The overlay and the panel checks test that field,
                                        // so the receiver counts as unset.
                                        if (!mPlaceOrderAgain) {
                                            mPlaceOrder.receiver_address = "";
                                            receiverAddress = null;
                                        } else {
                                            receiverAddress = new Address();
                                            receiverAddress.addr = mPlaceOrder.receiver_address;
                                            receiverAddress.phone = mPlaceOrder.receiver_telephone;
                                            receiverAddress.name = mPlaceOrder.receiver_realname;
                                            receiverAddress.region = mPlaceOrder.receiver_region_id;
                                            receiverAddress.lng = mPlaceOrder.receiver_lng;
                                            receiverAddress.lat = mPlaceOrder.receiver_lat;
                                        }

                                        LogUtils.e("lastOrder_industry_id=" + obj.industry_id);
                                        // senderAddress is set by now, which initViewItems needs.
                                        initViewItems();
                                    } else {
                                        // With no earlier sender, both addresses are nulled so
                                        // that the next location fix can seed the sender.
                                        senderAddress = null;
                                        receiverAddress = null;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            // Every code except 36 shows the server message.
                            if (code != 36) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showTextToast(mContext, msg);
                                }
                            }

                            // Clearing a sender that is not the located one lets a later location
                            // fix fill it in through the location listener; the located one stays,
                            // as the client stops after its fix.
                            if (senderAddress != locationAddress) {
                                senderAddress = null;
                            }
                        }

                        // Failures and exceptions leave the addresses and the draft untouched.
                        @Override
                        public void onFailure(String obj) {
                        }

                        @Override
                        public void onException(String exception) {
                        }
                    }, new PlaceOrderBean());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void initBaiduMap() {
        // Scale bar on, built-in zoom buttons off. The map view's second child is hidden as well
        // when it is an image or zoom control.
        baidu_mapview.showScaleControl(true);
        baidu_mapview.showZoomControls(false);

        View child = baidu_mapview.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        mBaiduMap = baidu_mapview.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // Overlook, compass and rotation are all off, so the map stays flat and north-up.
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);

        mBaiduMap.setMyLocationEnabled(true);

        // Pressing the map hides the info panel. Releasing shows it again only when both addresses
        // are set and the last fee request succeeded.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // 点击地图
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ll_order_other_info.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!TextUtils.isEmpty(mPlaceOrder.sender_address)
                            && !TextUtils.isEmpty(mPlaceOrder.receiver_address) && isCacultateFeeSuccess) {
                        ll_order_other_info.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
                }
            }
        });

        // The marker icons are loaded here, before setPositionOnMap can use them.
        initBaiduMapOverLay();
    }

    /**
     * Rebuilds every marker from the current draft. The old overlay is removed first, so repeated
     * calls do not stack markers. The sender and receiver markers appear only when their address
     * text is non-empty. The own-position marker is always added, using coordinates stored
     * application-wide by the location listener. zoomToSpan then fits the camera to whatever
     * markers were added.
     */
    private void setPositionOnMap() {
        if (mOverLayManager != null) {
            mOverLayManager.removeFromMap();
        }

        mOverLayManager = new OverlayManager(mBaiduMap) {

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
                if (overlayList.size() > 0) {
                    overlayList.clear();
                }

                OverlayOptions option = null;
                // 寄件人
                if (!TextUtils.isEmpty(mPlaceOrder.sender_address)) {
                    LatLng latlng = new LatLng(mPlaceOrder.sender_lat, mPlaceOrder.sender_lng);
                    option = new MarkerOptions().position(latlng).icon(mbdSender).zIndex(10).draggable(false);
                    overlayList.add(option);
                }

                // 收件人
                if (!TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
                    LatLng latlng = new LatLng(mPlaceOrder.receiver_lat, mPlaceOrder.receiver_lng);
                    option = new MarkerOptions().position(latlng).icon(mbdReceiver).zIndex(10).draggable(false);
                    overlayList.add(option);
                }

                // 当前位置
                LatLng latlng = new LatLng(TGApplication.getInstance().getLatitude(), TGApplication.getInstance()
                        .getLongitude());
                option = new MarkerOptions().position(latlng).icon(mbdMyLocation).zIndex(10).draggable(false);
                overlayList.add(option);

                return overlayList;
            }

            // Returning false leaves marker and polyline taps unhandled by this overlay.
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };

        mOverLayManager.addToMap();
        mOverLayManager.zoomToSpan();
    }

    private void initBaiduMapOverLay() {
        mbdReceiver = BitmapDescriptorFactory.fromResource(R.drawable.receiver_position_marker);
        mbdSender = BitmapDescriptorFactory.fromResource(R.drawable.sender_position_marker);
        mbdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("PlaceOrderFragment  OnActivityResult");
        // The three request codes are checked independently. When data is null the previous
        // senderAddress is reused, and it is copied into the draft before the fee request, because
        // calculateOrderFee reads coordinates from the draft.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                senderAddress = data.getParcelableExtra("order_address");
                LogUtils.e(senderAddress.toString());
            }

            mPlaceOrder.sender_telephone = senderAddress.phone;
            mPlaceOrder.sender_realname = senderAddress.name;
            mPlaceOrder.sender_address = senderAddress.addr;
            mPlaceOrder.sender_region_id = senderAddress.region;
            mPlaceOrder.sender_lng = senderAddress.lng;
            mPlaceOrder.sender_lat = senderAddress.lat;
            // The view is refilled, the fee is requested with the new sender, and the markers are
            // redrawn, in that order.
            oaiv_sender.fillData(senderAddress);
            LogUtils.e(senderAddress.toString());
            calculateOrderFee();
            setPositionOnMap();
        }

        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                receiverAddress = data.getParcelableExtra("order_address");
            }

            // Same flow as for the sender: the draft is updated first so the fee request sees the
            // new receiver coordinates.
            mPlaceOrder.receiver_address = receiverAddress.addr;
            mPlaceOrder.receiver_telephone = receiverAddress.phone;
            mPlaceOrder.receiver_realname = receiverAddress.name;
            mPlaceOrder.receiver_region_id = receiverAddress.region;
            mPlaceOrder.receiver_lng = receiverAddress.lng;
            mPlaceOrder.receiver_lat = receiverAddress.lat;

            oaiv_receiver.fillData(receiverAddress);
            calculateOrderFee();
            setPositionOnMap();
        }

        if (requestCode == SET_GOODS_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 货物
            if (data != null) {
                // The goods fields and the send way are taken from the returned bean. Addresses,
                // tip, remark and booking time stay as they are.
                PlaceOrderBean orderbean = data.getParcelableExtra("GOODSINFO");
                // The image list is replaced as a whole, so removing images on that screen also
                // removes them from the upload.
                mGoodsImages = data.getStringArrayListExtra("IMAGES");

                mPlaceOrder.item_name = orderbean.item_name;
                mPlaceOrder.item_weight = orderbean.item_weight;
                mPlaceOrder.insure_fee = orderbean.insure_fee;
                mPlaceOrder.insure_value = orderbean.insure_value;
                mPlaceOrder.industry_id = orderbean.industry_id;
                mPlaceOrder.sendway_id = orderbean.sendway_id;
                String goodsInfo = mPlaceOrder.item_name + "/" + mPlaceOrder.item_weight + "千克/"
                        + mPlaceOrder.insure_value / 100 + "元";
                tv_goods_info.setText(goodsInfo);
                calculateOrderFee();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置提交按钮和订单信息线框的状态
     * 
     * @param isSuccess
     */
    public void setSubmitBtnStatus(boolean isSuccess) {
        // On success the button is disabled only when the item name, sender and receiver are all
        // empty. For example, with an item name and sender but no receiver, the button is enabled
        // and the panel hidden. On failure only the panel is hidden, and the button keeps its
        // state.
        if (isSuccess) {
            if (TextUtils.isEmpty(mPlaceOrder.item_name) && TextUtils.isEmpty(mPlaceOrder.sender_address)
                    && TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
                btn_submit.setEnabled(false);
            } else {
                btn_submit.setEnabled(true);
            }

            if (!TextUtils.isEmpty(mPlaceOrder.sender_address) && !TextUtils.isEmpty(mPlaceOrder.receiver_address)) {
                ll_order_other_info.setVisibility(View.VISIBLE);
            } else {
                ll_order_other_info.setVisibility(View.GONE);
            }
        } else {

            ll_order_other_info.setVisibility(View.GONE);
        }
    }

    /**
     * 计算费用如果改变了收货地址。寄件地址决物品信息将重新计算
     * 
     */
    private void calculateOrderFee() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Nothing is sent until both addresses are known, so the previous estimate stays on
        // screen. Identical address text only raises a toast, and the request is still sent.
        if (senderAddress != null && receiverAddress != null) {
            if (receiverAddress.addr.equals(senderAddress.addr)) {
                ToastUtils.showTextToast(mContext, "寄件地址和收件地址相同\n请重新选地址");
            }
            // Every value comes from the draft, not from the Address objects, so callers update
            // the draft before calling.
            dataMap.put("sender_lng", mPlaceOrder.sender_lng);
            dataMap.put("sender_lat", mPlaceOrder.sender_lat);
            dataMap.put("sender_region_id", mPlaceOrder.sender_region_id);
            dataMap.put("receiver_lng", mPlaceOrder.receiver_lng);
            dataMap.put("receiver_lat", mPlaceOrder.receiver_lat);
            dataMap.put("receiver_region_id", mPlaceOrder.receiver_region_id);
            dataMap.put("item_name", mPlaceOrder.item_name);
            dataMap.put("item_weight", mPlaceOrder.item_weight);
            dataMap.put("insure_value", mPlaceOrder.insure_value);
            dataMap.put("insure_fee", mPlaceOrder.insure_fee);
            dataMap.put("sendway_id", mPlaceOrder.sendway_id);
            dataMap.put("booking_time", mPlaceOrder.booking_time);
            dataMap.put("tip_fee", mPlaceOrder.tip_fee);

            try {
                RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_QUERYFREIGHT, dataMap,
                        new SimpleResultListener<OrderFeeEstimate>() {
                            @Override
                            public void onSuccess(OrderFeeEstimate obj) {
                                // A non-null estimate updates the price row, re-evaluates the
                                // button and panel, and sets the flag that the map touch listener
                                // checks.
                                if (obj != null) {
                                    setOrderFeeDistanceText(obj);
                                    setSubmitBtnStatus(true);
                                    isCacultateFeeSuccess = true;
                                }
                            }

                            @Override
                            public void onSuccess(int code, String msg) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showTextToast(mContext, msg);
                                }
                                setSubmitBtnStatus(false);
                                isCacultateFeeSuccess = false;
                            }

                            @Override
                            public void onFailure(String obj) {
                                setSubmitBtnStatus(false);
                                isCacultateFeeSuccess = false;
                            }

                            @Override
                            public void onException(String exception) {
                                setSubmitBtnStatus(false);
                            }
                        }, new OrderFeeEstimate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示预估费用和配送时间
     * 
     * @param orderFeeEstimate
     */
    private void setOrderFeeDistanceText(OrderFeeEstimate orderFeeEstimate) {
        // The amount is in fen and is converted to yuan for display. The click listener captures
        // this estimate, so each new result replaces the one the detail screen shows.
        ll_distance_price.setVisibility(View.VISIBLE);
        LogUtils.e(orderFeeEstimate.toString());
        tv_order_fee.setText((Utils.fen2yuan(orderFeeEstimate.amount) + "元"));
        tv_dispatch_time.setText("约" + DateUtils.second2hourFormat(orderFeeEstimate.estimate_minute));

        ll_price_clickable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, OrderFeeEstimateDetailActivity.class);
                mIntent.putExtra("estimate_detail", orderFeeEstimate);
                startActivity(mIntent);

            }
        });

    }

    /**
     * 提交订单
     */
    private void submit() {

        // The checks run in the order sender phone, receiver phone, item name. The first gap
        // returns before the loading dialog appears.
        if (TextUtils.isEmpty(mPlaceOrder.sender_telephone)) {
            ToastUtils.showTextToast(mContext, "请输入寄件人电话");

            return;
        }
        if (TextUtils.isEmpty(mPlaceOrder.receiver_telephone)) {
            ToastUtils.showTextToast(mContext, "请输入收件人电话");

            return;
        }
        if (TextUtils.isEmpty(mPlaceOrder.item_name)) {
            ToastUtils.showTextToast(mContext, "请填写物品信息");

            return;
        }

        // Every callback path and the catch block below close this dialog.
        ToastUtils.showLoadingDialog(mContext);

        Map<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("sender_lng", mPlaceOrder.sender_lng);
        dataMap.put("sender_lat", mPlaceOrder.sender_lat);
        dataMap.put("receiver_lng", mPlaceOrder.receiver_lng);
        dataMap.put("receiver_lat", mPlaceOrder.receiver_lat);
        dataMap.put("sender_realname", mPlaceOrder.sender_realname);
        dataMap.put("sender_telephone", mPlaceOrder.sender_telephone);
        dataMap.put("sender_region_id", mPlaceOrder.sender_region_id);
        dataMap.put("sender_address", mPlaceOrder.sender_address);
        dataMap.put("receiver_realname", mPlaceOrder.receiver_realname);
        dataMap.put("receiver_telephone", mPlaceOrder.receiver_telephone);
        dataMap.put("receiver_region_id", mPlaceOrder.receiver_region_id);
        dataMap.put("receiver_address", mPlaceOrder.receiver_address);
        dataMap.put("item_name", mPlaceOrder.item_name);
        dataMap.put("item_weight", mPlaceOrder.item_weight);
        dataMap.put("insure_value", mPlaceOrder.insure_value);
        dataMap.put("insure_fee", mPlaceOrder.insure_fee);
        dataMap.put("tip_fee", mPlaceOrder.tip_fee);
        dataMap.put("sendway_id", mPlaceOrder.sendway_id);
        dataMap.put("channel", 2);
        dataMap.put("industry_id", mPlaceOrder.industry_id);
        dataMap.put("booking_time", mPlaceOrder.booking_time);
        dataMap.put("shipping_type", mPlaceOrder.shipping_type);
        // The remark is always sent, as "" when it is null or empty.
        if (!TextUtils.isEmpty(mPlaceOrder.content)) {
            dataMap.put("content", mPlaceOrder.content);
        } else {
            dataMap.put("content", "");
        }

        // Uses sdf, whose pattern gives local time to the minute.
        dataMap.put("create_time", sdf.format(new Date()));

        mImageUtils = new ImageUtils(mActivity);
        // Each image is compressed to a temporary path, decoded, written back to a file by index
        // and added as "upload_1" to "upload_n". The temporary paths are deleted once all files
        // exist, before the request is sent.
        if (mGoodsImages.size() > 0) {
            String[] paths = mImageUtils.compressImage(mContext, mGoodsImages);
            fileImages = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                LogUtils.e("---paths-->" + paths[i]);
                Bitmap bitmap = ImageUtils.getDiskBitmap(paths[i]);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                File file = ImageUtils.convertBitmap2File(mContext, bitmap, i);
                fileImages[i] = file;
                dataMap.put("upload_" + (i + 1), file);
                // 上传文件
                System.out.println("upload file -->" + paths[i]);

            }
            for (int i = 0; i < paths.length; i++) {
                FileUtils.deleteFile(paths[i]);
            }
        }

        try {
            RequestApi.postCommon(mContext, Constant.URL.GOODS_ORDER_CREATE, dataMap,
                    new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    // On success the payment screen gets the amount, id, balance and count. The
                    // receiver is then cleared and the map redrawn for the next order.
                    ToastUtils.cancelLoadingDialog();
                    if (obj != null) {

                        Intent mIntent = new Intent(mContext, OrderPayActivity.class);
                        mIntent.putExtra("amount", obj.amount);
                        mIntent.putExtra("order_id", obj.id);

                        mIntent.putExtra("balance", obj.balance);
                        mIntent.putExtra("count", obj.count);

                        mIntent.putExtra("order_kind", 0);
                        startActivity(mIntent);

                        resetData();
                        setPositionOnMap();
                    }
                }

                // A business error keeps the draft, so the user can correct it and submit again.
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

            }, new GoodsInit());

        } catch (Exception e) {
            // A failure before any callback falls back to the generic server error string.
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Each icon is recycled only when it was loaded, since initBaiduMap may never have run.
        if (mbdReceiver != null) {
            mbdReceiver.recycle();
        }

        if (mbdSender != null) {
            mbdSender.recycle();
        }
        if (mbdMyLocation != null) {
            mbdMyLocation.recycle();
        }
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        baidu_mapview.setVisibility(View.GONE);
        baidu_mapview.onDestroy();

        LogUtils.e("Fragment onDestroy");
        // The client and the listener are released together, so no callback reaches the fragment
        // after it is destroyed.
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // 在activity执行onPause时执行mapView. onPause (),实现地图生命周期管理
        baidu_mapview.setVisibility(View.GONE);
        baidu_mapview.onPause();
        LogUtils.e("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(" Fragement onStop");
    }

    private void initLocationService() {
        // The client is created and configured only once. Later calls just start it again, and
        // since the listener stops it after a fix, each start yields one more fix.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClientOption = getDefaultLocationClientOption();
            mLocationClient.registerLocationListener(mListener2);
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }

    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached. A scan span of 0 asks for a single fix, the bd09ll coordinate
        // type suits the map, and address details are requested because the listener reads street,
        // number, city and district.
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
            // Fixes that fail Utils.isLocationFix are ignored. A usable fix rewrites the shared
            // locationAddress in place. The street number, when present, is joined to the street
            // with no separator, and area joins city and district the same way.
            if (Utils.isLocationFix(location)) {
                mLocaleCity = location.getCity();
                if (!TextUtils.isEmpty(location.getStreetNumber())) {
                    locationAddress.addr = location.getStreet() + location.getStreetNumber();
                } else {

                    locationAddress.addr = location.getStreet();
                }
                locationAddress.area = location.getCity() + location.getDistrict();
                // A logged-in user's account number from preferences is used as the phone. The
                // name is blank and the region is "0".
                if (((MainActivity) mActivity).mIsLogin) {
                    String phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
                    locationAddress.phone = phone;
                } else {
                    locationAddress.phone = "";
                }

                locationAddress.lat = location.getLatitude();
                locationAddress.lng = location.getLongitude();
                locationAddress.name = "";
                locationAddress.region = "0";
                locationAddress.id = "";

                locationAddress.open_city_name = location.getCity();

                // Stored application-wide, because setPositionOnMap reads the own-position marker
                // from there.
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());

                // The sender is seeded only when none exists, so a loaded or hand-picked sender is
                // never overwritten. The markers are redrawn on every usable fix.
                if (senderAddress == null) {
                    senderAddress = locationAddress;
                    initViewItems();
                }
                setPositionOnMap();

                // The client is stopped after the first usable fix. A failed fix is
                // skipped and does not stop the client, so a later callback can still fill the
                // address.
                mLocationClient.stop();
            }

        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // 在activity执行onResume时执行mapView. onResume (),实现地图生命周期管理
        baidu_mapview.setVisibility(View.VISIBLE);
        baidu_mapview.onResume();
        super.onResume();
    }

    /**
     * Minute precision, used only for create_time in submit.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 按订单号重新加载订单信息
     */
    public void refresh(String order_id) {
        // Switches to reorder mode for the given id, with a fresh draft and image list. Unlike
        // initData this does not check login. When the response has no sender address, both
        // addresses are nulled and the empty draft remains.
        mOrderIdFromOrderDetail = order_id;
        mPlaceOrderAgain = true;

        mPlaceOrder = new PlaceOrderBean();
        mGoodsImages = new ArrayList<String>();

        loadLastOrderInfo();
    }

}
