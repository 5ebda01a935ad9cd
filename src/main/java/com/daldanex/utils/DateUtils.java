package com.daldanex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's "yyyy-MM-dd HH:mm:ss" times and second counts into display text.
 */
public class DateUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String NO_SECONDS = "yyyy-MM-dd HH:mm";

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"; null when neither fits. */
    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : new String[]{FULL, NO_SECONDS}) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            sdf.setLenient(false);
            try {
                return sdf.parse(time.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Whole days from today to the date's day: 0 today, 1 tomorrow, -1 yesterday. */
    private static long dayOffset(Date date) {
        return Math.round((startOfDay(date) - startOfDay(new Date())) / 86400000.0);
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "立即" for the all-zero time, "今天 14:30", "明天 09:00", "昨天 18:00", else "MM-dd HH:mm"; unreadable as given. */
    public static String converTimeToReadable(String time) {
        if ("0000-00-00 00:00:00".equals(time)) {
            return "立即";
        }
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long offset = dayOffset(date);
        if (offset == 0) {
            return "今天 " + format("HH:mm", date);
        } else if (offset == 1) {
            return "明天 " + format("HH:mm", date);
        } else if (offset == -1) {
            return "昨天 " + format("HH:mm", date);
        }
        return format("MM-dd HH:mm", date);
    }

    /** A duration in seconds as "1小时5分钟" or "25分钟"; part minutes round up. */
    public static String second2hourFormat(int seconds) {
        return minute2HourFormat((Math.max(seconds, 0) + 59) / 60);
    }

    /** A duration in minutes as "2小时", "1小时5分钟" or "25分钟". */
    public static String minute2HourFormat(int minutes) {
        int m = Math.max(minutes, 0);
        int hours = m / 60;
        int rest = m % 60;
        if (hours == 0) {
            return rest + "分钟";
        }
        return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
    }

    /** True once the given time has passed; false for text that is not a time. */
    public static boolean isTimeOut(String time) {
        Date date = parse(time);
        return date != null && date.getTime() <= System.currentTimeMillis();
    }

    /** The time left until the given time, as second2hourFormat shows it. */
    public static String timeDiff(String time) {
        Date date = parse(time);
        if (date == null) {
            return "";
        }
        long left = (date.getTime() - System.currentTimeMillis()) / 1000;
        return second2hourFormat((int) Math.max(0, Math.min(left, Integer.MAX_VALUE)));
    }

    /** "yyyy-MM-dd HH:mm" without the seconds; "立即" for the all-zero time, other unreadable text as given. */
    public static String formatDate(String time) {
        Date date = parse(time);
        if (date == null) {
            return converTimeToReadable(time);
        }
        return format(NO_SECONDS, date);
    }

    /** The date as "yyyy.MM.dd"; unreadable text is returned as given. */
    public static String periodDateFormat(String time) {
        Date date = parse(time);
        if (date == null) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            day.setLenient(false);
            try {
                date = day.parse(time);
            } catch (Exception e) {
                return time == null ? "" : time;
            }
        }
        return format("yyyy.MM.dd", date);
    }

    /** A message time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String getTimestampString(Date date) {
        long offset = dayOffset(date);
        if (offset == 0) {
            return format("HH:mm", date);
        } else if (offset == -1) {
            return "昨天 " + format("HH:mm", date);
        } else if (format("yyyy", date).equals(format("yyyy", new Date()))) {
            return format("MM-dd HH:mm", date);
        }
        return format(NO_SECONDS, date);
    }
}
