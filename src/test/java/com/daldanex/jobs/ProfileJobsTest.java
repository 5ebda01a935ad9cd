/*
 * Robolectric tests that drive the app's city, profile, message, red packet, invite, address and
 * web page screens against the stub server held in Host.main. Each test seeds what it needs on
 * that server (an account, a courier, messages, invited friends), logs in with its own phone
 * number, clicks through the screens, catches each started screen with Host.nextOf and hands its
 * result back with JobKit.returnResult. The checks cover both what the screens show and what the
 * server's account records hold afterwards. Where a view only changes after a server answer,
 * Host.waitFor polls for it, and the private row helper binds one row of a message list.
 */
package com.daldanex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.AddAddressActivity;
import com.daldanex.ui.activity.me.AddAddressDetailActivity;
import com.daldanex.ui.activity.me.AddressManageEditActivity;
import com.daldanex.ui.activity.me.HongBaoInfoActivity;
import com.daldanex.ui.activity.me.InviteRelationActivity;
import com.daldanex.ui.activity.me.MeLevelActivity;
import com.daldanex.ui.activity.me.MePersonalActivity;
import com.daldanex.ui.activity.me.MePersonalUpdateActivity;
import com.daldanex.ui.activity.me.MessageActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.me.SelectCityActivity;
import com.daldanex.ui.activity.me.TGMallActivity;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.ui.activity.order.ChangeCityActivity;
import com.daldanex.ui.activity.order.MsgDetailActivity;
import com.daldanex.ui.activity.shopping.tools.CameraCropActivity;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.main.Accounts;

/** City, profile and level, personal info, messages, red packets, invites, addresses, web pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs once for the whole class, so every test talks to the same Host.main; the tests use
     * distinct phone numbers, so the accounts they create or change stay apart.
     */
    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** The located city becomes the current one; the city picker changes it. */
    @Test
    public void cityFollowsLocationAndCanBeChanged() {
        // The location is in place for the whole block, so the main screen created by the login
        // below already sees it when it looks up the current city.
        JobKit.withLocation("30.2741,120.1551,杭州市,179,西湖区,西湖大道1号", () -> {
            MainActivity main = Host.login("13813000011");
            TextView city = main.findViewById(R.id.tv_city_name);
            // The city name shows only after the location is matched against the server's open
            // cities, so the test polls; waitFor returns whether the condition came true, which
            // assertTrue then checks.
            assertTrue(Host.waitFor(() -> "杭州市".equals(city.getText().toString())));
            // The picked city is also kept in preferences by id, and this test expects 330100 for
            // the located city.
            assertEquals("330100", PreferencesUtils.getString(main, "DefaultCityId"));
            main.findViewById(R.id.ll_select_city).performClick();
            ChangeCityActivity picker = Host.nextOf(ChangeCityActivity.class);
            JobKit.clickItem(picker.findViewById(R.id.lv_opencity), "上海市");
            // The picker still shows the located city apart from the one just picked in the list.
            assertEquals("杭州市", ((TextView) picker.findViewById(R.id.tv_located_city)).getText().toString());
            // Only when the picker's result reaches the main screen do the title, the stored city
            // id and the first recent-city entry switch to the picked city.
            JobKit.returnResult(main, picker);
            assertEquals("上海市", city.getText().toString());
            assertEquals("310100", PreferencesUtils.getString(main, "DefaultCityId"));
            assertEquals("上海市", PreferencesUtils.getString(main, "recent_city1_name"));
        });
    }

    /** A located city that is not open falls back to the server's default city. */
    @Test
    public void cityNotOpenFallsBackToDefault() {
        // This city is not among the open ones, so the main screen takes the server's default city
        // instead.
        JobKit.withLocation("28.0,120.7,温州市,178,鹿城区,人民路1号", () -> {
            MainActivity main = Host.login("13813000012");
            // The fallback id is written once the server answers, hence the wait.
            assertTrue(Host.waitFor(() -> "331000".equals(PreferencesUtils.getString(main, "DefaultCityId"))));
            assertEquals("台州市", ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString());
        });
    }

    /** The drawer shows the profile and level; the level page shows the counts and the level pages. */
    @Test
    public void profileLevelAndPrivileges() throws Exception {
        // The account is seeded before login so that the profile answer carries the nickname and
        // the completed count set below.
        Accounts.Account a = Host.main.createAccount("13813000013");
        a.nick = "阿明";
        a.completed = 6;
        MainActivity main = Host.login("13813000013");
        JobKit.openDrawer(main);
        List<String> drawer = Host.texts(main.findViewById(R.id.ll_top));
        // With 6 completed orders the drawer is expected to show the level label next to the
        // nickname and the phone.
        assertTrue(drawer.toString(), drawer.containsAll(List.of("阿明", "13813000013", "银牌会员")));
        main.findViewById(R.id.ll_me_level).performClick();
        MeLevelActivity level = Host.nextOf(MeLevelActivity.class);
        List<String> shown = Host.texts(level.getWindow().getDecorView());
        // The level page shows the count as the text 6/20 along with the remaining benefits, and
        // the test checks these texts as rendered.
        assertTrue(shown.toString(), shown.containsAll(List.of("阿明", "银牌会员", "6/20", "剩余福利:3")));
        // The account was never given a sex, so the gender icon must be gone rather than hidden.
        assertEquals("no sex set: no ♀ icon", View.GONE, level.findViewById(R.id.iv_user_gender).getVisibility());

        level.findViewById(R.id.tv_level_description).performClick();
        String page = JobKit.loadedPage(Host.nextOf(WebViewActivity.class));
        // The description page is the level description address with the account's uid as a query
        // parameter.
        assertEquals(Constant.URL.GOODS_LEVEL_DESCRIPTION + "?uid=" + a.uid, page);
        // JobKit.get fetches the same page from the stub server, which writes the level and the
        // count of 6 into it.
        assertTrue(JobKit.get(page).contains("你当前是银牌会员，已完成6单"));
        level.findViewById(R.id.ll_my_privilege).performClick();
        assertEquals(Constant.URL.GOODS_MY_PRIVILEGE + "?uid=" + a.uid, JobKit.loadedPage(Host.nextOf(WebViewActivity.class)));
    }

    /** Logged out, the profile button and the drawer's items lead to the login screen. */
    @Test
    public void loggedOutProfileAsksToLogIn() {
        // Launched directly without logging in, so no account is known to the main screen.
        MainActivity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.iv_me).performClick();
        assertNotNull(Host.nextOf(LoginActivity.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_register).getVisibility());
        // Each drawer item in turn must send the user to login rather than to its own screen.
        for (int item : new int[]{R.id.ll_me_level, R.id.btn_my_wallet, R.id.btn_my_usual_address, R.id.btn_my_settings}) {
            main.findViewById(item).performClick();
            assertNotNull(Host.nextOf(LoginActivity.class));
        }
    }

    /** A new nickname is saved on the server and shown on the profile screen and in the drawer. */
    @Test
    public void editNickname() {
        MainActivity main = Host.login("13813000014");
        JobKit.openDrawer(main);
        main.findViewById(R.id.tv_me_nickname).performClick();
        MePersonalActivity personal = Host.nextOf(MePersonalActivity.class);
        personal.findViewById(R.id.ll_me_personal_nickname).performClick();
        MePersonalUpdateActivity edit = Host.nextOf(MePersonalUpdateActivity.class);
        EditText text = edit.findViewById(R.id.et_text);
        // Setting the text and then inserting at the cursor goes through the editor the way typing
        // does: 小 plus 新昵称 inserted at position 1 gives 小新昵称.
        text.setText("小");
        Selection.setSelection(text.getText(), 1);
        text.getText().insert(1, "新昵称");
        // The title's right button sends the change to the server.
        edit.findViewById(R.id.tv_title_right).performClick();
        // The server's record is polled until the saved nickname arrives.
        assertTrue(Host.waitFor(() -> "小新昵称".equals(Host.main.account("13813000014").nick)));
        // The profile screen updates and shows its toast only once the edit screen's result
        // reaches it.
        JobKit.returnResult(personal, edit);
        assertEquals("修改成功", Host.toast("修改成功"));
        assertEquals("小新昵称", ((TextView) personal.findViewById(R.id.tv_me_personal_nickname)).getText().toString());
        // Going back from the profile screen returns its result to the main screen, and that
        // result makes the drawer pick up the new nickname.
        personal.findViewById(R.id.iv_title_left).performClick();
        JobKit.returnResult(main, personal);
        assertEquals("小新昵称", ((TextView) main.findViewById(R.id.tv_me_nickname)).getText().toString());
    }

    /** Text past 50 characters is cut with a message; unchanged text closes without a request. */
    @Test
    public void longOrUnchangedTextIsNotSent() {
        Host.main.createAccount("13813000015").signature = "不变";
        MePersonalActivity personal = JobKit.personal("13813000015");
        personal.findViewById(R.id.rl_me_personal_signer).performClick();
        MePersonalUpdateActivity edit = Host.nextOf(MePersonalUpdateActivity.class);
        EditText text = edit.findViewById(R.id.et_text);
        // Ten characters repeated five times gives exactly 50, the limit.
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        Selection.setSelection(text.getText(), 50);
        // Inserting one more at position 50 would make 51, so the editor keeps 50 characters and
        // shows the limit message.
        text.getText().insert(50, "多");
        assertEquals("最多输入50个字符", Host.toast("最多输入50个字符"));
        assertEquals(50, text.length());
        // The text now equals the stored signature, so saving finishes the screen with
        // RESULT_CANCELED and the server record stays unchanged.
        text.setText("不变");
        edit.findViewById(R.id.tv_title_right).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertEquals("不变", Host.main.account("13813000015").signature);
    }

    /** The gender wheel saves the picked gender. */
    @Test
    public void editGender() {
        MePersonalActivity personal = JobKit.personal("13813000016");
        personal.findViewById(R.id.ll_me_personal_sex).performClick();
        // The gender picker opens as a dialog, the latest one shown.
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.w_content)).setCurrentItem(2);
        // Wheel position 2 is expected to become 女 on the screen and 2 on the server.
        wheel.findViewById(R.id.btn_ok).performClick();
        TextView sex = personal.findViewById(R.id.tv_me_personal_sex);
        assertTrue(Host.waitFor(() -> "女".equals(sex.getText().toString())));
        assertEquals(2, Host.main.account("13813000016").sex);
        assertEquals("修改成功", Host.toast("修改成功"));
        // The same dialog object found at the first opening is used again after reopening, now at
        // position 0, which is expected to give 保密 and 0.
        personal.findViewById(R.id.ll_me_personal_sex).performClick();
        ((WheelView) wheel.findViewById(R.id.w_content)).setCurrentItem(0);
        wheel.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.waitFor(() -> "保密".equals(sex.getText().toString())));
        assertEquals(0, Host.main.account("13813000016").sex);
    }

    /** A photo from the camera is cropped, uploaded and becomes the avatar. */
    @Test
    public void changeAvatarWithCamera() throws Exception {
        // The camera path needs these permissions, and the test grants them before any screen
        // asks.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone's storage: mounted, with the public folders under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public folders are placed under the storage root, so the picture folder the camera
        // writes to lies inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it found for the process; this test is a fresh start of the app.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so get(null) reads it without an instance; emptying it makes
        // FileProvider work out its roots again for the storage set above.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MePersonalActivity personal = JobKit.personal("13813000017");
        personal.findViewById(R.id.rl_me_personal_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
        // The capture intent is kept so that the camera's answer can be delivered for it later.
        Intent camera = JobKit.nextIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo where it was asked to.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "nbinpic/hello.png");
        // A 300 by 200 PNG stands in for the photo the camera would have taken.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the screen has to read the file at the path it asked the
        // camera to use.
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
        CameraCropActivity crop = Host.nextOf(CameraCropActivity.class);
        crop.findViewById(R.id.btn_crop_ok).performClick();
        // The crop screen's result starts the upload on the profile screen.
        JobKit.returnResult(personal, crop);
        // The avatar field on the server is empty until the upload is stored, so it is polled.
        assertTrue(Host.waitFor(() -> !Host.main.account("13813000017").avator.isEmpty()));
        String avatar = Host.main.account("13813000017").avator;
        // The app writes the avatar address into preferences only after the server's answer, which
        // is why this is a second wait.
        assertTrue(Host.waitFor(() -> avatar.equals(PreferencesUtils.getString(personal, Constant.PrefrencesPt.USER_LOGO))));
        assertEquals("修改成功", Host.toast("修改成功"));
        // Fetching the stored address from the stub server must return some content.
        assertTrue("the server serves the new avatar", JobKit.get(avatar).length() > 0);
    }

    /** Messages from the chat service show as unread; the lists open a notice's page and an order notice's order. */
    @Test
    public void readMessagesAndOpenNotices() {
        Accounts.Account a = Host.main.createAccount("13813000021");
        // A system message of kind 1 carries a page address that is opened when the message is
        // tapped.
        JobKit.deliver(a, "system", 1, "优惠活动上线", "body", "新用户注册即送优惠券", "url", Host.main.base() + "html/bigeye",
                "date", "2024-05-01");
        // An order message carries an order id of 7, which the order detail screen should receive.
        JobKit.deliver(a, "order", 9, "订单状态更新", "body", "你的订单已送达\n\n感谢使用", "time", "2024-05-01 10:00:00",
                "voice", 3, "orderid", "7", "kind", 0);
        MainActivity main = Host.login("13813000021");
        // The order notice shows as a banner for 15 s and counts as read; the other one stays unread.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_order_status_notify).getVisibility());
        assertEquals("你的订单已送达", ((TextView) main.findViewById(R.id.tv_order_message)).getText().toString());
        // The unread count is 1 because the order notice shown in the banner counts as read.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());
        // Advances the clock past the banner's 15 seconds.
        Host.run(15000);
        assertEquals(View.GONE, main.findViewById(R.id.ll_order_status_notify).getVisibility());
        main.findViewById(R.id.fl_message).performClick();
        MessageActivity messages = Host.nextOf(MessageActivity.class);
        ListView conversations = messages.findViewById(R.id.pull_refresh_list);
        JobKit.clickItem(conversations, "系统消息");
        MsgDetailActivity system = Host.nextOf(MsgDetailActivity.class);
        // Binds the first row exactly as the list would draw it.
        View notice = row(system, 0);
        assertTrue(Host.texts(notice).containsAll(List.of("系统消息", "新用户注册即送优惠券", "2024-05-01")));
        notice.findViewById(R.id.linear_msg_detail).performClick();
        // Tapping a notice opens the address it was delivered with.
        assertEquals(Host.main.base() + "html/bigeye", JobKit.loadedPage(Host.nextOf(WebViewActivity.class)));

        JobKit.clickItem(conversations, "订单通知");
        MsgDetailActivity orders = Host.nextOf(MsgDetailActivity.class);
        View order = row(orders, 0);
        assertTrue(Host.texts(order).containsAll(List.of("订单状态更新通知", "你的订单已送达\n\n感谢使用", "2024-05-01")));
        order.findViewById(R.id.linear_msg_detail).performClick();
        // The order notice opens the order detail screen with the order id as the id extra.
        assertEquals("7", JobKit.started(MyOrderDetailActivity.class).getStringExtra("id"));
        // The count is refreshed when the main screen resumes; with both messages read it becomes
        // invisible.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_msg_count).getVisibility());
    }

    /** A new-order notice does not open while the courier is resting. */
    @Test
    public void restingCourierCannotOpenNewOrderNotice() {
        // A courier is created resting here, and the test relies on that state for the refusal
        // checked below.
        Accounts.Account a = Host.main.makeCourier("13813000022");
        JobKit.deliver(a, "order", 9, "新订单", "body", "附近有新订单", "time", "2024-05-01 10:00:00", "voice", 2,
                "orderid", "8", "kind", 0);
        MainActivity main = Host.login("13813000022");
        JobKit.openDrawer(main);
        main.findViewById(R.id.fl_message).performClick();
        MessageActivity messages = Host.nextOf(MessageActivity.class);
        JobKit.clickItem(messages.findViewById(R.id.pull_refresh_list), "订单通知");
        row(Host.nextOf(MsgDetailActivity.class), 0).findViewById(R.id.linear_msg_detail).performClick();
        // A resting courier gets this message instead of the order, and Host.next being null shows
        // that no screen started.
        assertEquals("当前处于休息状态，不能接单。请到个人中心切换为接单状态。", Host.toast("当前处于休息状态，不能接单。请到个人中心切换为接单状态。"));
        assertNull(Host.next());
    }

    /** Red packets for two invited friends open in a row and are taken into the wallet, then show their detail; an unknown one says so. */
    @Test
    public void openInvitationRedPacket() throws Exception {
        // Each call registers a friend invited by the first number and returns the id that the
        // message params refer to.
        String relog = Host.main.registerInvited("13813000023", "13813000024");
        String relog2 = Host.main.registerInvited("13813000023", "13813002424");
        Accounts.Account a = Host.main.account("13813000023");
        // The first message names 999, an id the server does not know, so opening it must fail.
        JobKit.deliver(a, "system", 10, "好友注册红包", "msgparams", URLEncoder.encode("{\"relog_id\":\"999\"}", "UTF-8"));
        JobKit.deliver(a, "system", 10, "好友注册红包", "msgparams", URLEncoder.encode("{\"relog_id\":\"" + relog + "\"}", "UTF-8"));
        JobKit.deliver(a, "system", 10, "好友注册红包", "msgparams", URLEncoder.encode("{\"relog_id\":\"" + relog2 + "\"}", "UTF-8"));
        MainActivity main = Host.login("13813000023");
        main.findViewById(R.id.fl_message).performClick();
        MessageActivity messages = Host.nextOf(MessageActivity.class);
        JobKit.clickItem(messages.findViewById(R.id.pull_refresh_list), "系统消息");
        MsgDetailActivity detail = Host.nextOf(MsgDetailActivity.class);

        // Rows follow the delivery order here: row 0 is the unknown packet, rows 1 and 2 are the
        // two friends' packets.
        row(detail, 0).findViewById(R.id.linear_msg_detail).performClick();
        String gone = detail.getString(R.string.hongbao_not_exist);
        assertEquals(gone, Host.toast(gone));
        View packet = row(detail, 1);
        packet.findViewById(R.id.linear_msg_detail).performClick();
        // The take dialog shows only after the server answers, so the test polls until a dialog
        // holding the take button exists.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_take_hongbao) != null));
        Dialog take = ShadowDialog.getLatestDialog();
        // The invited friend's number is shown masked, with its middle digits replaced by stars.
        assertTrue(Host.texts(take.getWindow().getDecorView()).toString().contains("138****0024"));
        take.findViewById(R.id.ll_take_hongbao).performClick();
        HongBaoInfoActivity info = Host.nextOf(HongBaoInfoActivity.class);
        assertEquals("5.00", ((TextView) info.findViewById(R.id.tv_reward_fee)).getText().toString());
        // The server holds 500 while the screen shows 5.00, so one packet adds 500 to the balance.
        assertEquals(500, a.balance);
        row(detail, 2).findViewById(R.id.linear_msg_detail).performClick();
        // A new dialog object must appear for the second packet, not the first one shown again.
        assertTrue("the second packet opens its own dialog", Host.waitFor(() -> ShadowDialog.getLatestDialog() != take));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(second.getWindow().getDecorView()).toString().contains("138****2424"));
        second.findViewById(R.id.ll_take_hongbao).performClick();
        assertNotNull(Host.nextOf(HongBaoInfoActivity.class));
        // Two packets taken give 500 plus 500.
        assertEquals(1000, a.balance);
        for (String r : new String[] {relog, relog2}) {
            // Each envelope's status as the server reports it for the inviting account must be 3
            // after taking.
            assertEquals(3, ((Map<?, ?>) CourierJobsKit.as("13813000023", "goods_invite_envelope", "relog_id", r)).get("status"));
        }
        // The row bound earlier is clicked again; a packet already taken opens its detail and the
        // balance stays at 1000.
        packet.findViewById(R.id.linear_msg_detail).performClick();
        assertNotNull("a taken packet shows its detail", Host.nextOf(HongBaoInfoActivity.class));
        assertEquals(1000, a.balance);
    }

    /**
     * The invite page from the drawer opens the invitee list, where a friend without a photo shows the user icon
     * (not the drawer's level icon) and, not having recharged, can be reminded.
     */
    @Test
    public void inviteFriendsAndSeeInvitees() throws Exception {
        Host.main.registerInvited("13813000025", "13813000026");
        MainActivity main = Host.login("13813000025");
        TGMallActivity invite = JobKit.drawerItem(main, R.id.btn_my_invited, TGMallActivity.class);
        String page = JobKit.loadedPage(invite);
        // The invite page address starts with the base invite path, the account's uid and a second
        // uid parameter.
        assertTrue(page, page.startsWith(Host.main.base() + "invite/index?uid=" + Host.main.account("13813000025").uid + "&uid="));
        assertTrue(JobKit.get(page).contains("target:'InviteList'"));
        // Simulates the page's script asking the app to share; the sheet should open with this
        // payload.
        JobKit.pageCalls(invite, "onShareAppMessage", "{\"title\":\"邀请有奖\",\"desc\":\"注册领红包\",\"link\":\""
                + Host.main.base() + "wallet/recharge\",\"type\":0,\"imgUrl\":\"\",\"dataUrl\":\"\"}");
        Dialog wechat = ShadowDialog.getLatestDialog();
        assertTrue("the WeChat share sheet", wechat.isShowing() && wechat.findViewById(R.id.wexin_message) != null);
        wechat.findViewById(R.id.wexin_message).performClick();
        // Choosing the share option is expected to close the sheet.
        assertFalse(wechat.isShowing());
        // A click action aimed at the invite list opens the invitee screen.
        JobKit.pageCalls(invite, "onPageAction", "{\"title\":\"邀请有奖\",\"action\":\"click\",\"target\":\"InviteList\"}");
        InviteRelationActivity invitees = Host.nextOf(InviteRelationActivity.class);
        ListView list = invitees.findViewById(R.id.lv_order_list);
        // The list fills from a server answer, so the test waits until a row with an avatar is
        // bound.
        assertTrue(Host.waitFor(() -> list.findViewById(R.id.iv_avatar) != null));
        ImageView avatar = list.findViewById(R.id.iv_avatar);
        // Compares the drawable's source resource to tell the user icon from the level icon.
        assertEquals("no photo: the user icon, not the drawer's level icon", R.drawable.default_user_icon,
                shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Tapping a friend who has not recharged opens a sheet that offers a recharge reminder.
        JobKit.clickItem(list, "138****0026");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(Host.texts(share.getWindow().getDecorView()).contains("提醒充值"));
        share.findViewById(R.id.wexin_message).performClick();
        // The sheet closes once the reminder is sent.
        assertTrue("the reminder went to WeChat", Host.waitFor(() -> !share.isShowing()));
        JobKit.clickItem(list, "138****0026");
        // Tapping the same friend again shows the same sheet, and the close icon hides it.
        assertTrue(Host.waitFor(share::isShowing));
        share.findViewById(R.id.iv_close).performClick();
        assertTrue(Host.waitFor(() -> !share.isShowing()));
    }

    /** A usual address found on the map is added from the drawer's list, then edited there. */
    @Test
    public void manageUsualAddresses() {
        MainActivity main = Host.login("13813000027");
        AddressManageEditActivity list = JobKit.drawerItem(main, R.id.btn_my_usual_address, AddressManageEditActivity.class);
        // A new account has no usual addresses, so the list shows its empty view once loaded.
        assertTrue(Host.waitFor(() -> list.findViewById(R.id.tv_usual_address_empty).getVisibility() == View.VISIBLE));
        list.findViewById(R.id.btn_add_address).performClick();
        AddAddressActivity add = Host.nextOf(AddAddressActivity.class);
        add.findViewById(R.id.ll_address_detail).performClick();
        // The detail map cannot open before a city is picked.
        assertEquals("请先选择城市", Host.toast("请先选择城市"));
        add.findViewById(R.id.rl_select_city).performClick();
        SelectCityActivity city = Host.nextOf(SelectCityActivity.class);
        JobKit.clickItem(city.findViewById(R.id.lv_opencity), "台州市");
        JobKit.returnResult(add, city);
        add.findViewById(R.id.ll_address_detail).performClick();
        AddAddressDetailActivity map = Host.nextOf(AddAddressDetailActivity.class);
        AutoCompleteTextView search = map.findViewById(R.id.et_address_input);
        search.setText("万达");
        // Suggestions come from a search answer, so the test waits for at least one before taking
        // the first.
        assertTrue(Host.waitFor(() -> search.getAdapter().getCount() > 0));
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Confirming on the map returns the chosen place to the add screen.
        map.findViewById(R.id.btn_confirm).performClick();
        JobKit.returnResult(add, map);
        ((TextView) add.findViewById(R.id.et_address_username)).setText("王五");
        ((TextView) add.findViewById(R.id.et_address_userphone)).setText("13813000027");
        ((TextView) add.findViewById(R.id.et_address_details_number)).setText("3号楼");
        ((CheckBox) add.findViewById(R.id.cb_adddress_default)).setChecked(true);
        // Saving sends the form to the server and finishes with a result for the list.
        add.findViewById(R.id.btn_save).performClick();
        JobKit.returnResult(list, add);
        assertEquals("保存成功", Host.toast("保存成功"));
        List<Map<String, Object>> saved = Host.main.account("13813000027").addresses;
        assertEquals(1, saved.size());
        // The place name and the entered detail are stored joined by a bar.
        assertEquals("椒江万达广场|3号楼", saved.get(0).get("addr"));
        // The latitude of the picked place must come through with a tolerance of 1e-6.
        assertEquals(28.6655, (Double) saved.get(0).get("lat"), 1e-6);
        // The checked default box is stored as the string 1.
        assertEquals("1", saved.get(0).get("default_send"));

        JobKit.clickItem(list.findViewById(R.id.lv_usual_address), "王五");
        AddAddressActivity edit = Host.nextOf(AddAddressActivity.class);
        CheckBox isDefault = edit.findViewById(R.id.cb_adddress_default);
        // The edit screen opens with the stored default loaded.
        assertTrue(isDefault.isChecked());
        ((TextView) edit.findViewById(R.id.et_address_details_number)).setText("5号楼");
        isDefault.setChecked(false);
        edit.findViewById(R.id.btn_save).performClick();
        JobKit.returnResult(list, edit);
        // Editing changes the existing record in place, so there is still one address.
        assertEquals(1, saved.size());
        assertEquals("椒江万达广场|5号楼", saved.get(0).get("addr"));
        // The unchecked box is stored as the string 0.
        assertEquals("0", saved.get(0).get("default_send"));
        // The list row joins the city, the place and the detail without the bar.
        JobKit.rowShowing(list.findViewById(R.id.lv_usual_address), "台州市 椒江万达广场5号楼");
    }

    /** The drawer's promotions page for the current city; a phone link in it offers the call sheet. */
    @Test
    public void promotionsPage() throws Exception {
        MainActivity main = Host.login("13813000028");
        WebViewActivity web = JobKit.drawerItem(main, R.id.btn_promotions, WebViewActivity.class);
        String page = JobKit.loadedPage(web);
        // The promotions address carries the current city id, here the default city 331000 that a
        // new login gets.
        assertEquals(Host.main.base() + "html/bigeye?current_city_id=331000", page);
        assertTrue(JobKit.get(page).contains("新用户注册即送优惠券"));
        WebView view = web.findViewById(R.id.webView);
        // A tel link is taken over by the page client, which returns true and opens the call
        // dialog.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4000000000"));
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        // The dialog shows the number taken from the link.
        assertEquals("4000000000", ((TextView) call.findViewById(R.id.tv_call_phonenum)).getText().toString());
    }

    /** With no network the page is not loaded and the error view says so. */
    @Test
    public void webPageOffline() {
        MainActivity main = Host.login("13813000029");
        JobKit.openDrawer(main);
        // With no active network the promotions screen must not load its page.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_promotions).performClick();
        WebViewActivity web = Host.nextOf(WebViewActivity.class);
        assertEquals("网络连接错误,请检查网络", Host.toast("网络连接错误,请检查网络"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.online_error).getVisibility());
        // No address was ever loaded into the web view.
        assertNull(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Started again without network, the main screen has no profile; back from the profile screen it stays up. */
    @Test
    public void backFromProfileWithoutUserInfo() {
        MainActivity first = Host.login("13813000063");
        // The network goes away after the first login, so the second main screen cannot fetch the
        // profile.
        shadowOf(first.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        // The user swipes the drawer open and taps the avatar.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        main.findViewById(R.id.civ_avatar).performClick();
        MePersonalActivity personal = Host.nextOf(MePersonalActivity.class);
        personal.findViewById(R.id.iv_title_left).performClick();
        JobKit.returnResult(main, personal);
        // Coming back from a profile screen with no user info must leave the main screen running
        // with its avatar shown.
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.civ_avatar).getVisibility());
    }

    /** A row of a message list, bound as the list shows it. */
    private static View row(MsgDetailActivity screen, int position) {
        ListView list = screen.findViewById(R.id.pull_refresh_list);
        // Binds a new view each call, since no old view is given to reuse; a row kept by a test
        // stays usable after later calls.
        return list.getAdapter().getView(position, null, list);
    }
}
