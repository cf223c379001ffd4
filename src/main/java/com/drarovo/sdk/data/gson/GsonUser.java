/*
 * Holds one user record as Gson reads it from JSON, each private field bound to a snake_case key
 * by @SerializedName or else to its own name. The getters marked @Override implement IUser, while
 * admin, audit, password, notification, default-value and after-action values are reachable only
 * through GsonUser itself. Three flags (active, admin, password temporary) each have two getter
 * and two setter spellings over one field, and toString prints a fixed subset of fields.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IUser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonUser implements IUser {

    @Expose
    private String id;
    @SerializedName("account_id")
    @Expose
    private String accountId;
    @Expose
    private String email;
    /**
     * Nested JSON object parsed into GsonLogo; stays null when the key is missing.
     */
    @Expose
    private GsonLogo logo;
    /**
     * Boxed Integer and Boolean fields here stay null, not 0 or false, when the JSON omits them,
     * so callers that unbox them must check for null first.
     */
    @SerializedName("sign_in_count")
    @Expose
    private Integer signInCount;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @Expose
    private String phone;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("is_active")
    @Expose
    private Boolean isActive;
    @SerializedName("api_token")
    @Expose
    private String apiToken;
    @Expose
    private String provider;
    @SerializedName("unread_notifications_count")
    @Expose
    private Integer unreadNotificationsCount;
    @Expose
    private String timezone;
    @SerializedName("plan_option_id")
    @Expose
    private String planOptionId;
    @SerializedName("is_admin")
    @Expose
    private Boolean isAdmin;
    @SerializedName("allow_to_create_audit")
    @Expose
    private Boolean allowToCreateAudit;
    @SerializedName("allow_perform_audit_on_mobile")
    @Expose
    private Boolean allowPerformAuditOnMobile;
    @SerializedName("is_password_temporary")
    @Expose
    private Boolean isPasswordTemporary;
    /**
     * Parsed as a list of GsonDefaultValue; null when the key is absent, and the getter hands out
     * this same list object, so changes made to it change this user.
     */
    @SerializedName("default_values")
    @Expose
    private List<GsonDefaultValue> defaultValues;
    @SerializedName("after_action_perform_display")
    @Expose
    private String afterActionPerformDisplay;


    @Override
    public String getAccountId() {
        return accountId;
    }

    /**
     * Reads the same isActive field as getIsActive; only getIsActive is part of IUser.
     */
    public Boolean getActive() {
        return isActive;
    }

    /**
     * Same field as getIsAdmin; neither is an IUser method.
     */
    public Boolean getAdmin() {
        return isAdmin;
    }

    public String getAfterActionPerformDisplay() {
        return afterActionPerformDisplay;
    }

    public Boolean getAllowPerformAuditOnMobile() {
        return allowPerformAuditOnMobile;
    }

    public Boolean getAllowToCreateAudit() {
        return allowToCreateAudit;
    }

    @Override
    public String getApiToken() {
        return apiToken;
    }

    @Override
    public String getCreatedAt() {
        return createdAt;
    }

    public List<GsonDefaultValue> getDefaultValues() {
        return defaultValues;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The IUser accessor for is_active; it and getActive can never disagree because both read
     * isActive.
     */
    @Override
    public Boolean getIsActive() {
        return isActive;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    /**
     * Same field as getPasswordTemporary, so either name gives the same value.
     */
    public Boolean getIsPasswordTemporary() {
        return isPasswordTemporary;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public GsonLogo getLogo() {
        return logo;
    }

    public Boolean getPasswordTemporary() {
        return isPasswordTemporary;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getPlanOptionId() {
        return planOptionId;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public Integer getSignInCount() {
        return signInCount;
    }

    @Override
    public String getTimezone() {
        return timezone;
    }

    /**
     * Not on IUser; null when unread_notifications_count is missing.
     */
    public Integer getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Writes the same field as setIsActive, so whichever of the two runs last decides the value.
     */
    public void setActive(Boolean active) {
        isActive = active;
    }

    /**
     * Shares isAdmin with setIsAdmin; the later call wins.
     */
    public void setAdmin(Boolean admin) {
        isAdmin = admin;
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

    public void setDefaultValues(List<GsonDefaultValue> defaultValues) {
        this.defaultValues = defaultValues;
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

    public void setIsAdmin(Boolean admin) {
        isAdmin = admin;
    }

    /**
     * Shares isPasswordTemporary with setPasswordTemporary; the later call wins.
     */
    public void setIsPasswordTemporary(Boolean passwordTemporary) {
        isPasswordTemporary = passwordTemporary;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLogo(GsonLogo logo) {
        this.logo = logo;
    }

    public void setPasswordTemporary(Boolean passwordTemporary) {
        isPasswordTemporary = passwordTemporary;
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

    public void setSignInCount(Integer signInCount) {
        this.signInCount = signInCount;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUnreadNotificationsCount(Integer unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }



    /**
     * Lists id through planOptionId but leaves out the admin, audit, password, notification,
     * default-value and after-action fields; most string values are wrapped in single quotes,
     * apiToken and provider are not, and null values print as null.
     */
    @Override
    public String toString() {
        return "GsonUser{" +
                "id='" + id + '\'' +
                ", accountId='" + accountId + '\'' +
                ", email='" + email + '\'' +
                ", signInCount=" + signInCount +
                ", createdAt='" + createdAt + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phone='" + phone + '\'' +
                ", fullName='" + fullName + '\'' +
                ", isActive=" + isActive +
                ", apiToken=" + apiToken +
                ", provider=" + provider +
                ", timezone='" + timezone + '\'' +
                ", logo=" + logo +
                ", planOptionId='" + planOptionId + '\'' +
                '}';
    }
}
