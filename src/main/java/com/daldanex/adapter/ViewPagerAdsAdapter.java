/*
 * Supplies prebuilt views as ViewPager pages and reports taps on a page's banner image through an
 * optional listener. The listener receives the Image at the same index and that index. Pages and
 * Image entries are paired by position, so a tapped page needs an entry at its index in
 * mBannerList.
 */
package com.daldanex.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.daldanex.R;
import com.daldanex.bean.Image;

import java.util.List;

/**
 * 广告位适配器
 *
 */
public class ViewPagerAdsAdapter extends PagerAdapter {
    private List<View> mViewList;
    private List<Image> mBannerList;
    private OnPageClickListener listener;

    public ViewPagerAdsAdapter(List<View> viewList, List<Image> mPhotolist) {
        this.mViewList = viewList;
        this.mBannerList = mPhotolist;
    }

    @Override
    public int getCount() {
        // A null view list yields zero pages rather than an exception.
        return mViewList != null ? mViewList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, found by position.
        container.removeView(mViewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as its key, so a plain identity check is
        // enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        final View view = mViewList.get(position);
        if (container == null) {
            return null;
        }
        try {
            ViewPager vp = (ViewPager) container;
            // The view is added at child index 0. If container is not a ViewPager, the cast
            // throws, the catch below logs it, and the view is returned without being attached.
            vp.addView(view, 0);

            if (mBannerList != null && mBannerList.size() > 0) {
                view.findViewById(R.id.banner_item_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the tap happens, so one set after the pages
                        // are built still receives clicks.
                        if (listener != null) {
                            listener.onClick(mBannerList.get(position), position);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 接口点击监听
     *
     */
    public interface OnPageClickListener {
        void onClick(Image banner, int pos);
    }

    /**
     * 页面点击事件处理
     *
     * @param listener 监听对象
     */
    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }
}
