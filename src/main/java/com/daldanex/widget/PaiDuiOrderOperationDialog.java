/*
 * Drives the action footer of a queue-order detail screen. The constructor looks up the buttons in
 * the host activity and hides them all. It then shows and styles the ones that fit the order's
 * numeric status and whether the signed-in user created the order. Every button reports to the
 * single onClick handler, which opens another screen, sends a broadcast, or shows a confirmation
 * dialog whose confirm callback posts to a server endpoint through RequestApi.postCommon.
 * Successful posts call onRefresh, which reaches the host only after setOrderDetailIntf has
 * registered a listener.
 */
package com.daldanex.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.bean.GoodsInit;
import com.daldanex.bean.Order;
import com.daldanex.bean.PaiDuiOrderDetail;
import com.daldanex.http.RequestApi;
import com.daldanex.http.ResultListener;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.me.MyBangBanOrderActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.PaiDuiFinishActivity;
import com.daldanex.ui.activity.order.ShipperLocationActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 功能描述：订单详情页操作对话框
 * </p>
 */
public class PaiDuiOrderOperationDialog implements View.OnClickListener {

    /**
     * Created in PaiDuiConfirm's code-and-message callback the first time it is needed, and reused
     * for later messages.
     */
    private OneButtonInfoDialog mLoadErrorInfoDlg;

    /**
     * Refresh target set through setOrderDetailIntf; while it is null, onRefresh does nothing, so
     * a successful action leaves the screen as it was.
     */
    private OrderDetailIntf mDetailIntf;
    private Activity activity;
    private OrderPingjiaDialog pingjiaDialog;
    private OrderInfoDialog mInfoDialog;
    private PaiDuiOrderDetail orderDetail;
    /**
     * Parsed from the order's status string in the constructor; it selects the visible buttons
     * there and the cancel-order text in onClick.
     */
    private int mOrderStatus;
    /**
     * Set to 8 when the current user created the order and to 4 otherwise; no other value is ever
     * assigned.
     */
    private int mOrderRoleType;
    /**
     * Overwritten by a new TelephoneCallDialog at the end of the constructor, so the click
     * handlers use that new instance.
     */
    private TelephoneCallDialog mDlgCall;

    private Button btn_receive_order, btn_pay, btn_cancel_order,
            btn_confirm_paidui, btn_paidui_finished, btn_cancel_receive,
            btn_contact_shipper, btn_lookup_shipper, btn_get_confirm,
            btn_complain, btn_pingjia, btn_place_order, btn_delete;

    /**
     * Container of all footer buttons; it is hidden as a whole when no button applies to the
     * status and role.
     */
    private LinearLayout ll_paidui_order_detail_footer_btns;

    /**
     * Signed-in user id from preferences, compared with the order's creator id to pick the role
     * and the cancel-order path.
     */
    private String mCurrentUID;

    /**
     * Expects the activity to be a MyBangBanOrderDetailActivity, since the cast below throws
     * ClassCastException otherwise. Its layout must also contain every button id looked up here,
     * because a missing id leaves a null field that fails at the first setVisibility call.
     */
    public PaiDuiOrderOperationDialog(Activity context, PaiDuiOrderDetail order) {
        super();
        this.orderDetail = order;
        this.activity = context;
        btn_receive_order = (Button) activity
                .findViewById(R.id.btn_receive_order);
        btn_pay = (Button) activity.findViewById(R.id.btn_pay);
        btn_cancel_order = (Button) activity.findViewById(R.id.btn_cancel_order);
        btn_confirm_paidui = (Button) activity
                .findViewById(R.id.btn_confirm_paidui);
        btn_paidui_finished = (Button) activity
                .findViewById(R.id.btn_paidui_finished);
        btn_cancel_receive = (Button) activity
                .findViewById(R.id.btn_cancel_receive);
        btn_contact_shipper = (Button) activity
                .findViewById(R.id.btn_contact_shipper);
        btn_lookup_shipper = (Button) activity
                .findViewById(R.id.btn_lookup_shipper);
        btn_get_confirm = (Button) activity.findViewById(R.id.btn_get_confirm);
        btn_complain = (Button) activity.findViewById(R.id.btn_complain);
        btn_pingjia = (Button) activity.findViewById(R.id.btn_pingjia);
        btn_place_order = (Button) activity.findViewById(R.id.btn_place_order);
        btn_delete = (Button) activity.findViewById(R.id.btn_delete);

        // Integer.valueOf throws NumberFormatException when status is not a decimal number, so
        // construction fails for such an order.
        mOrderStatus = Integer.valueOf(order.status);
        mDlgCall = ((MyBangBanOrderDetailActivity) context).mDlgCall;

        // Every button starts hidden, so each status branch below only has to turn on the buttons
        // it wants.
        btn_receive_order.setVisibility(View.GONE);
        btn_confirm_paidui.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        btn_cancel_order.setVisibility(View.GONE);
        btn_paidui_finished.setVisibility(View.GONE);
        btn_cancel_receive.setVisibility(View.GONE);
        btn_contact_shipper.setVisibility(View.GONE);
        btn_lookup_shipper.setVisibility(View.GONE);
        btn_get_confirm.setVisibility(View.GONE);
        btn_complain.setVisibility(View.GONE);
        btn_pingjia.setVisibility(View.GONE);
        btn_place_order.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);

        ll_paidui_order_detail_footer_btns = (LinearLayout) activity
                .findViewById(R.id.ll_paidui_order_detail_footer_btns);
        mCurrentUID = PreferencesUtils.getString(activity,
                "goods_uid");

        System.out.println("order_status:" + mOrderStatus + " role_type: "
                + mOrderRoleType);

        // 判断角色
        mCurrentUID = PreferencesUtils.getString(context, "goods_uid", "");

        // The creator is treated as role 8 and anyone else as role 4; the status branches test
        // only these two values.
        if (mCurrentUID.equals(order.creator_uid)) {
            mOrderRoleType = 8;// 发布者
        } else {
            mOrderRoleType = 4;
        }

        // Status and role together pick the buttons. For example, status 3 for a non-creator shows
        // cancel-receive and confirm-queue, with cancel-receive restyled white, while the same
        // status for the creator shows only cancel-order. Any status outside 1 to 7 hides the
        // footer.
        if (mOrderStatus == 1) {
            if (mOrderRoleType == 4) {
                invisible();
            } else {
                btn_pay.setVisibility(View.VISIBLE);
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
                btn_confirm_paidui.setVisibility(View.VISIBLE);
                setSecondButton(btn_cancel_receive);
            } else {
                btn_cancel_order.setVisibility(View.VISIBLE);
            }
        } else if (mOrderStatus == 4) {
            if (mOrderRoleType == 4) {
                btn_paidui_finished.setVisibility(View.VISIBLE);
            } else {

                invisible();
            }
        } else if (mOrderStatus == 5) {
            if (mOrderRoleType == 8) {
                btn_get_confirm.setVisibility(View.VISIBLE);
                btn_complain.setVisibility(View.VISIBLE);
                setSecondButton(btn_complain);
            } else {

                invisible();
            }
        } else if (mOrderStatus == 6) {
            if (mOrderRoleType == 8) {
                // A rank of 2 or more hides the rating button; a rank of 0 or 1 leaves it visible.
                if (order.rank > 1) {
                    btn_pingjia.setVisibility(View.GONE);
                } else {
                    btn_pingjia.setVisibility(View.VISIBLE);
                }
                btn_complain.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // The repeat-order button gets the yellow primary style and the other three get
                // the white style. The rating button is restyled even when it stays hidden.
                setFirstButton(btn_place_order);
                setSecondButton(btn_complain);
                setSecondButton(btn_pingjia);
                setSecondButton(btn_delete);
            } else {
                invisible();
            }
        } else if (mOrderStatus == 7) {
            if (mOrderRoleType == 8) {
                btn_place_order.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                setFirstButton(btn_place_order);
                setSecondButton(btn_delete);
            } else {
                invisible();
            }
        } else {
            invisible();
        }

        // Listeners go on all thirteen buttons, hidden ones included. GONE views receive no taps,
        // so only the visible buttons reach onClick.
        btn_receive_order.setOnClickListener(this);
        btn_confirm_paidui.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        btn_paidui_finished.setOnClickListener(this);
        btn_cancel_receive.setOnClickListener(this);
        btn_contact_shipper.setOnClickListener(this);
        btn_lookup_shipper.setOnClickListener(this);
        btn_get_confirm.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        btn_place_order.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        // Built once here and re-initialised by each click, so one OrderInfoDialog serves the
        // cancel, sign and delete confirmations.
        mInfoDialog = new OrderInfoDialog(activity);
        pingjiaDialog = new OrderPingjiaDialog(activity);
        mDlgCall = new TelephoneCallDialog(activity);

    }

    /**
     * Hides the whole footer container rather than individual buttons, which are already GONE at
     * this point.
     */
    private void invisible() {
        ll_paidui_order_detail_footer_btns.setVisibility(View.GONE);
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
        // The user level is re-read on every tap and defaults to 0 when unset. Level 0 sends the
        // cancel flows to the fixed contact number instead of the server call.
        int user_level = PreferencesUtils.getInt(activity,
                Constant.PrefrencesPt.USER_LEVEL_ID, 0);
        // A view id not listed in the cases falls through with no action.
        switch (v.getId()) {
            case R.id.btn_receive_order: // 接单
                showListDialog();
                break;
            case R.id.btn_place_order: // 再次下单
                // Closes the order-list activity tracked by the application and broadcasts the
                // order id under a custom action for a receiver elsewhere. It then closes this
                // screen.
                TGApplication.getInstance().finishActivity(MyBangBanOrderActivity.class);
                Intent mIntent = new Intent();
                mIntent.setAction("com.daldanex.placebangbanorderagain");
                mIntent.putExtra("orderid", orderDetail.id);
                activity.sendBroadcast(mIntent);
                activity.finish();
                break;
            case R.id.btn_cancel_receive: // 取消接单
                // The message, button label and confirm action all follow the same two checks. For
                // example, level 2 with leave_cancel_time 3 shows the credit warning, labels the
                // button "取消接单(剩3次)", and confirm calls cancelReceiverOrder. Level 0, or zero
                // remaining cancels, gives the contact-support text and dials the fixed number.
                if (user_level == 0) {
                    mInfoDialog.init("取消接单",
                            "您当前为普通捎货人，请联系客服取消订单");
                } else {
                    if (orderDetail.leave_cancel_time == 0) {
                        mInfoDialog.init("取消接单",
                                "您当前免费取消接单次数已经用完，请联系客服取消订单");
                    } else {
                        mInfoDialog.init("取消接单", "取消接单会影响您的信用，请谨慎操作.");
                    }
                }

                if (orderDetail.leave_cancel_time == 0 || user_level == 0) {
                    mInfoDialog.setButtonText("我知道了", "联系客服");
                } else {
                    mInfoDialog.setButtonText("我知道了",
                            "取消接单" + "(剩"
                                    + orderDetail.leave_cancel_time + "次)");
                }

                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        // Closed first on both branches, before the call dialog or the cancel
                        // request.
                        mInfoDialog.dismiss();
                        if (user_level == 0
                                || orderDetail.leave_cancel_time == 0) {
                            if (mDlgCall != null) {
                                mDlgCall.show();
                                // The number is set after show, and only when the call dialog
                                // field is non-null.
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
            case R.id.btn_lookup_shipper: // 查看捎货人位置
                Intent mIntent1 = new Intent();
                mIntent1.setClass(activity, ShipperLocationActivity.class);
                // Passes the shipper uid under SHIPPER_UID for the location screen.
                mIntent1.putExtra("SHIPPER_UID", orderDetail.shipping_uid);
                activity.startActivity(mIntent1);
                break;
            case R.id.btn_contact_shipper: // 联系捎货人
                if (mDlgCall != null) {
                    mDlgCall.show();
                    mDlgCall.setPhoneText(orderDetail.ship_mobile);
                }
                break;
            case R.id.btn_get_confirm: // 确认签收
                // Html.fromHtml(...).toString() keeps only the text, so any markup in this message
                // is dropped.
                mInfoDialog.init("确认签收", Html
                        .fromHtml("确认签收后，捎货费用将直接支付给捎货人，请谨慎操作。").toString());
                // The left label abandons the action and the right label triggers the dialog
                // callback.
                mInfoDialog.setButtonText("放弃", "确认签收");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        // The dialog stays open while the request runs; confirmCheckSign dismisses
                        // it only on a non-null success result.
                        confirmCheckSign();
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_pingjia:// 评价
                pingjiaDialog.init("评价", "");
                pingjiaDialog.initButtonText("放弃", "评价");
                pingjiaDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        // Reads the text under "result" and the float star rating under "star"
                        // from the rating dialog's bundle. commit posts both with refresh enabled.
                        Map<String, Object> data = new HashMap<>();
                        data.put("orderid", orderDetail.id);
                        data.put("content", bundle.getString("result"));
                        data.put("rank", bundle.getFloat("star"));
                        String url = Constant.URL.GOODS_TRADE_APPRAISE;
                        commit(url, data, "评价成功", true);
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });
                pingjiaDialog.show();
                break;
            case R.id.btn_complain:// 投诉
                Intent mIntent2 = new Intent(activity, TakeOrderActivity.class);
                mIntent2.putExtra("orderid", orderDetail.id);
                // Fixed order_kind 10 and type 2 are sent; the same order_kind goes to the payment
                // screen. Request code 10 tags the result returned to the host activity.
                mIntent2.putExtra("order_kind", 10);
                mIntent2.putExtra("type", 2);
                activity.startActivityForResult(
                        mIntent2,
                        10);

                break;
            case R.id.btn_delete:// 删除
                mInfoDialog.init("删除订单", "确定要删除订单吗?");
                mInfoDialog.setButtonText("放弃", "确定删除");
                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("orderid", orderDetail.id);

                        String url = Constant.URL.GOODS_ORDER_DELETE;

                        // On success, DeleteOrder finishes the host with RESULT_OK, so the confirm
                        // dialog is not dismissed separately here.
                        DeleteOrder(url, data, "删除成功");
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });
                mInfoDialog.show();
                break;
            case R.id.btn_cancel_order: // 取消订单
                // The int amount is formatted through Utils.fen2yuan into the refund line of the
                // message.
                int amount = orderDetail.amount;
                String info = "";
                String user_type = PreferencesUtils.getString(activity,
                        Constant.PrefrencesPt.USER_TYPE, "0");
                // parseInt throws NumberFormatException if the stored user type is not numeric.
                // The default "0" parses to 0, which has no bits set.
                int usertype = Integer.parseInt(user_type);
                // Statuses 1 and 2 need only a warning, and status 2 adds the refund amount. Any
                // other status (only status 3 shows this button) checks the user-type bit, then
                // the level, then the remaining free cancels. For example, user type 2 has the bit
                // worth 2 set, so it gets the contact-support text before the level is looked at.
                if (mOrderStatus == 1) {
                    info = "取消订单不可撤销，请谨慎操作。";
                } else if (mOrderStatus == 2) {
                    info = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用<font color='#FB6267'>￥"
                            + Utils.fen2yuan(amount) + "</font>，将按原路返回。";
                } else {
                    if (calBitValInPos(usertype, 1) == 1) {
                        info = "您当前为普通用户，请联系客服取消订单";
                    } else if (user_level == 0) {
                        info = "您当前为普通用户，请联系客服取消订单。";
                    } else {
                        if (orderDetail.leave_cancel_time == 0) {
                            info = "您当前免费取消订单次数已经用完，请联系客服取消订单。";
                        } else {
                            info = "取消订单不可撤销，请谨慎操作。" + "您支付的订单费用<font color='#FB6267'>￥"
                                    + Utils.fen2yuan(amount)
                                    + "</font>，将按原路返回。";
                        }
                    }
                }

                // Html.fromHtml parses the font tag around the amount, and toString keeps only the
                // characters, so the dialog receives plain text.
                mInfoDialog.init("取消订单", Html.fromHtml(info).toString());
                // The label mirrors the message checks. The creator in status 1 or 2 always gets a
                // direct cancel button, whatever the level or remaining cancels.
                if (mCurrentUID.equals(orderDetail.creator_uid)
                        && (mOrderStatus == 1 || mOrderStatus == 2)) {
                    mInfoDialog.setButtonText("我知道了", "取消订单");
                } else {
                    if (calBitValInPos(usertype, 1) == 1) {
                        mInfoDialog.setButtonText("我知道了", "联系客服");
                    } else {
                        if (user_level == 0) {
                            mInfoDialog.setButtonText("我知道了", "联系客服");
                        } else {

                            if (orderDetail.leave_cancel_time == 0) {
                                mInfoDialog.setButtonText("我知道了", "联系客服");
                            } else {
                                mInfoDialog.setButtonText("我知道了", "取消订单"
                                        + "(剩"
                                        + orderDetail.leave_cancel_time
                                        + "次)");
                            }
                        }
                    }
                }

                mInfoDialog.setOnDialogListener(new OnDialogListener() {

                    @Override
                    public void dialog(Bundle bundle) {
                        mInfoDialog.dismiss();
                        // Repeats the label decision. It calls cancelOrder directly for the
                        // creator in status 1 or 2, or for a user with a non-zero level and free
                        // cancels left. It dials the fixed number when the type bit is set, the
                        // level is 0, or no free cancels remain.
                        if (mCurrentUID.equals(orderDetail.creator_uid)
                                && (mOrderStatus == 1 || mOrderStatus == 2)) {
                            cancelOrder();
                        } else {
                            if (calBitValInPos(usertype, 1) == 1) {
                                if (mDlgCall != null) {
                                    mDlgCall.show();
                                    mDlgCall.setPhoneText("4000000000");
                                }
                            } else {
                                if (user_level == 0
                                        || orderDetail.leave_cancel_time == 0) {
                                    if (mDlgCall != null) {
                                        mDlgCall.show();
                                        mDlgCall.setPhoneText("4000000000");
                                    }
                                } else {
                                    cancelOrder();
                                }
                            }
                        }
                    }

                    @Override
                    public void cancel(String data) {

                    }
                });

                mInfoDialog.show();
                break;
            case R.id.btn_pay: // 支付运费
                // Amount is sent as an int, while balance and count are sent as the string "0".
                int amount1 = orderDetail.amount;
                Intent mIntent3 = new Intent(activity, OrderPayActivity.class);
                mIntent3.putExtra("amount", amount1);
                mIntent3.putExtra("order_id", orderDetail.id);
                mIntent3.putExtra("balance", "0");
                mIntent3.putExtra("count", "0");
                mIntent3.putExtra("order_kind", 10);
                // The "from" extra names this detail screen to the payment activity.
                mIntent3.putExtra("from", "MyBangBanOrderDetailActivity");
                activity.startActivity(mIntent3);
                break;
            case R.id.btn_confirm_paidui: // 确认排队
                PaiDuiConfirm(orderDetail.id);
                break;
            case R.id.btn_paidui_finished: // 排队完成
                Intent mIntent4 = new Intent(activity,
                        PaiDuiFinishActivity.class);
                mIntent4.putExtra("orderid", orderDetail.id);
                // Request code 100 tags the result of the queue-finished screen for the host
                // activity.
                activity.startActivityForResult(mIntent4, 100);
                break;

        }
    }

    /**
     * Posts the cancellation with an empty reason. Every callback dismisses the confirm dialog,
     * but only a non-null success result refreshes and shows the success toast. Exceptions thrown
     * while building or sending the request are printed and swallowed.
     */
    private void cancelOrder() {
        try {
            Map<String, Object> data = new HashMap<>();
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
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showTextToast(activity,msg);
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
     * Stamps the confirmation with the device's current local time and the position cached by the
     * application. Success toasts and refreshes without checking the returned object. Failures and
     * exceptions appear as toasts.
     */
    private void PaiDuiConfirm(String orderid) {
        try {

            // This pattern yields a 16-character value that stops at the minutes and has no
            // seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String takeOrderTime = sdf.format(new Date());

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("orderid", orderid);
            dataMap.put("lng", TGApplication.getInstance().getLongitude());
            dataMap.put("lat", TGApplication.getInstance().getLatitude());
            dataMap.put("picktime", takeOrderTime);
            dataMap.put("estimate", "");

            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_PICKUP, dataMap, new SimpleResultListener<GoodsInit>() {
                @Override
                public void onSuccess(GoodsInit obj) {
                    ToastUtils.showTextToast(activity, "确认排队成功");
                    onRefresh();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    // The error dialog is created on first use and reused afterwards; each use
                    // re-runs init so it shows the newest message. Failures and exceptions are
                    // shown as toasts.
                    if(mLoadErrorInfoDlg == null){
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
     * Same flow as cancelOrder but against the shipper-cancel endpoint. Only the success path
     * dismisses the confirm dialog; the code-and-message, failure and exception callbacks just
     * toast.
     */
    private void cancelReceiverOrder() {
        try {

            Map<String, Object> data = new HashMap<>();
            data.put("orderid", orderDetail.id);
            data.put("reason", "");
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_CANCEL, data, new SimpleResultListener<GoodsInit>() {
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
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showTextToast(activity,msg);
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

    /** 防止多次点击 */
    private boolean isConfirmingBuyOrder = false;
    /**
     * Set before the sign-confirm request and cleared in each of its four callbacks, so further
     * confirm taps do nothing while a request is pending.
     */
    private boolean isConfirming = false;

    private void confirmCheckSign() {
        if (!isConfirming) {
            isConfirming = true;
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("orderid", orderDetail.id);
                data.put("content", "");
                RequestApi.postCommon(activity, Constant.URL.GOODS_TRADE_CONFIRM, data, new SimpleResultListener<GoodsInit>() {
                    @Override
                    public void onSuccess(GoodsInit obj) {
                        // Cleared before the null check, so a null success result still allows
                        // another attempt.
                        isConfirming = false;
                        if (obj != null) {
                            onRefresh();
                            mInfoDialog.dismiss();
                            ToastUtils.showTextToast(activity, "确认签收成功");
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
     * Generic poster used for the rating; isFresh decides whether success refreshes the host. The
     * rating dialog is dismissed only on a non-null success result, so it stays open with its
     * input after an error.
     */
    private void commit(String url, Map<String, Object> data,
                        final String info, final boolean isFresh) {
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
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showTextToast(activity,msg);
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
     * Only forwards to the listener registered through setOrderDetailIntf.
     */
    private void onRefresh() {
        if (mDetailIntf != null) {
            mDetailIntf.onRefresh();
        }
    }

    public void setOrderDetailIntf(OrderDetailIntf l) {
        mDetailIntf = l;
    }

    /**
     * Implemented by the host to reload the order after an action succeeds.
     */
    public interface OrderDetailIntf {
        public abstract void onRefresh();
    }

    /**
     * Built on the first showListDialog call and reused afterwards. Every receiveOrder callback
     * dismisses it, so receiveOrder relies on showListDialog having run first.
     */
    private OrderInfoDialog mReceiveOrderMentionDlg;

    public void showListDialog() {

        String strContent = "";
        // substring(0, 16) keeps the first 16 characters of the queue start time; for a yyyy-MM-dd
        // HH:mm:ss value, that is everything up to the minutes. A null time or a string shorter
        // than 16 characters throws before the dialog appears.
        strContent = strContent + "本单需在【"
                + orderDetail.queue_start_time.substring(0, 16) + "】前到达排队地点,请注意好时间";

        if (mReceiveOrderMentionDlg == null) {
            mReceiveOrderMentionDlg = new OrderInfoDialog(activity);
        }
        mReceiveOrderMentionDlg.init("捎货提醒您", Html.fromHtml(strContent)
                .toString());
        mReceiveOrderMentionDlg.setButtonText("放弃", "确认接单");
        mReceiveOrderMentionDlg.setOnDialogListener(new OnDialogListener() {

            @Override
            public void dialog(Bundle bundle) {
                // Confirm only starts the request; the dialog is closed by whichever receiveOrder
                // callback fires.
                receiveOrder(orderDetail.id);
            }

            @Override
            public void cancel(String data) {

            }
        });
        mReceiveOrderMentionDlg.show();

    }

    /**
     * Sends the accept request with the cached position, using ResultListener with an Order result
     * object. Each of the four callbacks closes the reminder dialog, and only success refreshes
     * the host.
     */
    public void receiveOrder(String id) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("orderid", id);
            data.put("lng", TGApplication.getInstance().getLongitude());
            data.put("lat", TGApplication.getInstance().getLatitude());
            RequestApi.postCommon(activity, Constant.URL.GOODS_SHIPPER_ACCEPT, data, new ResultListener<Order>() {
                @Override
                public void onSuccess(Order obj) {
                    mReceiveOrderMentionDlg.dismiss();
                    ToastUtils.showTextToast(activity, "接单成功");
                    onRefresh();
                }

                @Override
                public void onSuccess(int code, String msg) {
                    mReceiveOrderMentionDlg.dismiss();
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showTextToast(activity,msg);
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
     * On success it shows info, sets RESULT_OK and finishes the host activity, whatever object
     * came back. The other callbacks only toast and keep the screen open.
     */
    private void DeleteOrder(String url, Map<String, Object> data,
                             final String info) {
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
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showTextToast(activity,msg);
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
     * 获取二进制位某一位的值，注意是二进制位，即1是取整数二进制位中的第1位(从右数),而不是整数值1
     *
     * @param val
     * @param pos 位置
     * @return 指定位置的二进制位值，0或1
     */
    private static int calBitValInPos(int val, int pos) {
        // pos counts from zero here: 1 << 1 is 2, so pos 1 tests the bit worth 2. For example, val
        // 6 (binary 110) & 2 = 2, returned as 1; val 5 (binary 101) & 2 = 0, returned as 0.
        val &= 1 << pos;
        // Any non-zero mask result is turned into 1, so callers can compare with == 1.
        if (val != 0)
            val = 1;

        return val;
    }
}
