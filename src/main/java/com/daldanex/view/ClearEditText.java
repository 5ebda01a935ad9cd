/*
 * Text field whose right compound drawable serves as a clear button, and which calls its
 * OnFinishComposingListener when the text settles. onTextChanged and onFocusChanged show the
 * button only while the field has focus and text, and a touch released over it empties the field.
 * The listener is reached by two paths: a text change that leaves no composing span, and the input
 * method's finishComposingText through the wrapped InputConnection.
 */
package com.daldanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText with a clear button at the right end while it has focus and text. It reports each
 * settled text (no input-method composition in progress) to an OnFinishComposingListener.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;
    /**
     * Optional; finishComposing does nothing while this is null.
     */
    private OnFinishComposingListener mOnFinishComposingListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 20 dp truncated to pixels; the same bounds set the width of the touch zone in
        // onTouchEvent.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearVisible(false);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        mOnFinishComposingListener = listener;
    }

    private void setClearVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right drawable changes; the left, top and bottom ones are kept.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    private void finishComposing() {
        if (mOnFinishComposingListener != null) {
            mOnFinishComposingListener.finishComposing();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mClearDrawable == null) {
            return; // called from the super constructor
        }
        // Text set from code while the field is unfocused keeps the button hidden.
        setClearVisible(hasFocus() && text.length() > 0);
        // getComposingSpanStart gives -1 when no composition is under way, so a half-typed
        // syllable from the input method does not count as settled text.
        if (BaseInputConnection.getComposingSpanStart(getText()) < 0) {
            finishComposing();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // When no connection is made, null is passed on.
        if (ic == null) {
            return null;
        }
        // The wrapper forwards every call to the real connection; only finishComposingText also
        // calls the listener, after the composing text is committed.
        return new InputConnectionWrapper(ic, true) {
            @Override
            public boolean finishComposingText() {
                boolean result = super.finishComposingText();
                finishComposing();
                return result;
            }
        };
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearVisible(focused && !TextUtils.isEmpty(getText()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // Clearing goes through onTextChanged, which hides the button and, with no composition
            // open, calls the listener.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnFinishComposingListener {
        void finishComposing();
    }
}
