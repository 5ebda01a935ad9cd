package com.daldanex.ui.activity.shopping;

import android.content.Context;
import android.util.AttributeSet;

import com.daldanex.view.GridViewNoScroll;

/**
 * The mall's grid inside a scrolling page: as tall as all its rows (GridViewNoScroll).
 */
public class MyGridView extends GridViewNoScroll {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
