/*
 * A full-screen dialog that lets the user pick child entity objects under parent items already
 * chosen, then reports the choice to the hosting activity. newInstance packs the fields and
 * selections into arguments, and onCreate unpacks them and seeds a working selection from the
 * child field's current selection. The view loads options through NewAuditPresenter, filtered by
 * the parent ids and the search text, and hands them to an expandable adapter whose clicks come
 * back through OnCustomClick to add or remove items. Close reports the untouched starting
 * selection, while save checks the selection, dismisses the other selector dialogs and reports the
 * working one.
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
import com.drarovo.R
import com.drarovo.activities.users.UsersSearchView
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.data.model.PermissionField
import com.drarovo.lists.expandablelist.ExpandableChildToChildAdapter
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dto.ChildDetails
import com.drarovo.sdk.data.dto.ChildDetailsObject
import com.drarovo.sdk.util.Utils
import com.drarovo.utils.interfaces.ChildOnClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

//Implementation for child (child_to_child) dialog class
class ChildSelectorDialog : DialogFragment(),
    ChildOnClickListener.OnCustomClickListener {

    /**
     * Sent unchanged as the limit argument of every presenter request.
     */
    private var limit: String = "50"
    /**
     * Updated on every keystroke by onQueryTextChange, but the list reloads only on submit or
     * close.
     */
    private var search: String = ""
    /**
     * Overwritten in onCreate and passed back unchanged to the listener so the host can tell which
     * request this result answers.
     */
    private var requestCode: Int = CreateAuditFragment.FILTER_CHILD_FIELDS_VALUE_REQUEST_CODE
    private var multiSelection = false
    /**
     * Working selection that addItem and removeItem change and save reports. The adapter gets this
     * same list instance.
     */
    private val selectedChildToItems: ArrayList<EntityObject> = ArrayList()
    /**
     * Separate list of the starting selection, reported on close so edits are dropped. It holds
     * the same object instances as the working list, and OnCustomClick changes their selected
     * flags.
     */
    private var originalSelectedChildItems: ArrayList<EntityObject> = ArrayList()

    /**
     * Taken from grandParentField.childPermissionField in onCreate, not from the arguments.
     */
    lateinit var childField: PermissionField
    lateinit var grandParentField: PermissionField
    lateinit var parentField: PermissionField

    /**
     * The ids of these items filter the child query. The grandparent list below is only handed to
     * the adapter and passed back.
     */
    private var selectedParentItems = ArrayList<EntityObject>()
    private var selectedGrandParentItems = ArrayList<Any>()

    /**
     * Set in onAttach and used by both the close and save handlers.
     */
    private var mActivityListener: OnChildFragmentToActivityInteractionListener? = null


    private lateinit var headerLabel: AppCompatTextView
    private lateinit var fieldSearch: UsersSearchView
    private lateinit var tvNoResult: TextView

    /**
     * Assigned in onCreateView before any use, which the later !! calls rely on.
     */
    protected var menuListView: ExpandableListView? = null
    protected var menuAdapter: ExpandableChildToChildAdapter? = null

    /**
     * Rebuilt from the first entry of each non-empty presenter result.
     */
    lateinit var parentFilterField: PermissionField
    lateinit var entity: Entity

    companion object {
        /**
         * The argument keys written here must match the ones onCreate reads back.
         */
        fun newInstance
                    (requestCode: Int, entity: Entity, grandParentField:PermissionField ,parentField: PermissionField, multiSelection: Boolean, selectedParentItems: ArrayList<EntityObject>, selectedGrandParentItems: ArrayList<Any>): ChildSelectorDialog {
            val dialogFragment = ChildSelectorDialog()
            val args = Bundle()
            args.putSerializable("GRAND_PARENT_FIELD", grandParentField)
            args.putSerializable("PARENT_FIELD", parentField)
            args.putInt("REQUEST_CODE", requestCode)
            args.putSerializable("ENTITY", entity)
            args.putBoolean("MULTI_SELECTION", multiSelection)
            args.putSerializable("SELECTED_FIELD", selectedParentItems)
            args.putSerializable("SELECTED_ITEMS", selectedGrandParentItems)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener, otherwise attaching fails at once.
        if (context is OnChildFragmentToActivityInteractionListener) {
            mActivityListener = context
        } else {
            throw RuntimeException("$context must implement OnChildFragmentToActivityInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // A missing argument makes these non-null casts throw, so the dialog must be created
        // through newInstance.
        entity = arguments?.getSerializable("ENTITY") as Entity
        grandParentField= arguments?.getSerializable("GRAND_PARENT_FIELD") as PermissionField
        parentField= arguments?.getSerializable("PARENT_FIELD") as PermissionField
        childField= grandParentField.childPermissionField
        multiSelection = arguments?.getBoolean("MULTI_SELECTION", false) ?: false
        selectedParentItems = arguments?.getSerializable("SELECTED_FIELD") as ArrayList<EntityObject>
        selectedGrandParentItems = arguments?.getSerializable("SELECTED_ITEMS") as ArrayList<Any>
        requestCode = arguments?.getInt("REQUEST_CODE", CreateAuditFragment.FILTER_CHILD_FIELDS_VALUE_REQUEST_CODE) ?: -1
        // Both lists start from the field's existing selection. The unchecked cast assumes that
        // selectedItems holds EntityObject values.
        if (childField.selectedItems != null) {
            selectedChildToItems.addAll(childField.selectedItems as ArrayList<EntityObject>)
            originalSelectedChildItems.addAll(childField.selectedItems as ArrayList<EntityObject>)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.parent_child_dialog, container, false)
        val saveButton = rootView.findViewById<MaterialButton>(R.id.saveGroup)
        saveButton.setText(this.resources.getText(R.string.save_and_continue))
        val closeButton = rootView.findViewById<ImageView>(R.id.toolbar_close)

        // Reports originalSelectedChildItems, so clicks made in this session are discarded. The
        // listener is called before dismiss.
        closeButton.setOnClickListener {
            mActivityListener?.messageFromChildFragmentToActivity(
                requestCode,
                originalSelectedChildItems,
                selectedParentItems,
                selectedGrandParentItems,
                grandParentField
            )
            dismiss()
        }

        headerLabel = rootView.findViewById(R.id.header_label)
        headerLabel.text = "Room"

        menuListView = rootView.findViewById(R.id.menu_headered_list)
        // Removes the default expand arrow and the row dividers.
        menuListView!!.setGroupIndicator(null)
        menuListView!!.setDivider(null)
        menuListView!!.setDividerHeight(0)

        tvNoResult = rootView.findViewById(R.id.tv_no_result)

        fieldSearch = rootView.findViewById(R.id.fieldsSearch)
        fieldSearch.setSubmitButtonEnabled(true)
        // Expands the search box and then clears its focus so it does not take focus when the
        // dialog opens.
        fieldSearch.onActionViewExpanded()
        fieldSearch.setIconifiedByDefault(false)
        fieldSearch.clearFocus()

        // Returning false from both callbacks leaves the SearchView's default handling in place.
        fieldSearch.setOnQueryTextListenerWithCancelButton(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                doSearch(rootView, query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                search = newText
                return false
            }
        })

        // Clearing the query reloads the list with an empty search.
        fieldSearch.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                search = ""

                doSearch(rootView, search)
                return false
            }
        })

        // First load, using the empty search.
        getSelectedParentField(rootView)

        rootView.findViewById<View>(R.id.saveGroup).setOnClickListener {
            // An empty selection blocks saving only while the list is visible. When the
            // empty-state text shows, saving with nothing selected goes through.
            if (this@ChildSelectorDialog.selectedChildToItems.size == 0) {
                if(menuListView!!.visibility == View.VISIBLE)
                {
                    Toast.makeText(activity, "Please select at least one item", Toast.LENGTH_LONG)
                        .show()
                    return@setOnClickListener
                }
            }
            // Looks up the other selector dialogs in the parent fragment manager by their class
            // simple name as tag, so saving closes them as well.
            parentFragmentManager.findFragmentByTag(NewFieldValueSelectorDialog::class.java.simpleName)?.let {
                (it as DialogFragment).dismiss()
            }

            parentFragmentManager.findFragmentByTag(ParentChildSelectorDialog::class.java.simpleName)?.let {
                (it as DialogFragment).dismiss()
            }

            // Here the dialog is dismissed before the listener is called, the opposite of the
            // close handler.
            dismiss()
            mActivityListener?.messageFromChildFragmentToActivity(
                requestCode,
                selectedChildToItems,
                selectedParentItems,
                selectedGrandParentItems,
                grandParentField
            )
        }

        return rootView
    }

    private fun doSearch(view: View, textToSearch: String) {
        search = textToSearch
        fieldSearch.clearFocus()
        getSelectedParentField(view)
    }

    /**
     * Builds a request with one FieldDetails that holds parentField.id and the ids of all selected
     * parents. For example, parents with ids 4 and 9 give object_ids [4, 9]. The null checks cover
     * constructors that leave these lists null.
     */
    private fun getSelectedParentField(view: View) {
        val childFieldsObject = ChildDetailsObject()

        val childDetails = ChildDetails()
        val fieldDetails = ChildDetails.FieldDetails()
        fieldDetails.fieldId = parentField.id

        if (fieldDetails.object_ids == null) {
            fieldDetails.object_ids = arrayListOf()
        }
        for (item in this@ChildSelectorDialog.selectedParentItems) {
            fieldDetails.object_ids.add(item.id)
        }
        if (childDetails.fieldDetailsList == null) {
            childDetails.fieldDetailsList = arrayListOf()
        }
        childDetails.fieldDetailsList.add((fieldDetails))

        childFieldsObject.childFields = childDetails

        // A null result leaves the view unchanged and an empty result shows the empty state.
        // Otherwise only the first element is used, turned into a PermissionField together with
        // the entity id parsed to a long.
        NewAuditPresenter.executeGetParentChildField(activity, childFieldsObject, true, entity.id, limit, search) {
            if (it != null) {
                // continueGroup is hidden whenever any non-null result arrives.
                view.findViewById<MaterialButton>(R.id.continueGroup).visibility = View.GONE
                var listSize = 0
                listSize = it.size

                if (listSize > 0) {
                    tvNoResult.visibility = View.GONE
                    menuListView!!.visibility = View.VISIBLE
                    val childEntity = it!![0]
                    this.parentFilterField = PermissionField(childEntity, Utils.parseLong(entity.id))

                    // The adapter is built only when the first entry is a parent field with at
                    // least one value. It receives selectedChildToItems itself, not a copy.
                    if (childEntity.parent) {
                        val values = parentFilterField.getValues<EntityObject>()

                        if (values.isNotEmpty()) {
                            menuAdapter = ExpandableChildToChildAdapter(
                                activity,
                                selectedGrandParentItems,
                                this,
                                selectedParentItems,
                                parentFilterField.getValues<EntityObject>(),
                                selectedChildToItems
                            )
                            menuListView!!.setAdapter(menuAdapter)
                            // Returns early so the empty-state lines below run only when no
                            // adapter was set.
                            return@executeGetParentChildField
                        }
                    }
                    // Not a parent field or no values: show the empty state
                    view.findViewById<MaterialButton>(R.id.saveGroup).text = resources.getText(R.string.save_and_continue)
                    menuListView!!.visibility = View.GONE
                    tvNoResult.visibility = View.VISIBLE
                } else {
                    view.findViewById<MaterialButton>(R.id.saveGroup).text = resources.getText(R.string.save_and_continue)
                    menuListView!!.visibility = View.GONE
                    tvNoResult.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * The checkbox state decides the direction of the toggle. Checking sets the item's flag and
     * adds it, and unchecking clears the flag and removes it. Items that are not EntityObject are
     * ignored.
     */
    override fun <T> OnCustomClick(view: View, position: Int, item: T, selectedUserCheckbox: MaterialCheckBox) {
        when (item) {
            is EntityObject -> {
                if (!selectedUserCheckbox.isChecked) {
                    selectedUserCheckbox.isChecked = true
                    item.selected = true
                    addItem(item)
                } else {
                    selectedUserCheckbox.isChecked = false
                    item.selected = false
                    removeItem(item)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Removes duplicates by comparing ids with a linear scan. For example, a selection with ids 3
     * and 7 stays unchanged when an item with id 7 is added, even if it is a different instance.
     */
    private fun addItem(item: EntityObject) {
        if (this.selectedChildToItems.size == 0) {
            this.selectedChildToItems.add(item)
        } else {
            var isItemExist = false
            for (o in this.selectedChildToItems) {
                if (o.id == item.id) {
                    isItemExist = true
                }
            }
            if (!isItemExist) {
                this.selectedChildToItems.add(item)
            }
        }
    }


    /**
     * Matches by id rather than by reference and removes only the last matching index. Because
     * addItem rejects duplicate ids, there is at most one match.
     */
    private fun removeItem(item: EntityObject) {
        if (this.selectedChildToItems.size != 0) {
            var foundAtIndex = -1
            for (itemIndex in this.selectedChildToItems.indices) {
                val selectedItem: EntityObject = this.selectedChildToItems[itemIndex]
                if (item.id == selectedItem.id) {
                    foundAtIndex = itemIndex
                }
            }
            if (foundAtIndex != -1) {
                this.selectedChildToItems.removeAt(foundAtIndex)
            }
        }
    }

    /**
     * Long clicks do nothing here.
     */
    override fun <T> OnCustomLongClick(view: View, position: Int, item: T) {
    }

    /**
     * Called by the close handler with the starting selection and by the save handler with the
     * working selection. The other arguments are passed back unchanged from the arguments.
     */
    interface OnChildFragmentToActivityInteractionListener {
        fun messageFromChildFragmentToActivity(requestCode: Int, selectedChildItems: java.util.ArrayList<EntityObject>, selectedParentItems: java.util.ArrayList<EntityObject>, selectedGrandParentItems: java.util.ArrayList<Any>, grandParentField: PermissionField)
    }
}
