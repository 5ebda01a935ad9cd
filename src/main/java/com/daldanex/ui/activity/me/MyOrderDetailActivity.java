/*
 * Shows one order's details to the current user, who gets a role by comparing the stored user id
 * with the order's sender, receiver, shipping and creator ids. onCreate injects views, builds the
 * copy and call dialogs and starts a one-shot location request. The location callback stores the
 * coordinates in TGApplication and calls load(true), which posts the order id with those
 * coordinates. On success it runs fillBaseInfo, then buildOrderDetail, then loadWallet. Order kind
 * (7, 9, 2 or other), role and status decide which sections, labels, maps, phone and navigation
 * buttons appear. On exit, the activity result tells the caller whether the order status changed
 * since the first load.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.adapter.ImageNetAdapter;
import com.daldanex.adapter.OrderDetailGoodsInfoAdapter;
import com.daldanex.adapter.OrderDetailOtherInfoAdapter;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.LatLngBean;
import com.daldanex.bean.OrderConstant;
import com.daldanex.bean.OrderDetail;
import com.daldanex.bean.OrderDetailGoodsInfo;
import com.daldanex.bean.OrderOtherInfoBean;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.mapapi.overlayutil.OverlayManager;
import com.daldanex.ui.activity.order.NavigationActivity;
import com.daldanex.ui.activity.order.OrderTraceActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.DensityUtil;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.utils.ZTDeviceInfo;
import com.daldanex.view.ExtendGridView;
import com.daldanex.view.ListViewNoScroll;
import com.daldanex.widget.OneButtonInfoDialog;
import com.daldanex.widget.OrderOperationDialog;
import com.daldanex.widget.PlayVoiceView;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页面
 *
 */
public class MyOrderDetailActivity extends BaseActivity {

    /**
     * Checked in onActivityResult. A RESULT_OK reply to a request made with this code calls
     * load(false), which fetches the order again but keeps initOrderStuats at its first-load
     * value.
     */
    public static final int REQ_REFRESH_CODE = 100;

    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    /**
     * Labelled in initView. A tap opens the trace screen through OnClick, but only once
     * mOrderDetail has been loaded.
     */
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    /**
     * Covers the page until an order arrives. load hides it on a non-null success and shows it
     * again on every error path, including the catch block.
     */
    @ViewInject(R.id.ll_loading_layer)
    private LinearLayout ll_loading_layer;
    @ViewInject(R.id.iv_loading_failed)
    private ImageView iv_loading_failed;
    @ViewInject(R.id.tv_loading_failed_info)
    private TextView tv_loading_failed_info;
    @ViewInject(R.id.tv_reload)
    private TextView tv_reload;
    @ViewInject(R.id.ll_order_number)
    private LinearLayout ll_order_number;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    /**
     * Distance row for orders whose kind is not 7. For kind 7, fillBaseInfo hides it and shows
     * ll_buyorder_distance_mark instead.
     */
    @ViewInject(R.id.ll_distance_mark)
    private LinearLayout ll_distance_mark;
    @ViewInject(R.id.tv_distance_wo_qu)
    private TextView tv_distance_wo_qu;
    @ViewInject(R.id.tv_distance_qu_pai)
    private TextView tv_distance_qu_pai;
    /**
     * Holds the route map (bmapView) and its snapshot image. fillBaseInfo shows it only for role 4
     * while the status is below 5, and gives it a click listener that opens MyLookupMapActivity.
     */
    @ViewInject(R.id.fl_map_info)
    private FrameLayout fl_map_info;
    /**
     * Second map, showing the shipper's point. fillBaseInfo uses it only for viewers who are not
     * role 4 when the status is 4 or 5. onResume, onPause and onDestroy pass lifecycle calls to
     * it.
     */
    @ViewInject(R.id.mapview_shipper_position)
    private MapView mapview_shipper_position;
    @ViewInject(R.id.ll_shipper_position)
    private LinearLayout ll_shipper_position;
    @ViewInject(R.id.tv_shipper_phone)
    private TextView tv_shippper_phone;
    /**
     * Receives the route map's bitmap from the delayed snapshot in setPositionOnMap. When it is
     * set, mMapView is hidden, so the user then sees a still image.
     */
    @ViewInject(R.id.iv_map_snapshot)
    private ImageView iv_map_snapshot;
    /**
     * Same role as iv_map_snapshot, but for the shipper map. It starts hidden in
     * initShipperPositionMapView.
     */
    @ViewInject(R.id.iv_map_shipper_snapshot)
    private ImageView iv_map_shipper_snapshot;
    @ViewInject(R.id.ll_order_time)
    private LinearLayout ll_order_time;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_time_desc)
    private TextView tv_time_desc;
    @ViewInject(R.id.ll_order_fee)
    private LinearLayout ll_order_fee;
    @ViewInject(R.id.tv_order_fee_title)
    private TextView tv_order_fee_title;
    @ViewInject(R.id.tv_order_fee)
    private TextView tv_order_fee;
    @ViewInject(R.id.tv_insurance)
    private TextView tv_insurance;
    @ViewInject(R.id.ll_remark)
    private LinearLayout ll_remark;
    @ViewInject(R.id.tv_remark_title)
    private TextView tv_remark_title;
    @ViewInject(R.id.tv_remark)
    private TextView tv_remark;
    @ViewInject(R.id.tv_order_item_name)
    private TextView tv_order_item_name;
    @ViewInject(R.id.iv_buyorder_icon_mai)
    private ImageView iv_buyorder_icon_mai;
    @ViewInject(R.id.tv_order_item_weight)
    private TextView tv_order_item_weight;
    /**
     * Plays the order's voice note on kind 7 orders. onPause and onDestroy stop it so playback
     * does not continue after the screen is left.
     */
    @ViewInject(R.id.play_voice_view)
    private PlayVoiceView play_voice_view;
    @ViewInject(R.id.tv_buyorder_address_title)
    private TextView tv_buyorder_address_title;
    @ViewInject(R.id.tv_buyorder_address)
    private TextView tv_buyorder_address;
    @ViewInject(R.id.ll_order_sender_info)
    private LinearLayout ll_order_sender_info;
    @ViewInject(R.id.tv_order_sender_address_title)
    private TextView tv_order_sender_address_title;
    @ViewInject(R.id.tv_order_sender_address)
    private TextView tv_order_sender_address;
    @ViewInject(R.id.ll_order_contact_info)
    private LinearLayout ll_order_contact_info;
    @ViewInject(R.id.ll_order_sender_contact_info)
    private LinearLayout ll_order_sender_contact_info;
    @ViewInject(R.id.ll_order_receiver_contact_info)
    private LinearLayout ll_order_receiver_contact_info;
    @ViewInject(R.id.tv_order_receiver_address_title)
    private TextView tv_order_receiver_address_title;
    @ViewInject(R.id.tv_order_receiver_address)
    private TextView tv_order_receiver_address;
    @ViewInject(R.id.btn_receiver_navigation)
    private Button btn_receiver_navigation;
    @ViewInject(R.id.btn_receiver_phone)
    private Button btn_receiver_phone;
    @ViewInject(R.id.ll_order_pictures)
    private LinearLayout ll_order_pictures;
    /**
     * Grid of order images. buildOrderDetail fills it from the comma-separated img_url, or hides
     * ll_order_pictures when there is no URL.
     */
    @ViewInject(R.id.gv_order_pictures)
    private ExtendGridView gv_order_pictures;
    @ViewInject(R.id.ll_no_response_remind)
    private LinearLayout ll_no_response_remind;
    @ViewInject(R.id.tv_order_no_response_remind)
    private TextView tv_order_no_response_remind;
    /**
     * buildOrderDetail sets a new adapter on each load, built from the refilled
     * mOrderOtherInfoList.
     */
    @ViewInject(R.id.lv_other_info)
    private ListViewNoScroll lv_other_info; // 其它订单信息
    @ViewInject(R.id.ll_buyorder_navigation)
    private LinearLayout ll_buyorder_navigation;
    @ViewInject(R.id.ll_buyorder_distance_mark)
    private LinearLayout ll_buyorder_distance_mark;
    @ViewInject(R.id.btn_buyorder_navigation)
    private TextView btn_buyorder_navigation;

    @ViewInject(R.id.tv_buyorder_distance_wo_song)
    private TextView tv_buyorder_distance_wo_song; //我到送货地的距离
    @ViewInject(R.id.tv_buyorder_distance_wo_mai)
    private TextView tv_buyorder_distance_wo_mai; //我到购买地的距离
    @ViewInject(R.id.tv_buyorder_distance_mai_song)
    private TextView tv_buyorder_distance_mai_song; //购买地到送货地的距离


    /**
     * Set in load from the id comparisons: 1 for the sender, 2 for the receiver, 4 for the
     * shipping user or a user whose stored type has bit 1 set, 8 for a creator who is not the
     * sender. When nothing matches and the bit is clear, it keeps its previous value. Most
     * branches in fillBaseInfo and buildOrderDetail test it against 4.
     */
    public int mOrderRoleType; // 当前用户对于订单的角色类型
    private String type;
    private Context mContext;
    /**
     * Created once by getDefaultLocationClientOption and cached, so repeated calls return the same
     * options object.
     */
    private LocationClientOption mLocationClientOption;
    /**
     * Created in initLocationService. The listener stops it after the first usable location, and
     * onDestroy releases it together with mListener2.
     */
    private LocationClient mLocationClient;
    /**
     * initMapView loads all of these icons except bdShipper, which initShipperPositionMapView
     * loads. onDestroy recycles them only inside its mMapView null check.
     */
    private BitmapDescriptor bdMe, bdQu, bdPai, bdSong, bdShipper, bdMai; // 地图上标记图标

    /**
     * The latest order from load; null until the first non-null success. This is why the back
     * paths and the trace click check for null. Each reload replaces the whole object.
     */
    private OrderDetail mOrderDetail;
    /**
     * Filled by loadWallet after each successful order load. It keeps its previous value when the
     * wallet request returns null, fails or throws.
     */
    public Wallet mWallet;
    /**
     * A copy of mOrderDetail.stat, taken at the start of fillBaseInfo. buildOrderDetail runs
     * afterwards and relies on this value already being current.
     */
    public int mOrderStatus;
    /**
     * Order id from the intent's "id" extra. It is sent with the order request and, for kinds
     * other than 2, with the wallet request.
     */
    private String mOrderId;
    /**
     * Shared by both map setups. initMapView and initShipperPositionMapView each overwrite it, so
     * setPositionOnMap and setShipperPositionOnMap must run right after their own init to attach
     * overlays and the load callback to the right map.
     */
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private UiSettings mUiSettings;
    /**
     * Overlay from the latest map drawing. The map-loaded callbacks read this field rather than a
     * local copy, so they zoom whichever overlay was created last.
     */
    private OverlayManager mOverLayManager;
    /**
     * Main-thread handler that delays both snapshots by 2000 ms. onDestroy clears its queue so a
     * pending snapshot cannot run after the screen is gone.
     */
    private Handler mHandler = new Handler();
    private OrderDetailOtherInfoAdapter mOrderOtherInfoAdpater;
    /**
     * Label and value rows for lv_other_info. buildOrderDetail clears and refills it, and the
     * order of its add calls is the order shown on screen.
     */
    private ArrayList<OrderOtherInfoBean> mOrderOtherInfoList;
    /**
     * Points passed to the maps and to the lookup screens. In the route form they are: current
     * location, then the sender point if known, then the receiver. In the shipper form they are:
     * the sender point if known, then the shipper, then the receiver.
     */
    private ArrayList<LatLngBean> mOrderLatLngList;
    /**
     * Rebuilt on every non-null success with the new order. Its refresh callback calls
     * load(false), so status changes made through it do not reset initOrderStuats.
     */
    private OrderOperationDialog operationDialog;
    /**
     * Created on the first response with code 33 and reused afterwards. init and the listener are
     * set again each time before show.
     */
    private OneButtonInfoDialog mLoadErrorInfoDlg;

    // 长按复制地址
    private Dialog mDlgCopyAddress;
    private TextView tv_copy_address;
    private TextView tv_copy_cancel;
    /**
     * Text of the address that was long-pressed most recently. It is written right after the copy
     * dialog is shown and read when the copy button is tapped, so each copy takes the latest
     * pressed address.
     */
    private String strCopyText = "";
    // 拨打电话
    public TelephoneCallDialog mDlgCall;
    public TextView tv_call_phonenum;
    private TextView tv_call_cancel;
    private TextView tv_call_copy;

    @ViewInject(R.id.ll_insurance)
    private LinearLayout ll_insurance;
    @ViewInject(R.id.v_fee_insuarance_divider)
    private View v_fee_insurance_divider;
    /**
     * Read from the intent extras "parentInsurance" and "parentAmount" in initView; each is 0 when
     * the extra is absent.
     */
    public int parentInsurance = 0;
    public int parentAmount = 0;

    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_goods_total_price)
    private TextView tv_goods_total_price;
    @ViewInject(R.id.tv_receiver_name_title)
    private TextView tv_receiver_name_title;
    @ViewInject(R.id.tv_receiver_name)
    private TextView tv_receiver_name;
    @ViewInject(R.id.tv_sender_name_title)
    private TextView tv_sender_name_title;
    @ViewInject(R.id.tv_sender_name)
    private TextView tv_sender_name;

    @ViewInject(R.id.ll_buy_order_sender_info)
    private LinearLayout ll_buy_order_sender_info;
    @ViewInject(R.id.btn_sender_phone)
    private Button btn_sender_phone;
    @ViewInject(R.id.btn_sender_navigation)
    private Button btn_sender_navigation;

    @ViewInject(R.id.v_buyaddress_divider)
    private View v_buyaddress_diviver;
    @ViewInject(R.id.v_time_divider)
    private View v_time_divider;

    @ViewInject(R.id.ll_buy_mall_order_goodsinfo)
    private LinearLayout ll_buy_mall_order_goodsinfo;
    @ViewInject(R.id.lv_goods_list)
    private ListView lv_goods_list;

    /**
     * Assigned only when load runs with isFirstTimeLoad true. Reloads from the operation dialog or
     * onActivityResult therefore compare against the status seen when the screen first loaded.
     */
    private int initOrderStuats = 0;//初始的订单状态，用来判断订单状态是否有变更

    // 定位成功后保存当前坐标并加载订单
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Logged before the check, so location results that are rejected also show up in the
            // log.
            LogUtils.e("-----location-->" + location.getLocType());
            // This is the only place the first order load starts: it runs after a location fix
            // that is not a server, network or criteria error. The client is stopped before load(true), so a single fix
            // leads to a single first load. The coordinates stored in TGApplication are then sent
            // with the request.
            if (Utils.isLocationFix(location)) {
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance().setLongitude(location.getLongitude());
                mLocationClient.stop();
                load(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Injection has to happen before initView, which writes text and listeners to the injected
        // views; a missing injection would fail there.
        ViewUtils.inject(this);
        mContext = this;
        initView();
        // Runs last because the first order load waits for the location callback. Views, lists and
        // dialogs must already exist when that callback arrives.
        initLocationService();
    }

    /**
     * Handles clicks for the ids in the annotation. The two sender button ids have no case here.
     * fillBaseInfo calls setOnClickListener on those buttons when it enables them, which replaces
     * the listener bound by injection.
     */
    @OnClick({R.id.iv_title_left, R.id.ll_order_fee,
            R.id.tv_title_right, R.id.btn_sender_navigation, R.id.btn_sender_phone})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // The result is RESULT_CANCELED only when an order is loaded and its stat equals
                // initOrderStuats; otherwise it is RESULT_OK. For example, entering at stat 3 and
                // leaving at stat 4 returns RESULT_OK, so the caller can tell a change happened.
                if (mOrderDetail != null) {
                    if (mOrderDetail.stat == initOrderStuats) {//如果当前的订单状态跟进入详情时候的订单状态一样就设置返回0让订单列表界面不刷新
                        setResult(RESULT_CANCELED);
                    } else {
                        setResult(RESULT_OK);
                    }
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.ll_order_fee:
                // Expects mOrderDetail to be loaded. Fee details open only for viewers who are not
                // role 4 and only when amount is non-zero; the id, send way, distance and amount
                // are passed as extras.
                if (mOrderRoleType != 4 && mOrderDetail.amount != 0) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, MyOrderFeeDetailActivity.class);
                    mIntent.putExtra("orderid", mOrderDetail.id);
                    mIntent.putExtra("sendway_id", mOrderDetail.sendway_id);
                    mIntent.putExtra("distance", mOrderDetail.distance);
                    mIntent.putExtra("amount", mOrderDetail.amount);
                    startActivity(mIntent);
                }
                break;
            case R.id.tv_title_right:
                if (mOrderDetail != null) {
                    Intent mIntent = new Intent(MyOrderDetailActivity.this,
                            OrderTraceActivity.class);
                    mIntent.putExtra("id", mOrderDetail.id);
                    mIntent.putExtra("name", mOrderDetail.shipping_realname);
                    // For viewers who are not role 4 on a status 6 or 7 order, the four characters
                    // at index 3 to 6 of the shipper mobile become "****". This needs at least 7
                    // characters. String.replace swaps every occurrence of that four-character
                    // sequence, and the masked value is written back into mOrderDetail, where it
                    // stays until the next load replaces the object.
                    if (mOrderRoleType != 4 && (mOrderDetail.stat == 7 || mOrderDetail.stat == 6)) {
                        if (!TextUtils.isEmpty(mOrderDetail.shipping_mobile)) {
                            String mobile = mOrderDetail.shipping_mobile;
                            mOrderDetail.shipping_mobile = mobile.replace(mobile.substring(3, 7), "****");
                        }
                    }
                    mIntent.putExtra("phone", mOrderDetail.shipping_mobile);
                    mIntent.putExtra("type", mOrderRoleType);
                    mIntent.putExtra("stat", mOrderDetail.stat);
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Same result rule as the title-bar back button, so the caller gets the same result
        // whichever way the user leaves.
        if (mOrderDetail != null) {
            if (mOrderDetail.stat == initOrderStuats) {//如果当前的订单状态跟进入详情时候的订单状态一样就设置返回0让订单列表界面不刷新
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }


    /**
     * 初始化地图视图
     */
    private void initMapView() {
        // Found by id from the content view rather than injected. This is the only place mMapView
        // is set, and onDestroy's cleanup block depends on that.
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Marker icons for the route map. setPositionOnMap picks one for each point from its
        // index, the list size and the order kind.
        bdMe = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_wo);
        bdQu = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_qu);
        bdPai = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_pai);
        bdMai = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_mai);
        bdSong = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_song);

        mMapView.showScaleControl(false);//隐藏比例尺
        mMapView.showZoomControls(false);//隐藏缩放按钮

        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // 不允许3D地图
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 不显示指南针
        mUiSettings.setCompassEnabled(false);
        // 禁用地图旋转
        mUiSettings.setRotateGesturesEnabled(false);
        // Scrolling and zoom gestures are disabled, so the map is a fixed preview. Taps go to
        // fl_map_info's listener, which opens the larger map screen.
        mUiSettings.setScrollGesturesEnabled(false);
        // 不允许通过触控操作缩放地图
        mUiSettings.setZoomGesturesEnabled(false);
        // Hides the map view's child at index 1 only when it is an ImageView or a ZoomControls;
        // any other child there is left as is.
        View child = mMapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 初始化配送员位置地图视图
     */
    private void initShipperPositionMapView() {
        bdShipper = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_shipper_position);
        // Hidden until the delayed snapshot in setShipperPositionOnMap produces a bitmap.
        iv_map_shipper_snapshot.setVisibility(View.GONE);

        mapview_shipper_position.showScaleControl(false);
        mapview_shipper_position.showZoomControls(false);

        // Overwrites mBaiduMap, so overlay work that follows targets the shipper map instead of
        // the route map.
        mBaiduMap = mapview_shipper_position.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // 不允许3D地图
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 禁用地图旋转
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setScrollGesturesEnabled(false);
        // 不允许通过触控操作缩放地图
        mUiSettings.setZoomGesturesEnabled(false);

        View child = mapview_shipper_position.getChildAt(1);
        if ((child != null && child instanceof ImageView) || child instanceof ZoomControls) {
            child.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Draws one marker for the shipper's coordinates on whatever map mBaiduMap holds at the time,
     * so initShipperPositionMapView must run first. The click callbacks return false, so marker
     * and polyline taps are not consumed.
     */
    private void setShipperPositionOnMap() {
        // 添加覆盖层
        mOverLayManager = new OverlayManager(mBaiduMap) {

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
                LatLng ll = new LatLng(
                        mOrderDetail.shipping_lat,
                        mOrderDetail.shipping_lng);
                overlayList.add(new MarkerOptions().position(ll)
                        .icon(bdShipper).zIndex(10).draggable(false));
                return overlayList;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        // The overlay is added and zoomed now, and zoomed again in the load callback so the marker
        // still fits once tiles have loaded.
        mOverLayManager.addToMap();
        // 调节对应区域地图使之同时显示在视图内
        mOverLayManager.zoomToSpan();
        // Once the map loads, this zooms to span, waits 2000 ms, captures the map and swaps the
        // live view for the image. A null bitmap leaves the live map visible.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mOverLayManager.zoomToSpan();
                // 延时截图，用截图替换地图视图
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mBaiduMap.snapshotScope(null,
                                new BaiduMap.SnapshotReadyCallback() {

                                    @Override
                                    public void onSnapshotReady(
                                            Bitmap bitmap) {
                                        if (bitmap != null) {
                                            iv_map_shipper_snapshot.setImageBitmap(bitmap);
                                            iv_map_shipper_snapshot
                                                    .setVisibility(View.VISIBLE);
                                            mapview_shipper_position
                                                    .setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }
                }, 2000);

            }
        });

    }

    /**
     * 设置位置在地图上
     */
    private void setPositionOnMap() {
        // 添加覆盖层
        mOverLayManager = new OverlayManager(mBaiduMap) {

            // Chooses the icon from the index and the list size. With 2 points: index 0 gets bdMe,
            // and index 1 gets bdSong for kind 7 or bdQu otherwise. With any other size: index 0
            // gets bdMe, index 1 gets bdMai or bdQu, and index 2 onward gets bdSong or bdPai. For
            // example, a kind 7 list of [current, receiver] draws bdMe then bdSong.
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
                int i = 0;
                if (mOrderLatLngList.size() == 2) {
                    for (LatLngBean latlng : mOrderLatLngList) {
                        LatLng ll = new LatLng(latlng.getLat(),
                                latlng.getLng());
                        if (i == 0) {
                            overlayList.add(new MarkerOptions().position(ll)
                                    .icon(bdMe).zIndex(10).draggable(false));
                        } else if (i == 1) {
                            if (mOrderDetail.kind == 7) {//买物订单没有购买地时第二个点为送货地
                                overlayList.add(new MarkerOptions().position(ll)
                                        .icon(bdSong).zIndex(10).draggable(false));
                            } else {
                                overlayList.add(new MarkerOptions().position(ll)
                                        .icon(bdQu).zIndex(10).draggable(false));
                            }
                        }
                        i++;
                    }
                } else {
                    for (LatLngBean latlng : mOrderLatLngList) {
                        LatLng ll = new LatLng(latlng.getLat(),
                                latlng.getLng());
                        if (i == 0) {
                            overlayList.add(new MarkerOptions().position(ll)
                                    .icon(bdMe).zIndex(10).draggable(false));
                        } else if (i == 1) { //买物订单第二个点为购买地
                            if (mOrderDetail.kind == 7) {
                                overlayList.add(new MarkerOptions().position(ll)
                                        .icon(bdMai).zIndex(10).draggable(false));
                            } else {
                                overlayList.add(new MarkerOptions().position(ll)
                                        .icon(bdQu).zIndex(10).draggable(false));
                            }
                        } else {
                            if (mOrderDetail.kind == 7) {
                                overlayList.add(new MarkerOptions().position(ll)
                                        .icon(bdSong).zIndex(10).draggable(false));
                            } else {
                                overlayList.add(new MarkerOptions().position(ll)
                                        .icon(bdPai).zIndex(10).draggable(false));
                            }
                        }
                        i++;
                    }
                }
                return overlayList;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        // The overlay is added before the load callback is registered. zoomToSpan runs now and
        // again after loading, so all markers fit even if the first call comes before the map has
        // a size.
        mOverLayManager.addToMap();
        // 调节对应区域地图使之同时显示在视图内
        mOverLayManager.zoomToSpan();
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mOverLayManager.zoomToSpan();
                // 延时截图，用截图替换地图视图
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mBaiduMap.snapshotScope(null,
                                new BaiduMap.SnapshotReadyCallback() {

                                    @Override
                                    public void onSnapshotReady(
                                            Bitmap bitmap) {
                                        if (bitmap != null) {
                                            iv_map_snapshot.setImageBitmap(bitmap);
                                            iv_map_snapshot
                                                    .setVisibility(View.VISIBLE);
                                            mMapView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }
                }, 2000);

            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // Reads the extras and sets up the views. Any exception is printed and skipped, but the
        // copy and call dialogs after the try block are still created.
        try {
            Intent intent = getIntent();
            type = intent.getStringExtra("type");
            mOrderId = intent.getStringExtra("id");

            parentInsurance = getIntent().getIntExtra("parentInsurance", 0);
            parentAmount = getIntent().getIntExtra("parentAmount", 0);

            tv_title_center.setText("订单详情");
            tv_title_center.setVisibility(View.VISIBLE);
            tv_title_right.setText("订单跟踪");
            tv_title_right.setVisibility(View.VISIBLE);

            // The loading layer stays up until load gets a non-null order; the same order's detail
            // then fills every section.
            ll_loading_layer.setVisibility(View.VISIBLE);
            // Both lists are created here, once, and only cleared afterwards. Adapters and bundles
            // built later keep referring to these same objects.
            mOrderOtherInfoList = new ArrayList<OrderOtherInfoBean>();
            mOrderLatLngList = new ArrayList<LatLngBean>();

            // These checks read mOrderRoleType and mOrderStatus before any order has loaded in
            // this flow. fillBaseInfo makes the same map decisions again using the loaded values.
            if ((mOrderRoleType == 4) && (mOrderStatus < 5)) // 送货人视角已出发之前初始化地图
            {
                fl_map_info.setVisibility(View.VISIBLE);
                initMapView();
            } else {
                fl_map_info.setVisibility(View.GONE);
            }

            // Prepares the shipper map for viewers who are not role 4 at status 4 or 5, matching
            // the condition fillBaseInfo uses later.
            if ((mOrderRoleType != 4) && (mOrderStatus >= 4) && mOrderStatus < 6)  // 货主视角已出发(货物配送阶段)显示送货人位置;
            {
                ll_shipper_position.setVisibility(View.VISIBLE);
                initShipperPositionMapView();
            } else {
                ll_shipper_position.setVisibility(View.GONE);
            }

            /*地址可长按复制，展示dialog，显示【复制地址】*/
            tv_order_sender_address
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The dialog is shown only if it exists, and strCopyText takes the
                            // pressed view's text so the copy button copies that address.
                            // Returning false leaves the long press unconsumed.
                            if (null != mDlgCopyAddress) {
                                mDlgCopyAddress.show();
                                strCopyText = tv_order_sender_address
                                        .getText().toString();
                            }
                            return false;
                        }
                    });
            tv_order_receiver_address
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (null != mDlgCopyAddress) {
                                mDlgCopyAddress.show();
                                strCopyText = tv_order_receiver_address
                                        .getText().toString();
                            }
                            return false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built outside the try block, so the copy dialog and mDlgCall exist even when reading
        // extras or setting up views throws.
        CreateCopyAddressDialog();
        mDlgCall = new TelephoneCallDialog(mContext);
    }

    /**
     * Fills the upper sections of the page. It reads both the orderDetail parameter and the
     * mOrderDetail field; load assigns mOrderDetail = obj first, so both refer to the same order.
     */
    private void fillBaseInfo(final OrderDetail orderDetail) {
        // Every later branch uses this status. It is also an index into
        // OrderConstant.ORDER_STATUS, so it must lie within that array.
        mOrderStatus = orderDetail.stat;
        // Role 4 viewers of a status 2 order get no order-number row; everyone else gets the
        // formatted id and the status text.
        if (mOrderStatus == 2 && mOrderRoleType == 4) {
            ll_order_number.setVisibility(View.GONE);
        } else {
            ll_order_number.setVisibility(View.VISIBLE);
            tv_order_number.setText(Utils.orderNumberFromat(orderDetail.id));
            tv_order_status.setText(OrderConstant.ORDER_STATUS[mOrderStatus]);
        }
        if (orderDetail.kind == 7) {
            ll_distance_mark.setVisibility(View.GONE);
            ll_buyorder_distance_mark.setVisibility(View.VISIBLE);
            if ((mOrderRoleType == 4) && (mOrderStatus < 5)) // 送货人视角已出发之前初始化地图
            {
                // Rebuilds the route points: the current location from TGApplication, the sender
                // point only when both coordinates are non-zero, then the receiver. For example,
                // with no purchase coordinates the list has 2 points, and setPositionOnMap marks
                // the receiver with bdSong.
                mOrderLatLngList.clear();
                double myLat = TGApplication.getInstance().getLatitude();
                double myLnt = TGApplication.getInstance()
                        .getLongitude();
                mOrderLatLngList.add(new LatLngBean(myLat, myLnt));

                if (mOrderDetail.sender_lat != 0.0
                        && mOrderDetail.sender_lng != 0.0) {

                    mOrderLatLngList.add(new LatLngBean(
                            mOrderDetail.sender_lat,
                            mOrderDetail.sender_lng));
                }
                mOrderLatLngList.add(new LatLngBean(
                        mOrderDetail.receiver_lat,
                        mOrderDetail.receiver_lng));
                fl_map_info.setVisibility(View.VISIBLE);
                // initMapView must come before setPositionOnMap so that mBaiduMap is the route map
                // when the overlay is attached.
                initMapView();
                setPositionOnMap();//初始点坐标为用户当前位置

                // With an empty sender address, only the total distance is shown and the purchase
                // icon is hidden. Otherwise my_distance and distance fill the two distance labels.
                if (TextUtils.isEmpty(mOrderDetail.sender_address)) {
                    iv_buyorder_icon_mai.setVisibility(View.GONE);
                    tv_buyorder_distance_wo_song.setVisibility(View.VISIBLE);
                    tv_buyorder_distance_wo_song.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.distance)) + "km");
                    tv_buyorder_distance_wo_mai.setVisibility(View.GONE);
                    tv_buyorder_distance_mai_song.setVisibility(View.GONE);
                } else {
                    iv_buyorder_icon_mai.setVisibility(View.VISIBLE);
                    tv_buyorder_distance_wo_song.setVisibility(View.GONE);
                    tv_buyorder_distance_wo_mai.setVisibility(View.VISIBLE);
                    tv_buyorder_distance_mai_song.setVisibility(View.VISIBLE);
                    tv_buyorder_distance_wo_mai.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance)) + "km");
                    tv_buyorder_distance_mai_song.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.distance)) + "km");
                }

                // The bundle is built when the map is tapped, from the list's contents at that
                // moment together with the kind.
                fl_map_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("orderLatLng",
                                mOrderLatLngList);
                        bundle.putInt("orderkind", orderDetail.kind);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);
                    }
                });

            } else {
                fl_map_info.setVisibility(View.GONE);
            }
        } else {
            ll_distance_mark.setVisibility(View.VISIBLE);
            ll_buyorder_distance_mark.setVisibility(View.GONE);
            if ((mOrderRoleType == 4) && (mOrderStatus < 5)) // 送货人视角已出发之前初始化地图
            {
                // Here the route list always has 3 points, because a zero sender or receiver
                // coordinate is replaced by the same fixed pair. setPositionOnMap therefore takes
                // its three-point branch for these kinds.
                mOrderLatLngList.clear();
                double myLat = TGApplication.getInstance().getLatitude();
                double myLnt = TGApplication.getInstance()
                        .getLongitude();
                mOrderLatLngList.add(new LatLngBean(myLat, myLnt));

                if (mOrderDetail.sender_lat != 0.0
                        && mOrderDetail.sender_lng != 0.0) {

                    mOrderLatLngList.add(new LatLngBean(
                            mOrderDetail.sender_lat,
                            mOrderDetail.sender_lng));
                } else {
                    mOrderLatLngList.add(new LatLngBean(39.979230,
                            116.357428));
                }
                if (mOrderDetail.receiver_lat != 0.0
                        && mOrderDetail.receiver_lng != 0.0) {
                    mOrderLatLngList.add(new LatLngBean(
                            mOrderDetail.receiver_lat,
                            mOrderDetail.receiver_lng));

                } else {
                    mOrderLatLngList.add(new LatLngBean(39.979230,
                            116.357428));
                }

                fl_map_info.setVisibility(View.VISIBLE);
                initMapView();
                setPositionOnMap();//初始点坐标为用户当前位置
                // my_distance goes to the first distance label and distance to the second. Both
                // are formatted by Utils.distanceFormat and suffixed with "km".
                tv_distance_wo_qu.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.my_distance)) + "km");
                tv_distance_qu_pai.setText(Utils.distanceFormat(String.valueOf(mOrderDetail.distance)) + "km");

                fl_map_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext,
                                MyLookupMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("orderLatLng",
                                mOrderLatLngList);
                        bundle.putInt("orderkind", orderDetail.kind);
                        mIntent.putExtras(bundle);
                        mContext.startActivity(mIntent);
                    }
                });

            } else {
                fl_map_info.setVisibility(View.GONE);
            }
        }

        // Chooses the time label and value by kind, role and status. For kind 7 and role 4: status
        // 2 shows the estimate or the booking time, 3 the remaining shopping time, 4 the remaining
        // send time, 5 the actual send duration, and 6 or 7 the update time.
        if (mOrderDetail.kind == 7) {//时间部分根据角色和订单状态显示
            if (mOrderRoleType == 4) {//配送人视角
                if (mOrderStatus == 2) {//待接单
                    // A booking_time equal to the zero datetime string selects the estimated
                    // duration. Any other value is shown as the booking time.
                    if ("0000-00-00 00:00:00".equals(mOrderDetail.booking_time)) {
                        tv_time_desc.setText("预估配送时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.estimate_time_seconds));
                    } else {//如果是预约订单就显示预约时间
                        tv_time_desc.setText("预约时间");
                        tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.booking_time));
                    }
                } else if (mOrderStatus == 3) {//待出发
                    // -1 is tested before the sign check. -1 shows "-", a positive value shows the
                    // remaining time, and 0 or any other negative value shows the timed-out text.
                    // For example, 90 is formatted by second2hourFormat, while 0 counts as timed
                    // out.
                    if (mOrderDetail.pick_timeout_seconds == -1) {
                        tv_time_desc.setText("剩余购物时间");
                        tv_time.setText("-");

                    } else if (mOrderDetail.pick_timeout_seconds > 0) {
                        tv_time_desc.setText("剩余购物时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.pick_timeout_seconds));
                    } else {
                        tv_time_desc.setText("剩余购物时间");
                        tv_time.setText("己超时");
                    }
                } else if (mOrderStatus == 4) {//已出发
                    // A negative send_timeout_seconds shows the timed-out text; zero or more is
                    // formatted as the remaining time.
                    if (mOrderDetail.send_timeout_seconds < 0) {
                        tv_time_desc.setText("剩余送货时间");
                        tv_time.setText("己超时");
                    } else {
                        tv_time_desc.setText("剩余送货时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_timeout_seconds));
                    }
                } else if (mOrderStatus == 5) {//已送达
                    tv_time_desc.setText("实际配送时长");
                    tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
                } else if (mOrderStatus == 6) {
                    tv_time_desc.setText("订单完成时间");
                    tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                } else if (mOrderStatus == 7) {
                    tv_time_desc.setText("订单取消时间");
                    tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                }
            } else {
                // Viewers other than role 4 on kind 7 get creation time at status 1, wait time at
                // 2, shopping duration at 3 (-1 shows "-"), send duration at 4 and 5, and update
                // time at 6 and 7.
                if (mOrderStatus == 1) {
                    tv_time_desc.setText("下单时间");
                    tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.create_time));
                } else if (mOrderStatus == 2) {
                    tv_time_desc.setText("等待应答时长");
                    tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shipping_wait_time));
                } else if (mOrderStatus == 3) {
                    if (mOrderDetail.shopping_time_seconds == -1) {
                        tv_time_desc.setText("购物时长");
                        tv_time.setText("-");
                    } else {
                        tv_time_desc.setText("购物时长");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shopping_time_seconds));
                    }
                } else if (mOrderStatus == 4) {
                    tv_time_desc.setText("送货时长");
                    tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
                } else if (mOrderStatus == 5) {
                    tv_time_desc.setText("配送总耗时");
                    tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
                } else if (mOrderStatus == 6) {
                    tv_time_desc.setText("订单完成时间");
                    tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                } else if (mOrderStatus == 7) {
                    tv_time_desc.setText("订单取消时间");
                    tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                }

                // The notice row appears only for viewers other than role 4 and only when
                // tip_notice_content is non-empty.
                if (!TextUtils.isEmpty(mOrderDetail.tip_notice_content)) {//如果存在提示消息就显示出来
                    ll_no_response_remind.setVisibility(View.VISIBLE);
                    tv_order_no_response_remind.setText(mOrderDetail.tip_notice_content);
                } else {
                    ll_no_response_remind.setVisibility(View.GONE);
                }
            }
        } else {
            // For kinds other than 7 with role 4, statuses 2 to 4 fill the time row. Statuses
            // outside 2 to 4 show a row only for kind 9 at 5, 6 or 7; every other case hides the
            // row and its divider.
            if (mOrderRoleType == 4) {
                if (mOrderStatus == 2) {
                    if ("0000-00-00 00:00:00".equals(mOrderDetail.booking_time)) {
                        tv_time_desc.setText("预估配送时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.estimate_time_seconds));
                    } else {//如果是预约订单就显示预约时间
                        tv_time_desc.setText("预约时间");
                        tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.booking_time));
                    }
                } else if (mOrderStatus == 3) {
                    if (mOrderDetail.pick_timeout_seconds < 0) {
                        tv_time_desc.setText("剩余取件时间");
                        tv_time.setText("己超时");
                    } else {
                        tv_time_desc.setText("剩余取件时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.pick_timeout_seconds));
                    }
                } else if (mOrderStatus == 4) {
                    if (mOrderDetail.send_timeout_seconds < 0) {
                        tv_time_desc.setText("剩余派件时间");
                        tv_time.setText("己超时");
                    } else {
                        tv_time_desc.setText("剩余派件时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_timeout_seconds));
                    }
                } else if (mOrderDetail.kind == 9) {
                    if (mOrderStatus == 6) {
                        tv_time_desc.setText("订单完成时间");
                        tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                    } else if (mOrderStatus == 7) {
                        tv_time_desc.setText("订单取消时间");
                        tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                    } else if (mOrderStatus == 5) {
                        tv_time_desc.setText("实际配送时长");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
                    } else {
                        ll_order_time.setVisibility(View.GONE);
                        v_time_divider.setVisibility(View.GONE);
                    }
                } else {
                    ll_order_time.setVisibility(View.GONE);
                    v_time_divider.setVisibility(View.GONE);
                }
            } else {
                // Viewers other than role 4 on these kinds: status 2 shows the wait time, 3 the
                // remaining pick-up time, and 4 the remaining time before the receiver gets the
                // order. Higher statuses follow the same kind 9 rule as above.
                if (mOrderStatus == 2) {
                    tv_time_desc.setText("等待应答时长");
                    tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.shipping_wait_time));
                } else if (mOrderStatus == 3) {
                    if (mOrderDetail.pick_timeout_seconds < 0) {
                        tv_time_desc.setText("剩余取件时间");
                        tv_time.setText("己超时");
                    } else {
                        tv_time_desc.setText("剩余取件时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.pick_timeout_seconds));
                    }
                } else if (mOrderStatus == 4) {
                    if (mOrderDetail.send_timeout_seconds < 0) {
                        tv_time_desc.setText("剩余收件时间");
                        tv_time.setText("己超时");
                    } else {
                        tv_time_desc.setText("剩余收件时间");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_timeout_seconds));
                    }
                } else if (mOrderDetail.kind == 9) {
                    if (mOrderStatus == 6) {
                        tv_time_desc.setText("订单完成时间");
                        tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                    } else if (mOrderStatus == 7) {
                        tv_time_desc.setText("订单取消时间");
                        tv_time.setText(DateUtils.converTimeToReadable(mOrderDetail.update_time));
                    } else if (mOrderStatus == 5) {
                        tv_time_desc.setText("配送总耗时");
                        tv_time.setText(DateUtils.second2hourFormat(mOrderDetail.send_time_seconds));
                    } else {
                        ll_order_time.setVisibility(View.GONE);
                        v_time_divider.setVisibility(View.GONE);
                    }
                } else {
                    ll_order_time.setVisibility(View.GONE);
                    v_time_divider.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mOrderDetail.tip_notice_content)) {//如果存在提示消息就显示出来
                    ll_no_response_remind.setVisibility(View.VISIBLE);
                    tv_order_no_response_remind.setText(mOrderDetail.tip_notice_content);
                } else {
                    ll_no_response_remind.setVisibility(View.GONE);
                }
            }
        }

        // Kind 2 shows "--" for the fee. Otherwise role 4 sees ship_fee and everyone else sees
        // amount, with a suffix added for kind 9.
        if (orderDetail.kind != 2) {
            if (mOrderRoleType == 4) {//配送人视角
                tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail.ship_fee));
                tv_order_fee_title.setText("揽货费用");
            } else {
                tv_order_fee_title.setText("订单费用");
                if (orderDetail.kind == 9) { //订单费用后面显示“(含商品)”
                    tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail
                            .amount) + "(含商品)");
                } else {
                    tv_order_fee.setText(Utils.fen2yuanpre(mOrderDetail
                            .amount));
                }
            }
        } else {//子单不显示费用
            if (mOrderRoleType == 4) {
                tv_order_fee.setText("--");
                tv_order_fee_title.setText("揽货费用");
            } else {
                tv_order_fee_title.setText("订单费用");
                tv_order_fee.setText("--");
            }
        }
        // The insurance row is hidden for kind 7, for viewers other than role 4 on kind 9, and
        // when insure_value is 0; otherwise it shows insure_value formatted.
        if (orderDetail.kind == 7) {
            ll_insurance.setVisibility(View.GONE);
            v_fee_insurance_divider.setVisibility(View.GONE);
        } else {
            if ((mOrderRoleType != 4) && (mOrderDetail.kind == 9)) {

                ll_insurance.setVisibility(View.GONE);
                v_fee_insurance_divider.setVisibility(View.GONE);

            } else if (mOrderDetail.insure_value != 0) {
                tv_insurance.setText(Utils
                        .fen2yuanpre(mOrderDetail.insure_value));
            } else {
                ll_insurance.setVisibility(View.GONE);
                v_fee_insurance_divider.setVisibility(View.GONE);
            }
        }
        // The remark row appears only with non-empty content. Kinds 7 and 9 use the
        // special-request title; other kinds use the remark title.
        if (!TextUtils.isEmpty(mOrderDetail.content)) {
            ll_remark.setVisibility(View.VISIBLE);
            if (mOrderDetail.kind == 7
                    || mOrderDetail.kind == 9) {
                tv_remark_title.setText("特殊要求:");
            } else {
                tv_remark_title.setText("备注:");
            }
            tv_remark.setText(mOrderDetail.content);
        } else {
            ll_remark.setVisibility(View.GONE);
        }
        // Kind 7 shows the voice note if there is one, otherwise item_name when it is non-empty,
        // with the weight hidden. Kind 9 shows the goods list and its total. Other kinds show the
        // name and weight in kg.
        if (orderDetail.kind == 7) {
            tv_order_item_weight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mOrderDetail.voice)) {
                play_voice_view.setVisibility(View.VISIBLE);
                // PlayVoiceView takes an Activity here. mContext is this activity, set in
                // onCreate, so the cast holds.
                play_voice_view.setVoicePathAndLength(mOrderDetail.voice,
                        mOrderDetail.voice_duration, (Activity) (mContext));
            } else {
                if (!TextUtils.isEmpty(mOrderDetail.item_name)) {
                    tv_order_item_name.setText(mOrderDetail.item_name);
                }
            }

            ll_buy_mall_order_goodsinfo.setVisibility(View.GONE);
        } else if (orderDetail.kind == 9) {
            ll_buy_mall_order_goodsinfo.setVisibility(View.VISIBLE);

            // The total is the sum of price times number over goods_info. For example, items
            // (1200, 2) and (500, 1) give 2900 before formatting. goods_info must be non-null for
            // kind 9, because its length is read directly.
            ArrayList<OrderDetailGoodsInfo> goodsInfoList = new ArrayList<OrderDetailGoodsInfo>();
            goodsInfoList.clear();
            int totalprice = 0;
            for (int i = 0; i < mOrderDetail.goods_info.length; i++) {
                goodsInfoList.add(mOrderDetail.goods_info[i]);
                totalprice += mOrderDetail.goods_info[i].price * mOrderDetail.goods_info[i].number;
            }
            OrderDetailGoodsInfoAdapter orderDetailGoodsInfoAdapter = new OrderDetailGoodsInfoAdapter(mContext, goodsInfoList);
            lv_goods_list.setAdapter(orderDetailGoodsInfoAdapter);
            tv_shop_name.setText(mOrderDetail.shop_name);
            // Two leading spaces separate the total from its label inside the same TextView.
            tv_goods_total_price.setText(("  " + Utils.fen2yuanpre(totalprice)));

            tv_order_item_name.setText("配送信息");
            tv_order_item_weight.setVisibility(View.GONE);
        } else {
            tv_order_item_weight.setVisibility(View.VISIBLE);
            tv_order_item_name.setText(mOrderDetail.item_name);
            tv_order_item_weight.setText(mOrderDetail.item_weight + "kg");

            ll_buy_mall_order_goodsinfo.setVisibility(View.GONE);
        }

        // Addresses have every "|" removed before display and, in most branches, are prefixed by
        // the region area on its own line. For example, a sender_address "A|B" with region "R"
        // shows "R", a newline, then "AB".
        if (orderDetail.kind == 7) {

            ll_order_sender_info.setVisibility(View.GONE);
            ll_buy_order_sender_info.setVisibility(View.VISIBLE);

            if (mOrderRoleType == 4) {
                tv_buyorder_address_title.setText("购买地:");
                if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
                    // For the kind 7 purchase address, the region line is optional; with an empty
                    // sender_region_area only the cleaned address is shown.
                    String area = mOrderDetail.sender_address.replaceAll("\\|", "");
                    if (!TextUtils.isEmpty(mOrderDetail.sender_region_area))
                        tv_buyorder_address.setText(mOrderDetail.sender_region_area + "\n" + area);
                    else
                        tv_buyorder_address.setText(area);
                } else {
                    tv_buyorder_address.setText("不限购买地");
                }

                tv_order_receiver_address_title.setText("送货地:");
                if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
                    String area = mOrderDetail.receiver_address.replaceAll("\\|", "");
                    tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + area);
                }

                // A role 4 viewer of a status 2 order sees neither navigation nor receiver
                // contact. Later statuses show both, unless the sender address is the literal
                // unlimited-place text, which hides navigation.
                if (mOrderStatus == 2) {
                    ll_buyorder_navigation.setVisibility(View.GONE);
                    ll_order_receiver_contact_info.setVisibility(View.GONE);
                } else {
                    if ("不限购买地".equals(mOrderDetail.sender_address)) {
                        ll_buyorder_navigation.setVisibility(View.GONE);
                    } else {
                        ll_buyorder_navigation.setVisibility(View.VISIBLE);
                    }
                    ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
                    tv_receiver_name_title.setText("联系人:");
                    tv_receiver_name.setText(mOrderDetail.receiver_realname);
                }
            } else {
                // Viewers other than role 4 on kind 7 always see the receiver contact. The
                // navigation row follows the same literal-text rule as for role 4.
                ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
                tv_buyorder_address_title.setText("购买地:");
                if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
                    String area = mOrderDetail.sender_address.replaceAll("\\|", "");
                    if (!TextUtils.isEmpty(mOrderDetail.sender_region_area))
                        tv_buyorder_address.setText(mOrderDetail.sender_region_area + "\n" + area);
                    else
                        tv_buyorder_address.setText(area);

                } else {
                    tv_buyorder_address.setText("不限购买地");
                }
                tv_order_receiver_address_title.setText("收货地:");
                if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
                    String area = mOrderDetail.receiver_address.replaceAll("\\|", "");
                    tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + area);
                }

                tv_receiver_name_title.setText("联系人:");
                tv_receiver_name.setText(mOrderDetail.receiver_realname);

                if ("不限购买地".equals(mOrderDetail.sender_address)) {
                    ll_buyorder_navigation.setVisibility(View.GONE);
                } else {
                    ll_buyorder_navigation.setVisibility(View.VISIBLE);
                }
            }

        } else if (orderDetail.kind == 9) {

            // Kind 9 labels the sender side as the shop address and hides the sender name and its
            // title; only the receiver's contact name is filled.
            tv_order_sender_address_title.setText("店铺地址:"); //取件地
            if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
                String area = mOrderDetail.sender_address.replaceAll("\\|", "");
                tv_order_sender_address.setText(mOrderDetail.sender_region_area + "\n" + area);
            }
            tv_order_receiver_address_title.setText("收货地址:"); //派件地
            if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
                String area = mOrderDetail.receiver_address.replaceAll("\\|", "");
                tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + area);
            }

            tv_sender_name_title.setVisibility(View.GONE);
            tv_sender_name.setVisibility(View.GONE);

            tv_receiver_name_title.setText("联系人:"); //收件人
            tv_receiver_name.setText(mOrderDetail.receiver_realname);
        } else {

            // Other kinds, role 4: pick-up and drop-off labels are used, and both contact rows
            // stay hidden while the status is 2.
            if (mOrderRoleType == 4) {
                tv_order_sender_address_title.setText("取件地:");
                if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
                    String area = mOrderDetail.sender_address.replaceAll("\\|", "");
                    tv_order_sender_address.setText(mOrderDetail.sender_region_area + "\n" + area);
                }
                tv_order_receiver_address_title.setText("派件地:");
                if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
                    String area = mOrderDetail.receiver_address.replaceAll("\\|", "");
                    tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + area);
                }

                if (mOrderStatus == 2) {
                    ll_order_sender_contact_info.setVisibility(View.GONE);
                    ll_order_receiver_contact_info.setVisibility(View.GONE);
                } else {//显示联系人信息
                    ll_order_sender_contact_info.setVisibility(View.VISIBLE);
                    ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
                    tv_sender_name_title.setText("联系人:");
                    tv_sender_name.setText(mOrderDetail.sender_realname);
                    tv_receiver_name_title.setText("联系人:");
                    tv_receiver_name.setText(mOrderDetail.receiver_realname);

                }
            } else {
                // Other kinds, viewers other than role 4: both contact rows are shown, with the
                // sender and receiver names under their own titles.
                ll_order_receiver_contact_info.setVisibility(View.VISIBLE);
                ll_order_sender_contact_info.setVisibility(View.VISIBLE);
                tv_order_sender_address_title.setText("寄件地:");
                if (!TextUtils.isEmpty(mOrderDetail.sender_address)) {
                    String area = mOrderDetail.sender_address.replaceAll("\\|", "");
                    tv_order_sender_address.setText(mOrderDetail.sender_region_area + "\n" + area);
                }
                tv_sender_name_title.setText("寄件人:");
                tv_sender_name.setText(mOrderDetail.sender_realname);


                tv_order_receiver_address_title.setText("收件地:");
                if (!TextUtils.isEmpty(mOrderDetail.receiver_address)) {
                    String area = mOrderDetail.receiver_address.replaceAll("\\|", "");
                    tv_order_receiver_address.setText(mOrderDetail.receiver_region_area + "\n" + area);
                }
                tv_receiver_name_title.setText("收件人:");
                tv_receiver_name.setText(mOrderDetail.receiver_realname);
            }
        }
        //联系按钮显示
        if (mOrderDetail.kind == 9) {//联系商家
            // Only the button text changes for kind 9. The button still dials sender_telephone
            // through the listener below.
            btn_sender_phone.setText("联系商家");
        }
        //配送人视角下订单状态≥6后不能联系
        if (mOrderStatus >= 6 && mOrderRoleType == 4) {
            // Role 4 viewers cannot call once the status is 6 or higher. Otherwise the button
            // opens mDlgCall with sender_telephone, read from mOrderDetail at tap time, so a
            // reload changes the number dialled.
            btn_sender_phone.setEnabled(false);
        } else {
            btn_sender_phone.setEnabled(true);
            btn_sender_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mDlgCall) {
                        mDlgCall.show();
                        mDlgCall
                                .setPhoneText(mOrderDetail.sender_telephone);
                    }
                }
            });
        }

        if (mOrderStatus >= 6 && mOrderRoleType == 4) {
            // Same rule for the receiver's phone, using receiver_telephone at tap time.
            btn_receiver_phone.setEnabled(false);
        } else {
            btn_receiver_phone.setEnabled(true);
            btn_receiver_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mDlgCall) {
                        mDlgCall.show();
                        mDlgCall
                                .setPhoneText(mOrderDetail.receiver_telephone);
                    }
                }
            });
        }


        // Kind 7 purchase navigation is enabled only when both sender coordinates are non-zero.
        // END_NAME is the text before the first "|", so "A|B" becomes "A", and an address without
        // "|" is passed whole.
        if (mOrderDetail.kind == 7) {
            if (mOrderStatus >= 6 && mOrderRoleType == 4) {
                btn_buyorder_navigation.setEnabled(false);
            } else if (mOrderDetail.sender_lat != 0.0 && mOrderDetail.sender_lng != 0.0) {
                btn_buyorder_navigation.setEnabled(true);
                btn_buyorder_navigation
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext,
                                        NavigationActivity.class);
                                intent.putExtra("END_LAT", mOrderDetail.sender_lat);
                                intent.putExtra("END_LNG", mOrderDetail.sender_lng);
                                if (mOrderDetail.sender_address.indexOf("|") == -1) {
                                    intent.putExtra("END_NAME", mOrderDetail.sender_address);
                                } else {
                                    intent.putExtra("END_NAME", mOrderDetail.sender_address.substring(0, mOrderDetail.sender_address.indexOf("|")));
                                }
                                mContext.startActivity(intent);
                            }
                        });
            } else {
                btn_buyorder_navigation.setEnabled(false);
            }

        } else {
            // For other kinds, sender navigation is enabled by a non-empty sender_address rather
            // than by its coordinates. It builds END_NAME the same way.
            if (mOrderStatus >= 6 && mOrderRoleType == 4) {
                btn_sender_navigation.setEnabled(false);
            } else if (TextUtils.isEmpty(mOrderDetail.sender_address)) {
                btn_sender_navigation.setEnabled(false);
            } else {
                btn_sender_navigation.setEnabled(true);
                btn_sender_navigation
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext,
                                        NavigationActivity.class);
                                intent.putExtra("END_LAT", mOrderDetail.sender_lat);
                                intent.putExtra("END_LNG", mOrderDetail.sender_lng);
                                if (mOrderDetail.sender_address.indexOf("|") == -1) {
                                    intent.putExtra("END_NAME", mOrderDetail.sender_address);
                                } else {
                                    intent.putExtra("END_NAME", mOrderDetail.sender_address.substring(0, mOrderDetail.sender_address.indexOf("|")));
                                }
                                mContext.startActivity(intent);
                            }
                        });
            }


        }

        // Receiver navigation is disabled when either receiver coordinate is 0.0, or for role 4
        // once the status is 6 or higher.
        if (mOrderStatus >= 6 && mOrderRoleType == 4) {
            btn_receiver_navigation.setEnabled(false);
        } else if (mOrderDetail.receiver_lat == 0.0 || mOrderDetail.receiver_lng == 0.0) {
            btn_receiver_navigation.setEnabled(false);
        } else {
            btn_receiver_navigation.setEnabled(true);
            btn_receiver_navigation
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    NavigationActivity.class);
                            intent.putExtra("END_LAT", mOrderDetail.receiver_lat);
                            intent.putExtra("END_LNG", mOrderDetail.receiver_lng);
                            if (mOrderDetail.receiver_address.indexOf("|") == -1) {
                                intent.putExtra("END_NAME", mOrderDetail.receiver_address);
                            } else {
                                intent.putExtra("END_NAME", mOrderDetail.receiver_address.substring(0, mOrderDetail.receiver_address.indexOf("|")));
                            }
                            mContext.startActivity(intent);
                        }
                    });

        }


        /**
         *如果订单状态为4或5且视角不是配送人角色，显示配送员位置
         **/
        if (mOrderStatus >= 6 || mOrderStatus < 4 || mOrderRoleType == 4) {
            // The shipper map appears only at status 4 or 5 and only for viewers other than role
            // 4. The route-map branch above never fills the list for these viewers, so reusing
            // mOrderLatLngList here does not disturb it.
            ll_shipper_position.setVisibility(View.GONE);
        } else {
            // The list becomes the optional sender point, then the shipper, then the receiver. The
            // whole list goes to MyLookupShipperPositionActivity together with the kind and
            // shipping_uid.
            mOrderLatLngList.clear();
            if (mOrderDetail.sender_lat != 0.0 && mOrderDetail.sender_lng != 0.0) {
                mOrderLatLngList.add(new LatLngBean(
                        mOrderDetail.sender_lat,
                        mOrderDetail.sender_lng));
            }
            mOrderLatLngList.add(new LatLngBean(mOrderDetail.shipping_lat,
                    mOrderDetail.shipping_lng));
            mOrderLatLngList.add(new LatLngBean(mOrderDetail.receiver_lat,
                    mOrderDetail.receiver_lng));

            // The shipper's mobile is shown as text. A tap opens mDlgCall with
            // mOrderDetail.shipping_mobile, read at tap time.
            tv_shippper_phone.setText(orderDetail.shipping_mobile); //设置配送员电话
            tv_shippper_phone
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (null != mDlgCall) {
                                mDlgCall.show();
                                mDlgCall
                                        .setPhoneText(mOrderDetail.shipping_mobile);
                            }
                        }

                    });
            ll_shipper_position.setVisibility(View.VISIBLE);
            // Init must come before setShipperPositionOnMap so that mBaiduMap refers to the
            // shipper map when the marker is added.
            initShipperPositionMapView();
            setShipperPositionOnMap();

            ll_shipper_position.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent mIntent = new Intent(
                            mContext,
                            MyLookupShipperPositionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("orderLatLng",
                            mOrderLatLngList);
                    bundle.putInt("orderkind", orderDetail.kind);
                    bundle.putString("shipper_uid", orderDetail.shipping_uid);
                    mIntent.putExtras(bundle);
                    mContext.startActivity(mIntent);
                }
            });

        }
    }


    /**
     * 构建订单其他信息列表
     *
     * @param orderDetail 订单模型
     */
    private void buildOrderDetail(OrderDetail orderDetail) {
        // Clears and refills the rows on every load. Reading mOrderStatus here depends on
        // fillBaseInfo having run first in the same success callback.
        mOrderOtherInfoList.clear();

        // Kind 7 rows depend on role. Role 4 sees the creator only after status 2, while other
        // viewers see the payment method except at status 1 and always see the creator.
        if (mOrderDetail.kind == 7) {
            if (mOrderRoleType == 4) {
                mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:",
                        Utils.fen2yuanpre(orderDetail.tip_fee)));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:",
                        orderDetail.channel_name));
                // 已接单后显示下单人
                if (mOrderStatus > 2) {
                    // The creator's mobile is wrapped in font markup, and true is passed as the
                    // third argument, unlike the plain rows.
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",
                            orderDetail.creator_realname + "("
                                    + "<font color='#FE9C36'>"
                                    + orderDetail.creator_mobile
                                    + "</font>" + ")", true));
                }
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:",
                        DateUtils.formatDate(orderDetail.create_time)));
                /*当订单状态＞3和＜7时显示*/
                if (mOrderStatus > 3 && mOrderStatus < 7) {
                    // The shopping time row appears for statuses 4 to 6, and the delivery time row
                    // for statuses 5 and 6.
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("购物时间:", DateUtils
                            .formatDate(orderDetail.pick_time)));
                }
                if (mOrderStatus > 4 && mOrderStatus < 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils
                            .formatDate(orderDetail.reach_time)));
                }
                mOrderOtherInfoList.add(new OrderOtherInfoBean("预约购买时间:",
                        DateUtils.formatDate(orderDetail.booking_time)));

            } else {

                // Payment method is left out at status 1; at every other status it comes first.
                if (mOrderStatus != 1) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("付款方式:",
                            orderDetail.payment_desc));
                }

                mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:",
                        Utils.fen2yuanpre(orderDetail.tip_fee)));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:",
                        orderDetail.channel_name));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",
                        orderDetail.creator_realname + "("
                                + "<font color='#FE9C36'>"
                                + orderDetail.creator_mobile
                                + "</font>" + ")", true));

                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:",
                        DateUtils.formatDate(orderDetail.create_time)));
                /*当订单状态＞3和＜7时显示*/
                if (mOrderStatus > 3 && mOrderStatus < 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("购物时间:", DateUtils
                            .formatDate(orderDetail.pick_time)));
                }
                if (mOrderStatus > 4 && mOrderStatus < 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils
                            .formatDate(orderDetail.reach_time)));
                }
                mOrderOtherInfoList.add(new OrderOtherInfoBean("预约购买时间:",
                        DateUtils.formatDate(orderDetail.booking_time)));

            }

        } else {

            // Role 4 on other kinds: distance, payment and, except for kind 9, the insurance fee
            // come before the tip and channel rows.
            if (mOrderRoleType == 4) {
                mOrderOtherInfoList.add(new OrderOtherInfoBean("配送距离:",
                        Utils.distanceFormat(orderDetail.distance) + "km"));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("付款方式:",
                        orderDetail.payment_desc));
                if (orderDetail.kind != 9) {//kind 9 不显示保费
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("保费:",
                            Utils.fen2yuanpre(orderDetail.insure_fee)));
                }
                mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:",
                        Utils.fen2yuanpre(orderDetail.tip_fee)));

                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:",
                        orderDetail.channel_name));
                // 已接单后显示下单人
                if (mOrderStatus > 2) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",
                            orderDetail.creator_realname + "("
                                    + "<font color='#FE9C36'>"
                                    + orderDetail.creator_mobile
                                    + "</font>" + ")", true));
                }
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:",
                        DateUtils.formatDate(orderDetail.create_time)));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("预约取件时间:",
                        DateUtils.formatDate(orderDetail.booking_time)));
                // Role 4 uses "not 7" as the upper bound. This includes status 6 and any status
                // above 7, while the other branch stops at 6.
                if (mOrderStatus > 3 && mOrderStatus != 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("取件时间:", DateUtils
                            .formatDate(orderDetail.pick_time)));
                }
                if (mOrderStatus > 4 && mOrderStatus != 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils
                            .formatDate(orderDetail.reach_time)));
                }


            } else {
                mOrderOtherInfoList.add(new OrderOtherInfoBean("配送距离:",
                        Utils.distanceFormat(orderDetail.distance) + "km"));
                if (mOrderStatus != 1) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("付款方式:",
                            orderDetail.payment_desc));
                }
                if (orderDetail.kind != 9) {//kind 9 不显示保费
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("保费:",
                            Utils.fen2yuanpre(orderDetail.insure_fee)));
                }
                mOrderOtherInfoList.add(new OrderOtherInfoBean("感谢费:",
                        Utils.fen2yuanpre(orderDetail.tip_fee)));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单渠道:",
                        orderDetail.channel_name));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单人:",
                        orderDetail.creator_realname + "("
                                + "<font color='#FE9C36'>"
                                + orderDetail.creator_mobile
                                + "</font>" + ")", true));

                mOrderOtherInfoList.add(new OrderOtherInfoBean("下单时间:",
                        DateUtils.formatDate(orderDetail.create_time)));
                mOrderOtherInfoList.add(new OrderOtherInfoBean("预约取件时间:",
                        DateUtils.formatDate(orderDetail.booking_time)));

                /*当订单状态＞3和＜7时显示*/
                if (mOrderStatus > 3 && mOrderStatus < 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("取件时间:", DateUtils
                            .formatDate(orderDetail.pick_time)));
                }
                // The estimated delivery time row appears only at status 4, between pick-up time
                // and delivery time.
                if (mOrderStatus == 4) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("预计送达时间:", DateUtils
                            .formatDate(orderDetail.estimate_time)));
                }
                if (mOrderStatus > 4 && mOrderStatus < 7) {
                    mOrderOtherInfoList.add(new OrderOtherInfoBean("送达时间:", DateUtils
                            .formatDate(orderDetail.reach_time)));
                }

            }

            // The send tool row is appended last for every kind except 7 and 9.
            if (orderDetail.kind != 9) {//kind 9 不显示配送工具
                mOrderOtherInfoList.add(new OrderOtherInfoBean("配送工具:",
                        orderDetail.sendway));
            }
        }

        // A new adapter wraps the same list on each load, replacing the old one in lv_other_info.
        mOrderOtherInfoAdpater = new OrderDetailOtherInfoAdapter(this,
                mOrderOtherInfoList);
        lv_other_info.setAdapter(mOrderOtherInfoAdpater);
        //加载图片
        int width = ZTDeviceInfo.getInstance().getWidthDevice();
        // A non-empty img_url is split on commas, so "a,b" gives two URLs and a value without a
        // comma gives one. The adapter gets the screen width minus 70dp converted to pixels.
        if (mOrderDetail.img_url != null && mOrderDetail.img_url.length() > 0) {
            List<String> arrayList = new ArrayList<String>();
            if (mOrderDetail.img_url.contains(",")) {//包括多个图片地址
                String[] imgs = mOrderDetail.img_url.split(",");
                for (String url : imgs) {
                    arrayList.add(url);
                }
            } else {
                arrayList.add(mOrderDetail.img_url);
            }
            ll_order_pictures.setVisibility(View.VISIBLE);
            gv_order_pictures.setAdapter(new ImageNetAdapter(mContext,
                    arrayList, width - DensityUtil.dip2px(mContext, 70)));
        } else {
            ll_order_pictures.setVisibility(View.GONE);
        }

    }


    /**
     * 加载订单
     *
     * @param isFirstTimeLoad 是否进入界面后第一次加载
     */
    private void load(final boolean isFirstTimeLoad) {
        // Posts the order id with the coordinates stored by the location listener. The success
        // callback assigns the role, keeps the order and fills the page; every failure path shows
        // the loading layer with a message.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", mOrderId);
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(
                    this,
                    Constant.URL.GOODS_ORDER_INFO,
                    data,
                    new SimpleResultListener<OrderDetail>() {

                        @Override
                        public void onSuccess(OrderDetail obj) {
                            ToastUtils.cancelLoadingDialog();
                            // A null order counts as a failure: the loading layer stays up and a
                            // toast reports it.
                            if (obj != null) {
                                ll_loading_layer.setVisibility(View.GONE);
                                //角色类型处理
                                String currentUserUID = PreferencesUtils.getString(
                                        MyOrderDetailActivity.this, "goods_uid");
                                LogUtils.e("CurrentUserID="
                                        + currentUserUID);
                                // The checks run in order, so the first match wins. For example, a
                                // user who is both sender and creator becomes role 1, not 8.
                                if (currentUserUID.equals(obj.sender_uid)) {
                                    mOrderRoleType = 1;
                                } else if (currentUserUID.equals(obj.receiver_uid)) {
                                    mOrderRoleType = 2;
                                } else if (currentUserUID.equals(obj.shipping_uid)) {
                                    mOrderRoleType = 4;
                                } else if (currentUserUID.equals(obj.creator_uid) && !currentUserUID.equals(obj.sender_uid)) {
                                    mOrderRoleType = 8;
                                } else {
                                    // When no id matches, the stored user type decides. Bit 1
                                    // (value 2) gives role 4; for example, type 6 (binary 110) has
                                    // that bit set.
                                    String strUsertype = PreferencesUtils.getString(
                                            MyOrderDetailActivity.this,
                                            Constant.PrefrencesPt.USER_TYPE, "0");
                                    if (strUsertype == null || !"null".equals(strUsertype)) {
                                        int usertype = Integer.parseInt(strUsertype);
                                        if (calBitValInPos(usertype, 1) == 1) {
                                            mOrderRoleType = 4;// 配送员角色
                                        }
                                    }
                                }
                                System.out.println("type ---->>> " + mOrderRoleType);
                                // A new operation dialog is built for each loaded order, and its
                                // refresh hook reloads without resetting the first-load status.
                                operationDialog = new OrderOperationDialog(MyOrderDetailActivity.this,
                                        obj, false);
                                operationDialog
                                        .setOrderDetailIntf(new OrderOperationDialog.OrderDetailIntf() {
                                            @Override
                                            public void onRefresh() {
                                                load(false);
                                            }
                                        });


                                // Must be assigned before fillBaseInfo and buildOrderDetail,
                                // because both read the field and not only their parameter.
                                mOrderDetail = obj;

                                if (mOrderDetail.kind == 2) {
                                    tv_title_center.setText("子单详情");
                                } else {
                                    tv_title_center.setText("订单详情");
                                }
                                // Only the first load records the baseline status used by the back
                                // paths.
                                if (isFirstTimeLoad) {
                                    initOrderStuats = mOrderDetail.stat;
                                }
                                fillBaseInfo(mOrderDetail);  // 填充基本信息项
                                buildOrderDetail(mOrderDetail); // 填充其他信息项
                                // The wallet request runs after the page is filled. Its result
                                // only sets mWallet and changes no view.
                                loadWallet();

                            } else {
                                ll_loading_layer.setVisibility(View.VISIBLE);
                                ToastUtils.showTextToast(mContext,
                                        "获取订单信息失败");
                            }
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            // Code 33 opens a one-button dialog with the server's message, and
                            // confirming it closes this screen. Other codes show the message as a
                            // toast.
                            if (code == 33) {
                                if (mLoadErrorInfoDlg == null) {
                                    mLoadErrorInfoDlg = new OneButtonInfoDialog(
                                            mContext);
                                }
                                mLoadErrorInfoDlg.init(msg);
                                mLoadErrorInfoDlg
                                        .setOnDialogListener(new OnDialogListener() {

                                            @Override
                                            public void dialog(Bundle bundle) {
                                                mLoadErrorInfoDlg.dismiss();
                                                finish();
                                            }

                                            @Override
                                            public void cancel(String data) {
                                            }
                                        });
                                mLoadErrorInfoDlg.show();
                            } else {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        @Override
                        public void onFailure(String obj) {
                            // Network failure and exception both hide the progress dialog and
                            // bring back the loading layer with the given text.
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            ToastUtils.showTextToast(mContext, obj);
                        }

                        @Override
                        public void onException(String exception) {
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            ToastUtils.showTextToast(mContext, exception);
                            LogUtils.e("exception" + exception);
                        }
                    }, new OrderDetail());

        } catch (Exception e) {
            // A synchronous exception while building or sending the request also clears the
            // progress dialog and shows the generic server error string.
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext,
                    getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK reply with REQ_REFRESH_CODE triggers a reload. The super call then runs
        // for every result.
        if (requestCode == REQ_REFRESH_CODE && resultCode == RESULT_OK) {
            load(false);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 加载钱包信息
     */
    private void loadWallet() {
        try {

            Map<String, Object> data = new HashMap<String, Object>();
            // Sub-orders (kind 2) query the wallet with the parent order id; all other kinds use
            // mOrderId. The failure and exception callbacks do nothing.
            if (mOrderDetail.kind == 2) {//子单使用父订单id
                data.put("orderid", mOrderDetail.parent);
            } else {
                data.put("orderid", mOrderId);
            }
            RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_AMOUNT, data,
                    new SimpleResultListener<Wallet>() {

                        @Override
                        public void onSuccess(Wallet obj) {
                            if (obj != null) {
                                mWallet = obj;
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

                    }, new Wallet());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 计算某个数的在二进制数中某个位置的值
     *
     * @param val 数
     * @param pos 位置
     * @return 值
     */
    private static int calBitValInPos(int val, int pos) {
        // Returns 1 when bit pos of val is set, otherwise 0. For example, val 6 (110) with pos 1
        // gives 6 & 2 = 2, so 1; val 5 (101) with pos 1 gives 5 & 2 = 0, so 0.
        int tmp = val & (1 << pos);
        if (tmp != 0) {
            tmp = 1;
        }
        return tmp;
    }

    /**
     * 开启定位
     */
    private void initLocationService() {
        // The null check makes a second call a no-op, so only one client and one listener are ever
        // registered.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this); // 声明LocationClient类
            /** 初始化定位客户端 */
            mLocationClientOption = getDefaultLocationClientOption();
            // The listener and options are set before start, so the first location result reaches
            // mListener2 with these settings.
            mLocationClient.registerLocationListener(mListener2); // 注册监听函数
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start(); // 开启定位
        }
    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Built only on the first call and cached in mLocationClientOption; later calls return
        // that same object without changing it.
        if (mLocationClientOption == null) {
            mLocationClientOption = new LocationClientOption();
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            mLocationClientOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
            mLocationClientOption.setScanSpan(0);// 定位请求间隔为0，只定位一次
            mLocationClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
            mLocationClientOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述
            mLocationClientOption.setNeedDeviceDirect(false);// 设置是否返回手机的方向
            mLocationClientOption.setLocationNotify(false);// 是否当GPS有效时按照1S/1次频率输出GPS结果
            mLocationClientOption.setIgnoreKillProcess(true);// 定位SDK内部是一个SERVICE
            // 并放到了独立进程。设置是否在stop的时候杀死这个进程,默认不杀死
            mLocationClientOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含位置语义化信息
            // 位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            mLocationClientOption.setIsNeedLocationPoiList(true);// 返回的定位结果包含POI信息
            // POI数据，可以在BDLocation.getPoiList里得到
            mLocationClientOption.SetIgnoreCacheException(false);// 设置是否收集CRASH信息,默认收集
            mLocationClientOption.setOpenGps(true);// 是否开启GPS
            mLocationClientOption.setProdName("daldanex");// 设置产品名称
        }
        return mLocationClientOption;
    }


    @Override
    public void onDestroy() {
        // Cleared first, so a snapshot scheduled within the last 2000 ms does not run against
        // destroyed map views.
        mHandler.removeCallbacksAndMessages(null);
        // mMapView is set only by initMapView, so icons are recycled and map views destroyed only
        // when the route map was set up at some point.
        if (mMapView != null) {
            if (bdMe != null)
                bdMe.recycle();
            if (bdQu != null)
                bdQu.recycle();
            if (bdSong != null)
                bdSong.recycle();
            if (bdPai != null)
                bdPai.recycle();
            if (bdMai != null)
                bdMai.recycle();
            if (bdShipper != null)
                mapview_shipper_position.onDestroy();
            if (mMapView != null)
                mMapView.onDestroy();
            if (mapview_shipper_position != null)
                mapview_shipper_position.onDestroy();
        }

        if (play_voice_view != null) {
            play_voice_view.stopVoice();
        }
        // The location client and listener are released on every destroy, whether or not a
        // location result ever arrived.
        Utils.releaseLocation(mLocationClient, mListener2);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Both maps get the lifecycle call whenever they exist, before the superclass runs.
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mapview_shipper_position != null) {
            mapview_shipper_position.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mapview_shipper_position != null) {
            mapview_shipper_position.onPause();
        }
        // Voice playback stops on pause as well as on destroy, so leaving the screen stops the
        // audio.
        if (play_voice_view != null) {
            play_voice_view.stopVoice();
        }
        super.onPause();
    }

    /**
     * 创建复制地址对话框
     */
    private void CreateCopyAddressDialog() {
        // Builds a full-width dialog anchored to the bottom of the screen, with copy and cancel
        // actions; the long-press listeners in initView show it.
        View shareView = View.inflate(this, R.layout.dialog_copy_address, null);
        mDlgCopyAddress = new Dialog(this, R.style.custom_dialog);
        mDlgCopyAddress.setContentView(shareView);
        mDlgCopyAddress.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = mDlgCopyAddress.getWindow()
                .getAttributes();
        Point size = new Point();
        // 设置dialog的位置和大小
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int y = size.y;
        // The width is set to the display's full width in pixels; the height is left as the layout
        // decides.
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        mDlgCopyAddress.getWindow().setAttributes(lp);

        tv_copy_address = (TextView) shareView
                .findViewById(R.id.tv_copy_address);
        tv_copy_cancel = (TextView) shareView.findViewById(R.id.tv_copy_cancel);

        tv_copy_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDlgCopyAddress != null) {
                    mDlgCopyAddress.cancel();
                }
            }
        });
        // Puts strCopyText on the clipboard as plain text with no label, shows a confirmation
        // toast and closes the dialog.
        tv_copy_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, strCopyText));
                ToastUtils.showTextToast(mContext, "地址己复制");
                mDlgCopyAddress.cancel();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 1004 is handled here. When the first permission is granted, a call to
        // mDlgCall's phone text starts; either way the call dialog is cancelled.
        switch (requestCode) {
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + mDlgCall.getPhoneText()));
                    mContext.startActivity(intent);
                    mDlgCall.cancel();
                } else {
                    mDlgCall.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an alert with the message. OK runs okListener, and Cancel has no listener, so it only
     * dismisses the alert.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext)

                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
