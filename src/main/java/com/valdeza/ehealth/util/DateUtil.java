package com.valdeza.ehealth.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text to millis, millis to text, and durations as text. Several names stand for one operation:
 * parseMillis = parseTime = parseDateTime = stringToMillis; formatTime = formatDate =
 * formatDateString for (String, boolean, String); formatCountDown = formatCountdown;
 * formatDuration = formatRemain. Plain date and hour:minute formats come from DateUtil2.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Millis of the time in the pattern; 0 when the time is null or does not parse. */
    public static long parseMillis(String time, String pattern) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseTime(String time, String pattern) {
        return parseMillis(time, pattern);
    }

    public static long parseDateTime(String time, String pattern) {
        return parseMillis(time, pattern);
    }

    public static long stringToMillis(String time, String pattern) {
        return parseMillis(time, pattern);
    }

    /**
     * A time for list rows, relative to now: "刚刚" under a minute, "n分钟前" under an hour,
     * "n小时前" earlier the same day, "昨天 HH:mm" yesterday, else the date ("yyyy-MM-dd" when
     * clip is set, "yyyy-MM-dd HH:mm" otherwise). Text that does not parse with the pattern is
     * returned as it is; null gives "".
     */
    public static String formatTime(String time, boolean clip, String pattern) {
        if (time == null || time.length() == 0) {
            return "";
        }
        long millis = parseMillis(time, pattern);
        if (millis == 0) {
            return time;
        }
        Date date = new Date(millis);
        Date now = new Date();
        long diff = now.getTime() - millis;
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff >= 0 && DateUtil2.isSameDay(date, now)) {
            return diff / HOUR + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (DateUtil2.isSameDay(date, yesterday.getTime())) {
            return "昨天 " + DateUtil2.formatTime(millis);
        }
        return new SimpleDateFormat(clip ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static String formatDate(String time, boolean clip, String pattern) {
        return formatTime(time, clip, pattern);
    }

    public static String formatDateString(String time, boolean clip, String pattern) {
        return formatTime(time, clip, pattern);
    }

    /** Time of day with seconds, "HH:mm:ss", so that it can be joined to a date and parsed back. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** "HH:mm". */
    public static String formatHourMinute(long millis) {
        return DateUtil2.formatTime(millis);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return DateUtil2.formatDate(millis);
    }

    /** "yyyy-MM-dd HH:mm:ss", the form the server sends times in. */
    public static String formatDate(Date date) {
        return DateUtil2.formatDateTime(date);
    }

    /** Time left for a countdown: "mm分ss秒", with "h小时" in front from one hour on; below 0 counts as 0. */
    public static String formatCountDown(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d小时%02d分%02d秒", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%02d分%02d秒", minutes, secs);
    }

    public static String formatCountdown(long millis) {
        return formatCountDown(millis);
    }

    /** A span in days, hours and minutes, leaving out zero parts, e.g. "1天2小时" or "30分钟"; below a minute "0分钟". */
    public static String formatDuration(long millis) {
        long span = Math.max(0, millis);
        long days = span / DAY;
        long hours = span % DAY / HOUR;
        long minutes = span % HOUR / MINUTE;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0 || sb.length() == 0) {
            sb.append(minutes).append("分钟");
        }
        return sb.toString();
    }

    public static String formatRemain(long millis) {
        return formatDuration(millis);
    }
}
