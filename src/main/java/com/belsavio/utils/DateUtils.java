/*
 * Date helpers built on SimpleDateFormat. They give today's date as yyyy-MM-dd, reformat a
 * yyyy-MM-dd string for display, and check whether an HH:mm:ss start time has already passed
 * today.
 */
package com.belsavio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Display pattern: a three-letter month, two-digit day, comma and four-digit year, in the
     * default locale.
     */
    private static SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy");

    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Input must be yyyy-MM-dd. Text that fails to parse is returned unchanged.
     */
    public static String formatDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
            return displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Compares only the time of day; for example, now 14:30:00 against start 09:15:00 returns
     * true. Equal times return false, and any parse failure returns false.
     */
    public static boolean isTimePassed(String startTime) {
        Date now = null;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // Formatting now and parsing it back drops the date. Both values then share the same base
        // day, so getTime compares clock times alone.
        String currentTime = timeFormat.format(Calendar.getInstance().getTime());
        AppUtils.logError("testDate", currentTime + "::" + startTime);

        Date start = null;
        try {
            now = timeFormat.parse(currentTime);
            start = timeFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (now != null && start != null && now.getTime() > start.getTime()) {
            return true;
        } else {
            return false;
        }
    }
}
