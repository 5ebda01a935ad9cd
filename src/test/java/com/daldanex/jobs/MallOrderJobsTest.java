/*
 * Drives the my-mall order screens against the stub mall server: order lists, an order's detail,
 * paying an unpaid order, refunds, form refusals and calling the shop. Each test first makes
 * orders straight on the server with MallOrderJobsSupport (unpaid, paid by notice, shipped). It
 * then taps through the lists the home screen opens and checks the order, refund, payment and
 * balance records that MallApiServer keeps. Server replies arrive later than the taps, so results
 * are awaited with Host.waitFor before they are read.
 */
package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static com.daldanex.jobs.MallOrderJobsSupport.address;
import static com.daldanex.jobs.MallOrderJobsSupport.myMall;
import static com.daldanex.jobs.MallOrderJobsSupport.order;
import static com.daldanex.jobs.MallOrderJobsSupport.paidOrder;
import static com.daldanex.jobs.MallOrderJobsSupport.post;
import static com.daldanex.jobs.MallOrderJobsSupport.scrollTo;
import static com.daldanex.jobs.MallOrderJobsSupport.submitDialog;
import static com.daldanex.jobs.MallOrderJobsSupport.tap;
import static com.daldanex.jobs.MallOrderJobsSupport.unpaidOrder;
import static com.daldanex.jobs.MallShopJobsTest.mallUser;
import static com.daldanex.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.R;
import com.daldanex.ui.activity.shopping.AddEditAddressActivity;
import com.daldanex.ui.activity.shopping.AppliForDrawBackActivity;
import com.daldanex.ui.activity.shopping.ExitMoneyActivity;
import com.daldanex.ui.activity.shopping.ExitMoneySingleActivity;
import com.daldanex.ui.activity.shopping.MyOrderActivity;
import com.daldanex.ui.activity.shopping.MyWalletActivity;
import com.daldanex.ui.activity.shopping.OrderDeatailActivity;
import com.daldanex.ui.activity.shopping.PayOrderActivity;
import com.daldanex.ui.activity.shopping.RechargeActivity;
import com.daldanex.ui.activity.shopping.ShoppingHomeActivity;
import com.daldanex.ui.activity.shopping.StoreUpdateUserNameActivity;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.mall.MallApiServer;
import stubserver.mall.MallData.Refund;

/** My mall orders, an order's detail, paying an unpaid order, refunds. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderJobsTest {

    /**
     * Runs once for the class, so every test shares one started host and stub server and keeps
     * apart by using its own phone number.
     */
    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** The wait-pay tab cancels an unpaid order; the wait-receive tab confirms a shipped one. */
    @Test
    public void followOrdersCancelAndConfirmReceipt() throws Exception {
        ShoppingHomeActivity home = myMall("13819000001");
        String uid = mallUser("13819000001"), ua = address(uid);
        // One order is left unpaid, and one is paid through the billing notice and then marked
        // shipped on the next line.
        String unpaid = unpaidOrder(uid, ua, 1), shipped = paidOrder(uid, ua);
        MallApiServer.shipOrder(shipped);

        home.findViewById(R.id.layoutWaitPay).performClick();
        MyOrderActivity list = Host.nextOf(MyOrderActivity.class);
        // Taps the first 取消订单 on the wait-pay list. The next line checks that the list shows the
        // unpaid order before the dialog is confirmed.
        tap(list, "取消订单");
        assertTrue(Host.texts(decor(list)).contains("等待买家付款"));
        // A null title skips the title check and simply confirms the showing dialog.
        submitDialog(null);
        // After a cancel the order's status must become "5"; the wait covers the request still in
        // flight.
        assertTrue(Host.waitFor(() -> order(uid, unpaid).status.equals("5")));
        // The cancelled order was this list's only one, so the empty layout must show.
        assertTrue("empty list", Host.waitFor(() -> list.findViewById(R.id.layoutEmpty).isShown()));

        home.findViewById(R.id.layoutWaitReceive).performClick();
        MyOrderActivity receive = Host.nextOf(MyOrderActivity.class);
        tap(receive, "确认收货");
        assertTrue(Host.texts(decor(receive)).contains("商家已发货"));
        submitDialog("是否确认收货？");
        assertEquals("确认收货成功", Host.toast("确认收货成功"));
        // After confirming receipt, the shipped order's status must be "4".
        assertEquals("4", order(uid, shipped).status);
    }

    /** A product row opens the order's detail; "删除订单" cancels the unpaid order and closes it. */
    @Test
    public void orderDetailShowsTheOrder() throws Exception {
        ShoppingHomeActivity home = myMall("13819000002");
        String uid = mallUser("13819000002"), ua = address(uid);
        String id = unpaidOrder(uid, ua, 2);

        home.findViewById(R.id.layoutMyOrder).performClick();
        MyOrderActivity list = Host.nextOf(MyOrderActivity.class);
        // The order for two apples shows "X2" once the list has loaded.
        assertTrue(Host.waitFor(() -> withText(decor(list), "X2") != null));
        ListView goods = list.findViewById(R.id.childListView);
        // Clicks row 0 of the goods list inside the order row, passing a freshly built row view,
        // the way a tap on the product would.
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        OrderDeatailActivity detail = Host.nextOf(OrderDeatailActivity.class);
        TextView number = detail.findViewById(R.id.tvOrderNum);
        // "订单编号：" is five characters, so a length above 5 means the number from the detail reply
        // has been filled in.
        assertTrue(Host.waitFor(() -> number.getText().length() > 5));
        assertEquals("订单编号：" + order(uid, id).sn, number.getText().toString());
        List<String> shown = Host.texts(decor(detail));
        assertTrue(shown.toString(), shown.containsAll(List.of("张三", "13900000000", "等待买家付款", "¥64.80",
                "共1件商品", "精选红富士苹果", "付款", "删除订单")));

        detail.findViewById(R.id.tvConnect).performClick();
        // Clicking tvConnect must close the detail screen and leave the order with the same status
        // "5" as a cancel.
        assertTrue(Host.waitFor(detail::isFinishing));
        assertEquals("5", order(uid, id).status);
    }

    /** "付款" on an unpaid order pays it from the mall balance, which is chosen by itself. */
    @Test
    public void payUnpaidOrderFromBalance() throws Exception {
        ShoppingHomeActivity home = myMall("13819000003");
        String uid = mallUser("13819000003"), ua = address(uid);
        // Recharges 100 and then sends the paid notice, so the balance covers one apple.
        post("UserVip", "recharge", "uid", uid, "payment", "5", "paycount", "100");
        MallApiServer.notifyPaid(MallApiServer.payments(uid).get(0).no);
        String id = unpaidOrder(uid, ua, 1);
        // The price is read from the server, so the checks below do not depend on the goods'
        // price.
        BigDecimal amount = order(uid, id).amount;

        home.findViewById(R.id.layoutWaitPay).performClick();
        MyOrderActivity list = Host.nextOf(MyOrderActivity.class);
        tap(list, "付款");
        PayOrderActivity pay = Host.nextOf(PayOrderActivity.class);
        TextView money = pay.findViewById(R.id.tvMoney);
        // The screen must show "-¥" followed by the amount's BigDecimal text; an amount of 31.90
        // would read -¥31.90.
        assertTrue(Host.waitFor(() -> money.isShown() && ("-¥" + amount).equals(money.getText().toString())));
        // No payment method is tapped; the balance has to be chosen by the screen itself for this
        // to pay.
        pay.findViewById(R.id.tv_jiesuan).performClick();
        assertNotNull(Host.nextOf(MyOrderActivity.class));
        assertEquals("支付成功", Host.toast("支付成功"));
        assertEquals("2", order(uid, id).status);
        // BigDecimal.equals also compares scale, so the server's balance must carry the same scale
        // as 100 − amount (for example 68.10).
        assertEquals(new BigDecimal("100").subtract(amount), MallApiServer.balance(uid));
    }

    /** "退款" on a paid order, a reason, a remark and a photo: the refund is filed and listed. */
    @Test
    public void applyForRefundWithPicture() throws Exception {
        ShoppingHomeActivity home = myMall("13819000004");
        String uid = mallUser("13819000004"), ua = address(uid);
        String id = paidOrder(uid, ua);

        // The wait-send list holds the paid, unshipped order.
        home.findViewById(R.id.layoutWaitSend).performClick();
        MyOrderActivity list = Host.nextOf(MyOrderActivity.class);
        tap(list, "退款");
        ExitMoneySingleActivity single = Host.nextOf(ExitMoneySingleActivity.class);
        assertTrue(Host.waitFor(() -> withText(decor(single), "西湖鲜果铺") != null));
        single.findViewById(R.id.tvCancelMoney).performClick();
        AppliForDrawBackActivity apply = Host.nextOf(AppliForDrawBackActivity.class);
        // Opening the apply screen must leave the single-refund screen's button background fully
        // opaque, alpha 255.
        assertEquals("the refund screen's pale submit button leaves other orange buttons alone", 255,
                single.findViewById(R.id.tvCancelMoney).getBackground().getAlpha());

        apply.findViewById(R.id.layoutChoseType).performClick();
        PopupWindow pop = shadowOf(Host.app()).getLatestPopupWindow();
        ListView reasons = pop.getContentView().findViewById(R.id.listReason);
        // Picks reason row 1, which must put 未按时发货 into the chosen-reason text.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        assertEquals("未按时发货", ((TextView) apply.findViewById(R.id.tvChose)).getText().toString());
        ((TextView) apply.findViewById(R.id.etFadBack)).setText("等了三天");

        apply.findViewById(R.id.layoutAddPZ).performClick();
        MallOrderJobsSupport.takePhoto(apply);
        // The photo from the camera result must show as the selected picture.
        assertTrue(apply.findViewById(R.id.imgSelect).isShown());

        apply.findViewById(R.id.tvEnter).performClick();
        ExitMoneyActivity refunds = Host.nextOf(ExitMoneyActivity.class);
        assertNotNull(refunds);
        assertTrue(Host.waitFor(() -> withText(decor(refunds), "退款申请中") != null));
        Refund f = MallApiServer.refunds(uid).get(0);
        assertEquals(List.of("未按时发货", "等了三天", 1), List.of(f.reason, f.remark, f.pictures.size()));
        // The filed refund must carry the reason, the remark and one picture, and the order's
        // supportStatus must become "1".
        assertEquals("1", order(uid, id).supportStatus);
    }

    /**
     * The refund list shows the shop's answers: agreed on an order first tried by Alipay and then paid from the
     * balance, the refund is done and the amount is back in the balance; agreed on one paid by Alipay, it waits for
     * Alipay; or refused. Cancelling the refund still under way withdraws it on the server.
     */
    @Test
    public void followRefundsAndCancelOne() throws Exception {
        ShoppingHomeActivity home = myMall("13819000005");
        String uid = mallUser("13819000005"), ua = address(uid);
        // Sets the balance on the server directly instead of through a recharge bill.
        MallApiServer.user(uid).balance = new BigDecimal("100");
        String fromBalance = unpaidOrder(uid, ua, 1);
        // The unpaid order is then paid with payment "6", the balance channel, and not through the
        // Alipay notice.
        post("pay", "doPay", "userId", uid, "orderIds", fromBalance, "payment", "6");
        // id is the refund left unreviewed; it is the one the list's 取消退款 withdraws below.
        String agreed = paidOrder(uid, ua), refused = paidOrder(uid, ua), id = paidOrder(uid, ua);
        for (String o : List.of(fromBalance, agreed, refused, id)) {
            // Files the same refund reason for all four orders.
            post("refund", "addRefund", "userId", uid, "order_id", o, "refund_reason", "不需要了", "remark", "");
        }
        // Two refunds are agreed and one is refused, so id alone is still under way when the list
        // opens.
        MallApiServer.reviewRefund(order(uid, fromBalance).rlId, true);
        MallApiServer.reviewRefund(order(uid, agreed).rlId, true);
        MallApiServer.reviewRefund(order(uid, refused).rlId, false);

        home.findViewById(R.id.layoutExitMoney).performClick();
        ExitMoneyActivity refunds = Host.nextOf(ExitMoneyActivity.class);
        tap(refunds, "取消退款");
        submitDialog(null);
        assertEquals("已撤销退款申请", Host.toast("已撤销退款申请"));
        assertTrue(Host.waitFor(() -> withText(decor(refunds), "关闭退款申请") != null));
        // If refunds(uid) keeps filing order, as this expectation assumes, the statuses belong to
        // fromBalance, agreed, refused and id in turn.
        assertEquals(List.of("5", "2", "3", "4"), MallApiServer.refunds(uid).stream().map(f -> f.status).toList());
        assertEquals("4", order(uid, id).supportStatus);
        // Newest first, below it: the refused refund, the one Alipay is to pay back, the one done.
        RecyclerView rows = (RecyclerView) ((ViewGroup) refunds.findViewById(R.id.pulltoRefreshExit)).getChildAt(1);
        for (String state : List.of("申请被驳回", "同意申请退款", "退款完成")) {
            // scrollTo moves the list 40 pixels at a time until the state text shows, and returns
            // false if it never does.
            assertTrue(state, scrollTo(refunds, rows, state));
        }

        home.findViewById(R.id.layoutMyWallet).performClick();
        TextView balance = Host.nextOf(MyWalletActivity.class).findViewById(R.id.myBanlance);
        // Only fromBalance was paid from the balance, and its refund is done, so the balance is
        // back at 100 − price + price = 100.00.
        assertTrue(Host.waitFor(() -> balance.getText().toString().equals("100.00")));
    }

    /** Harmless mistakes on the mall forms are refused with their messages; nothing reaches the server. */
    @Test
    public void formMistakesAreRefused() throws Exception {
        ShoppingHomeActivity home = myMall("13819000006");
        String uid = mallUser("13819000006"), ua = address(uid);
        String unpaid = unpaidOrder(uid, ua, 1), paid = paidOrder(uid, ua);

        home.findViewById(R.id.layoutWaitPay).performClick();
        tap(Host.nextOf(MyOrderActivity.class), "付款");
        PayOrderActivity pay = Host.nextOf(PayOrderActivity.class);
        // This user never recharged, so the pay screen marks the balance as unavailable and hides
        // its option.
        assertTrue("no balance to pay with", Host.waitFor(() -> pay.findViewById(R.id.tvYENo).isShown()));
        assertFalse(pay.findViewById(R.id.layoutSelect3).isShown());
        pay.findViewById(R.id.tv_jiesuan).performClick();
        // With no method shown or chosen, paying is refused with a toast.
        assertEquals("请选择支付方式", Host.toast("请选择支付方式"));

        // The refund screen is launched directly with the paid order's id; submitting without a
        // reason is refused.
        AppliForDrawBackActivity refund = Host.launch(new Intent(Host.app(), AppliForDrawBackActivity.class)
                .putExtra("order_id", paid));
        refund.findViewById(R.id.tvEnter).performClick();
        assertEquals("请选择你的退款理由", Host.toast("请选择你的退款理由"));

        AddEditAddressActivity address = Host.launch(new Intent(Host.app(), AddEditAddressActivity.class)
                .putExtra("type", "0"));
        ((TextView) address.findViewById(R.id.etName)).setText("赵六");
        address.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入手机号码", Host.toast("请输入手机号码"));
        ((TextView) address.findViewById(R.id.etPhone)).setText("1391234");
        address.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入正确的手机号码", Host.toast("请输入正确的手机号码"));

        RechargeActivity recharge = Host.launch(new Intent(Host.app(), RechargeActivity.class));
        recharge.findViewById(R.id.tvVip).performClick();
        assertEquals("请选择您的支付方式", Host.toast("请选择您的支付方式"));
        // With a method chosen, the next refusals concern the amount: first empty, then "0".
        recharge.findViewById(R.id.layoutSelect).performClick();
        recharge.findViewById(R.id.tvVip).performClick();
        assertEquals("请输入您的充值金额", Host.toast("请输入您的充值金额"));
        ((TextView) recharge.findViewById(R.id.etMoney)).setText("0");
        recharge.findViewById(R.id.tvVip).performClick();
        assertEquals("充值金额不能为0", Host.toast("充值金额不能为0"));

        StoreUpdateUserNameActivity name = Host.launch(new Intent(Host.app(), StoreUpdateUserNameActivity.class));
        ((TextView) name.findViewById(R.id.et_name)).setText("");
        name.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入要修改的名称", Host.toast("请输入要修改的名称"));

        // A list the app loads after the refusals: by the time it shows, a call one of them let through is answered.
        home.findViewById(R.id.layoutWaitPay).performClick();
        MyOrderActivity after = Host.nextOf(MyOrderActivity.class);
        assertTrue(Host.waitFor(() -> withText(decor(after), "等待买家付款") != null));
        assertEquals(List.of("1", "0"), List.of(order(uid, unpaid).status, order(uid, paid).supportStatus));
        // One address from address(), two payments from the two orders' Alipay bills, and no
        // refund; a recharge let through would make a third payment.
        assertEquals(List.of(1, 2, 0), List.of(MallApiServer.addresses(uid).size(), MallApiServer.payments(uid).size(),
                MallApiServer.refunds(uid).size()));
        // The nickname keeps the masked phone, so the empty name never reached the server.
        assertEquals("138****0006", MallApiServer.user(uid).nickname);
    }

    /** "联系商家" on a shipped order opens the dialer at the shop's number, though calls were never allowed. */
    @Test
    public void contactShopOpensDialer() throws Exception {
        ShoppingHomeActivity home = myMall("13819000091");
        String uid = mallUser("13819000091"), ua = address(uid);
        MallApiServer.shipOrder(paidOrder(uid, ua));

        home.findViewById(R.id.layoutWaitReceive).performClick();
        MyOrderActivity receive = Host.nextOf(MyOrderActivity.class);
        tap(receive, "联系商家");
        // The dial intent must carry the shop's number as a tel: URI, even though no call
        // permission was granted.
        assertEquals("tel:057188880001", JobKit.nextIntent(Intent.ACTION_DIAL).getDataString());
    }
}
