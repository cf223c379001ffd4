package com.drarovo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.drarovo.sdk.data.dao.EntityObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers of the SDK: parsing, (de)serialising string lists and maps, dates and the
 * network check. Dates travel as ISO-8601 text.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static final String LIST_SEPARATOR = "_;_";

    /**
     * Tried in this order; the first pattern that parses wins.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"};

    /**
     * A screen that has closed hands no context: that counts as no network.
     */
    public static boolean networkIsAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean android10OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean android13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static String toProperCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1).toLowerCase(Locale.US);
    }

    /**
     * Returns null for null, empty or unparseable text.
     */
    public static Date parseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        LogService.err(TAG, "Unparseable date " + value);
        return null;
    }

    public static Date parseSimpleDate(Object value) {
        return value == null ? null : parseDate(value.toString());
    }

    /**
     * Date and time in UTC, e.g. 2024-05-01T10:00:00.000Z.
     */
    public static String dateTimeToString(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String dateToString(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * True only for the text true, in any case; null gives null, as EntityObject's callers tell a
     * missing value (stop_depreciation, has_audit_history) by null.
     */
    public static Boolean parseBoolean(Object value) {
        return value == null ? null : Boolean.parseBoolean(value.toString());
    }

    public static Double parseDouble(Object value) {
        try {
            return value == null ? null : Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Whole numbers only; "3.0" is read as 3. Null or unparseable text gives null.
     */
    public static Integer parseInteger(Object value) {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return new BigDecimal(value.toString().trim()).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    public static Long parseLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static BigDecimal parseBigdecimal(String value) {
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isNumber(String value) {
        return parseDouble(value) != null;
    }

    /**
     * True when the text has a '.' followed only by zeros, as in "12.00".
     */
    public static boolean hasInsignificantDecimalValues(String value) {
        int dot = value.indexOf('.');
        return dot >= 0 && value.substring(dot + 1).matches("0*");
    }

    /**
     * True for a null list and for a list whose entries are all null or blank.
     */
    public static boolean isEmptyStringList(List<String> list) {
        if (list != null) {
            for (String s : list) {
                if (s != null && !s.trim().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The entries joined with "_;_", the form ListFieldSpinnerUtil splits, or null for a null list.
     */
    public static String serialize(List<String> list) {
        return list == null ? null : TextUtils.join(LIST_SEPARATOR, list);
    }

    /**
     * Reads back what serialize wrote; null or empty text gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deserializeToList(String serialized) {
        List<T> list = new ArrayList<T>();
        if (!TextUtils.isEmpty(serialized)) {
            list.addAll((List<T>) Arrays.asList(serialized.split(LIST_SEPARATOR)));
        }
        return list;
    }

    public static String mapToString(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    /**
     * Reads back what mapToString wrote, keeping the order; null or invalid text gives an empty
     * map.
     */
    public static Map<String, String> stringToMap(String serialized) {
        Map<String, String> map = null;
        try {
            map = new Gson().fromJson(serialized, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }
        return map != null ? map : new LinkedHashMap<String, String>();
    }

    public static String encodeString(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The entries joined with commas, URL-encoded.
     */
    public static String encodeList(List<String> list) {
        return encodeString(TextUtils.join(",", list));
    }

    public static ArrayList<String> extractNames(List<EntityObject> entityObjects) {
        ArrayList<String> names = new ArrayList<>();
        if (entityObjects != null) {
            for (EntityObject entityObject : entityObjects) {
                names.add(entityObject.getDisplayName());
            }
        }
        return names;
    }
}
