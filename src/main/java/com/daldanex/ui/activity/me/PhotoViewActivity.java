/*
 * Shows a list of pictures in a swipeable pager, with a page counter such as "2/5". onCreate reads
 * the list and the starting index from the intent and makes them safe: a missing list becomes
 * empty and a bad index becomes 0. It then builds the pager. PhotoPagerAdapter reads the same
 * mPhotos list that showIndex uses, so the list has to be set before setAdapter runs. The page
 * listener keeps the counter in step with swipes.
 */
package com.daldanex.ui.activity.me;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * Full-screen pictures: the "photos" extra lists their URLs or paths, "index" is the one shown
 * first. Swiping pages between them; a tap on a picture or on back closes the viewer.
 */
public class PhotoViewActivity extends BaseActivity {

    @ViewInject(R.id.vp_photo)
    private ViewPager vp_photo;
    @ViewInject(R.id.tv_photo_index)
    private TextView tv_photo_index;
    @ViewInject(R.id.tv_photo_back)
    private TextView tv_photo_back;

    /**
     * Never null once onCreate has run, because the adapter and the counter both read its size
     * without checking.
     */
    private ArrayList<String> mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Fills the @ViewInject fields; until this runs they are null, so it must come before any
        // listener or adapter is attached.
        ViewUtils.inject(this);

        mPhotos = getIntent().getStringArrayListExtra("photos");
        // With no list, the adapter count is 0 and showIndex prints "0/0" instead of failing.
        if (mPhotos == null) {
            mPhotos = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra("index", 0);
        // An index outside the list falls back to the first picture: index 5 with 3 photos shows
        // photo 1 and "1/3"; with an empty list any index becomes 0.
        if (index < 0 || index >= mPhotos.size()) {
            index = 0;
        }

        tv_photo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vp_photo.setAdapter(new PhotoPagerAdapter());
        vp_photo.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        vp_photo.setCurrentItem(index);
        // Set by hand because moving to the page that is already current (index 0) reports no page
        // change to the listener.
        showIndex(index);
    }

    private void showIndex(int position) {
        // position is zero-based, so the second of three pictures shows "2/3".
        tv_photo_index.setText(mPhotos.isEmpty() ? "0/0" : (position + 1) + "/" + mPhotos.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is made for every page; destroyItem removes it again, so nothing is
            // reused between pages.
            ImageView image = new ImageView(PhotoViewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoaderUtils.displayImage(mPhotos.get(position), image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
