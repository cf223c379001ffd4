/*
 * Holds one user's record: a numeric key, a string id, profile and sign-in details, an API token,
 * permission flags and a linked logo, all set through constructors or setters and read back
 * through getters, many of which serve IUser. Two setters do more than assign: setDefaultValues
 * copies incoming value objects into a new list of ReferenceId, and setLogo keeps the logo, its id
 * and the resolved key in step under a lock. getName and the two audit checks derive values
 * instead of returning a field as is.
 */
package com.drarovo.sdk.data.dao;

import android.text.TextUtils;

import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.gson.GsonDefaultValue;
import com.drarovo.sdk.data.interfaces.IUser;

import java.util.ArrayList;
import java.util.List;

public class User implements IUser {

    /**
     * Numeric key, kept apart from the string id; only the first three constructors and setDbId
     * set it.
     */
    private Long dbId;
    private String id;
    private String accountId;
    private String email;
    private Integer signInCount;
    private String createdAt;
    private String firstName;
    private String lastName;
    private String phone;

    private String fullName;
    private Boolean isActive;
    private String apiToken;

    private String provider;
    private String timezone;
    private String planOptionId;
    private Long logoId;

    private List<ReferenceId> defaultValues;

    /**
     * Plain flag that no other member reads; it changes only through setSelected.
     */
    private boolean selected;
    private String afterActionPerformDisplay;
    private Boolean allowPerformAuditOnMobile;
    private Boolean allowToCreateAudit;
    private Boolean isPasswordTemporary;
    private Integer unreadNotificationsCount;
    /**
     * Primitive, so it is false unless setIsAdmin is called; no constructor sets it.
     */
    private boolean isAdmin;

    private Logo logo;

    /**
     * Only setLogo writes this, always to the same value as logoId; after setLogoId alone the two
     * can differ.
     */
    private Long logo__resolvedKey;

    public User() {
    }

    public User(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Fills only the listed columns; the permission flags, default values, logo object,
     * notification count and selection flag keep their defaults.
     */
    public User(Long dbId, String id, String accountId, String email, Integer signInCount, String createdAt, String firstName, String lastName, String phone, String fullName, Boolean isActive, String apiToken, String provider, String timezone, String planOptionId, Long logoId) {
        this.dbId = dbId;
        this.id = id;
        this.accountId = accountId;
        this.email = email;
        this.signInCount = signInCount;
        this.createdAt = createdAt;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.fullName = fullName;
        this.isActive = isActive;
        this.apiToken = apiToken;
        this.provider = provider;
        this.timezone = timezone;
        this.planOptionId = planOptionId;
        this.logoId = logoId;
    }

    /**
     * Sets only id and fullName, so getName returns name whenever it is non-empty.
     */
    public User(String id, String name) {
        this.id = id;
        this.fullName = name;
    }

    /**
     * Convenience to check if the user has audit permission on mobile
     */
    public Boolean allowPerformAudit() {
        // A null flag counts as false, so the result is never null even though the type is
        // Boolean.
        return allowPerformAuditOnMobile != null && allowPerformAuditOnMobile;
    }

    /**
     * Same null-as-false rule as allowPerformAudit, applied to the create permission.
     */
    public Boolean allowToCreateAudit() {
        return allowToCreateAudit != null && allowToCreateAudit;
    }

    @Override
    public String getAccountId() {
        return this.accountId;
    }

    public String getAfterActionPerformDisplay() {
        return this.afterActionPerformDisplay;
    }

    public Boolean getAllowPerformAuditOnMobile() {
        // Returns the raw value, which may be null, unlike allowPerformAudit.
        return this.allowPerformAuditOnMobile;
    }

    public Boolean getAllowToCreateAudit() {
        return this.allowToCreateAudit;
    }

    @Override
    public String getApiToken() {
        return this.apiToken;
    }

    @Override
    public String getCreatedAt() {
        return this.createdAt;
    }

    public Long getDbId() {
        return this.dbId;
    }

    /**
     * Null until setDefaultValues gets a non-empty list; the list itself is returned, so changes
     * made by a caller show up here.
     */
    public List<ReferenceId> getDefaultValues() {
        return defaultValues;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getFullName() {
        return this.fullName;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Boolean getIsActive() {
        return this.isActive;
    }

    public Boolean getIsPasswordTemporary() {
        return this.isPasswordTemporary;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    public Long getLogoId() {
        return this.logoId;
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so only then are the name parts joined.
     * For example, fullName null, firstName "Ana", lastName "Lee" gives "Ana Lee", while a
     * fullName of one space is returned as is.
     */
    public String getName() {
        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }
        return firstName + " " + lastName;
    }

    @Override
    public String getPhone() {
        return this.phone;
    }

    @Override
    public String getPlanOptionId() {
        return this.planOptionId;
    }

    @Override
    public String getProvider() {
        return this.provider;
    }

    @Override
    public Integer getSignInCount() {
        return this.signInCount;
    }

    @Override
    public String getTimezone() {
        return this.timezone;
    }

    public Integer getUnreadNotificationsCount() {
        return this.unreadNotificationsCount;
    }

    /**
     * True only after setIsAdmin(true), since the field starts false.
     */
    public boolean isAdmin() {
        return this.isAdmin;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAfterActionPerformDisplay(String afterActionPerformDisplay) {
        this.afterActionPerformDisplay = afterActionPerformDisplay;
    }

    public void setAllowPerformAuditOnMobile(Boolean allowPerformAuditOnMobile) {
        this.allowPerformAuditOnMobile = allowPerformAuditOnMobile;
    }

    public void setAllowToCreateAudit(Boolean allowToCreateAudit) {
        this.allowToCreateAudit = allowToCreateAudit;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Converts the given default values into reference ids; a null or empty list keeps the current values.
     */
    public void setDefaultValues(List<GsonDefaultValue> defaultValues) {
        // With null or empty input nothing changes, so this method cannot clear an earlier list.
        if (defaultValues != null && defaultValues.size() > 0) {
            // A new list replaces the old one rather than adding to it; for two input items the
            // result holds exactly two entries.
            this.defaultValues = new ArrayList<>();
            for (GsonDefaultValue current : defaultValues) {
                ReferenceId value = new ReferenceId();
                value.setDisplayName(current.getDisplayName());
                value.setEntityId(current.getEntityId());
                // The object id of the incoming value becomes the id of the reference.
                value.setId(current.getObjectId());
                this.defaultValues.add(value);
            }
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setIsPasswordTemporary(Boolean isPasswordTemporary) {
        this.isPasswordTemporary = isPasswordTemporary;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLogo(Logo logo) {
        // Locking on the instance makes the three writes one step for other code that also locks
        // on this user.
        synchronized (this) {
            this.logo = logo;
            // A null logo clears logoId too, so the key cannot point at a logo that was removed.
            logoId = logo == null ? null : logo.getDbId();
            logo__resolvedKey = logoId;
        }
    }


    /**
     * Changes only the id; the logo object and logo__resolvedKey keep their previous values.
     */
    public void setLogoId(Long logoId) {
        this.logoId = logoId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlanOptionId(String planOptionId) {
        this.planOptionId = planOptionId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSignInCount(Integer signInCount) {
        this.signInCount = signInCount;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUnreadNotificationsCount(Integer unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }

    @Override
    public String toString() {
        // Lists the stored columns plus the logo through its own toString; the permission flags,
        // default values, notification count, admin and selection flags are left out.
        return "User{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", accountId='" + accountId + '\'' +
                ", email='" + email + '\'' +
                ", signInCount=" + signInCount +
                ", createdAt='" + createdAt + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phone='" + phone + '\'' +
                ", fullName='" + fullName + '\'' +
                ", isActive=" + isActive +
                ", apiToken='" + apiToken + '\'' +
                ", provider='" + provider + '\'' +
                ", timezone='" + timezone + '\'' +
                ", planOptionId='" + planOptionId + '\'' +
                ", logoId=" + logoId +
                ", logo=" + logo +
                ", logo__resolvedKey=" + logo__resolvedKey +
                '}';
    }

    /**
     * Returns the object last given to setLogo, or null; nothing here looks it up from logoId.
     */
    @Override
    public Logo getLogo() {
        return logo;
    }

}
