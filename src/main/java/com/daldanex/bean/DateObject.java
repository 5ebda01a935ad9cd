package com.daldanex.bean;

import java.util.Calendar;

/**
 * One item of the date-time picker wheels: a day (shown as "MM月dd日 周X", "今天" for today) or an
 * hour ("HH时") or minute ("mm分"). Day and weekday may run past the month's or week's end; the
 * shown text rolls them over while getDay() keeps the value as given.
 */
public class DateObject {
    private int day;
    private int hour;
    private int minute;
    private final String listItem;

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** A day; month is 1 to 12, day and week (Calendar.DAY_OF_WEEK) may run past their range. */
    public DateObject(int year, int month, int day, int week) {
        this.day = day;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, day - 1);
        Calendar today = Calendar.getInstance();
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            listItem = "今天";
        } else {
            listItem = String.format("%02d月%02d日 %s", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    WEEK_NAMES[((week - 1) % 7 + 7) % 7]);
        }
    }

    /** An hour (isHour) or a minute item. */
    public DateObject(int hour, int minute, boolean isHour) {
        this.hour = hour;
        this.minute = minute;
        listItem = isHour ? String.format("%02d时", hour) : String.format("%02d分", minute);
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        return listItem;
    }
}
