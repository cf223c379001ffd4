/*
 * Turns dates, times, numbers and typed entity field values into display strings, and parses RFC
 * 3339 and time-of-day strings back into Date objects. Company date and time settings are stored
 * as strftime-style codes and mapped onto SimpleDateFormat patterns by a fixed table that appears
 * twice: formatUIDate applies it and getDateServerFormat returns the pattern. printTypeValue
 * dispatches on a field's type and routes some date values through getFormatedDate and
 * getFormatedDateTime. Those two read the current settings from UiTemplateData and fall back to
 * Utils formatting on any exception. Every formatter and parser is created inside the call that
 * uses it, so no formatter state is shared between calls.
 */
package com.drarovo.core.utils;

import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.ui.UiTemplateData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ApandaFieldUtils {
    /**
     * SimpleDateFormat patterns; the strftime-style codes handled in formatUIDate, formatUITime
     * and getDateServerFormat each select one of these, and DEFAULT_DATE_FORMAT is the pattern
     * kept when no code matches.
     */
    private static final String THE_ABBREVIATED_MONTH_NAME_FIRST = "MMM d, yyyy";
    private static final String DAY_OF_THE_MONTH_ZERO_PADDED = "dd MMM, yyyy";
    private static final String SHORT_FORMAT = "d MMM, yyyy";
    private static final String MEDIUM_FORMAT = "d MMMM, yyyy";
    private static final String FULL_FORMAT = "EEEE, d MMMM, yyyy";
    private static final String DAY_MONTH_YEAR_FORMAT = "dd/MM/yyyy";
    private static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd";
    private static final String DEFAULT_WITH_DASH_SEPARATOR = "MM-dd-yyyy";
    private static final String DEFAULT_DATE_TIME_WITH_SLASH_SEPARATOR = "MM/dd/yyyy HH:mm:ss";
    private static final String DEFAULT_DATE_WITH_SLASH_SEPARATOR = "MM/dd/yyyy";
    private static final String DEFAULT_DATE_FORMAT = DEFAULT_DATE_WITH_SLASH_SEPARATOR;
    public static final String SIMPLE_DATE_TEMPLATE = "yyyy-MM-dd";
    private static final String SIMPLE_DATE_TIME_TEMPLATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * The quoted 'Z' is a literal letter, not a zone field, so this pattern neither prints nor
     * reads an offset; text made with it reads as UTC only if the formatter's own zone is UTC.
     */
    public static final String DATE_TEMPLATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String TIME_FORMAT_24_HOUR_LONG = "HH:mm:ss";
    private static final String TIME_FORMAT_24_HOUR_SHORT = "HH:mm";
    private static final String TIME_FORMAT_12_HOUR_LONG = "h:mm:ss a";
    private static final String TIME_FORMAT_12_HOUR_SHORT = "h:mm a";


    /**
     * Formats in the JVM default zone and locale; building a new SimpleDateFormat per call keeps
     * its mutable parsing and formatting state out of reach of other threads.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(SIMPLE_DATE_TEMPLATE).format(date);
    }

    /**
     * Only the Calendar's instant is used, so its own zone is ignored and the default zone decides
     * the printed day.
     */
    public static String formatDateSlash(Calendar date) {
        return new SimpleDateFormat(DEFAULT_DATE_WITH_SLASH_SEPARATOR).format(date.getTime());
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(SIMPLE_DATE_TIME_TEMPLATE).format(date);
    }

    public static String formatDateTimeSlash(Calendar date) {
        return new SimpleDateFormat(DEFAULT_DATE_TIME_WITH_SLASH_SEPARATOR).format(date.getTime());
    }

    /**
     * Always two decimals and at least one integer digit, with the default locale's symbols:
     * 3.14159 gives "3.14" and 0.5 gives "0.50", rounding half-even; a null Double resolves to
     * format(Object) and throws IllegalArgumentException.
     */
    public static String formatDouble(Double value) {
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(value);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat(TIME_FORMAT_24_HOUR_LONG).format(date);
    }

    /**
     * The company code is matched by exact string; null or any unlisted code keeps MM/dd/yyyy. %e
     * and %-d both map to the unpadded day d and %d to the padded dd, so "%d %b, %Y" and "%-d %b,
     * %Y" differ only in a leading zero on single-digit days.
     */
    public static String formatUIDate(Date date, String dateFormatCode) {
        LogService.err("", "company date format = " + dateFormatCode);
        String templateCode = DEFAULT_DATE_FORMAT;
        if ("%m-%d-%Y".equals(dateFormatCode)) {
            templateCode = DEFAULT_WITH_DASH_SEPARATOR;
        } else if ("%Y-%m-%d".equals(dateFormatCode)) {
            templateCode = ISO_8601_DATE_FORMAT;
        } else if ("%e %b, %Y".equals(dateFormatCode)) {
            templateCode = SHORT_FORMAT;
        } else if ("%e %B, %Y".equals(dateFormatCode)) {
            templateCode = MEDIUM_FORMAT;
        } else if ("%A, %-d %B, %Y".equals(dateFormatCode)) {
            templateCode = FULL_FORMAT;
        } else if ("%d/%m/%Y".equals(dateFormatCode)) {
            templateCode = DAY_MONTH_YEAR_FORMAT;
        } else if ("%d %b, %Y".equals(dateFormatCode)) {
            templateCode = DAY_OF_THE_MONTH_ZERO_PADDED;
        } else if ("%-d %b, %Y".equals(dateFormatCode)) {
            templateCode = SHORT_FORMAT;
        } else if ("%b %d, %Y".equals(dateFormatCode)) {
            templateCode = THE_ABBREVIATED_MONTH_NAME_FIRST;
        }
        // Month and weekday names in the MMM, MMMM and EEEE patterns come from the default locale.
        SimpleDateFormat sef = new SimpleDateFormat(templateCode);
        return sef.format(date);
    }

    /**
     * Null or unknown codes give the 12-hour short form h:mm a; %r adds seconds, %R is 24-hour
     * without seconds and %T is 24-hour with seconds.
     */
    public static String formatUITime(Date time, String timeFormatCode) {
        String template = TIME_FORMAT_12_HOUR_SHORT;
        if ("%r".equals(timeFormatCode)) {
            template = TIME_FORMAT_12_HOUR_LONG;
        } else if ("%R".equals(timeFormatCode)) {
            template = TIME_FORMAT_24_HOUR_SHORT;
        } else if ("%T".equals(timeFormatCode)) {
            template = TIME_FORMAT_24_HOUR_LONG;
        }
        SimpleDateFormat sef = new SimpleDateFormat(template);
        return sef.format(time);
    }

    /**
     * Holds the same code table as formatUIDate but returns the chosen pattern instead of a
     * formatted string, so both tables must be changed together or the UI output and the pattern
     * handed out will disagree.
     */
    public static String getDateServerFormat(String dateFormatCode) {
        LogService.err("", "company date format = " + dateFormatCode);
        String templateCode = DEFAULT_DATE_FORMAT;
        if ("%m-%d-%Y".equals(dateFormatCode)) {
            templateCode = DEFAULT_WITH_DASH_SEPARATOR;
        } else if ("%Y-%m-%d".equals(dateFormatCode)) {
            templateCode = ISO_8601_DATE_FORMAT;
        } else if ("%e %b, %Y".equals(dateFormatCode)) {
            templateCode = SHORT_FORMAT;
        } else if ("%e %B, %Y".equals(dateFormatCode)) {
            templateCode = MEDIUM_FORMAT;
        } else if ("%A, %-d %B, %Y".equals(dateFormatCode)) {
            templateCode = FULL_FORMAT;
        } else if ("%d/%m/%Y".equals(dateFormatCode)) {
            templateCode = DAY_MONTH_YEAR_FORMAT;
        } else if ("%d %b, %Y".equals(dateFormatCode)) {
            templateCode = DAY_OF_THE_MONTH_ZERO_PADDED;
        } else if ("%-d %b, %Y".equals(dateFormatCode)) {
            templateCode = SHORT_FORMAT;
        } else if ("%b %d, %Y"
                .equals(dateFormatCode)) {
            templateCode = THE_ABBREVIATED_MONTH_NAME_FIRST;
        }
        return templateCode;
    }


    /**
     * The company date code is read again on every call; any exception, such as missing settings
     * or a null date reaching the formatter, is logged with its stack trace and the value is
     * formatted by Utils.dateToString instead.
     */
    public static String getFormatedDate(Date date) {
        String formatedDate;
        try {
            String companyDateFormat = UiTemplateData.getAllSettings().getSettings().getDateFormat();
            formatedDate = formatUIDate(date, companyDateFormat);
        } catch (Exception e) {
            LogService.err("ApandaFieldUtils", Arrays.toString(e.getStackTrace()));
            formatedDate = Utils.dateToString(date);
        }
        return formatedDate;
    }

    /**
     * The same instant feeds the company date half and the company time half, joined by one space;
     * a failure in either lookup or format replaces the whole value with Utils.dateTimeToString.
     */
    private static String getFormatedDateTime(Date date) {
        String formatedDate;
        try {
            String companyDateFormat = UiTemplateData.getAllSettings().getSettings().getDateFormat();
            String companyTimeFormat = UiTemplateData.getAllSettings().getSettings().getTimeFormat();
            formatedDate = formatUIDate(date, companyDateFormat) + " " + ApandaFieldUtils.formatUITime(date, companyTimeFormat);
        } catch (Exception e) {
            LogService.err("ApandaFieldUtils", Arrays.toString(e.getStackTrace()));
            formatedDate = Utils.dateTimeToString(date);
        }
        return formatedDate;
    }


    /**
     * Null and the literal text "null" in any case become an empty string. When Utils reports a
     * numeric title whose decimals are insignificant, everything from the first '.' is cut, so if
     * "12.00" qualifies the result is "12"; any other title comes back unchanged.
     */
    public static String getFormatedTitle(String title) {
    	String retVal = title;
    	if((title != null) && !title.equalsIgnoreCase("null")){
    		if (Utils.isNumber(title) && Utils.hasInsignificantDecimalValues(title)) {
	        	retVal = title.substring(0, title.indexOf("."));
	        }
    	}else
    		retVal = "";
        return retVal;
    }

    /**
     * Takes one of two paths: a trailing Z means UTC and is parsed in GMT, and anything else must
     * end in a numeric offset that is rewritten for SimpleDateFormat's Z field. Each path tries
     * whole seconds first and on ParseException retries with the fraction normalized by
     * toMillisFraction; a ParseException from the retry reaches the caller.
     */
    public static Date parseRFC3339Date(String datestring) throws java.text.ParseException, IndexOutOfBoundsException {
        Date d = new Date();
        //UTC timestamps end with Z and are parsed directly
        if (datestring.endsWith("Z")) {
            try{
                // Parsing stops at the first mismatch, so text with a fraction such as "05.123Z"
                // fails on the '.' and goes to the retry.
                java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");// spec for RFC3339
                s.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                d = s.parse(datestring);
            }
            catch(java.text.ParseException pe){//try again with optional decimals
                java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");// spec for RFC3339 (with fractional seconds)
                s.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                s.setLenient(true);
                d = s.parse(toMillisFraction(datestring));
            }
            return d;
        }

        String fdatestring,ftz;

        //split the timezone from the date at the last '-' or '+'
        int ix = Math.max(datestring.lastIndexOf('-'), datestring.lastIndexOf('+'));
        fdatestring = datestring.substring(0,ix);
        ftz = datestring.substring(ix);

        //drop the first ':' of the timezone part
        ix = ftz.indexOf(':');
        ftz = ftz.substring(0, ix) + ftz.substring(ix + 1);

        //glue it all back together in a format that SimpleDateFormat can parse
        fdatestring = fdatestring + ftz;

        // No zone is set because the Z field in the pattern takes the offset from the text itself.
        java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try{
            d = s.parse(fdatestring);
        }
        catch(java.text.ParseException pe){//try again with optional decimals
            s = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            s.setLenient(true);
            d = s.parse(toMillisFraction(fdatestring));
        }

        return d;
    }

    /**
     * SimpleDateFormat's S field reads its digits as a count of milliseconds, so ".5" would mean 5
     * ms. Padding or cutting the digit run after the first '.' to exactly three makes ".5" into
     * ".500" and ".123456" into ".123"; text with no '.' comes back as is.
     */
    private static String toMillisFraction(String datestring) {
        int dot = datestring.indexOf('.');
        if (dot < 0) {
            return datestring;
        }
        int end = dot + 1;
        while (end < datestring.length() && Character.isDigit(datestring.charAt(end))) {
            end++;
        }
        String frac = (datestring.substring(dot + 1, end) + "000").substring(0, 3);
        return datestring.substring(0, dot + 1) + frac + datestring.substring(end);
    }


    /**
     * Reads HH:mm:ss in the default zone, with the date part at the formatter's default epoch day;
     * on a ParseException the message is logged and the current time, created before parsing, is
     * returned.
     */
    public static Date parseTime(String datestring) throws IndexOutOfBoundsException
    {Date d = new Date();
        try
        {
            java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("HH:mm:ss");
            d = s.parse(datestring);
        }
        catch(java.text.ParseException pe)
        {
            LogService.err("parseTime exception ", pe.getMessage());
        }
        return d;
    }

    /**
     * Reads the time in the current user's zone id, and TimeZone.getTimeZone turns an unknown id
     * into GMT; any exception, including one from the user lookup, is logged and gives the current
     * time.
     */
    public static Date parseTimeWithTimezone(String datestring) throws IndexOutOfBoundsException
    {Date d = new Date();
        try
        {
            java.text.SimpleDateFormat s = new java.text.SimpleDateFormat("HH:mm:ss");
            s.setTimeZone(TimeZone.getTimeZone(UiTemplateData.getUser().getTimezone()));
            d = s.parse(datestring);
        }
        catch(Exception pe)
        {
            LogService.err("parseTime exception ", pe.getMessage());
        }
        return d;
    }


    /**
     * Several case labels have no body and fall into the next one, so the order of cases matters:
     * TextField into DateDurationField, EntityListField into StatusField, UpdatedAtField into
     * DateTimeField, CurrencyField into default for value types it does not list, and ListField
     * into MultipleListField. A null field or value, and any case that breaks or runs off the end
     * of the switch, returns null.
     */
    public static String printTypeValue(FullEntityField field)
    {
        if(field!=null&&field.getValue()!=null)
        {
            switch (field.getType())
            {
                case NumericField:
                    try {
                        if (field.getValue() instanceof BigDecimal) {
                            return new BigDecimal(String.valueOf(field.getValue())).toString();
                        } else if (field.getValue() instanceof Double) {
                            // A Double is cut toward zero, so 12.7 prints "12"; any value that is
                            // not a BigDecimal, Double or Integer prints "0".
                            return String.valueOf((((Double) field.getValue()).intValue()));
                        } else if (field.getValue() instanceof Integer) {
                            return String.valueOf((((Integer) field.getValue()).intValue()));
                        }else{
                            return "0";
                        }
                    } catch (Exception e) {
                        LogService.err("ApandafieldUtils", "error while getting field string value", e);
                        try {
                            return ((Long) field.getValue()).toString();
                        } catch (Exception e1) {
                            LogService.err("ApandafieldUtils", "error while getting field string value", e);
                            return "";
                        }

                    }
                case TextField:

                case DateDurationField:
                    try {
                        return (String) field.getValue();
                    } catch (Exception e) {
                        LogService.err("ApandafieldUtils", "error while getting field string value", e);
                        try {
                            return ((Integer) field.getValue()).toString();
                        } catch (Exception e1) {
                            LogService.err("ApandafieldUtils", "error while getting field string value", e);
                            return "";
                        }
                    }
                case EmailField:
                    return field.getValue() != null ? field.getValue().toString() : "";
                case MemoField:
                    return field.getValue() != null ? field.getValue().toString() : "";
                case YesNoField:
                    if (field.getValue() != null) {
                        // A non-null value that is not a Boolean throws ClassCastException here.
                        return (Boolean)field.getValue() ? "Yes" : "No";
                    } else{
                        return "";
                    }
                case UserStampField:
                    return field.getValue()!=null?field.getValue().toString():"";
                case NumericalField:
                    // This case has no try, so a value that is not a Long throws
                    // ClassCastException to the caller.
                    return ((Long) field.getValue()).toString();
                case EntityListField:

                case StatusField:
                    // When the value is not a ReferenceId, the break leaves the switch and the
                    // method returns null.
                    if(field.isValid(ReferenceId.class))
                        return ((ReferenceId)field.getValue()).displayName;
                    break;
                case UpdatedAtField:

                case DateTimeField:
                    // Unlike CreatedAtField, these use Utils formatting and ignore the company
                    // date and time settings.
                    return Utils.dateTimeToString((Date)field.getValue());
                case CreatedAtField:
                    return getFormatedDateTime(((Date)field.getValue()));
                case ApUserField:
                    if(field.getValue()!=null && field.getValue() instanceof ReferenceId) {
                       return ((ReferenceId) field.getValue()).getDisplayName();
                    } else {
                        return "";
                    }
                case NumericAutoIncrementField:
                    return (String)field.getValue();
                case DateField:
                    return getFormatedDate((Date)field.getValue());

                case MultipleEntityListField:
                    if(field.isValid(ReferenceIds.class))
                    {
                        ReferenceIds ids=(ReferenceIds)field.getValue();
                        if(ids!=null)
                        {
                            StringBuilder sb=new StringBuilder();
                            for(ReferenceId id:ids)
                            {
                                // Each display name gets a comma after it, the last one included,
                                // so two ids give "A,B,"; a set with no ids gives an empty string.
                                sb.append(id.displayName).append(",");
                            }
                            return sb.toString();
                        }
                    }
                    return null;
                case CurrencyField:
                    try {
                        if (field.getValue() == null) {
                            return "";
                        }
                        else if (field.getValue() instanceof Integer) {
                            return ((Integer) field.getValue()).toString();
                        }
                        else if (field.getValue() instanceof BigDecimal) {
                            return ((BigDecimal) field.getValue()).toString();
                        }
                        else if (field.getValue() instanceof Double) {
                            return ((Double) field.getValue()).toString();
                        }
                        else if (field.getValue() instanceof Long) {
                            return ((Long) field.getValue()).toString();
                        }
                        else if (field.getValue() instanceof Number) {
                            return ((Number) field.getValue()).toString();
                        }
                    } catch (Exception e) {
                        return "";
                    }
                    // other value types get the generic conversion below
                default:
                    // Numbers use their own toString and anything else is cast to String; a value
                    // of another type throws ClassCastException inside the try, which is logged
                    // and gives null.
                    try
                    {if (field.getValue() == null) {
                        return "";
                    }
                    else if (field.getValue() instanceof Integer) {
                        return ((Integer) field.getValue()).toString();
                    }
                    else if (field.getValue() instanceof BigDecimal) {
                        return ((BigDecimal) field.getValue()).toString();
                    }
                    else if (field.getValue() instanceof Double) {
                        return ((Double) field.getValue()).toString();
                    }
                    else if (field.getValue() instanceof Long) {
                        return ((Long) field.getValue()).toString();
                    }
                    else if (field.getValue() instanceof Number) {
                        return ((Number) field.getValue()).toString();
                    }else{
                        return (String)field.getValue();
                    }
                    }catch (Exception e)
                    {
                        LogService.err("ApandafieldUtils ",Arrays.toString(e.getStackTrace()));
                        return null;
                    }

                // A ReferenceId prints its display name, and a String or Double prints itself;
                // other values go on to the MultipleListField handling.
                case ListField:
                    if(field.isValid(ReferenceId.class)) {
                        return ((ReferenceId) field.getValue()).displayName;
                    }
                    else if(field.isValid(String.class))
                        return (String) field.getValue();
                    else if(field.isValid(Double.class))
                        return ((Double) field.getValue()).toString();
                    // otherwise treated like a multiple list value
                case MultipleListField:
                    if(field.isValid(ReferenceIds.class))
                    {
                        ReferenceIds ids=(ReferenceIds)field.getValue();
                        if(ids!=null)
                        {
                            StringBuilder sb=new StringBuilder();
                            for(ReferenceId id:ids)
                            {
                                sb.append(id.displayName).append(",");
                            }
                            return sb.toString();
                        }
                    }
            }
        }
        return null;
    }

    /**
     * Gives the same output as formatDouble, including the null behaviour.
     */
    public static String formatUIDouble(Double d)
    {
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(d);
    }
}
