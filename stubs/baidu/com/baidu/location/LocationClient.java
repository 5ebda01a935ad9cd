// Stand-in for the Baidu location SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device location that the daldanex.location setting gives. Fixes are posted to the
 * main looper: one after start(), one after each requestLocation(), then one every scan span (when
 * it is at least 1000 ms) until stop().
 */
public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!report()) {
                return;
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private final Runnable deliverOnce = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    /** Hands one fix to every listener while started; false when stopped. */
    private boolean report() {
        if (!started) {
            return false;
        }
        BDLocation location = BDLocation.fromSetting();
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
        return true;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
        handler.removeCallbacks(deliverOnce);
    }

    /** Asks a started client for one more fix; returns 0 when it will come, 6 when not started. */
    public int requestLocation() {
        if (!started) {
            return 6;
        }
        handler.post(deliverOnce);
        return 0;
    }

    public boolean isStarted() {
        return started;
    }
}
