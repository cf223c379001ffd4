package com.drarovo.utils;

import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.gson.DateValues;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Calendar ranges are "yyyy-MM-dd" strings, the shown dates look like "Dec 31 2100"
 * and the colour-coding dates are "dd/MM/yyyy".
 */
public class DateUtil {
    private static final String TAG = DateUtil.class.getSimpleName();
    private static final String RANGE_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_DATE_FORMAT = "MMM dd yyyy";
    private static final String DISPLAY_TIME_FORMAT = "hh:mm a";
    private static final String COLOR_CODING_FORMAT = "dd/MM/yyyy";

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Day offset of a colour-coding rule; 0 when the rule gives none.
     */
    public static int ServerDiffInDay(DateValues dateValues) {
        return dateValues == null || dateValues.getDays() == null ? 0 : dateValues.getDays();
    }

    public static String calendarToStringDate(Calendar calendar) {
        return format(calendar.getTime(), DISPLAY_DATE_FORMAT);
    }

    /**
     * An empty string for a null date.
     */
    public static String calendarToStringDate(Date date) {
        return date == null ? "" : format(date, DISPLAY_DATE_FORMAT);
    }

    public static String calendarToStringDateTime(Calendar calendar) {
        return format(calendar.getTime(), DISPLAY_DATE_FORMAT + " " + DISPLAY_TIME_FORMAT);
    }

    public static String calendarToStringTime(Calendar calendar) {
        return format(calendar.getTime(), DISPLAY_TIME_FORMAT);
    }

    public static String transformDateIntoString(Date date) {
        return calendarToStringDate(date);
    }

    /**
     * Today plus the given number of days, as "dd/MM/yyyy".
     */
    public static String getCalculatedDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return format(calendar.getTime(), COLOR_CODING_FORMAT);
    }

    /**
     * Today as "dd/MM/yyyy".
     */
    public static String getCurrentSystemDate() {
        return format(new Date(), COLOR_CODING_FORMAT);
    }

    /**
     * Parses the date with the pattern; null when it does not match.
     */
    public static Date getDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException | NullPointerException e) {
            LogService.err(TAG, "Cannot parse date " + date + " as " + pattern);
            return null;
        }
    }

    public static Date getParsedDate(String date, String pattern) {
        return getDate(date, pattern);
    }

    /**
     * Re-formats a date from one pattern to another; the input itself when it does not match.
     */
    public static String parseDateWithFormat(String date, String fromPattern, String toPattern) {
        Date parsed = getDate(date, fromPattern);
        return parsed == null ? date : format(parsed, toPattern);
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * First and last day of the month the given "yyyy-MM-dd" date lies in, moved by the given
     * number of months.
     */
    private static String monthBound(String date, int months, boolean end) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(getDate(date, RANGE_FORMAT));
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        if (end) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return format(calendar.getTime(), RANGE_FORMAT);
    }

    public static String getMonthStartDate() {
        return monthBound(null, 0, false);
    }

    public static String getMonthEndDate() {
        return monthBound(null, 0, true);
    }

    public static String getNextStartDate(String startDate) {
        return monthBound(startDate, 1, false);
    }

    public static String getNextEndDate(String endDate) {
        return monthBound(endDate, 1, true);
    }

    public static String getPreviousStartDate(String startDate) {
        return monthBound(startDate, -1, false);
    }

    public static String getPreviousEndDate(String endDate) {
        return monthBound(endDate, -1, true);
    }

    /**
     * The day as "yyyy-MM-dd"; month is 0-based.
     */
    public static String getMonthDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return format(calendar.getTime(), RANGE_FORMAT);
    }

    /**
     * The day after the given one as "yyyy-MM-dd"; month is 0-based.
     */
    public static String getNextday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), RANGE_FORMAT);
    }

    /**
     * Full month name of a "yyyy-MM-dd" date, e.g. "January".
     */
    public static String getCalendarMonth(String date) {
        return format(getDate(date, RANGE_FORMAT), "MMMM");
    }

    public static String getCalendarYear(String date) {
        return format(getDate(date, RANGE_FORMAT), "yyyy");
    }

    /**
     * Month of a "yyyy-MM-dd" date, 0-based like Calendar.MONTH.
     */
    public static int getCalendarMonthInt(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(date, RANGE_FORMAT));
        return calendar.get(Calendar.MONTH);
    }

    public static int getCalendarYearInt(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(date, RANGE_FORMAT));
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isDateField(String fieldKey, String entityId) {
        return isFieldOfType(fieldKey, entityId, CategoryFieldTypes.FIELD_RETURN_TYPE.DateField);
    }

    public static boolean isDateTimeField(String fieldKey, String entityId) {
        return isFieldOfType(fieldKey, entityId, CategoryFieldTypes.FIELD_RETURN_TYPE.DateTimeField);
    }

    public static boolean isTimeField(String fieldKey, String entityId) {
        return isFieldOfType(fieldKey, entityId, CategoryFieldTypes.FIELD_RETURN_TYPE.TimeField);
    }

    private static boolean isFieldOfType(String fieldKey, String entityId, CategoryFieldTypes.FIELD_RETURN_TYPE type) {
        Field field = EntityManager.getField(entityId, fieldKey);
        return field != null && type.toString().equalsIgnoreCase(field.getType());
    }
}
