/*
 * Builds a three-wheel picker for a day and a whole-hour time range, shown full-width at the
 * bottom of the screen. init lists the usable day offsets in mDayOffsets. Changing the day wheel
 * rebuilds the start-hour wheel, and changing the start-hour wheel rebuilds the end-hour wheel, so
 * each later wheel offers only hours after the one before it. Wheel positions turn back into hours
 * by adding mFirstStartHour, which onClick relies on when it formats the chosen range.
 */
package com.daldanex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.daldanex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Bottom picker for a queueing period: a day (today, tomorrow or the day after), a start hour and
 * a later end hour on that day. Today offers only hours after the current one. Confirm reports
 * "yyyy-MM-dd HH:mm-HH:mm".
 */
public class PaiDuiTimeSelectDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    private static final String[] DAY_NAMES = { "今天", "明天", "后天" };

    private final Context mContext;
    private final WheelView w_date_day;
    private final WheelView w_start_hour;
    private final WheelView w_end_hour;
    /**
     * Offsets from today (0, 1 or 2) of the days the day wheel lists, in wheel order.
     */
    private final List<Integer> mDayOffsets = new ArrayList<Integer>();
    /**
     * Hour of the start wheel's first item; start wheel position p means hour mFirstStartHour + p.
     */
    private int mFirstStartHour;
    private SelectDateInterface selectDateInterface;

    public PaiDuiTimeSelectDialog(Context context, String title) {
        super(context, R.style.custom_dialog);
        mContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_date_wheel);
        getWindow().setWindowAnimations(R.style.Theme_Dialog_inout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        // The shared date layout is reused: its hour and minute wheels serve as start and end
        // hours, and its "now" button is hidden.
        findViewById(R.id.btn_now).setVisibility(View.GONE);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        w_date_day = (WheelView) findViewById(R.id.w_date_day);
        w_start_hour = (WheelView) findViewById(R.id.w_date_hour);
        w_end_hour = (WheelView) findViewById(R.id.w_date_minute);
        w_date_day.setVisibleItems(5);
        w_start_hour.setVisibleItems(5);
        w_end_hour.setVisibleItems(5);
        w_date_day.addChangingListener(this);
        // The end wheel gets no listener, since nothing depends on its choice until confirm.
        w_start_hour.addChangingListener(this);
        init();
    }

    /** Rebuilds the choices from the current time; call before each show. */
    public void init() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        mDayOffsets.clear();
        // A start needs an hour after it on the same day, so today ends at 22:00.
        for (int i = hour + 1 <= 22 ? 0 : 1; i < DAY_NAMES.length; i++) {
            mDayOffsets.add(i);
        }
        String[] days = new String[mDayOffsets.size()];
        for (int i = 0; i < days.length; i++) {
            days[i] = DAY_NAMES[mDayOffsets.get(i)];
        }
        w_date_day.setViewAdapter(new ArrayWheelAdapter<String>(mContext, days));
        w_date_day.setCurrentItem(0);
        showStartHours();
    }

    private static String[] hours(int from, int to) {
        String[] list = new String[to - from + 1];
        for (int h = from; h <= to; h++) {
            list[h - from] = String.format(Locale.US, "%02d:00", h);
        }
        return list;
    }

    private void showStartHours() {
        // Compares the offset, not the wheel position, because today may have been dropped from
        // the list.
        boolean today = mDayOffsets.get(w_date_day.getCurrentItem()) == 0;
        mFirstStartHour = today ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : 0;
        // At 15:20 today the start wheel offers 16:00 to 22:00; on later days it offers 00:00 to
        // 22:00.
        w_start_hour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours(mFirstStartHour, 22)));
        w_start_hour.setCurrentItem(0);
        showEndHours();
    }

    private void showEndHours() {
        int start = mFirstStartHour + w_start_hour.getCurrentItem();
        // Ends run from the hour after the start to 23:00, so a start of 20:00 offers 21:00 to
        // 23:00.
        w_end_hour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours(start + 1, 23)));
        w_end_hour.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == w_date_day) {
            showStartHours();
        } else if (wheel == w_start_hour) {
            showEndHours();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm && selectDateInterface != null) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, mDayOffsets.get(w_date_day.getCurrentItem()));
            int start = mFirstStartHour + w_start_hour.getCurrentItem();
            // End position 0 is start + 1, so with start 16 and end position 2 the range is
            // 16:00-19:00.
            int end = start + 1 + w_end_hour.getCurrentItem();
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            selectDateInterface.onClick(String.format(Locale.US, "%s %02d:00-%02d:00", date, start, end));
        }
        // Both buttons close the dialog; only confirm with a listener set reports a value.
        dismiss();
    }

    public void setSelectValue(SelectDateInterface selectDateInterface) {
        this.selectDateInterface = selectDateInterface;
    }

    public interface SelectDateInterface {
        void onClick(String date);
    }
}
