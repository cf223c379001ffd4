/*
 * Lets the user review and edit the audit field values of one entity, then hands the chosen values
 * back over EventBus. onCreate reads the serialized AuditModel and entity id from the arguments
 * and registers for events. onViewCreated then builds one FieldView per permitted field, keeps its
 * PermissionField in selectedFields and its view in fieldViews by key, and wires the switch and
 * search box. List-type fields open NewFieldValueSelectorDialog, whose FieldValueMessage writes
 * the picked items back into those same PermissionField objects. Save copies view values into the
 * fields, posts the non-empty ones (none while the switch is off) as an
 * AuditFieldsActivity.EventMessage and pops the back stack.
 */
package com.drarovo.audit.fragments.redesign

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentTransaction
import com.drarovo.R
import com.drarovo.audit.activity.AuditFieldsActivity
import com.drarovo.audit.dialog.NewFieldValueSelectorDialog
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.data.model.PermissionField
import com.drarovo.databinding.NewAuditFieldValueConfigurationBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.sdk.constants.CategoryFieldTypes
import com.drarovo.sdk.data.dao.Field
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute
import com.drarovo.sdk.util.FieldUtils
import com.drarovo.ui.EntityManager
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MyToast
import com.drarovo.ui.widgets.fields.ApUserField
import com.drarovo.ui.widgets.fields.FieldView
import com.drarovo.ui.widgets.fields.NewListChooserField
import com.drarovo.ui.widgets.fields.factory.FieldFactory
import com.drarovo.ui.widgets.fields.impl.FieldEntity
import com.drarovo.utils.PermissionUtil
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Screen for User to configure Field Values.
 */
class FieldsValueSelector : BaseFragment(), BaseFragment.OnBackPressed {

    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView.
     */
    private var _binding: NewAuditFieldValueConfigurationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Set in onCreate from the "AUDIT_MODEL" argument; the cast throws if that argument is missing
     * or of another type.
     */
    private lateinit var auditModel: AuditModel
    /**
     * Entity whose fields are shown, from the "ENTITY_ID" argument; every permission check and
     * lookup on this screen goes through it.
     */
    private var entityId: String? = null

    /**
     * PermissionField objects behind the created views, in creation order; dialog results and the
     * save step change these objects in place.
     */
    private val selectedFields: MutableList<PermissionField> = ArrayList()

    /**
     * Field key to view; a later field with the same key replaces the earlier entry, so lookups by
     * key see only the last view built for it.
     */
    private val fieldViews: HashMap<String, FieldView<*>> = HashMap()

    /**
     * Sent with the dialog and the posted result; onEvent ignores FieldValueMessages carrying any
     * other code.
     */
    private var requestCode = CreateAuditFragment.UPDATE_FIELDS_VALUE_REQUEST_CODE

    /**
     * Stops the highlight animation on every built view; runs when the query is empty or the
     * search box is closed.
     */
    private fun clearHighlightedFields() {
        val fieldViews: Collection<FieldView<*>?> = fieldViews.values
        for (fieldView in fieldViews) {
            fieldView!!.stopAnimating()
        }
    }

    /**
     * Returns null only if the factory call itself throws; an exception after the view exists
     * still returns that view, partly set up and perhaps not yet in fieldViews.
     */
    private fun createFieldView(
        field: PermissionField,
        factory: FieldFactory,
        entityKey: String?,
    ): FieldView<*>? {
        var fieldView: FieldView<*>? = null
        try {
            // List types are forced to the NewListChooserField return type so they show a chooser
            // that opens the dialog; other types use the factory's default view for the field.
            if (isFieldListType(field)) {
                fieldView = factory.getFieldView(
                    context,
                    FieldEntity(field),
                    CategoryFieldTypes.FIELD_RETURN_TYPE.NewListChooserField.toString(),
                    false, false
                )
            } else {
                fieldView = factory.getFieldView(
                    context,
                    FieldEntity(field)
                )
            }

            // The tag holds the field id, while fieldViews is keyed by field key.
            fieldView.tag = field.id
            fieldView.setExtraDetails(field.extraDetails)
            fieldView.isDisableMe = field.disableMe
            fieldView.parentField = field.parentField
            fieldView.setEntityKey(entityKey)
            fieldView.permissionLevel = field.permission

            fieldView.isDisableMe = field.disableMe
            fieldView.setFieldEnabled(true, true)
            fieldView.initializeFields()
            // Clicking a chooser opens the value dialog for this same PermissionField object, so
            // the reply can be matched by id in onEvent.
            if (fieldView is NewListChooserField) {
                fieldView.setClickListener {
                    openFieldValueSelector(field)
                }
            }
            fieldViews[field.key] = fieldView
            // List fields show selectedNameValues; others parse selectedValue into the class of
            // the FIELD_RETURN_TYPE constant named by field.type, and valueOf throws
            // IllegalArgumentException when no constant has that name, which the catch below
            // handles.
            if (isFieldListType(field)) {
                (fieldView as NewListChooserField).updateFieldValue(field.selectedNameValues)

            } else {
                (fieldView as FieldView<Any>).updateFieldValue(FieldUtils.getFieldValue(field.selectedValue,
                    CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.type).typeClass))
                fieldView.updateUIValue()
            }

        } catch (e: Exception) {
            // Any failure is logged and the view is returned in whatever state it reached.
            Log.e("AuditFieldsWithValue", e.message, e)
        }
        return fieldView
    }

    /**
     * Case-insensitive substring match tried on uiValue, then valueAsString, then the title; the
     * first hit highlights the view. Example: query "pump" highlights a field titled "Water Pump"
     * even when its value is empty.
     */
    private fun doSearch(query: String?) {
        binding.fieldsSearch.clearFocus()
        // An empty or null query clears all highlights instead of matching every field.
        if (query == null || TextUtils.isEmpty(query)) {
            clearHighlightedFields()
            return
        }
        val fieldViews: Collection<FieldView<*>?> = fieldViews.values
        for (fieldView in fieldViews) {
            if (fieldView == null) continue
            var highLighted = false
            val value = fieldView.uiValue
            if (value != null && value.toLowerCase().contains(query.toLowerCase())) {
                highLighted = true
            } else {
                val fieldValue = fieldView.valueAsString
                if (fieldValue != null && fieldValue.toLowerCase().contains(query.toLowerCase())) {
                    highLighted = true
                } else {
                    val title = fieldView.titleVal
                    if (title != null && title.toLowerCase().contains(query.toLowerCase())) {
                        highLighted = true
                    }
                }
            }
            if (highLighted) {
                fieldView.startAnimating()
                // Asks the parent to focus and scroll to each match in turn; fieldViews is a
                // HashMap, so which match is handled last doesn't follow the on-screen order.
                fieldView.parent.requestChildFocus(fieldView, fieldView)
            } else fieldView.stopAnimating()
        }
    }

    /**
     * Linear scan returning the first field whose id equals fieldId, or null when the list is null
     * or has no such id.
     */
    private fun getLocalUpdateFieldsAttributeByFieldId(
        fieldId: String?,
        localUpdateFields: List<PermissionField>?,
    ): PermissionField? {
        var field: PermissionField? = null
        localUpdateFields?.let {
            for (itField in localUpdateFields) {
                if (itField.id == fieldId) {
                    field = itField
                    break
                }
            }
        }
        return field
    }

    /**
     * Without edit rights on the entity, and unless the audit allows users without edit
     * permission, the switch is disabled and no listener is set; otherwise toggling it enables or
     * greys out every field in the container.
     */
    private fun handleSwitch() {
        if (!isGroupAllowed() && !auditModel.audit.isAllowUserWithoutEditPermission) {
            binding?.automaticallyUpdateFieldsSwitch?.isEnabled = false
            MyToast.show(activity, "You don't have perimission to edit group", Toast.LENGTH_LONG)
        } else binding.automaticallyUpdateFieldsSwitch
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) binding.newAuditFieldsContainer.enableAllFieldsWithColor() else binding.newAuditFieldsContainer.disableAllFieldsWithColor()
            }
    }

    /**
     * Editable when the permission table allows this field key on the entity's key.
     */
    private fun isFieldAllowed(field: Field): Boolean {
        val entity = EntityManager.getEntity(entityId)
        return PermissionUtil.isEntityFieldEditable(entity.getKey(), field.key)
    }

    /**
     * True for the five list-like types, compared without regard to case; these get a chooser view
     * and the dialog.
     */
    private fun isFieldListType(field: Field): Boolean {
        return field.type
            .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString(), true) ||
                field.type
                    .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString(), true) ||
                field.type
                    .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString(), true) ||
                field.type
                    .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString(),
                        true) ||
                field.type
                    .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString(), true)
    }

    /**
     * The two multi-select list types; the result tells the dialog whether more than one item may
     * be picked.
     */
    private fun isFieldMultipleSelect(field: Field): Boolean {
        return field.type.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField
            .toString(),
            true) ||
                field.type
                    .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString(), true)
    }

    private fun isGroupAllowed(): Boolean {
        return PermissionUtil.canEditEntity(entityId)
    }

    /**
     * For each permitted audit field, the locally updated field with the same id is preferred,
     * since it carries earlier edits; otherwise the audit field itself is used. Example: audit
     * fields A, B, C with a local B2 of the same id as B gives views A, B2, C. Fields failing
     * isFieldAllowed are skipped, and nothing is built when the entity has no audit fields.
     */
    private fun loadFields() {
        entityId?.let { entityId ->
            val localUpdateFields = auditModel.getAuditEntitiesAttribute(entityId)?.localUpdateFieldsAttributes
            val auditFields = auditModel.getAuditEntitiesAttribute(entityId)
                ?.auditFieldsAttributes?.let {
                    AuditDataManager.attachPermissionsToAuditFieldsAttributeUnfiltered(
                        entityId,
                        it, true)
                } ?: return

            // A null local list counts as empty, so every permitted field falls back to its audit
            // field.
            var localFields = AuditDataManager.attachPermissionsToAuditFieldsAttributeUnfiltered(entityId,
                localUpdateFields ?: ArrayList(),
                true)

            val factory = FieldFactory()

            for (itField in auditFields) {
                val localField = getLocalUpdateFieldsAttributeByFieldId(itField.getId(), localFields)
                if (localField != null && isFieldAllowed(itField)) {
                    selectedFields.add(localField)
                    val fView = createFieldView(localField,
                        factory,
                        EntityManager.getEntity(entityId).getKey())
                    fView?.let { binding.newAuditFieldsContainer.addView(it) }
                } else if (isFieldAllowed(itField)) {
                    selectedFields.add(itField)
                    val fView = createFieldView(itField,
                        factory,
                        EntityManager.getEntity(entityId).getKey())
                    fView?.let { binding.newAuditFieldsContainer.addView(it) }
                }
            }
        }
    }

    /**
     * Shows the dialog through a parent fragment manager transaction; a toast is shown instead
     * when the entity can't be found.
     */
    private fun openFieldValueSelector(field: PermissionField) {
        EntityManager.getEntity(entityId)?.let { entity ->
            val fieldSelector = NewFieldValueSelectorDialog
                .newInstance(requestCode, entity, field, isFieldMultipleSelect(field), true)
            val ft: FragmentTransaction = parentFragmentManager.beginTransaction()
            fieldSelector.show(ft, NewFieldValueSelectorDialog::class.java.simpleName)
        } ?: run { Toast.makeText(context, "Entity does not exists", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Back header layout, with this fragment as its click listener.
     */
    private fun refreshHeaderConfig() {
        (fragmentNavigator as HeaderedFragmentNavigator)
            .setHeaderConfiguration(HeaderMenu.Config_Back, this)
    }

    private fun setupContinueButton() {
        binding.saveAndContinue.setOnClickListener(View.OnClickListener {
            val fieldsToSave: MutableList<PermissionField> = ArrayList()
            if (binding.automaticallyUpdateFieldsSwitch.isChecked) {
                // Loops over a copy of selectedFields; the fields themselves are still changed in
                // place.
                val selectedFieldsCopy: List<PermissionField> = ArrayList(selectedFields)
                for (permissionField in selectedFieldsCopy) {
                    val fieldView = fieldViews[permissionField.key]
                    fieldView?.let {
                        // ApUserField supplies its raw value and other views their string value;
                        // choosers are left as they are, since onEvent already set their selected
                        // items.
                        if (fieldView is ApUserField) permissionField.selectedValue =
                            fieldView.value else if (fieldView !is NewListChooserField) permissionField.selectedValue =
                            fieldView.valueAsString
                        // Only fields holding a value are sent back.
                        if (!permissionField.isEmpty) fieldsToSave.add(permissionField)
                    }
                }
            }
            // Stops receiving dialog results before the screen is left; onDestroy unregisters as
            // well.
            EventBus.getDefault().unregister(this@FieldsValueSelector)
            entityId?.let {
                // Posted only when entityId is set; with the switch off the list is empty, which
                // still goes out.
                EventBus.getDefault().post(AuditFieldsActivity.EventMessage(requestCode, it, fieldsToSave))
            }
            parentFragmentManager.popBackStackImmediate()
        })
    }

    /**
     * Builds views for every audit field, converted directly, with no permission filter and no
     * local overrides; entityId!! throws when the id is null.
     */
    private fun showViewData() {
        val factory = FieldFactory()
        val viewAuditFields: List<NewAuditFieldsAttribute> =
            auditModel.getAuditEntitiesAttribute(entityId!!)?.auditFieldsAttributes ?: return
        viewAuditFields.let {
            val fields = AuditDataManager.convertToPermissionFields(viewAuditFields)
            for (itField in fields) {
                selectedFields.add(itField)
                val fView =
                    createFieldView(itField, factory, EntityManager.getEntity(entityId).getKey())
                fView?.let { binding.newAuditFieldsContainer.addView(it) }
            }
        }
    }

    override fun onBackPressed() {
        fragmentNavigator.handleBackPress()
    }

    /**
     * Both the cancel and the back header buttons end in the navigator's back handling.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.header_cancel, R.id.header_back -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auditModel = arguments?.getSerializable("AUDIT_MODEL") as AuditModel
        entityId = arguments?.getString("ENTITY_ID")
        // Registered before any view exists, so dialog results can arrive from now until the save
        // step or onDestroy.
        EventBus.getDefault().register(this)
        // An empty entity id pops this screen, once, here.
        if (TextUtils.isEmpty(entityId)) parentFragmentManager.popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding =
            NewAuditFieldValueConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Drops the references to destroyed views; selectedFields keeps its entries.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        fieldViews.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Matches by id in selectedFields, stores a copy of the picked items, marks the field selected
     * when the list is non-empty, and refreshes its view by key; the cast expects that view to be
     * a NewListChooserField.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: NewFieldValueSelectorDialog.FieldValueMessage?) {
        if (message == null) return
        if (message.requestCode == requestCode) {
            for (field in selectedFields) {
                if (field.id == message.field.id) {
                    field.selectedItems = ArrayList(message.selectedItems)
                    field.setSelected(!field.selectedItems.isEmpty())
                    val fieldView = fieldViews[message.field.key]
                    fieldView?.let {
                        (fieldView as NewListChooserField).updateFieldValue(field.selectedNameValues)
                    }
                }
            }
        }
    }

    /**
     * Header text shows the entity name when an id is present; the header layout is reapplied on
     * every resume.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        if (!TextUtils.isEmpty(entityId)) (fragmentNavigator as HeaderedFragmentNavigator)
            .setHeaderText(EntityManager.getEntityNameById(entityId))
        refreshHeaderConfig()
        refreshView(auditModel)
    }

    /**
     * handleSwitch runs first so its listener sees the initial state change below, and loadFields
     * runs before the enable or disable calls so the views exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleSwitch()
        loadFields()
        setupContinueButton()

        if (!TextUtils.isEmpty(entityId)) {

            auditModel.getAuditEntitiesAttribute(entityId!!)?.let { auditEntitiesAttribute ->
                if (auditEntitiesAttribute.localUpdateFieldsAttributes.isEmpty()) {
                    binding.automaticallyUpdateFieldsSwitch.isChecked = false
                    binding.newAuditFieldsContainer.disableAllFieldsWithColor()
                } else {
                    binding.automaticallyUpdateFieldsSwitch.isChecked = true
                    binding.newAuditFieldsContainer.enableAllFieldsWithColor()
                }
            }

            // Search box shows a submit button, starts expanded rather than as an icon, and leaves
            // the text field unfocused.
            binding.fieldsSearch.isSubmitButtonEnabled = true
            binding.fieldsSearch.onActionViewExpanded()
            binding.fieldsSearch.setIconifiedByDefault(false)
            binding.fieldsSearch.clearFocus()
            binding.fieldsSearch.setOnQueryTextListenerWithCancelButton(object : SearchView.OnQueryTextListener {
                // Search runs only on submit, never while typing; returning false leaves the
                // default SearchView handling in place.
                override fun onQueryTextSubmit(query: String): Boolean {
                    doSearch(query)
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    return false
                }
            })
            // Closing the search removes all highlights; returning false lets the default close
            // behaviour run.
            binding.fieldsSearch.setOnCloseListener {
                binding.fieldsSearch.clearFocus()
                clearHighlightedFields()
                false
            }
        }
    }

    /**
     * Called on every resume with the current audit model; its body does nothing.
     */
    private fun refreshView(model: AuditModel) {

    }
}
