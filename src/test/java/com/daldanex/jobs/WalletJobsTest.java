package com.daldanex.jobs;

import static com.daldanex.Host.type;
import static com.daldanex.Host.text;
import static com.daldanex.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.adapter.FragmentAdapter;
import com.daldanex.ui.activity.cash.CouponActivity;
import com.daldanex.ui.activity.cash.RepayActivity;
import com.daldanex.ui.activity.cash.RepayResultActivity;
import com.daldanex.ui.activity.cash.RewardDetailActivity;
import com.daldanex.ui.activity.cash.TranslateDetailActivity;
import com.daldanex.ui.activity.me.MePersonalUpdateActivity;
import com.daldanex.ui.activity.me.MyWalletActivity;
import com.daldanex.ui.activity.me.MyWithdrawCashActivity;
import com.daldanex.ui.activity.me.MyWithdrawResultActivity;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.ui.activity.order.MyCreditActivity;
import com.daldanex.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.main.Accounts.Account;

/** Wallet balance and credit, Alipay account, recharge, withdraw, details, rewards, coupons. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** Each test stands for a fresh app process, but the JVM keeps CommonUtils' last tap time (a static). */
    @Before
    public void freshTapGuard() throws Exception {
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Logs in and opens the wallet from the drawer; returns it once the amounts have loaded. */
    static MyWalletActivity wallet(String phone) {
        MainActivity main = openDrawer(phone);
        main.findViewById(R.id.btn_my_wallet).performClick();
        MyWalletActivity w = Host.nextOf(MyWalletActivity.class);
        Host.waitFor(() -> !text(w, R.id.tv_wallet_withdraw).equals("可提现金额")); // only fillData adds the amount
        return w;
    }

    static MainActivity openDrawer(String phone) {
        MainActivity main = Host.login(phone);
        main.findViewById(R.id.iv_me).performClick();
        // The drawer opens once the user's info has come; nothing is drawn here, so its slide is stepped by hand.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Host.waitFor(() -> {
            Host.run(100);
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        return main;
    }

    /** Hands the result that the child screen set back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The texts of the list's item i (headers and footers not counted), joined by "|". */
    static String row(ListView lv, int i) {
        ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        return String.join("|", Host.texts(ad.getView(i, null, lv)));
    }

    /** The wallet shows total, usable and frozen money in yuan; the credit screen the courier's credit. */
    @Test
    public void balanceAndCredit() {
        Account a = Host.main.makeCourier("13817000001");
        a.balance = 12345;
        a.frozen = 500;
        MyWalletActivity w = wallet("13817000001");
        assertTrue(Host.waitFor(() -> "128.45".equals(text(w, R.id.tv_wallet_amount))));
        assertEquals("123.45", text(w, R.id.tv_wallet_blance));
        assertEquals("5.00", text(w, R.id.tv_wallet_dongjie));
        assertEquals("可提现金额123.45", text(w, R.id.tv_wallet_withdraw));
        w.findViewById(R.id.tlr_wallet_credit).performClick();
        Activity c = Host.nextOf(MyCreditActivity.class);
        assertEquals("1000.00", text(c, R.id.tv_wallet_credit));
        assertEquals("1000.00", text(c, R.id.tv_wallet_credit_canuse));
    }

    /** The Alipay account is saved on the server and shown in the wallet; more than 50 characters are cut. */
    @Test
    public void setAlipayAccount() {
        MyWalletActivity w = wallet("13817000002");
        assertEquals(List.of("支付宝账号", "未设置"), Host.texts(w.findViewById(R.id.tlr_alipay)));
        w.findViewById(R.id.tlr_alipay).performClick();
        MePersonalUpdateActivity u = Host.nextOf(MePersonalUpdateActivity.class);
        EditText et = u.findViewById(R.id.et_text);
        et.setText("x".repeat(50));
        et.setSelection(50);
        et.append("y");
        assertEquals("最多输入50个字符", Host.toast("最多输入50个字符"));
        assertEquals("x".repeat(50), et.getText().toString());
        et.setText("pay@example.com");
        u.findViewById(R.id.tv_title_right).performClick();
        Host.waitFor(u::isFinishing);
        assertEquals("修改成功", Host.toast("修改成功"));
        assertEquals("pay@example.com", Host.main.account("13817000002").alipay);
        back(w, u);
        assertEquals(List.of("支付宝账号", "pay@example.com"), Host.texts(w.findViewById(R.id.tlr_alipay)));
    }

    /** A recharge goes to Alipay, whose stand-in answers unpaid: a failed result and an unchanged balance. */
    @Test
    public void rechargeIsNotPaid() {
        MyWalletActivity w = wallet("13817000003");
        w.findViewById(R.id.tv_wallet_recharge).performClick();
        RepayActivity r = Host.nextOf(RepayActivity.class);
        Host.waitFor(() -> text(r, R.id.tv_repay_remind).equals("充值金额可用于支付订单和感谢费"));
        type(r, R.id.et_withdraw_cash, "12.5");
        r.findViewById(R.id.btn_submit).performClick();
        RepayResultActivity res = Host.nextOf(RepayResultActivity.class);
        assertEquals("支付失败。交易状态码:6001", Host.toast("支付失败。交易状态码:6001"));
        assertEquals("充值结果", text(res, R.id.tv_title_center));
        assertEquals("很抱歉，充值失败,请稍候再试", text(res, R.id.tv_repay_info));
        assertEquals(0, Host.main.account("13817000003").balance);
    }

    /** Empty, unfinished and non-positive amounts are refused; WeChat is not installed. */
    @Test
    public void rechargeChecks() {
        MyWalletActivity w = wallet("13817000004");
        w.findViewById(R.id.tv_wallet_recharge).performClick();
        RepayActivity r = Host.nextOf(RepayActivity.class);
        Host.waitFor(() -> r.findViewById(R.id.tv_select_paychannel).isShown());
        String[][] cases = {{"", "请输入金额"}, {"12.", "输入金额不合法"}, {"0", "输入金额不合法"}};
        for (String[] c : cases) {
            type(r, R.id.et_withdraw_cash, c[0]);
            r.findViewById(R.id.btn_submit).performClick();
            assertEquals(c[0], c[1], Host.toast(c[1]));
            Host.run(900);
        }
        r.findViewById(R.id.rl_repay_wechat).performClick();
        type(r, R.id.et_withdraw_cash, "5");
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("没有安装微信", Host.toast("没有安装微信"));
        assertEquals(0, Host.main.account("13817000004").balance);
    }

    /** A confirmed withdrawal moves money from the balance to frozen, is recorded, and the wallet reloads. */
    @Test
    public void withdrawCash() {
        Account a = Host.main.createAccount("13817000005");
        a.balance = 10000;
        a.alipay = "me@example.com";
        MyWalletActivity w = wallet("13817000005");
        w.findViewById(R.id.tv_wallet_cash).performClick();
        MyWithdrawCashActivity c = Host.nextOf(MyWithdrawCashActivity.class);
        assertEquals("可提现金额为¥100.00", ((TextView) c.findViewById(R.id.et_withdraw_cash)).getHint().toString());
        type(c, R.id.et_withdraw_cash, "30");
        c.findViewById(R.id.btn_submit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(d.getWindow().getDecorView()).contains("请确认提现至该支付宝账号:me@example.com"));
        d.findViewById(R.id.btn_ok).performClick();
        MyWithdrawResultActivity res = Host.nextOf(MyWithdrawResultActivity.class);
        assertEquals("申请提现成功", Host.toast("申请提现成功"));
        res.findViewById(R.id.btn_submit).performClick();
        back(c, res);
        assertTrue(c.isFinishing());
        back(w, c);
        Host.waitFor(() -> text(w, R.id.tv_wallet_blance).equals("70.00"));
        assertEquals("30.00", text(w, R.id.tv_wallet_dongjie));
        assertEquals(7000, a.balance);
        assertEquals(3000, a.frozen);
        assertEquals("提现至支付宝me@example.com", a.txns.get(a.txns.size() - 1).title);
    }

    /** An empty amount does nothing; more than the balance is refused with the server's message. */
    @Test
    public void withdrawChecks() {
        Account a = Host.main.createAccount("13817000006");
        a.balance = 10000;
        MyWalletActivity w = wallet("13817000006");
        w.findViewById(R.id.tv_wallet_cash).performClick();
        MyWithdrawCashActivity c = Host.nextOf(MyWithdrawCashActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        c.findViewById(R.id.btn_submit).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());
        type(c, R.id.et_withdraw_cash, "200");
        c.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("提现金额超过账户余额", Host.toast("提现金额超过账户余额"));
        assertEquals(10000, a.balance);
        assertTrue(a.txns.isEmpty());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** The transaction records come ten a page, newest first; scrolling to the end loads the rest. */
    @Test
    public void transactionDetails() {
        for (int i = 10; i < 22; i++) {
            Host.main.invite("13817000007", "138170001" + i);
        }
        MyWalletActivity w = wallet("13817000007");
        w.findViewById(R.id.tlr_wallet_transaction_detail).performClick();
        TranslateDetailActivity t = Host.nextOf(TranslateDetailActivity.class);
        ListView lv = t.findViewById(R.id.lv_order_list);
        Host.waitFor(() -> rows(lv) == 10);
        assertTrue(row(lv, 0).startsWith("邀请奖励|"));
        assertTrue(row(lv, 0).endsWith("|邀请138****0121注册的红包|+5.00"));
        lv.smoothScrollToPosition(lv.getCount() - 1);
        Host.waitFor(() -> rows(lv) == 12);
        assertTrue(row(lv, 11).endsWith("|邀请138****0110注册的红包|+5.00"));
        assertEquals(12, Host.main.account("13817000007").txns.size());
    }

    /** The promotions page's "返现明细" link opens the reward records. */
    @Test
    public void cashBackRewards() throws Exception {
        Host.main.invite("13817000008", "13817000130");
        Host.main.invite("13817000008", "13817000131");
        MainActivity main = openDrawer("13817000008");
        main.findViewById(R.id.btn_promotions).performClick();
        WebViewActivity web = Host.nextOf(WebViewActivity.class);
        String page = JobKit.get(JobKit.loadedPage(web));
        assertTrue(page.contains("callHandler('onPageAction',{title:'优惠活动',action:'click',target:'RewardList'})\">返现明细</a>"));
        // What the page's bridge script sends when the link is tapped (Robolectric runs no script).
        JobKit.pageCalls(web, "onPageAction", "{\"title\":\"优惠活动\",\"action\":\"click\",\"target\":\"RewardList\"}");
        RewardDetailActivity r = Host.nextOf(RewardDetailActivity.class);
        ListView lv = r.findViewById(R.id.lv_order_list);
        Host.waitFor(() -> rows(lv) == 2);
        assertEquals("奖励记录", text(r, R.id.tv_title_center));
        assertTrue(row(lv, 0).endsWith("|邀请138****0131注册的红包|+5.00"));
        assertTrue(row(lv, 1).endsWith("|邀请138****0130注册的红包|+5.00"));
    }

    /** An outside site reached by a link from the promotions page gets no bridge and cannot open the reward records. */
    @Test
    public void outsidePageCannotUseBridge() throws Exception {
        MainActivity main = openDrawer("13817000010");
        main.findViewById(R.id.btn_promotions).performClick();
        WebViewActivity web = Host.nextOf(WebViewActivity.class);
        WebView wv = web.findViewById(R.id.webView);
        JobKit.loadedPage(web);
        // The user follows a link off the app's site: the view shows the other page (the app loaded nothing).
        String outside = "http://outside.example/prize.html";
        shadowOf(wv).pushEntryToHistory(outside);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, outside);
        assertNull("no bridge script for the outside page", shadowOf(wv).getLastEvaluatedJavascript());
        JobKit.pageCalls(web, "onPageAction", "{\"title\":\"优惠活动\",\"action\":\"click\",\"target\":\"RewardList\"}");
        Host.settle();
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertNull("the outside page opened " + next, next);
    }

    /** Valid coupons under "unused", expired ones under "expired", and the empty "used" tab says so. */
    @Test
    public void myCoupons() {
        Host.main.addCoupon("13817000009", 300, 10);
        Host.main.addCoupon("13817000009", 800, -1);
        MyWalletActivity w = wallet("13817000009");
        w.findViewById(R.id.tlr_my_coupon).performClick();
        CouponActivity c = Host.nextOf(CouponActivity.class);
        ViewPager vp = c.findViewById(R.id.id_page_vp);
        Host.waitFor(() -> vp.getAdapter() != null);
        FragmentAdapter tabs = (FragmentAdapter) vp.getAdapter();
        c.findViewById(R.id.tv_tab_3).performClick();
        assertEquals(2, vp.getCurrentItem());
        Host.waitFor(() -> rows(tabs.getItem(2).getView().findViewById(R.id.lv_listview)) == 1);
        ListView unused = tabs.getItem(0).getView().findViewById(R.id.lv_listview);
        ListView expired = tabs.getItem(2).getView().findViewById(R.id.lv_listview);
        Host.waitFor(() -> rows(unused) == 2);
        assertEquals(2, rows(unused));
        // The new-user coupon (5 yuan) and the 3-yuan one; the expired one is 8 yuan.
        assertTrue(row(unused, 0).startsWith("¥|3|通用券|全部订单可用|"));
        assertTrue(row(unused, 1).startsWith("¥|5|通用券|"));
        assertTrue(row(expired, 0).startsWith("¥|8|通用券|"));
        // the used tab's answer has come: its loading layer is gone (the empty texts are there from the start)
        assertTrue(Host.waitFor(() -> tabs.getItem(1).getView().findViewById(R.id.ll_listview_layer).getVisibility() == View.GONE));
        List<String> used = Host.texts(tabs.getItem(1).getView());
        assertTrue(used.contains("您没有已使用的优惠券哦") && used.contains("多去关注官方活动吧"));
    }

    /** A coupon tab that first came empty shows its list and hides the empty notice once a pull brings a coupon. */
    @Test
    public void emptyCouponTabFilledByRefresh() {
        String phone = "13817000061";
        MyWalletActivity w = wallet(phone);
        w.findViewById(R.id.tlr_my_coupon).performClick();
        CouponActivity c = Host.nextOf(CouponActivity.class);
        ViewPager vp = c.findViewById(R.id.id_page_vp);
        Host.waitFor(() -> vp.getAdapter() != null);
        c.findViewById(R.id.tv_tab_3).performClick();
        View tab = ((FragmentAdapter) vp.getAdapter()).getItem(2).getView();
        ListView expired = tab.findViewById(R.id.lv_listview);
        assertTrue(Host.waitFor(() -> tab.findViewById(R.id.ll_listview_layer).getVisibility() == View.GONE));
        assertEquals(View.GONE, expired.getVisibility());
        Host.main.addCoupon(phone, 800, -1);
        ((PtrFrameLayout) tab.findViewById(R.id.tgptr_framelayout)).autoRefresh();
        assertTrue(Host.waitFor(() -> rows(expired) == 1));
        assertEquals(View.VISIBLE, expired.getVisibility());
        assertTrue(row(expired, 0).startsWith("¥|8|通用券|"));
        assertEquals(View.GONE, tab.findViewById(R.id.iv_empty_icon).getVisibility());
    }
}
