/*
 * Shows the payment screen for one order and submits its payment. onCreate injects the views and
 * reads the voucher ratio. initView reads the order id, origin and kind from the Intent, and
 * prePay fetches the amounts, balance and channel switches from the server. Each click on the
 * balance or channel checkboxes, and each coupon coming back from MyCouponActivity, updates shared
 * fields and calls showMoney. showMoney recomputes the amount due in fen and lets
 * setPayButtonStatus enable or disable submit. Submit runs pay, which posts the choices and then
 * hands off to Alipay or WeChat, or goes straight to the result page when no signature comes back.
 */
package com.daldanex.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.OrderPrePay;
import com.daldanex.bean.Pay;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.pay.alipay.AlipayUtil;
import com.daldanex.ui.activity.cash.MyCouponActivity;
import com.daldanex.ui.activity.cash.RepayResultActivity;
import com.daldanex.ui.activity.me.MyBangBanOrderDetailActivity;
import com.daldanex.ui.activity.me.MyCombinedOrderDetailActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.utils.CommonUtils;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;
import com.daldanex.view.TextArrawView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class OrderPayActivity extends BaseActivity {

    @ViewInject(R.id.tv_order_pay_info)
    private TextView tv_order_pay_info;
    @ViewInject(R.id.tv_no_paymethod)
    private TextView tv_no_paymethod;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.tv_select_coupon)
    private TextView tv_select_coupon;
    @ViewInject(R.id.tv_canuse_coupon)
    private TextView tv_canuse_coupon;

    @ViewInject(R.id.ll_pay_method)
    private LinearLayout ll_pay_method;
    @ViewInject(R.id.ll_needpay_extra)
    private LinearLayout ll_needpay_extra;
    @ViewInject(R.id.rl_repay_wechat)
    private RelativeLayout rl_repay_wechat;
    @ViewInject(R.id.rl_repay_alipay)
    private RelativeLayout rl_repay_alipay;
    private Context mContext;
    @ViewInject(R.id.tav_order_fee)
    private TextArrawView tav_order_fee;//订单费用
    @ViewInject(R.id.tav_shifujine)
    private TextArrawView tav_shifujine;
    @ViewInject(R.id.tav_account_coupon)
    private TextArrawView tav_account_coupon;

    private int defaultCheck = 0;//0=default未选择 1=支付宝 2=微信

    @ViewInject(R.id.tv_yue_total)
    private TextView tv_yue_total;
    @ViewInject(R.id.tv_yu_e_pay_amount)
    private TextView tv_yu_e_pay_amount;
    @ViewInject(R.id.tv_need_pay_extra)
    private TextView tv_need_pay_extra;
    @ViewInject(R.id.rl_pay_yu_e)
    private RelativeLayout rl_pay_yu_e;
    @ViewInject(R.id.rl_coupon)
    private RelativeLayout rl_coupon;
    @ViewInject(R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(R.id.iv_title_left)
    private ImageView iv_title_left;


    @ViewInject(R.id.cb_pay_yu_e)
    private CheckBox cb_pay_yue_e;

    @ViewInject(R.id.cb_repay_wechat_check)
    private CheckBox cb_repay_wechat_check;
    @ViewInject(R.id.cb_repay_alipay_check)
    private CheckBox cb_repay_alipay_check;

    @ViewInject(R.id.iv_repay_alipay_icon)
    private ImageView iv_repay_alipay_icon;
    @ViewInject(R.id.iv_repay_wechat_icon)
    private ImageView iv_repay_wechat_icon;

    /**
     * Built lazily by showConfirmDialog and set to null only when the user chooses to leave, so
     * the same dialog is reused across back presses.
     */
    private AlertDialog confirmDialog;
    private String FromActivity, order_id;
    /**
     * Order kind from the Intent extra "order_kind", 0 when absent. It is passed on unchanged to
     * AlipayUtil, to the WeChat globals and to the result page.
     */
    private int mIntOrderKind;

    private IWXAPI api;
    /**
     * Set from the server's pay switches in prePay. setPayButtonStatus reads them to decide which
     * checkbox must be ticked before submit is allowed.
     */
    private boolean bAliPayClosed = false, bWxPayClosed = false;
    /**
     * Static, so every instance shares the last ratio read in onCreate. prePay multiplies the
     * voucher-eligible amount by it.
     */
    private static float VOUCH_MAX;
    /**
     * Amount actually due in fen after the coupon. It is recomputed on each showMoney call and
     * only read there.
     */
    private int shifujine = 0;

    /**
     * Coupon id that pay sends as "card" when it is non-empty. It is also handed to
     * MyCouponActivity so the current selection can be shown there.
     */
    private String cardNumber = null;
    private double cardNumberMoney = 0;
    private boolean isUseYuE = true;//是否使用余额支付
    private boolean isUseCoupon = true;//是否使用优惠券
    /**
     * Request code for MyCouponActivity; onActivityResult matches on it to read the chosen coupon.
     */
    private int reqCard = 21;
    /**
     * Upper bound for the coupon discount, set in prePay only when the order has voucher money. It
     * is compared against the returned card_money.
     */
    private Double canUseMoney = 0d;
    private int couponUseMoney = 0;//如果使用了优惠券。这个就是优惠券的金额
    private int orderBalance = 0;//最大可用余额
    private int orderAmount = 0;//订单总价，用来传给支付和余额支付用的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        ViewUtils.inject(this);
        mContext = this;
        // Read from preferences under "common_const_vouch_max", with 0.5 when nothing is stored.
        VOUCH_MAX = PreferencesUtils.getFloat(this, "common_const_vouch_max", 0.5f);//最大可用比例
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the confirm dialog decides whether the page finishes.
        showConfirmDialog();
    }

    /**
     * xUtils binds this handler to the listed view ids. An id with no matching case in the switch
     * below does nothing.
     */
    @OnClick({2131559155, 2131559158, 2131559145, 2131558840, 2131559137, 2131559143, 2131559157, 2131559160,
            2131558656, 2131559149})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                showConfirmDialog();
                break;

            case R.id.btn_submit:
                // isFastDoubleClick drops a second tap that comes right after the first, so pay is
                // not posted twice.
                if (!CommonUtils.isFastDoubleClick()) {// 防止重复提交订单
                    // Closes the detail screen named by the "from" extra before paying. For
                    // "MyOrderDetailActivity" both the single and the combined order detail
                    // screens are finished.
                    if ("MyOrderDetailActivity".equals(FromActivity)) {// 销毁标识
                        TGApplication.getInstance().finishActivity(MyOrderDetailActivity.class);
                        TGApplication.getInstance().finishActivity(MyCombinedOrderDetailActivity.class);
                    } else if ("MyBangBanOrderDetailActivity".equals(FromActivity)) {
                        TGApplication.getInstance().finishActivity(MyBangBanOrderDetailActivity.class);
                    }
                    pay();
                }
                break;

            case R.id.rl_coupon:// 使用优惠券
                // Passes the current coupon id and the cap so the coupon list can show the
                // selection and limit choices. The answer comes back through onActivityResult with
                // reqCard.
                Intent mIntent = new Intent(this, MyCouponActivity.class);
                Log.e("canUseMoney", String.valueOf(canUseMoney));
                Bundle bundle = new Bundle();
                bundle.putString("selected_coupons", cardNumber);
                bundle.putDouble("can_use_coupons", canUseMoney);
                mIntent.putExtra("fromOrderPay", bundle);
                startActivityForResult(mIntent, reqCard);
                break;
            case R.id.rl_pay_yu_e:
            case R.id.cb_pay_yu_e:
                // Checking the balance clears both channel checkboxes and resets defaultCheck.
                if (cb_pay_yue_e.isChecked()) {
                    isUseYuE = true;
                    defaultCheck = 0;
                    /**
                     * 选择余额支付时取消第三方支付的选中
                     */
                    if (cb_repay_alipay_check.isChecked()) {
                        cb_repay_alipay_check.setChecked(false);
                    }
                    if (cb_repay_wechat_check.isChecked()) {
                        cb_repay_wechat_check.setChecked(false);
                    }
                } else {
                    // Unticking balance leaves both channel checkboxes as they are. showMoney then
                    // shows the whole shifujine as the amount to pay by channel.
                    isUseYuE = false;
                }
                showMoney();
                break;

            case R.id.rl_repay_alipay:
            case R.id.cb_repay_alipay_check:
                // Ticking one channel always unticks the other, so at most one third-party channel
                // is ticked at a time. Unlike the balance branch, it does not touch the balance
                // checkbox.
                if (!cb_repay_alipay_check.isChecked()) {// 选择支付宝
                    cb_repay_alipay_check.setChecked(true);
                    cb_repay_wechat_check.setChecked(false);
                    defaultCheck = 1;//选择支付宝后这个元素变成此值
                    showMoney();
                } else {
                    cb_repay_alipay_check.setChecked(false);
                    showMoney();
                }
                break;

            case R.id.rl_repay_wechat:
            case R.id.cb_repay_wechat_check:
                if (!cb_repay_wechat_check.isChecked()) {// 选择微信
                    cb_repay_wechat_check.setChecked(true);
                    cb_repay_alipay_check.setChecked(false);
                    defaultCheck = 2;//选择微信后这个元素变成此值
                    showMoney();
                } else {
                    cb_repay_wechat_check.setChecked(false);
                    showMoney();
                }
                break;
        }
    }

    private void showConfirmDialog() {
        // The first call builds and wires the dialog. Later calls only show it again until the
        // leave button clears the field.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this).create();
            // show() runs before the window's content view is replaced, because AlertDialog sets
            // up its own layout when first shown and would otherwise cover dt_dialog.
            confirmDialog.show();
            View view = LayoutInflater.from(this).inflate(R.layout.dt_dialog, null);
            confirmDialog.getWindow().setContentView(view);
            TextView tv_message = (TextView) view.findViewById(R.id.tv_dialog_content);
            Button btn_pay_now = (Button) view.findViewById(R.id.ll_image_confirm);
            Button btn_pay_later = (Button) view.findViewById(R.id.ll_image_cancel);
            tv_message.setText(getResources().getString(R.string.order_no_pay_confirm_info));
            btn_pay_now.setText(getResources().getString(R.string.order_pay_now));
            btn_pay_later.setText(getResources().getString(R.string.order_pay_later));
            btn_pay_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Clearing the field makes the next back press build a fresh dialog. The
                    // pay-now button only dismisses, so its dialog is reused through the else
                    // branch.
                    confirmDialog = null;
                    finish();
                }
            });
            btn_pay_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        } else {
            confirmDialog.show();
        }
    }


    /**
     * Decides, from the two closed flags and the checkboxes, whether submit is enabled and which
     * notice shows. With both channels closed, submit is disabled whatever is ticked; otherwise it
     * needs a ticked checkbox for an open channel. It is called only from showMoney when some
     * amount must go through a channel, so a balance that covers the order never reaches it.
     */
    private void setPayButtonStatus() {
        //判断是否显示支付按钮：
        if (bAliPayClosed && bWxPayClosed) {//第三方全关闭
            btn_submit.setEnabled(false);
            ll_pay_method.setVisibility(View.GONE);
            tv_no_paymethod.setVisibility(View.VISIBLE);
            tv_no_paymethod.setText("支付渠道故障，暂不能支付，请稍后再试");
        } else {
            // Only the open channel's checkbox counts here, because prePay hides the closed
            // channel's row.
            if (bAliPayClosed && !bWxPayClosed) {//仅支付宝关闭
                if (!cb_repay_wechat_check.isChecked()) {
                    tv_no_paymethod.setVisibility(View.VISIBLE);
                    tv_no_paymethod.setText("请选择支付方式完成付款");
                    btn_submit.setEnabled(false);
                } else {
                    tv_no_paymethod.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                }
            }
            if (bWxPayClosed && !bAliPayClosed) {//仅微信关闭
                if (!cb_repay_alipay_check.isChecked()) {
                    tv_no_paymethod.setVisibility(View.VISIBLE);
                    tv_no_paymethod.setText("请选择支付方式完成付款");
                    btn_submit.setEnabled(false);
                } else {
                    tv_no_paymethod.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                }
            }

            // With both channels open, either ticked checkbox is enough to enable submit.
            if (!bAliPayClosed && !bWxPayClosed) {//第三方只要确认一个就可以了
                if (!cb_repay_alipay_check.isChecked() && !cb_repay_wechat_check.isChecked()) {
                    tv_no_paymethod.setVisibility(View.VISIBLE);
                    tv_no_paymethod.setText("请选择支付方式完成付款");
                    btn_submit.setEnabled(false);
                } else {
                    tv_no_paymethod.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                }
            }
        }
    }

    /**
     * 中间界面信息切换
     */

    private void showMoney() {
        // orderBalance and orderAmount are in fen; fen2yuanpre formats them for display.
        tv_yue_total.setText("捎货余额" + Utils.fen2yuanpre(orderBalance));//显示余额
        tv_yu_e_pay_amount.setText(Utils.fen2yuanpre(orderAmount));

        if (isUseCoupon) {
            // The coupon is subtracted only while isUseCoupon holds. onActivityResult clears that
            // flag when no card comes back, so a stale couponUseMoney is then ignored.
            shifujine = orderAmount - couponUseMoney;
        } else {
            shifujine = orderAmount;
        }
        tav_shifujine.setText(null, Utils.fen2yuanpre(shifujine));//显示实付金额
        // Example: orderAmount 1000, couponUseMoney 200 and balance 500 give shifujine 800 and
        // needpay_extra 300. The extra row then shows 300 and the balance line deducts the whole
        // 500. With a balance of 1000, needpay_extra is -200, the extra row hides and the balance
        // line deducts 800.
        int needpay_extra = shifujine - orderBalance; // 用分来计算

        if (isUseYuE) {// 选择余额支付
            tv_yu_e_pay_amount.setVisibility(View.VISIBLE);
            if (needpay_extra > 0) {//订单金额大于余额，需要补差价显示tv补差价
                ll_needpay_extra.setVisibility(View.VISIBLE);    //显示tv补差价
                tv_need_pay_extra.setText(Utils.fen2yuanpre(needpay_extra));
                tv_yu_e_pay_amount.setText("-¥" + Utils.fen2yuan(orderBalance));
                setPayButtonStatus();
            } else {//扣余额之后不需要补差价
                ll_needpay_extra.setVisibility(View.GONE);//隐藏tv补差价
                tv_yu_e_pay_amount.setText("-¥" + Utils.fen2yuan(shifujine));
                // The balance alone covers the amount due, so submit is enabled without asking for
                // a channel, and the channel notice is hidden.
                btn_submit.setEnabled(true);
                tv_no_paymethod.setVisibility(View.GONE);
            }
        } else {//不使用余额
            // Without the balance, the whole shifujine must be paid by channel, so it is shown as
            // the extra.
            ll_needpay_extra.setVisibility(View.VISIBLE);   //显示tv补差价
            tv_need_pay_extra.setText(Utils.fen2yuanpre(shifujine));
            tv_yu_e_pay_amount.setVisibility(View.GONE);
            setPayButtonStatus();
        }
    }

    private void initView() {
        try {
            tv_title_center.setVisibility(View.VISIBLE);
            tv_title_center.setText("订单支付");
            // The Intent extras "from", "order_id" and "order_kind" drive the origin cleanup in
            // onClick, every server request and the hand-off to the result screens.
            FromActivity = getIntent().getStringExtra("from");//来源页面
            order_id = getIntent().getStringExtra("order_id");//订单id
            mIntOrderKind = getIntent().getIntExtra("order_kind", 0);
            tv_order_pay_info.setText("订单号：" + Utils.orderNumberFromat(order_id));
            cb_repay_alipay_check.setChecked(false);//初始化不选中
            cb_repay_wechat_check.setChecked(false);//初始化不选中
            // prePay answers asynchronously. Until it does, the amounts stay 0 and the page shows
            // zero values.
            prePay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交支付请求
     */
    private void pay() {
        try {
            Map<String, Object> data = new HashMap<>();
            ToastUtils.showLoadingDialog(mContext, false);
            // Maps defaultCheck to the server's payment code: 1 gives "6", 2 gives "5", and
            // anything else, including the balance-only 0, gives "1".
            if (defaultCheck == 1) {
                data.put("payment", "6");
            } else if (defaultCheck == 2) {
                data.put("payment", "5");
            } else {
                data.put("payment", "1");
            }
            data.put("orderid", order_id);//订单ID
            // The full order total in fen, not shifujine. The coupon and balance choices travel as
            // separate fields.
            data.put("amount", orderAmount);//支付金额

            //是否使用余额
            if (isUseYuE) {
                data.put("balance", "ON");
            } else {
                data.put("balance", "OFF");
            }

            //是否使用优惠券
            if (!TextUtils.isEmpty(cardNumber)) {
                // "card" is left out when no coupon is chosen, so the server sees no coupon at
                // all.
                data.put("card", cardNumber);
            }
            RequestApi.postCommon(this, Constant.URL.GOODS_PAY_DO, data,
                    new SimpleResultListener<Pay>() {
                        @Override
                        public void onSuccess(Pay obj) {
                            if (obj != null) {
                                // A sign in query means the server expects a third-party payment.
                                // A pay value other than "6" or "5" starts nothing here.
                                if (obj.query.sign != null) {
                                    if ("6".equals(obj.pay)) {  //6是支付宝支付
                                        AlipayUtil alipayUtil = new AlipayUtil(OrderPayActivity.this, obj, true, mIntOrderKind);
                                        alipayUtil.pay();
                                    } else if ("5".equals(obj.pay)) {//微信支付
                                        weixinPay(obj);
                                    }
                                } else { //没有签名说明已用余额支付，跳到支付结果页面
                                    ToastUtils.showTextToast(OrderPayActivity.this, "支付成功");
                                    Intent mIntent = new Intent(OrderPayActivity.this, RepayResultActivity.class);   //支付结果页面
                                    mIntent.putExtra("money", orderAmount+"");
                                    mIntent.putExtra("orderid", obj.id);
                                    mIntent.putExtra("create_order", true);
                                    mIntent.putExtra("success", true);
                                    mIntent.putExtra("order_kind", mIntOrderKind);
                                    // Request code 11: onActivityResult finishes this page when
                                    // the result screen returns RESULT_OK.
                                    startActivityForResult(mIntent, 11);
                                }
                            }
                            // Runs after any hand-off and also when obj is null, so this callback
                            // always closes the loading dialog.
                            ToastUtils.cancelLoadingDialog();   //取消loading
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.cancelLoadingDialog();//取消loading
                            ToastUtils.showTextToast(mContext, "支付请求失败,请稍候再试");
                        }

                        @Override
                        public void onSuccess(int code, String msg) {
                            ToastUtils.cancelLoadingDialog();//取消loading
                            ToastUtils.showTextToast(mContext, msg);
                        }

                        @Override
                        public void onException(String exception) {
                            ToastUtils.cancelLoadingDialog();//取消loading
                            ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
                        }

                    }, new Pay());
        } catch (Exception e) {
            // Errors thrown while building or posting the request close the loading dialog, just
            // as the failure callbacks do.
            ToastUtils.cancelLoadingDialog();//取消loading
            ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
            e.printStackTrace();
        }
    }

    /**
     * Loads amounts, balance, voucher limit and channel switches for the order, then redraws
     * through showMoney(). onFailure and onException disable the pay button and show a notice;
     * the page keeps its zero defaults.
     */
    public void prePay() {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("orderid", order_id);
            RequestApi.postCommon(this, Constant.URL.GOODS_SHIPPER_ORDER_PREPAY, data, new SimpleResultListener<OrderPrePay>() {
                @Override
                public void onSuccess(OrderPrePay obj) {
                    if (obj != null) {
                        //预支付信息
                        int order_amount = obj.amount;
                        // All three values come in fen from the prepay response.
                        int order_use_voucher_amount = obj.use_voucher_amount;
                        int order_voucher_amount = obj.voucher_amount;
                        // Example: amount 1000, use_voucher_amount 200 and VOUCH_MAX 0.5 give 400.
                        // With voucher_amount 300, the next check lowers the limit to 300.
                        double canuse_voucher = (order_amount - order_use_voucher_amount) * VOUCH_MAX;  //按最大可用比例计算可用优惠券金额
                        if (order_voucher_amount < canuse_voucher) {
                            canuse_voucher = order_voucher_amount;
                        }
                        //也是初始化显示中间界面的选择优惠券/无可用优惠券。
                        if (order_voucher_amount == 0) {
                            tv_select_coupon.setText("无可用优惠券");
                            tv_select_coupon.setOnClickListener(null);
                            tv_canuse_coupon.setVisibility(View.GONE);
                        } else {
                            tv_select_coupon.setText("去使用");
                            tv_canuse_coupon.setVisibility(View.VISIBLE);
                            tv_canuse_coupon.setText("本单可用" + Utils.moneyFormat(canuse_voucher) + "元");
                            canUseMoney = Double.valueOf(Utils.moneyFormat(canuse_voucher));
                        }
                        //显示中间订单费用
                        tav_order_fee.setText(null, "" + Utils.fen2yuanpre(obj.amount));
                        //显示中间剩余余额
                        orderBalance = obj.balance;
                        orderAmount = obj.amount;
                        //显示阿里支付，微信支付是否可用
                        if (obj.pay_switch.app_alipay == 1) {
                            bAliPayClosed = true;   //true==1支付宝支付是关闭状态
                            rl_repay_alipay.setVisibility(View.GONE);
                        } else {//=0支付宝支付可用的
                            bAliPayClosed = false;
                            rl_repay_alipay.setVisibility(View.VISIBLE);
                            ll_pay_method.setVisibility(View.VISIBLE);
                        }
                        if (obj.pay_switch.app_wxpay == 1) {
                            bWxPayClosed = true; //true==1微信支付是关闭状态
                            rl_repay_wechat.setVisibility(View.GONE);
                        } else {//=0微信支付可用的
                            bWxPayClosed = false;
                            rl_repay_wechat.setVisibility(View.VISIBLE);
                            ll_pay_method.setVisibility(View.VISIBLE);
                        }
                        //支付宝和微信支付都关闭的
                        if (bAliPayClosed && bWxPayClosed) {
                            ll_pay_method.setVisibility(View.GONE);
                            defaultCheck = 0;
                        } else {
                            ll_pay_method.setVisibility(View.VISIBLE);
                            tv_no_paymethod.setVisibility(View.GONE);
                        }
                        // Redraws the amounts and the button state only after the balance, amount
                        // and switches are stored.
                        showMoney();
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
                    btn_submit.setEnabled(false);
                    ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
                }

                @Override
                public void onException(String exception) {
                    btn_submit.setEnabled(false);
                    ToastUtils.showTextToast(mContext, "网络异常,请稍候再试");
                }
            }, new OrderPrePay());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *这个是使用优惠券返回后的界面要显示的展示。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == reqCard && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            cardNumber = bundle.getString("card");
            // An empty card means the user cleared the coupon. isUseCoupon false makes showMoney
            // ignore couponUseMoney, which keeps its last value.
            if (TextUtils.isEmpty(cardNumber)) {//传过来的优惠券号
                isUseCoupon = false;
                tv_select_coupon.setText("去使用");
                tav_account_coupon.setVisibility(View.GONE);
                showMoney();
            } else {
                cardNumber = bundle.getString("card");
                // Drops the last character of the returned string. What remains is the coupon id
                // that pay sends.
                cardNumber = cardNumber.substring(0, cardNumber.length() - 1);//优惠券号
                cardNumberMoney = bundle.getDouble("card_money");//优惠券多少钱
                // The chosen amount is capped at canUseMoney, and both are treated as yuan and
                // turned into fen, rounded to the nearest fen: 3.5 becomes 350.
                if (cardNumberMoney > canUseMoney) {//和可用优惠券进行比较,使用优惠券金额不能大于可用优惠券
                    couponUseMoney = (int) Math.round(canUseMoney * 100);
                } else {
                    couponUseMoney = (int) Math.round(cardNumberMoney * 100);
                }
                tav_account_coupon.setVisibility(View.VISIBLE);
                tav_account_coupon.setText(null, "-" + Utils.fen2yuanpre(couponUseMoney));
                tv_select_coupon.setText(Utils.fen2yuanpre(couponUseMoney));
                isUseCoupon = true;
                showMoney();
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // When the result page started by pay returns OK, this screen closes too.
            finish();
        }
        // super is called last for every request code, after this page has handled its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void weixinPay(Pay pay) {
        // Creates the WeChat API with the appid from the server and registers it before any
        // request is sent.
        api = WXAPIFactory.createWXAPI(this, pay.query.appid);
        api.registerApp(pay.query.appid);
        /**
         * 保存微信支付信息到全局变量
         */
        TGApplication.getInstance().setWeixinAppid(pay.query.appid);
        TGApplication.getInstance().setWeixinPayAmount("" + orderAmount);
        TGApplication.getInstance().weixinPayForm = true;
        TGApplication.getInstance().weixinPayOrderId = pay.id;
        TGApplication.getInstance().weiXinPayOrderKind = mIntOrderKind;
        if (api.isWXAppInstalled()) /* 检测是否安装微信 */ {
            if (!api.isWXAppSupportAPI()) /* 检测微信支持与否 */ {
                ToastUtils.showTextToast(this, "当前版本不支持支付功能");
                return;
            }
        } else {
            ToastUtils.showTextToast(this, "没有安装微信");
            return;
        }
        // Copies each signed field from the server's query unchanged into the request; package2
        // fills packageValue.
        PayReq req = new PayReq();
        req.appId = pay.query.appid;
        req.partnerId = pay.query.partnerid;
        req.prepayId = pay.query.prepayid;
        req.nonceStr = pay.query.noncestr;
        req.timeStamp = pay.query.timestamp;
        req.packageValue = pay.query.package2;
        req.sign = pay.query.sign;
        api.sendReq(req);
    }

}
