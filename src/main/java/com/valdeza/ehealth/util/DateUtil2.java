/*
 * Date helpers that format and parse dates and times in fixed patterns, convert between strings,
 * Date, Calendar and epoch milliseconds, and compare days. Patterns used repeatedly are kept as
 * per-thread SimpleDateFormat instances, because a SimpleDateFormat holds mutable state while it
 * works; the other methods build a fresh formatter on each call. Parse failures are printed and
 * replaced by the current time rather than thrown, so the parse methods return a Date or Calendar
 * instead of failing. isToday goes through parseDate and getToday, getChineseWeekday through
 * parseDate, and formatChineseDate through parseDateTimeToCalendar.
 */
package com.valdeza.ehealth.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil2 {

    /**
     * Each ThreadLocal field creates its formatter lazily: the first get() on a thread calls
     * initialValue, which calls createFormat, and that thread then reuses the same instance.
     */
    private static ThreadLocal<DateFormat> monthDayFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("MM-dd", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> compactDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> slashDateTimeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        }
    };

    private static ThreadLocal<DateFormat> timeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createFormat();
        }

        protected DateFormat createFormat() {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
    };

    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    /**
     * Formatting now as yyyy-MM-dd and parsing it back drops the time, so at 15:42 the result is
     * the same day at 00:00:00 in the default time zone; if parsing fails, the current instant,
     * time included, is returned.
     */
    public static Date getToday() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = dateFormat.format(new Date());
        try {
            return dateFormat.parse(todayStr);

        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public static boolean isToday(com.haibin.calendarview.Calendar date) {

        // Builds an unpadded year-month-day string from the calendar object's fields; the parser
        // accepts single-digit fields, so month 6 day 5 gives the same midnight as 06-05, which
        // equals getToday only on the current day.
        Date today = parseDate(date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
        if (today.equals(getToday())) {
            return true;
        }
        return false;

    }


    public static String getCompactDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(new Date());
    }

    public static String formatMonthDay(Date date) {

        DateFormat format = monthDayFormat.get();
        return format.format(date);
    }

    public static Calendar parseDateTimeToCalendar(String dateTime) {

        // The calendar starts at the current time and is overwritten only by a successful parse,
        // so input not matching yyyy-MM-dd HH:mm:ss returns now.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateTimeFormat.get().parse(dateTime));

        } catch (Exception e) {

            e.printStackTrace();
        }

        return calendar;
    }

    public static Calendar parseDateToCalendar(String date) {
        // Same fallback with the yyyy-MM-dd pattern; a successful parse leaves the time at 00:00.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.get().parse(date));

        } catch (Exception e) {

            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Returns this thread's HH:mm instance, so each thread that formats times should call this
     * itself rather than reuse another thread's result.
     */
    public static DateFormat getTimeFormat() {
        return timeFormat.get();
    }

    public static String formatDate(long ms) {
        Date date2 = new Date(ms);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = simpleDateFormat.format(date2);
        return dateString;
    }

    /**
     * Formats as 24-hour HH:mm in the default time zone, e.g. 14:05, dropping the date.
     */
    public static String formatTime(long ms) {
        Date date2 = new Date(ms);
        String timeString = timeFormat.get().format(date2);
        return timeString;
    }

    public static String formatDateNoPad(long ms) {
        // Calendar.MONTH counts from 0, hence the +1; fields are not padded, so the fifth of March
        // gives year-3-5 where formatDate gives year-03-05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static Date parseDate(String dateString) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Starts as the current instant, so a failed parse returns now with its time of day rather
        // than null.
        Date date = new Date();
        try {
            date = simpleFormat.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    public static String formatDateTime(Date time) {
        SimpleDateFormat simpleFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleFormater.format(time);
    }

    public static String formatYearMonth(Date time) {
        SimpleDateFormat simpleFormater = new SimpleDateFormat("yyyy-MM");
        return simpleFormater.format(time);
    }

    public static String formatYearMonthChinese(long ms) {
        Date date2 = new Date(ms);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        String dateString = simpleDateFormat.format(date2);
        return dateString;
    }

    /**
     * Compares year, month and day in the default time zone, so 00:01 and 23:59 of one day match
     * while 23:59 and 00:01 of the next day do not.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(a);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(b);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Subtracts day-of-year numbers only: days 10 and 45 give 35, and swapping the arguments gives
     * -35.
     */
    public static int dayOfYearDifference(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        int i = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(date2);
        int j = cal.get(Calendar.DAY_OF_YEAR);

        return j - i;
    }

    public static String getChineseWeekday(String date) {
        Date date1 = parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped in that order to the
        // Chinese names; an unparsable date gets today's weekday through parseDate's fallback.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekday) {
            case 1:
                return "星期日";
            case 2:
                return "星期一";
            case 3:
                return "星期二";
            case 4:
                return "星期三";
            case 5:
                return "星期四";
            case 6:
                return "星期五";
            case 7:
                return "星期六";
        }

        return "";
    }

    public static String formatChineseDate(String date) {
        // Expects a full yyyy-MM-dd HH:mm:ss string; a date-only string fails that parse and
        // today's date is formatted.
        Calendar calendar = parseDateTimeToCalendar(date);
        SimpleDateFormat simpleFormater = new SimpleDateFormat("yyyy年MM月dd日");
        return simpleFormater.format(calendar.getTime());
    }

    /**
     * Positive offsets get 后, negative 前; the magnitude is then bucketed by integer division into
     * days below 7, weeks below 30, 30-day months below 365, else 365-day years, so 10 gives 后1周,
     * -45 gives 前1月 and 400 gives 后1年.
     */
    public static String describeDayOffset(long offset) {
        if (offset == 0) {
            return "当天";
        }
        StringBuilder sb = new StringBuilder();
        if (offset > 0) {
            sb.append("后");
        } else {
            sb.append("前");
        }

        offset = Math.abs(offset);
        if (offset < 7) {
            sb.append(offset + "天");
        } else if (offset < 30) {
            sb.append((int) (offset / 7) + "周");
        } else if (offset < 365) {
            sb.append((int) (offset / 30) + "月");
        } else {
            sb.append((int) (offset / 365) + "年");
        }
        return sb.toString();
    }


}
