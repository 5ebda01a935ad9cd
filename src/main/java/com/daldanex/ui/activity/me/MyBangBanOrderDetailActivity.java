/*
 * Shows one service order in a two-tab pager, and loads it only after one accepted location
 * result. onCreate injects the views, starts a location client and reads the order id and kind
 * from the launching intent. The location listener stores the coordinates in TGApplication, stops
 * the client and calls the loader that matches mOrderKind (10 to 13). Each loader posts the id
 * with the stored latitude and longitude. On a parsed reply it inflates that kind's footer
 * buttons, builds its operation dialog with a refresh callback and hands the detail to its fill
 * method, which builds a detail fragment and a trace fragment and orders the tabs by whether the
 * signed-in uid created the order. Reloads come from the dialog's refresh callback or from a
 * REQ_REFRESH_CODE result, and both pass false so the first loaded status is kept.
 */
package com.daldanex.ui.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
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
import com.daldanex.adapter.BangBanFragmentAdapter;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.bean.DriverOrderDetail;
import com.daldanex.bean.ExpressOrderDetail;
import com.daldanex.bean.HomeServiceOrderDetail;
import com.daldanex.bean.PaiDuiOrderDetail;
import com.daldanex.bean.Wallet;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.fragement.BangBanOrderTraceFragment;
import com.daldanex.ui.fragement.MyDriverOrderDetailFragment;
import com.daldanex.ui.fragement.MyExpressOrderDetailFragment;
import com.daldanex.ui.fragement.MyHomeServiceOrderDetailFragment;
import com.daldanex.ui.fragement.MyPaiDuiOrderDetailFragment;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.widget.BangBanDropDownMenuHolder;
import com.daldanex.widget.DriverOrderOperationDialog;
import com.daldanex.widget.ExpressOrderOperationDialog;
import com.daldanex.widget.HomeServiceOrderOperationDialog;
import com.daldanex.widget.OneButtonInfoDialog;
import com.daldanex.widget.PaiDuiOrderOperationDialog;
import com.daldanex.widget.TelephoneCallDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is shared by the four order kinds, but on a given run only the fields for the kind
 * in mOrderKind are filled; the detail and dialog fields of the other kinds stay null.
 */
public class MyBangBanOrderDetailActivity extends BaseFragmentActivity {

    private Context mContext;
    /**
     * Request code for child screens. When such a screen replies with RESULT_OK, onActivityResult
     * reloads the current order kind with isFirstTimeLoad false; any other request code or result
     * is ignored here.
     */
    public static final int REQ_REFRESH_CODE = 100;
    /**
     * Created once by initLocationService and stopped by the listener after the first accepted
     * location; onDestroy passes it to Utils.releaseLocation.
     */
    private LocationClient mLocationClient;
    /**
     * Built lazily by getDefaultLocationClientOption, which stores it itself, so the assignment in
     * initLocationService stores the same instance again.
     */
    private LocationClientOption mLocationClientOption;
    /**
     * Order id read from the intent extra "id"; it is sent as "id" in every detail request and
     * formatted into tv_order_id.
     */
    private String mOrderId;
    /**
     * Last parsed reply of each kind. Each loader overwrites its own field on every successful
     * reply, refreshes included.
     */
    private PaiDuiOrderDetail mPaiDuiOrderDetail;
    private ExpressOrderDetail mExpressOrderDetail;
    private DriverOrderDetail mDriverOrderDetail;
    private HomeServiceOrderDetail mHomeServiceOrderDetail;
    /**
     * Rebuilt on every successful load of its kind with the fresh detail, so the dialog acts on
     * the latest reply; earlier instances are dropped.
     */
    private DriverOrderOperationDialog mDriverOrderOperationDialog;
    private ExpressOrderOperationDialog mExpressOrderOperationDialog;
    private HomeServiceOrderOperationDialog mHomeServiceOrderOperationDialog;
    private PaiDuiOrderOperationDialog mPaiduiOrderOperationDialog;
    /**
     * Created on the first reply with code 33 and reused afterwards. Each use re-runs init with
     * the new message and replaces the listener.
     */
    public OneButtonInfoDialog mLoadErrorInfoDlg;

    /**
     * 钱包对象
     */
    public Wallet mWallet;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.ll_order_info)
    private RelativeLayout ll_order_info;
    /**
     * Hidden in initView and on each successful reply; every failure path in the loaders shows it
     * again.
     */
    @ViewInject(R.id.ll_loading_layer)
    private LinearLayout ll_loading_layer;
    @ViewInject(R.id.ll_order_number)
    private LinearLayout ll_order_number;
    @ViewInject(R.id.tv_order_id)
    private TextView tv_order_id;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(R.id.tv_order_status)
    private TextView Tv_order_status;
    @ViewInject(R.id.xtab)
    private XTabLayout xtab;
    @ViewInject(R.id.id_page_vp)
    private ViewPager id_page_vp;
    /**
     * Reused for every fill. A reload puts the new detail under the same key, replacing the old
     * value, and the new fragment receives this same Bundle instance.
     */
    private Bundle mOrderDetailBundle = new Bundle();
    /**
     * Reused the same way as the detail bundle, carrying "order_id" and "orderstatus" for the
     * trace fragment.
     */
    private Bundle mOrderTraceBundle = new Bundle();
    /**
     * Each fill replaces these with fresh instances before building a new adapter.
     */
    MyPaiDuiOrderDetailFragment mPaiDuiOrderDetailFragment;
    MyExpressOrderDetailFragment mExpressOrderDetailFragment;
    MyDriverOrderDetailFragment mDriverOrderDetailFragment;
    MyHomeServiceOrderDetailFragment mHomeServiceOrderDetailFragment;
    BangBanOrderTraceFragment mOrderTraceFragment;
    BangBanFragmentAdapter mFragmentAdapter;
    /**
     * Each fill method clears and refills this list in step with tab_titles, so the title at index
     * i labels the fragment at index i, and both lists end with exactly two entries.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    List<String> tab_titles = new ArrayList<>();
    /**
     * Parsed from the detail's status string. It is used as the index into
     * BangBanDropDownMenuHolder.ORDER_STATUS and passed to the trace fragment, so it must be a
     * number within that array's bounds.
     */
    private int mOrderStatus;
    @ViewInject(R.id.ll_no_response_remind)
    private LinearLayout ll_no_response_remind;
    @ViewInject(R.id.tv_order_no_response_remind)
    private TextView tv_order_no_response_remind;
    @ViewInject(R.id.ll_paidui_order_detail_footer_btns)
    private LinearLayout ll_paidui_order_detail_footer_btns;
    /**
     * Holds the footer buttons. Each successful load clears it and adds that kind's freshly
     * inflated layout, and page changes toggle its visibility.
     */
    @ViewInject(R.id.operation_dialog)
    private FrameLayout fl_operation_dialog;
    /**
     * Read from preferences key "goods_uid" in each fill and compared with creator_uid to choose
     * the tab order; equals is called on it, so it must be non-null at that point.
     */
    private String mCurrentUID;

    /**
     * Selects the loader: 10 runs loadPaiDuiOrderData, 11 loadExpressOrderData, 12
     * loadDriverOrderData and 13 loadHomeServiceOrderData, and any other value sends no request.
     * 10 is also the intent default, so a missing extra loads as kind 10.
     */
    public int mOrderKind = 10;//排队
    /**
     * Status from the first successful load only. Loads with isFirstTimeLoad false leave it
     * unchanged, so it keeps the status the screen opened with.
     */
    private String initOrderStatus;

    /**
     * 打电话的提示框
     */
    public TelephoneCallDialog mDlgCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangban_order_detail);
        // Injection must run before any view field is touched, because the annotated fields stay
        // null until then.
        ViewUtils.inject(this);
        mContext = this;
        // The call dialog needs mContext, so it is built after that assignment;
        // onRequestPermissionsResult later reads its phone text.
        mDlgCall = new TelephoneCallDialog(mContext);
        // Location is started before initView, but no order loads until the listener accepts a
        // result. The listener then reads mOrderKind, and through the loaders mOrderId, both set
        // by initView.
        initLocationService();
        initView();
    }

    /**
     * Bound by the xUtils annotation during ViewUtils.inject. Only the left title icon is handled,
     * and it closes the screen.
     */
    @OnClick({R.id.iv_title_left})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back closes the screen.
        finish();
    }

    /**
     * Reads the launch extras and sets the fixed title parts. Any exception is only printed, so a
     * failure partway, for instance while formatting the id, leaves the later steps undone but
     * keeps the screen open.
     */
    private void initView() {
        try {
            mOrderId = getIntent().getStringExtra("id");
            mOrderKind = getIntent().getIntExtra("order_kind", 10);
            tv_title_center.setText("订单详情");
            tv_title_center.setVisibility(View.VISIBLE);
            // The loading layer starts hidden; the loaders show it only when a request fails or
            // returns nothing.
            ll_loading_layer.setVisibility(View.GONE);
            tv_order_id.setText(Utils.orderNumberFromat(mOrderId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the two tabs for a kind-10 detail. The status string becomes mOrderStatus: for
     * example, "2" gives 2 and shows ORDER_STATUS[2], while a non-numeric string or an index past
     * the array throws from this call. The fragments then get their arguments, the tab order is
     * chosen by ownership, and a new adapter plus page listener are attached to the pager.
     */
    private void fillPaiDuiOrderBaseInfo(final PaiDuiOrderDetail orderDetail) {

        mOrderStatus = Integer.valueOf(orderDetail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

        //初始化fragment
        //订单信息
        mPaiDuiOrderDetailFragment = new MyPaiDuiOrderDetailFragment();
        mOrderDetailBundle.putParcelable("PaiDuiOrderDetail", orderDetail);
        mPaiDuiOrderDetailFragment.setArguments(mOrderDetailBundle);

        //初始化订单跟踪fragment
        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", orderDetail.id);
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);
        mOrderTraceFragment.setArguments(mOrderTraceBundle);

        tab_titles.clear();
        // Example: with goods_uid "u1" and creator_uid "u1", the tabs read 订单跟踪, 订单详情 and page 0
        // is the trace. Any other creator puts the detail fragment at page 0.
        if (mCurrentUID.equals(orderDetail.creator_uid)) {//用户当前自己下的单子
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mPaiDuiOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");

        } else {//用户当前接的别人的单子
            fragments.clear();
            fragments.add(mPaiDuiOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }
        // The new adapter replaces the previous one on the pager, and setupWithViewPager re-links
        // the tab strip so it shows the two titles just built.
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);
        xtab.setupWithViewPager(id_page_vp);


        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Footer buttons stay visible only while page 0 is selected, so they appear with
                // the trace tab for the creator and with the detail tab for everyone else.
                LogUtils.e("onPageSelected  position=" + position);
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Same steps as the kind-10 fill, storing the detail under "ExpressOrderDetail". The numeric
     * status rule and the ownership-based tab order apply unchanged.
     */
    private void fillExpressOrderBaseInfo(final ExpressOrderDetail orderDetail) {

        mOrderStatus = Integer.valueOf(orderDetail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

        //初始化fragment
        //订单信息
        mExpressOrderDetailFragment = new MyExpressOrderDetailFragment();
        mOrderDetailBundle.putParcelable("ExpressOrderDetail", orderDetail);
        mExpressOrderDetailFragment.setArguments(mOrderDetailBundle);

        //初始化订单跟踪fragment
        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", orderDetail.id);
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);
        mOrderTraceFragment.setArguments(mOrderTraceBundle);

        tab_titles.clear();
        // The creator sees the trace first; anyone else sees the express detail first.
        if (mCurrentUID.equals(orderDetail.creator_uid)) {//用户当前自己下的单子
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mExpressOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");

        } else {//用户当前接的别人的单子
            fragments.clear();
            fragments.add(mExpressOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);
        xtab.setupWithViewPager(id_page_vp);


        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Page 0 keeps the footer buttons and other pages hide them, as in the other
                // fills.
                LogUtils.e("onPageSelected  position=" + position);
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Kind-13 version of the fill, storing the detail under "HomeServiceOrderDetail". Because the
     * bundles are shared, a later reload overwrites this key in place.
     */
    private void fillHomeServiceOrderBaseInfo(final HomeServiceOrderDetail orderDetail) {

        mOrderStatus = Integer.valueOf(orderDetail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");
        //初始化fragment
        //订单信息
        mHomeServiceOrderDetailFragment = new MyHomeServiceOrderDetailFragment();
        mOrderDetailBundle.putParcelable("HomeServiceOrderDetail", orderDetail);
        mHomeServiceOrderDetailFragment.setArguments(mOrderDetailBundle);

        //初始化订单跟踪fragment
        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", orderDetail.id);
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);
        mOrderTraceFragment.setArguments(mOrderTraceBundle);

        tab_titles.clear();
        // Ownership check decides whether page 0 is the trace or the home-service detail.
        if (mCurrentUID.equals(orderDetail.creator_uid)) {//用户当前自己下的单子
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mHomeServiceOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");

        } else {//用户当前接的别人的单子
            fragments.clear();
            fragments.add(mHomeServiceOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);
        xtab.setupWithViewPager(id_page_vp);


        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The footer row is visible on page 0 only.
                LogUtils.e("onPageSelected  position=" + position);
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Kind-12 version, storing the detail under "DriverOrderDetail". Status parsing, tab order by
     * creator_uid and the footer toggle match the other kinds.
     */
    private void fillDriverOrderBaseInfo(final DriverOrderDetail orderDetail) {

        mOrderStatus = Integer.valueOf(orderDetail.status);
        tv_order_status.setText(BangBanDropDownMenuHolder.ORDER_STATUS[mOrderStatus]);
        mCurrentUID = PreferencesUtils.getString(mContext, "goods_uid");

        //初始化fragment
        //订单信息
        mDriverOrderDetailFragment = new MyDriverOrderDetailFragment();
        mOrderDetailBundle.putParcelable("DriverOrderDetail", orderDetail);
        mDriverOrderDetailFragment.setArguments(mOrderDetailBundle);

        //初始化订单跟踪fragment
        mOrderTraceFragment = new BangBanOrderTraceFragment();
        mOrderTraceBundle.putString("order_id", orderDetail.id);
        mOrderTraceBundle.putInt("orderstatus", mOrderStatus);
        mOrderTraceFragment.setArguments(mOrderTraceBundle);
        tab_titles.clear();
        // The creator gets the trace tab first; someone else gets the driver detail first.
        if (mCurrentUID.equals(orderDetail.creator_uid)) {//用户当前自己下的单子
            fragments.clear();
            fragments.add(mOrderTraceFragment);
            fragments.add(mDriverOrderDetailFragment);
            tab_titles.add("订单跟踪");
            tab_titles.add("订单详情");

        } else {//用户当前接的别人的单子
            fragments.clear();
            fragments.add(mDriverOrderDetailFragment);
            fragments.add(mOrderTraceFragment);
            tab_titles.add("订单详情");
            tab_titles.add("订单跟踪");
        }
        mFragmentAdapter = new BangBanFragmentAdapter(getSupportFragmentManager(), fragments, tab_titles);
        id_page_vp.setAdapter(mFragmentAdapter);
        xtab.setxTabDisplayNum(2);
        xtab.setupWithViewPager(id_page_vp);

        id_page_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the footer buttons, any other page hides them.
                LogUtils.e("onPageSelected  position=" + position);
                if (position == 0) {
                    fl_operation_dialog.setVisibility(View.VISIBLE);
                } else {
                    fl_operation_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //排队服务订单详情
    private void loadPaiDuiOrderData(final boolean isFirstTimeLoad) {
        // Fetches the kind-10 detail. The body carries the order id and the latitude and longitude
        // last stored in TGApplication by the location listener. isFirstTimeLoad is true only from
        // the listener and false from the refresh paths. Every callback cancels the loading dialog
        // first.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", mOrderId);
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_ORDER_INFO, data,
                    new SimpleResultListener<PaiDuiOrderDetail>() {
                        @Override
                        public void onSuccess(PaiDuiOrderDetail obj) {
                            ToastUtils.cancelLoadingDialog();
                            // A null parse result counts as a failure: the loading layer returns
                            // and a fixed failure toast is shown.
                            if (obj != null) {
                                ll_loading_layer.setVisibility(View.GONE);
                                String currentUserUID = PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid");
                                LogUtils.e("CurrentUserID=" + currentUserUID);
                                mPaiDuiOrderDetail = obj;
                                // Inflated with a null parent, so the layout's root layout params
                                // are not applied. removeAllViews runs first so a reload does not
                                // add a second button row.
                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_paidui_order_detail_footer_btns, null);
                                fl_operation_dialog.removeAllViews();
                                fl_operation_dialog.addView(ll);
                                // Rebuilt with the fresh reply. Its refresh callback reruns this
                                // loader with false, so actions taken in the dialog redraw the
                                // screen without touching initOrderStatus.
                                mPaiduiOrderOperationDialog = new PaiDuiOrderOperationDialog(MyBangBanOrderDetailActivity.this, obj);
                                mPaiduiOrderOperationDialog.setOrderDetailIntf(new PaiDuiOrderOperationDialog.OrderDetailIntf() {
                                    @Override
                                    public void onRefresh() {
                                        loadPaiDuiOrderData(false);
                                    }
                                });


                                // Only the first load records the opening status.
                                if (isFirstTimeLoad) {
                                    initOrderStatus = mPaiDuiOrderDetail.status;
                                }
                                // Runs last, after the footer and dialog exist, and builds the
                                // tabs from the stored detail.
                                fillPaiDuiOrderBaseInfo(mPaiDuiOrderDetail);

                            } else {
                                ll_loading_layer.setVisibility(View.VISIBLE);
                                ToastUtils.showTextToast(mContext, "获取订单信息失败");
                            }
                        }

                        // Reply that carries a code instead of a detail. Code 33 opens a
                        // one-button dialog whose confirm dismisses it and closes the screen; any
                        // other code only shows msg as a toast.
                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            if (code == 33) {
                                if (mLoadErrorInfoDlg == null) {
                                    mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                                }
                                mLoadErrorInfoDlg.init(msg);
                                mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                                    @Override
                                    public void dialog(Bundle bundle) {
                                        mLoadErrorInfoDlg.dismiss();
                                        finish();

                                    }

                                    // Cancel does nothing, so the screen stays open behind the
                                    // visible loading layer.
                                    @Override
                                    public void cancel(String data) {

                                    }
                                });
                                mLoadErrorInfoDlg.show();
                            } else {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        // Failure and exception texts are shown as toasts exactly as given, and
                        // the exception text is also logged.
                        @Override
                        public void onFailure(String obj) {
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
                    }, new PaiDuiOrderDetail());
        } catch (Exception e) {
            // Any exception thrown from the try block shows the generic server_http_error string
            // with the loading layer visible.
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    //家政服务订单详情
    private void loadHomeServiceOrderData(final boolean isFirstTimeLoad) {
        // Kind-13 loader with the same flow as the kind-10 one, but using
        // GOODS_HELPDO_HOMEMAKING_INFO and the home-service footer layout and dialog.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", mOrderId);
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_HOMEMAKING_INFO, data,
                    new SimpleResultListener<HomeServiceOrderDetail>() {
                        @Override
                        public void onSuccess(HomeServiceOrderDetail obj) {
                            ToastUtils.cancelLoadingDialog();
                            if (obj != null) {
                                ll_loading_layer.setVisibility(View.GONE);
                                String currentUserUID = PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid");
                                LogUtils.e("CurrentUserID=" + currentUserUID);
                                mHomeServiceOrderDetail = obj;
                                // Same null-parent inflation and clearing as the other loaders, so
                                // one footer row exists at a time.
                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_home_service_order_detail_footer_btns, null);
                                fl_operation_dialog.removeAllViews();
                                fl_operation_dialog.addView(ll);
                                mHomeServiceOrderOperationDialog = new HomeServiceOrderOperationDialog(MyBangBanOrderDetailActivity.this, obj);
                                mHomeServiceOrderOperationDialog.setOrderDetailIntf(new HomeServiceOrderOperationDialog.OrderDetailIntf() {
                                    @Override
                                    public void onRefresh() {
                                        // Refresh reloads this kind without resetting the opening
                                        // status.
                                        loadHomeServiceOrderData(false);
                                    }
                                });

                                if (isFirstTimeLoad) {
                                    initOrderStatus = mHomeServiceOrderDetail.status;
                                }
                                fillHomeServiceOrderBaseInfo(mHomeServiceOrderDetail);

                            } else {
                                ll_loading_layer.setVisibility(View.VISIBLE);
                                ToastUtils.showTextToast(mContext, "获取订单信息失败");
                            }
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            // Code 33 closes the screen once the dialog is confirmed; other codes
                            // toast msg and leave the loading layer shown.
                            if (code == 33) {
                                if (mLoadErrorInfoDlg == null) {
                                    mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                                }
                                mLoadErrorInfoDlg.init(msg);
                                mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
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
                    }, new HomeServiceOrderDetail());
        } catch (Exception e) {
            // Exceptions from the try block end with the generic error toast and the loading layer
            // shown.
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    //代驾服务订单详情
    private void loadDriverOrderData(final boolean isFirstTimeLoad) {
        // Kind-12 loader posting to GOODS_HELPDO_DRIVER_INFO. Apart from the URL, the footer
        // layout and the dialog type, it matches the kind-10 loader step for step.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", mOrderId);
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_DRIVER_INFO, data,
                    new SimpleResultListener<DriverOrderDetail>() {
                        @Override
                        public void onSuccess(DriverOrderDetail obj) {
                            ToastUtils.cancelLoadingDialog();
                            if (obj != null) {
                                ll_loading_layer.setVisibility(View.GONE);
                                String currentUserUID = PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid");
                                LogUtils.e("CurrentUserID=" + currentUserUID);
                                mDriverOrderDetail = obj;
                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_driver_order_detail_footer_btns, null);
                                fl_operation_dialog.removeAllViews();
                                fl_operation_dialog.addView(ll);
                                mDriverOrderOperationDialog = new DriverOrderOperationDialog(MyBangBanOrderDetailActivity.this, obj);
                                mDriverOrderOperationDialog.setOrderDetailIntf(new DriverOrderOperationDialog.OrderDetailIntf() {
                                    @Override
                                    public void onRefresh() {
                                        // Refresh from the driver dialog reloads with false.
                                        loadDriverOrderData(false);
                                    }
                                });

                                if (isFirstTimeLoad) {
                                    initOrderStatus = mDriverOrderDetail.status;
                                }
                                fillDriverOrderBaseInfo(mDriverOrderDetail);

                            } else {
                                ll_loading_layer.setVisibility(View.VISIBLE);
                                ToastUtils.showTextToast(mContext, "获取订单信息失败");
                            }
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            // Code 33 takes the closing-dialog path, and every other code is only
                            // toasted.
                            if (code == 33) {
                                if (mLoadErrorInfoDlg == null) {
                                    mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                                }
                                mLoadErrorInfoDlg.init(msg);
                                mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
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
                    }, new DriverOrderDetail());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }


    //小件快递订单详情
    private void loadExpressOrderData(final boolean isFirstTimeLoad) {
        // Kind-11 loader posting to GOODS_HELPDO_EXPRESS_INFO with the express footer and dialog.
        // Its flow and error handling match the other three loaders.
        try {
            ToastUtils.showLoadingDialog(mContext);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", mOrderId);
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("lng", TGApplication.getInstance().getLongitude());
            RequestApi.postCommon(this, Constant.URL.GOODS_HELPDO_EXPRESS_INFO, data,
                    new SimpleResultListener<ExpressOrderDetail>() {
                        @Override
                        public void onSuccess(ExpressOrderDetail obj) {
                            ToastUtils.cancelLoadingDialog();
                            if (obj != null) {
                                ll_loading_layer.setVisibility(View.GONE);
                                String currentUserUID = PreferencesUtils.getString(MyBangBanOrderDetailActivity.this, "goods_uid");
                                LogUtils.e("CurrentUserID=" + currentUserUID);
                                mExpressOrderDetail = obj;

                                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_express_order_detail_footer_btns, null);
                                fl_operation_dialog.removeAllViews();
                                fl_operation_dialog.addView(ll);
                                mExpressOrderOperationDialog = new ExpressOrderOperationDialog(MyBangBanOrderDetailActivity.this, obj);
                                mExpressOrderOperationDialog.setOrderDetailIntf(new ExpressOrderOperationDialog.OrderDetailIntf() {
                                    @Override
                                    public void onRefresh() {
                                        loadExpressOrderData(false);
                                    }
                                });

                                // Only the first express load sets initOrderStatus.
                                if (isFirstTimeLoad) {
                                    initOrderStatus = mExpressOrderDetail.status;
                                }
                                fillExpressOrderBaseInfo(mExpressOrderDetail);

                            } else {
                                ll_loading_layer.setVisibility(View.VISIBLE);
                                ToastUtils.showTextToast(mContext, "获取订单信息失败");
                            }
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();
                            ll_loading_layer.setVisibility(View.VISIBLE);
                            // Same code-33 handling as the other loaders: confirm closes the
                            // screen.
                            if (code == 33) {
                                if (mLoadErrorInfoDlg == null) {
                                    mLoadErrorInfoDlg = new OneButtonInfoDialog(mContext);
                                }
                                mLoadErrorInfoDlg.init(msg);
                                mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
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
                    }, new ExpressOrderDetail());
        } catch (Exception e) {
            ToastUtils.cancelLoadingDialog();
            ll_loading_layer.setVisibility(View.VISIBLE);
            ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
            e.printStackTrace();
        }
    }

    /**
     * 初始化及设置定位服务
     */
    private void initLocationService() {
        // The null check means repeat calls do nothing: the client is created, configured and
        // started once.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(this);
            mLocationClientOption = getDefaultLocationClientOption();
            // 注册监听
            mLocationClient.registerLocationListener(mListener2);

            // The listener is registered before start, so the first result reaches mListener2.
            mLocationClient.setLocOption(mLocationClientOption);
            mLocationClient.start();
        }
    }


    /**
     * 获取默认的定位参数
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Creates the option once and returns the same object on later calls. It asks for high
        // accuracy with GPS on and bd09ll coordinates, which are stored into TGApplication as
        // received, plus address, location description and POI list. A scan span of 0 requests a
        // single location rather than periodic updates.
        if (null == mLocationClientOption) {
            mLocationClientOption = new LocationClientOption();
            // 设置高精度定位模式
            mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置坐标系类型
            mLocationClientOption.setCoorType("bd09ll");
            // 设置发送定位请求的间隔时长为0s
            mLocationClientOption.setScanSpan(0);
            // 设置是否需要地址信息，默认不需要
            mLocationClientOption.setIsNeedAddress(true);
            // 设置是否需要地址描述
            mLocationClientOption.setIsNeedLocationDescribe(true);
            // 设置不需要设备方向结果
            mLocationClientOption.setNeedDeviceDirect(false);
            // 设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
            mLocationClientOption.setLocationNotify(false);
            // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            mLocationClientOption.setIgnoreKillProcess(true);
            mLocationClientOption.setIsNeedLocationDescribe(true);
            mLocationClientOption.setIsNeedLocationPoiList(true);
            mLocationClientOption.SetIgnoreCacheException(false);
            // 设置是否开启gps
            mLocationClientOption.setOpenGps(true);
            // 设置产品线名称
            mLocationClientOption.setProdName("daldanex");

        }
        // Returns the stored instance, so changes made to it later also affect the client it was
        // set on.
        return mLocationClientOption;
    }

    /**
     * Controls when loading starts. Only a result that Utils.isLocationFix accepts stores
     * coordinates and triggers a load; any other result changes nothing.
     */
    private BDLocationListener mListener2 = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Logs the location type, or "null" when no location object arrived, without
            // dereferencing it.
            LogUtils.e("-----location-->" + (location != null ? location.getLocType() : "null"));
            if (Utils.isLocationFix(location)) {
                // Coordinates go to the application object, where every loader reads them for its
                // "lat" and "lng" fields.
                TGApplication.getInstance().setLatitude(location.getLatitude());
                TGApplication.getInstance()
                        .setLongitude(location.getLongitude());
                // 只定位一次，拿到位置后加载订单
                mLocationClient.stop();
                // The client was stopped just above, so a later result cannot trigger a second
                // first-time load. Example: an intent with order_kind 12 reaches
                // loadDriverOrderData(true), while kind 14 stores the coordinates but loads
                // nothing.
                if (mOrderKind == 10) {
                    loadPaiDuiOrderData(true);
                } else if (mOrderKind == 11) {
                    loadExpressOrderData(true);
                } else if (mOrderKind == 12) {
                    loadDriverOrderData(true);
                } else if (mOrderKind == 13) {
                    loadHomeServiceOrderData(true);
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        // The client and listener are passed to Utils.releaseLocation before super.onDestroy. This
        // also covers the case where no accepted result ever stopped the client.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for REQ_REFRESH_CODE with RESULT_OK, passing false so initOrderStatus keeps
        // its first value. The kind mapping is the same as in the location listener.
        if (REQ_REFRESH_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            if (mOrderKind == 10) {
                loadPaiDuiOrderData(false);
            } else if (mOrderKind == 11) {
                loadExpressOrderData(false);
            } else if (mOrderKind == 12) {
                loadDriverOrderData(false);
            } else if (mOrderKind == 13) {
                loadHomeServiceOrderData(false);
            }
        }
        // super runs after the reload has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1004 handles the phone permission. Other codes fall through without action,
        // and super is not called.
        switch (requestCode) {
            case 1004://电话
                // An empty grantResults, as on an interrupted request, takes the denied branch;
                // either way the call dialog is cancelled.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the number held by mDlgCall directly with ACTION_CALL, which depends
                    // on the permission just granted.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDlgCall.getPhoneText()));

                    //开启系统拨号器
                    mContext.startActivity(intent);

                    mDlgCall.cancel();
                } else {
                    // permission denied
                    mDlgCall.cancel();
                }
                return;
            default:
                break;
        }
    }

    /**
     * Plain confirmation dialog: OK runs okListener, and Cancel has no listener, so it only
     * dismisses the dialog.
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
