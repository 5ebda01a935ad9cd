package com.daldanex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.daldanex.bean.OpenCityModel;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: open screens, the last known position, the open cities and the state of a
 * WeChat payment in progress.
 */
public class TGApplication extends Application {

    private static TGApplication instance;

    /** Set once the guide has been shown in this process. */
    public boolean GuideHasShowed = false;
    /** The cities the service runs in, as last loaded from the server. */
    public ArrayList<OpenCityModel> mListOpenCity = new ArrayList<OpenCityModel>();

    /** WeChat payment in progress: true when it pays an order, its id and kind. */
    public boolean weixinPayForm = false;
    public String weixinPayOrderId;
    public int weiXinPayOrderKind;
    private String weixinAppid;
    private String weixinPayAmount;
    private boolean weixinPayInWebView = false;

    /** Last known position (Baidu bd09ll), 0 until the first fix. */
    private double latitude;
    private double longitude;

    /** Open screens, oldest first. */
    private final List<Activity> activityList = new ArrayList<Activity>();

    public static TGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
        new TGHXSDKHelper().onInit(this);
    }

    public synchronized void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /** The most recently opened screen still open, or null. */
    public synchronized Activity currentActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /** Removes the screen from the list and finishes it unless it is already closing. */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen of the class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /** Leaves the app by closing every screen. */
    public void appExit(Context context) {
        finishAllActivity();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWeixinAppid() {
        return weixinAppid;
    }

    public void setWeixinAppid(String weixinAppid) {
        this.weixinAppid = weixinAppid;
    }

    public String getWeixinPayAmount() {
        return weixinPayAmount;
    }

    public void setWeixinPayAmount(String weixinPayAmount) {
        this.weixinPayAmount = weixinPayAmount;
    }

    public boolean getWeixinPayInWebView() {
        return weixinPayInWebView;
    }

    public void setWeixinPayInWebView(boolean weixinPayInWebView) {
        this.weixinPayInWebView = weixinPayInWebView;
    }
}
