package com.daldanex.ui.activity.shopping.IM;

import android.content.Context;
import android.util.AttributeSet;

import com.daldanex.ui.activity.shopping.AutoNewLineLayout;

/**
 * Tag views flowing onto as many lines as they need, the parent that OnTagClickListener and
 * OnTagSelectListener report.
 */
public class FlowTagLayout extends AutoNewLineLayout {

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
