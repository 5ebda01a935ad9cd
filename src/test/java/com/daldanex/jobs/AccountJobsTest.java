package com.daldanex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGGuideActivity;
import com.daldanex.TGWelcomeActivity;
import com.daldanex.http.RequestApi;
import com.daldanex.ui.activity.me.MySettingsActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.PreferencesUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.function.LongSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Traffic;
import stubserver.main.Accounts;

/** Launch, log in, register, re-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** A new install shows the guide; the next start shows the start-page ad, which the user skips. */
    @Test
    public void launchShowsGuideThenStartPageAd() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Host.launch(launcher);
        TGGuideActivity guide = Host.nextOf(TGGuideActivity.class);
        assertNotNull("guide on a new install", guide);
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertNotNull(Host.nextOf(LoginActivity.class));

        TGWelcomeActivity splash = Host.launch(launcher);
        View skip = splash.findViewById(R.id.ll_ignore);
        assertTrue("the ad's skip button", Host.waitFor(() -> {
            Host.run(100);
            return skip.getVisibility() == View.VISIBLE;
        }));
        skip.performClick();
        assertNotNull("skip opens the login screen", Host.nextOf(LoginActivity.class));
        assertTrue(splash.isFinishing());

        TGWelcomeActivity again = Host.launch(launcher);
        assertTrue(Host.waitFor(() -> {
            Host.run(100);
            return again.findViewById(R.id.ll_ignore).getVisibility() == View.VISIBLE;
        }));
        again.findViewById(R.id.iv_ad_img).performClick();
        WebViewActivity ad = Host.nextOf(WebViewActivity.class);
        assertEquals(Host.main.base() + "html/bigeye", JobKit.loadedPage(ad));
        ad.findViewById(R.id.tv_title_left2).performClick();
        JobKit.returnResult(again, ad);
        assertNotNull("back from the ad, logged out: the login screen", Host.nextOf(LoginActivity.class));
    }

    /** Phone and SMS code lead to the main screen; the session is kept. */
    @Test
    public void logInWithSmsCode() {
        MainActivity main = Host.login("13813000001");
        assertNotNull("main screen after login", main);
        assertEquals("获取验证码请求己发送成功", Host.toast("获取验证码请求己发送成功"));
        assertTrue(PreferencesUtils.getBoolean(main, "login_status"));
        Accounts.Account a = Host.main.account("13813000001");
        assertEquals(String.valueOf(a.uid), PreferencesUtils.getString(main, "goods_uid"));
        assertEquals(a.token, PreferencesUtils.getString(main, "goods_token"));
        assertEquals(a.easemobUser, PreferencesUtils.getString(main, "gcm_username"));
    }

    /** With a voice code: the screen says a call is coming, and the spoken code logs in. */
    @Test
    public void logInWithVoiceCode() {
        LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.et_mobile)).setText("13813000002");
        login.findViewById(R.id.tv_voice_verify_code).performClick();
        assertTrue("the screen says a call is coming", Host.waitFor(
                () -> login.findViewById(R.id.tv_incalling_message).getVisibility() == View.VISIBLE));
        ((TextView) login.findViewById(R.id.et_code)).setText(Host.main.lastCode("13813000002"));
        login.findViewById(R.id.btn_submit).performClick();
        MainActivity main = Host.nextOf(MainActivity.class);
        assertNotNull(main);
        assertEquals(Host.main.account("13813000002").token, PreferencesUtils.getString(main, "goods_token"));
    }

    /** An empty or short phone number is refused before anything is sent, and so is an empty code. */
    @Test
    public void emptyPhoneIsRefused() {
        LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
        login.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals("请输入手机号码", Host.toast("请输入手机号码"));
        ((TextView) login.findViewById(R.id.et_mobile)).setText("1381300");
        login.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals("请输入11位手机号码", Host.toast("请输入11位手机号码"));
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals("验证码不能为空", Host.toast("验证码不能为空"));
        assertNull(Host.main.lastCode("1381300"));
    }

    /** Registering with an inviter opens an account at the device's place and a red packet for the inviter. */
    @Test
    public void registerWithInviter() {
        Accounts.Account inviter = Host.main.createAccount("13813000003");
        LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
        login.findViewById(R.id.btn_register).performClick();
        login.findViewById(R.id.rl_register_agree).performClick();
        WebActivity agreement = Host.nextOf(WebActivity.class);
        assertTrue(Host.waitFor(() -> Host.texts(agreement.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("用户协议"))));
        ((TextView) login.findViewById(R.id.et_mobile)).setText("13813000004");
        login.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(Host.waitFor(() -> Host.main.lastCode("13813000004") != null));
        Host.settle();
        ((TextView) login.findViewById(R.id.et_code)).setText(Host.main.lastCode("13813000004"));
        ((TextView) login.findViewById(R.id.et_invite_phone)).setText("1381300000");
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入有效的邀请人手机号", Host.toast("请输入有效的邀请人手机号"));
        ((TextView) login.findViewById(R.id.et_invite_phone)).setText("13813000003");
        login.findViewById(R.id.btn_submit).performClick();
        assertNotNull(Host.nextOf(MainActivity.class));
        Accounts.Account a = Host.main.account("13813000004");
        assertEquals(inviter.uid, a.inviter);
        assertEquals(28.664, a.regLat, 0.001);
    }

    /** Without a location fix registration is refused before anything is sent. */
    @Test
    public void registerWithoutLocationIsRefused() {
        JobKit.withLocation("", () -> {
            LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
            login.findViewById(R.id.btn_register).performClick();
            ((TextView) login.findViewById(R.id.et_mobile)).setText("13813000008");
            ((TextView) login.findViewById(R.id.et_code)).setText("123456");
            login.findViewById(R.id.btn_submit).performClick();
            assertEquals("不能定位你所在位置,请确保打开定位重试。", Host.toast("不能定位你所在位置,请确保打开定位重试。"));
            assertNull(Host.main.account("13813000008"));
        });
    }

    /**
     * A session the server no longer knows brings up the re-login dialog once, which opens the login screen;
     * after logging in again (login_status set again), a later expiry brings it up again.
     */
    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        // The flag lives for the app's process; each test stands for a fresh start of the app.
        java.lang.reflect.Field reported = RequestApi.class.getDeclaredField("mErrorHasReported");
        reported.setAccessible(true);
        reported.setBoolean(null, false);
        MainActivity main = Host.login("13813000005");
        Host.main.account("13813000005").token = "expired";
        main.findViewById(R.id.iv_me).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_login) != null));
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertFalse(PreferencesUtils.getBoolean(main, "login_status"));
        relogin.findViewById(R.id.rb_login).performClick();
        assertNotNull(Host.nextOf(LoginActivity.class));
        assertFalse(relogin.isShowing());

        PreferencesUtils.putBoolean(main, "login_status", true);
        long taken = Traffic.taken();
        main.findViewById(R.id.iv_me).performClick();
        // the server has the call and answers it before the dialogs are counted
        Host.waitFor(() -> Traffic.taken() > taken);
        Host.settle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("asked again once logged in again", again != relogin && again.isShowing()
                && again.findViewById(R.id.rb_login) != null);
    }

    /** Settings, log out, confirm: back to the login screen with the session cleared. */
    @Test
    public void logOut() {
        MainActivity main = Host.login("13813000006");
        MySettingsActivity settings = JobKit.drawerItem(main, R.id.btn_my_settings, MySettingsActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("确定退出当前账号?"));
        confirm.findViewById(R.id.btn_ok).performClick();
        assertNotNull(Host.nextOf(LoginActivity.class));
        assertFalse(PreferencesUtils.getBoolean(main, "login_status"));
        assertNull("the mall log-in is wiped too", main.getSharedPreferences(Constants.loginInfo, 0).getString("mobile", null));
        assertTrue(settings.isFinishing());
    }

    /** The main screen holds its place-again receiver while it is started: none once covered, one again on return. */
    @Test
    public void placeAgainReceiverHeldOnlyWhileStarted() {
        MainActivity main = Host.login("13813000061");
        LongSupplier held = () -> shadowOf(Host.app()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(MainActivity.ACTION_PLACE_ORDER_AGAIN)).count();
        assertEquals(1, held.getAsLong());
        // Another screen covers the main one, then the user comes back to it.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        assertEquals("stopped", 0, held.getAsLong());
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        assertEquals("started again", 1, held.getAsLong());
    }

    /** Two unread order notices in two conversations: the first shows at login, the other when the main screen comes back. */
    @Test
    public void nextOrderNoticeShowsWhenMainScreenReturns() {
        Accounts.Account a = Host.main.createAccount("13813000062");
        JobKit.deliver(a, "order", 9, "订单状态更新", "body", "你的订单已被接单", "time", "2024-05-01 10:00:00",
                "voice", 3, "orderid", "7", "kind", 0);
        JobKit.deliver(a, "buy_order", 9, "订单状态更新", "body", "你的代买订单已送达\n\n感谢使用", "time",
                "2024-05-01 10:05:00", "voice", 3, "orderid", "8", "kind", 7);
        MainActivity main = Host.login("13813000062");
        View banner = main.findViewById(R.id.ll_order_status_notify);
        TextView notice = main.findViewById(R.id.tv_order_message);
        assertEquals("你的订单已被接单", notice.getText().toString());
        Host.run(15000);
        assertEquals(View.GONE, banner.getVisibility());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("the other notice shows on return", View.VISIBLE, banner.getVisibility());
        assertEquals("你的代买订单已送达", notice.getText().toString());
    }
}
