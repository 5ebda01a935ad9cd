/*
 * Base for the app's screens. onCreate locks portrait, drops the title bar, registers the activity
 * with TGApplication and makes the status bar transparent in light mode. Resume and pause report
 * page start, page end and session time to MobclickAgent. TGHXSDKHelper gets the activity pushed
 * on resume and popped on stop, and onDestroy removes it from TGApplication. The base context is
 * wrapped by Calligraphy.
 */
package com.daldanex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.TGHXSDKHelper;
import com.daldanex.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends Activity {

    /**
     * Every subclass reports under this one fixed page name, so analytics do not tell the screens
     * apart.
     */
    public final String mPageName = "dt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置屏幕竖向锁定
        // requestWindowFeature only works before content is set, and subclasses call
        // setContentView after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TGApplication.getInstance().addActivity(this);
        // From API 23 the bar is made transparent. Older versions get the transparent color
        // resource instead, and both paths then apply light mode.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.transparencyBar(this);
            StatusBarUtil.StatusBarLightMode(this);
        } else {
            StatusBarUtil.setStatusBarColor(this, R.color.transparent);
            StatusBarUtil.StatusBarLightMode(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onStop() {
        // This pop pairs with the push in onResume. The cast assumes getInstance returns a
        // TGHXSDKHelper.
        TGHXSDKHelper sdkHelper = (TGHXSDKHelper) TGHXSDKHelper.getInstance();
        sdkHelper.popActivity(BaseActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TGApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    protected void startActivityByCalss(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * A null bundle starts the target with no extras. The given context only builds the Intent;
     * the start itself goes through this activity.
     */
    public void startActivityByCalss(Context context, Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(context, targetActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets Calligraphy act on every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        TGHXSDKHelper sdkHelper = (TGHXSDKHelper) TGHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
