/*
 * Shows a full-screen list of values for one audit field, lets the user tick one value or several,
 * and reports the choice over EventBus. onCreate reads the arguments that newInstance stores and
 * copies the field's current selection into a working list and a snapshot. onCreateView wires the
 * buttons and search box, then loads the values either from the field itself or from
 * NewAuditPresenter, depending on the request code. loadList picks an adapter typed by the field
 * type, and its tick callbacks edit the working list. Save posts the working list, close posts the
 * snapshot, and continue passes the selection on to ParentChildSelectorDialog.
 */
package com.drarovo.audit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarovo.R
import com.drarovo.activities.users.UsersSearchView
import com.drarovo.audit.adapters.AuditFieldValuesAdapter
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.audit.utils.AuditPerformHelper
import com.drarovo.data.model.PermissionField
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.constants.CategoryFieldTypes
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dao.Status
import com.drarovo.sdk.util.Utils
import com.google.android.material.button.MaterialButton

import org.greenrobot.eventbus.EventBus

import java.io.Serializable

class NewFieldValueSelectorDialog : DialogFragment() {
    lateinit var entity: Entity
    lateinit var parentField: PermissionField
    /**
     * Starts as the same object as grandParentField, but a fetch can replace it with a newly built
     * PermissionField. grandParentField still supplies the header name and the type that loadList
     * checks.
     */
    lateinit var myField: PermissionField
    lateinit var grandParentField: PermissionField
    private val grandParentPermissionFields = arrayListOf<PermissionField>()
    private var localGrandParentSelected = arrayListOf<Any>()
    private var localParentSelected = arrayListOf<Any>()
    /**
     * Sent back in both messages. It also picks the fetch: 1 uses the filter-fields call,
     * UPDATE_FIELDS_VALUE_REQUEST_CODE uses the update-fields call, and any other code uses the
     * filter call only when searching.
     */
    private var requestCode = -1

    //multiSelection is used during selection of fieldValue, and user can select multiple items
    private var multiSelection = false

    // isParentChild is for differentiating parent or child field object editing
    private var isParentChild = true
    lateinit var selectedParentField: PermissionField
    /**
     * Holds values of one field type as Any. Every isSelected override casts each element to its
     * adapter's type, so the list must only ever hold items of that type.
     */
    private val selectedItems = arrayListOf<Any>()
    /**
     * Snapshot of the selection when the dialog opened. The close button posts it so a receiver
     * can put the earlier choice back.
     */
    private val originalSelectedItems = arrayListOf<Any>()
    private lateinit var fieldValueRecycler: RecyclerView
    private lateinit var fieldSearch: UsersSearchView
    private lateinit var headerLabel: AppCompatTextView
    private lateinit var tvNoResult: TextView

    private var search = ""
    /**
     * Passed to the presenter as a string page size on every fetch.
     */
    private var limit = "50"
    /**
     * Never reassigned, so the first load always sends an empty query.
     */
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate because a dialog style only takes effect before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // These casts throw if the dialog was built without the bundle that newInstance fills. The
        // keys here must match the ones used there.
        entity = arguments?.getSerializable("ENTITY") as Entity
        multiSelection = arguments?.getBoolean("MULTI_SELECTION", false) ?: false
        isParentChild = arguments?.getBoolean("PARENT_CHILD", true) ?: true
        grandParentField = arguments?.getSerializable("SELECTED_FIELD") as PermissionField
        myField = grandParentField
        requestCode = arguments?.getInt("REQUEST_CODE", -1) ?: -1
        // Copied into new lists, so ticking rows does not touch the field's own list until
        // openChildFragment assigns it back.
        grandParentField.selectedItems?.let {
            selectedItems.addAll(arrayListOf<Any>(*it.toTypedArray()))
            originalSelectedItems.addAll(selectedItems)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.new_audit_field_value_selector, container, false
        )

        // Cancelling posts the untouched snapshot rather than the working list, so edits made in
        // the dialog are thrown away.
        view.findViewById<ImageView>(R.id.toolbar_close).setOnClickListener {
            EventBus.getDefault()
                .post(
                    CancelFieldValueMessage(
                        requestCode,
                        grandParentField,
                        originalSelectedItems
                    )
                )
            dismiss()
        }

        headerLabel = view.findViewById(R.id.header_label)

        // Default label. intiView runs later and replaces it with save_and_continue when there is
        // no parent field to continue to.
        view.findViewById<MaterialButton>(R.id.saveGroup)
            .text = "Only use ${grandParentField.name} value"

        view.findViewById<MaterialButton>(R.id.continueGroup).setOnClickListener {
            openChildFragment()
        }

        view.findViewById<MaterialButton>(R.id.saveGroup).setOnClickListener {
            // In single-selection mode, a data-loss warning is shown first, and the choice is
            // posted and the dialog closed only if the user accepts. In multi-selection mode it is
            // posted at once.
            if (!multiSelection) {
                context?.let {
                    AuditPerformHelper.setContext(it)
                }
                AuditPerformHelper.dataLossWarning { accept ->
                    if (accept) {

                        chooseSelectedObjects()
                        dismiss()
                    }
                }
            } else {
                chooseSelectedObjects()
                dismiss()
            }
        }

        fieldValueRecycler = view.findViewById(R.id.fieldValueRecycler)
        fieldSearch = view.findViewById(R.id.fieldsSearch)
        tvNoResult = view.findViewById(R.id.tv_no_result)
        val layoutManager = LinearLayoutManager(activity)
        fieldValueRecycler.layoutManager = layoutManager
        fieldValueRecycler.itemAnimator = DefaultItemAnimator()
        fieldValueRecycler.addItemDecoration(
            DividerItemDecoration(
                activity, layoutManager.orientation
            )
        )
        // Expanded and not iconified so the box is always open, but focus is cleared so it does
        // not grab input when the dialog opens.
        fieldSearch.isSubmitButtonEnabled = true
        fieldSearch.onActionViewExpanded()
        fieldSearch.setIconifiedByDefault(false)
        fieldSearch.clearFocus()
        fieldSearch.setOnQueryTextListenerWithCancelButton(object :
            SearchView.OnQueryTextListener {
            // Only records the text. The fetch waits for submit, and returning false keeps the
            // SearchView's default handling.
            override fun onQueryTextChange(searchQuery: String): Boolean {
                this@NewFieldValueSelectorDialog.search = searchQuery
                return false
            }

            override fun onQueryTextSubmit(searchQuery: String): Boolean {
                doSearch(searchQuery)
                return false
            }
        })

        // Clearing the search reloads the list with an empty query. Returning false lets the
        // SearchView finish its own close behaviour.
        fieldSearch.setOnCloseListener {
            this.search = ""
            doSearch("")
            false
        }


        // Button setup must come before the load so that labels are final before any list appears.
        intiView(view)

        initList(query)
        return view
    }

    private fun chooseSelectedObjects() {
        EventBus.getDefault().post(FieldValueMessage(requestCode, grandParentField, selectedItems))
    }

    /**
     * Stores the query before the fetch, because the update-fields branch of initSearchList reads
     * the search field, not its parameter.
     */
    private fun doSearch(query: String) {
        search = query
        fieldSearch.clearFocus()
        initSearchList(search)
    }

    /**
     * Unchecked cast whose T comes from the callback parameter it feeds, for example Status for
     * onStatusSelected. It only holds because the adapter in place is the one whose row raised the
     * callback.
     */
    private fun <T> getItem(position: Int): T {
        val fieldValueAdapter = fieldValueRecycler.adapter as AuditFieldValuesAdapter<T>
        return fieldValueAdapter.getItem(position)
    }

    /**
     * Uses the field's own values when it has any. Otherwise it fetches fields for the entity and
     * rebuilds myField from the first one whose fieldId matches. If nothing matches, or the
     * request code is neither 1 nor the update code, no list is shown.
     */
    private fun initList(query: String) {
        if (myField.hasValues()) {
            loadList()
        } else if (requestCode == 1) {
            NewAuditPresenter.executeGetFilterFields(
                activity,
                true,
                entity.id,
                query,
                limit,
                {
                    if (it != null) {
                        for (field in it) {
                            if (myField.id == (field.fieldId)) {
                                myField =
                                    PermissionField(field, Utils.parseLong(entity.id))
                                loadList()
                                break
                            }
                        }
                    }
                })
        } else if (requestCode == CreateAuditFragment.UPDATE_FIELDS_VALUE_REQUEST_CODE && myField != null) {
            NewAuditPresenter.executeGetUpdateFields(
                arrayListOf(myField),
                context, true, entity.id, limit, query,
                {
                    for (field in it) {
                        if (myField.id == (field.fieldId)) {
                            myField =
                                PermissionField(field, Utils.parseLong(entity.id))
                            loadList()
                            break
                        }
                    }
                })
        }
    }

    /**
     * Fetches with the search text. With request code 1, a match only swaps in the new original
     * values and keeps the existing myField object. The other branches replace myField entirely.
     */
    private fun initSearchList(query: String) {
        if (requestCode == 1) {
            NewAuditPresenter.executeGetFilterFields(
                activity,
                true,
                entity.id,
                query,
                limit,
                {
                    if (it != null) {
                        // A result that is not empty but has no matching field leaves both the
                        // list and the no-result label as they were.
                        if (it.size > 0) {
                            for (field in it) {
                                if (myField.id == (field.fieldId)) {
                                    tvNoResult.visibility = View.GONE
                                    val localParentField =
                                        PermissionField(field, Utils.parseLong(entity.id))
                                    myField.setOriginalValues(localParentField.originalValues)
                                    loadList()
                                    break
                                }
                            }
                        } else {
                            // An empty result shows the no-result label and installs an empty
                            // adapter to clear the list. It is typed Status whatever the field
                            // type, which is harmless because no rows means isSelected is never
                            // called.
                            tvNoResult.visibility = View.VISIBLE
                            val dummyList = ArrayList<Status>()
                            val adapter = object :
                                AuditFieldValuesAdapter<Status>(dummyList, { _, position, isChecked ->
                                    onStatusSelected(
                                        getItem(position),
                                        isChecked,
                                        fieldValueRecycler.adapter
                                    )
                                }) {
                                override fun isSelected(status: Status): Boolean {
                                    selectedItems.forEach {
                                        val selectedStatus = it as Status
                                        if (selectedStatus.id == status.id)
                                            return true
                                    }
                                    return false
                                }
                            }
                            fieldValueRecycler.adapter = adapter
                        }
                    }
                })
        } else if (requestCode == CreateAuditFragment.UPDATE_FIELDS_VALUE_REQUEST_CODE) {
            // This overload takes no field list, unlike the one in initList, and receives the
            // stored search text.
            NewAuditPresenter.executeGetUpdateFields(
                activity,
                true,
                entity.id,
                limit,
                search,
                {
                    if (it != null) {
                        if (it.size > 0) {
                            for (field in it) {
                                if (myField.id == (field.fieldId)) {
                                    tvNoResult.visibility = View.GONE
                                    myField =
                                        PermissionField(field, Utils.parseLong(entity.id))
                                    loadList()
                                    break
                                }
                            }
                        } else {
                            tvNoResult.visibility = View.VISIBLE
                            val dummyList = ArrayList<Status>()
                            val adapter = object :
                                AuditFieldValuesAdapter<Status>(dummyList, { _, position, isChecked ->
                                    onStatusSelected(
                                        getItem(position),
                                        isChecked,
                                        fieldValueRecycler.adapter
                                    )
                                }) {
                                override fun isSelected(status: Status): Boolean {
                                    selectedItems.forEach {
                                        val selectedStatus = it as Status
                                        if (selectedStatus.id == status.id)
                                            return true
                                    }
                                    return false
                                }
                            }
                            fieldValueRecycler.adapter = adapter
                        }
                    }
                }
            )
        } else {
            NewAuditPresenter.executeGetFilterFields(
                activity,
                true,
                entity.id,
                query,
                limit,
                {
                    if (it != null) {
                        val fields = it
                        if (fields.size > 0) {
                            for (field in it) {
                                if (myField.id == (field.fieldId)) {
                                    tvNoResult.visibility = View.GONE
                                    myField =
                                        PermissionField(field, Utils.parseLong(entity.id))
                                    loadList()
                                    break
                                }
                            }
                        } else {
                            tvNoResult.visibility = View.VISIBLE
                            val dummyList = ArrayList<Status>()
                            val adapter = object :
                                AuditFieldValuesAdapter<Status>(dummyList, { _, position, isChecked ->
                                    onStatusSelected(
                                        getItem(position),
                                        isChecked,
                                        fieldValueRecycler.adapter
                                    )
                                }) {
                                override fun isSelected(status: Status): Boolean {
                                    selectedItems.forEach {
                                        val selectedStatus = it as Status
                                        if (selectedStatus.id == status.id)
                                            return true
                                    }
                                    return false
                                }
                            }
                            fieldValueRecycler.adapter = adapter
                        }
                    }
                })
        }
    }

    /**
     * The continue button appears only when the field has a parent field with values and the
     * dialog was opened with PARENT_CHILD true. Otherwise save is relabelled save_and_continue.
     */
    private fun intiView(view: View) {
        grandParentField.parentPermissionField.let {
            if (it != null && it.hasValues() && isParentChild) {
                view.findViewById<MaterialButton>(R.id.continueGroup)
                    .visibility = View.VISIBLE
                view.findViewById<MaterialButton>(R.id.continueGroup)
                    .text = "Continue to ${grandParentField.parentPermissionField.name}"
            } else {
                view.findViewById<MaterialButton>(R.id.continueGroup)
                    .visibility = View.GONE
                view.findViewById<MaterialButton>(R.id.saveGroup)
                    .text =
                    resources.getText(R.string.save_and_continue)
            }
        }
    }

    /**
     * The type is compared case-insensitively. A type other than status, entity-list or list
     * variants leaves whatever adapter was already attached.
     */
    private fun loadList() {
        headerLabel.text = grandParentField.name
        if (grandParentField.type.equals(
                CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString(),
                true
            )
        ) {
            val statuses = arrayListOf<Status>(*myField.getValues<Status>().toTypedArray())
            val adapter = object :
                AuditFieldValuesAdapter<Status>(statuses, { _, position, isChecked ->
                    onStatusSelected(getItem(position), isChecked, fieldValueRecycler.adapter)
                }) {
                // Status rows count as ticked when a selected Status has the same id, not when it
                // is the same object.
                override fun isSelected(status: Status): Boolean {
                    selectedItems.forEach {
                        val selectedStatus = it as Status
                        if (selectedStatus.id == status.id)
                            return true
                    }
                    return false
                }
            }
            fieldValueRecycler.adapter = adapter
        } else if (grandParentField.type.equals(
                CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString(),
                true
            ) or grandParentField.type.equals(
                CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString(),
                true
            )
        ) {
            val entityObjects = arrayListOf<EntityObject>()

            // Starts with an empty list and receives its values through setInitialData only after
            // being attached to the recycler.
            val adapter = object : AuditFieldValuesAdapter<EntityObject>(
                entityObjects,
                { _, position, isChecked ->
                    onEntityObjectSelected(
                        getItem(position),
                        isChecked,
                        fieldValueRecycler.adapter
                    )
                }) {
                override fun isSelected(entityObject: EntityObject): Boolean {
                    selectedItems.forEach {
                        val selectedEntity = it as EntityObject
                        if (selectedEntity.id == entityObject.id)
                            return true
                    }
                    return false
                }
            }
            fieldValueRecycler.adapter = adapter
            adapter.setInitialData(myField.getValues<EntityObject>())
        } else if (grandParentField.type.equals(
                CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString(),
                true
            ) or grandParentField.type.equals(
                CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString(),
                true
            )
        ) {
            val listValues = arrayListOf<String>(*myField.getValues<String>().toTypedArray())
            val adapter =
                object : AuditFieldValuesAdapter<String>(listValues, { _, position, isChecked ->
                    onListSelected(getItem(position), isChecked, fieldValueRecycler.adapter)
                }) {
                    // Plain string values are matched by equality, since they have no id.
                    override fun isSelected(item: String): Boolean {
                        selectedItems.forEach {
                            val selectedItem = it as String
                            if (selectedItem == item)
                                return true
                        }
                        return false
                    }
                }
            fieldValueRecycler.adapter = adapter
        }
    }

    /**
     * For example, in single mode with [A] selected, ticking B gives [B], and the full refresh
     * redraws A as unticked through isSelected. Multi mode skips the refresh because only the
     * tapped row changed.
     */
    private fun onEntityObjectSelected(
        selectedEntityObject: EntityObject,
        isChecked: Boolean,
        adapter: RecyclerView.Adapter<*>?
    ) {
        if (isChecked) {
            if (multiSelection) {
                val selectedObject = selectedItems.find {
                    val entityObject = it as EntityObject
                    entityObject.id == selectedEntityObject.id
                }
                // Adds only when no item with the same id is already there, so ticking twice never
                // makes duplicates.
                selectedObject ?: selectedItems.add(selectedEntityObject)
            } else {
                selectedItems.clear()
                selectedItems.add(selectedEntityObject)
            }
        } else {
            // Removes every item with that id, so the result is the same whether it was held once
            // or not at all.
            selectedItems.removeAll { (it as EntityObject).id == selectedEntityObject.id }
        }
        if (!multiSelection)
            adapter?.notifyDataSetChanged()
    }

    /**
     * Same selection rules as onEntityObjectSelected, with items compared by string equality.
     */
    private fun onListSelected(selected: String, isChecked: Boolean, adapter: RecyclerView.Adapter<*>?) {
        if (isChecked) {
            if (multiSelection) {
                val selectedObject = selectedItems.find {
                    val item = it as String
                    item == selected
                }
                selectedObject ?: selectedItems.add(selected)
            } else {
                selectedItems.clear()
                selectedItems.add(selected)
            }
        } else {
            selectedItems.removeAll {
                (it as String) == selected
            }
        }
        if (!multiSelection)
            adapter?.notifyDataSetChanged()
    }

    /**
     * Same selection rules as onEntityObjectSelected, with items compared by status id.
     */
    private fun onStatusSelected(
        selectedStatus: Status,
        isChecked: Boolean,
        adapter: RecyclerView.Adapter<*>?
    ) {
        if (isChecked) {
            if (multiSelection) {
                val selectedObject = selectedItems.find {
                    val status = it as Status
                    status.id == selectedStatus.id
                }
                if (selectedObject == null)
                    selectedItems.add(selectedStatus)
            } else {
                selectedItems.clear()
                selectedItems.add(selectedStatus)
            }
        } else {
            selectedItems.removeAll { (it as Status).id == selectedStatus.id }
        }
        if (!multiSelection)
            adapter?.notifyDataSetChanged()
    }


    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then, and this makes it fill the
        // screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Writes the working selection back to the field, then keeps only those parent selections that
     * hang off a chosen item. The dialog stays open under the child dialog.
     */
    private fun openChildFragment() {
        grandParentField.selectedItems.clear()
        grandParentField.selectedItems = selectedItems
        var parentSelected = arrayListOf<Any>()
        for (item in selectedItems) {
            // Every selected item is cast to EntityObject, so continuing only works for
            // entity-list fields.
            val grandParent = (item as EntityObject)
            if (grandParentField.parentPermissionField != null) {
                if (grandParentField.parentPermissionField.selectedItems != null && grandParentField.parentPermissionField.selectedItems.size > 0) {
                    // For example, chosen ids 1 and 2 with parent selections whose parentIds are 1
                    // and 3 keeps only the item with parentId 1.
                    val firstParents =
                        grandParentField.parentPermissionField.selectedItems.filter {
                            (it as EntityObject).parentId == grandParent.id
                        }
                    parentSelected.addAll(firstParents)
                }
            }
        }
        // The parent's old selection is always cleared. It is replaced only when some matching
        // items were found, otherwise it stays empty.
        if (grandParentField.parentPermissionField != null && grandParentField.parentPermissionField.selectedItems != null) {
            grandParentField.parentPermissionField.selectedItems.clear()
            if (parentSelected.size > 0)
                grandParentField.parentPermissionField.selectedItems = parentSelected
        }
        // The child opens with the filter-parent request code and receives the same selection
        // list.
        val childDialog = ParentChildSelectorDialog.newInstance(
            CreateAuditFragment.FILTER_PARENT_FIELDS_VALUE_REQUEST_CODE,
            entity, grandParentField, multiSelection, selectedItems
        )
        val transaction = parentFragmentManager.beginTransaction()
        childDialog.show(transaction, ParentChildSelectorDialog::class.java.simpleName)
    }

    /**
     * Posted on save with the request code the dialog was opened with, the field, and the working
     * selection.
     */
    class FieldValueMessage(
        val requestCode: Int,
        val field: PermissionField, val selectedItems: List<Any>
    ) : Serializable

    /**
     * Posted on close with the snapshot taken in onCreate.
     */
    class CancelFieldValueMessage(
        val requestCode: Int,
        val field: PermissionField, val selectedItems: List<Any>
    ) : Serializable


    companion object {
        /**
         * multiSelection defaults to single selection and parentChild defaults to allowing
         * continue. The bundle keys must match those read in onCreate.
         */
        fun newInstance(
            requestCode: Int,
            entity: Entity,
            selectedField: PermissionField, multiSelection: Boolean = false,
            parentChild: Boolean = true
        ) =
            NewFieldValueSelectorDialog().apply {
                this.arguments = Bundle().apply {
                    this.putInt("REQUEST_CODE", requestCode)
                    this.putSerializable("ENTITY", entity)
                    this.putBoolean("MULTI_SELECTION", multiSelection)
                    this.putBoolean("PARENT_CHILD", parentChild)
                    this.putSerializable("SELECTED_FIELD", selectedField)
                }
            }
    }
}
