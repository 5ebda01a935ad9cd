/*
 * Address field with suggestions whose right compound drawable serves as a clear button. A focus
 * change shows the drawable only while the field has focus and text, and
 * setClearButtonEnabled(false) keeps it hidden. A touch released over the drawable empties the
 * field instead of reaching the text view.
 */
package com.daldanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Address input with suggestions and a clear button at the right end. The button shows while the
 * field has focus and text; tapping it empties the field.
 */
public class AutoCompleteTextViewWithClearButton extends AutoCompleteTextView {

    private Drawable mClearDrawable;
    /**
     * While this is false, setClearVisible never shows the drawable, whatever it is asked.
     */
    private boolean mClearButtonEnabled = true;

    public AutoCompleteTextViewWithClearButton(Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 20 dp truncated to pixels, e.g. 60 at density 3; the same bounds set the width of the
        // touch zone in onTouchEvent.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearVisible(false);
    }

    public boolean isClearButtonEnabled() {
        return mClearButtonEnabled;
    }

    public void setClearButtonEnabled(boolean enabled) {
        mClearButtonEnabled = enabled;
        if (!enabled) {
            setClearVisible(false);
        }
    }

    public void setClearVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], visible && mClearButtonEnabled ? mClearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Skips the update while the drawable is still unset.
        if (mClearDrawable != null) {
            setClearVisible(focused && !TextUtils.isEmpty(getText()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drawable sits inside the right padding, so the touch zone runs from its left edge to
        // the view's edge. A view 600 wide with padding 20 and a drawable 60 wide reacts from x =
        // 520.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
