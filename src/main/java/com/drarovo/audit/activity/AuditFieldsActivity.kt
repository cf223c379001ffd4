/*
 * Lets the user choose fields of one entity from a searchable, checkable list and reports the
 * choice back. onCreate wires the views, adapter and search box. It then reads the entity id, the
 * preselected fields and the excluded ids from the intent extras, and starts loadFields. The
 * presenter callback turns each returned filter field into a PermissionField, and setFieldList
 * copies the current selection onto those new objects before they are displayed. Checkbox toggles
 * and the select-all label keep selectedFields, the chips and the label in step. finishSelection
 * posts a copy of the selection over EventBus and closes the screen.
 */
package com.drarovo.audit.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarovo.R
import com.drarovo.activities.users.UsersSearchView
import com.drarovo.audit.adapters.AuditFieldsAdapter
import com.drarovo.audit.utils.ChipsFactory
import com.drarovo.data.model.PermissionField
import com.drarovo.sdk.data.dto.NewAuditFilterField
import com.drarovo.sdk.util.Utils
import com.drarovo.utils.CollectionUtils
import com.drarovo.utils.PermissionUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import org.greenrobot.eventbus.EventBus

open class AuditFieldsActivity : AppCompatActivity() {

    companion object{
        const val ENTITY_KEY = "ENTITY_KEY"
        const val ENTITY_ID_KEY = "ENTITY_ID"
        const val ENTITY_FIELDS = "ENTITY_FIELDS"
        const val EXCLUDE_FIELDS = "EXCLUDE_FIELDS"
        const val REQUEST_CODE = "REQUEST_CODE"
    }

    /**
     * Holds the list last shown in the adapter, after "archived" is removed; it stays null until a
     * load returns a non-empty list.
     */
    protected var loadedFields : ArrayList<PermissionField>? = null
    lateinit var toolbar: Toolbar
    lateinit var fieldsRecycler: RecyclerView
    lateinit var fieldsSearch: UsersSearchView
    lateinit var selectAll: AppCompatTextView
    lateinit var root_view: LinearLayout
    lateinit var subtitle: AppCompatTextView
    lateinit var continueToAuditSummary: MaterialButton
    lateinit var addedFieldsChipGroup: ChipGroup
    protected lateinit var adapter: AuditFieldsAdapter
    protected var selectedFilterFields = ArrayList<PermissionField>()
    /**
     * The working selection, seeded from the ENTITY_FIELDS extra; addField keeps at most one entry
     * per id, and this list is what finishSelection sends.
     */
    protected var selectedFields = ArrayList<PermissionField>()
    protected var allSelectedFields = ArrayList<PermissionField>()
    /**
     * Ids compared case-insensitively against each loaded field's fieldId; matches are never
     * shown.
     */
    protected var fieldsToExclude = ArrayList<String>()
    protected var entityKey : String? = null
    protected var entityId : String? = null
    /**
     * Stays -1 when the extra is missing; it is echoed back in EventMessage so the receiver can
     * match the reply to its request.
     */
    protected var requestCode: Int = -1
    /**
     * Tracks the typed text, but only a submit or close triggers a reload.
     */
    private var search = ""
    private var limit = "50"
    /**
     * Never reassigned here, so the first load in onCreate is unfiltered.
     */
    private var query = ""

    /**
     * An overriding layout must contain every id findView looks up, or the lateinit assignments
     * fail.
     */
    open fun getLayoutId(): Int{
        return R.layout.new_audit_fields_activity
    }

    private fun findView() {
        toolbar = findViewById(R.id.toolbar)
        fieldsRecycler = findViewById(R.id.fieldsRecycler)
        fieldsSearch = findViewById(R.id.fieldsSearch)
        selectAll = findViewById(R.id.selectAll)
        root_view = findViewById(R.id.root_view)
        continueToAuditSummary = findViewById(R.id.continueToAuditSummary)
        addedFieldsChipGroup = findViewById(R.id.addedFieldsChipGroup)
        subtitle = findViewById(R.id.subtitle)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires requestFeature before setContentView, so this must stay above it.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(getLayoutId())
        findView()

        val title = getString(R.string.user_edit_fields_title)
        this.setTitle(title)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val mLayoutManager = LinearLayoutManager(this)

        fieldsRecycler.layoutManager = mLayoutManager
        fieldsRecycler.itemAnimator = DefaultItemAnimator()
        fieldsRecycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        fieldsSearch.setSubmitButtonEnabled(true)
        // Expanding and then clearing focus keeps the box open without raising the keyboard on
        // entry.
        fieldsSearch.onActionViewExpanded()
        fieldsSearch.setIconifiedByDefault(false)
        fieldsSearch.clearFocus()

        adapter = createAdapter()

        fieldsRecycler.setAdapter(adapter)

        // Typing only records the text; a reload happens on submit, and returning false leaves the
        // default SearchView handling in place.
        fieldsSearch.setOnQueryTextListenerWithCancelButton(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                search = query
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                doSearch(query)
                return false
            }
        })

        // Closing the search resets the filter and reloads the full list; returning false lets the
        // default close behaviour run.
        fieldsSearch.setOnCloseListener {
            search = ""
            doSearch(search)
            false
        }

        setupHeader()

        setupContinueButton()

        // Extras are read before loadFields because the load callback compares against
        // selectedFields and fieldsToExclude, and the request needs entityId.
        val intent : Intent? = intent

        entityId = intent?.extras?.getString(ENTITY_ID_KEY)
        // A missing or non-matching extra falls back to an empty selection.
        selectedFields = intent?.extras?.getSerializable(ENTITY_FIELDS) as? ArrayList<PermissionField> ?: ArrayList()
        fieldsToExclude = intent?.extras?.getStringArrayList(EXCLUDE_FIELDS) ?: ArrayList()
        entityKey = intent?.extras?.getString(ENTITY_KEY)
        requestCode = intent?.extras?.getInt(REQUEST_CODE, -1) ?: -1

        loadFields(query)
    }

    /**
     * Giving focus to the root view keeps the search box from taking it.
     */
    open fun setupContinueButton() {
        root_view.requestFocus()
        continueToAuditSummary.setOnClickListener {
            finishSelection()
        }
    }

    open fun setupHeader() {
        selectAll.setOnClickListener{
            // The toggle state is kept in the label text. Only the "select all" label selects
            // everything; any other text clears the selection.
            if(selectAll.text.toString() == resources.getString(R.string.select_all)){
                selectAll.setText(resources.getString(R.string.unselect_all))
                selectAll()
            }
            else{
                selectAll.setText(resources.getString(R.string.select_all))
                unSelectAll()
            }
        }
    }

    /**
     * Duplicates are detected by id, so adding a field whose id is already selected does nothing.
     */
    protected fun addField(pf : PermissionField) {
        if(!selectedFields.any{ it.id == pf.id }) {
            selectedFields.add(pf)
        }
    }

    /**
     * Removes every entry with the same id, not just the same instance.
     */
    open fun removeField(pf : PermissionField) {
        selectedFields.removeAll { it.id == pf.id }
    }

    /**
     * Chips are rebuilt from scratch each time, so they always mirror selectedFields.
     */
    protected fun updateFieldChips() {
        addedFieldsChipGroup.removeAllViews()
        ChipsFactory.createFieldsChips(addedFieldsChipGroup, selectedFields)
    }

    /**
     * By default a field is allowed only when PermissionUtil reports it editable for entityKey.
     */
    open fun isFieldAllowed(field: com.drarovo.sdk.data.dao.Field): Boolean {
        return fieldHasEditPermission(field)
    }

    private fun fieldHasEditPermission(field: com.drarovo.sdk.data.dao.Field): Boolean {
        return PermissionUtil.isEntityFieldEditable(entityKey, field.key)
    }

    /**
     * The adapter is cleared before the request, so the list stays empty until the callback
     * arrives, and it remains empty if the result is null.
     */
    open fun loadFields(filter: String?) {
        adapter.clearList()

        com.drarovo.presenters.NewAuditPresenter.executeGetEditFields(this, true, entityId, limit, filter) { auditFilterFields ->
            if (auditFilterFields != null) {
                val permissionFields = ArrayList<PermissionField>()

                for(af in auditFilterFields){
                    if(!containsFieldToExlude(af)){
                        permissionFields.add(PermissionField(af, Utils.parseLong(entityId)))
                    }
                }

                setFieldList(permissionFields)
            }
        }
    }

    private fun containsFieldToExlude(field: NewAuditFilterField): Boolean {
        return fieldsToExclude.any { field.fieldId.equals(it, true) }
    }

    /**
     * Each load yields fresh PermissionField objects, so their selected flag and selected items
     * are copied over from the matching id in selectedFields.
     */
    open fun setFieldList(fields: List<PermissionField>) {
        for (field in fields) {
            if (isSelected(field)) {
                field.setSelected(true)
                val selectedField = getSelectedField(field)
                if (selectedField != null) {
                    field.setSelectedItems(selectedField.getSelectedItems())
                }
            }
        }
        displayFields(fields)
        updateFieldChips()

        // This compares counts rather than ids. For example, with 5 fields loaded and 5 selected,
        // the label switches to "unselect all".
        if(fields.size == selectedFields.size && selectAll != null) {
            selectAll.setText(resources.getString(R.string.unselect_all))
        }
    }

    private fun getSelectedField(field: PermissionField): PermissionField? {
        return selectedFields.firstOrNull { it.id == field.id }
    }

    private fun isSelected(field: PermissionField): Boolean {
        return (getSelectedField(field) != null)
    }

    /**
     * The filtering works on a copy, so the caller's list is untouched, and an "archived" id in
     * any letter case is dropped.
     */
    open fun displayFields(fields: List<PermissionField>) {
        if (CollectionUtils.isNullOrEmpty(fields)) {
            adapter.clearList()
        } else {
            val listToDisplay = ArrayList<PermissionField>(fields)
            listToDisplay.removeIf {
                it.id.equals("archived", true)
            }
            loadedFields = listToDisplay

            adapter.setInitialData(listToDisplay)
        }
    }

    private fun createAdapter(): AuditFieldsAdapter {
        // The lambda reads the adapter field only when a row is toggled, after the assignment in
        // onCreate has finished.
        return AuditFieldsAdapter(ArrayList()) { id, position, checked ->
            val field = adapter.getItem(position)

            onFieldSelected(field as PermissionField, checked)
        }
    }

    open fun onFieldSelected(field: PermissionField, isChecked: Boolean) {
        field.setSelected(isChecked)

        if(isChecked) {
            addField(field)
        } else {
            removeField(field)
        }

        updateFieldChips()

        // Update select all button
        if(selectedFields.size == adapter.getItemCount()) {
            selectAll.setText(resources.getString(R.string.unselect_all))
        }
        else {
            selectAll.setText(resources.getString(R.string.select_all))
        }
    }

    private fun selectAll() {
        // Clearing first avoids duplicates. Only the rows currently shown are added, so selections
        // made under an earlier search are dropped.
        selectedFields.clear()
        adapter.selectAll()
        selectedFields.addAll(adapter.getListData())
        updateFieldChips()
    }

    private fun unSelectAll() {
        // This also drops selected fields that the current search hides.
        selectedFields.clear()
        adapter.unSelectAll()
        updateFieldChips()
    }

    private fun doSearch(search: String?) {
        // A null query becomes an empty string, which reloads the unfiltered list.
        this.search = search?: ""
        fieldsSearch.clearFocus()
        loadFields(this.search)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow closes the screen without posting, so the selection is discarded.
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Nothing is posted when entityId is null, but the screen still finishes. A copy is sent so
     * later changes to selectedFields cannot alter the event.
     */
    open fun finishSelection() {
        if(null != entityId) {
            val eventMessage = EventMessage(
                requestCode,
                entityId!!,
                ArrayList<PermissionField>().apply { addAll(selectedFields) })
            EventBus.getDefault().post(eventMessage)
        }
        finish()
    }

    /**
     * Routes the title to the toolbar; onCreate calls it after findView, once toolbar is set.
     */
    open fun setTitle(title: String) {
        toolbar.setTitle(title)
    }

    /**
     * Payload received by EventBus subscribers, pairing the selection with the request code and
     * entity id it answers.
     */
    class EventMessage(
        val requestCode: Int,
        val entityId: String,
        val selectedEntityFields: List<PermissionField>
    )
}
