package com.daldanex.widget.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header button of a dropdown menu: its title and an arrow that points up while the menu is open
 * (checked). The title is highlighted while a filter other than "all" is chosen.
 */
public class DropdownButton extends LinearLayout {

    private static final int COLOR_NORMAL = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_HIGHLIGHT = Color.rgb(0xFF, 0x8C, 0x00);

    private final TextView tvText;
    private final TextView tvArrow;
    private boolean mChecked;
    private boolean mHighLight;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        tvText = new TextView(context);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvText.setSingleLine(true);
        tvArrow = new TextView(context);
        tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvArrow.setPadding((int) (4 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(tvText);
        addView(tvArrow);
        refresh();
    }

    public void setText(CharSequence text) {
        tvText.setText(text);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        refresh();
    }

    public void setTextHighLight(boolean highLight) {
        mHighLight = highLight;
        refresh();
    }

    private void refresh() {
        int color = mChecked || mHighLight ? COLOR_HIGHLIGHT : COLOR_NORMAL;
        tvText.setTextColor(color);
        tvArrow.setTextColor(color);
        tvArrow.setText(mChecked ? "▲" : "▼");
    }
}
