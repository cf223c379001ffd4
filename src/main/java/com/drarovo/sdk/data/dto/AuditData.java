/*
 * Carries one audit record for Gson, with each exposed field bound to a snake_case JSON key.
 * Besides plain getters and setters it offers three copies: makeACopy carries everything,
 * makeACopyForUpdate drops status, timestamps, template, expand details, custom records and
 * counts, and makeACopyForDuplicate builds on it and also clears the id and both comments. The
 * copies rely on the field initializers: the constructor never sets the user lists or
 * customRecords, so each new object starts with empty lists that the copy methods append to, while
 * auditEntitiesAttribute starts null and must be created first. makeANullCopy instead returns a
 * blank object whose default lists, recurrence and counts are null.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Audit data class
 */
public class AuditData implements Serializable {


    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("allow_user_without_edit_permission")
    private Boolean allowUserWithoutEditPermission;
    
    @Expose
    @SerializedName("account_id")
    private String accountId;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("user_name")
    private String userName;



    /**
     * The three schedule dates are held as Date objects, while createdAt and updatedAt below are
     * kept as raw strings.
     */
    @Expose
    @SerializedName("start_date")
    private Date startDate;

    @Expose
    @SerializedName("due_date")
    private Date dueDate;

    @Expose
    @SerializedName("end_date")
    private Date endDate;

    @Expose
    @SerializedName("method")
    private String method;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("due_status")
    private String dueStatus;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("asset_details")
    private Boolean assetDetails;

    @Expose
    @SerializedName("gps_location")
    private Boolean gpsLocation;

    @Expose
    @SerializedName("signature_required_to_close")
    private Boolean signatureRequiredToClose;

    @Expose
    @SerializedName("due_soon_days")
    private Integer dueSoonDays;

    @Expose
    @SerializedName("completion_comment")
    private String completionComment;

    @Expose
    @SerializedName("template_id")
    private String templateId;

    @Expose
    @SerializedName("template_name")
    private String templateName;

    @Expose
    @SerializedName("audit_type")
    private String auditType;

    @Expose
    @SerializedName("audit_type_for_user")
    private String auditTypeForUser;

    /**
     * Starts as an empty list rather than null, so the copy methods can add to a new object's list
     * right after construction; a setter can still replace it with null.
     */
    @Expose
    @SerializedName("audit_users_attributes")
    private List<NewAuditUsersAttribute> auditUsersAttributes = new ArrayList<>();

    @Expose
    @SerializedName("audit_email_users_attributes")
    private List<NewAuditUsersAttribute> auditEmailUsersAttributes = new ArrayList<>();

    @Expose
    @SerializedName("recurrence_attributes")
    private NewAuditRecurrenceAttributes recurrenceAttributes;

    @Expose
    @SerializedName("expand_details")
    private AuditExpandDetail expandDetails;

    /**
     * Also starts empty; makeANullCopy leaves it that way, so it is the one collection that stays
     * non-null there.
     */
    @Expose
    @SerializedName("custom_records")
    private List<AuditExpandDetailObject> customRecords = new ArrayList<>();

    @Expose
    @SerializedName("individual_audit")
    private Boolean individualAudit;

    /**
     * Unlike the other lists it has no initializer and is null until set, so both copy methods
     * create a new list before adding entities.
     */
    @Expose
    @SerializedName("audit_entities_attributes")
    private List<AuditEntitiesAttribute> auditEntitiesAttribute;

    @Expose
    @SerializedName("comments")
    private String comments;

    /**
     * Both counts default to 0, not null; makeACopyForUpdate keeps those defaults and
     * makeANullCopy sets them to null.
     */
    @Expose
    @SerializedName("scanned_items_count")
    private Integer scannedItemsCount = 0;

    @Expose
    @SerializedName("total_items_count")
    private Integer totalItemsCount = 0;

    /**
     * Not a constructor argument, so each copy method has to set it separately or it would be
     * lost.
     */
    @Expose
    @SerializedName("allow_scanning_after_due_date")
    private Boolean allowScanningAfterDueDate;

    /**
     * Leaves every field at its initializer: empty lists, counts of 0 and everything else null.
     */
    public AuditData() {
    }

    /**
     * Takes only the scalar and date fields; the lists, recurrence, expand details, comments,
     * counts and allowScanningAfterDueDate keep their initializer values and must be set
     * afterwards.
     */
    public AuditData(String id, String name, Boolean allowUserWithoutEditPermission, String accountId, String userId, String userName,  Date startDate,  Date dueDate, Date endDate,  String method, String status, String dueStatus, String createdAt, String updatedAt,  Boolean assetDetails,  Boolean gpsLocation, Boolean signatureRequiredToClose, Integer dueSoonDays, String completionComment, String templateId, String templateName, String auditType, String auditTypeForUser, Boolean individualAudit) {
        this.id = id;
        this.name = name;
        this.allowUserWithoutEditPermission = allowUserWithoutEditPermission;
        this.accountId = accountId;
        this.userId = userId;
        this.userName = userName;

        this.startDate = startDate;
        this.dueDate = dueDate;
        this.endDate = endDate;

        this.method = method;
        this.status = status;
        this.dueStatus = dueStatus;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;


        this.assetDetails = assetDetails;
        this.gpsLocation = gpsLocation;
        this.signatureRequiredToClose = signatureRequiredToClose;
        this.dueSoonDays = dueSoonDays;
        this.completionComment = completionComment;

        this.templateId = templateId;
        this.templateName = templateName;

        this.auditType = auditType;
        this.auditTypeForUser = auditTypeForUser;

        this.individualAudit = individualAudit;
    }


    /**
     * Describes the audit's main fields.
     *
     * @return description string
     */
    public String getContentIdentifier() {
        // Built by plain concatenation, so a null prints as the word null, for example id='null';
        // dates print through Date.toString and nested objects through their own toString. The
        // prefix reads NewAuditData, and fields such as individualAudit,
        // auditEmailUsersAttributes, customRecords and auditEntitiesAttribute are left out.
        return "NewAuditData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", accountId='" + accountId + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", startDate=" + startDate +
                ", dueDate=" + dueDate +
                ", endDate=" + endDate +
                ", method='" + method + '\'' +
                ", dueSoonDays=" + dueSoonDays +
                ", status='" + status + '\'' +
                ", dueStatus='" + dueStatus + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", assetDetails=" + assetDetails +
                ", gpsLocation=" + gpsLocation +
                ", auditUsersAttributes=" + auditUsersAttributes +
                ", recurrenceAttributes=" + recurrenceAttributes +
                ", expandDetails=" + expandDetails +
                ", comments='" + comments + '\'' +
                ", completionComment='" + completionComment + '\'' +
                ", scannedItemsCount=" + scannedItemsCount +
                ", totalItemsCount=" + totalItemsCount +
                ", templateId='" + templateId + '\'' +
                ", templateName='" + templateName + '\'' +
                ", auditType='" + auditType + '\'' +
                ", auditTypeForUser='" + auditTypeForUser + '\'' +

                '}';
    }

    public String getAccountId() {
        return accountId;
    }

    public Boolean getAllowScanningAfterDueDate() {
        return allowScanningAfterDueDate;
    }


    public Boolean getAllowUserWithoutEditPermission() {
        return allowUserWithoutEditPermission;
    }

    public Boolean getAssetDetails() {
        return assetDetails;
    }

    public List<NewAuditUsersAttribute> getAuditEmailUsersAttributes() {
        return auditEmailUsersAttributes;
    }

    public List<AuditEntitiesAttribute> getAuditEntitiesAttribute() {
        return auditEntitiesAttribute;
    }

    public String getAuditType() {
        return auditType;
    }


    public String getAuditTypeForUser() {
        return auditTypeForUser;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this object; the copy
     * methods depend on this to fill the new object's lists.
     */
    public List<NewAuditUsersAttribute> getAuditUsersAttributes() {
        return auditUsersAttributes;
    }

    public String getComments() {
        return comments;
    }

    public String getCompletionComment() {
        return completionComment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<AuditExpandDetailObject> getCustomRecords() {
        return customRecords;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Integer getDueSoonDays() {
        return dueSoonDays;
    }

    public String getDueStatus() {
        return dueStatus;
    }

    public Date getEndDate() {
        return endDate;
    }

    public AuditExpandDetail getExpandDetails() {
        return expandDetails;
    }

    public Boolean getGpsLocation() {
        return gpsLocation;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same value as getId.
     */
    public String getIdentifier() {
        return this.id;
    }


    public Boolean getIndividualAudit() {
        return individualAudit;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public NewAuditRecurrenceAttributes getRecurrenceAttributes() {
        return recurrenceAttributes;
    }

    public Integer getScannedItemsCount() {
        return scannedItemsCount;
    }

    public Boolean getSignatureRequiredToClose() {
        return signatureRequiredToClose;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public Integer getTotalItemsCount() {
        return totalItemsCount;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Same value as getAllowUserWithoutEditPermission; it is a Boolean that may be null, so
     * unboxing it into a boolean can throw.
     */
    public Boolean isAllowUserWithoutEditPermission() {
        return allowUserWithoutEditPermission;
    }

    /**
     * Copies every field: strings, Booleans and Dates are shared by reference, while the
     * recurrence, the expand details and each list element go through their own makeACopy.
     */
    public AuditData makeACopy() {


        AuditData auditData = new AuditData(id, name, allowUserWithoutEditPermission, accountId, userId, userName,   startDate,   dueDate,  endDate,   method, status, dueStatus, createdAt, updatedAt,    assetDetails,     gpsLocation, signatureRequiredToClose, dueSoonDays, completionComment, templateId, templateName, auditType, auditTypeForUser, individualAudit);
        // These fields are outside the constructor, so they are carried over by setter; counts
        // that were set to null stay null in the copy.
        auditData.setComments(comments);
        auditData.setScannedItemsCount(scannedItemsCount);
        auditData.setSignatureRequiredToClose(signatureRequiredToClose);
        auditData.setTotalItemsCount(totalItemsCount);
        auditData.setAllowScanningAfterDueDate(allowScanningAfterDueDate);

        auditData.setDueSoonDays(dueSoonDays);
        auditData.setCompletionComment(completionComment);

        // With no source recurrence the copy keeps its own null, since this field has no default.
        if (this.getRecurrenceAttributes() != null) {
            auditData.setRecurrenceAttributes(this.getRecurrenceAttributes().makeACopy());
        }

        // Elements are appended to the copy's empty default list in source order; a null source
        // list leaves the copy with an empty list rather than null.
        if (this.getAuditUsersAttributes() != null) {
            for (NewAuditUsersAttribute usersAttribute: this.auditUsersAttributes) {
                auditData.getAuditUsersAttributes().add(usersAttribute.makeACopy());
            }
        }

        if (this.getAuditEmailUsersAttributes() != null) {
            for (NewAuditUsersAttribute usersAttribute: this.getAuditEmailUsersAttributes()) {
                auditData.getAuditEmailUsersAttributes().add(usersAttribute.makeACopy());
            }
        }

        // A null source leaves the copy's expand details null.
        if (this.getExpandDetails() != null) {
            auditData.setExpandDetails(this.getExpandDetails().makeACopy());
        }

        // Built in a separate list and then set; a null source list leaves the copy with its empty
        // default.
        if (this.getCustomRecords() != null)   {
            List<AuditExpandDetailObject> customRecords = new ArrayList<>();
            for (AuditExpandDetailObject detailObject: this.getCustomRecords()) {
                customRecords.add(detailObject.makeACopy());
            }

            auditData.setCustomRecords(customRecords);
        }

        // The list must be created before add because this field has no initializer; a null source
        // leaves the copy's field null, unlike the other lists.
        if (this.getAuditEntitiesAttribute() != null) {
            auditData.setAuditEntitiesAttribute(new ArrayList<AuditEntitiesAttribute>());

            for (AuditEntitiesAttribute entity: this.getAuditEntitiesAttribute()) {
                auditData.getAuditEntitiesAttribute().add(entity.makeACopy());
            }
        }

        return auditData;
    }

    /**
     * Status, timestamps, template, expand details, custom records and counts are already gone
     * after makeACopyForUpdate; this then clears the id and both comment fields as well. For
     * example, an audit with id a1 yields a copy with a null id that keeps the same name, dates
     * and users.
     */
    public AuditData makeACopyForDuplicate() {
        AuditData auditData = this.makeACopyForUpdate();
        auditData.setId(null);
        auditData.setComments(null);
        auditData.setCompletionComment(null);
        return auditData;
    }


    /**
     * Passes null for status, dueStatus, createdAt, updatedAt, templateId and templateName. It
     * does not carry expandDetails, customRecords or the counts, so customRecords stays empty and
     * the counts stay 0.
     */
    public AuditData makeACopyForUpdate() {
        AuditData auditData = new AuditData(id, name, allowUserWithoutEditPermission, accountId, userId, userName,   startDate,   dueDate,  endDate,   method, null, null, null, null,    assetDetails,     gpsLocation, signatureRequiredToClose, dueSoonDays, completionComment, null, null, auditType, auditTypeForUser,individualAudit);
        auditData.setComments(comments);
        auditData.setAllowScanningAfterDueDate(allowScanningAfterDueDate);
        auditData.setDueSoonDays(dueSoonDays);
        auditData.setSignatureRequiredToClose(signatureRequiredToClose);
        auditData.setCompletionComment(completionComment);

        if (this.getRecurrenceAttributes() != null) {
            auditData.setRecurrenceAttributes(this.getRecurrenceAttributes().makeACopy());
        }

        // As in makeACopy, users and email users are appended to the copy's empty default lists,
        // so a null source list becomes empty.
        if (this.auditUsersAttributes != null) {
            for (NewAuditUsersAttribute usersAttribute: this.auditUsersAttributes) {
                auditData.getAuditUsersAttributes().add(usersAttribute.makeACopy());
            }
        }

        if (this.getAuditEmailUsersAttributes() != null) {
            for (NewAuditUsersAttribute usersAttribute: this.getAuditEmailUsersAttributes()) {
                auditData.getAuditEmailUsersAttributes().add(usersAttribute.makeACopy());
            }
        }

        // Entities get a new list only when the source has one; otherwise the copy's field stays
        // null.
        if (this.getAuditEntitiesAttribute() != null) {
            auditData.setAuditEntitiesAttribute(new ArrayList<AuditEntitiesAttribute>());

            for (AuditEntitiesAttribute entity: this.getAuditEntitiesAttribute()) {
                auditData.getAuditEntitiesAttribute().add(entity.makeACopy());
            }
        }


        return auditData;
    }

    /**
     * Ignores this object's state and returns a new blank object, also nulling the fields that
     * would otherwise start non-null; customRecords is not touched and stays an empty list.
     */
    public AuditData makeANullCopy() {
        AuditData auditData = new AuditData();
        // Null instead of empty means that, under Gson's default settings, these keys are left out
        // of the JSON rather than written as [] or 0.
        auditData.auditUsersAttributes = null;
        auditData.auditEmailUsersAttributes = null;
        auditData.recurrenceAttributes = null;
        auditData.scannedItemsCount = null;
        auditData.totalItemsCount = null;

        return auditData;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAllowScanningAfterDueDate(Boolean allowScanningAfterDueDate) {
        this.allowScanningAfterDueDate = allowScanningAfterDueDate;
    }


    public void setAllowUserWithoutEditPermission(Boolean allowUserWithoutEditPermission) {
        this.allowUserWithoutEditPermission = allowUserWithoutEditPermission;
    }

    public void setAssetDetails(Boolean assetDetails) {
        this.assetDetails = assetDetails;
    }

    public void setAuditEmailUsersAttributes(List<NewAuditUsersAttribute> auditEmailUsersAttributes) {
        this.auditEmailUsersAttributes = auditEmailUsersAttributes;
    }

    public void setAuditEntitiesAttribute(List<AuditEntitiesAttribute> auditEntitiesAttribute) {
        this.auditEntitiesAttribute = auditEntitiesAttribute;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public void setAuditTypeForUser(String auditTypeForUser) {
        this.auditTypeForUser = auditTypeForUser;
    }

    /**
     * Stores the given list reference as is; later changes made through the caller's list show up
     * here.
     */
    public void setAuditUsersAttributes(List<NewAuditUsersAttribute> auditUsersAttributes) {
        this.auditUsersAttributes = auditUsersAttributes;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCompletionComment(String completionComment) {
        this.completionComment = completionComment;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Stores the list as given; makeACopy passes a newly built list here.
     */
    public void setCustomRecords(List<AuditExpandDetailObject> customRecords) {
        this.customRecords = customRecords;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueSoonDays(Integer dueSoonDays) {
        this.dueSoonDays = dueSoonDays;
    }

    public void setDueStatus(String dueStatus) {
        this.dueStatus = dueStatus;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExpandDetails(AuditExpandDetail expandDetails) {
        this.expandDetails = expandDetails;
    }

    public void setGpsLocation(Boolean gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndividualAudit(Boolean individualAudit) {
        this.individualAudit = individualAudit;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecurrenceAttributes(NewAuditRecurrenceAttributes recurrenceAttributes) {
        this.recurrenceAttributes = recurrenceAttributes;
    }

    public void setScannedItemsCount(Integer scannedItemsCount) {
        this.scannedItemsCount = scannedItemsCount;
    }

    public void setSignatureRequiredToClose(Boolean signatureRequiredToClose) {
        this.signatureRequiredToClose = signatureRequiredToClose;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }



    public void setStatus(String status) {
        this.status = status;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setTotalItemsCount(Integer totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }





    /**
     * Same as {@link #getContentIdentifier()}.
     *
     * @return description string
     */
    @Override
    public String toString() {

        return this.getContentIdentifier();
    }
}
