/*
 * Applies the shared screen setup in onCreate and keeps the screen registered in three places
 * across its life. It sits in TGApplication's open-screen list from create to destroy, on
 * TGHXSDKHelper's stack from resume to stop, and on the analytics page from resume to pause.
 */
package com.daldanex.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.TGHXSDKHelper;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * What BaseActivity does, for screens that host support fragments: portrait, no title bar,
 * registered with TGApplication, page statistics, and push and pop on TGHXSDKHelper.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Every subclass reports the same page name, so analytics cannot tell these screens apart.
     */
    public final String mPageName = "dt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Android only accepts this before content is set, so subclasses must call super.onCreate
        // before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TGApplication.getInstance().addActivity(this);
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.transparencyBar(this);
        } else {
            StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        }
        StatusBarUtil.StatusBarLightMode(this);
    }

    /**
     * The cast assumes the helper singleton is a TGHXSDKHelper, as TGApplication.onCreate creates
     * it; the push made here is undone by popActivity in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        ((TGHXSDKHelper) TGHXSDKHelper.getInstance()).pushActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        ((TGHXSDKHelper) TGHXSDKHelper.getInstance()).popActivity(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TGApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the fonts configured through CalligraphyConfig in
        // TGApplication apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** dp to pixels, for the mall screens that size views in code. */
    public int dp2px(Context context, float dp) {
        return CommonUtil.dp2px(context, dp);
    }
}
