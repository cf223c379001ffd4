/*
 * Shows one editable input for each permission field passed in the launching intent, lets the user
 * fill or pick values, checks that every field has a value, and hands the edited list back over
 * EventBus. onCreate reads the extras, and loadFields builds a view for each field through
 * FieldFactory and records it in fieldViews under the field key. List-type fields become choosers
 * that open NewFieldValueSelectorDialog. Answers from that dialog and from the parent and child
 * selector dialogs come back through EventBus events and listener callbacks, which change
 * selectedFields and the chooser's label. The continue button copies view values into the fields,
 * validates them, posts an EventMessage and finishes. The activity is registered on EventBus from
 * the end of onCreate until continue succeeds or the activity is destroyed.
 */
package com.drarovo.audit.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.drarovo.R
import com.drarovo.audit.dialog.ChildSelectorDialog
import com.drarovo.audit.dialog.NewFieldValueSelectorDialog
import com.drarovo.audit.dialog.ParentChildSelectorDialog
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.data.model.PermissionField
import com.drarovo.sdk.constants.CategoryFieldTypes
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dao.Field
import com.drarovo.sdk.util.FieldUtils
import com.drarovo.sdk.util.LogService
import com.drarovo.ui.EntityManager
import com.drarovo.ui.widgets.fields.ApUserField
import com.drarovo.ui.widgets.fields.FieldView
import com.drarovo.ui.widgets.fields.NewListChooserField
import com.drarovo.ui.widgets.fields.factory.FieldFactory
import com.drarovo.ui.widgets.fields.impl.FieldEntity
import com.drarovo.utils.PermissionUtil
import com.google.android.material.button.MaterialButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives selection results directly from the parent and child selector dialogs through the two
 * listener interfaces. Results from the field value dialog arrive through the EventBus subscribers
 * further down.
 */
class AuditFieldsWithValueActivity : AppCompatActivity(),
    ChildSelectorDialog.OnChildFragmentToActivityInteractionListener,
    ParentChildSelectorDialog.OnParentFragmentToActivityInteractionListener {

    /**
     * Comes from the ENTITY_KEY extra and is used only by the edit-permission check in
     * isFieldAllowed.
     */
    private var entityKey: String? = null

    lateinit var toolbar: Toolbar
    lateinit var newAuditFieldsContainer: LinearLayout
    lateinit var saveAndContinue: MaterialButton

    private var entityId: String? = null
    /**
     * Holds the fields being edited. The selector callbacks change its elements in place or
     * replace them, and continue sends a copy of this list back.
     */
    private var selectedFields: ArrayList<PermissionField> = ArrayList()
    /**
     * Read from the REQUEST_CODE extra, with -1 when it is absent, and returned unchanged in the
     * posted EventMessage.
     */
    private var requestCode = -1
    /**
     * Keyed by field key. If two fields share a key, the later view replaces the earlier one here,
     * although both stay in the container.
     */
    private val fieldViews = HashMap<String, FieldView<*>>()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView. Requesting a window feature after the content is set
        // throws an AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        // Portrait is forced only below Android O. On newer versions this code does not change the
        // orientation, and the SuppressLint annotation silences the lint check about locking it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.new_audit_auto_fields_activity)
        initView()
        title = getString(R.string.input_field_values)
        setSupportActionBar(toolbar)
        // The double-bang is safe to rely on because setSupportActionBar has just installed the
        // toolbar. The up button is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The click listener reads selectedFields and fieldViews only when the button is tapped,
        // so it can be attached before the extras are loaded.
        setupContinueButton()

        entityId = intent?.extras?.getString("ENTITY_ID")
        // The unchecked cast falls back to an empty list when the extra is missing or has another
        // type. In that case no views are built, and continue posts an empty list.
        selectedFields = intent?.extras?.getSerializable("ENTITY_FIELDS") as? ArrayList<PermissionField>
            ?: ArrayList()
        entityKey = intent?.extras?.getString("ENTITY_KEY")
        requestCode = intent?.extras?.getInt("REQUEST_CODE", -1) ?: -1

        // Views are built before registering on EventBus, so any event that is handled finds
        // fieldViews already filled.
        loadFields()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        toolbar = findViewById(R.id.toolbar)
        newAuditFieldsContainer = findViewById(R.id.newAuditFieldsContainer)
        saveAndContinue = findViewById(R.id.saveAndContinue)
    }

    private fun isFieldAllowed(field: Field): Boolean {
        // Asks PermissionUtil whether the field is editable for the key given in the ENTITY_KEY
        // extra.
        return PermissionUtil.isEntityFieldEditable(entityKey, field.key)
    }

    private fun isFieldListType(field: Field): Boolean {
        // Matches five return types, ignoring case. Any of them is shown as a list chooser, and
        // its value comes from dialog selections rather than typed input.
        return field.type.equals(
            CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString(),
            ignoreCase = true
        ) ||
                field.type.equals(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString(),
                    ignoreCase = true
                ) ||
                field.type.equals(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString(),
                    ignoreCase = true
                ) ||
                field.type.equals(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString(),
                    ignoreCase = true
                ) ||
                field.type.equals(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString(),
                    ignoreCase = true
                )
    }

    private fun isFieldMultipleSelect(field: Field): Boolean {
        // Matches a subset of the list types and tells the selector dialog whether to allow more
        // than one pick.
        return field.type.equals(
            CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString(),
            ignoreCase = true
        ) ||
                field.type.equals(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString(),
                    ignoreCase = true
                )
    }

    private fun loadFields() {
        val factory = FieldFactory()
        // The lambda parameter hides the entityKey property, so views get the key of the entity
        // looked up by entityId. If that lookup or its key is null, no view is added.
        EntityManager.getEntity(entityId)?.key?.let { entityKey ->
            selectedFields.forEach { selectedField ->
                val fieldView = createFieldView(selectedField, factory, entityKey)
                // A null result means creation failed before a view was assigned, and that field
                // is skipped.
                fieldView?.let { newAuditFieldsContainer.addView(it) }
            }
        }
    }

    private fun createFieldView(
        field: PermissionField,
        factory: FieldFactory,
        entityKey: String
    ): FieldView<*>? {
        var fieldView: FieldView<*>? = null
        try {
            // List types are forced to the NewListChooserField view type so that every one of them
            // gets the same dialog-driven picker.
            fieldView = if (isFieldListType(field)) {
                factory.getFieldView(
                    this, FieldEntity(field),
                    CategoryFieldTypes.FIELD_RETURN_TYPE.NewListChooserField.toString(), false, false
                )
            } else {
                factory.getFieldView(this, FieldEntity(field))
            }
            fieldView.tag = field.id
            fieldView.setExtraDetails(field.extraDetails)
            fieldView.setDisableMe(field.disableMe)
            fieldView.setParentField(field.parentField)
            fieldView.setEntityKey(entityKey)
            fieldView.permissionLevel = field.permission
            fieldView.setDisableMe(field.disableMe)
            fieldView.setFieldEnabled(true, true)
            // Builds the title from up to three names. For example, "Region" with parent "City"
            // and child "Site" gives "Region/City/Site". A child without a parent gives just
            // "Region".
            val title = if (field.parentPermissionField != null && field.childPermissionField != null) {
                field.name + "/" + field.parentPermissionField.name + "/" + field.childPermissionField.name
            } else if (field.parentPermissionField != null) {
                field.name + "/" + field.parentPermissionField.name
            } else {
                field.name
            }

            fieldView.initializeFields()
            fieldView.title.text = title
            if (fieldView is NewListChooserField) {
                // Tapping a chooser opens the value selector for this exact field object.
                fieldView.setClickListener { openFieldValueSelector(field) }
            }
            // The view is mapped before its value is written. If the value step throws, the view
            // is still returned, mapped and added, with only its value missing.
            fieldViews[field.key] = fieldView!!
            if (isFieldListType(field)) {
                (fieldView as NewListChooserField).updateFieldValue(field.selectedNameValues)
            } else {
                val typeFormat = field.type
                val fieldReturnType =
                    CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(typeFormat)
                // Converts the stored selectedValue into the Java type that matches the field's
                // return type before the view displays it.
                val updateData = FieldUtils.getFieldValue(
                    field.selectedValue, fieldReturnType.typeClass
                )
                fieldView.updateFieldValue(updateData)
                fieldView.updateUIValue()
            }
        } catch (e: Exception) {
            // Every exception is logged and the method returns whatever fieldView held at that
            // point, which may be null.
            Log.e("AuditFieldsWithValue", e.message, e)
        }
        return fieldView
    }

    private fun openFieldValueSelector(field: PermissionField) {
        // The entity is looked up again on each tap. If it is missing, a toast is shown and no
        // dialog opens.
        val entity = EntityManager.getEntity(entityId)
        if (entity != null) {
            // This request code is what lets onEvent(FieldValueMessage) recognise the answer as
            // belonging to this screen.
            NewFieldValueSelectorDialog.newInstance(
                CreateAuditFragment.UPDATE_FIELDS_VALUE_REQUEST_CODE,
                entity, field, isFieldMultipleSelect(field), true
            ).show(
                supportFragmentManager.beginTransaction(),
                NewFieldValueSelectorDialog::class.java.simpleName
            )
        } else {
            Toast.makeText(this, "Entity does not exists", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupContinueButton() {
        saveAndContinue.setOnClickListener {
            // Copies only the list. The elements are the same PermissionField objects, so the
            // writes below also change the elements of selectedFields.
            val updatedFields = ArrayList<PermissionField>(selectedFields)
            updatedFields.forEach {
                val fieldView = fieldViews[it.key]
                if (fieldView != null) {
                    // ApUserField contributes its raw value, and other plain inputs contribute
                    // their string form. Choosers are skipped because their data already lives in
                    // selectedItems, set by the dialog events.
                    if (fieldView is ApUserField) {
                        it.selectedValue = fieldView.value
                    } else if (fieldView !is NewListChooserField) {
                        it.selectedValue = fieldView.valueAsString
                    }
                }
            }

            // Each failing field overwrites the message, so only the last missing field is named
            // in the toast.
            var message = ""
            updatedFields.forEach {
                val fieldView: FieldView<*>? = fieldViews[it.key]
                if (fieldView != null) {
                    // Choosers pass this first test. Other fields need a non-blank selectedValue,
                    // so a value of "  " trims to empty and fails.
                    if (fieldView !is ApUserField && fieldView is NewListChooserField || (it.selectedValue != null && !TextUtils.isEmpty(
                            it.selectedValue.toString().trim()
                        ))
                    ) {
                        // DO nothing
                    } else {
                        message = "Please provide value for " + it.name
                    }
                    // A chooser passes only if something was picked in its dialog.
                    if (fieldView is NewListChooserField) {
                        if (it.selectedItems.isEmpty()) {
                            message = "Please provide value for  " + it.name
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(message)) {
                // Unregistering here stops selector events from reaching this activity after the
                // values have been committed.
                EventBus.getDefault().unregister(this)
                // Without an entityId the activity finishes without posting any result.
                if (entityId != null) {
                    EventBus.getDefault().post(
                        AuditFieldsActivity.EventMessage(
                            requestCode,
                            entityId!!,
                            updatedFields
                        )
                    )
                }
                finish()
            } else {
                LogService.toast(this, message)
            }
        }
    }

    /**
     * Stores the child and parent picks on the matching field, then puts grandParentField,
     * carrying the grandparent picks, into that list slot. The field variable still points to the
     * previous element, so the label is built from that object.
     */
    override fun messageFromChildFragmentToActivity(
        requestCode: Int,
        selectedChild: ArrayList<EntityObject>,
        selectedParent: ArrayList<EntityObject>,
        selectedGrandParentItems: ArrayList<Any>,
        grandParentField: PermissionField
    ) {
        selectedFields.forEachIndexed { index, field ->
            if (field.id == grandParentField.id) {
                field.childPermissionField.selectedItems.clear()
                field.childPermissionField.selectedItems =
                    ArrayList<Any?>(selectedChild)
                field.childPermissionField.isSelected =
                    field.childPermissionField.selectedItems.isNotEmpty()
                field.parentPermissionField.selectedItems.clear()
                field.parentPermissionField.selectedItems =
                    ArrayList<Any?>(selectedParent)
                field.parentPermissionField.isSelected =
                    field.parentPermissionField.selectedItems.isNotEmpty()
                grandParentField.selectedItems = ArrayList<Any?>(selectedGrandParentItems)
                grandParentField.isSelected = grandParentField.selectedItems.isNotEmpty()
                selectedFields[index] = grandParentField
                var childSelectedValue = ""
                var parentSelectedValue = ""
                // Keeps only the last item's display name. Parents A and B give "B".
                for (item in field.parentPermissionField.selectedItems) {
                    parentSelectedValue = (item as EntityObject).displayName
                }
                for (child in field.childPermissionField.selectedItems) {
                    childSelectedValue = (child as EntityObject).displayName
                }
                val fieldView: FieldView<*>? = fieldViews[field.key]
                if (fieldView != null) {
                    // The label has three forms. Without a child it shows "names, parent". With a
                    // child but no parent it shows the names alone. With both, names "North",
                    // parent "Lyon" and child "Site 4" show "North, Lyon, Site 4".
                    if (TextUtils.isEmpty(childSelectedValue)) {
                        (fieldView as NewListChooserField).updateFieldValue(
                            field.selectedNameValues + ", " + parentSelectedValue
                        )
                    } else if (TextUtils.isEmpty(parentSelectedValue)) {
                        (fieldView as NewListChooserField).updateFieldValue(field.selectedNameValues)
                    } else {
                        (fieldView as NewListChooserField).updateFieldValue(
                            field.selectedNameValues + ", " + parentSelectedValue + ", " + childSelectedValue
                        )
                    }
                }
            }
        }
    }

    /**
     * When closeParentChild is false, any existing child selection is cleared because it depended
     * on the old parent. When it is true, the child is kept and its name is read for the label.
     */
    override fun messageFromParentFragmentToActivity(
        closeParentChild: Boolean,
        requestCode: Int,
        selectedGrandParent: ArrayList<Any>,
        selectedParent: ArrayList<EntityObject>,
        grandParentField: PermissionField
    ) {
        selectedFields.forEachIndexed { index, field ->
            if (field.id == grandParentField.id) {
                var childSelectedValue = ""
                var parentSelectedValue = ""
                if (closeParentChild.not()) {
                    if (field.childPermissionField != null) {
                        if (field.childPermissionField.isSelected && field.childPermissionField.selectedItems.size > 0) {
                            field.childPermissionField.isSelected = false
                            field.childPermissionField.selectedItems.clear()
                        }
                    }
                } else if (field.childPermissionField != null && field.childPermissionField.isSelected && field.childPermissionField.selectedItems.size > 0) {
                    for (child in field.childPermissionField.selectedItems) {
                        childSelectedValue = (child as EntityObject).displayName
                    }
                }
                // Replaces the parent selection with a new list, so the dialog's own list is not
                // shared with the field.
                field.parentPermissionField.selectedItems.clear()
                field.parentPermissionField.selectedItems =
                    ArrayList<Any?>(selectedParent)
                field.parentPermissionField.isSelected =
                    field.parentPermissionField.selectedItems.isNotEmpty()
                grandParentField.selectedItems = ArrayList<Any?>(selectedGrandParent)
                grandParentField.isSelected = grandParentField.selectedItems.isNotEmpty()
                selectedFields[index] = grandParentField
                for (item in field.parentPermissionField.selectedItems) {
                    parentSelectedValue = (item as EntityObject).displayName
                }
                val fieldView: FieldView<*>? = fieldViews[field.key]
                if (fieldView != null) {
                    if (TextUtils.isEmpty(childSelectedValue)) {
                        (fieldView as NewListChooserField).updateFieldValue(
                            field.selectedNameValues + ", " + parentSelectedValue
                        )
                    } else if (TextUtils.isEmpty(parentSelectedValue)) {
                        (fieldView as NewListChooserField).updateFieldValue(field.selectedNameValues)
                    } else {
                        (fieldView as NewListChooserField).updateFieldValue(
                            field.selectedNameValues + ", " + parentSelectedValue + ", " + childSelectedValue
                        )
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: NewFieldValueSelectorDialog.CancelFieldValueMessage) {
        // Only cancel events with request code 5 are handled, and all others are ignored. The
        // parent and child selections are kept and used to rebuild the label.
        if (message.requestCode == 5) {
            selectedFields.forEach {
                if (it.id == message.field.id) {
                    var childSelectedValue = ""
                    var parentSelectedValue = ""
                    if (it.childPermissionField != null && it.childPermissionField.isSelected && it.childPermissionField.selectedItems.size > 0) {
                        for (child in it.childPermissionField.selectedItems) {
                            childSelectedValue = (child as EntityObject).displayName
                        }
                    }
                    if (it.parentPermissionField != null && it.parentPermissionField.isSelected && it.parentPermissionField.selectedItems.size > 0) {
                        for (item in it.parentPermissionField.selectedItems) {
                            parentSelectedValue = (item as EntityObject).displayName
                        }
                    }
                    // Replaces the field's own picks with those carried by the cancel message.
                    // isSelected becomes true only if that list is non-empty.
                    it.selectedItems = ArrayList<Any?>(message.selectedItems)
                    it.isSelected = it.selectedItems.isNotEmpty()
                    val fieldView: FieldView<*>? = fieldViews[message.field.key]
                    if (fieldView != null) {
                        if (TextUtils.isEmpty(childSelectedValue)) {
                            (fieldView as NewListChooserField).updateFieldValue(
                                it.selectedNameValues + ", " + parentSelectedValue
                            )
                        } else if (TextUtils.isEmpty(parentSelectedValue)) {
                            (fieldView as NewListChooserField).updateFieldValue(it.selectedNameValues)
                        } else {
                            (fieldView as NewListChooserField).updateFieldValue(
                                it.selectedNameValues + ", " + parentSelectedValue + ", " + childSelectedValue
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button closes the screen without posting anything, so the caller receives no
        // edited fields.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: NewFieldValueSelectorDialog.FieldValueMessage?) {
        if (message != null) {
            if (message.requestCode == CreateAuditFragment.UPDATE_FIELDS_VALUE_REQUEST_CODE) {
                selectedFields.forEach {
                    if (it.id == message.field.id) {
                        // A new top-level pick invalidates the dependent selections, so the child
                        // and parent picks are cleared. The label then shows only the field's own
                        // names.
                        if (it.childPermissionField != null && it.childPermissionField.isSelected && it.childPermissionField.selectedItems.size > 0) {
                            it.childPermissionField.isSelected = false
                            it.childPermissionField.selectedItems.clear()
                        }
                        if (it.parentPermissionField != null && it.parentPermissionField.isSelected && it.parentPermissionField.selectedItems.size > 0) {
                            it.parentPermissionField.isSelected = false
                            it.parentPermissionField.selectedItems.clear()
                        }
                        it.selectedItems = ArrayList<Any?>(message.selectedItems)
                        it.isSelected = it.selectedItems.isNotEmpty()
                        val fieldView: FieldView<*>? = fieldViews[message.field.key]
                        if (fieldView != null) {
                            (fieldView as NewListChooserField).updateFieldValue(it.selectedNameValues)
                        }
                    }
                }
            }
        }
    }

}
