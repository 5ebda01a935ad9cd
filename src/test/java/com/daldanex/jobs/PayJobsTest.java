/*
 * Drives the app's pay screens under Robolectric against stub servers that are started once for
 * the class, then checks both what the screens and toasts show and what the stub holds afterwards.
 * Most tests start from payScreen, which logs in, sets the stub balance, places an errand through
 * the API and walks the order list to the pay screen. Each test uses its own phone number, so its
 * account and orders stay apart from the others' on the shared stub. Orders are fetched before
 * paying and their fields read after, so the assertions rely on the stub updating that same order
 * object.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static com.daldanex.jobs.PayJobsSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.cash.MyCouponActivity;
import com.daldanex.ui.activity.cash.RepayResultActivity;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.order.OrderPayActivity;
import com.daldanex.ui.activity.order.TipFeePayActivity;
import com.daldanex.ui.activity.order.TipFeePayResultActivity;
import com.daldanex.utils.CommonUtils;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.main.Orders;

/** Paying an order from the balance with coupons, by Alipay and WeChat Pay, and adding a tip. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @BeforeClass
    public static void servers() {
        // Runs once for the whole class; every test below shares the servers it starts.
        Host.start();
    }

    /** Each test is a fresh app process: a last-tap time left by another test (on its own clock) is not this one's. */
    @Before
    @After
    public void freshTapGuard() {
        // Runs both before and after each test, so the static field is zero when a test starts and
        // is left at zero for whatever runs next.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
    }

    /** Places an order and opens its pay screen from the order list's "去支付". */
    private static OrderPayActivity payScreen(String phone, int balance) {
        MainActivity main = Host.login(phone);
        // The balance is set on the stub account after login but before the pay screen opens, so
        // the screen reads this value when it loads.
        Host.main.account(phone).balance = balance;
        // The order is placed by a direct API call, not through the form; its id is not kept, and
        // callers fetch it with lastOrder.
        PayJobsSupport.placeErrand(main, phone, "文件");
        MyOrderActivity list = PayJobsSupport.orderList(main);
        waitText(list, "去支付").performClick();
        OrderPayActivity pay = Host.nextOf(OrderPayActivity.class);
        // The balance label is the sign that the pay screen has loaded the account, so the
        // callers' checks on ticks and channels see a settled screen.
        Host.waitFor(() -> Host.texts(decor(pay)).stream().anyMatch(t -> t.contains("余额¥")));
        return pay;
    }

    /** A coupon and the ticked balance pay the order; a second coupon over the order's limit is refused. */
    @Test
    public void payWithBalanceAndCoupon() {
        String phone = "13815000001";
        Host.main.addCoupon(phone, 500, 10);
        OrderPayActivity pay = payScreen(phone, 5000);
        Orders.Order order = PayJobsSupport.lastOrder();
        assertTrue(Host.texts(decor(pay)).contains("本单可用5.00元"));
        assertTrue("the balance is ticked", ((CheckBox) pay.findViewById(R.id.cb_pay_yu_e)).isChecked());

        pay.findViewById(R.id.rl_coupon).performClick();
        MyCouponActivity coupons = Host.nextOf(MyCouponActivity.class);
        Host.waitFor(() -> coupons.findViewById(R.id.lv_listview) != null
                && ((ListView) coupons.findViewById(R.id.lv_listview)).getCount() == 3);
        ListView lv = coupons.findViewById(R.id.lv_listview);
        // The first tap picks a coupon and covers the order's 5.00 limit; the second tap would go
        // over it and is refused with the toast.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 0);
        assertEquals("本单优惠金额己达上限", Host.toast("本单优惠金额己达上限"));
        coupons.findViewById(R.id.tv_title_right).performClick();
        ShadowActivity sc = shadowOf(coupons);
        // Robolectric does not carry the coupon screen's result back on its own, so its result
        // code and intent are handed to the pay screen here.
        shadowOf(pay).receiveResult(new Intent(pay, MyCouponActivity.class), sc.getResultCode(), sc.getResultIntent());
        // The order costs 10.00 (the fee total checked at the end), so the 5.00 coupon shows as
        // -¥5.00 and leaves ¥5.00 to pay.
        assertTrue(Host.texts(decor(pay)).containsAll(java.util.List.of("-¥5.00", "¥5.00")));

        pay.findViewById(R.id.btn_submit).performClick();
        RepayResultActivity result = Host.nextOf(RepayResultActivity.class);
        assertEquals("支付成功", Host.toast("支付成功"));
        String info = ((TextView) result.findViewById(R.id.tv_repay_info)).getText().toString();
        assertTrue(info, info.startsWith("恭喜您！订单" + order.id + "支付成功，安心等待") && info.endsWith("人接单吧！"));
        assertEquals(2, order.stat);
        assertEquals(500, order.paidCoupon);
        // 5000 minus the 500 fen left after the coupon comes to 4500: the ticked balance paid the
        // rest and no channel was used.
        assertEquals(4500, Host.main.account(phone).balance);
        assertEquals(1, Host.main.account(phone).coupons.stream().filter(c -> c.orderId == order.id).count());
        // The paid order's fee rows add up to its 合计, the coupon not among them
        result.findViewById(R.id.btn_right).performClick();
        // "10.00 1000": the detail's total is 10.00 and its rows add up to 1000 fen, so the
        // 500-fen coupon is not one of the fee rows.
        PlaceOrderJobsTest.feesAddUp(PayJobsSupport.loadedDetail(), "10.00 1000");
    }

    /** A balance short of the amount asks for a channel; Alipay answers unpaid and the order stays unpaid. */
    @Test
    public void alipayAnswersUnpaid() {
        String phone = "13815000002";
        // A balance of 300 fen is too little to pay the order, so the screen selects no method and
        // leaves submit disabled.
        OrderPayActivity pay = payScreen(phone, 300);
        Orders.Order order = PayJobsSupport.lastOrder();
        assertEquals("请选择支付方式完成付款", ((TextView) pay.findViewById(R.id.tv_no_paymethod)).getText().toString());
        assertFalse(pay.findViewById(R.id.btn_submit).isEnabled());

        pay.findViewById(R.id.rl_repay_alipay).performClick();
        assertTrue(pay.findViewById(R.id.btn_submit).isEnabled());
        pay.findViewById(R.id.btn_submit).performClick();
        RepayResultActivity result = Host.nextOf(RepayResultActivity.class);
        // The toast carries the status code that the payment client returned; the result screen
        // shows the failure text for the same order id.
        assertEquals("支付失败。交易状态码:6001", Host.toast("支付失败。交易状态码:6001"));
        assertEquals("很抱歉！订单" + order.id + "支付失败，请稍候重新支付！",
                ((TextView) result.findViewById(R.id.tv_repay_info)).getText().toString());
        // A failed channel payment leaves the order unpaid (stat 1) and spends none of the 300-fen
        // balance.
        assertEquals(1, order.stat);
        assertEquals(300, Host.main.account(phone).balance);

        // The left button on the failure screen opens the pay screen again for the same order.
        result.findViewById(R.id.btn_left).performClick();
        OrderPayActivity again = Host.nextOf(OrderPayActivity.class);
        assertTrue(Host.texts(decor(again)).contains("订单号：" + order.id));
    }

    /** WeChat Pay with WeChat not installed ends in the code's own message; nothing is paid. */
    @Test
    public void wechatNotInstalled() {
        String phone = "13815000003";
        // With a zero balance, only a channel can pay, so WeChat Pay is the one that is tried.
        OrderPayActivity pay = payScreen(phone, 0);
        Orders.Order order = PayJobsSupport.lastOrder();
        pay.findViewById(R.id.rl_repay_wechat).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        assertEquals("没有安装微信", Host.toast("没有安装微信"));
        assertEquals(1, order.stat);
        // The pay screen stays open after the toast, and the order is still unpaid.
        assertFalse(pay.isFinishing());
    }

    /** A paid order waiting for a courier gets a 3 yuan tip from the balance. */
    @Test
    public void addTip() {
        String phone = "13815000004";
        MainActivity main = Host.login(phone);
        Host.main.account(phone).balance = 2000;
        String id = PayJobsSupport.placeErrand(main, phone, "鲜花");
        PayJobsSupport.payFromBalance(main, phone, id);
        Orders.Order order = Host.main.order(id);
        // Amount and balance are read after the order has been paid, so the checks below measure
        // only what the tip changes.
        int amount = order.amount, balance = Host.main.account(phone).balance;

        MyOrderActivity list = PayJobsSupport.orderList(main);
        waitText(list, "加感谢费").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wv_tipfee_list)).setCurrentItem(3);
        dialog.findViewById(R.id.btn_confirm).performClick();
        TipFeePayActivity tipPay = Host.nextOf(TipFeePayActivity.class);
        waitText(tipPay, "-¥3.00");
        tipPay.findViewById(R.id.btn_submit).performClick();
        TipFeePayResultActivity result = Host.nextOf(TipFeePayResultActivity.class);
        assertNotNull(result);
        assertEquals("支付成功", Host.toast("支付成功"));
        assertEquals("恭喜您！订单" + id + "追加感谢费成功，安心等待揽货人接单吧！",
                ((TextView) result.findViewById(R.id.tv_repay_info)).getText().toString());
        assertEquals(300, order.tipFee);
        // The tip is added to the order's amount and taken from the balance, each by 300 fen.
        assertEquals(amount + 300, order.amount);
        assertEquals(balance - 300, Host.main.account(phone).balance);
    }

    /** Alipay picked, then the balance unticked and ticked again, which covers the order: the balance pays it. */
    @Test
    public void balanceTickedAfterAlipayPays() {
        String phone = "13815000005";
        OrderPayActivity pay = payScreen(phone, 5000);
        Orders.Order order = PayJobsSupport.lastOrder();
        pay.findViewById(R.id.rl_repay_alipay).performClick();
        CheckBox balance = pay.findViewById(R.id.cb_pay_yu_e);
        // Alipay is picked before the balance is unticked and ticked again; once ticked, a balance
        // of 5000 covers the order, so the Alipay tick is cleared.
        balance.performClick();
        assertFalse(balance.isChecked());
        balance.performClick();
        assertTrue(balance.isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_repay_alipay_check)).isChecked());

        pay.findViewById(R.id.btn_submit).performClick();
        Host.nextOf(RepayResultActivity.class);
        assertEquals("支付成功", Host.toast("支付成功"));
        assertEquals(2, order.stat);
        // The whole amount comes out of the balance, which shows that Alipay had no part in the
        // payment.
        assertEquals(5000 - order.amount, Host.main.account(phone).balance);
    }
}
