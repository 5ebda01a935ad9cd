/*
 * Serves a fixed list of already-built views as pages, so nothing is inflated here. Each page
 * object is the View itself, which is why isViewFromObject compares by identity and destroyItem
 * can cast the object back to a View.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager that are the given views themselves, in list order.
 */
public class MyPagerAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied; getCount reads its current size on every call.
     */
    private final List<View> views;

    public MyPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // addView rejects a child that already has a parent, so a view still attached to a
        // container is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list, so instantiateItem can add it back later.
        container.removeView((View) object);
    }
}
