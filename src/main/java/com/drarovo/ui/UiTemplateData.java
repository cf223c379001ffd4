package com.drarovo.ui;

import android.content.Context;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Currency;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.utils.PersistentUtil;

/**
 * In-memory data of the signed-in session: the user, the app settings (with the access rules)
 * and the storage usage. The login and settings calls fill it; logout clears the user.
 */
public class UiTemplateData {

    /**
     * The signed-in user, or null when nobody is signed in. Kotlin code reads it directly.
     */
    public static User user;
    private static AllSettings allSettings;
    private static Storage storage;

    /**
     * Null user means the session is gone.
     */
    public static User getUser() throws InvalidUserSessionException {
        if (user == null) {
            throw new InvalidUserSessionException("No signed-in user");
        }
        return user;
    }

    public static void setUser(User user) {
        UiTemplateData.user = user;
    }

    public static boolean hasUser() {
        return user != null;
    }

    public static String getUserID() {
        return user == null ? null : user.getId();
    }

    public static boolean allowToCreateAudit() {
        return user != null && user.allowToCreateAudit();
    }

    public static String getAfterActionPerformDisplay() {
        return user == null ? null : user.getAfterActionPerformDisplay();
    }

    public static AllSettings getAllSettings() {
        return allSettings;
    }

    /**
     * Keeps the settings and their storage usage, takes the entities from their groups, stores
     * their currency for the currency fields and their token lifetime (seconds) as the inactivity
     * logout time (ms). Returns false, and keeps the old settings, when there are none.
     */
    public static boolean setAppSettings(AllSettings settings, Context context) {
        if (settings == null) {
            return false;
        }
        allSettings = settings;
        storage = settings.getStorage();
        if (settings.getSettings() != null) {
            EntityManager.setAllEntities(settings.getSettings().getGroups());
            PersistentUtil.setMaxInactiveTime(context, settings.getSettings().getTokenExpiresIn() * 1000);
        }
        Currency currency = settings.getSettings() == null ? null : settings.getSettings().getCurrency();
        if (currency != null) {
            PersistentUtil.setCurrencyName(context, currency.getName());
            PersistentUtil.setCurrencySymbol(context, currency.getSymbol());
        }
        return true;
    }

    public static Storage getStorage() {
        return storage;
    }

    public static void setStorage(Storage storage) {
        UiTemplateData.storage = storage;
    }
}
