/*
 * Robolectric tests that drive the settings screen opened from the drawer: the new-message sound
 * and voice mode, the FAQ and online-service web pages, the about page's phone dialog, and the
 * version check. Each test logs in with its own phone number and opens MySettingsActivity through
 * JobKit.drawerItem. It then clicks views and checks the next started activity, toasts, dialogs,
 * the clipboard or intents. Host.start runs once for the class. checkForUpdate changes the
 * server's latest version and puts it back in a finally block.
 */
package com.daldanex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.AboutActivity;
import com.daldanex.ui.activity.me.MySettingsActivity;
import com.daldanex.ui.activity.me.NewMessageSettingActivity;
import com.daldanex.ui.activity.me.OnLineServiceActivity;
import com.daldanex.ui.activity.me.WebActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Message sound and voice, help pages and calls, update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    private static MySettingsActivity settings(String phone) {
        // Logs in with the given number and returns the settings screen reached through the
        // drawer's settings item.
        return JobKit.drawerItem(Host.login(phone), R.id.btn_my_settings, MySettingsActivity.class);
    }

    /** What the player is given for an asset as the screen opens it (a source reads as its file's first bytes). */
    private static DataSource sample(Activity a, String asset) throws IOException {
        // openFd gives a descriptor into the packaged file plus an offset and length, so all three
        // are passed on; try-with-resources closes the descriptor once the DataSource is built.
        try (AssetFileDescriptor afd = a.getAssets().openFd(asset)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    /**
     * Each voice mode plays its own sample from the assets while the wheel turns; the message sound turned off
     * and a female voice are kept and shown when the screen opens again.
     */
    @Test
    public void messageSoundAndVoice() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // The key is read at the asset's own offset rather than the file start, so two opens of
        // the same asset give equal sources while different assets in one package file differ.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer head = ByteBuffer.allocate(64);
            try {
                new FileInputStream(fd).getChannel().read(head, offset);
            } catch (IOException e) {
                // The transform cannot throw a checked exception, so a read failure is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
            return Arrays.toString(head.array());
        });
        // Each source the player is prepared with is appended in order and given a 400 ms duration
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        MySettingsActivity settings = settings("13813000031");
        settings.findViewById(R.id.btn_settings_newmessage).performClick();
        NewMessageSettingActivity screen = Host.nextOf(NewMessageSettingActivity.class);
        ToggleButton sound = screen.findViewById(R.id.tgb_voice_switch);
        // A fresh account starts with the sound on; the single click below turns it off, and the
        // reopened screen must show it off.
        assertTrue(sound.isChecked());
        sound.performClick();
        screen.findViewById(R.id.btn_voice_mode).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        WheelView modes = wheel.findViewById(R.id.w_content);
        // Turning the wheel to item 1 must play exactly one sample, the female one; turning back
        // to 0 then adds the male sample as the second entry.
        modes.setCurrentItem(1);
        assertEquals(List.of(sample(screen, "female_hongbao.mp3")), played);
        modes.setCurrentItem(0);
        assertEquals(sample(screen, "male_hongbao.mp3"), played.get(1));
        // The wheel is left on item 1 before OK, so the confirmed and saved mode is the female
        // voice.
        modes.setCurrentItem(1);
        wheel.findViewById(R.id.btn_ok).performClick();
        assertEquals("女声", ((TextView) screen.findViewById(R.id.tv_voice_mode)).getText().toString());

        // A second click builds a new NewMessageSettingActivity, so its switch and mode text come
        // from saved settings rather than the old screen's views.
        settings.findViewById(R.id.btn_settings_newmessage).performClick();
        NewMessageSettingActivity again = Host.nextOf(NewMessageSettingActivity.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.tgb_voice_switch)).isChecked());
        assertEquals("女声", ((TextView) again.findViewById(R.id.tv_voice_mode)).getText().toString());
    }

    /** The FAQ and the online service pages, and the about page's number copied and called. */
    @Test
    public void helpPagesAndCall() throws Exception {
        // CALL_PHONE is granted up front so that tapping the number can start an ACTION_CALL
        // intent.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        MySettingsActivity settings = settings("13813000032");
        settings.findViewById(R.id.btn_settings_faq).performClick();
        WebActivity faq = Host.nextOf(WebActivity.class);
        // loadedPage gives the URL the web view loaded; pages are addressed relative to the stub
        // main server's base.
        assertEquals(Host.main.base() + "html/question.html", JobKit.loadedPage(faq));
        assertEquals("常见问题", ((TextView) faq.findViewById(R.id.tv_title_center)).getText().toString());
        settings.findViewById(R.id.btn_online_service).performClick();
        String service = JobKit.loadedPage(Host.nextOf(OnLineServiceActivity.class));
        assertEquals(Host.main.base() + "html/online_service.html", service);
        // JobKit.get fetches the page from the server, so this checks the served content rather
        // than the URL alone.
        assertTrue(JobKit.get(service).contains("客服电话"));

        settings.findViewById(R.id.btn_settings_aboutus).performClick();
        AboutActivity about = Host.nextOf(AboutActivity.class);
        about.findViewById(R.id.about_phone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The copy button puts the number on the clipboard and shows a toast.
        call.findViewById(R.id.tv_call_copy).performClick();
        assertEquals("电话己复制", Host.toast("电话己复制"));
        ClipboardManager clipboard = about.getSystemService(ClipboardManager.class);
        assertEquals("400-000-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        about.findViewById(R.id.about_phone).performClick();
        call.findViewById(R.id.tv_call_phonenum).performClick();
        // Dialing starts ACTION_CALL with a tel: URI built from the same number and dismisses the
        // dialog.
        assertEquals("tel:400-000-0000", JobKit.nextIntent(Intent.ACTION_CALL).getDataString());
        assertFalse(call.isShowing());
    }

    /** Offline the service page shows its error view, a retry says so, and a retry online loads it. */
    @Test
    public void onlineServiceOfflineThenRetried() {
        MySettingsActivity settings = settings("13813000033");
        ConnectivityManager network = settings.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored later; setting it to null makes the
        // device look offline when the service page opens.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        settings.findViewById(R.id.btn_online_service).performClick();
        OnLineServiceActivity service = Host.nextOf(OnLineServiceActivity.class);
        assertEquals("本地网络连接有问题,请检查网络", Host.toast("本地网络连接有问题,请检查网络"));
        assertEquals(View.VISIBLE, service.findViewById(R.id.online_error).getVisibility());
        // A retry while still offline gives a different toast from the one shown on opening.
        service.findViewById(R.id.tv_reload).performClick();
        assertEquals("网络连接错误,请检查网络", Host.toast("网络连接错误,请检查网络"));
        // Restoring the saved network makes the next retry load the page and hide the error view.
        shadowOf(network).setActiveNetworkInfo(online);
        service.findViewById(R.id.tv_reload).performClick();
        assertEquals(Host.main.base() + "html/online_service.html", JobKit.loadedPage(service));
        assertEquals(View.GONE, service.findViewById(R.id.online_error).getVisibility());
    }

    /** The version check says the app is current, and offers a newer version with its notes when there is one. */
    @Test
    public void checkForUpdate() {
        MySettingsActivity settings = settings("13813000034");
        // The shown name matches version 32, "3.2", which the finally block restores as the
        // server's latest.
        assertEquals("v3.2", ((TextView) settings.findViewById(R.id.tv_version_name)).getText().toString());
        settings.findViewById(R.id.btn_check_new_version).performClick();
        // With the server's latest equal to the installed version, the check only shows a toast.
        assertEquals("己经是最新版本", Host.toast("己经是最新版本"));
        // The finally block resets the server's latest version even when an assertion fails, so
        // later tests sharing the servers see no update.
        try {
            // Arguments: version code 33, name "3.3", the notes, and false for an optional update.
            Host.main.setLatestVersion(33, "3.3", "修复已知问题", false);
            settings.findViewById(R.id.btn_check_new_version).performClick();
            // The dialog appears only after the server answers, so the test waits until the latest
            // dialog has the update row.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layoutUpdate) != null));
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(Host.texts(update.getWindow().getDecorView()).containsAll(
                    java.util.List.of("发现新版本 3.3", "修复已知问题")));
            update.findViewById(R.id.layoutUpdate).performClick();
            // Tapping update opens the server's APK URL with ACTION_VIEW and closes the dialog.
            assertEquals(Host.main.base() + "static/app.apk", JobKit.nextIntent(Intent.ACTION_VIEW).getDataString());
            assertFalse(update.isShowing());

            // Version 34 is marked forced by the last argument true.
            Host.main.setLatestVersion(34, "3.4", "必须更新", true);
            settings.findViewById(R.id.btn_check_new_version).performClick();
            // Waiting for a dialog other than the first stops the old dialog's views from
            // satisfying the check.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != update
                    && ShadowDialog.getLatestDialog().findViewById(R.id.layoutCancel) != null));
            assertEquals("a forced update cannot be put off", View.GONE,
                    ShadowDialog.getLatestDialog().findViewById(R.id.layoutCancel).getVisibility());
        } finally {
            Host.main.setLatestVersion(32, "3.2", "", false);
        }
    }
}
