/*
 * Shows a full-screen overlay window announcing one incoming delivery order, with a 60-second
 * countdown on the accept button, and handles accepting, viewing or dismissing it. All state is
 * static, so only one popup exists at a time. show() checks the overlay permission and the isShown
 * flag, then inflates the layout through setupView(), which binds the widget fields, and adds it
 * to the WindowManager. fillData() then writes the order into those fields and wires the buttons.
 * Every exit path (close, back key, ignore, detail, accept, timer expiry) goes through hide(),
 * which stops the timer and removes the window, while accepting opens a confirmation dialog whose
 * confirm button calls receiveOrder().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.Order;
import com.daldanex.bean.OrderDetail;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.DateUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewOrderPopupWindow {

    private static final String LOG_TAG = "NewOrderPopupWindow";
    /**
     * Root of the inflated overlay; hide() removes it only when it is non-null and isShown is
     * true.
     */
    private static View mView = null;
    private static WindowManager mWindowManager = null;
    /**
     * Application context taken in show(), used for the window service, preferences, toasts and
     * starting detail activities, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context mContext = null;
    private static RelativeLayout rl_window;
    private static TextView tv_more_remark;
    /**
     * True between a successful show() and the next hide(); while true, further show() calls
     * return without touching the current popup.
     */
    public static Boolean isShown = false;
    private static TextView tv_distance;
    private static TextView tv_distance_mark;
    private static TextView tv_order_mark;
    private static TextView tv_buyorder_mark;
    private static TextView tv_paiduiorder_mark;
    private static ImageView iv_booking_icon;
    private static TextView tv_booking_time;
    private static TextView tv_order_fee;
    private static TextView tv_sender_address_title;
    private static TextView tv_sender_address;
    private static TextView tv_receiver_address_title;
    private static TextView tv_receiver_address;
    private static TextView tv_remark;
    private static Button btn_order_detail;
    private static Button btn_accept_order;
    private static Button btn_close;
    private static Button btn_ignore;

    private static LinearLayout ll_goods_item;
    private static TextView tv_goods_name;
    private static PlayVoiceView play_voice_view;

    private static LinearLayout ll_remark;
    private static TextView tv_remark_title;

    private static OrderInfoDialog mReceiveOrderMentionDlg;
    /**
     * Countdown created anew in fillData() on each show; hide() cancels it, and its onFinish calls
     * hide() itself.
     */
    private static SafeCountTimer mSafeCounterTimer;
    /**
     * The order on screen, read by the accept button and by hide() to decide whether voice
     * playback must stop.
     */
    private static OrderDetail mOrderDetail;
    private static String mOrderId;
    /**
     * The caller's context cast to Activity, so show() must be given an Activity or the cast
     * throws; used for the confirmation dialog and voice playback.
     */
    private static Activity mActivity;

    /**
     * Precondition: the order must be non-null, since fillData() reads its fields directly.
     */
    public static void show(final Context context, final OrderDetail order) {

        // From API 23 the overlay permission is checked at runtime; without it the call returns
        // silently, without changing isShown or attaching any view.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }

        if (isShown) {
            LogUtils.e("NewOrderPopupWindow" + "return cause already shown");
            return;
        }

        isShown = true;
        // Set only after the guards, so a call that returns early keeps the order that the accept
        // button and hide() read.
        mOrderDetail = order;
        mActivity = ((Activity) context);
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // setupView() must run before fillData(), because it assigns the static widget fields that
        // fillData() writes.
        mView = setupView(context);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // These flags let the popup appear over the lock screen and wake the display, while
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window on to the windows behind it.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        // TYPE_SYSTEM_ALERT draws above other apps, which is what the overlay permission check
        // above guards.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = flags;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(mView, params);
        LogUtils.e("mWindowManager add View");
        fillData(mOrderDetail);

    }

    // 填充订单数据
    private static void fillData(final OrderDetail order) {
        // 购买类订单
        if (order.kind == 7 || order.kind == 9) {
            // Kinds 7 and 9 use the buy layout: the buy badge and goods row are shown and the
            // plain order badge hidden; every other kind takes the else branch.
            tv_buyorder_mark.setVisibility(View.VISIBLE);
            tv_order_mark.setVisibility(View.GONE);
            ll_goods_item.setVisibility(View.VISIBLE);

            // A booking time equal to the all-zero date string is treated as no booking and picks
            // the immediate icon; any other value picks the booked icon.
            if ("0000-00-00 00:00:00".equals(order.booking_time)) {
                iv_booking_icon.setImageResource(R.drawable.neworder_liji);
            } else {
                iv_booking_icon.setImageResource(R.drawable.neworder_yuyue);
            }

            tv_booking_time.setText(DateUtils.converTimeToReadable(order.booking_time));
            // ship_fee already includes the tip, so the tip is subtracted to show base and tip
            // apart; for example ship_fee 1500 and tip_fee 300 gives 1200 before the "+" and 300
            // after it, each passed through a Utils fee formatter.
            if (order.tip_fee > 0) {
                int origin_ship_fee = order.ship_fee - order.tip_fee;
                tv_order_fee.setText(Utils.fen2yuanpre(origin_ship_fee) + "+" + Utils.fen2yuan(order.tip_fee));
            } else {
                tv_order_fee.setText(Utils.fen2yuanpre(order.ship_fee));
            }

            // For buy orders the sender line is the place to buy; the distance mark is shown only
            // when no region area is known, either because the area is empty or because there is
            // no address at all, in which case a fixed placeholder text is shown.
            tv_sender_address_title.setText("买:");
            String send_addre = order.sender_address;
            if (send_addre != null && send_addre.length() > 0) {
                // The pipe is escaped because it is a regex metacharacter; every '|' is removed,
                // so "Road|5" becomes "Road5".
                send_addre = order.sender_address.replaceAll("\\|", "");

                if(!TextUtils.isEmpty(order.sender_region_area)) {
                    tv_sender_address.setText(order.sender_region_area + "\n" + send_addre);

                    tv_distance.setText("距您" + Utils.distanceFormat(order.distance) + "公里");
                    tv_distance_mark.setVisibility(View.GONE);

                }else{
                    tv_sender_address.setText(send_addre);

                    tv_distance.setText("距您" + Utils.distanceFormat(order.distance) + "公里");
                    tv_distance_mark.setVisibility(View.VISIBLE);
                }
            }else{
                tv_sender_address.setText("不限购买地");

                tv_distance.setText("距您" + Utils.distanceFormat(order.distance) + "公里");
                tv_distance_mark.setVisibility(View.VISIBLE);

            }
            tv_receiver_address_title.setText("送:");
            String receiver_addre = order.receiver_address;
            // When the receiver address is null or empty the text view keeps its layout text,
            // since the view is inflated anew on each show().
            if (receiver_addre != null && receiver_addre.length() > 0) {
                receiver_addre = order.receiver_address.replaceAll("\\|", "");
                tv_receiver_address.setText(order.receiver_region_area + "\n" + receiver_addre);
            }

            if (!TextUtils.isEmpty(order.content)) {
                ll_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(order.content);
                tv_remark_title.setText("特殊要求:");
            } else {
                ll_remark.setVisibility(View.GONE);
            }

            // A non-empty voice clip replaces the typed item name: the voice view gets the path
            // and duration, and the name view is hidden.
            if (!TextUtils.isEmpty(order.voice)) {
                tv_goods_name.setVisibility(View.GONE);
                play_voice_view.setVisibility(View.VISIBLE);
                play_voice_view.setVoicePathAndLength(order.voice, order.voice_duration, mActivity);
            } else {
                tv_goods_name.setText(order.item_name);
                tv_goods_name.setVisibility(View.VISIBLE);
                play_voice_view.setVisibility(View.GONE);
            }

            // 60000 ms counted in 1000 ms steps, so the button label changes once per second and
            // the popup closes itself after a minute.
            mSafeCounterTimer = new SafeCountTimer(60 * 1000, 1000);
            mSafeCounterTimer.start();
            tv_more_remark.setVisibility(View.GONE);

        } else {
            // Delivery orders always hide the distance mark and switch the sender and receiver
            // labels to pickup and delivery wording.
            ll_goods_item.setVisibility(View.GONE);
            tv_order_mark.setVisibility(View.VISIBLE);
            tv_buyorder_mark.setVisibility(View.GONE);
            if ("0000-00-00 00:00:00".equals(order.booking_time)) {
                iv_booking_icon.setImageResource(R.drawable.neworder_liji);
            } else {
                iv_booking_icon.setImageResource(R.drawable.neworder_yuyue);
            }
            tv_distance.setText("距您" + Utils.distanceFormat(order.distance) + "公里");
            tv_distance_mark.setVisibility(View.GONE);
            tv_booking_time.setText(DateUtils.converTimeToReadable(order.booking_time));
            if (order.tip_fee > 0) {
                int origin_ship_fee = order.ship_fee - order.tip_fee;
                tv_order_fee.setText(Utils.fen2yuanpre(origin_ship_fee) + "+" + Utils.fen2yuan(order.tip_fee));
            } else {
                tv_order_fee.setText(Utils.fen2yuanpre(order.ship_fee));
            }
            tv_sender_address_title.setText("取:");
            String send_addre = order.sender_address;
            if (send_addre != null && send_addre.length() > 0) {
                send_addre = order.sender_address.replaceAll("\\|", "");
                tv_sender_address.setText(order.sender_region_area + "\n" + send_addre);
            }
            tv_receiver_address_title.setText("派:");
            String receiver_addre = order.receiver_address;
            if (receiver_addre != null && receiver_addre.length() > 0) {
                receiver_addre = order.receiver_address.replaceAll("\\|", "");
                tv_receiver_address.setText(order.receiver_region_area + "\n" + receiver_addre);
            }
            if (!TextUtils.isEmpty(order.content)) {
                ll_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(order.content);
                tv_remark_title.setText("备注:");
            } else {
                ll_remark.setVisibility(View.GONE);
            }

            mSafeCounterTimer = new SafeCountTimer(60 * 1000, 1000);
            mSafeCounterTimer.start();

            // A child_nums above zero shows how many orders this one bundles, for example 3 gives
            // "本单含3单"; zero or less hides the label.
            if (order.child_nums > 0) {
                tv_more_remark.setVisibility(View.VISIBLE);
                tv_more_remark.setText("本单含" + order.child_nums + "单");
            } else {
                tv_more_remark.setVisibility(View.GONE);
            }

        }

        // Starting label before the timer's first tick; CountDownTimer's first onTick replaces it
        // almost at once with the countdown wording.
        btn_accept_order.setText("接单\n60s");
        btn_accept_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOrderDetail is read at click time; hide() runs first so the window and timer
                // are gone before the confirmation dialog appears.
                if (mOrderDetail != null) {
                    hide();
                    showListDialog(mOrderDetail);
                }
            }
        });
        btn_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind 1 opens the combined-order detail screen and every other kind the regular
                // one; both pass the order id under "id" and then close the popup.
                if (order.kind == 1) {
                    Intent mIntent = new Intent(mContext, MyCombinedOrderDetailActivity.class);
                    mIntent.putExtra("id", order.id);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    hide();
                } else {
                    Intent mIntent = new Intent(mContext, MyOrderDetailActivity.class);
                    mIntent.putExtra("id", order.id);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    hide();
                }

            }
        });
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 1 under "ignore_neworder_popup" in preferences before closing; nothing in
                // this class reads the value back.
                PreferencesUtils.putInt(mContext, "ignore_neworder_popup", 1);
                hide();
            }
        });
    }
    /**
     * Builds the confirmation text from the order and shows it through ToastUtils; the dialog's
     * buttons are told apart by view id in one shared click listener.
     */
    public static void showListDialog(final OrderDetail orderDetail){
        String strContent;
        // Only kind 7 gets the offline shopping-cost notice; all other kinds, including 9, get the
        // credit-freeze text built from insure_value plus a pickup time line.
        if (orderDetail.kind == 7) {
            strContent ="本单需要线下向下单人索要购物费用，请保留好购物凭证。";
        } else {
            strContent = "本单冻结信用额度【" + Utils.fen2yuan(orderDetail.insure_value) + "元】";
            strContent += "\n";
            // Same all-zero booking-time test as fillData(): immediate orders get a fixed
            // 15-minute pickup window, booked ones show the readable booking time.
            if ("0000-00-00 00:00:00".equals(orderDetail.booking_time)) {
                strContent += "本单需在【15分钟】内上门取件";
            } else {
                strContent += "本单预约在【"
                        + DateUtils
                        .converTimeToReadable(orderDetail.booking_time) + "】上门取件";
            }
            strContent += "\n";
            strContent += "接单后请立即联系寄件人确认时间和地址.";
        }
        ToastUtils.showReceiveOrderDialog(mActivity,
                strContent,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clicks from any other view id in the dialog fall to the default case and
                        // do nothing.
                        switch (view.getId()) {

                            case R.id.ll_image_cancel:// 拒绝
                                LogUtils.e("----->cancel");
                                ToastUtils.dismissDialog();
                                break;
                            case R.id.ll_image_confirm:// 接单

                                LogUtils.e("----->confirm");
                                ToastUtils.dismissDialog();
                                // Uses the orderDetail argument described in the dialog.
                                receiveOrder(orderDetail);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends the acceptance to GOODS_SHIPPER_ACCEPT with the order id, the app's current longitude
     * and latitude and a fixed version field; the outcome arrives later on the listener, and any
     * exception thrown while building or sending the request is only printed.
     */
    @SuppressWarnings("unchecked")
    public static void receiveOrder(final OrderDetail orderDetail) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", orderDetail.id);
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());
            data.put("version", "3.2");

            RequestApi.postCommon(mContext, Constant.URL.GOODS_SHIPPER_ACCEPT, data,
                    new SimpleResultListener<Order>() {

                        @Override
                        public void onSuccess(Order obj) {

                            // On success the screen depends on kind: 1 opens combined detail and
                            // the final else opens regular detail, both with type "4"; 10 and 11
                            // open the same other detail screen with the kind passed as
                            // order_kind.
                            if(orderDetail.kind==1){
                                Intent mIntent = new Intent(mContext, MyCombinedOrderDetailActivity.class);
                                mIntent.putExtra("id", orderDetail.id);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mIntent.putExtra("type", "4");
                                mContext.startActivity(mIntent);

                            } else if (orderDetail.kind == 10) {
                                Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                                mIntent.putExtra("id", orderDetail.id);
                                mIntent.putExtra("order_kind", 10);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(mIntent);
                            }else if(orderDetail.kind==11){
                                Intent mIntent = new Intent(mContext, MyBangBanOrderDetailActivity.class);
                                mIntent.putExtra("id", orderDetail.id);
                                mIntent.putExtra("order_kind", 11);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(mIntent);
                            }else{
                                Intent mIntent = new Intent(mContext, MyOrderDetailActivity.class);
                                mIntent.putExtra("id", orderDetail.id);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mIntent.putExtra("type", "4");
                                mContext.startActivity(mIntent);
                            }

                        }

                        // The failure, status-code success and exception callbacks only toast a
                        // non-empty message; a null or empty one gives the user no feedback.
                        @Override
                        public void onFailure(String obj) {
                            if (!TextUtils.isEmpty(obj)) {
                                ToastUtils.showTextToast(mContext, obj);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, String desc) {
                            if (!TextUtils.isEmpty(desc)) {
                                ToastUtils.showTextToast(mContext, desc);
                            }
                        }

                        @Override
                        public void onException(String obj) {
                            if (!TextUtils.isEmpty(obj)) {
                                ToastUtils.showTextToast(mContext, obj);
                            }
                        }

                    }, new Order());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static View setupView(Context context) {
        // Inflated with a null parent because the view becomes the root of its own window, so the
        // WindowManager params set in show() decide its size and placement.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_neworder_popup_window, null);
        // The bindings that follow fill static fields, so each show() replaces the previous
        // popup's widget references.
        rl_window = (RelativeLayout) view.findViewById(R.id.rl_window);

        rl_window.setSystemUiVisibility(View.INVISIBLE);

        tv_more_remark = (TextView) view.findViewById(R.id.tv_more_remark);


        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_distance_mark = (TextView) view.findViewById(R.id.tv_distance_mark);
        tv_order_mark = (TextView) view.findViewById(R.id.tv_order_mark);
        tv_buyorder_mark = (TextView) view.findViewById(R.id.tv_buyorder_mark);
        tv_paiduiorder_mark = (TextView) view.findViewById(R.id.tv_paiduiorder_mark);

        iv_booking_icon = (ImageView) view.findViewById(R.id.iv_booking_icon);
        tv_booking_time = (TextView) view.findViewById(R.id.tv_booking_time);

        tv_order_fee = (TextView) view.findViewById(R.id.tv_order_fee);
        tv_sender_address_title = (TextView) view.findViewById(R.id.tv_sender_address_title);
        tv_sender_address = (TextView) view.findViewById(R.id.tv_sender_address);
        tv_receiver_address_title = (TextView) view.findViewById(R.id.tv_receiver_address_title);
        tv_receiver_address = (TextView) view.findViewById(R.id.tv_receiver_address);
        tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        btn_order_detail = (Button) view.findViewById(R.id.btn_order_detail);
        btn_accept_order = (Button) view.findViewById(R.id.btn_accept_order);
        btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_ignore = (Button) view.findViewById(R.id.btn_ignore);


        ll_goods_item = (LinearLayout) view.findViewById(R.id.ll_goods_item);
        tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        play_voice_view = (PlayVoiceView) view.findViewById(R.id.play_voice_view);


        ll_remark = (LinearLayout) view.findViewById(R.id.ll_remark);
        tv_remark_title = (TextView) view.findViewById(R.id.tv_remark_title);

        // The close button only calls hide(), without writing the preference that btn_ignore
        // stores.
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hide();
            }
        });

        LogUtils.e("setupView");
        //Handle KeyEvents
        view.setOnKeyListener(new View.OnKeyListener() {
            // Returns true only for the back key, which closes the popup; every other key is left
            // unhandled so it propagates, and keys reach this listener only while the window has
            // focus.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.e("OnKey");
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        hide();
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        return view;
    }

    /**
     * Called from every exit path; the isShown check stops a repeated call from removing the view
     * twice, and resetting isShown lets the next show() proceed.
     */
    public static void hide() {

        // Voice playback is stopped for the buy kinds 7 and 9.
        if((mOrderDetail.kind == 7 || mOrderDetail.kind == 9) && play_voice_view!=null) {
            play_voice_view.stopVoice();
        }
        // Cancelling stops pending ticks, so a closed popup's timer cannot later update the button
        // or call hide() again.
        mSafeCounterTimer.cancel();
        if (isShown && null != mView) {
            LogUtils.i(LOG_TAG + "hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    /**
     * Ticks write the whole seconds remaining onto the accept button and the finish callback
     * closes the popup, so an order not acted on within the countdown disappears on its own.
     */
    private static class SafeCountTimer extends CountDownTimer {

        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows "59s".
            btn_accept_order.setText("抢单\n" + String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Expiry is handled like a close: no acceptance is sent and no preference is written.
            hide();
        }
    }
}
