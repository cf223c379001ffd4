/*
 * Shows a full-screen dialog where the user picks values for one PermissionField, then sends the
 * picked values back over EventBus when Save is pressed. onCreate reads the arguments written by
 * newInstance, and onCreateView builds the view and calls initList, so onCreate must run first.
 * initList picks a data source and adapter by field type: statuses are loaded once, entity objects
 * are loaded in pages of LIMIT as the list scrolls, and list options are deserialized from the
 * field. All adapters and selection handlers share selectedItems, which is seeded from
 * field.selectedItems. Each handler casts the list's elements to the current mode's type, so the
 * list must hold only one element type.
 */
package com.drarovo.audit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarovo.R
import com.drarovo.activities.searchFilter.EndlessScrollListenerFilter
import com.drarovo.audit.adapters.AuditFieldValuesAdapter
import com.drarovo.data.model.PermissionField
import com.drarovo.presenters.CommonPresenter
import com.drarovo.presenters.EntityObjectPresenter
import com.drarovo.presenters.StatusPresenter
import com.drarovo.sdk.constants.CategoryFieldTypes
import com.drarovo.sdk.data.dao.Entity
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dao.Status
import com.drarovo.sdk.util.Utils
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams
import com.google.android.material.button.MaterialButton
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class FieldValueSelectorDialog : DialogFragment() {

    private lateinit var headerLabel: AppCompatTextView
    private lateinit var fieldValueRecycler: RecyclerView
    lateinit var field: PermissionField
    /**
     * Adapter for entity-object mode, created with an empty list and kept in a field so
     * loadEntityObjects can fill it page by page. isSelected matches by id, so objects freshly
     * loaded from the server still show as checked when an equal id is already selected.
     */
    private val entityObjectsAdapter: AuditFieldValuesAdapter<EntityObject> =
        object : AuditFieldValuesAdapter<EntityObject>(ArrayList(), { view, position, checked -> onEntityObjectSelected(getItem<EntityObject>(position), checked) }) {
            override fun isSelected(item: EntityObject): Boolean {
                for (selected in selectedItems) {
                    if ((selected as EntityObject).id == item.id) return true
                }
                return false
            }
        }

    /**
     * Used as each request's page limit and also handed to the scroll listener.
     */
    private val LIMIT = 15
    lateinit var entity: Entity
    /**
     * Stays -1 when no code was passed. It is sent back unchanged in FieldValueMessage so the
     * receiver can match the answer to its request.
     */
    private var requestCode = -1
    /**
     * Shared selection state for whichever adapter is installed. Elements are Status, EntityObject
     * or String depending on the field type.
     */
    private val selectedItems: ArrayList<Any> = ArrayList()

    /**
     * Unchecked cast of the recycler's current adapter. It holds only because each click lambda is
     * invoked by the adapter that is currently installed.
     */
    private fun <T> getItem(position: Int): T {
        val adapter = fieldValueRecycler.adapter as AuditFieldValuesAdapter<T>
        return adapter.getItem(position)
    }

    /**
     * Adds and removes by id rather than by reference. A checked object whose id is already
     * present is not added twice, and unchecking removes the stored instance even when the clicked
     * object is a different one.
     */
    private fun onEntityObjectSelected(entityObject: EntityObject, checked: Boolean) {
        if (checked) {
            val existing = selectedItems.find { (it as EntityObject).id == entityObject.id }
            if (existing == null) {
                selectedItems.add(entityObject)
            }
        } else {
            val existing = selectedItems.find { (it as EntityObject).id == entityObject.id }
            if (existing != null) {
                selectedItems.remove(existing)
            }
        }
    }

    /**
     * Strings compare by value. On uncheck only the first match is removed, and the loop breaks at
     * once, because removing from a list while a for loop keeps iterating it would throw
     * ConcurrentModificationException.
     */
    private fun onListSelected(item: String, checked: Boolean) {
        if (checked) {
            var add = true
            selectedItems.forEach {
                if ((it as String) == item) {
                    add = false
                }
            }
            if (add) {
                selectedItems.add(item)
            }
        } else {
            for (it in selectedItems) {
                if ((it as String) == item) {
                    selectedItems.remove(it)
                    break
                }
            }
        }
    }

    /**
     * Check skips duplicates by id, while uncheck uses removeAll, so every entry with that id is
     * dropped.
     */
    private fun onStatusSelected(status: Status, checked: Boolean) {
        if (checked) {
            var add = true
            selectedItems.forEach {
                if ((it as Status).id == status.id) {
                    add = false
                }
            }
            if (add) {
                selectedItems.add(status)
            }
        } else {
            selectedItems.removeAll { (it as Status).id == status.id }
        }
    }

    /**
     * An empty search string leaves the search unset. Offset and LIMIT are always set. The
     * caller's callback runs only when the load returns a non-null list; on error nothing is
     * called.
     */
    private fun getEntityObjects(
        search: String,
        entityId: String,
        offset: Int,
        callback: CommonPresenter.OnLoadDoneEntityObjectsCallback
    ) {
        val params: EntityObjectsParams = EntityObjectsParams()
        if (search.isNotEmpty()) {
            params.setSearch(search)
        }
        params.setOffset(offset)
        params.setLimit(LIMIT)
        val entityObjectsCallback = object : CommonPresenter.OnLoadEntityObjectsCallback {
            override fun onLoadDone(list: MutableList<EntityObject>?, isMore: Boolean) {
                list?.let {
                    callback.onLoadDone(it)
                }
            }

            override fun onError() {
            }

        }
        EntityObjectPresenter.getEntityObjects(context, entityId, params, null, entityObjectsCallback)
    }

    private fun getListOptions(): ArrayList<String>? {
        return ArrayList(Utils.deserializeToList(field.listOptionsArray))
    }

    private fun initList() {
        headerLabel.text = field.name
        // get data based on the type of field
        if (field.type.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString(), true)) {
            StatusPresenter.getStatuses(context, field.sourceEntityId) { result ->
                val adapter = object : AuditFieldValuesAdapter<Status>(ArrayList(result), { v, position, checked -> onStatusSelected(getItem<Status>(position), checked) }) {
                    override fun isSelected(item: Status): Boolean {
                        for (selected in selectedItems) {
                            if ((selected as Status).id == item.id) {
                                return true
                            }
                        }
                        return false
                    }
                }
                fieldValueRecycler.adapter = adapter
            }
        } else if (field.type.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString(), true) || field.type.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString(), true)) {
            // Installed before the first page loads, so loadEntityObjects updates the adapter that
            // is already on screen.
            fieldValueRecycler.adapter = entityObjectsAdapter

            // Needs the LinearLayoutManager set in onCreateView, so initList must run after it.
            // onLoadMore passes the listener itself so each page's size can be reported back to
            // it.
            val filter: EndlessScrollListenerFilter =
                object : EndlessScrollListenerFilter(fieldValueRecycler.layoutManager as LinearLayoutManager, LIMIT) {
                    override fun onLoadMore(offset: Int) {
                        loadEntityObjects(offset, this)
                    }
                }
            // set filter on recyclerview
            fieldValueRecycler.addOnScrollListener(filter)

            // load first page
            loadEntityObjects(0, filter)
        } else if (field.type.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString(), true) || field.type.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString(), true)) {
            // Options come from field.listOptionsArray. Selection is kept by string value, so two
            // identical options would check and uncheck together.
            val list = getListOptions() ?: ArrayList()
            val adapter = object : AuditFieldValuesAdapter<String>(list, { v, position, checked -> onListSelected(getItem(position), checked) }) {
                override fun isSelected(item: String): Boolean {
                    for (selected in selectedItems) {
                        if ((selected as String) == item) {
                            return true
                        }
                    }
                    return false
                }
            }
            fieldValueRecycler.adapter = adapter
        }
    }

    /**
     * Offset 0 replaces the adapter's data with the first page; any other offset appends to it.
     * The size of every returned page is passed to the listener.
     */
    private fun loadEntityObjects(offset: Int, filter: EndlessScrollListenerFilter) {
        getEntityObjects("", field.sourceEntityId, offset) {
            filter.setCurrentCallFieldListSize(it.size)
            if (offset == 0) {
                entityObjectsAdapter.setInitialData(it)
            } else {
                entityObjectsAdapter.updateData(it)
            }
        }
    }

    /**
     * The message carries the selectedItems list itself rather than a snapshot.
     */
    private fun chooseSelectedObjects() {
        val message = FieldValueMessage(requestCode, field, selectedItems)
        EventBus.getDefault().post(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // ENTITY and SELECTED_FIELD must be present in the arguments, or the non-null cast throws.
        entity = arguments?.getSerializable("ENTITY") as Entity;
        field = arguments?.getSerializable("SELECTED_FIELD") as PermissionField
        requestCode = arguments?.getInt("REQUEST_CODE", -1) ?: -1
        // Seeds the selection so values chosen earlier appear checked when the list is bound.
        field.selectedItems?.let {
            selectedItems.addAll(field.selectedItems)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.new_audit_field_value_selector, container, false)

        val close = view.findViewById<ImageView>(R.id.toolbar_close)
        // Closing dismisses without posting, so any changes to the selection are discarded.
        close.setOnClickListener { v: View? -> this.dismiss() }

        headerLabel = view.findViewById(R.id.header_label)

        val saveGroup = view.findViewById<MaterialButton>(R.id.saveGroup)
        // Save posts the selection first and then dismisses.
        saveGroup.setOnClickListener {
            chooseSelectedObjects()
            dismiss()
        }

        fieldValueRecycler = view.findViewById(R.id.fieldValueRecycler)
        val layoutManager = LinearLayoutManager(activity)
        fieldValueRecycler.layoutManager = layoutManager
        fieldValueRecycler.itemAnimator = DefaultItemAnimator()
        fieldValueRecycler.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        initList()

        return view
    }

    /**
     * Resizes the window to fill the screen. This is done in onStart because the dialog's window
     * exists by then.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.MATCH_PARENT
                window.setLayout(width, height)
            }
        }
    }

    companion object {
        /**
         * Stores the request code, entity and field under the keys that onCreate reads back.
         */
        fun newInstance(requestCode: Int, entity: Entity, selectedField: PermissionField): FieldValueSelectorDialog {
            val fragment = FieldValueSelectorDialog()
            val args = Bundle()
            args.putInt("REQUEST_CODE", requestCode)
            args.putSerializable("ENTITY", entity)
            args.putSerializable("SELECTED_FIELD", selectedField)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Event received by EventBus subscribers, holding the request code, the field and the chosen
     * values, whose element type depends on the field type.
     */
    class FieldValueMessage(val requestCode: Int, val field: PermissionField, val selectedItems: List<Any>): Serializable
}
