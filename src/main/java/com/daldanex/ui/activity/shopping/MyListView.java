package com.daldanex.ui.activity.shopping;

import android.content.Context;
import android.util.AttributeSet;

import com.daldanex.view.ListViewNoScroll;

/**
 * The mall's list inside scrolling pages and rows: as tall as all its rows (ListViewNoScroll).
 */
public class MyListView extends ListViewNoScroll {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
