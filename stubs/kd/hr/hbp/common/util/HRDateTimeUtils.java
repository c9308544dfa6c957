/*
 * Stand-in for the platform's date helpers: yyyy-MM-dd where no pattern is given.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Date;

public class HRDateTimeUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static String format(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DATE_PATTERN);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /**
     * The number of days of the month, month counted from 1.
     */
    public static int daysOfMonth(int year, int month) {
        return YearMonth.of(year, month).lengthOfMonth();
    }

    public static Date getNowDate() {
        return new Date();
    }
}
