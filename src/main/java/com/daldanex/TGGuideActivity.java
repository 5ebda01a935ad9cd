/*
 * Builds a pager of three text pages from parallel constant arrays, and shows the start button
 * only while the last page is selected. On skip or start it reads the saved login flag, opens the
 * main or login screen and closes itself. The pages are plain TextViews made in code, so no page
 * layout is inflated.
 */
package com.daldanex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.base.BaseActivity;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.ActivityUtils;
import com.daldanex.utils.PreferencesUtils;

/**
 * Guide shown by TGWelcomeActivity after a fresh install or an update: a few pages, the last one
 * with a start button. Skip or start opens the main or login screen the way the splash does.
 * TGWelcomeActivity has already marked the guide as shown (GuideHasShowed, AppLaunchMode).
 */
public class TGGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * PAGE_TITLES, PAGE_TEXTS and PAGE_COLORS are read by the same page index, but the page count
     * comes from PAGE_TITLES alone. The other two arrays therefore need at least as many entries,
     * or instantiateItem throws an ArrayIndexOutOfBoundsException.
     */
    private static final String[] PAGE_TITLES = {"同城跑腿", "帮我买 · 帮办", "云商城"};
    private static final String[] PAGE_TEXTS = {
            "下单后附近的揽货人上门取件，送达全程可查",
            "排队、取快递、代驾、家政，一键下单",
            "本地好店好物，当天送到家"};
    private static final int[] PAGE_COLORS = {0xFFFF8C00, 0xFF1E88E5, 0xFF43A047};

    @ViewInject(R.id.vp_guide)
    private ViewPager vp_guide;
    @ViewInject(R.id.tv_guide_skip)
    private TextView tv_guide_skip;
    @ViewInject(R.id.btn_guide_start)
    private Button btn_guide_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_guide);
        // Injection has to follow setContentView, because the annotated fields are looked up in
        // the inflated layout; before this call they are null.
        ViewUtils.inject(this);
        vp_guide.setAdapter(new GuidePagerAdapter());
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStartButton(position);
            }
        });
        // onPageSelected does not fire for the page shown first, so the button is set by hand for
        // page 0; with three titles it stays hidden until position 2.
        showStartButton(0);
        tv_guide_skip.setOnClickListener(this);
        btn_guide_start.setOnClickListener(this);
    }

    private void showStartButton(int position) {
        btn_guide_start.setVisibility(position == PAGE_TITLES.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both the skip text and the start button leave the guide.
        isLogin();
    }

    /** Same choice as TGWelcomeActivity.isLogin: main screen when logged in, else login. */
    private void isLogin() {
        boolean mIsLogin = PreferencesUtils.getBoolean(getApplicationContext(), "login_status");
        if (mIsLogin) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            ActivityUtils.startNewIntent(this, LoginActivity.class);
        }
        // Finishing takes the guide off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches only the
            // object that is that same view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(TGGuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(PAGE_COLORS[position]);
            page.setTextColor(Color.WHITE);
            page.setTextSize(20);
            page.setLineSpacing(0, 1.5f);
            page.setText(PAGE_TITLES[position] + "\n" + PAGE_TEXTS[position]);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
