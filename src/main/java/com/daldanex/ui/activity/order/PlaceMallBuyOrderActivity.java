/*
 * Runs the screen that places a buy order for shop cart goods. onCreate reads the cart list and
 * shop detail from the intent extras. It makes the shop the sender and sums the goods total, then
 * takes the receiver from a one-shot Baidu location fix or from the address picker result (request
 * code 16). Each receiver change posts a freight query whose result shows the shipping fee,
 * delivery time, distance and order total. Submitting posts the order with a goods_info JSON list;
 * on success it opens OrderPayActivity and closes the shop browsing screens. All request values
 * gather in the shared mPlaceBuyOrder bean.
 */
package com.daldanex.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.daldanex.adapter.ShopCartGoodsInDetailAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.Address;
import com.daldanex.bean.BuyShopDetailBean;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.OrderFeeEstimate;
import com.daldanex.bean.PlaceBuyOrderBean;
import com.daldanex.bean.PlaceOrderGoodsAttributesBean;
import com.daldanex.bean.PlaceOrderGoodsInfoBean;
import com.daldanex.bean.ShopCartGoodsInfo;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.EditTextUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.OrderAddressItemView;
import com.daldanex.widget.TipFeeDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The screen's state sits in fields: mPlaceBuyOrder collects what submit sends, and senderAddress
 * and receiverAddress hold the endpoints that calculateOrderFee sends.
 */
public class PlaceMallBuyOrderActivity extends BaseActivity {
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.et_goods_remark)
    private EditText et_goods_remark;
    @ViewInject(R.id.tv_sender_address)
    private TextView tv_sender_address;
    @ViewInject(R.id.tv_estimate_minutes_distance)
    private TextView tv_estimate_minutes_distance;
    @ViewInject(R.id.tv_goods_name)
    private TextView tv_goods_name;
    @ViewInject(R.id.tv_order_fee)
    private TextView tv_order_fee;
    @ViewInject(R.id.tv_order_fee_remark)
    private TextView tv_order_fee_remark;

    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;
    @ViewInject(R.id.ll_order_fee_clickable)
    private LinearLayout ll_order_fee_clickable;

    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;

    /**
     * Intent extras, read once in onCreate; they must carry "shopcartlist" and "shopinfo" because
     * initView and submit read both without null checks.
     */
    private Bundle mBundle;
    /**
     * 订单数据
     */
    private PlaceBuyOrderBean mPlaceBuyOrder = new PlaceBuyOrderBean();

    /**
     * 默认打赏
     */
    private int tip_default;
    /**
     * 最大打赏
     */
    private int tip_max;

    /**
     * 城市名称
     */
    private String mStrDefaultCity = "";
    /**
     * Set to the city of the last usable location fix in mListener2.
     */
    private String mLocaleCity = "";
    private Context mContext;

    /**
     * 小费对话框
     */
    private TipFeeDialog mTipFeeDialog;

    /**
     * 同意条款
     */
    private boolean cb_agree_ischecked = true;
    @ViewInject(R.id.oaiv_receiver)
    private OrderAddressItemView oaiv_receiver;

    /**
     * 附件
     */
    private File[] fileImages;

    @ViewInject(R.id.tv_shipfee)
    private TextView tv_shipfee;

    @ViewInject(R.id.lv_goods_attributes)
    private ListView lv_goods_attributes;
    @ViewInject(R.id.tv_goods_total_cost)
    private TextView tv_goods_total_cost;
    private ShopCartGoodsInDetailAdapter mShopCartGoodsInDetailAdapter;
    /**
     * Starts empty but is replaced in onCreate by the parcelable extra. initView takes the item
     * name from its first entry, so an empty list throws inside initView's try block and skips the
     * rest of that setup.
     */
    private ArrayList<ShopCartGoodsInfo> mShopCartGoodsInfoList = new ArrayList<>();

    /**
     * Sum of goods_price × num over the cart, in the same unit as the freight amount it is added
     * to. For example, 1500 × 2 plus 800 × 1 gives 3800.
     */
    private int intGoodsTotalPrice;// 商品总额
    private int intShipFee;// 商品配送费
    private BuyShopDetailBean mShopDetail;

    /**
     * Null until a location fix or the address picker supplies one; calculateOrderFee sends
     * nothing while it is null.
     */
    private Address receiverAddress;
    private Address senderAddress;
    /**
     * A single reused instance filled by the location listener; once it becomes the receiver, both
     * fields point to the same object.
     */
    private Address locationAddress = new Address();

    /**
     * Views are injected before anything touches them, and the extras are read before initView
     * because initView needs both the cart list and the shop detail. The location fix arrives
     * asynchronously after initView has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_mall_buy_order);
        ViewUtils.inject(this);
        mContext = this;
        mBundle = getIntent().getExtras();
        mShopCartGoodsInfoList = mBundle.getParcelableArrayList("shopcartlist");
        mShopDetail = mBundle.getParcelable("shopinfo");
        initLocationService();
        initView();
    }

    /**
     * Only the back and submit ids do anything here; the reservation-time and shop-info ids fall
     * through to the default branch.
     */
    @OnClick({R.id.iv_title_left, R.id.tv_submit, R.id.rv_select_reservation_time, R.id.tv_shop_info})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_submit:
                // The remark is copied only when non-empty, so an empty box leaves content
                // unchanged and submit then sends "".
                if (!TextUtils.isEmpty(et_goods_remark.getText().toString())) {
                    mPlaceBuyOrder.content = et_goods_remark.getText().toString();
                }
                // A fixed booking time is written before every submit, overwriting whatever the
                // bean held.
                mPlaceBuyOrder.booking_time = "0000-00-00 00:00:00";
                submit();
                break;
            default:
                break;
        }
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    /**
     * The whole body sits in one try block, so any exception, such as an empty cart list, is only
     * printed and the remaining steps are skipped.
     */
    private void initView() {
        try {
            mStrDefaultCity = PreferencesUtils.getString(mContext, "DefaultCity", "");
            tv_title_center.setText("帮我买下单");
            // Request code 16 is the one onActivityResult checks for the picked receiver address.
            oaiv_receiver.setOnClick(this, 16);

            // The insured value comes from preferences with a fallback of 10000 and is applied
            // only while the bean still holds 0.
            int insure_default = PreferencesUtils.getInt(mContext, "common_const_insure_default", 10000);
            if (mPlaceBuyOrder.insure_value == 0) {
                mPlaceBuyOrder.insure_value = insure_default;
            }
            //////商品
            mPlaceBuyOrder.item_name = mShopCartGoodsInfoList.get(0).goods_name;
            tv_goods_name.setText(mPlaceBuyOrder.item_name);

            //店铺地址
            senderAddress = new Address();
            senderAddress.addr = mShopDetail.shop_info.address;
            senderAddress.lat = mShopDetail.shop_info.lat;
            senderAddress.lng = mShopDetail.shop_info.lng;
            mPlaceBuyOrder.sender_address = senderAddress.addr;
            mPlaceBuyOrder.sender_lng = senderAddress.lng;
            mPlaceBuyOrder.sender_lat = senderAddress.lat;
            tv_sender_address.setText(senderAddress.addr);

            //商品属性列表
            mShopCartGoodsInDetailAdapter = new ShopCartGoodsInDetailAdapter(mContext, mShopCartGoodsInfoList);
            lv_goods_attributes.setAdapter(mShopCartGoodsInDetailAdapter);
            // Reset before summing so the total reflects only the current cart list.
            intGoodsTotalPrice = 0;
            for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {
                intGoodsTotalPrice = intGoodsTotalPrice + (shopCartGoodsInfo.goods_price * shopCartGoodsInfo.num);
            }
            tv_goods_total_cost.setText(Utils.fen2yuanpre(intGoodsTotalPrice));
            // Emoji input is filtered out of the remark.
            et_goods_remark.setFilters(EditTextUtils.emojiFilters);//过滤emoji表情


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For request 16 with RESULT_OK, the picked address replaces any receiver (including a located
     * one), is copied into the bean and the receiver view, and triggers a new freight query.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    receiverAddress = data.getParcelableExtra("order_address");
                }
                mPlaceBuyOrder.receiver_address = receiverAddress.addr;
                mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
                mPlaceBuyOrder.receiver_realname = receiverAddress.name;
                mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
                mPlaceBuyOrder.receiver_lat = receiverAddress.lat;

                oaiv_receiver.fillData(receiverAddress);
                calculateOrderFee();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 计算价格
     */
    private void calculateOrderFee() {
        // Builds the freight query from both endpoints plus insure_value and booking_time. The fee
        // texts change only when the request succeeds with a non-null estimate; a coded reply
        // shows its message, and failures and exceptions are ignored.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (receiverAddress != null) {
            dataMap.put("sender_lng", senderAddress.lng);
            dataMap.put("sender_lat", senderAddress.lat);
            dataMap.put("sender_region_id", senderAddress.region);

            dataMap.put("receiver_lng", receiverAddress.lng);
            dataMap.put("receiver_lat", receiverAddress.lat);
            dataMap.put("receiver_region_id", receiverAddress.region);

            dataMap.put("insure_value", mPlaceBuyOrder.insure_value);
            // booking_time is set only in onClick before submit, so a query made before any submit
            // sends the bean's initial value.
            dataMap.put("booking_time", mPlaceBuyOrder.booking_time);

            try {
                RequestApi.postCommon(this, Constant.URL.GOODS_BUY_ORDER_QUERYFREIGHT,
                        dataMap, new SimpleResultListener<OrderFeeEstimate>() {
                            @Override
                            public void onSuccess(final OrderFeeEstimate obj) {
                                if (obj != null) {
                                    setBuyOrderFeeText(obj);
                                }
                            }

                            @Override
                            public void onSuccess(int code, String msg) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showTextToast(mContext, msg);
                                }
                            }

                            @Override
                            public void onFailure(String obj) {
                            }

                            @Override
                            public void onException(String exception) {
                            }
                        }, new OrderFeeEstimate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置价格相关文本
     *
     * @param orderFeeEstimate
     */
    private void setBuyOrderFeeText(final OrderFeeEstimate orderFeeEstimate) {
        // Shows the freight amount, then a "(time 内送达,距离 distance km)" line built from
        // estimate_minute and distance, then a total of goods plus freight. With goods 3800 and
        // freight 600, the total shown is Utils.fen2yuanpre(4400).
        tv_shipfee.setText(Utils.fen2yuanpre(orderFeeEstimate.amount));


        String minutes_distance = "(";
        minutes_distance += DateUtils.second2hourFormat(orderFeeEstimate.estimate_minute) + "内送达,";
        minutes_distance += "距离" + Utils.distanceFormat(String.valueOf(orderFeeEstimate.distance)) + "km";
        minutes_distance += ")";
        tv_estimate_minutes_distance.setText(minutes_distance);

        LogUtils.e(orderFeeEstimate.toString());
        //总额
        tv_order_fee.setText(Utils.fen2yuanpre(intGoodsTotalPrice + orderFeeEstimate.amount));
        //详情
        tv_order_fee_remark.setVisibility(View.VISIBLE);

        // sendway_id is set to 0 on the same estimate object that the click listener below
        // captures and passes to the detail screen.
        orderFeeEstimate.sendway_id = 0;
        // Replaced on every successful estimate, so the detail screen always receives the latest
        // estimate and the current goods total.
        ll_order_fee_clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, OrderFeeEstimateDetailActivity.class);
                mIntent.putExtra("estimate_detail", orderFeeEstimate);
                mIntent.putExtra("goods_price", intGoodsTotalPrice);
                startActivity(mIntent);
            }
        });
    }

    /**
     * 提交下单
     */
    private void submit() {
        // The loading dialog opened here is cancelled on every callback path and in the catch
        // block below.
        ToastUtils.showLoadingDialog(this);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("sender_lng", mPlaceBuyOrder.sender_lng);
        dataMap.put("sender_lat", mPlaceBuyOrder.sender_lat);
        dataMap.put("receiver_lng", mPlaceBuyOrder.receiver_lng);
        dataMap.put("receiver_lat", mPlaceBuyOrder.receiver_lat);
        dataMap.put("sender_address", mPlaceBuyOrder.sender_address);
        dataMap.put("receiver_realname", mPlaceBuyOrder.receiver_realname);
        dataMap.put("receiver_telephone", mPlaceBuyOrder.receiver_telephone);
        dataMap.put("receiver_address", mPlaceBuyOrder.receiver_address);


        // item_name and content are always sent, as "" when empty, so the request always carries
        // both keys.
        if (!TextUtils.isEmpty(mPlaceBuyOrder.item_name)) {
            dataMap.put("item_name", mPlaceBuyOrder.item_name);
        } else {
            dataMap.put("item_name", "");
        }

        dataMap.put("item_weight", mPlaceBuyOrder.item_weight);
        dataMap.put("insure_value", mPlaceBuyOrder.insure_value);
        dataMap.put("tip_fee", mPlaceBuyOrder.tip_fee);
        dataMap.put("booking_time", mPlaceBuyOrder.booking_time);

        // The voice file is attached as upload_1, together with its duration, only when a voice
        // path is set.
        if (!TextUtils.isEmpty(mPlaceBuyOrder.voice)) {
            dataMap.put("voice_duration", mPlaceBuyOrder.voice_duration);
            dataMap.put("upload_1", new File(mPlaceBuyOrder.voice));
        }

        if (!TextUtils.isEmpty(mPlaceBuyOrder.content)) {
            dataMap.put("content", mPlaceBuyOrder.content);
        } else {
            dataMap.put("content", "");
        }

        // Shop id and name come from the shop detail extra read in onCreate.
        dataMap.put("shop_id", mShopDetail.shop_info.shop_id);
        dataMap.put("shop_name", mShopDetail.shop_info.shop_name);
        //商品属性
        ArrayList<PlaceOrderGoodsInfoBean> placeOrderGoodsInfoBeenList = new ArrayList<>();
        // One PlaceOrderGoodsInfoBean is built per cart entry. Its id, gs_id and gsd_id are parsed
        // with Integer.parseInt, so they must be numeric strings; this loop is not inside either
        // try block.
        for (ShopCartGoodsInfo shopCartGoodsInfo : mShopCartGoodsInfoList) {
            PlaceOrderGoodsInfoBean placeOrderGoodsInfoBean = new PlaceOrderGoodsInfoBean();
            placeOrderGoodsInfoBean.id = Integer.parseInt(shopCartGoodsInfo.id);
            placeOrderGoodsInfoBean.number = shopCartGoodsInfo.num;
            // A null standard leaves the bean's standard field unset; otherwise each gs_id/gsd_id
            // pair is converted in order.
            if (shopCartGoodsInfo.standard != null) {
                PlaceOrderGoodsAttributesBean[] placeOrderGoodsAttributesBean = new PlaceOrderGoodsAttributesBean[shopCartGoodsInfo.standard.length];
                for (int i = 0; i < shopCartGoodsInfo.standard.length; i++) {
                    placeOrderGoodsAttributesBean[i] = new PlaceOrderGoodsAttributesBean();
                    placeOrderGoodsAttributesBean[i].gs_id = Integer.parseInt(shopCartGoodsInfo.standard[i].gs_id);
                    placeOrderGoodsAttributesBean[i].gsd_id = Integer.parseInt(shopCartGoodsInfo.standard[i].gsd_id);
                }
                // clone makes a new array that holds the same attribute objects.
                placeOrderGoodsInfoBean.standard = placeOrderGoodsAttributesBean.clone();
            }
            placeOrderGoodsInfoBeenList.add(placeOrderGoodsInfoBean);
        }
        ObjectMapper mapper;
        try {
            // Jackson serialises the whole list to one JSON string under goods_info. If it throws
            // IOException, the key is left out and the order is still posted.
            mapper = new ObjectMapper();
            String goodsInfoJson = mapper.writeValueAsString(placeOrderGoodsInfoBeenList);
            dataMap.put("goods_info", goodsInfoJson);
            LogUtils.e("goods_info=" + goodsInfoJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A success with a body opens OrderPayActivity with the amount, id, balance, count and
            // order_kind 9. It then finishes the mall list, shop detail and goods detail screens
            // through TGApplication, and finally this screen. A success with a null body only
            // closes the dialog and stays here.
            RequestApi.postCommon(this, Constant.URL.GOODS_BUY_ORDER_CREATE, dataMap, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(final GoodsInit obj) {
                    ToastUtils.cancelLoadingDialog();
                    if (obj != null) {
                        Intent mIntent = new Intent(mContext, OrderPayActivity.class);
                        mIntent.putExtra("amount", obj.amount);
                        mIntent.putExtra("order_id", obj.id);
                        mIntent.putExtra("balance", obj.balance);
                        mIntent.putExtra("count", obj.count);
                        mIntent.putExtra("order_kind", 9);
                        startActivity(mIntent);

                        TGApplication.getInstance().finishActivity(MallShopListActivity.class);
                        TGApplication.getInstance().finishActivity(ShopDetailActivity.class);
                        TGApplication.getInstance().finishActivity(ShopGoodsDetailActivity.class);
                        finish();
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
            }, new GoodsInit());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The location client and listener are released before the activity is torn down, so no
        // fix is delivered to a destroyed screen.
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ///////////////////////百度地图
    private LocationClient mLocationClient;
    private LocationClientOption mLocationClientOption;

    /**
     * The client is created once, with the listener and options registered before start; later
     * calls only restart it.
     */
    private void initLocationService() {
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

    /**
     * A usable fix builds locationAddress from street plus street number (street alone when the
     * number is empty), city plus district as the area, the stored account phone and name, region
     * "0" and an empty id. It also records the coordinates in TGApplication. The client stops
     * after a usable fix, so only the first one is used.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results and server, network or criteria errors are ignored. Any other location
            // type is treated as usable.
            if (Utils.isLocationFix(location)) {
                mLocaleCity = location.getCity();
                if (!TextUtils.isEmpty(location.getStreetNumber())) {
                    locationAddress.addr = location.getStreet() + location.getStreetNumber();
                } else {
                    locationAddress.addr = location.getStreet();
                }
                locationAddress.area = location.getCity() + location.getDistrict();

                String phone = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_ACCOUNT, "");
                String real_name = PreferencesUtils.getString(mContext, Constant.PrefrencesPt.USER_NAME, "");
                locationAddress.phone = phone;
                locationAddress.name = real_name;
                locationAddress.lat = location.getLatitude();
                locationAddress.lng = location.getLongitude();
                locationAddress.region = "0";
                locationAddress.id = "";
                locationAddress.open_city_name = location.getCity();

                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());

                // The located address becomes the receiver only while none has been picked. An
                // address picked before the fix arrives is kept.
                if (receiverAddress == null) {
                    // calculateOrderFee runs before the bean's receiver fields are filled; this
                    // order works because the query reads receiverAddress, not the bean.
                    receiverAddress = locationAddress;
                    oaiv_receiver.fillData(locationAddress);
                    //计算配送费及预计送达时间
                    calculateOrderFee();
                    mPlaceBuyOrder.receiver_address = receiverAddress.addr;
                    mPlaceBuyOrder.receiver_telephone = receiverAddress.phone;
                    mPlaceBuyOrder.receiver_realname = receiverAddress.name;
                    mPlaceBuyOrder.receiver_lng = receiverAddress.lng;
                    mPlaceBuyOrder.receiver_lat = receiverAddress.lat;
                }

                mLocationClient.stop();
            }
        }
    };

    /**
     * Built lazily and cached in mLocationClientOption, so repeated calls return the same
     * configured object.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();

            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
            // Coordinates from the fix, and so the receiver coordinates sent in both requests, are
            // in this coordinate system.
            mLocationClientOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
            mLocationClientOption.setScanSpan(0);// 单次定位
            mLocationClientOption.setIsNeedAddress(true);// 需要地址信息
            mLocationClientOption.setIsNeedLocationDescribe(true);// 需要位置描述信息
            mLocationClientOption.setNeedDeviceDirect(false);// 不需要设备方向结果
            mLocationClientOption.setLocationNotify(false);// GPS有效时不按1s/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);// stop时不杀死定位进程
            mLocationClientOption.setIsNeedLocationDescribe(true);// 需要位置语义化结果
            mLocationClientOption.setIsNeedLocationPoiList(true);// 需要POI结果
            mLocationClientOption.SetIgnoreCacheException(false);// 收集CRASH信息
            mLocationClientOption.setOpenGps(true);// 开启Gps定位
            mLocationClientOption.setProdName("daldanex");
        }
        return mLocationClientOption;
    }

    /**
     * On ACTION_DOWN, if the focused view is an EditText and the touch lands outside it, the
     * keyboard is hidden and the remark field loses focus; the event is then dispatched as usual.
     * Other actions go to the window first and to onTouchEvent only if the window does not consume
     * them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Focus is cleared from et_goods_remark specifically, whichever EditText held it.
                et_goods_remark.clearFocus();
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    //焦点在EditText上且点击位置在其之外时返回true
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }
}
