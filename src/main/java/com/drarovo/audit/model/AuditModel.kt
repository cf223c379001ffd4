/*
 * Wraps one AuditData record for list display and editing, turning its status and dates into
 * styled SpannableString labels and answering lookups over its entities, tasks and custom records.
 * Most members read straight through to the wrapped audit, so any AuditModel built around the same
 * AuditData sees the same changes. The clear and remove methods change those nested lists in
 * place. The copy methods and createNew produce new wrappers, and createNew fills in the defaults
 * a fresh audit starts with.
 */
package com.drarovo.audit.model

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.drarovo.audit.utils.AuditConstants
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.sdk.data.dto.AuditData
import com.drarovo.sdk.data.dto.AuditEntitiesAttribute
import com.drarovo.sdk.data.dto.AuditExpandDetailObject
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute
import com.drarovo.sdk.data.dto.NewAuditUsersAttribute
import com.drarovo.ui.UiTemplateData
import com.drarovo.utils.DateUtil
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * Equality, hashCode and copy cover only these four constructor values. Audit is a var, so the
 * wrapped record can be swapped after construction.
 */
data class AuditModel(val type: Int = 1, var audit: AuditData, val isAdmin: Boolean = false, var isTemplate: Boolean = false) :
    Serializable {
    fun getListItemType(): Int {
        return type
    }

    fun getIdentifier(): String {
        // Used as a list key, so the same audit shown in admin and non-admin or template modes
        // still gives distinct keys. Example: type 1, admin, not a template, identifier "x" gives
        // "1-true-false-x".
        return "$type-$isAdmin-$isTemplate-${audit.identifier}"
    }

    /**
     * A null status becomes an empty string, which matches no branch in getEndText or getSubTitle.
     */
    val sectionStatus: String get() {
        return audit.status ?: ""
    }

    /**
     * Declared in the body, not the constructor, so it is left out of equals, hashCode and copy.
     * Each copy method takes a fresh timestamp because it builds a new instance.
     */
    var refresh = System.currentTimeMillis()

    fun getContentIdentifier(): String {
        // Same prefix as getIdentifier but ends with the audit's content identifier, so two models
        // can share an identity key while their content keys differ.
        return "$type-$isAdmin-$isTemplate-${audit.contentIdentifier}"
    }

    fun getStatusText(flag: Boolean): String {
        return AuditConstants.getReadableStatus(audit.status)
    }

    fun getEndText(): SpannableString {
        // Admin views of real audits (not templates) show scan progress instead of a date, for
        // example "3 of 10 Completed".
        return if (isAdmin && !isTemplate) SpannableString("${audit.scannedItemsCount} of ${audit.totalItemsCount} Completed")
        else {
            if (sectionStatus == "scheduled") {
                createAuditDateSpannable("Start Date: ", DateUtil.calendarToStringDate(audit.startDate))
            } else if (sectionStatus == "open") {
                // A due date whose formatted text contains "Dec 31 2100" (any letter case) is
                // shown as a blank label instead of a due date.
                if (DateUtil.calendarToStringDate(audit.dueDate)
                        .contains("Dec 31 2100", true)
                ) {
                    createAuditDateSpannable("", "")
                } else createAuditDateSpannable(
                    "Due Date: ",
                    DateUtil.calendarToStringDate(audit.dueDate)
                )
            } else if (sectionStatus == "closed" || sectionStatus == "completed" || sectionStatus == "incomplete") {
                // For finished statuses a present end date wins. Only when it is null does the due
                // date rule apply.
                if (audit.endDate != null) {
                    createAuditDateSpannable(
                        "Completed On: ",
                        DateUtil.calendarToStringDate(audit.endDate)
                    )
                } else if (DateUtil.calendarToStringDate(audit.dueDate)
                        .contains("Dec 31 2100", true)
                ) {
                    createAuditDateSpannable("", "")
                } else createAuditDateSpannable(
                    "Due Date: ",
                    DateUtil.calendarToStringDate(audit.dueDate)
                )
            } else {
                // Any status not named above, including an empty one, shows nothing.
                SpannableString("")
            }
        }
    }

    fun getSubTitle(): SpannableString {
        // Admins get the date text by status. Everyone else sees who assigned the audit.
        return if (isAdmin) {
            if (sectionStatus == "scheduled") {
                createAuditDateSpannable("Start Date: ", DateUtil.calendarToStringDate(audit.startDate))
            } else if (sectionStatus == "open") {
                if (DateUtil.calendarToStringDate(audit.dueDate)
                        .contains("Dec 31 2100", true)
                ) {
                    createAuditDateSpannable("", "")
                } else createAuditDateSpannable(
                    "Due Date: ",
                    DateUtil.calendarToStringDate(audit.dueDate)
                )
            } else if (sectionStatus == "closed" || sectionStatus == "completed" || sectionStatus == "incomplete") {
                if (audit.endDate != null) {
                    createAuditDateSpannable(
                        "Completed On: ",
                        DateUtil.calendarToStringDate(audit.endDate)
                    )
                } else if (DateUtil.calendarToStringDate(audit.dueDate)
                        .contains("Dec 31 2100", true)
                ) {
                    createAuditDateSpannable("", "")
                } else createAuditDateSpannable(
                    "Due Date: ",
                    DateUtil.calendarToStringDate(audit.dueDate)
                )
            } else {
                // Unlike getEndText, an unknown or empty status here still falls back to the due
                // date rule.
                if (DateUtil.calendarToStringDate(audit.dueDate)
                        .contains("Dec 31 2100", true)
                ) {
                    createAuditDateSpannable("", "")
                } else createAuditDateSpannable(
                    "Due Date: ",
                    DateUtil.calendarToStringDate(audit.dueDate)
                )
            }
        } else {
            createAuditDateSpannable("Assigned By: ", audit.userName ?: "")
        }
    }

    /**
     * The text is label, one space, then the value. The label is gray, and the space plus value
     * are black. Example: a 10 character label and an 11 character value give 22 characters, with
     * gray covering 0–10 and black covering 10–22. With an empty label and value the result is a
     * single space.
     */
    private fun createAuditDateSpannable(label: String, dueDate: String): SpannableString {
        val span = SpannableString("$label $dueDate")
        span.setSpan(
            ForegroundColorSpan(Color.GRAY),
            0,
            label.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            ForegroundColorSpan(Color.BLACK),
            label.length,
            label.length + dueDate.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return span
    }

    /**
     * Keeps the order of auditEntitiesAttribute. A null list gives an empty result.
     */
    fun getEntityIds(): ArrayList<String>  {
        val ids: ArrayList<String> = arrayListOf()
        this.audit.auditEntitiesAttribute?.let {
            for (entity in it) {
                ids.add(entity.entityId)
            }
        }

        return ids
    }

    fun getSelectedMethod(): AuditMethod {
        // The conversion from the raw method string is left to AuditMethodType.createMethod.
        return AuditMethod.AuditMethodType.createMethod(audit.method)
    }

    fun setStartDate(createDate: Date) {
        audit.startDate = createDate
    }

    fun setDueDate(createDate: Date) {
        audit.dueDate = createDate
    }

    val auditStatusColor: Int get() {
        // Color and text both come from dueStatus, not from status, which getStatusText and
        // getStatusSpinner use.
        return AuditConstants.getAuditStatusColor(audit.dueStatus)
    }

    val auditStatusText: String get() {
        return AuditConstants.getReadableStatus(audit.dueStatus)
    }

    val id: String? get() {
        return audit.id
    }

    /*
    * This function return the tasks from specific entity
    *
    * @entityID Entity ID of Tasks list -> String
    * @return return the tasks related to given Entity ID
    */
    fun getTasks(entityID: String): List<TaskModel> {
        // Only the first entity with a matching id is read. Objects with a null status are
        // skipped, and each task is tagged with the passed entity id.
        val list = ArrayList<TaskModel>()
        if (audit.expandDetails != null) {
            audit.expandDetails.entitiesAttribute.firstOrNull { it.entityId == entityID }
                ?.let { entities ->
                    entities.entityObjects.forEach {
                        if (it.status != null)
                            list.add(TaskModel(false, entityID, it, 1))
                    }
                }
        }

        return list
    }

    /*
    * This function return the tasks from all entities
    *
    *
    * @return return the all tasks related to all entities
    */
    val allTasks: List<TaskModel> get() {
        // Unlike getTasks, each task takes its entity id from the object's own audit_entity_id.
        // Null entity entries and objects with a null status are skipped.
        val list = ArrayList<TaskModel>()
        if (audit.expandDetails != null) {
            audit.expandDetails.entitiesAttribute.forEach {
                if (it != null) {
                    it.entityObjects.forEach { entity ->
                        if (entity.status != null)
                            list.add(
                                TaskModel(
                                    false,
                                    entity.audit_entity_id,
                                    entity,
                                    1
                                )
                            )
                    }
                }
            }
        }

        return list
    }

    fun getAuditEntitiesAttribute(entityId: String): AuditEntitiesAttribute? {
        // Returns the first entity with a matching id, or null when there is none or the list is
        // null.
        return audit.auditEntitiesAttribute?.firstOrNull {
            it.entityId == entityId
        }
    }

    fun hasEditFields(): Boolean {
        // True if at least one entity has a non-empty edit-field list. A null entity list gives
        // false.
        return audit.auditEntitiesAttribute?.any {
            it.auditFieldsAttributes?.isNotEmpty() == true
        } == true
    }

    fun hasAutoUpdateFields(): Boolean {
        return audit.auditEntitiesAttribute?.any {
            it.auditUpdateFieldsAttributes?.isNotEmpty() == true
        } == true
    }

    fun hasLocalAutoUpdateFields(): Boolean {
        return audit.auditEntitiesAttribute?.any {
            it.localUpdateFieldsAttributes.isNotEmpty() == true
        } == true
    }

    val firstAuditEntityAttribute: AuditEntitiesAttribute? get() {
        // Reads the head of the entity list and returns null only when the list itself is null.
        return audit.auditEntitiesAttribute?.first()
    }

    fun getAuditFieldsAttributes(entityId: String): List<NewAuditFieldsAttribute> {
        // When the entity list is null or has no match, a new empty list is returned, so adding to
        // that result never reaches the audit. The three getters below behave the same way.
        return audit.auditEntitiesAttribute?.find {
            it.entityId == entityId
        }?.auditFieldsAttributes ?: arrayListOf()
    }

    fun getFiltersAttributes(entityId: String): List<NewAuditFieldsAttribute> {
        return audit.auditEntitiesAttribute?.find {
            it.entityId == entityId
        }?.filtersAttributes ?: arrayListOf()
    }

    fun getAuditUpdateFieldsAttributes(entityId: String): List<NewAuditFieldsAttribute> {
        return audit.auditEntitiesAttribute?.find {
            it.entityId == entityId
        }?.auditUpdateFieldsAttributes ?: arrayListOf()
    }

    fun getLocalAuditUpdateFieldsAttributes(entityId: String): List<NewAuditFieldsAttribute> {
        return audit.auditEntitiesAttribute?.find {
            it.entityId == entityId
        }?.localUpdateFieldsAttributes ?: arrayListOf()
    }

    val auditEntitiesAttributeSize: Int get() {
        // A null entity list counts as zero.
        return audit.auditEntitiesAttribute?.size ?: 0
    }

    fun getStatusSpinner(): Int {
        return AuditConstants.getStatusSpinner(audit.status)
    }

    val isAssignedToMe: Boolean get() {
        // Compares against the current session user's id in UiTemplateData.
        return audit.auditUsersAttributes.any {
            it.userId == UiTemplateData.user.id
        }
    }

    @Throws(InvalidUserSessionException::class)
    fun isEmailAssignedToMe(): Boolean {
        // Annotated as able to throw InvalidUserSessionException, which comes from reading the
        // session user.
        return audit.auditEmailUsersAttributes.any {
            it.userId == UiTemplateData.user.id
        }
    }

    fun isAssignedUsersEmpty(): Boolean {
        return audit.auditUsersAttributes.isNullOrEmpty()
    }

    fun isEmailUsersEmpty(): Boolean {
        return audit.auditEmailUsersAttributes.isNullOrEmpty()
    }

    val isIndividualAudit: Boolean get() {
        return audit.individualAudit == true
    }

    fun isAuditEntitiesAttributeEmpty(): Boolean {
        return audit.auditEntitiesAttribute.isNullOrEmpty()
    }

    fun existsBarcodeInCustomRecords(barcodeValue: String?): Boolean {
        if(barcodeValue == null) return false
        // Barcodes match scannedCode ignoring case. A null barcode or a null custom record list
        // gives false.
        return audit.customRecords?.any {
            it.scannedCode.equals(barcodeValue, ignoreCase = true)
        } ?: false
    }

    fun getCustomRecordAudit(barcodeValue: String): AuditExpandDetailObject? {
        return audit.customRecords?.find { it.scannedCode.equals(barcodeValue, ignoreCase = true) }
    }

    fun getCustomRecordAuditId(barcodeValue: String?): String? {
        if(barcodeValue == null) return null
        // Same case-insensitive match as above. Returns the first matching record's id.
        return audit.customRecords?.find { it.scannedCode.equals(barcodeValue, ignoreCase = true) }?.id
    }

    fun getExpandedObjectAuditId(objectId: String?, entityId: String): String? {
        if(objectId == null) return null
        // Looks in the named entity first, then for the object with that id. Returns its
        // auditEntryId, or null at any missing step.
        return audit.expandDetails?.entitiesAttribute?.find {
            it.entityId == entityId
        }?.entityObjects?.find { it.id == objectId }?.auditEntryId
    }

    fun existsTaskByObjectId(objectId: String?, entityId: String): Boolean {
        if(objectId == null) return false
        return audit.expandDetails?.entitiesAttribute?.find {
            it.entityId == entityId
        }?.entityObjects?.any { it.id == objectId } ?: false
    }

    fun existsCompletedTaskByObjectId(objectId: String?, entityId: String): Boolean {
        if(objectId == null) return false
        return audit.expandDetails?.entitiesAttribute?.find {
            it.entityId == entityId
        }?.entityObjects?.any { it.id == objectId && it.status != "not-scanned" } ?: false
    }

    fun existsNotScannedTaskAuditEntryByObjectId(objectId: String?, entityId: String): Boolean {
        if(objectId == null) return false
        return audit.expandDetails?.entitiesAttribute?.find {
            it.entityId == entityId
        }?.entityObjects?.any { it.id == objectId && it.auditEntryId != null } ?: false
    }

    fun clearAllEditFields() {
        // Empties each entity's edit-field list in place. The entities themselves stay.
        audit.auditEntitiesAttribute?.forEach { entityAttr ->
            entityAttr.auditFieldsAttributes?.clear()
        }
    }

    fun clearAllUpdateFields() {
        // Empties only the update-field lists. The edit and local lists are kept.
        audit.auditEntitiesAttribute?.forEach { entityAttr ->
            entityAttr.auditUpdateFieldsAttributes?.clear()
        }
    }

    fun clearLocalUpdateFields(entityId: String) {
        // Clears the local update list of the first matching entity only.
        audit.auditEntitiesAttribute.find { it.entityId == entityId }?.localUpdateFieldsAttributes?.clear()
    }

    fun removeAuditEntitiesAttribute(entityId: String) {
        // Removes every entity with this id, not just the first.
        audit.auditEntitiesAttribute?.removeAll { it.entityId == entityId }
    }

    val isCreatedByMe: Boolean get() {
        // Matches the value that createNew stores, so audits made through createNew report true.
        return audit.auditTypeForUser == "created"
    }

    fun makeACopy(): AuditModel {
        // How deep the copy goes is decided by AuditData.makeACopy. The mode flags are carried
        // over unchanged.
        return AuditModel(type, audit.makeACopy(), isAdmin, isTemplate)
    }

    fun makeACopyForUpdate(): AuditModel {
        return AuditModel(type, audit.makeACopyForUpdate(), isAdmin, isTemplate)
    }

    fun makeACopyForDuplicate(): AuditModel {
        return AuditModel(type, audit.makeACopyForDuplicate(), isAdmin, isTemplate)
    }

    fun getCustomRecordsTasks(): MutableList<TaskModel> {
        val list = mutableListOf<TaskModel>()

        audit.customRecords?.forEach {
            // Side effect: records without an auditId are given this audit's id, and that change
            // stays on the stored records.
            if (it.auditId == null) {
                it.auditId = audit.id
            }
            // The first argument is true here, while the expand-detail tasks in getTasks and
            // allTasks use false.
            list.add(TaskModel(true, it.entityId, it, 1))
        }

        return list
    }

    companion object {
        @Throws(InvalidUserSessionException::class)
        fun createNew(auditName: String, userId: String, isTemplate: Boolean): AuditModel {
            // A new audit is created by the current user, uses barcode_scan, and is due soon at 3
            // days. The creator is added to both the assigned list and the email list, using the
            // session user's name.
            val auditData = AuditData().apply {
                name = auditName
                auditTypeForUser = "created"
                method = "barcode_scan"
                this.userId = userId
                auditUsersAttributes.add(NewAuditUsersAttribute(userId, UiTemplateData.user.name))
                auditEmailUsersAttributes.add(NewAuditUsersAttribute(userId, UiTemplateData.user.name))
                dueSoonDays = 3
            }
            // New audits always open in admin mode with the default type 1. The start date is set
            // to the moment of creation.
            return AuditModel(audit = auditData, isAdmin = true, isTemplate = isTemplate).apply {
                setStartDate(Date())
            }
        }
    }
}
