package com.daldanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * ListView adapter over a list; subclasses write getView with mInflater and mDatas. width is the
 * screen width in pixels, and mBitmapUtils loads row images.
 */
public abstract class Common2Adapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;
    protected int width;
    protected BitmapUtils mBitmapUtils;
    /** A value the subclass passes for its own use, such as a mode or index. */
    protected int mFlag;

    public Common2Adapter(Context context, List<T> mDatas) {
        this(context, mDatas, 0);
    }

    public Common2Adapter(Context context, List<T> mDatas, int flag) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.mFlag = flag;
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.mBitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Row views holder; subclasses declare their own with the views they inject. */
    public static class ViewHolder {
    }
}
