/*
 * Shows a full-screen system overlay announcing one new queue order, counts down 60 seconds, and
 * lets the user accept, open the details, ignore or close it. All state is static, so only one
 * popup exists at a time. show() inflates the view through setupView(), adds it to the
 * WindowManager, and then fillData() binds the order and starts the timer. Accepting hides the
 * overlay and asks for confirmation in showListDialog(); receiveOrder() then posts the acceptance
 * and opens the order detail screen on success. hide() is the only place the view is removed, and
 * the buttons, the back key and the timer's finish all call it.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.Order;
import com.daldanex.bean.PaiDuiOrderDetail;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示新排队订单的通知框
 */
public class NewPaiDuiOrderPopupWindow {

    private static final String LOG_TAG = "NewOrderPopupWindow";
    /**
     * The popup's view and the window manager it was added to are kept statically between show()
     * and hide(). mContext is the application context, used for intents, toasts and the request.
     */
    private static View mView = null;
    private static WindowManager mWindowManager = null;
    private static Context mContext = null;
    private static OrderInfoDialog mReceiveOrderMentionDlg;
    /**
     * 总时间60秒钟,  间隔1秒
     */
    private static SafeCountTimer mSafeCounterTimer;
    private static Button btn_accept_order;
    private static Button btn_close;
    private static Button btn_ignore;
    private static Button btn_order_detail;
    private static RelativeLayout rl_window;
    private static TextView tv_distance;
    private static String mOrderId;
    private static PaiDuiOrderDetail mOrderDetail;

    /**
     * Set before the view is added and cleared only in hide(), so a second show() while the popup
     * is visible is logged and ignored.
     */
    public static Boolean isShown = false;
    /**
     * This is the Activity passed to show(). showListDialog() hosts its confirmation dialog on it,
     * so show() must have run first.
     */
    private static Activity mActivity;

    private static TextView tv_service_type;
    private static LinearLayout ll_goods_item;

    private static TextView tv_paiduiorder_mark;
    private static TextView tv_queue_time;
    private static TextView tv_queue_address;
    private static LinearLayout ll_remark;
    private static TextView tv_remark;
    private static TextView tv_distance_mark;
    private static TextView tv_remark_title;
    private static TextView tv_order_fee;
    public static void show(Context context, PaiDuiOrderDetail orderdetail) {
        mOrderDetail = orderdetail;

        // Without overlay permission on API 23 and above the call returns silently, before isShown
        // is set, so a later call can still show the popup. Only mOrderDetail has been replaced by
        // then.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return;
        }

        if (!isShown) {
            isShown = true;
        } else {
            LogUtils.e(LOG_TAG + "return cause already shown");
            return;
        }
        // The cast throws ClassCastException unless the caller passes an Activity.
        mActivity = (Activity) context;
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        // Inflation uses the caller's context, while the window manager comes from the application
        // context.
        mView = setupView(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Touches outside the window are not blocked and are reported to it. The window also shows
        // over the lock screen and turns the screen on.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager
                .LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        // TYPE_SYSTEM_ALERT places the popup above other apps' windows, which is why the overlay
        // permission is checked first.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = flags;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // setupView() must have assigned the view fields before fillData() writes to them.
        mWindowManager.addView(mView, params);
        fillData(mOrderDetail);
    }

    private static void fillData(final PaiDuiOrderDetail orderdetail) {
        ll_goods_item.setVisibility(View.VISIBLE);
        tv_service_type.setText(orderdetail.service_type);
        tv_distance.setText("距您" + Utils.distanceFormat(String.valueOf(orderdetail.distance)) + "公里");
        tv_order_fee.setText(Utils.fen2yuanpre(orderdetail.ship_fee));
        String queue_start_time = orderdetail.queue_start_time;
        String queue_end_time = orderdetail.queue_end_time;
        // Both times need at least 16 characters. For text shaped like yyyy-MM-dd HH:mm:ss this
        // shows the date, then the start HH:mm, a dash and the end HH:mm, and the end date is
        // dropped.
        tv_queue_time.setText(queue_start_time.substring(0,10)+" "+queue_start_time.substring(11, 16)+"-"+queue_end_time.substring(11, 16));
        tv_queue_address.setText(orderdetail.queue_address);
        // The remark row appears only for non-empty content; null or empty content hides it.
        if(!TextUtils.isEmpty(orderdetail.content)){
            ll_remark.setVisibility(View.VISIBLE);
            tv_remark.setText(orderdetail.content);
        }else{
            ll_remark.setVisibility(View.GONE);
        }
        // The countdown runs 60,000 ms and ticks every 1,000 ms. Its onTick replaces this initial
        // label, and its onFinish hides the popup after a minute.
        mSafeCounterTimer = new SafeCountTimer(1000 * 60, 1000);
        mSafeCounterTimer.start();
        btn_accept_order.setText("接单\n60s");

        btn_accept_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() runs first, which stops the countdown and removes the full-screen overlay
                // before the confirmation dialog appears.
                if (orderdetail != null) {
                    hide();
                    showListDialog(orderdetail);
                }
            }
        });

        btn_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                mIntent.putExtra("id", orderdetail.id);
                mIntent.putExtra("order_kind", 10);
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context,
                // not an Activity. order_kind 10 matches what receiveOrder() passes on success.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
                hide();
            }
        });

        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is recorded under ignore_neworder_popup before the popup closes; this
                // class never reads that key back.
                PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
                hide();
            }
        });
    }

    /**
     * Requires queue_start_time to have at least 16 chars. Confirm sends the orderDetail parameter,
     * the order the dialog describes.
     */
    public static void showListDialog(final PaiDuiOrderDetail orderDetail) {
        String strContent = "";
        // queue_start_time is cut to its first 16 characters (the part up to the minutes for
        // yyyy-MM-dd HH:mm:ss) before DateUtils formats it into the arrival deadline shown in the
        // dialog.
        strContent += "本单需在【"+DateUtils.converTimeToReadable(orderDetail.queue_start_time.substring(0,16))+"】前到达排队地址，"+"请注意好时间.";
        ToastUtils.showReceiveOrderDialog(mActivity, strContent, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Cancel only closes the dialog. The overlay was already removed when accept
                    // was tapped, so the order is dropped.
                    case R.id.ll_image_cancel:
                        LogUtils.e("----->cancel");
                        ToastUtils.dismissDialog();
                        break;

                    case R.id.ll_image_confirm: //确定
                        LogUtils.e("----->confirm");
                        ToastUtils.dismissDialog();
                        receiveOrder(orderDetail);
                        break;
                }
            }
        });
        return;
    }

    public static void receiveOrder(final PaiDuiOrderDetail orderDetail) {
        try {
            // The request body holds the order id plus the longitude and latitude currently held
            // by TGApplication.
            Map<String, Object> data = new HashMap<>();
            data.put("orderid", orderDetail.id);
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());
            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, data,
                    new SimpleResultListener<Order>(){

                        @Override
                        public void onSuccess(Order order) {
                            // On a parsed success the detail screen opens with the same id and
                            // order_kind 10 as the detail button; the returned Order is not used.
                            Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                            mIntent.putExtra("id", orderDetail.id);
                            mIntent.putExtra("order_kind", 10);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(mIntent);
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showTextToast(mContext, msg);
                            }
                        }

                        // Failures and exceptions show a toast to the user.
                        @Override
                        public void onFailure(String errorMsg) {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showTextToast(mContext, errorMsg);
                            }
                        }

                        @Override
                        public void onException(String exception) {
                            if (!TextUtils.isEmpty(exception)) {
                                ToastUtils.showTextToast(mContext, exception);
                            }
                        }
                    },new Order());
        } catch (Exception e) {
            // Anything thrown while building or dispatching the request is only printed, and the
            // user sees no message.
            e.printStackTrace();
        }
    }

    private static View setupView(Context context) {
        // The view is inflated without a parent because WindowManager.addView() attaches it in
        // show().
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_newpaidui_order_popup_window, null);
        rl_window = (RelativeLayout) view.findViewById(R.id.rl_window);
        // This requests full-screen mode, so the status bar is hidden while the popup is visible.
        rl_window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_paiduiorder_mark = (TextView)view.findViewById(R.id.tv_paiduiorder_mark);
        tv_service_type = (TextView) view.findViewById(R.id.tv_service_type);
        tv_queue_time = (TextView) view.findViewById(R.id.tv_queue_time);
        tv_queue_address = (TextView) view.findViewById(R.id.tv_queue_address);
        tv_order_fee = (TextView) view.findViewById(R.id.tv_order_fee);
        tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        btn_order_detail = (Button) view.findViewById(R.id.btn_order_detail);
        btn_accept_order = (Button) view.findViewById(R.id.btn_accept_order);
        btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_ignore = (Button) view.findViewById(R.id.btn_ignore);
        ll_goods_item = (LinearLayout) view.findViewById(R.id.ll_goods_item);
        ll_remark = (LinearLayout) view.findViewById(R.id.ll_remark);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
       LogUtils.e("setupView");
        // Back closes the popup and consumes the event. Every other key returns false and passes
        // on.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
                              LogUtils.e("OnKey");
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        hide();
                        result = true;
                        break;
                }
                return result;
            }
        });

        return view;
    }

    public static void hide() {
        // The timer is cancelled on every call, even when nothing is shown, so its onFinish cannot
        // call hide() again after removal. This requires fillData() to have created the timer.
        NewPaiDuiOrderPopupWindow.mSafeCounterTimer.cancel();
        // Removal happens once: isShown is cleared here, so later calls from the buttons, the back
        // key or the timer only cancel the timer.
        if (isShown && (null != mView)) {
            LogUtils.i(LOG_TAG + "hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    /**
     * Drives the 60-second countdown shown on the accept button.
     */
    private static class SafeCountTimer extends CountDownTimer {

        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time; for example, 59,400 ms shows as 59s.
            btn_accept_order.setText("抢单\n" + String.valueOf(millisUntilFinished / 1000) +
                    "s");
        }

        @Override
        public void onFinish() {
            // When the countdown expires without a choice, the popup closes as if dismissed.
            hide();
        }
    }

}
