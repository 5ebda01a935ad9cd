/*
 * Builds a settings-style row in code as a vertical stack of a top line, the content row and a
 * bottom line. The content row holds an optional icon, the label, a value that takes all spare
 * width, an arrow and an optional check image. Label and hint come from the layout's text and hint
 * attributes. Setters then change the texts, colours and images, and choose which of the arrow,
 * check and lines show. setRightTextVisiableLength must be called before setText for the limit to
 * apply to a value.
 */
package com.daldanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One settings-style row: a label on the left, a value on the right and an arrow (or a check
 * image) at the end, with optional lines above and below. The layout's android:text gives the
 * label and android:hint the value shown while none is set.
 */
public class TextArrawView extends LinearLayout {

    private final TextView tvLeft;
    private final TextView tvRight;
    private final TextView tvArrow;
    private final ImageView ivLeft;
    private final ImageView ivCheck;
    private final View lineTop;
    private final View lineBottom;
    /**
     * Largest value length setText keeps before cutting; -1, or any value of 0 or less, means no
     * limit.
     */
    private int rightMaxLength = -1;

    public TextArrawView(Context context) {
        this(context, null);
    }

    public TextArrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(12);
        lineTop = newLine(context);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        ivLeft = new ImageView(context);
        ivLeft.setVisibility(GONE);
        tvLeft = newText(context, Color.rgb(0x33, 0x33, 0x33));
        tvRight = newText(context, Color.rgb(0x66, 0x66, 0x66));
        tvRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvArrow = newText(context, Color.GRAY);
        tvArrow.setText("›");
        tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvArrow.setPadding(dp(6), 0, 0, 0);
        ivCheck = new ImageView(context);
        ivCheck.setVisibility(GONE);
        row.addView(ivLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(tvLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 makes the value take all width the icon, label, arrow and check
        // leave, and its right gravity pushes the text against the arrow.
        row.addView(tvRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(tvArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(ivCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lineBottom = newLine(context);
        addView(lineTop);
        // The row gets weight 1 so any extra height of this view goes to the row, not to the
        // lines.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(lineBottom);
        // By default only the bottom line shows.
        setShowLine(false, true);

        // Indices 0 and 1 below follow this array's order, text first and then hint; recycle
        // releases the TypedArray once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.hint });
        tvLeft.setText(a.getText(0));
        tvRight.setHint(a.getText(1));
        a.recycle();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, and adding 0.5 before the
        // cast gives 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView newText(Context context, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(color);
        return tv;
    }

    private View newLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    /** A null left keeps the current label. */
    public void setText(String left, String right) {
        if (left != null) {
            tvLeft.setText(left);
        }
        // With a limit of 4, "Zhejiang" becomes "Zhej…"; a value of at most 4 characters, or a
        // null one, is kept as it is.
        if (right != null && rightMaxLength > 0 && right.length() > rightMaxLength) {
            right = right.substring(0, rightMaxLength) + "…";
        }
        tvRight.setText(right);
    }

    public CharSequence getRightText() {
        return tvRight.getText();
    }

    public void setTextColor(int leftColor, int rightColor) {
        tvLeft.setTextColor(leftColor);
        tvRight.setTextColor(rightColor);
    }

    /**
     * Shows the check image in place of the arrow, and an icon before the label; -1 leaves that
     * image out.
     */
    public void setCheckDrawable(int checkResId, int leftResId) {
        // -1 marks "no image"; the check and the arrow take turns, so exactly one of them shows
        // after this call.
        if (checkResId == -1) {
            ivCheck.setVisibility(GONE);
            tvArrow.setVisibility(VISIBLE);
        } else {
            ivCheck.setImageResource(checkResId);
            ivCheck.setVisibility(VISIBLE);
            tvArrow.setVisibility(GONE);
        }
        if (leftResId == -1) {
            ivLeft.setVisibility(GONE);
        } else {
            ivLeft.setImageResource(leftResId);
            ivLeft.setVisibility(VISIBLE);
        }
    }

    /** Values set later show at most length characters, longer ones cut and ended with "…". */
    public void setRightTextVisiableLength(int length) {
        rightMaxLength = length;
    }

    public void setArrowVisible(boolean visible) {
        tvArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowLine(boolean top, boolean bottom) {
        lineTop.setVisibility(top ? VISIBLE : GONE);
        lineBottom.setVisibility(bottom ? VISIBLE : GONE);
    }
}
