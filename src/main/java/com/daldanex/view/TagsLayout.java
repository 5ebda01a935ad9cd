/*
 * Fills a wrapping row layout with one small framed text tag per string. setTabs clears any
 * earlier tags first, so each call shows exactly the given list, in its order.
 */
package com.daldanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.daldanex.ui.activity.shopping.AutoNewLineLayout;

/**
 * Shows a goods item's attributes as small framed tags that wrap onto new lines.
 */
public class TagsLayout extends AutoNewLineLayout {

    public TagsLayout(Context context) {
        super(context);
    }

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the tags with one per text, in order. */
    public void setTabs(String[] tabs) {
        removeAllViews();
        // Padding and corner radius are given in dp and scaled by the screen density, so a
        // 2.0-density screen gets 12px side padding and a 6px radius; the stroke stays one pixel.
        float density = getResources().getDisplayMetrics().density;
        for (String tab : tabs) {
            TextView tv = new TextView(getContext());
            tv.setText(tab);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(Color.DKGRAY);
            tv.setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (2 * density));
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(3 * density);
            frame.setStroke(1, Color.GRAY);
            tv.setBackground(frame);
            addView(tv);
        }
    }
}
