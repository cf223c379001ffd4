/*
 * Shows one row per audit entity group, each with chips for that group's selected fields, and lets
 * the user open a field selector for a group. onCreate reads the AuditModel and a scanner flag
 * from the arguments and registers on EventBus until onDestroy. Every resume rebuilds all rows
 * from the model. Selection events then update one entity's localUpdateFieldsAttributes and redraw
 * only its chip row, which is found by matching row tags against the entity id.
 */
package com.drarovo.audit.fragments.redesign

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.drarovo.R
import com.drarovo.audit.activity.AuditFieldsActivity
import com.drarovo.audit.dialog.ManualBarcodeDialog
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.widget.GroupField
import com.drarovo.data.model.PermissionField
import com.drarovo.databinding.NewAuditFieldConfigurationBinding
import com.drarovo.databinding.RedesignAuditGroupElementBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.sdk.data.dto.AuditEntitiesAttribute
import com.drarovo.ui.InterceptTouchEventLinearLayout
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MyToast
import com.drarovo.utils.PermissionUtil
import com.google.android.material.chip.ChipGroup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FieldConfiguration : BaseFragment(), BaseFragment.OnBackPressed {

    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    private lateinit var auditModel: AuditModel
    private var _binding: NewAuditFieldConfigurationBinding? = null

    val groupContainer: InterceptTouchEventLinearLayout
        get() = binding.groupContainer

    private var fromScanner: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must hold an AuditModel under AUDIT_MODEL, otherwise this cast to a
        // non-null type throws.
        auditModel = this.arguments?.getSerializable("AUDIT_MODEL") as AuditModel
        // Missing arguments or a missing flag both give false.
        fromScanner = this.arguments?.getBoolean("FROM_SCANNER") ?: false

        // Registration spans onCreate to onDestroy, longer than the view, so events can arrive
        // while _binding is null.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = NewAuditFieldConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws, so code that can run without a view uses _binding
        // directly.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: AuditFieldsActivity.EventMessage?) {
        // An unknown entity id or a null message changes nothing.
        if (message != null) {
            val entityAttr = auditModel.getAuditEntitiesAttribute(message.entityId)
            if (entityAttr != null) {
                // The model is updated even if no view exists, so the next refreshView on resume
                // still shows the new selection.
                entityAttr.localUpdateFieldsAttributes =
                    AuditDataManager.convertToAuditUpdateFieldsAttribute(message.selectedEntityFields)

                // Null when the view is destroyed or no row carries this entity id; only the chip
                // redraw is then skipped.
                val chipGroup =
                    _binding?.let { getChipGroupByEntityId(message.entityId, it.groupContainer) }

                chipGroup?.let {
                    it.removeAllViews();
                    GroupField.attachChipsToFields(
                        it,
                        message.selectedEntityFields,
                        true
                    ) { }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.header_cancel, R.id.header_back -> {

                // Only when not opened from the scanner is manual barcode entry asked to reopen.
                if (!fromScanner) {
                    EventBus.getDefault().post(ManualBarcodeDialog.OpenManualBarcode())
                }

                // The back navigation runs 500 ms later on the looper of the clicking thread.
                Handler().postDelayed(
                    {
                        onBackPressed()
                    }, 500
                )
            }
        }
    }

    override fun onBackPressed() {
        fragmentNavigator.handleBackPress()
    }

    /**
     * Rows are rebuilt on each resume, so changes made in FieldsValueSelector show on return.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()

        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(getString(R.string.field_configuration))
        refreshHeaderConfig()
        refreshView(auditModel)
    }

    fun addFields(entityId: String) {
        // Navigation happens only for an entity id present in the model; otherwise the call does
        // nothing.
        val entityAttribute: AuditEntitiesAttribute? = auditModel.getAuditEntitiesAttribute(entityId)
        entityAttribute?.let {
            val bundle = Bundle()
            bundle.putSerializable("AUDIT_MODEL", auditModel)
            bundle.putString("ENTITY_ID", entityId)
            fragmentNavigator.navigateTo(FieldsValueSelector::class.java, true, true, false, bundle)
        }
    }

    /**
     * Checks only direct children of mContainer and returns the fieldsChipGroup of the first child
     * whose tag equals entityId, or null.
     */
    private fun getChipGroupByEntityId(
        entityId: String,
        mContainer: ViewGroup
    ): ChipGroup? {
        for (i in 0 until mContainer.childCount) {
            val v = mContainer.getChildAt(i)
            if (v != null && v.tag != null && v.tag == entityId) {
                return v.findViewById<View>(R.id.fieldsChipGroup) as ChipGroup?
            }
        }
        return null
    }

    private fun refreshHeaderConfig() {
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(
            HeaderMenu.Config_Back,
            this
        )
    }

    private fun refreshView(
        auditModel: AuditModel
    ) {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        groupContainer.removeAllViews()
        if (auditModel.audit.auditEntitiesAttribute != null) {
            for (g in auditModel.audit.auditEntitiesAttribute.indices) {
                val entityGroup = auditModel.audit.auditEntitiesAttribute[g]

                // Null entries and entries with an empty entityId get no row, so later lookups for
                // them find nothing.
                if (entityGroup == null || TextUtils.isEmpty(entityGroup.entityId)) continue

                // The fourth argument is false for every index, since g starts at 0. The click
                // callback opens the selector only if the user can edit the entity or the audit
                // allows users without edit permission; otherwise it shows a toast.
                val groupFieldBinding: RedesignAuditGroupElementBinding = GroupField.createGroupField(
                    context!!,
                    groupContainer,
                    entityGroup,
                    g < 0,
                    false
                ) { entityId ->
                    if (!PermissionUtil.canEditEntity(entityId) && !auditModel.audit.isAllowUserWithoutEditPermission) {
                        MyToast.show(
                            activity,
                            "You don't have perimission to edit group",
                            Toast.LENGTH_SHORT
                        )
                    } else addFields(entityId)
                }
                val entityFields: ArrayList<PermissionField> =
                    AuditDataManager.attachPermissionsToAuditFieldsAttribute(
                        entityGroup.entityId,
                        entityGroup.localUpdateFieldsAttributes,
                        true
                    )
                // Every field from the local selection is marked selected before its chip is
                // built.
                for (field in entityFields) {
                    field.setSelected(true)
                }
                val chipGroup: ChipGroup =
                    groupFieldBinding.fieldsChipGroup
                GroupField.attachChipsToFields(
                    chipGroup, entityFields, true
                ) { }
                // Each row is added only after its chips are attached.
                groupContainer.addView(groupFieldBinding.root)
            }
            // A group that has a row but no local selection then shows the chips of its
            // auditFieldsAttributes instead.
            updateChipUserUpdate()
        }
    }

    /**
     * For each entity with an empty local selection, replaces its row's chips with chips from
     * auditFieldsAttributes, built with the third flag false rather than true. For example, an
     * entity with no local fields and two audit fields ends with two such chips.
     */
    private fun updateChipUserUpdate() {
        if (auditModel.audit != null) {
            // Called only from refreshView after the list was checked for null.
            for (entityAttr in auditModel.audit.auditEntitiesAttribute) {
                if (entityAttr == null || entityAttr.localUpdateFieldsAttributes.isNotEmpty()) continue
                val selectedFields = entityAttr.auditFieldsAttributes
                val entityFields = AuditDataManager.convertToPermissionFields(selectedFields)
                val groupChip =
                    getChipGroupByEntityId(entityAttr.entityId, groupContainer)
                // Null when the entity got no row, e.g. one skipped for an empty entityId.
                if (groupChip != null) {
                    groupChip.removeAllViews()
                    GroupField.attachChipsToFields(groupChip, entityFields, false) { }
                }
            }
        }
    }
}
