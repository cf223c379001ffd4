/*
 * Shows an entity's fields as radio buttons so the user can pick one as the display field.
 * newInstance packs the entity id, entity key and preselected field id into arguments, and
 * populateWithEntities copies them into the three shared properties before anything else reads
 * them. getEntityFields finds the entity in EntityManager, and if it has no cached fields it
 * fetches the entity through ApiWebService first. openDisplayFieldDialog then filters the fields,
 * wraps them as PermissionField objects and adds one button per field to entitiesGroup. Picking a
 * button posts the PermissionField on EventBus and closes the dialog.
 */
package com.drarovo.audit.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.drarovo.R
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.data.model.PermissionField
import com.drarovo.sdk.ApiWebService
import com.drarovo.sdk.constants.CategoryFieldTypes
import com.drarovo.sdk.constants.CategoryFieldTypes.FIELD_RETURN_TYPE
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.data.dao.Field
import com.drarovo.sdk.util.LogService
import com.drarovo.sdk.webservice.calls.callback.Callback
import com.drarovo.ui.EntityManager
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.MaterialProgressFactory
import com.drarovo.utils.DialogFactory
import com.drarovo.utils.PermissionUtil
import org.greenrobot.eventbus.EventBus

class DisplayFieldSelectorDialog : GroupSelectorDialog() {
    /**
     * These three stay empty strings until populateWithEntities reads the arguments, and the later
     * steps all read them from here.
     */
    var entityId = ""
    var selectedFieldId = ""
    var entityKey = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        val header: String = this.getString(R.string.choose_display_field)
        setTitle(header)
        return view
    }

    override fun populateWithEntities() {
        // A missing argument, or a Bundle with no arguments at all, falls back to an empty string
        // instead of null.
        entityId = arguments?.getString("ENTITY_ID", "") ?: ""
        selectedFieldId = arguments?.getString("SELECTED_FIELD_ID", "") ?: ""
        entityKey = arguments?.getString("ENTITY_KEY", "") ?: ""
        getEntityFields(entityId)
    }

    /**
     * A null list gives an empty list. When entityKey is set, the fields go through PermissionUtil
     * filtered by the user access rules for that key. Otherwise every field is wrapped unfiltered.
     * Either way, the caller gets a new ArrayList.
     */
    private fun attachPermissionsToFields(fields: List<Field>?): ArrayList<PermissionField> {
        fields ?: run {
            return ArrayList()
        }
        val saFields: MutableList<PermissionField>
        saFields = if (!TextUtils.isEmpty(entityKey)) {
            PermissionUtil.getFilteredPermissioFields(
                fields,
                UiTemplateData.getAllSettings().userAccessRuleList,
                entityKey
            )
        } else {
            val fieldList = java.util.ArrayList<PermissionField>()
            for (f in fields) {
                val saF = PermissionField(f)
                fieldList.add(saF)
            }
            fieldList
        }
        return ArrayList(saFields)
    }

    override fun pusblishSelection(selectedItem: Any) {
        // The cast holds because setFieldList tags every button with a PermissionField. The event
        // is posted before dismiss, so subscribers get it while the dialog still exists.
        EventBus.getDefault().post(selectedItem as PermissionField)
        dismiss()
    }

    /**
     * Each entity whose id matches ignoring case is handled. If its fields are cached, the list
     * opens at once; otherwise the list opens only from the fetch callback. An
     * InvalidUserSessionException from EntityManager shows a restart warning.
     */
    private fun getEntityFields(id: String) {
        try {
            val sdkEntities = EntityManager.getAllEntities()
            val entityName = EntityManager.getEntityNameById(id)
            for (entity in sdkEntities) {
                if (entity.id.equals(id,true)) {
                    val fields = entity.fields
                    // Fields count as missing when they are null or empty, and only then does the
                    // entity get fetched from the server.
                    if (fields == null || fields.size <= 0) {
                        ApiWebService.Entities.executeGetEntity(
                            true,
                            id,
                            object : Callback<Entity>() {
                                override fun getApplicationContext(): Context? {
                                    return context
                                }

                                override fun showProgress(show: Boolean) {
                                    if (show) MaterialProgressFactory.show(
                                        applicationContext,
                                        "Loading  $entityName Details"
                                    ) else MaterialProgressFactory.hide()
                                }

                                override fun onError(errorMessage: String, actionId: Int) {
                                    DialogFactory.showError(applicationContext, errorMessage)
                                }

                                override fun onLoadDone(success: Boolean, Result: Entity?) {
                                    if (Result != null && Result.id != null && !TextUtils.isEmpty(
                                            Result.id
                                        )
                                    ) {
                                        // Finds the last cached entity whose id matches the result
                                        // ignoring case, replaces it and stores the list again, so
                                        // getAllFieldsForEntity later sees the fetched fields. For
                                        // example, cached ids [a, B, c] and a result id "b" give
                                        // index 1.
                                        val size = sdkEntities.size
                                        var selectedEntityIndex = -1
                                        for (i in 0 until size) {
                                            if (sdkEntities[i].id.equals(Result.id,true)) {
                                                selectedEntityIndex = i
                                            }
                                        }
                                        if (selectedEntityIndex != -1) {
                                            sdkEntities[selectedEntityIndex] = Result
                                            EntityManager.setAllEntities(sdkEntities)
                                        }
                                        // The field types are set up again for the whole list even
                                        // when no cached entity matched.
                                        CategoryFieldTypes.initEntityFields(context, sdkEntities)
                                    }
                                    // This runs even when the fetch fails or returns no id. The
                                    // list is then built from whatever fields are already cached,
                                    // unless the dialog was closed while the entity loaded.
                                    if (!isAdded) return
                                    try {
                                        openDisplayFieldDialog()
                                    } catch (e: InvalidUserSessionException) {
                                        LogService.err(
                                            "Display Fields Error",
                                            "error while trying to navigate to default entity list " + e.stackTrace.contentToString()
                                        )
                                    }
                                }
                            })
                    } else {
                        openDisplayFieldDialog()
                    }
                }
            }
        } catch (e: InvalidUserSessionException) {
            LogService.err(DisplayFieldSelectorDialog::class.java.simpleName, e.message, e)
            DialogFactory.showError(activity, "Restart application to load entities.", "Warning")
        }
    }

    /**
     * Keeps only fields the user may edit and drops seven computed or system types, compared
     * ignoring case, so a type written "createdatfield" is dropped too. The rest are wrapped with
     * permissions and turned into buttons.
     */
    internal fun openDisplayFieldDialog() {
        try {
            val sdkFields = EntityManager.getAllFieldsForEntity(entityId)
            val fieldList = ArrayList<Field>()
            for (field in sdkFields!!) {
                if (fieldHasEditPermission(field) &&
                    !field.type.equals(FIELD_RETURN_TYPE.CreatedAtField.toString(),true) &&
                    !field.type.equals(FIELD_RETURN_TYPE.DateCalculationField.toString(),true) &&
                    !field.type.equals(FIELD_RETURN_TYPE.UserStampField.toString(),true) &&
                    !field.type.equals(FIELD_RETURN_TYPE.TimeZoneField.toString(),true) &&
                    !field.type.equals(FIELD_RETURN_TYPE.UpdatedAtField.toString(),true) &&
                    !field.type.equals(FIELD_RETURN_TYPE.CalculationField.toString(),true) &&
                    !field.type.equals(FIELD_RETURN_TYPE.NumericCalculationField.toString(),true)
                ) {
                    fieldList.add(field)
                }
            }
            val draroVoFields: List<PermissionField> = attachPermissionsToFields(fieldList)
            setFieldList(draroVoFields)
        } catch (e: InvalidUserSessionException) {
            LogService.err(DisplayFieldSelectorDialog::class.java.simpleName, e.message, e)
            DialogFactory.showError(activity, "Restart application to load entities.", "Warning")
        }
    }

    private fun setFieldList(fields: List<PermissionField?>) {
        for (f in fields) {
            // The button is inflated with entitiesGroup as parent but not attached, so it gets the
            // group's layout params and is then added once by addView.
            val button  = LayoutInflater.from(activity).inflate(R.layout.new_audit_entity_radio_button,entitiesGroup,false)
            val fieldButton =  button as AppCompatRadioButton
            fieldButton.setTag(f)
            // A generated id keeps each button's id unique, which lets the radio group track which
            // one is checked.
            fieldButton.setId(View.generateViewId())
            fieldButton.setText(f?.name)
            fieldButton.isChecked = false
            // The match is case-sensitive. A null entry gives a null id, which never equals the
            // string.
            if (f?.id.equals(selectedFieldId)) {
                fieldButton.isChecked = true
            }
            entitiesGroup.addView(fieldButton)
        }
    }

    private fun fieldHasEditPermission(field: Field): Boolean {
        // Whether a field may be edited depends on the entity key and the field's own key, not its
        // id.
        return PermissionUtil.isEntityFieldEditable(entityKey, field.key)
    }

    companion object {
        /**
         * Arguments are set only when entityId is not null, so a null entityId leaves all three
         * properties empty in populateWithEntities.
         */
        fun newInstance(entityId: String?, entityKey: String?, selectedFieldId: String?): GroupSelectorDialog {
            val groupSelectorDialog: GroupSelectorDialog = DisplayFieldSelectorDialog()
            if (entityId != null) {
                val args = Bundle()
                args.putString("ENTITY_ID", entityId)
                args.putString("ENTITY_KEY", entityKey)
                args.putString("SELECTED_FIELD_ID", selectedFieldId)
                groupSelectorDialog.setArguments(args)
            }
            return groupSelectorDialog
        }
    }
}
