package com.daldanex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Money, distance and number formatting, the network, page-load and location-fix checks, and the
 * location client's release, and the registration of receivers for the app's own broadcasts.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether a page probe's response code lets the WebView load the page: 200, or a redirect that
     * HttpURLConnection did not follow (such as plain to secure).
     */
    public static boolean isPageLoadable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK || (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE
                && responseCode < HttpURLConnection.HTTP_BAD_REQUEST);
    }

    /**
     * Whether a location callback carries a usable fix: not null, and not a server, network or
     * criteria error, whose coordinates are placeholders.
     */
    public static boolean isLocationFix(BDLocation location) {
        return location != null && location.getLocType() != BDLocation.TypeServerError
                && location.getLocType() != BDLocation.TypeNetWorkException
                && location.getLocType() != BDLocation.TypeCriteriaException;
    }

    /**
     * Registers a receiver that only this app's broadcasts reach: not exported from Android 13 on,
     * and before that guarded by the app's own signature permission (declared in the manifest).
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /** At a screen's end: unregisters the listener and stops the client, when there is one. */
    public static void releaseLocation(LocationClient client, BDLocationListener listener) {
        if (client != null) {
            client.unRegisterLocationListener(listener);
            client.stop();
        }
    }

    /** Fen to yuan with two decimals: 1250 gives "12.50". */
    public static String fen2yuan(int fen) {
        return moneyFormat(fen);
    }

    /** Fen to yuan with the currency sign: 1250 gives "¥12.50". */
    public static String fen2yuanpre(int fen) {
        return "¥" + fen2yuan(fen);
    }

    /** An amount in fen as yuan with two decimals: 4000.0 gives "40.00". */
    public static String moneyFormat(double fen) {
        return new BigDecimal(fen).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A distance in metres as kilometres with two decimals: "1234" gives "1.23"; unreadable text gives "0.00". */
    public static String distanceFormat(String metres) {
        double m = 0;
        try {
            m = Double.parseDouble(metres.trim());
        } catch (Exception e) {
            // not a number: shown as zero
        }
        return new BigDecimal(m).movePointLeft(3).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Order numbers are shown as given; null shows as an empty string. */
    public static String orderNumberFromat(String orderId) {
        return orderId == null ? "" : orderId;
    }

    /** The date part of "yyyy-MM-dd HH:mm:ss"; other text is returned unchanged. */
    public static String dateFormat(String time) {
        if (time == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** Keeps a money field to digits with at most two decimals, e.g. "12.345" becomes "12.34" and ".5" becomes "0.5". */
    public static void setOnEditTextListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String fixed = text;
                if (fixed.startsWith(".")) {
                    fixed = "0" + fixed;
                }
                int dot = fixed.indexOf('.');
                if (dot >= 0 && fixed.length() - dot - 1 > 2) {
                    fixed = fixed.substring(0, dot + 3);
                }
                if (!fixed.equals(text)) {
                    editText.setText(fixed);
                    editText.setSelection(fixed.length());
                }
            }
        });
    }
}
