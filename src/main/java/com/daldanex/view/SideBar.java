/*
 * Draws a column of index letters and turns touches on it into letter choices. Each letter gets an
 * equal share of the view's height. dispatchTouchEvent maps the touch's y position to a share
 * index and stores it in mChoose so onDraw highlights it. Each newly entered letter goes to the
 * listener and to the optional TextView. Lifting or cancelling clears the choice, the background
 * tint and the TextView.
 */
package com.daldanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index (A to Z, then #) beside a city list. Touching or sliding over a letter
 * reports it and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into LETTERS of the highlighted letter, -1 when no finger is down; only a change of
     * this value fires the listener.
     */
    private int mChoose = -1;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height, and a baseline three quarters down a
        // slice places the text inside it.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xFF) : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.75f, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Scales y to a slot: on a 540px bar, y = 100 gives 100 / 540 * 27 = 5, the letter F. A
        // finger dragged well past either end gives an index outside 0..26, which is ignored
        // below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        setBackgroundColor(0x22000000);
        // Only a move into a new valid slot reports, so sliding within one letter fires the
        // listener once.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
