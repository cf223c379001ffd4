/*
 * Stores and reads the app's user settings, login data and list sort and filter state as key-value
 * pairs in the default SharedPreferences of the given Context. Each public getter reads one key
 * with a fixed default. Most setters go through one of the private typed writers (setString,
 * setBoolean, setInt, removeString), each of which opens an editor, writes or removes one entry
 * and commits synchronously. The class keeps no state of its own, and every call looks the
 * preferences up again, so a value committed by one caller is seen by the next read anywhere in
 * the app. Asset list filters are kept per entity under keys made by appending an entity id to a
 * fixed prefix, plus one comma-separated list of those entity ids.
 */
package com.drarovo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarovo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, so no instance is needed, and each method takes the Context whose
 * default preferences hold the data.
 */
public class PersistentUtil {

    /**
     * The string values, not the constant names, are the keys on storage, so changing a value
     * leaves whatever was saved under the old text unreachable.
     */
    private static final String ALWAYS_SHOW_ASSET_DETAILS = "ALWAYS_SHOW_ASSET_DETAILS";
    private static final String ALWAYS_UPDATE_AUDTI_FIELDS = "ALWAYS_UPDATE_AUDTI_FIELDS";


    private static final String ASSET_DETAILS_SORT_LIST = "ASSET_DETAILS_SORT_LIST";
    /**
     * ASSET_SORT_LIST_FILTER and ASSET_SORT_LIST_FILTER_DETAIL serve as prefixes with an entity id
     * appended, while ASSET_SORT_LIST_FILTER_ENTITIES is a whole key holding the comma-separated
     * list of those ids.
     */
    private static final String ASSET_SORT_LIST_FILTER = "ASSET_SORT_LIST_FILTER";
    private static final String ASSET_SORT_LIST_FILTER_DETAIL = "ASSET_SORT_LIST_FILTER_DETAIL";
    private static final String ASSET_SORT_LIST_FILTER_ENTITIES = "ASSET_SORT_LIST_FILTER_ENTITIES";
    private static final String ASSET_SORT_LIST_ORDER = "ASSET_SORT_LIST_ORDER";
    private static final String AUDIT_ASSET_ID_INPUT = "AUDIT_ASSET_ID_INPUT";


    private static final String ASSET_SORT_LIST_ORDER_ASCENDING = "ASSET_SORT_LIST_ASCENDING";
    private static final String BACK_FROM_TWITTER_ACTIVITY = "BACK_FROM_TWITTER_ACTIVITY";
    private static final String CUSTOM_REPORT_SORT_LIST = "CUSTOM_REPORT_SORT_LIST";
    private static final String DESCRIPTION_FIELD = "DESCRIPTION_FIELD";
    /**
     * Several values differ from their constant names: this one is stored as
     * "ENTITY_OBJ_NAME_MAIN", and IS_ENTITYID and IS_NEW_ITEM as "SET_ENTITYID" and
     * "SET_IS_NEWITEM".
     */
    private static final String ENTITY_OBJECT_NAME = "ENTITY_OBJ_NAME_MAIN";
    private static final String FACEBOOK_USER_EMAIL = "FACEBOOK_USER_EMAIL";
    private static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";

    private static final String FINGERPRINT_LOGIN_DEFAULT = "FINGERPRINT_LOGIN_DEFAULT";
    private static final String FINGERPRINT_USER_EMAIL = "FINGERPRINT_USER_EMAIL";
    private static final String FINGERPRINT_USER_PASSWORD = "FINGERPRINT_USER_PASSWORD";
    private static final String INSURANCE_SORT_LIST_ORDER = "INSURANCE_SORT_LIST_ORDER";
    private static final String INSURANCE_SORT_LIST_ORDER_ASCENDING = "INSURANCE_SORT_LIST_ORDER_ASCENDING";
    private static final String IS_ENTITYID = "SET_ENTITYID";
    /**
     * Some keys contain spaces or are plain words ("first time", "email", "password", "remember
     * me"). All of them share one default preferences file with every other key, including the
     * caller-chosen keys of setEmail and hasEmail, and reading a key with a different type than it
     * was written with throws ClassCastException.
     */
    private static final String IS_FIRST_TIME_USER = "first time";
    private static final String IS_NEW_ITEM = "SET_IS_NEWITEM";
    private static final String LAST_USER_ACTION_TIMESTAMP = "LAST_USER_ACTION_TIMESTAMP";
    private static final String MAX_INACTIVE_TIME = "MAX_INACTIVE_TIME";
    private static final String MODEL_FIELD = "MODEL_FIELD";
    private static final String NAME_FIELD = "NAME_FIELD";
    private static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    private static final String BELRITRA_VIEWFINDER = "BELRITRA_VIEWFINDER";
    private static final String SSO_DOMAIN = "SSO_DOMAIN";
    private static final String TOKEN_EXPIRES_NAME = "TOKEN_EXPIRES_NAME";
    private static final String TWITTER_ACCESS_TOKEN = "accessToken";
    private static final String TWITTER_ACCESS_TOKEN_SECRET = "accessTokenSecret";
    private static final String TWITTER_AUTHENTICATED = "TWITTER_AUTHENTICATED";
    private static final String TWITTER_SCREEN_NAME = "screenName";
    private static final String USER_AUDIT = "USER_AUDIT";
    private static final String USER_EMAIL = "email";
    private static final String USER_REMEMBER = "remember me";
    private static final String USER_SHOULD_LOGIN_ON_START = "should login";
    private static final String WARNING75PERCENT = "WARNING70PERCENT";
    private static final String WARNING90PERCENT = "WARNING90PERCENT";
    private static final String CURRENCY_NAME = "CURRENCY_NAME";
    private static final String CURRENCY_SYMBOL = "CURRENCY_SYMBOL";
    private static final String IS_SSO_LOGIN = "is_sso_login";
    private static final String RECORD_GPS_LOCATION = "RECORD_GPS_LOCATION";
    private static final String BARCODE_FLASHLIGHT_DEFAULT = "BARCODE_FLASHLIGHT_DEFAULT";
    private static final String PROCESSING_GROUP_ACTION = "PROCESSING_GROUP_ACTION";
    private static final String LOGIN_MODE = "LOGIN_MODE";
    private static final String USER_FIRSTNAME = "USER_FIRSTNAME";
    private static final String USER_LASTNAME = "USER_LASTNAME";
    private static final String TEMPORARY_PASSWORD = "TEMPORARY_PASSWORD";
    private static final String USER_PASSWORD = "password";

    /**
     * The stored int comes from the same id space as the default, the R.id.radio_prompt_each_time
     * view id, so a fresh install reports that option.
     */
    public static int getAssetIdInput(Context context) {
        return obtainSharedPreferences(context).getInt(AUDIT_ASSET_ID_INPUT, R.id.radio_prompt_each_time);
    }

    public static void setAssetIdInput(Context context, int value) {
        setInt(context, value, AUDIT_ASSET_ID_INPUT);
    }

    public static boolean getAllwaysShowAssetDetails(Context context) {
        return obtainSharedPreferences(context).getBoolean(ALWAYS_SHOW_ASSET_DETAILS, false);
    }

    public static void setAllwaysShowAssetDetails(Context context, boolean value) {
        setBoolean(context, value, ALWAYS_SHOW_ASSET_DETAILS);
    }

    public static boolean getAllwaysUpdateAuditEnabled(Context context) {
        return obtainSharedPreferences(context).getBoolean(ALWAYS_UPDATE_AUDTI_FIELDS, false);
    }

    public static void setAllwaysUpdateAuditEnabled(Context context, boolean value) {
        setBoolean(context, value, ALWAYS_UPDATE_AUDTI_FIELDS);
    }

    /**
     * Returns commit()'s result: true once the value is written, and false without writing when
     * context is null (see setString).
     */
    public static boolean setAssetDetailSortList(Context context, String value) {
        return setString(context, value, ASSET_DETAILS_SORT_LIST);
    }

    public static boolean setAssetListOrder(Context context, String value) {
        return setString(context, value, ASSET_SORT_LIST_ORDER);
    }

    public static boolean setAssetListOrderAscending(Context context, boolean value) {
        return setBoolean(context, value, ASSET_SORT_LIST_ORDER_ASCENDING);
    }

    public static boolean setBackFromTwitterActivity(Context context, boolean value) {
        return setBoolean(context, value, BACK_FROM_TWITTER_ACTIVITY);
    }

    public static boolean setCustomReportSortList(Context context, String value) {
        return setString(context, value, CUSTOM_REPORT_SORT_LIST);
    }

    public static boolean setDescriptionField(Context context, String value) {
        return setString(context, value, DESCRIPTION_FIELD);
    }

    /**
     * Writes a boolean under a key chosen by the caller, exactly as setHasEmail does, so no email
     * text is stored here. It is read back with hasEmail, which treats a missing key as true.
     */
    public static void setEmail(Context context, String key, boolean value) {
        setBoolean(context, value, key);
    }

    /**
     * getEntityld reads this key back with "" as the default, so an unset id can be tested with
     * isEmpty().
     */
    public static void setEntityId(Context context, String value) {
        setString(context, value, IS_ENTITYID);
    }

    public static boolean setFacebookUserEmail(Context context, String value) {
        return setString(context, value, FACEBOOK_USER_EMAIL);
    }

    public static void setFingerPrintEnabled(Context context, boolean value) {
        setBoolean(context, value, FINGERPRINT_LOGIN_DEFAULT);
    }

    public static void setGpsLocationEnabled(Context context, boolean value) {
        setBoolean(context, value, RECORD_GPS_LOCATION);
    }

    public static boolean getBarcodeDefaultFlashlight(Context context) {
        return obtainSharedPreferences(context).getBoolean(BARCODE_FLASHLIGHT_DEFAULT, false);
    }

    public static void setBarcodeDefaultFlashlight(Context context, boolean value) {
        setBoolean(context, value, BARCODE_FLASHLIGHT_DEFAULT);
    }

    public static boolean setFirstName(Context context, String value) {
        return setString(context, value, USER_FIRSTNAME);
    }

    public static void setFingerPrintUserEmail(Context context, String value) {
        setString(context, value, FINGERPRINT_USER_EMAIL);
    }

    public static void setFingerprintUserPassword(Context context, String value) {
        setString(context, value, FINGERPRINT_USER_PASSWORD);
    }

    public static boolean setHasEmail(Context context, String key, boolean value) {
        return setBoolean(context, value, key);
    }

    public static boolean setInsuranceListOrder(Context context, String value) {
        return setString(context, value, INSURANCE_SORT_LIST_ORDER);
    }

    public static boolean setInsuranceListOrderAscneding(Context context, boolean value) {
        return setBoolean(context, value, INSURANCE_SORT_LIST_ORDER_ASCENDING);
    }

    public static void setIsFirstTimeUser(Context context, boolean value) {
        setBoolean(context, value, IS_FIRST_TIME_USER);
    }

    public static void setIsNewItem(Context context, boolean value) {
        setBoolean(context, value, IS_NEW_ITEM);
    }

    public static void setIsSsoLogin(Context context, boolean value) {
        setBoolean(context, value, IS_SSO_LOGIN);
    }

    public static boolean getIsSsoLogin(Context context) {
        return obtainSharedPreferences(context).getBoolean(IS_SSO_LOGIN, false);
    }

    public static boolean setLastName(Context context, String value) {
        return setString(context, value, USER_LASTNAME);
    }

    /**
     * The value is kept as a 32-bit int, so whatever unit the caller uses must fit in int range.
     * getLastUserActionTimeStamp returns 0 until a value is set.
     */
    public static void setLastUserActionTimeStamp(Context context, int value) {
        setInt(context, value, LAST_USER_ACTION_TIMESTAMP);
    }

    public static void setMaxInactiveTime(Context context, int value) {
        setInt(context, value, MAX_INACTIVE_TIME);
    }

    public static boolean setModelField(Context context, String value) {
        return setString(context, value, MODEL_FIELD);
    }

    public static boolean setNameField(Context context, String value) {
        return setString(context, value, NAME_FIELD);
    }

    public static boolean setRegisteredPushNotification(Context context, boolean value) {
        return setBoolean(context, value, PUSH_NOTIFICATION);
    }

    /**
     * Writes under BELRITRA_VIEWFINDER, which getViewFinderEnabled reads with default false.
     */
    public static boolean seViewfinderEnabled(Context context, boolean value) {
        return setBoolean(context, value, BELRITRA_VIEWFINDER);
    }

    public static void setSsoDomain(Context context, String value) {
        setString(context, value, SSO_DOMAIN);
    }

    public static boolean setTwitterAccessToken(Context context, String value) {
        return setString(context, value, TWITTER_ACCESS_TOKEN);
    }

    public static boolean setTwitterScreenName(Context context, String value) {
        return setString(context, value, TWITTER_SCREEN_NAME);
    }

    public static boolean setTwitterAccessTokenSecret(Context context, String value) {
        return setString(context, value, TWITTER_ACCESS_TOKEN_SECRET);
    }

    public static boolean setTwitterAutentification(Context context, boolean value) {
        return setBoolean(context, value, TWITTER_AUTHENTICATED);
    }

    /**
     * Stored as an int under USER_AUDIT and read by getAuditId, which returns 0 when no id was
     * saved.
     */
    public static boolean set_audit_id(Context context, int value) {
        return setInt(context, value, USER_AUDIT);
    }

    public static void setUserEmail(Context context, String value) {
        setString(context, value, USER_EMAIL);
    }

    public static void setUserPassword(Context context, String value) {
        setString(context, value, USER_PASSWORD);
    }

    public static void setUserRemember(Context context, boolean value) {
        setBoolean(context, value, USER_REMEMBER);
    }

    public static void setUserShouldLoginOnStart(Context context, boolean value) {
        setBoolean(context, value, USER_SHOULD_LOGIN_ON_START);
    }

    public static boolean getAssetListOrderAscending(Context context) {
        return obtainSharedPreferences(context).getBoolean(ASSET_SORT_LIST_ORDER_ASCENDING, false);
    }

    /**
     * Returns null rather than a default when no order has been saved, so callers must handle
     * null. The ascending flag is a separate key that defaults to false.
     */
    public static String getAssetListOrder(Context context) {
        return obtainSharedPreferences(context).getString(ASSET_SORT_LIST_ORDER, null);
    }

    /**
     * When nothing is stored, this and getCustomReportSortList return the same comma-separated
     * default, in which 13 sits between 7 and 8. The default is not written back, so every read
     * before a save yields it again.
     */
    public static String getAssetDetailSortList(Context context) {
        return obtainSharedPreferences(context).getString(ASSET_DETAILS_SORT_LIST, "0,1,2,3,4,5,6,7,13,8,9,10,11,12");
    }

    public static String getCustomReportSortList(Context context) {
        return obtainSharedPreferences(context).getString(CUSTOM_REPORT_SORT_LIST, "0,1,2,3,4,5,6,7,13,8,9,10,11,12");
    }

    /**
     * The three field getters fall back to fixed field keys when unset: "field_6" here, "field_8"
     * for getModelField and "field_3" for getNameField.
     */
    public static String getDescriptionField(Context context) {
        return obtainSharedPreferences(context).getString(DESCRIPTION_FIELD, "field_6");
    }

    /**
     * Falls back to "errorData" when no display name has been stored, so callers get that text
     * instead of null.
     */
    public static String getEntityDisplayName(Context context) {
        return obtainSharedPreferences(context).getString(ENTITY_OBJECT_NAME, "errorData");
    }

    public static void setEntityDisplayName(Context context, String value) {
        setString(context, value, ENTITY_OBJECT_NAME);
    }

    public static String getEntityld(Context context) {
        return obtainSharedPreferences(context).getString(IS_ENTITYID, "");
    }

    public static String getFacebookUserEmail(Context context) {
        return obtainSharedPreferences(context).getString(FACEBOOK_USER_EMAIL, "");
    }

    /**
     * These return null when no fingerprint credentials were stored, which tells "never saved"
     * apart from an empty string.
     */
    public static String getFingerprintUserEmail(Context context) {
        return obtainSharedPreferences(context).getString(FINGERPRINT_USER_EMAIL, null);
    }

    public static String getFingerprintUserPassword(Context context) {
        return obtainSharedPreferences(context).getString(FINGERPRINT_USER_PASSWORD, null);
    }

    public static boolean getFingerprintLoginEnabled(Context context) {
        return obtainSharedPreferences(context).getBoolean(FINGERPRINT_LOGIN_DEFAULT, false);
    }

    public static boolean getGpsLocationEnabled(Context context) {
        return obtainSharedPreferences(context).getBoolean(RECORD_GPS_LOCATION, false);
    }

    public static String getInsuranceListOrder(Context context) {
        return obtainSharedPreferences(context).getString(INSURANCE_SORT_LIST_ORDER, null);
    }

    public static boolean getInsuranceListOrderAscending(Context context) {
        return obtainSharedPreferences(context).getBoolean(INSURANCE_SORT_LIST_ORDER_ASCENDING, false);
    }

    /**
     * Unlike the other boolean getters, this one defaults to true, so a fresh install counts as a
     * first-time user until setIsFirstTimeUser(false) is committed.
     */
    public static boolean isFirstTimeUser(Context context) {
        return obtainSharedPreferences(context).getBoolean(IS_FIRST_TIME_USER, true);
    }

    /**
     * Boxes a primitive read, so the returned Boolean is never null; the same holds for the
     * warning getters below.
     */
    public static Boolean getIsNewItem(Context context) {
        return obtainSharedPreferences(context).getBoolean(IS_NEW_ITEM, false);
    }

    public static int getLastUserActionTimeStamp(Context context) {
        return obtainSharedPreferences(context).getInt(LAST_USER_ACTION_TIMESTAMP, 0);
    }

    public static int getMaxInactiveTime(Context context) {
        return obtainSharedPreferences(context).getInt(MAX_INACTIVE_TIME, 0);
    }

    public static String getModelField(Context context) {
        return obtainSharedPreferences(context).getString(MODEL_FIELD, "field_8");
    }

    public static String getNameField(Context context) {
        return obtainSharedPreferences(context).getString(NAME_FIELD, "field_3");
    }

    public static boolean getIsRegisteredToPushNotification(Context context) {
        return obtainSharedPreferences(context).getBoolean(PUSH_NOTIFICATION, false);
    }

    /**
     * Null until setPushNotificationToken stores a token under FIREBASE_TOKEN. Registration state
     * is kept separately under PUSH_NOTIFICATION.
     */
    public static String getFirebaseToken(Context context) {
        return obtainSharedPreferences(context).getString(FIREBASE_TOKEN, null);
    }

    public static boolean getViewFinderEnabled(Context context) {
        return obtainSharedPreferences(context).getBoolean(BELRITRA_VIEWFINDER, false);
    }

    public static String getSsoDomain(Context context) {
        return obtainSharedPreferences(context).getString(SSO_DOMAIN, null);
    }

    public static String getTwitterAccessTokenSecret(Context context) {
        return obtainSharedPreferences(context).getString(TWITTER_ACCESS_TOKEN_SECRET, null);
    }

    /**
     * Defaults to "", while the access token and its secret default to null, so an empty name and
     * a null token both mean nothing was saved.
     */
    public static String getTwitterScreenName(Context context) {
        return obtainSharedPreferences(context).getString(TWITTER_SCREEN_NAME, "");
    }

    public static String getTwitterAccessToken(Context context) {
        return obtainSharedPreferences(context).getString(TWITTER_ACCESS_TOKEN, null);
    }

    public static boolean getTwitterAutentification(Context context) {
        return obtainSharedPreferences(context).getBoolean(TWITTER_AUTHENTICATED, false);
    }

    public static int getAuditId(Context context) {
        return obtainSharedPreferences(context).getInt(USER_AUDIT, 0);
    }

    public static String getUserEmail(Context context) {
        return obtainSharedPreferences(context).getString(USER_EMAIL, null);
    }

    public static String getUserPassword(Context context) {
        return obtainSharedPreferences(context).getString(USER_PASSWORD, null);
    }

    public static boolean getUserRemember(Context context) {
        return obtainSharedPreferences(context).getBoolean(USER_REMEMBER, false);
    }

    public static boolean getUserShouldLoginOnStart(Context context) {
        return obtainSharedPreferences(context).getBoolean(USER_SHOULD_LOGIN_ON_START, false);
    }

    public static String getUserFirstName(Context context) {
        return obtainSharedPreferences(context).getString(USER_FIRSTNAME, "");
    }

    public static String getUserLastNamString(Context context) {
        return obtainSharedPreferences(context).getString(USER_LASTNAME, "");
    }

    public static Boolean getWarning75Percent(Context context) {
        return obtainSharedPreferences(context).getBoolean(WARNING75PERCENT, false);
    }

    public static Boolean getWarning90Percent(Context context) {
        return obtainSharedPreferences(context).getBoolean(WARNING90PERCENT, false);
    }

    /**
     * Reads a boolean under the caller's key with default true, so any key never written by
     * setEmail or setHasEmail counts as having an email. If that key holds another type, such as
     * the string under "email", getBoolean throws ClassCastException.
     */
    public static boolean hasEmail(Context context, String key) {
        return obtainSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * These two keys are literal strings rather than constants, and no method of this class writes
     * them. Any writer must use the exact same text, spaces and case included; both getters read 0
     * when the key is absent.
     */
    public static int getTotalNrOfEntityObjects(Context context) {
        return obtainSharedPreferences(context).getInt("Total number of entity object in current entity", 0);
    }

    public static int getTotalNrOfEntityObjectsFiltered(Context context) {
        return obtainSharedPreferences(context).getInt("total number of entity objects after filtering", 0);
    }

    /**
     * Looks up the default preferences for the given context on each call; nothing is cached in
     * this class.
     */
    private static SharedPreferences obtainSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Writes one string and commits synchronously, returning true once the value is stored. A null
     * context returns false without writing. A null value is passed on to putString, which
     * SharedPreferences treats like remove for that key.
     */
    private static boolean setString(Context context, String value, String key) {
        if (context != null) {
            SharedPreferences defaultsharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = defaultsharedpreferences.edit();
            editor.putString(key, value);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Follows the same steps as setString but has no null-context check, so the context goes
     * straight to PreferenceManager. setProcessingGroupAction adds that guard itself.
     */
    private static boolean setBoolean(Context context, boolean value, String key) {
        SharedPreferences defaultsharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultsharedpreferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Int counterpart of setBoolean, also without a null-context check. commit() returns only
     * after the write has finished.
     */
    private static boolean setInt(Context context, int value, String key) {
        SharedPreferences defaultsharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultsharedpreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Builds a per-entity key by appending the id to the prefix; for example, entityId "42" gives
     * "ASSET_SORT_LIST_FILTER42". A null id becomes the text "null" through string concatenation.
     */
    public static void setAssetListFilter(Context context, String entityId, String value) {
        setString(context, value, ASSET_SORT_LIST_FILTER + entityId);
    }

    public static void setAssetListFilterDetail(Context context, String entityId, String value) {
        setString(context, value, ASSET_SORT_LIST_FILTER_DETAIL + entityId);
    }

    /**
     * Uses the same key construction as setAssetListFilter. Returns null when no filter was saved
     * for that entity or after removeAssetListFilter.
     */
    public static String getAssetListFilter(Context context, String entityId) {
        return obtainSharedPreferences(context).getString(ASSET_SORT_LIST_FILTER  + entityId, null);
    }

    public static String getAssetListDetailFilter(Context context, String entityId) {
        return obtainSharedPreferences(context).getString(ASSET_SORT_LIST_FILTER_DETAIL + entityId, null);
    }

    /**
     * Deletes the per-entity key instead of storing an empty string, so the getter goes back to
     * returning null. The entity list under ASSET_SORT_LIST_FILTER_ENTITIES is left as is; it
     * changes only through setAssetFilterListEntities.
     */
    public static void removeAssetListFilter(Context context, String entityId) {
        removeString(context, ASSET_SORT_LIST_FILTER + entityId);
    }

    public static void removeAssetListFilterDetail(Context context, String entityId) {
        removeString(context, ASSET_SORT_LIST_FILTER_DETAIL + entityId);
    }

    /**
     * Removes a key of any type, not just strings, and commits. Like setBoolean, it has no
     * null-context check.
     */
    private static boolean removeString(Context context, String key) {
        SharedPreferences defaultsharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultsharedpreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Splits the stored ids on commas and drops empty pieces. For example, "a,,b," splits into
     * "a", "", "b", because String.split discards trailing empty strings, and the filter leaves
     * ["a", "b"]. A stored "" yields an empty list while a missing key yields null, so callers
     * must check for null before iterating.
     */
    public static List<String> getAssetFilterEntities(Context context) {
        String entities = obtainSharedPreferences(context).getString(ASSET_SORT_LIST_FILTER_ENTITIES, null);
        if (entities != null) {
            List<String> entityList = new ArrayList<>();
            for (String entity : entities.split(",")) {
                if (entity != null && !entity.equalsIgnoreCase(",") && !entity.isEmpty()) {
                    entityList.add(entity);
                }
            }
            return entityList;
        } else {
            return null;
        }
    }

    /**
     * Replaces the whole list with one string. The caller supplies the joined comma-separated form
     * that getAssetFilterEntities splits.
     */
    public static void setAssetFilterListEntities(Context context, String entities){
        setString(context, entities, ASSET_SORT_LIST_FILTER_ENTITIES);
    }

    /**
     * The displayed flag is read back by getWarning75Percent, which returns false until it is set.
     */
    public static void setWarning75Percent(Context context, boolean displayed) {
        setBoolean(context, displayed, WARNING75PERCENT);
    }

    public static void setWarning90Percent(Context context, boolean displayed) {
        setBoolean(context, displayed, WARNING90PERCENT);
    }

    public static void setCurrencyName(Context context, String currencyName) {
        setString(context, currencyName, CURRENCY_NAME);
    }

    /**
     * The defaults "Usd" and "$" apply only while nothing is stored. They are returned but never
     * written.
     */
    public static String getCurrencyName(Context context) {
        return obtainSharedPreferences(context).getString(CURRENCY_NAME, "Usd");
    }

    public static void setCurrencySymbol(Context context, String currencySymbol) {
        setString(context, currencySymbol, CURRENCY_SYMBOL);
    }

    public static String getCurrencySymbol(Context context) {
        return obtainSharedPreferences(context).getString(CURRENCY_SYMBOL, "$");
    }

    /**
     * A null expires is stored as 0, so a null and a missing value both read back as 0 from
     * getTokenExpiresIn. The commit result is discarded.
     */
    public static void setTokenExpiresIn(Context context, Integer expires) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(TOKEN_EXPIRES_NAME, expires == null ? 0 : expires);
        editor.commit();
    }

    /**
     * Returns a boxed Integer that is never null, because getInt yields a primitive.
     */
    public static Integer getTokenExpiresIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(TOKEN_EXPIRES_NAME, 0);
    }

    /**
     * Skips the write when context is null, matching the guard in setString; the other boolean
     * setters have no such guard.
     */
    public static void setProcessingGroupAction(Context context, boolean processingGroupAction){
        if(context != null) {
            setBoolean(context, processingGroupAction, PROCESSING_GROUP_ACTION);
        }
    }

    public static boolean getProcessingGroupAction(Context context){
        return obtainSharedPreferences(context).getBoolean(PROCESSING_GROUP_ACTION, false);
    }

    public static void setLoginMode(Context context, int mode) {
        setInt(context, mode, LOGIN_MODE);
    }

    public static int getLoginMode(Context context) {
        return obtainSharedPreferences(context).getInt(LOGIN_MODE, 0);
    }

    /**
     * Reads TEMPORARY_PASSWORD, the key setPasswordTemporary writes, and returns false when it is
     * unset.
     */
    public static Boolean getUserTemporaryPassword(Context context) {
        return obtainSharedPreferences(context).getBoolean(TEMPORARY_PASSWORD, false);
    }

    public static void setPushNotificationToken(Context context, String token) {
        setString(context, token, FIREBASE_TOKEN);
    }

    public static void setPasswordTemporary(Context applicationContext, boolean value) {
        setBoolean(applicationContext, value, TEMPORARY_PASSWORD);
    }
}
