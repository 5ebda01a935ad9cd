/*
 * The header view is never added as a child. onMeasure and onLayout size and place it by hand, and
 * configureHeaderView asks the adapter for its state, fills it and moves it. dispatchDraw paints
 * it last, so it lies over the rows. mHeaderVisible carries the last decision of
 * configureHeaderView to dispatchDraw.
 */
package com.daldanex.ui.activity.shopping.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at its top pinned while the section scrolls, and
 * lets the next section's row push it up. The adapter says how the header shows for a position
 * and fills it; its scroll listener calls configureHeaderView.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * setAdapter picks this up from the list's adapter; with any other adapter,
     * configureHeaderView returns at once.
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;
    private PinnedHeaderAdapter mAdapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeader(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured here with the list's own specs, because it is not part of the
            // normal child measure pass.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            // After each layout the header is refitted for the first visible row, since the rows
            // may have moved.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Places and fills the pinned header for the first visible position. */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        if (state == PinnedHeaderAdapter.PINNED_HEADER_GONE) {
            mHeaderVisible = false;
            return;
        }
        int height = mHeaderView.getMeasuredHeight();
        int y = 0;
        View first = getChildAt(0);
        // The header is pushed up only while the first visible row ends above the header's bottom.
        // With a height of 60 and that bottom at 40, y is -20, so the header spans -20 to 40 and
        // its lower edge follows the row out of view.
        if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && first != null && first.getBottom() < height) {
            y = first.getBottom() - height;
        }
        // The header is filled before it is placed, and invalidate asks for the redraw in which
        // dispatchDraw paints it.
        mAdapter.configurePinnedHeader(mHeaderView, position);
        mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
        mHeaderVisible = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            // Drawn after super.dispatchDraw so that it covers the rows beneath.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
