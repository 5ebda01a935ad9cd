package com.daldanex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows the finger at half speed past the top or bottom edge and
 * springs back when released.
 */
public class ReboundScrollView extends ScrollView {

    private float mLastY;
    private boolean mDragging;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                float shift = content.getTranslationY();
                if (mDragging || (atTop && dy > 0) || (atBottom && dy < 0)) {
                    float next = shift + dy / 2;
                    // Stop the rebound drag once the content is back in place.
                    if ((shift > 0 && next <= 0) || (shift < 0 && next >= 0)) {
                        content.setTranslationY(0);
                        mDragging = false;
                    } else {
                        content.setTranslationY(next);
                        mDragging = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || content.getTranslationY() != 0) {
                    content.animate().translationY(0).setDuration(300).start();
                    mDragging = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
