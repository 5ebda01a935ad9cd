/*
 * Drives the action-button bar on an express order detail screen. The constructor reads the order
 * status and whether the current user created the order, then shows and styles only the buttons
 * allowed for that status and role. One click handler sends each button to a confirmation dialog,
 * another screen, or a POST through RequestApi. The request helpers report results by toast and,
 * on success, call back through OrderDetailIntf so the host can reload the order; delete and
 * reorder close the activity instead. The host activity must contain every referenced button id
 * and the operation_dialog container, and should set the refresh callback before any request
 * finishes.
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
import com.daldanex.bean.ExpressOrderDetail;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.Order;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyBangBanOrderActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.order.ExpressPickupOrderActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Despite the name this is not a dialog itself: it binds to views already inflated in the host
 * activity and registers itself as the click listener for all nine buttons.
 */
public class ExpressOrderOperationDialog implements View.OnClickListener {

    private Button btn_receive_order;// 接单
    private Button btn_cancel_order;// 取消订单
    private Button btn_pickup_order;// 上门取件
    private Button btn_cancel_receive;// 取消接单
    private Button btn_get_confirm;// 确认完成
    private Button btn_complain;// 投诉
    private Button btn_pingjia;// 评价
    private Button btn_place_order;// 重新下单
    private Button btn_delete;// 删除订单
    /**
     * Host screen, used for view lookup, preferences, toasts, starting activities and finishing.
     */
    private Activity activity;

    /**
     * Shared by cancel order, cancel acceptance and delete; each click re-runs init, button text
     * and listener, so the setup from the last click wins.
     */
    private OrderInfoDialog mInfoDialog;
    /**
     * Appraisal dialog; commit dismisses it only after a successful request with a non-null
     * result.
     */
    private OrderPingjiaDialog pingjiaDialog;
    /**
     * Phone dialog shown when a cancel must go through customer service; after construction it
     * holds the instance created at the end of the constructor.
     */
    private TelephoneCallDialog mDlgCall;

    /**
     * Order being shown, read for id, status, creator uid, rank, booking time and remaining free
     * cancels; it is never reassigned here.
     */
    private ExpressOrderDetail orderDetail;

    private FrameLayout fl_operation_btns;// 操作按钮容器
    /**
     * Parsed once in the constructor; only values 1 to 7 can reveal any button.
     */
    private int mOrderStatus;// 订单状态
    /**
     * Set once: 8 when the stored uid equals creator_uid, otherwise 4, which includes a null
     * creator_uid.
     */
    private int mOrderRoleType;// 用户角色，是发货人还是接单人，都是针对当前订单
    /**
     * Read from preferences with an empty-string default and compared against creator_uid.
     */
    private String mCurrentUID;// 当前用户id
    /**
     * Built on the first showListDialog call and reused; receiveOrder dismisses it in every
     * callback, so showListDialog has to run before receiveOrder.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;
    private OneButtonInfoDialog mLoadErrorInfoDlg;// 加载失败
    /**
     * Host callback; while null, successful requests skip the reload.
     */
    private OrderDetailIntf mDetailIntf;
    private boolean isConfirmingBuyOrder = false;// 确认中
    /**
     * Keeps confirmCheckSign from sending a second request while one is pending; each of its four
     * callbacks clears it.
     */
    private boolean isConfirming = false;// 确认中

    /**
     * Requires the activity to be a MyBangBanOrderDetailActivity, because of the cast below, and
     * to contain all nine buttons; status must be a numeric string or Integer.valueOf throws
     * NumberFormatException.
     */
    public ExpressOrderOperationDialog(Activity context, ExpressOrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        activity = context;
        btn_receive_order = (Button) activity.findViewById(R.id.btn_receive_order);
        btn_cancel_order = (Button) activity.findViewById(R.id.btn_cancel_order);
        btn_pickup_order = (Button) activity.findViewById(R.id.btn_pickup_order);
        btn_cancel_receive = (Button) activity.findViewById(R.id.btn_cancel_receive);
        btn_get_confirm = (Button) activity.findViewById(R.id.btn_get_confirm);
        btn_complain = (Button) activity.findViewById(R.id.btn_complain);
        btn_pingjia = (Button) activity.findViewById(R.id.btn_pingjia);
        btn_place_order = (Button) activity.findViewById(R.id.btn_place_order);
        btn_delete = (Button) activity.findViewById(R.id.btn_delete);

        // Nothing here parses it again, so the buttons match the status as it was at construction
        // time.
        mOrderStatus = Integer.valueOf(orderDetail.status);

        mDlgCall = ((MyBangBanOrderDetailActivity) context).mDlgCall;

        // Every button starts hidden, so each status branch below only needs to reveal its own
        // buttons.
        btn_receive_order.setVisibility(View.GONE);// 接单
        btn_cancel_order.setVisibility(View.GONE);// 取消订单
        btn_pickup_order.setVisibility(View.GONE);// 上门取件
        btn_cancel_receive.setVisibility(View.GONE);// 取消接单
        btn_get_confirm.setVisibility(View.GONE);// 确认完成
        btn_complain.setVisibility(View.GONE);// 投诉
        btn_pingjia.setVisibility(View.GONE);// 评价
        btn_place_order.setVisibility(View.GONE);// 重新下单
        btn_delete.setVisibility(View.GONE);// 删除订单

        // Container for all the buttons; invisible() hides it as a whole.
        fl_operation_btns = (FrameLayout) activity.findViewById(R.id.operation_dialog);
        mCurrentUID = PreferencesUtils.getString(activity, "goods_uid");

        System.out.println("order_status:" + mOrderStatus + " role_type: " + mOrderRoleType);
        mCurrentUID = PreferencesUtils.getString(context, "goods_uid", "");
        // Role comes only from matching ids: any user who is not the creator gets role 4.
        if (mCurrentUID.equals(orderDetail.creator_uid)) {// 是发货人
            mOrderRoleType = 8;// 8:"发货人"; 4:"接单人";
        } else {// 接单人
            mOrderRoleType = 4;
        }

        // Status and role table: 1 creator may cancel; 2 others may accept, creator may cancel; 3
        // others may cancel acceptance or pick up, creator may cancel; 5 creator may confirm or
        // complain; 6 creator may reorder, complain, delete and appraise; 7 creator may reorder or
        // delete; every other case hides the whole bar.
        if (mOrderStatus == 1) {
            if (mOrderRoleType == 4) {// 接货人
                this.invisible();
            } else {// 发货人，取消订单
                btn_cancel_order.setVisibility(View.VISIBLE);
                this.setSecondButton(btn_cancel_order);
            }
        } else if (mOrderStatus == 2) {
            if (mOrderRoleType == 4) {// 接货人接单
                btn_receive_order.setVisibility(View.VISIBLE);
            } else {// 发货人取消订单
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 3) {
            if (mOrderRoleType == 4) {// 接货人
                btn_cancel_receive.setVisibility(View.VISIBLE);
                btn_pickup_order.setVisibility(View.VISIBLE);
                this.setSecondButton(btn_cancel_receive);
            } else {// 发货人
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 4) {
            if (mOrderRoleType == 4) {// 接货人
                this.invisible();
            } else {
                this.invisible();
            }
        } else if (mOrderStatus == 5) {
            if (mOrderRoleType == 8) {// 发货人
                btn_get_confirm.setVisibility(View.VISIBLE);
                btn_complain.setVisibility(View.VISIBLE);
                this.setSecondButton(btn_complain);
            } else {// 接货人
                this.invisible();
            }
        } else if (mOrderStatus == 6) {
            if (mOrderRoleType == 8) {// 发货人
                // Appraise is offered only while rank is 1 or less; for example rank 3 keeps it
                // hidden.
                if (orderDetail.rank > 1)
                    btn_pingjia.setVisibility(View.GONE);
                else
                    btn_pingjia.setVisibility(View.VISIBLE);
                btn_complain.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // Reorder gets the yellow primary style and the rest the white secondary style;
                // the appraise button is styled even when hidden, which has no visible effect.
                this.setFirstButton(btn_place_order);
                this.setSecondButton(btn_complain);
                this.setSecondButton(btn_pingjia);
                this.setSecondButton(btn_delete);
            } else {// 接货人
                this.invisible();
            }
        } else if (mOrderStatus == 7) {
            if (mOrderRoleType == 8) {// 发货人
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                this.setFirstButton(btn_place_order);
                this.setSecondButton(btn_delete);
            } else {// 接货人
                this.invisible();
            }
        } else {
            this.invisible();
        }

        // Listeners go on every button whatever its visibility; views set to GONE get no touches,
        // so only revealed buttons reach onClick.
        btn_receive_order.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        btn_pickup_order.setOnClickListener(this);
        btn_cancel_receive.setOnClickListener(this);

        // 发货人
        btn_get_confirm.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        btn_place_order.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        // Created after the branches, so the code above cannot use them; this also replaces the
        // mDlgCall taken from the activity.
        mInfoDialog = new OrderInfoDialog(activity);
        pingjiaDialog = new OrderPingjiaDialog(activity);
        mDlgCall = new TelephoneCallDialog(activity);
    }

    /**
     * Hides the whole container, which also hides any button revealed earlier.
     */
    private void invisible() {
        fl_operation_btns.setVisibility(View.GONE);
    }

    /**
     * Secondary look: white background with black text.
     */
    private void setSecondButton(Button b) {
        b.setBackgroundResource(R.drawable.round_button_white_selector);
        b.setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Primary look: yellow background with white text.
     */
    private void setFirstButton(Button b) {
        b.setBackgroundResource(R.drawable.round_button_yellow_selector);
        b.setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * 位运算
     *
     * @param val 原值
     * @param pos 取第几位[从右向左]
     * @return 该位为1返回1，否则返回0
     */
    private static int calBitValInPos(int val, int pos) {

        // Example: val 6 (binary 110) with pos 1 gives 6 & 2 = 2, nonzero, so 1; with pos 0 gives
        // 6 & 1 = 0, so 0. Java masks int shift counts to five bits, so pos 32 acts like pos 0.
        int tmp = val & (1 << pos);

        if (tmp != 0)
            tmp = 1;

        return tmp;
    }

    @Override
    public void onClick(View v) {
        // Read again on every click with default 0; level 0 sends both cancel flows to customer
        // service.
        int user_level = PreferencesUtils.getInt(activity, Constant.PrefrencesPt.USER_LEVEL_ID, 0);
        switch (v.getId()) {
            case R.id.btn_receive_order:
                // Accepting first shows a reminder; the request is sent only from that reminder's
                // confirm button.
                this.showListDialog();
                break;

            case R.id.btn_place_order://重新下单

                // Closes the order list screen, broadcasts the order id under a custom action for
                // any receiver listening on it, then closes this screen.
                TGApplication.getInstance().finishActivity(MyBangBanOrderActivity.class);

                Intent mIntent = new Intent();
                mIntent.setAction("com.daldanex.placebangbanorderagain");
                mIntent.putExtra("orderid", orderDetail.id);

                activity.sendBroadcast(mIntent);
                activity.finish();

                break;

            case R.id.btn_pickup_order:// 上门取件

                Intent pickeIntent = new Intent(activity, ExpressPickupOrderActivity.class);
                pickeIntent.putExtra("orderid", orderDetail.id);
                // Request code 100 comes back to the host activity's onActivityResult.
                activity.startActivityForResult(pickeIntent, 100);
                break;

            // 接货人
            case R.id.btn_cancel_receive:// 取消接单

                // Message choice: level 0 gets a fixed notice; otherwise the text depends on
                // whether any free cancels remain.
                if (user_level == 0){
                    mInfoDialog.init("\u53d6\u6d88\u63a5\u5355", "\u60a8\u5f53\u524d\u4e3a\u666e\u901a\u634e\u8d27\u4eba\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u53d6\u6d88\u8ba2\u5355");
                }
                else{
                    if(orderDetail.leave_cancel_time == 0)
                        mInfoDialog.init("取消接单", "您当前免费取消接单次数已经用完，请联系客服取消订单");
                    else
                        mInfoDialog.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
                }

                // The button label and the confirm action below use the same test: level 0 or zero
                // remaining cancels makes confirm open the phone dialog. For example, level 2 with
                // 3 left shows a count of 3 and confirm calls cancelReceiverOrder.
                if(orderDetail.leave_cancel_time ==0 || user_level == 0)
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                else
                    mInfoDialog.setButtonText("我知道了", "取消接单(剩" + orderDetail.leave_cancel_time + "次)");

                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        // Dismissed first, in both branches, before the phone dialog opens or the
                        // request is sent.
                        mInfoDialog.dismiss();

                        if(user_level == 0 || orderDetail.leave_cancel_time == 0){
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }

                        }else{
                            cancelReceiverOrder();
                        }

                    }

                    @Override
                    public void cancel(String data) {

                    }
                });
                mInfoDialog.show();
                break;

            case R.id.btn_get_confirm:// 确认完成
                // No confirmation dialog here; the isConfirming flag is the only guard against
                // repeated taps.
                confirmCheckSign();
                break;

            case R.id.btn_pingjia:// 评价

                // The dialog returns its text under result and its float rating under star; the
                // rating is sent as rank.
                pingjiaDialog.init("评价", "");
                pingjiaDialog.initButtonText("放弃", "评价");
                pingjiaDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("orderid", orderDetail.id);
                        data.put("content", bundle.getString("result"));
                        data.put("rank", bundle.getFloat("star"));
                        // Passes true so a successful appraisal also triggers the host reload.
                        commit(Constant.URL.GOODS_TRADE_APPRAISE, data, "评价成功", true);
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });
                pingjiaDialog.show();
                break;

            case R.id.btn_complain:// 投诉
                // Complaint screen opened with fixed order_kind 11 and type 2; request code 10
                // returns to the host.
                Intent intent = new Intent(activity, TakeOrderActivity.class);
                intent.putExtra("orderid", orderDetail.id);
                intent.putExtra("order_kind", 11);
                intent.putExtra("type", 2);
                activity.startActivityForResult(intent, 10);
                break;

            case R.id.btn_delete://删除订单

                // Confirm sends the delete; DeleteOrder closes the activity on success, so no
                // reload is requested.
                mInfoDialog.init("删除订单",	"确定要删除订单吗?");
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
            case R.id.btn_cancel_order: {// 取消订单

                // Stored as a string and parsed here; a non-numeric value throws
                // NumberFormatException from inside onClick.
                String user_type = PreferencesUtils.getString(activity, Constant.PrefrencesPt.USER_TYPE, "0");
                int usertype = Integer.parseInt(user_type);

                String info = "";
                // Message priority: status 1 or 2, then bit 1 of usertype, then level 0, then no
                // free cancels left, otherwise the plain warning.
                if (mOrderStatus == 1)
                    info = "取消订单不可撤销，请谨慎操作。";
                else if (mOrderStatus == 2)
                    info = "取消订单不可撤销，请谨慎操作。";
                else if (calBitValInPos(usertype, 1) == 1)// 普通用户，联系客服取消订单
                    info = "您当前为普通用户，请联系客服取消订单";
                else if(user_level == 0)
                    info = "您当前为普通用户，请联系客服取消订单。";
                else if(orderDetail.leave_cancel_time == 0) {//取消次数用完
                    info = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
                }

                else
                    info = "取消订单不可撤销，请谨慎操作";

                mInfoDialog.init("取消订单", Html.fromHtml(info).toString());

                // Button priority: the creator at status 1 or 2 gets a direct cancel with no
                // count; then bit 1, level 0 and zero remaining cancels each switch to contacting
                // support; otherwise the count is shown. For example, the creator at status 3 with
                // usertype 0, level 2 and 3 left sees a count of 3.
                if (mCurrentUID.equals(orderDetail.creator_uid) && (mOrderStatus == 1 || mOrderStatus == 2))
                    mInfoDialog.setButtonText("我知道了", "取消订单");
                else if (calBitValInPos(usertype, 1) == 1)
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                else if(user_level == 0)
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                else if(orderDetail.leave_cancel_time == 0)
                    mInfoDialog.setButtonText("我知道了", "联系客服");

                else
                    mInfoDialog.setButtonText("我知道了", "取消订单(剩" + orderDetail.leave_cancel_time + "次)");

                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();

                        // Repeats the button-label checks in the same order, so the action matches
                        // the label: direct cancel, phone dialog, or cancelOrder.
                        if (mCurrentUID.equals(orderDetail.creator_uid) && (mOrderStatus == 1 || mOrderStatus == 2)) {
                            cancelOrder();
                        } else if (calBitValInPos(usertype, 1) == 1) {// 普通用户，联系客服取消订单

                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");

                            }

                        }else if(user_level == 0 || orderDetail.leave_cancel_time == 0){
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                mDlgCall.setPhoneText("4000000000");
                            }

                        }
                        else {
                            cancelOrder();
                        }
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });
                mInfoDialog.show();
            }

            break;

            default:
                break;
        }
    }

    /**
     * 发货人，取消订单
     */
    private void cancelOrder() {
        // Sends an empty reason. The object form of success acts only when the parsed GoodsInit is
        // non-null; every other callback shows its text and closes mInfoDialog.
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", orderDetail.id);
            data.put("reason", "");

            RequestApi.postCommon(activity, Constant.URL.GOODS_ORDER_CANCEL, data, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {

                    if (obj != null) {
                        onRefresh();
                        mInfoDialog.dismiss();
                        ToastUtils.showTextToast(activity, "取消订单成功");
                    }
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // A code-and-message success may carry an empty message, and then nothing is
                    // shown.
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

            e.printStackTrace();
        }
    }

    /**
     * 接货人，取消接单
     */
    private void cancelReceiverOrder() {
        // Same request shape as cancelOrder but sent to the shipper-cancel URL; the caller has
        // already dismissed mInfoDialog, so only the object success dismisses it again.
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
                    },
                    new GoodsInit());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Posts a trade confirmation with empty content; while isConfirming is set, further taps do
     * nothing until a callback arrives.
     */
    private void confirmCheckSign() {
        if (!isConfirming) {
            isConfirming = true;
            try {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("orderid", orderDetail.id);
                data.put("content", "");
                RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, data,
                        new SimpleResultListener<GoodsInit>() {

                            @Override
                            public void onSuccess(GoodsInit obj) {
                                // Cleared first in every callback, so the button works again after
                                // any outcome.
                                isConfirming = false;
                                if (obj != null) {
                                    onRefresh();
                                    mInfoDialog.dismiss();
                                    ToastUtils.showTextToast(activity, "确认完成成功");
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
     * General poster, used here for appraisals. On a non-null success it reloads only when isFresh
     * is true, closes pingjiaDialog and shows info; the other callbacks only show their text and
     * leave the dialog open.
     */
    private void commit(String url, Map<String, Object> data, final String info, final boolean isFresh) {
        try {
            RequestApi.postCommon(activity, url, data, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    if (obj != null) {
                        if(isFresh) {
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
     * 刷新订单详情
     */
    private void onRefresh() {
        // The null check lets requests finish without a host callback; the screen is just not
        // reloaded.
        if (mDetailIntf != null) {
            mDetailIntf.onRefresh();
        }
    }

    /**
     * 订单详情刷新回调
     */
    public interface OrderDetailIntf {
        /**
         * Called after a successful cancel, cancel acceptance, confirm, appraisal or accept.
         */
        void onRefresh();
    }

    /**
     * Replaces any earlier callback; null turns reloads off.
     */
    public void setOrderDetailIntf(OrderDetailIntf l) {
        mDetailIntf = l;
    }

    /**
     * 显示接单提醒对话框
     */
    public void showListDialog() {
        // The literal booking time 立即 gets a fixed 15-minute notice. Any other value is cut to its
        // first 16 characters, so it has to be non-null and at least that long or substring
        // throws.
        String strContent = "";
        if ("立即".equals(orderDetail.booking_time)) {
            strContent += "本单需在【15分钟内】上门取件,请注意好时间";
        } else {
            strContent += "本单预约在【" + orderDetail.booking_time.substring(0, 16) + "】上门取件，请注意好时间";
        }

        // Created once and reused; its text, buttons and listener are set again on every call.
        if (mReceiveOrderMentionDlg == null) {
            mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
        }
        mReceiveOrderMentionDlg.init("\u634e\u8d27\u63d0\u9192\u60a8", Html.fromHtml(strContent).toString());
        mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
        mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {

            @Override
            public void dialog(Bundle bundle) {
                receiveOrder(orderDetail.id);
            }

            @Override
            public void cancel(String data) {

            }
        });
        mReceiveOrderMentionDlg.show();
    }

    /**
     * 接单
     *
     * @param orderId 订单id
     */
    public void receiveOrder(String orderId) {

        // Sends the order id with the app's current longitude and latitude. Unlike the other
        // requests this uses ResultListener<Order>, and its object success reloads and shows a
        // toast without a null check. Every callback dismisses mReceiveOrderMentionDlg.
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", orderId);
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());

            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, data, new ResultListener<Order>() {

                @Override
                public void onSuccess(Order obj) {

                    // Closing the reminder before the toast and reload means a later accept tap
                    // reopens it through showListDialog.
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

    /**
     * 删除订单
     */
    private void DeleteOrder(String url, Map<String, Object> data, final String info) {
        // Object success shows info, sets RESULT_OK and closes the host, so a caller that started
        // it for a result gets RESULT_OK; obj is not null-checked. The other callbacks only show
        // their text and keep the screen open.
        try {
            RequestApi.postCommon(activity, url, data, new SimpleResultListener<GoodsInit>() {

                @Override
                public void onSuccess(GoodsInit obj) {
                    ToastUtils.showTextToast(activity, info);
                    activity.setResult(Activity.RESULT_OK);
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
}
