/*
 * Shows a full-screen dialog for picking parent-level entity objects that belong to grandparent
 * objects already chosen elsewhere. The picks are then returned to the hosting activity, or the
 * user moves on to a child picker. newInstance packs the arguments, onCreate unpacks them and
 * seeds the selection, and onCreateView wires the views and triggers the first load through
 * getSelectedParentField. Checkbox taps reach OnCustomClick, which updates selectedParentItems
 * through addItem and removeItem. Saving reports the live selection to the activity listener;
 * closing reports the snapshot taken in onCreate instead.
 */
package com.drarovo.audit.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import com.drarovo.R
import com.drarovo.activities.users.UsersSearchView
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.audit.utils.AuditPerformHelper
import com.drarovo.data.model.PermissionField
import com.drarovo.lists.expandablelist.ExpandableChildAdapter
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dto.ChildDetails
import com.drarovo.sdk.data.dto.ChildDetailsObject
import com.drarovo.sdk.util.Utils
import com.drarovo.utils.interfaces.ChildOnClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

class ParentChildSelectorDialog : DialogFragment(), ChildOnClickListener.OnCustomClickListener {
    /**
     * Stays an empty PermissionField unless grandParentField carries a parentPermissionField; its
     * name labels the header and the save button.
     */
    var parentField = PermissionField()
    lateinit var grandParentField: PermissionField
    /**
     * Assigned only inside the presenter callback, so it stays uninitialised until a non-empty
     * result has arrived.
     */
    lateinit var parentFilterField: PermissionField
    /**
     * When false, saving first shows a data-loss warning and only proceeds on confirmation.
     */
    private var multiSelection = false

    /**
     * Typed as Any, but getSelectedParentField casts each entry to EntityObject, so every item
     * must be one.
     */
    private var selectedGrandParentItems: ArrayList<Any> = ArrayList()
    private var selectedParentItems: ArrayList<EntityObject> = ArrayList()
    /**
     * Copy of the selection taken in onCreate; the close button reports this copy so edits made in
     * the dialog are discarded.
     */
    private var originalSelectedParentItems: ArrayList<EntityObject> = ArrayList()


    lateinit var entity: Entity
    private lateinit var tvNoResult: TextView
    private lateinit var headerLabel: AppCompatTextView
    protected var menuListView: ExpandableListView? = null
    protected var menuAdapter: ExpandableChildAdapter? = null

    lateinit var continueGroup: MaterialButton
    private lateinit var fieldSearch: UsersSearchView
    /**
     * Updated on every keystroke, but only sent to the presenter when a query is submitted or the
     * field is closed.
     */
    private var search: String = ""
    private var limit = "50"
    private var requestCode = CreateAuditFragment.FILTER_PARENT_FIELDS_VALUE_REQUEST_CODE

    /**
     * Set in onAttach; results leave the dialog only through this listener.
     */
    private var mActivityListener: OnParentFragmentToActivityInteractionListener? = null

    /**
     * Keeps selectedParentItems unique by id, so tapping an object with id 7 twice still leaves
     * one entry.
     */
    private fun addItem(item: EntityObject) {
        if (selectedParentItems.size == 0) {
            selectedParentItems.add(item)
        } else {
            if (!selectedParentItems.any { it.id == (item.id) }) {
                selectedParentItems.add(item)
            }
        }
    }

    /**
     * Dismisses any open field-value selector found by its class-name tag, then reports the live
     * selection with closeParentChild false before closing itself.
     */
    fun chooseSelectedObjects() {

        val fieldValueDialog =
            parentFragmentManager.findFragmentByTag(NewFieldValueSelectorDialog::class.java.simpleName) as DialogFragment?

        fieldValueDialog?.dismiss()

        mActivityListener?.messageFromParentFragmentToActivity(
            false,
            requestCode,
            selectedGrandParentItems,
            selectedParentItems,
            grandParentField
        )
        dismiss()
    }

    /**
     * Stores the query, drops focus from the search field, and reloads the list with the new
     * filter.
     */
    private fun doSearch(search: String) {
        this.search = search
        fieldSearch.clearFocus()
        getSelectedParentField()
    }


    /**
     * Builds a request holding one FieldDetails for the grandparent field, listing the ids of the
     * selected grandparent objects; with items of ids 3 and 9 selected, object_ids becomes [3, 9].
     */
    private fun getSelectedParentField() {
        val fieldDetailsObject = ChildDetailsObject()
        val fieldDetails = ChildDetails()
        val fieldDetail = ChildDetails.FieldDetails()
        fieldDetail.setFieldId(grandParentField.id)
        // The DTO lists may start null, so they are created before entries are added.
        if (fieldDetail.object_ids == null) {
            fieldDetail.object_ids = ArrayList()
        }
        for (item in selectedGrandParentItems) {
            fieldDetail.object_ids.add((item as EntityObject).id)
        }
        if (fieldDetails.fieldDetailsList == null) {
            fieldDetails.fieldDetailsList = ArrayList()
        }
        fieldDetails.fieldDetailsList.add(fieldDetail)
        fieldDetailsObject.setChildFields(fieldDetails)

        // The result is fetched for entity.id with the current limit and search text; a null
        // result leaves every view as it was.
        NewAuditPresenter.executeGetParentChildField(
            activity,
            fieldDetailsObject,
            true,
            entity.id,
            limit,
            search
        ) {
            if (it != null) {
                if (it.size > 0) {
                    tvNoResult.visibility = View.GONE
                    menuListView!!.visibility = View.VISIBLE
                    // Only the first returned field is used, wrapped together with the entity id
                    // parsed to a long.
                    parentFilterField = PermissionField(it[0], Utils.parseLong(entity.id))
                    if (parentFilterField.getValues<EntityObject>().isNotEmpty()) {
                        // The adapter receives the same selectedParentItems list instance, so
                        // checkbox state and saved selection stay in step.
                        menuAdapter = ExpandableChildAdapter(
                            activity,
                            selectedGrandParentItems,
                            this, parentFilterField.getValues(),
                            selectedParentItems
                        )
                        menuListView!!.setAdapter(menuAdapter)
                        // Continue appears only when the grandparent field has a child field with
                        // values.
                        if (grandParentField.childPermissionField != null && grandParentField.childPermissionField.hasValues()) {
                            continueGroup.visibility = View.VISIBLE
                        }
                    } else {
                        // A field without values is treated like an empty result: show the
                        // no-result text and hide the list and the continue button.
                        menuListView!!.visibility = View.GONE
                        tvNoResult.visibility = View.VISIBLE
                        continueGroup.visibility = View.GONE
                    }
                } else {
                    menuListView!!.visibility = View.GONE
                    tvNoResult.visibility = View.VISIBLE
                    continueGroup.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Must run after continueGroup is bound in onCreateView, since it sets that button's listener
     * and visibility.
     */
    private fun initView(view: View) {
        val saveGroup = view.findViewById<MaterialButton>(R.id.saveGroup)
        saveGroup.setOnClickListener {
            if (!multiSelection) {
                context?.let { AuditPerformHelper.setContext(it) }
                AuditPerformHelper.dataLossWarning { isOkButton ->
                    if (isOkButton) {
                        chooseSelectedObjects()
                    }
                }
            } else {
                chooseSelectedObjects()
            }

        }
        // Two-step mode: the save button keeps only the parent values, while continue opens the
        // child picker.
        if (grandParentField.childPermissionField != null && grandParentField.childPermissionField.hasValues()) {
            view.findViewById<MaterialButton>(R.id.continueGroup).text =
                "Continue to ${grandParentField.childPermissionField.name}"
            saveGroup.text = "Only use ${parentField.name} value"

            view.findViewById<MaterialButton>(R.id.continueGroup).visibility = View.VISIBLE
            continueGroup.setOnClickListener {
                // Continuing needs at least one parent item, because the child picker is built
                // from this selection.
                if (selectedParentItems.size == 0) {
                    Toast.makeText(activity, "please select at least one item", Toast.LENGTH_LONG)
                        .show()
                } else {
                    openChildFragment()
                }
            }
        } else {
            continueGroup.visibility = View.GONE
            saveGroup.text = resources.getText(R.string.save_and_continue)
        }
    }

    /**
     * Opens the child picker through the parent fragment manager with both selections; this dialog
     * is not dismissed and stays underneath.
     */
    private fun openChildFragment() {
        val dialogFragment = ChildSelectorDialog.newInstance(
            CreateAuditFragment.FILTER_CHILD_FIELDS_VALUE_REQUEST_CODE,
            entity,
            grandParentField,
            parentField,
            true,
            selectedParentItems,
            selectedGrandParentItems
        )
        val ft: FragmentTransaction = parentFragmentManager.beginTransaction()
        dialogFragment.show(
            ft,
            ChildSelectorDialog::class.java.simpleName
        )

    }

    /**
     * Scans the whole list, keeps the last index whose id matches, and removes only that entry; an
     * unknown id changes nothing.
     */
    private fun removeItem(item: EntityObject) {
        if (selectedParentItems.size != 0) {
            var pos = -1
            for (i in 0 until selectedParentItems.size) {
                if (selectedParentItems[i].id == item.id) {
                    pos = i
                }
            }
            if (pos != -1) {
                selectedParentItems.removeAt(pos)
            }
        }
    }

    /**
     * Toggles the checkbox itself and mirrors the state into value.selected and the selection
     * list; values that are not EntityObject are ignored.
     */
    override fun <T> OnCustomClick(
        view: View?,
        position: Int,
        value: T,
        selectedUserCheckbox: MaterialCheckBox
    ) {
        if (value is EntityObject) {
            if (!selectedUserCheckbox.isChecked) {
                selectedUserCheckbox.isChecked = true
                value.selected = true
                addItem(value)
            } else {
                selectedUserCheckbox.isChecked = false
                value.selected = false
                removeItem(value)
            }
        }
    }


    override fun <T> OnCustomLongClick(view: View?, position: Int, value: T) {
        //Not going to use any where
    }

    /**
     * The host must implement the listener; any other context makes attaching fail with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnParentFragmentToActivityInteractionListener) {
            mActivityListener = context
        } else {
            throw RuntimeException("$context must implement OnChildFragmentToActivityInteractionListener")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL, R.style.FullScreenDialogStyle
        )
        // Arguments and the entity, field and selected-items entries are required; any missing one
        // throws a NullPointerException.
        arguments!!.let {
            entity = (it.getSerializable(ARG_ENTITY) as Entity?)!!
            grandParentField = (it.getSerializable(ARG_FIELD) as PermissionField?)!!
            if (grandParentField.parentPermissionField != null) {
                parentField = grandParentField.parentPermissionField
            }

            multiSelection = it.getBoolean(ARG_MULTI_SELECTION, false)

            selectedGrandParentItems =
                (it.getSerializable(ARG_SELECTED_FIELD) as ArrayList<Any>?)!!
            // Defaults to the parent-filter request code when none was supplied.
            requestCode = (it.getInt(ARG_REQUEST_CODE, CreateAuditFragment.FILTER_PARENT_FIELDS_VALUE_REQUEST_CODE))

        }

        // Pre-checks the parent field's earlier picks and snapshots them for the close button.
        if (parentField.selectedItems != null) {
            selectedParentItems.addAll(
                parentField.selectedItems as ArrayList<EntityObject>
            )
            originalSelectedParentItems.addAll(selectedParentItems)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.parent_child_dialog, container, false)
        continueGroup = view.findViewById(R.id.continueGroup)

        // Closing sends closeParentChild true with the original snapshot, so the caller can
        // restore the earlier state.
        view.findViewById<ImageView>(R.id.toolbar_close).setOnClickListener {
            mActivityListener?.messageFromParentFragmentToActivity(
                true,
                requestCode,
                selectedGrandParentItems,
                originalSelectedParentItems,
                grandParentField,
            )
            dismiss()
        }

        headerLabel = view.findViewById(R.id.header_label)
        headerLabel.text = parentField.name

        menuListView = view.findViewById(R.id.menu_headered_list)
        menuListView!!.setGroupIndicator(null)
        menuListView!!.setDivider(null)
        menuListView!!.setDividerHeight(0)

        tvNoResult = view.findViewById(R.id.tv_no_result)

        // Set up the search field
        fieldSearch = view.findViewById(R.id.fieldsSearch)

        // The search field starts expanded and not iconified, with focus cleared afterwards.
        fieldSearch.setSubmitButtonEnabled(true)
        fieldSearch.onActionViewExpanded()
        fieldSearch.setIconifiedByDefault(false)
        fieldSearch.clearFocus()
        fieldSearch.setOnQueryTextListenerWithCancelButton(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                doSearch(query)
                // Returning false leaves the SearchView free to run its default submit handling.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                search = query
                return false
            }
        })

        // Clearing the query and reloading brings back the unfiltered list; returning false lets
        // the default close behaviour continue.
        fieldSearch.setOnCloseListener {
            this.search = ""
            doSearch(search)
            false
        }

        initView(view)
        // The first load runs with an empty search string, showing up to the limit of parent
        // values.
        getSelectedParentField()
        return view
    }

    /**
     * Implemented by the host activity; requestCode tells the host which picker step the result
     * belongs to.
     */
    interface OnParentFragmentToActivityInteractionListener {
        fun messageFromParentFragmentToActivity(
            closeParentChild: Boolean,
            requestCode: Int,
            selectedGrandParentItems: ArrayList<Any>,
            selectedParentItems: ArrayList<EntityObject>,
            field: PermissionField
        )
    }

    companion object {
        private const val ARG_ENTITY = "ENTITY"
        private const val ARG_FIELD = "FIELD"
        private const val ARG_MULTI_SELECTION = "MULTI_SELECTION"
        private const val ARG_SELECTED_FIELD = "SELECTED_FIELD"
        private const val ARG_REQUEST_CODE = "REQUEST_CODE"

        /**
         * Packs every argument onCreate reads; selectedField becomes selectedGrandParentItems and
         * must hold only EntityObject items.
         */
        fun newInstance(
            requestCode: Int,
            entity: Entity,
            grandParentField: PermissionField,
            multiSelection: Boolean,
            selectedField: ArrayList<Any>
        ): ParentChildSelectorDialog {
            val fragment = ParentChildSelectorDialog()
            val args = Bundle()
            args.putSerializable(ARG_FIELD, grandParentField)
            args.putInt(ARG_REQUEST_CODE, requestCode)
            args.putSerializable(ARG_ENTITY, entity)
            args.putBoolean(ARG_MULTI_SELECTION, multiSelection)
            args.putSerializable(ARG_SELECTED_FIELD, (selectedField))
            fragment.arguments = args
            return fragment
        }
    }
}
