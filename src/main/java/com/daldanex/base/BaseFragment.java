package com.daldanex.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: builds its view from setContentView, then runs initView and initData on it.
 * mContext and mActivity hold the host activity from attach on. A framework Fragment, as the main
 * screen adds these through getFragmentManager().
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = setContentView(inflater);
        initView(contentView);
        initData(savedInstanceState);
        return contentView;
    }

    /** Starts a screen of the app without extras. */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    /** Inflates and returns the fragment's view. */
    public abstract View setContentView(LayoutInflater inflater);

    /** Sets up the views of the inflated layout. */
    public abstract void initView(View contentView);

    /** Loads the fragment's data. */
    public abstract void initData(Bundle savedInstanceState);
}
