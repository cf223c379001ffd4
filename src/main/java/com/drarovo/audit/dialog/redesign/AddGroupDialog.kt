/*
 * A full-screen dialog for adding, editing or removing one group (an entity entry) of an audit
 * held in an activity-scoped shared view model. onCreate takes a copy of the shared audit, keyed
 * by the entity id passed in the arguments, and onViewCreated either shows that group for editing
 * or treats the id as a new group selection. Group, display field and filter choices arrive
 * through the selector callback and two EventBus subscriptions, and each one updates the copy.
 * refreshView, addGroup and removeGroup write the copy back into the shared LiveData. The EventBus
 * registration made in onCreate is released in onDestroy.
 */
package com.drarovo.audit.dialog.redesign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.drarovo.R
import com.drarovo.audit.activity.AuditFieldsActivity
import com.drarovo.audit.activity.AuditFilterFieldsActivity
import com.drarovo.audit.dialog.DisplayFieldSelectorDialog
import com.drarovo.audit.dialog.GroupSelectorDialog
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.data.model.PermissionField
import com.drarovo.databinding.NewAuditAddgroupDialogBinding
import com.drarovo.sdk.data.dto.AuditEntitiesAttribute
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute
import com.drarovo.ui.EntityManager
import com.drarovo.ui.widgets.MyToast
import com.drarovo.utils.DialogFactory
import com.drarovo.utils.Util
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class AddGroupDialog : DialogFragment(), GroupSelectorDialog.GroupSelectorListener {

    /**
     * Working copy of the shared audit. It is set only when entityId is non-empty and the LiveData
     * holds a value; otherwise the dialog dismisses and any handler that reads it would throw.
     */
    private lateinit var auditModel: AuditModel
    private lateinit var auditSharedViewModel: AuditSharedViewModel
    /**
     * Id of the group being edited, with an empty string meaning none. onGroupSelected replaces it
     * when the user picks another group.
     */
    private lateinit var entityId: String

    private var _binding: NewAuditAddgroupDialogBinding? = null
    /**
     * Reading this before onCreateView has run, or after the view is gone, throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        EventBus.getDefault().register(this)

        // A missing argument becomes an empty string, which leads to an immediate dismiss below.
        entityId = arguments?.getString("ENTITY_ID") ?: ""

        // Scoped to the host activity, so this dialog and the screen that opened it share one
        // AuditSharedViewModel instance.
        auditSharedViewModel = ViewModelProvider(activity!!).get(AuditSharedViewModel::class.java)
        if (!TextUtils.isEmpty(entityId)) {
            if (auditSharedViewModel.auditLiveData.value != null) {
                // Edits go to a copy, so the shared audit changes only when this dialog explicitly
                // sets the LiveData.
                auditModel = auditSharedViewModel.auditLiveData.value!!.makeACopy()
            } else {
                // Clearing the id stops onViewCreated from touching auditModel, which stays
                // uninitialized on this path.
                entityId = ""
                dismiss()
            }
        } else {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = NewAuditAddgroupDialogBinding.inflate(inflater, container, false)

        binding.back.setOnClickListener {
            // Closes by calling refresh on the shared view model rather than by setting the copy
            // here.
            auditSharedViewModel.refresh()
            dismissAllowingStateLoss()
        }

        binding.groupField.setOnClickListener { openGroupSelector() }
        binding.displayField.setOnClickListener { openDisplayFieldSelector() }
        binding.addGroupButton.setOnClickListener { addGroup() }
        binding.removeGroupButton.setOnClickListener { removeGroup() }

        // The filters label and its value both open the same filter chooser for the current group.
        binding.filtersField.setOnClickListener {
            startFieldsChooser(entityId)
        }
        binding.filtersFieldValue.setOnClickListener {
            startFieldsChooser(entityId)
        }


        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any PermissionField posted on the bus becomes the display field of the current group. If the
     * copy has no entry for entityId, the event is ignored and the label is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(field: PermissionField) {
        val ae = auditModel.getAuditEntitiesAttribute(entityId)
        if (ae != null) {
            ae.auditEntityFieldAttributes.fieldId = (field.id)
            ae.auditEntityFieldAttributes.fieldName = (field.name)
            binding.displayFieldValue.text = field.name
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: AuditFieldsActivity.EventMessage?) {
        // Only filter results tagged with FILTER_FIELDS_REQUEST_CODE are handled. The group is
        // looked up by the id carried in the message, not by entityId.
        if (eventMessage != null && eventMessage.requestCode == CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE) {
            val auditEntitiesAttribute = auditModel.getAuditEntitiesAttribute(eventMessage.entityId)
            if (auditEntitiesAttribute != null) {
                auditEntitiesAttribute.setFiltersAttributes(AuditDataManager.convertToAuditFilterFieldsAttribute(eventMessage.selectedEntityFields))
                // The label shows the filter count, so three selected filters display as "(3)".
                binding.filtersFieldValue.text = "(" + auditEntitiesAttribute.getFiltersAttributes().size + ")"
            }
        }
    }

    @SuppressLint("NullPointerException")
    override fun onGroupSelected(id: String) {
        // An empty id is ignored. Otherwise the copy's group list is created if it is absent, or
        // the group under the old entityId is removed, so choosing a group replaces the one being
        // edited instead of adding a second. For example, while editing "A", selecting "B" removes
        // A and adds B with its default display field and no filters.
        if (!TextUtils.isEmpty(id)) {
            if (auditModel.audit.getAuditEntitiesAttribute() == null) {
                auditModel.audit.setAuditEntitiesAttribute(ArrayList())
            } else {
                auditModel.removeAuditEntitiesAttribute(entityId)
            }
            entityId = id

            var auditEntitiesAttribute = AuditEntitiesAttribute()
            auditEntitiesAttribute.setEntityId(entityId)

            val entity = EntityManager.getEntity(entityId)
            if (entity != null) {
                auditEntitiesAttribute.setEntityName(entity.name)
            }

            val defaultField = getDefaultField()
            if (defaultField != null) {
                val auditFieldsAttribute = NewAuditFieldsAttribute()
                auditFieldsAttribute.setFieldId(defaultField.id)
                auditFieldsAttribute.setFieldName(defaultField.name)
                auditEntitiesAttribute.setAuditEntityFieldAttributes(auditFieldsAttribute)
            }

            // The new attribute carries no filters, so the old count is cleared.
            binding.filtersFieldValue.text = ""
            auditModel.audit.getAuditEntitiesAttribute().add(auditEntitiesAttribute)
            // refreshView also publishes the copy, so the new group reaches the shared audit
            // straight away.
            refreshView()
        }
    }

    override fun onStart() {
        super.onStart()
        // The layout is applied in onStart, when the dialog window exists, so the dialog fills the
        // screen.
        dialog?.let { dialog ->
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!TextUtils.isEmpty(entityId)) {
            // An id already in the audit means editing that group. An unknown id, such as one
            // chosen on the previous screen, is added as a new group through onGroupSelected.
            if (auditModel.getEntityIds().contains(entityId)) {
                edit()
            } else {
                // This is an add event. So this has to be
                // treated as a group selection.
                onGroupSelected(entityId)
            }
        }
    }

    private fun addGroup() {
        // The group was already put into the copy by onGroupSelected, so the only remaining step
        // is publishing the copy and closing.
        auditSharedViewModel.auditLiveData.setValue(auditModel)

        dismissAllowingStateLoss()
    }

    private fun removeGroup() {
        // At least one group must remain. With two or more, removal waits for the confirmation
        // dialog and then publishes the reduced copy.
        if (auditModel.auditEntitiesAttributeSize > 1) {
            DialogFactory.deleteAuditGroup(
                context
            ) { dialogInterface, i ->
                auditModel.removeAuditEntitiesAttribute(entityId)
                auditSharedViewModel.auditLiveData.setValue(auditModel)
                dismissAllowingStateLoss()
            }
        } else {
            MyToast.show(activity, "Cannot remove. At least one group must remain, so please change the group.", Toast.LENGTH_SHORT)
        }
    }
    private fun openGroupSelector() {
        if (isAdded) {
            // The isAdded check guards the use of parentFragmentManager. The selector receives the
            // audit's current group ids and reports back through onGroupSelected.
            GroupSelectorDialog.newInstance(auditModel.getEntityIds(), this).show(parentFragmentManager.beginTransaction(), GroupSelectorDialog::class.java.simpleName)
        }
    }

    private fun refreshView() {
        // If the group is missing, nothing changes and nothing is published. The filters label is
        // only written when filters exist, so it keeps its previous text when there are none.
        val auditEntitiesAttribute = auditModel.getAuditEntitiesAttribute(entityId)
        if (auditEntitiesAttribute != null) {
            binding.addGroupButton.isEnabled = true
            binding.groupFieldValue.text = auditEntitiesAttribute.getEntityName()
            binding.displayFieldValue.text = auditEntitiesAttribute.getAuditEntityFieldAttributes()?.getFieldName()

            val filtersAttributes = auditEntitiesAttribute.getFiltersAttributes()
            if (filtersAttributes.isNotEmpty()) {
                binding.filtersFieldValue.text = "(" + auditEntitiesAttribute.getFiltersAttributes().size + ")"
            }

            auditSharedViewModel.auditLiveData.setValue(auditModel)
        }
    }
    private fun edit() {
        // In edit mode the add button is hidden, and the remove button appears only when the audit
        // has more than one group.
        refreshView()
        binding.addGroupButton.visibility = View.GONE
        if (auditModel.getEntityIds().size > 1) {
            binding.removeGroupButton.visibility = View.VISIBLE
        }
    }




    private fun openDisplayFieldSelector() {
        // Requires a group that EntityManager can resolve. The current display field id, or null
        // if the group has none, is passed to the selector.
        if (!TextUtils.isEmpty(entityId) && EntityManager.getEntity(entityId) != null) {
            val auditEntitiesAttribute = auditModel.getAuditEntitiesAttribute(entityId)
            val entity = EntityManager.getEntity(entityId)
            var fieldId: String? = null
            if (auditEntitiesAttribute != null) {
                val auditEntityFieldAttributes = auditEntitiesAttribute.getAuditEntityFieldAttributes()
                if (auditEntityFieldAttributes != null) {
                    fieldId = auditEntityFieldAttributes.getFieldId()
                }
            }
            DisplayFieldSelectorDialog.newInstance(entityId, entity.key, fieldId)
                .show(fragmentManager!!.beginTransaction(), DisplayFieldSelectorDialog::class.java.simpleName)
        } else {
            Toast.makeText(activity, "Choose Group before selecting fields.", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("NullPointerException")
    private fun getDefaultField(): PermissionField? {
        try {
            if (!TextUtils.isEmpty(entityId)) {
                return EntityManager.getEntityDefaultPermissionField(entityId)
            }
        } catch (e: InvalidUserSessionException) {
            if (!TextUtils.isEmpty(entityId)) {
                return EntityManager.getEntityFirstPermissionField(entityId)
            }
        }
        return null
    }

    private fun startFieldsChooser(entityId: String?) {
        // The current filters are combined with the entity's permission fields before launch. The
        // selection returns through the EventMessage subscription with FILTER_FIELDS_REQUEST_CODE,
        // not through an activity result.
        if (!TextUtils.isEmpty(entityId)) {
            val auditEntitiesAttribute = auditModel.getAuditEntitiesAttribute(entityId!!)
            if (auditEntitiesAttribute != null) {
                val intent = Intent(context, AuditFilterFieldsActivity::class.java)
                val auditFieldsAttributeFilters = auditEntitiesAttribute.getFiltersAttributes()
                val entityFilterFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(entityId, auditFieldsAttributeFilters, true)
                intent.putExtra("ENTITY_ID", entityId)
                val entity = EntityManager.getEntity(entityId)
                if (entity != null) {
                    intent.putExtra("ENTITY_KEY", entity.key)
                }
                intent.putExtra("ENTITY_FIELDS", entityFilterFields)
                intent.putExtra("REQUEST_CODE", CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE)
                // Finds the Activity behind the fragment's context so the chooser can be started
                // from it.
                val activity: Activity = Util.scanForActivity(context)
                activity.startActivity(intent)
            }
        } else {
            Toast.makeText(activity, "Choose Group before selecting fields.", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Stores the id under "ENTITY_ID", the key that onCreate reads back.
         */
        fun newInstance(entityId: String): AddGroupDialog {
            val fragment = AddGroupDialog()
            val bundle = Bundle()
            bundle.putString("ENTITY_ID", entityId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
