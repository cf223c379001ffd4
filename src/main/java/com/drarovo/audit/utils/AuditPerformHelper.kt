/*
 * Drives the scan-to-audit workflow for one audit. A scanned or typed barcode is searched across
 * the audit's entities, and the result goes through permission checks and confirmation dialogs. It
 * ends in one of these outcomes: an audit entry is created, updated or replaced; a comment-only
 * custom record is saved; or input resumes. Control runs from executeSearchBarcodeEntities through
 * loadEntityMetaData, searchBarcodeEntry, executeSearchAuditEntry or the new-item dialogs,
 * continueDealWithFoundObject and checkToShowEntityObject, then to createAuditEntry or to a detail
 * screen whose return is handled by onEventBackFromDetail. Instance fields carry state between
 * these asynchronous steps, while isManual, the companion's context and the current location are
 * static and shared by every instance.
 */
package com.drarovo.audit.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.drarovo.R
import com.drarovo.audit.fragments.NewAuditPerformFragment
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.model.TaskModel
import com.drarovo.core.utils.IValueMapper
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.fragments.base.EntityDetailBaseFragment
import com.drarovo.presenters.CommonPresenter
import com.drarovo.presenters.EntityDetailPresenter
import com.drarovo.presenters.EntityObjectPresenter
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.ApiWebService
import com.drarovo.sdk.data.DraroVoMapper
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dto.AuditEntryField
import com.drarovo.sdk.data.dto.AuditEntryFields
import com.drarovo.sdk.data.dto.AuditExpandDetailObject
import com.drarovo.sdk.data.dto.BarcodeEntities
import com.drarovo.sdk.data.dto.BarcodeEntitiesInput
import com.drarovo.sdk.data.dto.NewAuditEntry
import com.drarovo.sdk.data.dto.NewAuditEntryObject
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute
import com.drarovo.sdk.util.FieldUtils
import com.drarovo.sdk.webservice.calls.callback.Callback
import com.drarovo.ui.EntityManager
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.audit.fragments.AuditEntityDetailFragment
import com.drarovo.ui.widgets.MyToast
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue
import com.drarovo.utils.PermissionUtil

/**
 * Base for screens that run an audit. Subclasses provide navigateTo and may override the open
 * hooks. The constructor context is the one the comment dialogs use, and it must be non-null there
 * because they dereference it with !!.
 */
abstract class AuditPerformHelper(val auditModel: AuditModel, val activity: FragmentActivity, val context: Context?) {

    /**
     * Called after createAuditEntry or saveNewItemWithComment finishes on the server.
     * isExistingEntry is true for the update paths. entityId is empty for custom records saved
     * from a comment.
     */
    open fun onEntryComplete(newAuditEntry: NewAuditEntry, entityId: String, isExistingEntry: Boolean) = Unit
    /**
     * Hook called by nearly every cancel, close and error path so the subclass can resume barcode
     * or manual input.
     */
    open fun decideInputMethod() = Unit
    fun deleteAuditEntry(auditEntryId: String?) = Unit
    /**
     * Called after addCommentForTask stores a comment. isExistingEntry is true when an existing
     * entry or custom record was updated rather than created.
     */
    open fun onAddCommentComplete(newAuditEntry: NewAuditEntry, taskModel: TaskModel, comment: String, isExistingEntry: Boolean) = Unit

    /**
     * Implemented by the subclass. Used to open the entity chooser and the entity detail screen
     * with the prepared bundle.
     */
    abstract fun <B : Fragment> navigateTo(fragmentClass: Class<B>, addToBackStack: Boolean, shouldKeepBackstack: Boolean, popBackStack: Boolean, bundle: Bundle?)

    /**
     * Holds the last known device location, set from outside this class. Both entry builders read
     * it, and either coordinate equal to 0.0 counts as no location.
     */
    object LOCATION {
        @JvmStatic
        var currentLocation: Location? = null
    }

    companion object {
        /**
         * Static context used only by dataLossWarning. setContext must be called first, otherwise
         * reading this lateinit property throws. It is separate from the instance context passed
         * to the constructor.
         */
        private lateinit var context: Context;
        /**
         * Shared by all helpers. executeSearchBarcodeEntities sets it for each search, and
         * createAuditEntry copies it into the entry's manual status.
         */
        var isManual = false;
        fun setContext(con: Context){
            context = con;
        }

        /**
         * Asks before a change that may lose data. The callback gets true on Accept and false on
         * Cancel, and the dialog is dismissed first in both cases.
         */
        fun dataLossWarning(callback: (Boolean) -> Unit){
            AlertDialog.Builder(context).setTitle("Data Loss Warning!").setMessage("Updating this field may cause data loss. Add child value or cancel to prevent data loss.").setPositiveButton("Accept"){
                dialog, i ->
                dialog.dismiss()
                callback(true)
            }.setNeutralButton("Cancel"){
                dialog, i ->
                dialog.dismiss()
                callback(false)
            }.show()
        }
    }

    /**
     * Barcode of the current search. It is stored by executeSearchBarcodeEntities and reused by
     * later steps that run after dialogs or server calls, rather than being passed along.
     */
    var barcode: String = ""
    /**
     * Set to true when the search finds no object, or when dealWithFoundObject sees an object
     * outside the audit filter. replaceAuditEntry and onEventBackFromDetail copy it into the
     * entry.
     */
    var isNewItem = false
    /**
     * Result of the last barcode search for the searched entity. It is lateinit, so
     * dealWithFoundObject and the detail-screen path in checkToShowEntityObject need
     * searchBarcodeEntry to have filled it.
     */
    lateinit var barcodeEntities: BarcodeEntities.GsonObjectCount
    /**
     * Existing audit entry for the found object, fetched by getAuditEntry. Its inner entry is null
     * when the object has no entry in this audit yet; createAuditEntry uses that to choose between
     * update and create.
     */
    lateinit var newAuditEntryObject: NewAuditEntryObject
    private var entityChooserDialog: Dialog? = null
    /**
     * Marks that the user confirmed replacing a previously scanned entry. It switches
     * createAuditEntry to the update path and makes the detail screen open in replace mode.
     */
    var isReplaceEntity = false
    /**
     * Like isReplaceEntity, but for an object that already has an entry even though it no longer
     * meets the audit filter. The update callback in createAuditEntry clears it.
     */
    var isReplaceUnlistedEntity = false
    /**
     * Copy of the search's isItemExistInAudit flag. On the create path it decides whether the
     * scanned item counter goes up.
     */
    var existInAudit = false

    /**
     * Decides what happens to a barcode that matched at least one object, always acting on the
     * first object in arrayList. It first fetches the object's existing audit entry, then routes
     * on edit permission, on whether the object meets the audit filter (isEntityExists) and on
     * whether it was already scanned. Nothing happens when objectCount is zero.
     */
    private fun executeSearchAuditEntry(auditId: String, objectId: String, entityId: String, editPermission: Boolean, arrayList: ArrayList<EntityObject>, objectCount: Int, isEntityExists: Boolean) {
        existInAudit = isEntityExists

        if (objectCount > 0) {
            NewAuditPresenter.getAuditEntry(activity, true, auditId, objectId) { newAuditEntryObject ->
                this.newAuditEntryObject = newAuditEntryObject

                // This branch wins for every existing item without edit permission. With neither
                // the audit flag nor add permission, the insufficient rights message is shown.
                if (!editPermission && isEntityExists) {
                    if (auditModel.audit.isAllowUserWithoutEditPermission || PermissionUtil.canAddEntity(entityId)) {
                        createAuditItem {
                            if (it) {
                                continueDealWithFoundObject(barcode, arrayList[0], false)
                            } else {
                                decideInputMethod()
                            }
                        }
                    } else {
                        createInsufficientRightsMessageDialog()
                    }
                } else if (isEntityExists && (this.newAuditEntryObject.getNewAuditEntry() == null || !this.newAuditEntryObject.getNewAuditEntry().scanned) && editPermission) {
                    continueDealWithFoundObject(barcode, arrayList[0], false)
                } else if (isEntityExists && (this.newAuditEntryObject.getNewAuditEntry() == null || !this.newAuditEntryObject.getNewAuditEntry().scanned) && !editPermission && auditModel.audit.isAllowUserWithoutEditPermission) {
                    continueDealWithFoundObject(barcode, arrayList[0], false)
                } else if (!isEntityExists) {
                    if (this.newAuditEntryObject.getNewAuditEntry() != null) {
                        createExistingItemFoundNotMatchingFilterDialog {
                            if (it) {
                                // Set before the warning dialog is shown. Closing the warning
                                // leaves it true, because only the update callback in
                                // createAuditEntry clears it.
                                isReplaceUnlistedEntity = true
                                createPreviouslyScannedWarningDialog({
                                    continueDealWithFoundObject(barcode, arrayList[0], false)
                                    decideInputMethod()
                                }, {
                                    decideInputMethod()
                                })
                            } else {
                                decideInputMethod()
                            }
                        }
                    } else {
                        createNewItemFoundNotMatchingFilterDialog {
                            if (it) {
                                continueDealWithFoundObject(barcode, arrayList[0], false)
                            } else {
                                decideInputMethod()
                            }
                        }
                    }
                } else if (isEntityExists && this.newAuditEntryObject.getNewAuditEntry() != null) {
                    if (this.newAuditEntryObject.getNewAuditEntry().scanned) {
                        isReplaceEntity = true
                        createPreviouslyScannedWarningDialog({
                            continueDealWithFoundObject(barcode, arrayList[0], false)
                            decideInputMethod()
                        }, {
                            decideInputMethod()
                        })
                    }
                }
            }
        }
    }

    /**
     * Shared pattern for the confirmation dialogs below: the positive button dismisses and calls
     * callback(true). The negative button dismisses and calls decideInputMethod itself instead of
     * calling the callback.
     */
    private fun createNewItemFoundNotMatchingFilterDialog(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("New item found!")
                .setMessage("This item does not meet the requirements of the audit. Do you want to add it?")
                .setPositiveButton("Add Item") { dialog, _ ->
                    dialog.dismiss()
                    callback(true)
                }
                .setNegativeButton("Nevermind") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * Same layout as the dialog above, for an object that already has an entry. The positive
     * choice leads the caller into the replace flow.
     */
    private fun createExistingItemFoundNotMatchingFilterDialog(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("New item found!")
                .setMessage("This item does not meet the requirements of the audit, but was already added. Do you want to replace it?")
                .setPositiveButton("Replace Item") { dialog, _ ->
                    dialog.dismiss()
                    callback(true)
                }
                .setNegativeButton("Nevermind") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * Offered when the user lacks edit permission but the audit allows it or the user may add
     * entities. "Add" continues with callback(true), and "Remove" only resumes input.
     */
    private fun createAuditItem(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("Add item to Audit?")
                .setMessage("You do not have permission to access this item, would you still like to add to audit?")
                .setPositiveButton("Add") { dialog, _ ->
                    dialog.dismiss()
                    callback(true)
                }
                .setNegativeButton("Remove") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    private fun createInsufficientRightsMessageDialog() {
        AlertDialog.Builder(activity)
                .setTitle("Insufficient rights error")
                .setMessage("You are not allowed to scan this item.")
                .setNegativeButton("Ok") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * The only button that reaches the callback is the neutral one, which passes true. The one
     * caller ignores the value and opens the comment dialog.
     */
    private fun createCommentMessageDialog(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("Insufficient rights error")
                .setMessage("You are not allowed to add audit items.")
                .setNeutralButton("Leave Comment") { dialog, _ ->
                    dialog.dismiss()
                    callback(true)
                }
                .setNegativeButton("Nevermind") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * Three outcomes: true opens entity creation, false opens the comment dialog, and the negative
     * button resumes input without calling back.
     */
    private fun createNewItemFoundDialog(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("New item found!")
                .setMessage("This item is not in the database. Do you want to add to the system or leave a comment ?")
                .setPositiveButton("Add Item") { dialog, _ ->
                    dialog.dismiss()
                    callback(true)
                }
                .setNeutralButton("Leave Comment") { dialog, _ ->
                    dialog.dismiss()
                    callback(false)
                }
                .setNegativeButton("Nevermind") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * Same three outcomes as createNewItemFoundDialog, with true meaning add the item and false
     * meaning replace the existing comment.
     */
    private fun createCustomItemPreviouslyScannedWarningDialog(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("New item found!")
                .setMessage("This item is not in the database, but has been previously scanned. Do you want to add to the system or replace the comment ?")
                .setPositiveButton("Add Item") { dialog, _ ->
                    dialog.dismiss()
                    callback(true)
                }
                .setNeutralButton("Replace Comment") { dialog, _ ->
                    dialog.dismiss()
                    callback(false)
                }
                .setNegativeButton("Nevermind") { dialog, _ ->
                    dialog.dismiss()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * Close runs callbackNegative and then decideInputMethod. Callers that also pass
     * decideInputMethod as callbackNegative therefore have it called twice.
     */
    fun createPreviouslyScannedWarningDialog(callback: () -> Unit, callbackNegative: () -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle("Warning")
                .setMessage("This item has been previously scanned on this Audit")
                .setPositiveButton("Replace") { dialog, _ ->
                    dialog.dismiss()
                    callback()
                }
                .setNegativeButton("Close") { dialog, _ ->
                    dialog.dismiss()
                    callbackNegative()
                    decideInputMethod()
                }
                .show()
    }

    /**
     * The replace flag is passed to checkToShowEntityObject, where it selects replaceAuditEntry
     * (true) or addAuditEntry (false). The object is first pushed through the auto-update fields
     * when the audit defines any, so the entry is built from the updated object.
     */
    fun continueDealWithFoundObject(barcode: String, entityObject: EntityObject, replace: Boolean) {
        if (auditModel.hasAutoUpdateFields() || auditModel.hasLocalAutoUpdateFields()) {
            executeUpdateEntity(entityObject) { checkToShowEntityObject(barcode, it, replace) }
        } else {
            checkToShowEntityObject(barcode, entityObject, replace)
        }
    }

    /**
     * Sends the combined update fields to the server and passes the updated object on. Audit field
     * attributes stand in when there are no update fields, and local update fields are always
     * appended. For example, 0 update fields, 2 audit fields and 1 local field send 3 fields. With
     * none at all, the original object is passed straight to the callback.
     */
    open fun executeUpdateEntity(entityObject: EntityObject, callback: (EntityObject) -> Unit) {
        var updateFields = auditModel.getAuditUpdateFieldsAttributes(entityObject.entityId)
        if (updateFields.isEmpty()) {
            updateFields = auditModel.getAuditFieldsAttributes(entityObject.entityId)
        }
        val localUpdateFields = auditModel.getLocalAuditUpdateFieldsAttributes(entityObject.entityId)
        val updatedFields = ArrayList<NewAuditFieldsAttribute>(updateFields)
        updatedFields.addAll(localUpdateFields)
        if (!updatedFields.isEmpty()) {
            val fieldsForUpdate = AuditDataManager.convertToFieldsMap(entityObject.entityId, updatedFields)
            EntityDetailPresenter.updateEntityObject(activity, entityObject, fieldsForUpdate, null, object : CommonPresenter.OnEntityObjectUpdateCallback {
                override fun onEntityObjectUpdated(entityObject: EntityObject) {
                    callback(entityObject)
                }

                // On failure the callback is never invoked, so no audit entry is created and
                // input is resumed.
                override fun onError() {
                    MyToast.show(activity, "Failed to update item.", Toast.LENGTH_SHORT)
                    decideInputMethod()
                }
            })
        } else {
            callback(entityObject)
        }
    }

    /**
     * Builds an audit entry for a found object and either updates an existing entry or creates a
     * new one. The entry carries object ids, scan code, manual status, user, optional comment, the
     * scanned flag and either coordinates or a GPS message. It is sent with two field maps: values
     * read from the object for the audit fields, and the auto-update fields.
     */
    fun createAuditEntry(id: String?, scannedCode: String?, entityId: String, entityObject: EntityObject, isNewItem: Boolean, isEntityExists: Boolean, comment: String? = null) {
        val newAuditEntry = NewAuditEntry().apply {
            objectId = entityObject.id
            objectVersionIds = entityObject.objectVersionIds
            auditId = this@AuditPerformHelper.auditModel.id
            this.scannedCode = scannedCode
            this.entityExists = isEntityExists
            setManualStatus(isManual)
            this.newItem = isNewItem
            userId = UiTemplateData.getUserID()
            comment?.let { this.comment = it }
            this.id = id
            scanned = true
            // gpsLocation may be null, which is treated like false and yields "Location disabled".
            if (auditModel.audit.gpsLocation != null && auditModel.audit.gpsLocation) {
                // A coordinate of exactly 0.0 on either axis counts as missing. For example,
                // latitude 0.0 with longitude 12.5 stores the message and no coordinates.
                if (LOCATION.currentLocation != null && LOCATION.currentLocation!!.latitude != 0.0 && LOCATION.currentLocation!!.longitude != 0.0) {
                    latitude = "" + LOCATION.currentLocation!!.latitude
                    longitude = "" + LOCATION.currentLocation!!.longitude
                } else {
                    gpsMessage = "No location data available for the entry."
                }
            } else {
                gpsMessage = "Location disabled"
            }
        }

        // Paths that never fetched an existing entry reach here with the property unset. An empty
        // holder with a null entry makes the branch below choose create.
        if (!this::newAuditEntryObject.isInitialized) {
            newAuditEntryObject = NewAuditEntryObject()
            newAuditEntryObject.setNewAuditEntry(null)
        }

        // Local update fields are merged last with putAll, so a local field overrides a remote one
        // for the same key.
        var updateFields = AuditEntryFields()
        if (!auditModel.getAuditUpdateFieldsAttributes(entityId).isEmpty()) {
            updateFields = AuditDataManager.convertToAuditEntryFields(entityId, auditModel.getAuditUpdateFieldsAttributes(entityId))
        }
        if (!auditModel.getLocalAuditUpdateFieldsAttributes(entityId).isEmpty()) {
            updateFields.putAll(AuditDataManager.convertToAuditEntryFields(entityId, auditModel.getLocalAuditUpdateFieldsAttributes(entityId)))
        }

        val newAuditFields = AuditEntryFields()
        if (!auditModel.getAuditFieldsAttributes(entityId).isEmpty()) {

            // Each audit field value is read from the object, converted to a string by its field
            // type and stored under the field key. Fields that are unknown, absent on the object,
            // unmappable or empty are skipped.
            for (auditFieldsAttribute in auditModel.getAuditFieldsAttributes(entityId)) {
                val field = EntityManager.getEntityFieldForAuditById(entityId, auditFieldsAttribute.fieldId)
                field?.let { entityField ->
                    val entityObjectField = FieldUtils.getEntityObjectField(entityObject, entityField.key)
                    entityObjectField?.let {
                        val iFieldValue: IFieldValue<*>? = IValueMapper.getFieldValue(entityField.type, it.getValue<Any>())
                        iFieldValue?.let {
                            val valueAsString = it.valueAsString
                            if (valueAsString != null && !TextUtils.isEmpty(valueAsString)) {
                                newAuditFields.put(entityField.key, AuditEntryField(valueAsString, valueAsString, auditFieldsAttribute.fieldName))
                            }
                        }
                    }
                }
            }
        }

        // A replaced or already existing entry is updated, anything else is created
        if (isReplaceEntity || isReplaceUnlistedEntity || newAuditEntryObject.getNewAuditEntry() != null) {
            // The id of the existing entry takes precedence over the id argument. For example,
            // when replaceAuditEntry passes a custom record id but the fetched entry has its own
            // id, the fetched id is sent.
            if (newAuditEntryObject.getNewAuditEntry() != null && newAuditEntryObject.getNewAuditEntry().getAuditEntryId() != null) {
                newAuditEntry.id = newAuditEntryObject.getNewAuditEntry().getAuditEntryId()
            }
            NewAuditPresenter.updateAuditEntry(activity, entityId, newAuditEntry, newAuditFields, updateFields) {
                // Counts the item only when the previous entry was missing or unscanned, so
                // replacing an entry that was already scanned does not count it twice.
                if (newAuditEntryObject.getNewAuditEntry()?.scanned != true) {
                    NewAuditPerformFragment.scannedItemCount++
                }
                isReplaceEntity = false
                isReplaceUnlistedEntity = false
                onEntryComplete(it, entityId, true)
            }
        } else {
            // isReplaceUnlistedEntity is necessarily false on this path because the branch
            // condition excludes it.
            NewAuditPresenter.createAuditEntry(activity, entityId, newAuditEntry, newAuditFields, updateFields) {
                if (existInAudit) {
                    NewAuditPerformFragment.scannedItemCount++
                }
                isReplaceEntity = false
                onEntryComplete(it, entityId, false)
            }
        }
    }

    /**
     * Saves a barcode with no database object as a comment-only custom record. It updates the
     * record found by getCustomRecordAuditId for this barcode and creates one when none exists.
     * The scanned flag is copied from a previously fetched entry, or is false.
     */
    private fun saveNewItemWithComment(barcode: String, comment: String, isEntityExists: Boolean) {
        val newAuditEntry = NewAuditEntry().apply {
            auditId = auditModel.id
            scannedCode = barcode
            this.comment = comment
            scanned = if (this@AuditPerformHelper::newAuditEntryObject.isInitialized && newAuditEntryObject.getNewAuditEntry() != null) {
                newAuditEntryObject.getNewAuditEntry().getScanned()
            } else {
                false
            }
            if (auditModel.audit.gpsLocation != null && auditModel.audit.gpsLocation) {
                if (LOCATION.currentLocation != null && LOCATION.currentLocation!!.latitude != 0.0 && LOCATION.currentLocation!!.longitude != 0.0) {
                    latitude = LOCATION.currentLocation!!.latitude.toString()
                    longitude = LOCATION.currentLocation!!.longitude.toString()
                } else {
                    gpsMessage = "No location data available for the entry."
                }
            } else {
                gpsMessage = "Location disabled"
            }
            this.entityExists = isEntityExists
            this.newItem = false
            id = auditModel.getCustomRecordAuditId(barcode)
        }
        if (TextUtils.isEmpty(newAuditEntry.id)) {
            NewAuditPresenter.createAuditEntry(activity, null, newAuditEntry, null, null) {
                val customRecords = auditModel.audit.customRecords
                // The local custom record list is only appended to when it is non-null. The
                // counter goes up for every new record.
                customRecords?.add(AuditExpandDetailObject(it))
                NewAuditPerformFragment.scannedItemCount++
                onEntryComplete(it, "", false)
            }
        } else {
            NewAuditPresenter.executeUpdateCustomRecord(activity, newAuditEntry, null, null) {
                // Every local record shown under this barcode is removed. The server result is
                // added back only if at least one was removed, so the list is left unchanged when
                // no record matched.
                val success = auditModel.audit.customRecords.removeAll { record -> record.displayField == barcode }
                if (success) {
                    auditModel.audit.customRecords.add(AuditExpandDetailObject(it))
                }
                onEntryComplete(it, "", true)
            }
        }
    }

    private fun addAuditEntry(scannedCode: String?, entityId: String, entityObject: EntityObject, isNewItem: Boolean, isEntityExists: Boolean) {
        createAuditEntry(null, scannedCode, entityId, entityObject, isNewItem, isEntityExists, null)
    }

    /**
     * Uses the helper's isNewItem and always marks the entity as existing. A null id lets
     * createAuditEntry fall back to the fetched entry's id.
     */
    private fun replaceAuditEntry(id: String?, scannedCode: String?, entityId: String, entityObject: EntityObject) {
        createAuditEntry(id, scannedCode, entityId, entityObject, isNewItem, true, null)
    }

    /**
     * Exactly one object is handled directly. Zero, many or a null list open the chooser screen,
     * which receives the entity id and the list.
     */
    private fun selectEntityObject(entityId: String, entityObjects: ArrayList<EntityObject>?) {
        if (entityObjects != null && entityObjects.size == 1) {
            dealWithFoundObject(entityObjects[0])
        } else {
            val bundle = Bundle()
            bundle.putString("ENTITY_ID", entityId)
            bundle.putSerializable("ENTITY_OBJECTS", entityObjects)
            navigateTo(com.drarovo.ui.fragments.ChooseEntityObjectFragment::class.java, true, shouldKeepBackstack = true, popBackStack = false, bundle)
        }
    }

    /**
     * Stores a comment on an existing task row, as either a custom record or a regular entry. The
     * detail status overrides the manual and scanned flags. "manual" gives manual and scanned.
     * "not-scanned" gives not manual and not scanned. Any other value gives not manual and
     * scanned. A null status keeps isScanned and leaves the manual flag unset.
     */
    fun addCommentForTask(taskModel: TaskModel, isScanned: Boolean, comment: String) {
        val input = NewAuditEntry().apply {
            auditId = auditModel.id
            scannedCode = taskModel.detail.displayField
            this.comment = comment
            scanned = isScanned
            entityExists = true
            isNewItem = taskModel.detail.newItem
            audit_entity_id = taskModel.detail.audit_entity_id
            if (taskModel.detail.status != null && taskModel.detail.status == "manual") {
                setManualStatus(true)
            }
            if (taskModel.detail.status != null && taskModel.detail.status != "manual") {
                setManualStatus(false)
            }
            if (taskModel.detail.status != null && taskModel.detail.status == "not-scanned") {
                scanned = false
            }
            if (taskModel.detail.status != null && taskModel.detail.status != "not-scanned") {
                scanned = true
            }
        }

        // A custom record needs its own id and the audit id; without them only a toast appears. It
        // is updated as a custom record when no entity id can be found, and as an audit entry
        // otherwise.
        if (taskModel.isCustomRecord) {
            input.objectId = taskModel.detail.objectId
            input.id = taskModel.detail.id
            if (TextUtils.isEmpty(input.id) || input.auditId == null || input.id == null) {
                MyToast.show(activity, "Couldn't add comment.", Toast.LENGTH_SHORT)
            } else {
                val entityId = taskModel.entityId ?: input.audit_entity_id
                if (TextUtils.isEmpty(entityId)) {
                    NewAuditPresenter.executeUpdateCustomRecord(activity, input, null, null) {
                        onAddCommentComplete(it, taskModel, comment, true)
                    }
                } else {
                    NewAuditPresenter.updateAuditEntry(activity, entityId, input, null, null) {
                        onAddCommentComplete(it, taskModel, comment, true)
                    }
                }
            }
        } else {
            // Regular tasks use the detail id as object id. An entry is created when the task has
            // no audit entry id yet, and updated otherwise.
            input.setObjectId(taskModel.detail.id)
            if (TextUtils.isEmpty(taskModel.detail.auditEntryId)) {
                NewAuditPresenter.createAuditEntry(activity, taskModel.entityId, input, null, null) {
                    onAddCommentComplete(it, taskModel, comment, false)
                }
            } else {
                input.id = taskModel.detail.auditEntryId
                NewAuditPresenter.updateAuditEntry(activity, taskModel.entityId, input, null, null) {
                    onAddCommentComplete(it, taskModel, comment, true)
                }
            }
        }
    }

    /**
     * Ensures the entity's schema fields are loaded before searching, fetching the schema from the
     * server when the cached one has no fields. The search runs once for each schema whose id
     * matches case-insensitively, and does not run if none matches.
     */
    open fun loadEntityMetaData(entityId: String, hasAuditFields: Boolean, individualAudit: Boolean) {
        try {
            val entitySchemas = EntityManager.getAllEntities()
            val entityName = EntityManager.getEntityNameById(entityId)
            for (entitySchema in entitySchemas) {
                if (entitySchema.id.equals(entityId, ignoreCase = true)) {
                    if (entitySchema.fields != null && entitySchema.fields.size > 0) {
                        searchBarcodeEntry(entityId, hasAuditFields, individualAudit)
                    } else {
                        ApiWebService.Entities.executeGetEntity(true, entityId, object : Callback<Entity>() {
                            override fun getApplicationContext(): Context = activity

                            override fun showProgress(showed: Boolean) = Unit

                            // The search runs even when the load reports an error, so it then
                            // works with whatever schema is cached.
                            override fun onLoadDone(isError: Boolean, value: Entity?) {
                                searchBarcodeEntry(entityId, hasAuditFields, individualAudit)
                            }

                            override fun onError(error: String?, action: Int) {
                                MyToast.show(activity, String.format("Failed to load schema for entity \"%s\"", entityName), Toast.LENGTH_SHORT)
                            }
                        })
                    }
                }
            }
        } catch (e: InvalidUserSessionException) {
            e.printStackTrace()
        }
    }

    /**
     * Searches the barcode across all audit entities, using the filters of the first entity
     * attribute, and routes on the result. Objects found go to executeSearchAuditEntry. No objects
     * and no audit presence leads to the new-item dialogs. Other combinations, such as an empty
     * object list with the item present in the audit, end without further action.
     */
    fun searchBarcodeEntry(entityId: String, hasAuditFields: Boolean, individualAudit: Boolean) {
        val barcodeEntitiesInput = BarcodeEntitiesInput(barcode, auditModel.getEntityIds(), auditModel.audit.auditEntitiesAttribute[0].filtersAttributes, auditModel.audit.isAllowUserWithoutEditPermission)

        EntityObjectPresenter.searchBarcodeEntities(activity, isManual, hasAuditFields, individualAudit, entityId, barcodeEntitiesInput) {
            // The non-null assertion fails if the response has no entry for the searched entity
            // id.
            barcodeEntities = it.entities[entityId]!!
            val arrayList = ArrayList<EntityObject>()
            if (barcodeEntities.objects.size > 0) {
                isNewItem = false
                for (gsonObject in barcodeEntities.objects) {
                    arrayList.add(DraroVoMapper.persistEntityObject(entityId, gsonObject))
                }
                if (barcodeEntities.object_count >= 1) {
                    executeSearchAuditEntry(auditModel.audit.id, barcodeEntities.objects[0].id, entityId, barcodeEntities.objects[0].isEditPermission, arrayList, barcodeEntities.object_count, barcodeEntities.isItemExistInAudit)
                }
            } else if (barcodeEntities.object_count == 0 && !barcodeEntities.isItemExistInAudit) {
                isNewItem = true
                // Reset so a later createAuditEntry or comment save sees no existing entry from an
                // earlier scan.
                newAuditEntryObject = NewAuditEntryObject().apply { setNewAuditEntry(null) }
                if (PermissionUtil.canAddEntity(entityId)) {
                    createNewItemFoundDialog {
                        if (it) {
                            gotoCreateNewEntityObject(barcode, entityId)
                        } else {
                            gotoLeaveCommentForNewEntry(barcode)
                        }
                    }
                } else {
                    createCommentMessageDialog { gotoLeaveCommentForNewEntry(barcode) }
                }
            }
        }
    }

    /**
     * Opens the detail screen to create a new object for the barcode. It passes the audit model
     * and, when defined, the auto-update fields so the screen can prefill them.
     */
    fun gotoCreateNewEntityObject(barcode: String, entityId: String) {
        val bundle = Bundle()
        bundle.putSerializable("entity", EntityManager.getEntity(entityId))
        bundle.putSerializable("barcode", barcode)
        if (!auditModel.getAuditUpdateFieldsAttributes(entityId).isEmpty()) {
            val fieldsForUpdate = AuditDataManager.convertAuditEntriesToMap(entityId, auditModel.getAuditUpdateFieldsAttributes(entityId))
            bundle.putSerializable(AuditEntityDetailFragment.AUTO_UPDATE_FIELDS, fieldsForUpdate)
        }
        bundle.putSerializable("AUDIT_MODEL", auditModel)
        navigateTo(AuditEntityDetailFragment::class.java, true, shouldKeepBackstack = true, popBackStack = false, bundle)
    }

    // Without fields to fill in, the entry is saved directly; otherwise the detail screen is opened
    private fun checkToShowEntityObject(barcode: String, entityObject: EntityObject, checkFields: Boolean) {
        var isEntityFields = true
        // assetDetails may be null, which counts as false.
        val showAssetDetails = auditModel.audit.assetDetails != null && auditModel.audit.assetDetails

        if (!showAssetDetails) {
            isEntityFields = auditModel.audit.auditEntitiesAttribute.any { it.auditFieldsAttributes.size > 0 }
        }

        // For example, assetDetails off and no entity with audit fields saves at once. The detail
        // screen is used whenever asset details are on, or audit fields exist and there are no
        // local auto-update fields.
        if (!showAssetDetails && (!isEntityFields || auditModel.hasLocalAutoUpdateFields())) {
            if (checkFields) {
                val expandedObjectAuditId = auditModel.getExpandedObjectAuditId(entityObject.id, entityObject.entityId)

                // The entry id comes from the expanded object's audit entry, or else from a custom
                // record stored under this barcode.
                replaceAuditEntry(expandedObjectAuditId
                        ?: auditModel.getCustomRecordAudit(barcode)?.id, barcode, entityObject.entityId, entityObject)
            } else {
                addAuditEntry(barcode, entityObject.entityId, entityObject, false, true)
            }
        } else {
            val bundle = Bundle()
            // The detail screen receives a copy of the audit model, so its changes do not reach
            // this helper's model.
            bundle.putSerializable("AUDIT_MODEL", auditModel.makeACopy())
            bundle.putSerializable("BARCODE_ENTITIES", barcodeEntities)
            bundle.putSerializable("entity", EntityManager.getEntity(entityObject.entityId))
            bundle.putSerializable("entity_object", entityObject)
            bundle.putSerializable("barcode", barcode)

            val auditAttributes = auditModel.getAuditFieldsAttributes(entityObject.entityId)
            if (!auditAttributes.isEmpty()) {
                val fieldIds = ArrayList<String>()
                for (attribute in auditAttributes) {
                    fieldIds.add(attribute.fieldId)
                }
                bundle.putStringArrayList(AuditEntityDetailFragment.FIELD_IDS_TO_ADD, fieldIds)
            }
            if (!auditModel.getAuditUpdateFieldsAttributes(entityObject.entityId).isEmpty()) {
                val fieldsForUpdate = AuditDataManager.convertAuditEntriesToMap(entityObject.entityId, auditModel.getAuditUpdateFieldsAttributes(entityObject.entityId))
                bundle.putSerializable(AuditEntityDetailFragment.AUTO_UPDATE_FIELDS, fieldsForUpdate)
            }
            // Static settings read by the detail base fragment. They come from the first entity
            // attribute only, and they stay set for every later detail screen until overwritten.
            EntityDetailBaseFragment.IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION = auditModel.audit.isAllowUserWithoutEditPermission
            EntityDetailBaseFragment.USER_UPDATE_ATTRIBUTES_ON_PERMISSION = auditModel.audit.auditEntitiesAttribute[0].auditFieldsAttributes

            if (isReplaceEntity || isReplaceUnlistedEntity) {
                bundle.putBoolean(AuditEntityDetailFragment.IS_REPLACE_ENTRY, true)
            }
            navigateTo(AuditEntityDetailFragment::class.java, true, shouldKeepBackstack = true, popBackStack = false, bundle)
        }
    }

    /**
     * Handles an object the user picked from the chooser, matched by id against the last search
     * result. It fetches that object's entry and always continues in replace mode. A previous scan
     * asks for confirmation first, and an object outside the audit filter asks whether to add it.
     */
    fun dealWithFoundObject(entityObject: EntityObject) {
        barcodeEntities.objects.forEach {
            if (entityObject.id == it.id) {
                NewAuditPresenter.getAuditEntry(activity, true, auditModel.audit.id, it.id) { newAuditEntryObject ->
                    this@AuditPerformHelper.newAuditEntryObject = newAuditEntryObject
                    val replacedItemWithPreviousScan = barcodeEntities.object_count > 0 && barcodeEntities.isItemExistInAudit && this.newAuditEntryObject.getNewAuditEntry() != null && this.newAuditEntryObject.getNewAuditEntry().scanned

                    if (replacedItemWithPreviousScan) {
                        isReplaceEntity = true
                        createPreviouslyScannedWarningDialog({
                            continueDealWithFoundObject(barcode, entityObject, true)
                            decideInputMethod()
                        }, {
                            decideInputMethod()
                        })
                    } else {
                        if (barcodeEntities.object_count > 0 && !barcodeEntities.isItemExistInAudit) {
                            isNewItem = true
                            createNewItemFoundNotMatchingFilterDialog {
                                if (it) {
                                    continueDealWithFoundObject(barcode, entityObject, true)
                                } else {
                                    decideInputMethod()
                                }
                            }
                        } else {
                            continueDealWithFoundObject(barcode, entityObject, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for a new scan. It saves the barcode and manual flag, then starts the lookup on
     * the first audit entity. getEntityIds must not be empty or indexing fails.
     */
    fun executeSearchBarcodeEntities(barcode: String, isManual: Boolean) {
        this.barcode = barcode
        AuditPerformHelper.isManual = isManual
        val firstEntityId = auditModel.getEntityIds()[0]
        val hasAuditFields = auditModel.audit.auditEntitiesAttribute.any { it.auditFieldsAttributes.size > 0 }
        val individualAudit = auditModel.audit.individualAudit
        loadEntityMetaData(firstEntityId, hasAuditFields, individualAudit)
    }

    /**
     * Builds a comment dialog in code and hands the entered text to the callback. Save is rebound
     * after show so an empty comment keeps the dialog open with a toast instead of the default
     * dismissal. Input is limited to 240 characters.
     */
    fun gotoLeaveCommentForExistingButNotMatchingObject(callback: (String) -> Unit) {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        val titleTextView = TextView(context)
        titleTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        titleTextView.text = "Enter Comment"
        titleTextView.setTextColor(context!!.resources.getColor(android.R.color.black))
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleTextView.gravity = Gravity.CENTER

        val commentEditText = EditText(context)
        commentEditText.hint = "Input comment"
        UIUtil.setEditTextMaxLength(commentEditText, 240)
        commentEditText.setLines(5)
        commentEditText.setTextColor(context.resources.getColor(R.color.gray_1))
        commentEditText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        commentEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        commentEditText.gravity = Gravity.CENTER

        linearLayout.addView(titleTextView)
        linearLayout.addView(commentEditText)

        val alertDialog = AlertDialog.Builder(activity).setView(linearLayout).setPositiveButton("Save") { _, _ -> }.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }.show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (TextUtils.isEmpty(commentEditText.text.toString())) {
                MyToast.show(activity, "Please input a comment.", Toast.LENGTH_SHORT)
            } else {
                callback(commentEditText.text.toString())
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Same comment dialog, but a non-empty comment is saved directly as a custom record for this
     * barcode, marked as not existing in the audit.
     */
    fun gotoLeaveCommentForNewEntry(barcode: String) {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        val titleTextView = TextView(context)
        titleTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        titleTextView.text = "Enter Comment"
        titleTextView.setTextColor(context!!.resources.getColor(android.R.color.black))
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleTextView.gravity = Gravity.CENTER

        val commentEditText = EditText(context)
        commentEditText.hint = "Input comment"
        UIUtil.setEditTextMaxLength(commentEditText, 240)
        commentEditText.setLines(5)
        commentEditText.setTextColor(context.resources.getColor(R.color.gray_1))
        commentEditText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        commentEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        commentEditText.gravity = Gravity.CENTER

        linearLayout.addView(titleTextView)
        linearLayout.addView(commentEditText)

        val alertDialog = AlertDialog.Builder(activity).setView(linearLayout).setPositiveButton("Save") { _, _ -> }.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }.show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (TextUtils.isEmpty(commentEditText.text.toString())) {
                MyToast.show(activity, "Please input a comment.", Toast.LENGTH_SHORT)
            } else {
                saveNewItemWithComment(barcode, commentEditText.text.toString(), false)
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Runs when the detail screen returns, and does nothing for a null event. It chooses in order:
     * replace when a replace flag is set, replace the custom record when the barcode has one,
     * otherwise add a new entry if the object id, entity id and barcode are present. Input always
     * resumes afterwards.
     */
    fun onEventBackFromDetail(event: AuditEntityDetailFragment.BackFromDetail?) {
        if (event != null) {
            val existsReplaceBarcodeInCustomRecords = auditModel.existsBarcodeInCustomRecords(event.barcode)
            if (isReplaceEntity || isReplaceUnlistedEntity) {
                replaceAuditEntry(auditModel.getExpandedObjectAuditId(event.entityObject.id, event.entityObject.entityId), barcode, event.entityObject.entityId, event.entityObject)
            } else {
                // The existence check uses the event's barcode, while the lookup below and the
                // entry use the helper's barcode from the current scan.
                if (existsReplaceBarcodeInCustomRecords) {
                    val auditExpandedCustomRecord = auditModel.getCustomRecordAudit(barcode)
                    if (auditExpandedCustomRecord != null) {
                        replaceAuditEntry(auditExpandedCustomRecord.id, barcode, auditExpandedCustomRecord.entityId ?: event.entityObject.entityId, event.entityObject)
                    }
                } else {
                    if (event.entityObject.id != null && event.entityObject.entityId != null && !TextUtils.isEmpty(event.barcode)) {
                        addAuditEntry(event.barcode, event.entityObject.entityId, event.entityObject, isNewItem, true)
                    }
                }
            }
            decideInputMethod()
        }
    }
}
