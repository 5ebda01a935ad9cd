/*
 * Lays out one view per adapter item side by side and scrolls them with drags. fillChildren
 * rebuilds all children whenever setAdapter or the adapter's observer has set mDataChanged;
 * onMeasure and onLayout both call it, so whichever pass runs first builds them. onLayout places
 * each child at its running x shifted left by mOffsetX, and drags keep that offset between 0 and
 * mMaxOffsetX.
 */
package com.daldanex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways. Every adapter item gets a view, rebuilt when
 * the data changes; a tap reports the item through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure pass builds the children.
     */
    private boolean mDataChanged = true;
    /**
     * How far the row is shifted left, in pixels; 0 puts the first item at the left padding.
     */
    private int mOffsetX;
    private int mMaxOffsetX;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data as changed; the children are rebuilt in the next measure or
            // layout pass.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to see scrolls and tap-ups.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so a drag to the left gives a
                // positive value and moves the row left.
                scrollRow((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index equals the adapter position, since fillChildren adds one
                        // child per item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mOffsetX = 0;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void scrollRow(int dx) {
        // With mMaxOffsetX at 300, an offset of 280 plus 50 stops at 300, and 280 minus 400 stops
        // at 0.
        mOffsetX = Math.max(0, Math.min(mMaxOffsetX, mOffsetX + dx));
        requestLayout();
    }

    private void fillChildren() {
        if (!mDataChanged) {
            return;
        }
        mDataChanged = false;
        // The InLayout variants add and remove views without asking for another layout while one
        // is running.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // With a null convertView no view is reused, so the adapter makes a new view for every
            // item.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A positive width is used exactly; match_parent and wrap_content are negative
            // constants, so those children take their own width.
            int widthSpec = child.getLayoutParams().width > 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height is kept; otherwise the height is the tallest child plus padding, capped
        // at the given size when the mode is AT_MOST.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fillChildren();
        int x = getPaddingLeft();
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Children 900 wide, padding 10 on each side and a view 600 wide give a limit of 320; a
        // row narrower than the view gives 0 and does not scroll.
        mMaxOffsetX = Math.max(0, total + getPaddingLeft() + getPaddingRight() - (right - left));
        mOffsetX = Math.min(mOffsetX, mMaxOffsetX);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x - mOffsetX, getPaddingTop(), x - mOffsetX + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child has handled it, so drags that start on a
        // child still scroll the row.
        return mGesture.onTouchEvent(ev) || handled;
    }
}
