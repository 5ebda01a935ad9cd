/*
 * Drives the order action buttons on an order detail screen. The constructor reads the order's
 * numeric status and checks whether the logged-in uid matches the order creator. It then hides
 * every button and shows and styles only the ones for that status and role, hiding the whole
 * button frame when none apply. onClick sends each button either to a confirmation dialog or
 * straight to a POST through RequestApi.postCommon, whose four callbacks toast the server message
 * or error. Successful state changes call onRefresh, which forwards to the OrderDetailIntf set
 * through setOrderDetailIntf, while deleting or placing again closes the screen instead.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.DriverOrderDetail;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyBangBanOrderActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a dialog itself: it binds to buttons already in the host activity's layout and serves as the
 * single click listener for all of them.
 */
public class DriverOrderOperationDialog implements View.OnClickListener {

    /**
     * Shared by cancel-take, delete and cancel-order; each click installs a new listener, so only
     * the action opened last receives the confirm callback.
     */
    private OrderInfoDialog mInfoDialog;
    /**
     * Created on first use by showListDialog and reused after that; receiveOrder dismisses it in
     * each of its callbacks.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;
    /**
     * Optional; while it is unset, onRefresh does nothing.
     */
    private OrderDetailIntf mDetailIntf;

    /**
     * Implemented by the host screen to reload the order after a request changes it on the server.
     */
    public interface OrderDetailIntf {

        void onRefresh();
    }

    /**
     * Fixed at construction; actions read its id, status, creator_uid, rank, leave_cancel_time and
     * booking_time, and nothing in this class replaces it.
     */
    private DriverOrderDetail orderDetail;
    private Button btn_receive_order;
    private Button btn_cancel_order;
    private Button btn_pickup_order;
    private Button btn_cancel_receive;
    private Button btn_driver_finished;
    private Button btn_get_confirm;
    private Button btn_complain;
    private Button btn_pingjia;
    private Button btn_place_order;
    private Button btn_delete;
    private Activity activity;
    private OrderPingjiaDialog pingjiaDialog;
    private FrameLayout fl_operation_btns;
    /**
     * Compared with orderDetail.creator_uid both to pick the role and again inside the
     * cancel-order flow.
     */
    private String mCurrentUID;
    /**
     * Read once, so the visible buttons and the cancel-order texts keep following the status the
     * order had when this object was built.
     */
    private int mOrderStatus;
    private TelephoneCallDialog mDlgCall;
    private OneButtonInfoDialog mLoadErrorInfoDlg;
    /**
     * Set while the arrival request is pending so repeated taps send it only once.
     */
    boolean isConfirmingArrived = false;
    /**
     * Same single-submission guard, used for the owner's confirm request.
     */
    private boolean isConfirming = false;
    /**
     * 8 when the logged-in uid equals the order creator, otherwise 4; together with the status it
     * picks the buttons.
     */
    private int mOrderRoleType;

    /**
     * The host must be a MyBangBanOrderDetailActivity whose layout holds every button id read
     * below and the operation_dialog frame. Otherwise the cast throws ClassCastException, or a
     * missing view leaves a null that the setVisibility calls dereference.
     */
    public DriverOrderOperationDialog(Activity context,
            DriverOrderDetail orderDetail) {
        super();
        this.orderDetail = orderDetail;
        activity = context;
        btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
        btn_cancel_order = (Button) activity.findViewById(R.id.btn_cancel_order);
        btn_pickup_order = (Button) activity.findViewById(R.id.btn_pickup_order);
        btn_cancel_receive = (Button) activity.findViewById(R.id.btn_cancel_receive);
        btn_driver_finished = (Button) activity.findViewById(R.id.btn_driver_finished);
        btn_get_confirm = (Button) activity.findViewById(R.id.btn_get_confirm);
        btn_complain = (Button) activity.findViewById(R.id.btn_complain);
        btn_pingjia = (Button) activity.findViewById(R.id.btn_pingjia);
        btn_place_order = (Button) activity.findViewById(R.id.btn_place_order);
        btn_delete = (Button) activity.findViewById(R.id.btn_delete);
        // A non-numeric status string makes Integer.valueOf throw NumberFormatException here.
        mOrderStatus = Integer.valueOf(orderDetail.status);
        mDlgCall = ((MyBangBanOrderDetailActivity) context).mDlgCall;

        // Starting from all buttons hidden lets each status branch below turn on only the buttons
        // it needs.
        btn_receive_order.setVisibility(View.GONE);
        btn_cancel_order.setVisibility(View.GONE);
        btn_pickup_order.setVisibility(View.GONE);
        btn_driver_finished.setVisibility(View.GONE);
        btn_cancel_receive.setVisibility(View.GONE);
        btn_get_confirm.setVisibility(View.GONE);
        btn_complain.setVisibility(View.GONE);
        btn_pingjia.setVisibility(View.GONE);
        btn_place_order.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
        fl_operation_btns = (FrameLayout) activity
                .findViewById(R.id.operation_dialog);
        mCurrentUID = PreferencesUtils.getString(activity, "goods_uid");

        System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);
        mCurrentUID = PreferencesUtils.getString(context, "goods_uid", "");

        // The creator of the order is the goods owner (role 8); any other viewer gets role 4.
        if (mCurrentUID.equals(orderDetail.creator_uid)) {// 如果当前登录用户为货主
            mOrderRoleType = 8;
        } else {
            mOrderRoleType = 4;
        }
        // Example: status 3 with role 4 shows cancel-take and pickup, with cancel-take in the
        // white style, while status 3 with role 8 shows only cancel-order. Any status outside 1 to
        // 7 hides the whole frame.
        if (mOrderStatus == 1) {
            if (mOrderRoleType == 4) {
                invisible();
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_order);
            }
        } else if (mOrderStatus == 2) {
            if (mOrderRoleType == 4) {
                btn_receive_order.setVisibility(View.VISIBLE);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 3) {
            if (mOrderRoleType == 4) {
                btn_cancel_receive.setVisibility(View.VISIBLE);
                btn_pickup_order.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_receive);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 4) {
            if (mOrderRoleType == 4) {
                btn_driver_finished.setVisibility(View.VISIBLE);
            } else {
                invisible();
            }
        } else if (mOrderStatus == 5) {
            if (mOrderRoleType == 8) {// 货主的确认取货按钮
                btn_get_confirm.setVisibility(View.VISIBLE);
                btn_complain.setVisibility(View.VISIBLE);
                setSecondButton(btn_complain);
            } else {// 司机没有操作项目
                invisible();
            }
        } else if (mOrderStatus == 6) {
            if (mOrderRoleType == 8) {
                // Rating is offered only while rank is at most 1; for example, rank 2 hides the
                // rate button.
                if (orderDetail.rank > 1) {
                    btn_pingjia.setVisibility(View.GONE);
                } else {
                    btn_pingjia.setVisibility(View.VISIBLE);
                }
                btn_complain.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // Place-again becomes the yellow primary button, and the other three get the white
                // secondary style.
                setFirstButton(btn_place_order);
                setSecondButton(btn_complain);
                setSecondButton(btn_pingjia);
                setSecondButton(btn_delete);
            } else {// 司机没有操作项目
                invisible();
            }
        } else if (mOrderStatus == 7) {
            if (mOrderRoleType == 8) {
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                setFirstButton(btn_place_order);
                setSecondButton(btn_delete);
            } else {// 司机没有操作项目
                invisible();
            }
        } else {// 没有操作项目
            invisible();
        }

        // Listeners go on every button, hidden or not; a GONE button cannot be tapped, so only the
        // visible ones reach onClick.
        btn_receive_order.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        btn_pickup_order.setOnClickListener(this);
        btn_cancel_receive.setOnClickListener(this);
        btn_get_confirm.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        btn_place_order.setOnClickListener(this);
        btn_driver_finished.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // These dialogs are built once per instance and reused across clicks.
        mInfoDialog = new OrderInfoDialog(activity);
        pingjiaDialog = new OrderPingjiaDialog(activity);
        mDlgCall = new TelephoneCallDialog(activity);
    }

    /**
     * Hides the whole button frame, used when the current role has no action for the status.
     */
    private void invisible() {
        fl_operation_btns.setVisibility(View.GONE);
    }

    /**
     * White background with black text marks a secondary action.
     */
    private void setSecondButton(Button b) {
        b.setBackgroundResource(R.drawable.round_button_white_selector);
        b.setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Yellow background with white text marks the primary action.
     */
    private void setFirstButton(Button b) {
        b.setBackgroundResource(R.drawable.round_button_yellow_selector);
        b.setTextColor(activity.getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Read on every click rather than cached; 0, which is also the fallback passed here, sends
        // the cancel flows to the service call.
        int user_level = PreferencesUtils.getInt(activity,
                Constant.PrefrencesPt.USER_LEVEL_ID, 0);// 接单等级
        switch (v.getId()) {
            case R.id.btn_receive_order:
                showListDialog();
                break;

            case R.id.btn_place_order: {// 重新发货
                // Closes the order list activity, broadcasts the place-again action with this
                // order id, then closes this screen.
                TGApplication.getInstance().finishActivity(
                        MyBangBanOrderActivity.class);
                Intent mIntent = new Intent();
                mIntent.setAction("com.daldanex.placebangbanorderagain");
                mIntent.putExtra("orderid", orderDetail.id);
                activity.sendBroadcast(mIntent);
                activity.finish();
                break;
            }

            case R.id.btn_pickup_order:
                DriverConfirmPickup(orderDetail.id);
                break;

            case R.id.btn_cancel_receive:
                // The message and the button text below use the same two tests, level 0 or no free
                // cancels left. As a result, the confirm button reads contact-service exactly when
                // the listener opens the call dialog. Level 0 is checked first, so a level-0 user
                // with cancels left still gets the service message.
                if (user_level == 0) {
                    mInfoDialog.init("取消接单", "您当前为普通揽货人，请联系客服取消订单");
                } else if (orderDetail.leave_cancel_time == 0) {
                    mInfoDialog.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
                } else {
                    mInfoDialog.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
                }

                if (orderDetail.leave_cancel_time == 0 || user_level == 0) {
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                } else {
                    mInfoDialog.setButtonText("我知道了",
                            "取消接单(剩" + orderDetail.leave_cancel_time + "次)");
                }

                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        // Example: level 2 with leave_cancel_time 3 labels the button with 3
                        // remaining, and confirm calls cancelReceiverOrder. Level 2 with 0 left
                        // opens the call dialog instead.
                        if (user_level == 0 || orderDetail.leave_cancel_time == 0) {// 普通揽货人，不能取消接单,或取消接单次数用完,拨打客服电话
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        } else {
                            cancelReceiverOrder();
                        }
                    }

                    @Override
                    public void cancel(String data) {
                    }
                });
                mInfoDialog.show();
                break;

            case R.id.btn_driver_finished:
                ConfirmDriverArrived(orderDetail.id);
                break;

            case R.id.btn_get_confirm:
                confirmCheckSign();
                break;

            case R.id.btn_pingjia:
                // Empty body text; the rating dialog gathers the text and star count itself.
                pingjiaDialog.init("评价", "");
                pingjiaDialog.initButtonText("放弃", "评价");
                pingjiaDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        // The dialog hands back its text under "result" and its stars under
                        // "star"; commit posts them and asks for a refresh on success.
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("orderid", orderDetail.id);
                        data.put("content", bundle.getString("result"));
                        data.put("rank", bundle.getFloat("star"));
                        commit(Constant.URL.GOODS_TRADE_APPRAISE, data, "评价成功", true);
                    }

                    @Override
                    public void cancel(String data) {
                    }
                });
                pingjiaDialog.show();
                break;

            case R.id.btn_complain: {
                // Request code 10 means the result is delivered to the host activity's
                // onActivityResult, not to this class.
                Intent mIntent = new Intent(activity, TakeOrderActivity.class);
                mIntent.putExtra("orderid", orderDetail.id);
                mIntent.putExtra("order_kind", 12);
                mIntent.putExtra("type", 2);
                activity.startActivityForResult(mIntent, 10);
                break;
            }

            case R.id.btn_delete:
                // The dialog is not dismissed here; a successful delete finishes the whole
                // activity.
                mInfoDialog.init("删除订单", "确定要删除订单吗?");
                mInfoDialog.setButtonText("放弃", "确定删除");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("orderid", orderDetail.id);
                        DeleteOrder(Constant.URL.GOODS_ORDER_DELETE, data, "删除成功");
                    }

                    @Override
                    public void cancel(String data) {
                    }
                });
                mInfoDialog.show();
                break;

            case R.id.btn_cancel_order: {
                // The user type is stored as a numeric string and read as bit flags; the "0"
                // fallback has no bits set. A non-numeric stored value makes parseInt throw.
                String user_type = PreferencesUtils.getString(activity,
                        Constant.PrefrencesPt.USER_TYPE, "0");// 用户权限列表
                int usertype = Integer.parseInt(user_type);
                String info = "";
                // Statuses 1 and 2 always get the plain warning. For later statuses the checks run
                // in order: bit 1 of the user type, then level 0, then no cancels left. Example:
                // user type 2 (binary 10) has bit 1 set and gets the contact-service text even
                // with cancels left, while user type 5 (binary 101) does not.
                if (mOrderStatus == 1) {
                    info = "取消订单不可撤销，请谨慎操作。";
                } else if (mOrderStatus == 2) {
                    info = "取消订单不可撤销，请谨慎操作。";
                } else if (calBitValInPos(usertype, 1) == 1) {
                    info = "您当前为普通用户，请联系客服取消订单";
                } else if (user_level == 0) {// 如果没有接单权限
                    info = "您当前为普通用户，请联系客服取消订单。";
                } else if (orderDetail.leave_cancel_time == 0) {
                    info = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
                } else {
                    info = "取消订单不可撤销，请谨慎操作";
                }
                mInfoDialog.init("取消订单", Html.fromHtml(info).toString());
                // These labels mirror the listener's branches below, so the confirm label matches
                // what confirm does. The cancel-order button is only ever shown to role 8, so the
                // creator test holds whenever it is tapped.
                if (mCurrentUID.equals(orderDetail.creator_uid)
                        && (mOrderStatus == 1 || mOrderStatus == 2)) {
                    mInfoDialog.setButtonText("我知道了", "取消订单");
                } else if (calBitValInPos(usertype, 1) == 1) {
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                } else if (user_level == 0) {// 如果没有接单权限
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                } else if (orderDetail.leave_cancel_time == 0) {
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                } else {
                    mInfoDialog.setButtonText("我知道了",
                            "取消订单(剩" + orderDetail.leave_cancel_time + "次)");
                }

                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        // The owner at status 1 or 2 cancels directly. For a later status, a set
                        // bit 1, level 0 or no cancels left opens the call dialog, and only
                        // otherwise does cancelOrder run.
                        if (mCurrentUID.equals(orderDetail.creator_uid)
                                && (mOrderStatus == 1 || mOrderStatus == 2)) {// 如果登录用户是货主，并且订单状态为1或2
                            cancelOrder();
                        } else if (calBitValInPos(usertype, 1) == 1) {
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        } else if (user_level == 0
                                || orderDetail.leave_cancel_time == 0) {// 普通揽货人，不能取消接单，或取消接单次数用完,拨打客服电话
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }
                        } else {
                            cancelOrder();
                        }
                    }

                    @Override
                    public void cancel(String data) {
                    }
                });
                mInfoDialog.show();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Posts the order id with an empty reason. Only a non-null parsed result counts as success: it
     * refreshes, closes the dialog and toasts. A null result does nothing.
     */
    private void cancelOrder() {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", orderDetail.id);
            data.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, data,
                    new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    if (obj != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "取消订单成功");
                    }
                }

                // The code-and-message callback toasts only a non-empty message but closes the
                // dialog either way.
                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                    mInfoDialog.dismiss();
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(activity, obj);
                    mInfoDialog.dismiss();
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(activity, exception);
                    mInfoDialog.dismiss();
                }
            }, new GoodsInit());
        } catch (Exception e) {
            // An exception while building or sending the request is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Driver pickup: sends the position kept by TGApplication and the local time to the minute
     * (pattern yyyy-MM-dd HH:mm, default time zone), with an empty estimate.
     */
    private void DriverConfirmPickup(String orderid) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String takeOrderTime = sdf.format(new Date());
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("orderid", orderid);
            dataMap.put("lng", TGApplication.getInstance().getLongitude());
            dataMap.put("lat", TGApplication.getInstance().getLatitude());
            dataMap.put("picktime", takeOrderTime);
            dataMap.put("estimate", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_PICKUP, dataMap,
                    new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    // Refreshes on any success callback, without the null check the other requests
                    // make.
                    ToastUtils.showTextToast(activity, "确认接客成功");
                    onRefresh();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // A code-and-message answer is shown in a one-button dialog that is created on
                    // first use and reused later; its confirm only closes it.
                    if (mLoadErrorInfoDlg == null) {
                        mLoadErrorInfoDlg = new OneButtonInfoDialog(activity);
                    }
                    mLoadErrorInfoDlg.init(msg);

                    mLoadErrorInfoDlg.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public void dialog(Bundle bundle) {
                            mLoadErrorInfoDlg.dismiss();
                        }

                        @Override
                        public void cancel(String data) {

                        }
                    });
                    mLoadErrorInfoDlg.show();
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(activity, obj);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(activity, exception);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as cancelOrder but against the shipper cancel URL. The click listener has
     * already dismissed mInfoDialog before this runs.
     */
    private void cancelReceiverOrder() {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", orderDetail.id);
            data.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, data,
                    new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    if (obj != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "接单取消成功");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(activity, obj);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(activity, exception);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends orderDetail.id rather than the orderid argument; the one caller, onClick, passes that
     * same field. The send time is formatted to the second.
     */
    private void ConfirmDriverArrived(String orderid) {
        if (!isConfirmingArrived) { // 避免重复提交
            isConfirmingArrived = true;
            try {
                Map<String, Object> data = new HashMap<String, Object>();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                data.put("orderid", orderDetail.id);
                data.put("sendtime", sdf.format(new Date()));
                data.put("lng", TGApplication.getInstance().getLongitude());
                data.put("lat", TGApplication.getInstance().getLatitude());
                RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_SENDING, data,
                        new SimpleResultListener<GoodsInit>() {
                    @Override
                    public void onSuccess(GoodsInit obj) {
                        // Each of the four callbacks clears the flag first, so a later tap can
                        // retry whatever the outcome.
                        isConfirmingArrived = false;
                        if (obj != null) {
                            onRefresh();
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        isConfirmingArrived = false;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showTextToast(activity, msg);
                        }
                    }

                    @Override
                    public void onFailure(String obj) {
                        isConfirmingArrived = false;
                        ToastUtils.showTextToast(activity, obj);
                    }

                    @Override
                    public void onException(String exception) {
                        isConfirmingArrived = false;
                        ToastUtils.showTextToast(activity, exception);
                    }
                }, new GoodsInit());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Owner's confirm at status 5: posts the id with empty content, guarded by isConfirming in the
     * same way as the arrival request.
     */
    private void confirmCheckSign() {
        if (!isConfirming) {
            isConfirming = true;
            try {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("orderid", orderDetail.id);
                data.put("content", "");
                RequestApi.postCommon(activity,
                        Constant.URL.GOODS_TRADE_CONFIRM, data,
                        new SimpleResultListener<GoodsInit>() {

                    @Override
                    public void onSuccess(GoodsInit obj) {
                        // Cleared in every callback so the button works again after any answer.
                        isConfirming = false;
                        if (obj != null) {
                            onRefresh();
                            mInfoDialog.dismiss();
                            ToastUtils.showTextToast(activity, "确认送达成功");
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        isConfirming = false;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showTextToast(activity, msg);
                        }
                    }

                    @Override
                    public void onFailure(String obj) {
                        isConfirming = false;
                        ToastUtils.showTextToast(activity, obj);
                    }

                    @Override
                    public void onException(String exception) {
                        isConfirming = false;
                        ToastUtils.showTextToast(activity, exception);
                    }
                }, new GoodsInit());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic post used by the rating flow. On a non-null result it refreshes if isFresh, closes
     * the rating dialog and toasts info. On any other outcome this method leaves the rating dialog
     * as it is.
     */
    private void commit(String url, Map<String, Object> data, final String info,
            final boolean isFresh) {
        try {
            RequestApi.postCommon(activity, url, data, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    if (obj != null) {
                        if (isFresh) {
                            onRefresh();
                        }
                        pingjiaDialog.dismiss();
                        ToastUtils.showTextToast(activity, info);
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(activity, obj);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(activity, exception);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every successful state change funnels through here so the host can reload the order.
     */
    private void onRefresh() {
        if (mDetailIntf != null) {
            mDetailIntf.onRefresh();
        }
    }

    /**
     * Call right after construction; a request that completes before a listener is set skips the
     * reload.
     */
    public void setOrderDetailIntf(OrderDetailIntf l) {
        mDetailIntf = l;
    }

    /**
     * 揽货台显示即将接单提示
     */
    public void showListDialog() {
        String strContent = "";
        // "立即" marks an immediate booking and gets the 15-minute notice. Any other value is cut to
        // its first 16 characters, so it must hold at least 16 characters or substring throws.
        if ("立即".equals(orderDetail.booking_time)) {
            strContent += "本单需在【15分钟内】接到乘客,请注意好时间";
        } else {
            strContent += "本单预约在【" + orderDetail.booking_time.substring(0, 16)
                    + "】接到乘客，请注意好时间";
        }

        if (mReceiveOrderMentionDlg == null) {
            mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
        }
        // Html.fromHtml followed by toString yields the plain text of the notice.
        mReceiveOrderMentionDlg.init("揽货提醒您", Html.fromHtml(strContent).toString());
        mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
        mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {

            @Override
            public void dialog(Bundle bundle) {
                // Confirm only starts the accept request; receiveOrder's callbacks close this
                // dialog.
                receiveOrder(orderDetail.id);
            }

            @Override
            public void cancel(String data) {
            }
        });
        mReceiveOrderMentionDlg.show();
    }

    /**
     * 揽接单
     *
     * @param id 订单id
     */
    public void receiveOrder(String id) {
        try {
            // Posts the id with the current coordinates and parses an Order. Every outcome closes
            // the reminder dialog, so showListDialog must have created it first, and only success
            // refreshes.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", id);
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());

            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, data,
                    new ResultListener<Order>() {

                @Override
                public void onSuccess(Order obj) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, "接单成功");
                    onRefresh();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    mReceiveOrderMentionDlg.dismiss();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, obj);
                }

                @Override
                public void onException(String exception) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, exception);
                }
            }, new Order());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DeleteOrder(String url, Map<String, Object> data, final String info) {
        try {
            RequestApi.postCommon(activity, url, data, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    // On success the screen returns result -1, the value of Activity.RESULT_OK,
                    // and finishes instead of refreshing.
                    ToastUtils.showTextToast(activity, info);
                    activity.setResult(-1);
                    activity.finish();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showTextToast(activity, msg);
                    }
                }

                @Override
                public void onFailure(String obj) {
                    ToastUtils.showTextToast(activity, obj);
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showTextToast(activity, exception);
                }
            }, new GoodsInit());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取第 pos 位的 bit 值
     */
    private static int calBitValInPos(int val, int pos) {
        // Tests one bit of val. Example: val 6 (binary 110) at pos 1 gives 6 & 2 = 2, so the
        // result is 1; val 5 (binary 101) gives 5 & 2 = 0, so the result is 0.
        int tmp = val & (1 << pos);
        if (tmp == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
