package com.daldanex.jobs;

import static com.daldanex.Host.decor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ShoppingHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.mall.MallApiServer;

/** Shared steps of the mall order tests: into the mall as a user, and orders made on the mall server. */
final class MallOrderJobsSupport {

    private MallOrderJobsSupport() {
    }

    /** Logs in, taps the mall button (the shop auto-login) and opens the "my mall" tab; returns the home. */
    static ShoppingHomeActivity myMall(String phone) {
        MainActivity main = Host.login(phone);
        main.findViewById(R.id.btn_tgmall).performClick();
        ShoppingHomeActivity home = Host.nextOf(ShoppingHomeActivity.class);
        assertNotNull("mall home", home);
        home.findViewById(R.id.tv_shopping_tab_my).performClick();
        Host.run(300);
        return home;
    }

    /** Posts a form to the mall server as the app does; returns its reply. */
    static JSONObject post(String c, String a, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(MallApiServer.base() + "index.php?m=api&c=" + c + "&a=" + a)
                .openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** An address for the user, saved as the address screen saves it; returns its id. */
    static String address(String userId) throws Exception {
        return post("user", "addAddress", "type", "add", "ua_id", "", "userId", userId, "consignee", "张三",
                "province", "330000", "city", "331000", "district", "331002", "address", "市府大道400号",
                "building", "1幢", "mobile", "13900000000", "is_default", "1", "lat", "28.6640", "lng", "121.4300")
                .getString("ua_id");
    }

    /** Buys n of the apple (goods 1, 2.5kg) by Alipay, which leaves the order unpaid; returns the order id. */
    static String unpaidOrder(String userId, String uaId, int n) throws Exception {
        JSONObject r = post("order", "makeOrder", "userId", userId, "payment", "5", "from", "details", "ua_id", uaId,
                "goods_ids", "1", "nums", String.valueOf(n), "ssd_ids", "101", "remarks", "", "delivery_ways", "0",
                "couponInfo", "");
        assertNotNull(r.toString(), r.optString("sign", null));
        String payNo = r.getString("sign").replaceAll(".*out_trade_no=([^&]+).*", "$1");
        return MallApiServer.payments(userId).stream().filter(p -> p.no.equals(payNo)).findFirst().get().orderIds.get(0);
    }

    /** An order that the billing service's notice has paid. */
    static String paidOrder(String userId, String uaId) throws Exception {
        String id = unpaidOrder(userId, uaId, 1);
        MallApiServer.notifyPaid(order(userId, id).payNo);
        return id;
    }

    /** The order as the server holds it. */
    static stubserver.mall.MallData.Order order(String userId, String id) {
        return MallApiServer.orders(userId).stream().filter(o -> o.id.equals(id)).findFirst().get();
    }

    /**
     * In the picture dialog that is showing, "拍照": the camera app, given the permissions and a mounted storage,
     * writes its photo where the app asked and returns. Robolectric keeps the public folders apart from the
     * storage root and FileProvider keeps an earlier test's root, so both are set as on a phone.
     */
    static void takePhoto(Activity host) throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
        Intent camera;
        do {
            camera = shadowOf(host).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Waits for a shown view with the text and taps it. */
    static void tap(Activity a, String text) {
        assertTrue("no " + text + " in " + Host.texts(decor(a)), Host.waitFor(() -> Host.withText(decor(a), text) != null));
        Host.withText(decor(a), text).performClick();
    }

    /** Confirms the SubmitDialog that is showing, after checking its title when one is given. */
    static void submitDialog(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (title != null) {
            assertEquals(title, ((TextView) d.findViewById(R.id.back)).getText().toString());
        }
        d.findViewById(R.id.submit).performClick();
    }

    /** Scrolls the list down, as a finger would, until one of its rows shows the text; false if none does. */
    static boolean scrollTo(Activity a, RecyclerView list, String text) {
        return Host.waitFor(() -> {
            boolean shown = Host.withText(MallShopJobsTest.layout(decor(a)), text) != null;
            list.scrollBy(0, shown ? 0 : 40);
            return shown;
        });
    }

    /** The row of a list (RecyclerView or ListView) that shows the text, once it shows. */
    static View rowWith(Activity a, String text) {
        assertTrue("no " + text + " in " + Host.texts(decor(a)), Host.waitFor(() -> Host.withText(decor(a), text) != null));
        View v = Host.withText(decor(a), text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
