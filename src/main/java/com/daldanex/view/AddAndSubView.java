/*
 * Shows a count between minus and plus buttons, keeping it at least MIN_NUM. Clicks change num,
 * refresh the label and the minus button through showNum, and then tell the listener. setNum
 * changes num without calling the listener, so a listener can cap the count by calling setNum with
 * its limit.
 */
package com.daldanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between a minus and a plus button. The number never goes below 1; an upper limit is
 * left to the listener, which may set the number back.
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

    private static final int MIN_NUM = 1;

    private int num = MIN_NUM;
    private Button btnSub;
    private Button btnAdd;
    private TextView tvNum;
    private OnNumChangeListener onNumChangeListener;

    public AddAndSubView(Context context) {
        this(context, null);
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        btnSub = newButton(context, "-");
        tvNum = new TextView(context);
        tvNum.setGravity(Gravity.CENTER);
        tvNum.setTextColor(Color.BLACK);
        tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvNum.setMinWidth(dp(48));
        btnAdd = newButton(context, "+");
        addView(btnSub, new LayoutParams(dp(40), dp(40)));
        addView(tvNum, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(btnAdd, new LayoutParams(dp(40), dp(40)));
        // Draws the starting 1 and disables minus before any click.
        showNum();
    }

    private Button newButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setPadding(0, 0, 0, 0);
        // Both buttons share this view's onClick, which tells them apart by identity.
        button.setOnClickListener(this);
        return button;
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 48 dp at density 1.33125 is
        // 63.9, which gives 64.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows num without telling the listener. */
    public void setNum(int num) {
        // Values under 1 are raised, so setNum(0) shows 1 with minus disabled.
        this.num = Math.max(MIN_NUM, num);
        showNum();
    }

    public int getNum() {
        return num;
    }

    private void showNum() {
        tvNum.setText(String.valueOf(num));
        // Minus is disabled at the minimum, so a tap on it cannot take num below 1.
        btnSub.setEnabled(num > MIN_NUM);
    }

    @Override
    public void onClick(View v) {
        // Any view other than btnAdd counts as minus. At the minimum the click is ignored and the
        // listener is not called.
        if (v == btnAdd) {
            num++;
        } else if (num > MIN_NUM) {
            num--;
        } else {
            return;
        }
        showNum();
        if (onNumChangeListener != null) {
            onNumChangeListener.onNumChange(this, num);
        }
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    public interface OnNumChangeListener {
        void onNumChange(View view, int num);
    }
}
