/*
 * Date helpers for list rows: a relative time text built from a server timestamp, and a
 * same-calendar-day test.
 */
package com.cyvolio.deepvoice.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Spans in milliseconds: MINUTE is 60000, HOUR is 3600000 and DAY is 86400000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Turns a server time "yyyy-MM-dd HH:mm:ss" into a short text for list rows: "刚刚",
     * "N分钟前", "N小时前", "N天前" within a week, else the date "yyyy-MM-dd". Text that does not
     * parse is returned as it is.
     */
    public static String getTimeDesc(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            // Parsed in the device's default time zone.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // The integer divisions below truncate. For example, 90 minutes is 5400000 ms, which is
        // under DAY, and 5400000 / HOUR gives 1, so the text is "1小时前". A time in the future gives
        // a negative diff and lands in the first case.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // Reached when diff is seven days or more.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both Calendars use the default time zone. Comparing year together with day of year keeps
        // the same date in different years from matching.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
