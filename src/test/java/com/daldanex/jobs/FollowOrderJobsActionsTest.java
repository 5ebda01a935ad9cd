/*
 * Drives the order list and order detail screens through cancelling, confirming receipt, rating,
 * complaining and deleting, each test with its own account against the stub servers started once
 * for the class. Each test first builds an order through PayJobsSupport, either by tapping through
 * the app or by calling a server URL directly. It then taps the screen's button, answers the
 * dialog found with inDialog, and checks the toast, the stub server's order and account records,
 * and what the list still shows.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static com.daldanex.jobs.PayJobsSupport.inDialog;
import static com.daldanex.jobs.PayJobsSupport.waitText;
import static com.daldanex.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.MyOrderActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.order.TakeOrderActivity;
import com.daldanex.utils.Constant;

import kankan.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.main.Orders;

/** Cancelling, confirming, rating, complaining about and deleting my orders. */
@RunWith(RobolectricTestRunner.class)
public class FollowOrderJobsActionsTest {

    /**
     * Runs once for the whole class, so every test shares one set of servers; the distinct phone
     * numbers keep their accounts and orders apart.
     */
    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /**
     * A paid order waiting for a courier is cancelled from the list and its fee goes back to the balance; the
     * order stays in the list of all orders, shown as cancelled with its delete button.
     */
    @Test
    public void cancelOrder() {
        String phone = "13815000201";
        MainActivity main = Host.login(phone);
        // Gives the account a balance before placing the order, so payFromBalance below has enough
        // to pay the fee.
        Host.main.account(phone).balance = 5000;
        String id = PayJobsSupport.placeErrand(main, phone, "文件");
        PayJobsSupport.payFromBalance(main, phone, id);
        MyOrderActivity list = PayJobsSupport.orderList(main);
        waitText(list, "取消订单").performClick();
        // The dialog quotes the fee actually paid, ￥10.00, taken from the order before anything is
        // cancelled.
        assertEquals("取消订单不可撤销，请谨慎操作。您支付的订单费用￥10.00，将按原路返回。",
                ((TextView) inDialog(R.id.tv_info)).getText().toString());
        inDialog(R.id.btn_ok).performClick();
        assertEquals("取消订单成功", Host.toast("取消订单成功"));
        // The stub server's record moves to status 7 once the cancel request is handled.
        assertEquals(7, Host.main.order(id).stat);
        // The balance is back to the 5000 set above, so the fee payFromBalance took was returned
        // in full.
        assertEquals(5000, Host.main.account(phone).balance);
        // The list refreshes asynchronously, so this polls until the row shows 删除 instead of
        // checking at once.
        assertTrue("the row stays, now offering 删除", Host.waitFor(() -> withText(decor(list), "删除") != null));
        assertTrue(withText(decor(list), "运单号: " + id) != null);
    }

    /** With no free cancellations left, a grabbed order can only be cancelled through customer service. */
    @Test
    public void cancelWithoutFreeCancellations() {
        String phone = "13815000202";
        MainActivity main = PayJobsSupport.carried(phone, "13815000203", 0, 1);
        Host.main.account(phone).level = 1;
        // With free cancellations at zero, the detail's cancel button opens the customer service
        // dialog rather than cancelling.
        Host.main.account(phone).freeCancels = 0;
        MyOrderDetailActivity detail = PayJobsSupport.openFirst(PayJobsSupport.orderList(main));
        waitText(detail, "取消订单").performClick();
        assertEquals("您当前免费取消订单次数已经用完，请联系客服取消订单。", ((TextView) inDialog(R.id.tv_info)).getText().toString());
        TextView ok = (TextView) inDialog(R.id.btn_ok);
        assertEquals("联系客服", ok.getText().toString());
        ok.performClick();
        assertEquals("4000000000", ((TextView) inDialog(R.id.tv_call_phonenum)).getText().toString());
        // Contacting customer service only shows its number; the order keeps its status 3 and is
        // not cancelled.
        assertEquals(3, PayJobsSupport.lastOrder().stat);
    }

    /** Confirming a delivered order finishes it and pays the courier. */
    @Test
    public void confirmReceipt() {
        String phone = "13815000204", courier = "13815000205";
        MainActivity main = PayJobsSupport.carried(phone, courier, 0, 3);
        Orders.Order order = PayJobsSupport.lastOrder();
        // The courier's balance is read before confirming, so the payout can be checked as a
        // difference.
        int before = Host.main.account(courier).balance;
        MyOrderActivity list = PayJobsSupport.orderList(main);
        waitText(list, "确认签收").performClick();
        String warning = ((TextView) inDialog(R.id.tv_info)).getText().toString();
        // Only the start and end of the warning are fixed; the middle varies with the order.
        assertTrue(warning, warning.startsWith("确认签收后，") && warning.endsWith("人，请谨慎操作。"));
        inDialog(R.id.btn_ok).performClick();
        assertEquals("确认签收成功", Host.toast("确认签收成功"));
        // This reads the same order object taken before the click, so the test relies on it being
        // the stub server's live record.
        assertEquals(6, order.stat);
        // The courier is paid exactly the order's amount, for example a balance of 0 plus an
        // amount of 1000 gives 1000.
        assertEquals(before + order.amount, Host.main.account(courier).balance);
    }

    /** A finished order is rated from its detail; without stars the dialog asks for them first. */
    @Test
    public void rateOrder() {
        String phone = "13815000206";
        MainActivity main = PayJobsSupport.carried(phone, "13815000207", 0, 3);
        Orders.Order order = PayJobsSupport.lastOrder();
        // Confirms receipt through the server directly so that the detail opens on a finished
        // order that offers rating.
        PayJobsSupport.call(main, phone, Constant.URL.GOODS_TRADE_CONFIRM, "orderid", "" + order.id);
        MyOrderDetailActivity detail = PayJobsSupport.openFirst(PayJobsSupport.orderList(main));
        View rate = detail.findViewById(R.id.btn_pingjia);
        // The rate button appears only after the detail has loaded the order, so the test waits
        // for it.
        Host.waitFor(() -> rate.getVisibility() == View.VISIBLE);
        rate.performClick();
        ((TextView) inDialog(R.id.et_pingjia)).setText("很快很好");
        inDialog(R.id.btn_right).performClick();
        assertEquals("请先选择评价等级", Host.toast("请先选择评价等级"));
        // Without stars nothing is sent: the toast asks for a rating and the rank stays 0.
        assertEquals(0, order.rank);

        ((RatingBar) inDialog(R.id.comment_ratingBar)).setRating(4);
        inDialog(R.id.btn_right).performClick();
        assertEquals("评价成功", Host.toast("评价成功"));
        assertEquals(4, order.rank);
        assertEquals("很快很好", order.rateContent);
        // After a successful rating the detail reloads and hides the button, which ends up GONE,
        // not just invisible.
        Host.waitFor(() -> rate.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, rate.getVisibility());
    }

    /** A complaint about a delivered order goes out with its type and text. */
    @Test
    public void complain() {
        String phone = "13815000208";
        MainActivity main = PayJobsSupport.carried(phone, "13815000209", 0, 3);
        Orders.Order order = PayJobsSupport.lastOrder();
        MyOrderActivity list = PayJobsSupport.orderList(main);
        waitText(list, "投诉").performClick();
        TakeOrderActivity take = Host.nextOf(TakeOrderActivity.class);
        // Tapping the way field opens the complaint type picker; the fourth entry, index 3, is the
        // type recorded as 速度太慢.
        take.findViewById(R.id.tav_order_sendway).performClick();
        ((WheelView) inDialog(R.id.wv_complain_type)).setCurrentItem(3);
        inDialog(R.id.btn_confirm).performClick();
        ((TextView) take.findViewById(R.id.et_order_content)).setText("送得太晚了");
        take.findViewById(R.id.btn_submit).performClick();
        assertEquals("投诉成功", Host.toast("投诉成功"));
        assertTrue(take.isFinishing());
        assertEquals(1, order.complaints);
        // The newest trace joins the chosen type in full-width brackets with the typed text.
        assertEquals("投诉（速度太慢）送得太晚了", order.traces.get(order.traces.size() - 1).content);
    }

    /** A cancelled order is deleted from the list after the confirmation and no longer shows. */
    @Test
    public void deleteOrder() {
        String phone = "13815000210";
        MainActivity main = Host.login(phone);
        String id = PayJobsSupport.placeErrand(main, phone, "文件");
        // Cancelled through the server first, because only a cancelled order's row offers 删除.
        PayJobsSupport.call(main, phone, Constant.URL.GOODS_ORDER_CANCEL, "orderid", id, "reason", "");
        MyOrderActivity list = PayJobsSupport.orderList(main);
        waitText(list, "删除").performClick();
        assertEquals("确定要删除订单吗?", ((TextView) inDialog(R.id.tv_info)).getText().toString());
        inDialog(R.id.btn_ok).performClick();
        assertEquals("删除成功", Host.toast("删除成功"));
        // Deleting only adds this account's uid to the order's deletedBy set; the order itself
        // stays on the server.
        assertTrue(Host.main.order(id).deletedBy.contains(Host.main.account(phone).uid));
        // The list reloads asynchronously, so the row is polled until it disappears before
        // asserting it is gone.
        Host.waitFor(() -> withText(decor(list), "运单号: " + id) == null);
        assertNull(withText(decor(list), "运单号: " + id));
    }
}
