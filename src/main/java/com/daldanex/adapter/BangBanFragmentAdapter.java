package com.daldanex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The tabs of a BangBan order's detail: one fragment per page, titled from the titles list for the
 * tab bar.
 */
public class BangBanFragmentAdapter extends FragmentAdapter {

    private final List<String> mTitles;

    public BangBanFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        mTitles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
