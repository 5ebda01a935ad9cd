package com.daldanex.jobs;

import static com.daldanex.Host.type;
import static com.daldanex.jobs.CourierJobsKit.courier;
import static com.daldanex.jobs.CourierJobsKit.dialog;
import static com.daldanex.jobs.CourierJobsKit.errand;
import static com.daldanex.jobs.CourierJobsKit.shown;
import static com.daldanex.jobs.CourierJobsKit.submitAndReturn;
import static com.daldanex.jobs.CourierJobsKit.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.ApplyInfoActivity;
import com.daldanex.ui.activity.me.CheckApplyInfoActivity;
import com.daldanex.ui.activity.me.MyOrderDetailActivity;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.main.Accounts;

/** Applying to become a courier, and taking an order that the chat service pushes. */
@RunWith(RobolectricTestRunner.class)
public class CourierJobsJoinTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /**
     * From the drawer's exam page a customer opens the form, is told the ID card photos are missing, takes
     * them, and submits; the server holds the application under review, and the reloaded page opens it for viewing.
     * Refused with a remark, it is changed from the page (unchanged, it is not sent) and is under review again;
     * once the server approves it, the drawer and the main screen are the courier's.
     */
    @Test
    public void applyToBecomeACourier() throws Exception {
        MainActivity main = Host.login("13816000041");
        main.findViewById(R.id.iv_me).performClick();
        Host.run(1000);
        main.findViewById(R.id.btn_apply_takegoods).performClick();
        WebViewActivity exam = Host.nextOf(WebViewActivity.class);
        assertEquals("提交申请资料", pressPageButton(exam));
        ApplyInfoActivity form = Host.nextOf(ApplyInfoActivity.class);
        Host.run(1000);
        type(form, R.id.et_realname, "周申请");
        type(form, R.id.et_idcardnum, "331002199001011234");
        type(form, R.id.et_contact, "周母");
        type(form, R.id.et_phonenum, "13816000042");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("需上传身份证照片.", Host.toast("需上传身份证照片."));

        // The phone has its storage mounted, and the user allowed the camera and storage before.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each test has its own storage folders, while FileProvider keeps the folders it first saw for the process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        takePhoto(form, R.id.iv_idcard_front);
        takePhoto(form, R.id.iv_idcard_back);
        submitAndReturn(form, R.id.btn_submit, exam);
        assertEquals("提交成功", Host.toast("提交成功"));
        Accounts.Apply apply = Host.main.account("13816000041").apply;
        assertEquals("under review", 1, apply.status);
        assertEquals("周申请", apply.realname);
        assertEquals(1, apply.sendwayId);
        assertTrue(JobKit.get(apply.idcardFront).length() > 0);
        assertEquals("查看申请资料", pressPageButton(exam));
        CheckApplyInfoActivity check = Host.nextOf(CheckApplyInfoActivity.class);
        Host.waitFor(() -> Host.text(check, R.id.et_realname).trim().equals("周申请"));
        assertEquals("周申请", ((TextView) check.findViewById(R.id.et_realname)).getText().toString().trim());

        // The reviewer refuses it with a remark: the exam page shows it and opens the form to change the application.
        Host.main.rejectApplication("13816000041", "紧急联系人电话无法接通");
        main.findViewById(R.id.btn_apply_takegoods).performClick();
        WebViewActivity refused = Host.nextOf(WebViewActivity.class);
        assertEquals("修改申请资料", pressPageButton(refused));
        assertTrue(JobKit.get(JobKit.loadedPage(refused)).contains("申请未通过：紧急联系人电话无法接通"));
        ApplyInfoActivity change = Host.nextOf(ApplyInfoActivity.class);
        Host.waitFor(() -> Host.text(change, R.id.et_contact).equals("周母"));
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("信息更改后再提交", Host.toast("信息更改后再提交"));
        type(change, R.id.et_phonenum, "13816000046");
        submitAndReturn(change, R.id.btn_submit, refused);
        assertEquals("提交成功", Host.toast("提交成功"));
        assertEquals(List.of(1, "13816000046", ""), List.of(apply.status, apply.phone, apply.remark));
        assertEquals("查看申请资料", pressPageButton(refused));
        assertTrue(JobKit.get(JobKit.loadedPage(refused)).contains("申请资料审核中。"));

        Host.main.approveApplication("13816000041");
        main.findViewById(R.id.iv_me).performClick();
        Host.waitFor(() -> Host.text(main, R.id.btn_apply_takegoods).equals("查看揽货人资料")
                && main.findViewById(R.id.rl_receive_order_menu_bar).getVisibility() == View.VISIBLE);
        assertEquals("查看揽货人资料", ((TextView) main.findViewById(R.id.btn_apply_takegoods)).getText().toString());
        assertEquals("the courier's tabs", View.VISIBLE, main.findViewById(R.id.rl_receive_order_menu_bar).getVisibility());
    }

    /** What a page's script does on its button: the bridge call it names. Returns the button's label. */
    private static String pressPageButton(Activity web) throws Exception {
        Matcher button = Pattern.compile("target:'(\\w+)'\\}\\)\">([^<]+)</button>")
                .matcher(JobKit.get(JobKit.loadedPage(web)));
        assertTrue("a button on the page", button.find());
        JobKit.pageCalls(web, "onPageAction", "{\"title\":\"申请成为揽货人\",\"action\":\"click\","
                + "\"target\":\"" + button.group(1) + "\"}");
        return button.group(2);
    }

    /** Taps a photo slot; the camera app writes its picture where the form asked and answers OK. */
    private static void takePhoto(Activity form, int slot) throws Exception {
        form.findViewById(slot).performClick();
        Intent camera = CourierJobsKit.startedForResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The file behind the app's FileProvider URI ("external" is the storage root in res/xml/file_paths.xml).
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.daldanex.fileProvider", uri.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Host.run(100);
    }

    /**
     * An on-duty courier who allows pop-ups gets a new-order notice from the chat service; the order pops up
     * over the main screen, and accepting it grabs the order and opens its detail. A second notice while the pop-up
     * is up doesn't change the order that accepting takes.
     */
    @Test
    public void acceptAPushedNewOrder() throws Exception {
        String id = errand("13816000043", "13816000044");
        courier("13816000045", true, 0);
        ShadowSettings.setCanDrawOverlays(true);
        Host.login("13816000045");
        Host.run(1000);
        pushNewOrder(id);
        Host.waitFor(() -> popup() != null && shown(popup()).contains("椒江区市府大道350号"));
        View popup = popup();
        assertNotNull("a new-order pop-up", popup);
        assertTrue(shown(popup), shown(popup).contains("椒江区市府大道350号"));
        String later = errand("13816000047", "13816000048");
        pushNewOrder(later);
        Host.settle();
        popup.findViewById(R.id.btn_accept_order).performClick();
        tap(dialog("本单冻结信用额度【200.00元】"), R.id.ll_image_confirm);
        assertNotNull(Host.nextOf(MyOrderDetailActivity.class));
        assertEquals(3, Host.main.order(id).stat);
        assertEquals(Host.main.account("13816000045").uid, Host.main.order(id).shipper);
        assertEquals(0, Host.main.order(later).shipper);
    }

    private static void pushNewOrder(String id) {
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        notice.setFrom("admin");
        notice.addBody(new EMTextMessageBody("您有新的订单"));
        notice.setAttribute("type", 9);
        notice.setAttribute("voice", 2);
        notice.setAttribute("kind", 0);
        notice.setAttribute("orderid", id);
        notice.setAttribute("body", "您有新的订单");
        EMClient.getInstance().chatManager().deliverIncomingMessage(notice);
    }

    private static View popup() {
        WindowManager wm = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.btn_accept_order) != null) {
                return v;
            }
        }
        return null;
    }

    /** A courier who refuses pop-ups over other apps in the system's settings is told what that costs. */
    @Test
    public void refusingPopUpsIsExplained() {
        courier("13816000046", true, 0);
        MainActivity main = Host.login("13816000046");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown(ask.getWindow().getDecorView()).contains("需要您开启顶层窗口提醒以收到新订单提醒。现在去设置"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        Intent settings = CourierJobsKit.startedForResult(main, "android.settings.action.MANAGE_OVERLAY_PERMISSION");
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("你禁用了弹窗提醒,如需要打开功能请重启程序设置允许", Host.toast("你禁用了弹窗提醒,如需要打开功能请重启程序设置允许"));
    }
}
