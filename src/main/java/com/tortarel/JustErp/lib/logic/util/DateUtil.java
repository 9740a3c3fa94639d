package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date strings for the report and filter screens. Dates are compared by day, in the device's
 * time zone.
 */
public class DateUtil {
    public static final String YMD = "yyyy-MM-dd";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Today moved by days (negative for the past), in format fmt. getNextDay(YMD, -1) is yesterday.
     */
    public static String getNextDay(String fmt, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(fmt).format(cal.getTime());
    }

    public static String getNowTime(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    public static String getNowDateStr() {
        return getNowTime(YMD);
    }

    /**
     * True when day a is the same as or later than day b (both yyyy-MM-dd; anything after the
     * date is ignored). False when either cannot be read.
     */
    public static boolean compareDate(String a, String b) {
        try {
            return parseDay(a).getTime() >= parseDay(b).getTime();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Number of days from a to b counting both ends: the same day gives 1, today-2 to today gives
     * 3. 0 when either date cannot be read.
     */
    public static int getDiscrepantDays(String a, String b) {
        try {
            return daysBetween(parseDay(a), parseDay(b)) + 1;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The months from the month of start to the month of end, both included, as yyyy-MM.
     */
    public static List<String> getMonthBetween(String start, String end) throws ParseException {
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        Calendar from = Calendar.getInstance();
        from.setTime(monthFormat.parse(start));
        Calendar to = Calendar.getInstance();
        to.setTime(monthFormat.parse(end));
        List<String> months = new ArrayList<>();
        while (!from.after(to)) {
            months.add(monthFormat.format(from.getTime()));
            from.add(Calendar.MONTH, 1);
        }
        return months;
    }

    public static Calendar getNowTimeCalendar(Context context) {
        return Calendar.getInstance();
    }

    /**
     * Whole days from the day of first to the day of second (negative when second is earlier).
     */
    public static int getDifferenceDayNum(Calendar first, Calendar second) {
        return daysBetween(startOfDay(first.getTime()), startOfDay(second.getTime()));
    }

    /**
     * Current time in milliseconds, as text; used to make upload names unique.
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static Date parseDay(String s) throws ParseException {
        return new SimpleDateFormat(YMD).parse(s);
    }

    private static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static int daysBetween(Date from, Date to) {
        // Rounded, so a daylight-saving hour does not drop a day.
        return (int) Math.round((to.getTime() - from.getTime()) / (double) DAY_MS);
    }
}
