/*
 * Lets the user pick filter fields and their values for an entity, then hands the picks back over
 * the EventBus. loadFields asks NewAuditPresenter for fields, keeps those with values, and links
 * them into up to three levels, so only top-level entries reach setFieldList. Choosing a field
 * opens NewFieldValueSelectorDialog, whose reply comes back as a FieldValueMessage or
 * CancelFieldValueMessage, while the parent and child selector dialogs answer through the two
 * listener callbacks. Each path rewrites selectedItems and isSelected and then adds the field to
 * or removes it from selectedFields. Events arrive only between register in onCreate and
 * unregister in onDestroy, and the continue button posts a copy of selectedFields and finishes.
 */
package com.drarovo.audit.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.drarovo.R
import com.drarovo.audit.dialog.ChildSelectorDialog
import com.drarovo.audit.dialog.NewFieldValueSelectorDialog
import com.drarovo.audit.dialog.ParentChildSelectorDialog
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.data.model.PermissionField
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dao.Field
import com.drarovo.sdk.util.Utils
import com.drarovo.ui.EntityManager
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class AuditFilterFieldsActivity : AuditFieldsActivity(),
    ChildSelectorDialog.OnChildFragmentToActivityInteractionListener,
    ParentChildSelectorDialog.OnParentFragmentToActivityInteractionListener {

    /**
     * Passed as a string as the limit argument of every filter-field request.
     */
    private var limit = "50"

    /**
     * Flat pool of every fetched field with at least one value; it is searched when the levels are
     * linked.
     */
    val fields = ArrayList<PermissionField>()
    /**
     * Top-level entries shown in the list. Nested levels are reached only through
     * parentPermissionField and childPermissionField, and the selector callbacks match and replace
     * entries here by id.
     */
    val groupdFields = ArrayList<PermissionField>()

    override fun setupHeader() {
        // do nothing
    }

    override fun getLayoutId(): Int {
        return R.layout.new_audit_filter_fields_activity
    }

    override fun loadFields(searchTerm: String?) {
        // Results replace the contents of fields and groupdFields; both lists are cleared before
        // adding.
        NewAuditPresenter.executeGetFilterFields(this, true, entityId, searchTerm, limit) { fieldList ->
            if (fieldList != null) {
                fields.clear()
                groupdFields.clear()
                for (field in fieldList) {
                    // Fields with null or empty values are dropped, so they can be neither shown
                    // nor linked.
                    if (field.values != null && field.values.isNotEmpty()) {
                        var pf = PermissionField(field, Utils.parseLong(entityId))
                        fields.add(pf)
                    }
                }

                //RECREATE HIERARCHY
                for (field in fields) {
                    // A top-level parent gets up to two linked levels. Example: A (parent, no
                    // parentId), B (parent, parentId A) and C (parentId B) give one entry A, with
                    // parentPermissionField B and childPermissionField C. If several fields name
                    // the same parent, the last one in fields wins.
                    if (field.parent && TextUtils.isEmpty(field.parentId)) {
                        //GET PARENT
                        for (f in fields) {
                            if (field.id == f.parentId) {
                                field.parentPermissionField = f
                            }
                        }

                        //GET CHILD
                        if (field.parentPermissionField != null && field.parentPermissionField.parent) {
                            for (f in fields) {
                                if (field.parentPermissionField.id == f.parentId) {
                                    field.childPermissionField = f
                                }
                            }
                        }

                        groupdFields.add(field)
                        continue
                    }

                    // Fields that have a parentId pass neither test, so they appear only as linked
                    // levels and never as list entries.
                    if (!field.parent && TextUtils.isEmpty(field.parentId)) {
                        groupdFields.add(field)
                    }
                }

                setFieldList(groupdFields)
            }
        }
    }

    /**
     * A newly checked field is added first so that the dialog's reply finds it in selectedFields,
     * since onEvent updates only fields already there. The dialog opens whether the box was
     * checked or unchecked.
     */
    override fun onFieldSelected(field: PermissionField, isSelected: Boolean) {
        if (isSelected) {
            addField(field)
        }

        openFieldValueSelector(field)
    }

    open fun openFieldValueSelector(field: PermissionField) {
        // Without the entity no dialog can be built, so only a toast is shown and the selection is
        // left unchanged.
        val entity = EntityManager.getEntity(entityId)
        if (entity != null) {
            // The request code in the dialog is what lets onEvent tell this reply apart from other
            // value-dialog replies.
            val dialog = NewFieldValueSelectorDialog.newInstance(
                CreateAuditFragment.FILTER_FIELDS_VALUE_REQUEST_CODE,
                entity,
                field, true
            )
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            dialog.show(ft, NewFieldValueSelectorDialog::class.java.simpleName)
        } else {
            Toast.makeText(this, "Entity does not exists", Toast.LENGTH_SHORT).show()
        }
    }

    //=========================================================================
    // EVENT BUS SUBSCRIBERS
    //=========================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: NewFieldValueSelectorDialog.FieldValueMessage?) {

        if (message == null) {
            return
        }

        if (message.requestCode == CreateAuditFragment.FILTER_FIELDS_VALUE_REQUEST_CODE) {
            // The loop runs over a copy because removeField changes selectedFields inside it;
            // iterating the live list while it changes would fail.
            for (selectedField in ArrayList(selectedFields)) {
                if (selectedField.id == message.field.id) {

                    //RESET child and parent fields if selected

                    if (selectedField.childPermissionField != null && selectedField.childPermissionField.isSelected && selectedField.childPermissionField
                            .selectedItems.size > 0
                    ) {
                        // A confirmed pick drops the picks of both linked levels. The cancel path
                        // below leaves them alone.
                        selectedField.childPermissionField.isSelected = false
                        selectedField.childPermissionField.selectedItems.clear()
                    }

                    if (selectedField.parentPermissionField != null && selectedField.parentPermissionField.isSelected && selectedField.parentPermissionField
                            .selectedItems.size > 0
                    ) {
                        selectedField.parentPermissionField.isSelected = false
                        selectedField.parentPermissionField.selectedItems.clear()
                    }

                    // The items are copied into a new list. An empty pick unselects the field and
                    // takes it out of selectedFields.
                    selectedField.selectedItems = ArrayList(message.selectedItems)
                    selectedField.isSelected = selectedField.selectedItems.isNotEmpty()

                    if (selectedField.isSelected) {
                        addField(selectedField)
                    } else {
                        removeField(selectedField)
                    }
                }
            }
            // The list and the chips are refreshed once, after all matches are handled.
            adapter.notifyDataSetChanged()
            updateFieldChips()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: NewFieldValueSelectorDialog.CancelFieldValueMessage) {

        // Same as the confirm path, except that linked levels keep their picks.
        if (message.requestCode == CreateAuditFragment.FILTER_FIELDS_VALUE_REQUEST_CODE) {
            for (selectedField in ArrayList(selectedFields)) {
                if (selectedField.id == message.field.id) {
                    selectedField.selectedItems = ArrayList(message.selectedItems)
                    selectedField.isSelected = selectedField.selectedItems.isNotEmpty()

                    if (selectedField.isSelected) {
                        addField(selectedField)
                    } else {
                        removeField(selectedField)
                    }
                }
            }
            adapter.notifyDataSetChanged()
            updateFieldChips()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register as a subscriber
        EventBus.getDefault().register(this)

        setTitle(getString(R.string.select_filters_title))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregister
        EventBus.getDefault().unregister(this)
    }

    /**
     * Removes only the last entry whose id matches pf's. It removes the stored object, so it also
     * works when pf is a different instance with the same id.
     */
    override fun removeField(pf: PermissionField) {
        // Find the selected field with the same id and remove it
        var removePf: PermissionField? = null
        for (permissionField in selectedFields) {
            if (permissionField.id == pf.id) {
                removePf = permissionField
            }
        }

        if (removePf != null) {
            selectedFields.remove(removePf)
        }
    }

    override fun setupContinueButton() {
        root_view.requestFocus()
        continueToAuditSummary.setOnClickListener {

            if (entityId != null) {
                // The posted list is new but holds the same field objects, so later changes to
                // selectedFields don't alter it, while edits to the fields themselves do.
                val tempList = ArrayList<PermissionField>()
                for (f1 in selectedFields) {
                    tempList.add(f1)
                }
                val event = EventMessage(requestCode, entityId!!, tempList)
                EventBus.getDefault().post(event)
            }
            // The activity closes even when entityId is null, and in that case nothing is posted.
            finish()
        }
    }

    override fun messageFromChildFragmentToActivity(
        requestCode: Int,
        selectedChild: ArrayList<EntityObject>,
        selectedParent: ArrayList<EntityObject>,
        selectedGrandParentItems: ArrayList<Any>,
        grandParentField: PermissionField
    ) {

        // Applies the child selector's result to all three levels of the matching top-level entry.
        // The entry must already hold both linked levels from loadFields, since they are used
        // without null checks.
        if (requestCode == CreateAuditFragment.FILTER_CHILD_FIELDS_VALUE_REQUEST_CODE) {
            for (i in groupdFields.indices) {
                val field = groupdFields[i]
                if (field.id == grandParentField.id) {
                    grandParentField.selectedItems = ArrayList(selectedGrandParentItems)
                    grandParentField.isSelected = grandParentField.selectedItems.isNotEmpty()

                    // Clearing before reassigning also empties the old list object for anything
                    // else that still holds it.
                    field.parentPermissionField.selectedItems.clear()
                    field.parentPermissionField.selectedItems = ArrayList(selectedParent)
                    field.parentPermissionField.isSelected =
                        field.parentPermissionField.selectedItems.isNotEmpty()

                    field.childPermissionField.selectedItems.clear()
                    field.childPermissionField.selectedItems = ArrayList(selectedChild)
                    field.childPermissionField.isSelected =
                        field.childPermissionField.selectedItems.isNotEmpty()

                    // Only the top-level field goes into or out of selectedFields. The levels
                    // below are reached through its links.
                    if (grandParentField.isSelected) {
                        addField(grandParentField)
                    } else {
                        removeField(grandParentField)
                    }

                    // The list entry is replaced by the passed grandParentField, which then
                    // carries the selection into setFieldList.
                    groupdFields[i] = grandParentField
                }
            }

            setFieldList(groupdFields)
        }
    }

    override fun messageFromParentFragmentToActivity(
        closeParentChild: Boolean,
        requestCode: Int,
        selectedGrandParent: ArrayList<Any>,
        selectedParent: ArrayList<EntityObject>,
        grandParentField: PermissionField
    ) {

        // Request code 7 comes from the parent selector. With closeParentChild the child's
        // selection is kept.
        if (requestCode == CreateAuditFragment.FILTER_PARENT_FIELDS_VALUE_REQUEST_CODE) {

            //IF CHECKED THEN REPLACE PREVIOUS
            for (i in groupdFields.indices) {
                val field = groupdFields[i]
                if (field.id == grandParentField.id) {
                    //RESET CHILD ONLY IF HIERARCHY
                    if (!closeParentChild) {
                        if (field.childPermissionField != null && field.childPermissionField.isSelected && field.childPermissionField
                                .selectedItems.size > 0
                        ) {
                            field.childPermissionField.isSelected = false
                            field.childPermissionField.selectedItems.clear()
                        }
                    }

                    // The parent level must be present, since it is used without a null check. Its
                    // flag follows selectedParent, so an empty list clears it.
                    field.parentPermissionField.selectedItems.clear()
                    field.parentPermissionField.selectedItems = ArrayList(selectedParent)
                    field.parentPermissionField.isSelected =
                        field.parentPermissionField.selectedItems.isNotEmpty()

                    grandParentField.selectedItems = ArrayList(selectedGrandParent)
                    grandParentField.isSelected = grandParentField.selectedItems.isNotEmpty()

                    if (grandParentField.isSelected) {
                        addField(grandParentField)
                    } else {
                        removeField(grandParentField)
                    }

                    groupdFields[i] = grandParentField
                }
            }
            setFieldList(groupdFields)
        }
    }

    /**
     * Every field passes this check here.
     */
    override fun isFieldAllowed(field: Field): Boolean {
        return true
    }

}
