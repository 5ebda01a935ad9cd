package com.daldanex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picture grid of an order; expands to show every cell like GridViewNoScroll.
 */
public class ExtendGridView extends GridViewNoScroll {

    public ExtendGridView(Context context) {
        super(context);
    }

    public ExtendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
