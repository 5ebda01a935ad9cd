package com.daldanex.jobs;

import static com.daldanex.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.widget.EaseVoiceRecorderView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.main.Orders;

/** Steps the order jobs share: a courier's or customer's main screen, results, addresses, dialogs, the phone's devices. */
final class PlaceOrderSteps {
    private PlaceOrderSteps() {
    }

    /** Logs in (a courier when asked) with the permissions the order screens ask for. */
    static MainActivity login(String phone, boolean courier) {
        Host.start();
        if (courier) {
            Host.main.makeCourier(phone);
        }
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        MainActivity main = Host.login(phone);
        // the profile's answer sets the default goods and then the tabs for the account's kind
        Host.waitFor(() -> PreferencesUtils.getString(main, Constant.PrefrencesPt.USER_DEFAULT_INDUSTRY, null) != null);
        Host.run(500);
        return main;
    }

    /** Repeats a step until what it waits for (a server's answer behind it) shows. */
    static void until(Runnable step, BooleanSupplier shown) {
        Host.waitFor(() -> {
            step.run();
            return shown.getAsBoolean();
        });
    }

    /** Hands a finished screen's result back to the screen (or fragment) that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.run(500);
    }

    /** Waits for a text to show what the server answered, then checks it. */
    static void shows(Activity a, int id, String expected) {
        Host.waitFor(() -> expected.equals(text(a, id)));
        org.junit.Assert.assertEquals(expected, text(a, id));
    }

    static void tap(Activity a, String text) {
        Host.withText(a.getWindow().getDecorView(), text).performClick();
        Host.run(1000);
    }

    /** Types a keyword into an address field and taps the suggestion row that shows `pick`. */
    static void search(AutoCompleteTextView input, String keyword, String pick) {
        input.requestFocus();
        input.setText(keyword);
        Host.run(500);
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            if (Host.texts(input.getAdapter().getView(i, null, null)).contains(pick)) {
                input.getOnItemClickListener().onItemClick(null, null, i, i);
                Host.run(300);
                return;
            }
        }
        throw new AssertionError(pick + " not offered for " + keyword);
    }

    /** Drags a map view by (dx, dy) pixels, as a finger would. */
    static void drag(View map, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Host.run(500);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Holds a talk button for `seconds` while the microphone fills the recorder's file. */
    static void speak(View button, EaseVoiceRecorderView recorder, int seconds) throws Exception {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        try (FileOutputStream out = new FileOutputStream(recorder.getVoiceFilePath())) {
            out.write("#!AMR\n".getBytes());
        }
        Host.run(seconds * 1000L);
        t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.run(500);
    }

    /** The newest order the account placed, as the server holds it. */
    static Orders.Order lastOrder(String phone) {
        Orders.Order last = null;
        for (Orders.Order o : Host.main.orders()) {
            if (o.creator == Host.main.account(phone).uid) {
                last = o;
            }
        }
        return last;
    }

    /** The phone's picture library and contacts: rows per content path, first row the columns. */
    public static class Device extends ContentProvider {
        static final Map<String, Object[][]> tables = new HashMap<>();

        static void install() {
            Robolectric.setupContentProvider(Device.class, "media");
            Robolectric.setupContentProvider(Device.class, "com.android.contacts");
        }

        /** Puts two pictures, a red and a blue one, in the library and returns their paths. */
        static String[] photos() throws Exception {
            String[] paths = new String[2];
            int[] colours = {0xFFFF0000, 0xFF0000FF};
            for (int i = 0; i < 2; i++) {
                File f = File.createTempFile("photo", ".png");
                Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                b.eraseColor(colours[i]);
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                paths[i] = f.getPath();
            }
            tables.put("/external/images/media", new Object[][] {new String[] {"_data"}, {paths[0]}, {paths[1]}});
            return paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            for (Map.Entry<String, Object[][]> e : tables.entrySet()) {
                if (uri.getPath().startsWith(e.getKey())) {
                    Object[][] rows = e.getValue();
                    MatrixCursor c = new MatrixCursor((String[]) rows[0]);
                    for (int i = 1; i < rows.length; i++) {
                        c.addRow(rows[i]);
                    }
                    return c;
                }
            }
            return new MatrixCursor(new String[] {"_id"});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
