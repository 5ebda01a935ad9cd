package com.daldanex.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.daldanex.view.TextArrawView;

/**
 * A wallet row: label on the left, value on the right, and an arrow only after
 * showRightArraw().
 */
public class TextLeftRight extends TextArrawView {

    public TextLeftRight(Context context) {
        this(context, null);
    }

    public TextLeftRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setArrowVisible(false);
    }

    public void showRightArraw() {
        setArrowVisible(true);
    }
}
