package com.daldanex.ui.activity.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.http.Constants;

/**
 * The mall's home: four tabs (home, quality shops, cart, my mall) switched from the bottom bar.
 * The tabs look their views up through the activity and share ids (layoutSearch, layout_back,
 * pulltoRefreshShop, layoutEmpty), so only the shown tab keeps its view in the window: the others
 * are detached, and a tab shown again is attached and sets itself up anew.
 */
public class ShoppingHomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int TAB_HOME = 0;
    private static final int TAB_CHOSE = 1;
    private static final int TAB_CART = 2;
    private static final int TAB_MY = 3;
    private static final int COLOR_SELECTED = 0xFFFF8C00;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final Fragment[] mFragments = new Fragment[4];
    private TextView[] mTabs;
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_home);
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.tv_shopping_tab_home),
                (TextView) findViewById(R.id.tv_shopping_tab_chose),
                (TextView) findViewById(R.id.tv_shopping_tab_cart),
                (TextView) findViewById(R.id.tv_shopping_tab_my)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        int restored = TAB_HOME;
        if (savedInstanceState != null) {
            for (int i = 0; i < mFragments.length; i++) {
                mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (mFragments[i] != null && !mFragments[i].isDetached()) {
                    restored = i;
                }
            }
        }
        showTab(restored);
    }

    @Override
    protected void onResumeFragments() {
        // After the tabs have resumed, so a tab detached here pairs its onStop with its onResume.
        super.onResumeFragments();
        setCurrentTab();
    }

    /**
     * Shows the tab that a closed mall flow asked for in Constants.isSwitch: "1" the shop list
     * (ProductDetailsActivity's all-shops), "2" home, "3" my mall (after paying, beside my orders).
     * The request is then cleared; "0" keeps the current tab.
     */
    public void setCurrentTab() {
        String target = Constants.isSwitch;
        Constants.isSwitch = "0";
        if ("1".equals(target)) {
            showTab(TAB_CHOSE);
        } else if ("2".equals(target)) {
            showTab(TAB_HOME);
        } else if ("3".equals(target)) {
            showTab(TAB_MY);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Detaching runs before the shown tab is added or attached, so its lookups find its own views.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != tab && mFragments[i] != null && !mFragments[i].isDetached()) {
                ft.detach(mFragments[i]);
            }
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = newTab(tab);
            ft.add(R.id.fl_shopping_content, mFragments[tab], "tab" + tab);
        } else {
            ft.attach(mFragments[tab]);
        }
        ft.commitNowAllowingStateLoss();
        mCurrentTab = tab;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == tab ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private Fragment newTab(int tab) {
        switch (tab) {
            case TAB_CHOSE:
                return new NewChoseFragment();
            case TAB_CART:
                return new ShoppingCartFragment();
            case TAB_MY:
                return new MyFragment();
            default:
                return new NewHomeFragment();
        }
    }
}
