/*
 * Splash screen that decides where a launch goes. It shows a default full-screen image and, on API
 * 23 and above, waits for location permission before deciding. A first install or an update opens
 * the guide screen once per application instance; any other launch waits one second and requests a
 * start-page ad. If the ad has an image, it shows with a four-second countdown, a skip button and
 * a tap-to-open web page. Otherwise, or on any error reply, it routes straight to the main or
 * login screen based on the saved login state. The mLaunchedAd and mTimerCanceled flags are shared
 * by the timer, the click handlers, onActivityResult and onDestroy, so that only one path does the
 * routing.
 */
package com.daldanex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.StartPageBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.WebViewActivity;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.ActivityUtils;
import com.daldanex.utils.AppLaunchMode;
import com.daldanex.utils.Constant;
import com.daldanex.utils.ImageLoaderUtils;
import com.daldanex.utils.PermissionUtils;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ZTDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class TGWelcomeActivity extends BaseActivity {


    @ViewInject(R.id.iv_ad_img)
    private ImageView iv_ad_img;
    @ViewInject(R.id.tv_count_down)
    private TextView tv_count_down;
    @ViewInject(R.id.ll_ignore)
    private LinearLayout ll_ignore;

    /**
     * Latest ad response; the ad image click handler reads its URL when tapped.
     */
    private StartPageBean mStartPageBean;
    /**
     * Created only once an ad image is known, so it stays null on the no-ad and error paths;
     * onDestroy checks for that.
     */
    private SafeCountTimer safeCountTimer;
    /**
     * Initialised true and never changed in this class, so an update launch always goes through
     * the guide check.
     */
    private boolean mGuideChanged = true;
    private Context mContext;
    /**
     * Set when the ad page is opened; onFinish then stays silent and the return through
     * onActivityResult does the routing.
     */
    private boolean mLaunchedAd = false;
    /**
     * Once true, onTick stops updating the text and onFinish stops routing. It is set when the
     * timer routes, when the user comes back from the ad page, and in onDestroy.
     */
    private boolean mTimerCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dt_welcome);
        ViewUtils.inject(this);
        mContext = this;
        initView();
        // When the check fails, initData is deferred until onRequestPermissionsResult or
        // onActivityResult with request code 1003 sees the permission granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtils.checkLocationPermission(mContext)) {
                initData();
            }
        } else {
            initData();
        }

    }

    private void initData() {
        if (AppLaunchMode.getThis().isNewInstall()) {
            // GuideHasShowed lives on the application instance, so the guide opens at most once
            // per process. The five guide-popup preference flags are also set to true at that
            // point.
            if (!TGApplication.getInstance().GuideHasShowed) {
                TGApplication.getInstance().GuideHasShowed = true;
                PreferencesUtils.putBoolean(mContext, "noraml_user_guide_popup", true);
                PreferencesUtils.putBoolean(mContext, "shipper_user_guide_popup", true);
                PreferencesUtils.putBoolean(mContext, "apply_shipper_guide_popup", true);
                PreferencesUtils.putBoolean(mContext, "place_buyorder_guide_popup", true);
                PreferencesUtils.putBoolean(mContext, "place_bangban_guide_popup", true);
                // 如果第一次安装
                startActivity(new Intent(mContext, TGGuideActivity.class));
                finish();
            } else {
                redirectByTime();
            }
        } else if (AppLaunchMode.getThis().isUpdate()) {
            if (mGuideChanged) {
                if (!TGApplication.getInstance().GuideHasShowed) {
                    TGApplication.getInstance().GuideHasShowed = true;
                    PreferencesUtils.putBoolean(mContext, "noraml_user_guide_popup", true);
                    PreferencesUtils.putBoolean(mContext, "shipper_user_guide_popup", true);
                    PreferencesUtils.putBoolean(mContext, "apply_shipper_guide_popup", true);
                    PreferencesUtils.putBoolean(mContext, "place_buyorder_guide_popup", true);
                    PreferencesUtils.putBoolean(mContext, "place_bangban_guide_popup", true);
                    startActivity(new Intent(mContext, TGGuideActivity.class));
                    finish();
                } else {
                    redirectByTime();
                }
            }
        } else {
            redirectByTime();
        }
    }

    private void initView() {
        // 图片最大尺寸限制为屏幕尺寸
        int screenWidth = ZTDeviceInfo.getInstance().getWidthDevice();
        int screenHeight = ZTDeviceInfo.getInstance().getHeightDevice();
        iv_ad_img.setMaxHeight(screenHeight);
        iv_ad_img.setMaxWidth(screenWidth);
        //设置默认图片
        iv_ad_img.setImageDrawable(getResources().getDrawable(R.drawable.tg_welcome));
        // The skip button stays hidden until an ad image has actually arrived.
        ll_ignore.setVisibility(View.GONE);
    }

    /**
     * 加载启动页广告
     */
    private void loadStartPageAd() {

        final Map<String, Object> data = new HashMap<String, Object>();
        RequestApi.loadStartPageAds(mContext, Constant.URL.GOODS_COMMON_STARTPAGE, data, new SimpleResultListener<StartPageBean>() {
            @Override
            public void onSuccess(StartPageBean obj) {
                if (obj != null) {
                    mStartPageBean = obj;
                    LogUtils.e("mStartPageBean=" + mStartPageBean.getSp_id() + mStartPageBean.getUrl() + mStartPageBean.getImg());
                    if (!TextUtils.isEmpty(mStartPageBean.getImg())) {
                        // tg_welcome is passed as the fallback image for the ad load.
                        ImageLoaderUtils.displayImage(mStartPageBean.getImg(), iv_ad_img, R.drawable.tg_welcome);
                        ll_ignore.setVisibility(View.VISIBLE);
                        // 4000 ms total with 1000 ms ticks. onTick shows the remaining
                        // milliseconds divided by 1000, so for example 2999 ms shows as 2, and
                        // onFinish routes after about four seconds.
                        safeCountTimer = new SafeCountTimer(4000, 1000);
                        safeCountTimer.start();
                        ll_ignore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Skip calls onFinish directly. That routes unless the ad page was
                                // opened or routing already happened, and because mTimerCanceled
                                // is now true, a second tap does nothing.
                                safeCountTimer.onFinish();
                            }
                        });
                        // 点击广告跳转
                        iv_ad_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a non-empty URL opens the page; request code 10 is the one
                                // onActivityResult treats as the return from the ad.
                                if (!TextUtils.isEmpty(mStartPageBean.getUrl())) {
                                    mLaunchedAd = true;
                                    Intent mIntent = new Intent(mContext, WebViewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("webview_title", "优惠活动");
                                    bundle.putString("webview_url", mStartPageBean.getUrl());
                                    mIntent.putExtras(bundle);
                                    startActivityForResult(mIntent, 10);
                                }
                            }
                        });
                    } else {
                        // 没有广告图片，直接跳转
                        isLogin();
                    }
                }
            }

            @Override
            public void onSuccess(int code, String msg) {
                isLogin();
            }

            @Override
            public void onFailure(String obj) {
                isLogin();
            }

            @Override
            public void onException(String exception) {
                isLogin();
            }

        }, new StartPageBean());
    }

    /**
     * 根据登录状态跳转到主界面或登录界面
     */
    private void isLogin() {
        // Reads the saved login_status flag. True opens MainActivity; false opens LoginActivity
        // through ActivityUtils.startNewIntent. Either way the splash finishes so back navigation
        // cannot return to it.
        boolean mIsLogin = PreferencesUtils.getBoolean(getApplicationContext(),
                "login_status");
        if (mIsLogin) {
            startActivity(new Intent(mContext, MainActivity.class));
        } else {
            ActivityUtils.startNewIntent(mContext, LoginActivity.class);
        }
        finish();
    }

    private void redirectByTime() {
        // 延时一秒后加载启动页广告
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadStartPageAd();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1003:
                // A grant runs the deferred initData. A denial or an empty result runs the
                // permission check again instead of continuing without the permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                } else {
                    PermissionUtils.checkLocationPermission(mContext);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the ad page, the countdown is stopped and marked done so later ticks and
        // onFinish do nothing. isLogin then opens the screen that matches the saved login state.
        if (requestCode == 10) {
            tv_count_down.setText(String.valueOf(0));
            mTimerCanceled = true;
            safeCountTimer.cancel();
            isLogin();
        } else if (requestCode == 1003) {
            // Re-checks the permission and loads data only once it is held; otherwise the screen
            // keeps waiting.
            if (PermissionUtils.checkLocationPermission(mContext)) {
                initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before cancelling, so any tick or finish callback that still arrives
        // neither updates the text nor routes from a destroyed activity.
        mTimerCanceled = true;
        if (safeCountTimer != null) {
            safeCountTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner (non-static) class so its callbacks can read and set the activity's flags and update
     * tv_count_down directly.
     */
    public class SafeCountTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SafeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // 倒计时未取消时更新剩余秒数
            if (!mTimerCanceled) {
                tv_count_down.setText(String.valueOf(l / 1000));
            }
        }

        @Override
        public void onFinish() {
            LogUtils.e("SafeCountTimer  onFinish");
            // Guarantees routing happens once: it is skipped when the ad page took over or when
            // the timer was already cancelled or the activity destroyed.
            if (!mLaunchedAd && !mTimerCanceled) {
                tv_count_down.setText(String.valueOf(0));
                mTimerCanceled = true;
                // When onFinish is called early from the skip button, cancel stops the remaining
                // ticks of the running countdown.
                cancel();
                isLogin();
            }

        }
    }
}
