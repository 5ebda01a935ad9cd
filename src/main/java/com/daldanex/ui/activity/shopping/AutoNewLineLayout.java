/*
 * Arranges children into rows, wrapping to a new row when they don't fit. onMeasure and onLayout
 * run the same walk over the children that are not GONE: they place each child at a running x and
 * start a new row when it would pass the content width. onMeasure uses this walk to find the total
 * size. onLayout repeats it with the final width to place each child, so the two only agree when
 * the width given to onLayout matches the one measured. The MarginLayoutParams overrides ensure
 * that every child carries the margin params that both walks cast to.
 */
package com.daldanex.ui.activity.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * like words in a paragraph. Children keep their own size and margins, with a small gap between
 * neighbours and between lines.
 */
public class AutoNewLineLayout extends ViewGroup {

    /**
     * 8 dp turned into pixels once; at density 2 this is 16 px, used both between children in a
     * row and between rows.
     */
    private final int mGap;

    public AutoNewLineLayout(Context context) {
        this(context, null);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test means a child always goes onto an empty row even if it is wider than
            // maxWidth, so no row is ever left empty.
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + mGap;
                x = 0;
                lineHeight = 0;
            }
            x += w + mGap;
            // x includes a trailing gap after the last child, which is removed here: two 100 px
            // children with a 16 px gap give x = 232 but a used width of 216.
            usedWidth = Math.max(usedWidth, x - mGap);
            lineHeight = Math.max(lineHeight, h);
        }
        // An exact width is kept as given; otherwise resolveSize caps the content width at an
        // AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // y is the top of the last row, so its height is added: two 40 px rows with a 16 px gap
        // give 96 px plus padding.
        int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width here comes from the final bounds, so the rows break the same way as in
        // onMeasure only when these match the measured width.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + mGap;
                x = 0;
                lineHeight = 0;
            }
            // The margins shift the child inside its slot, while w and h above still include them
            // for the next x and the row height.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w + mGap;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Any params that fail this check are turned into MarginLayoutParams by
     * generateLayoutParams(p) when the child is added, so the casts in onMeasure and onLayout
     * hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
