/*
 * Lets the user choose, for each audited entity, which fields are updated automatically.
 * refreshView rebuilds one group per entity from the AuditModel and shows its auto-update fields
 * as selected chips. Tapping a group while the switch is on launches AuditAutoUpdateFieldsActivity
 * with the entity's permission-filtered fields. onEvent receives the chosen fields on the main
 * thread, stores them on the entity model and redraws that entity's chips.
 */
package com.drarovo.audit.fragments.redesign

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drarovo.R
import com.drarovo.audit.activity.AuditAutoUpdateFieldsActivity
import com.drarovo.audit.activity.AuditFieldsActivity
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.widget.GroupField
import com.drarovo.databinding.NewAuditAutomaticallyUpdateFieldsBinding
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.sdk.data.dto.AuditEntitiesAttribute
import com.drarovo.ui.EntityManager
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.utils.Util

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AutomaticallyUpdateFieldsSelector : FieldsSelector() {

    private var _binding: NewAuditAutomaticallyUpdateFieldsBinding? = null
    /**
     * Throws if read after onDestroy has nulled _binding, so it is valid only between onCreateView
     * and onDestroy.
     */
    private val binding get() = _binding!!


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NewAuditAutomaticallyUpdateFieldsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering stops onEvent from running after the binding it touches is cleared on the
        // next line.
        EventBus.getDefault().unregister(this)
        _binding = null

    }

    override val groupContainer get() = binding.groupContainer

    override fun handleSwitch() {
        binding.automaticallyUpdateFieldsSwitch.setOnCheckedChangeListener { compoundButton, enable ->
            if (enable) {

                groupContainer.enableAllFieldsWithColor()

            } else {

                groupContainer.disableAllFieldsWithColor()
                // Switching off does more than grey out the groups: it clears the stored update
                // fields, then asks the model to refresh.
                model.auditModel.clearAllUpdateFields()
                model.refresh()

            }
        }
    }


    override fun addFields(selectedEntityId: String) {
        // An id with no matching entity model launches nothing.
        val entityModel: AuditEntitiesAttribute? = model.auditModel.getAuditEntitiesAttribute(selectedEntityId)

        if (entityModel != null) {
            val intent = Intent(context, AuditAutoUpdateFieldsActivity::class.java)

            val allowedFields = entityModel.auditUpdateFieldsAttributes
            val list = AuditDataManager.attachPermissionsToAuditFieldsAttribute(selectedEntityId, allowedFields, true)

            intent.putExtra("ENTITY_ID", selectedEntityId)
            intent.putExtra("ENTITY_KEY", EntityManager.getEntity(selectedEntityId).key)
            intent.putExtra("ENTITY_FIELDS", list)
            // The request code is passed only as an extra, because the activity is started with
            // startActivity rather than startActivityForResult.
            intent.putExtra("REQUEST_CODE", CreateAuditFragment.UPDATE_FIELDS_REQUEST_CODE)

            Util.scanForActivity(context).startActivity(intent)
        }
    }

    /**
     * The switch state alone decides whether group taps open the picker and whether groups are
     * drawn enabled.
     */
    override fun canClickOnGroup()= binding.automaticallyUpdateFieldsSwitch.isChecked

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(message: AuditFieldsActivity.EventMessage?) {
        if (null != message) {
            val entityModel: AuditEntitiesAttribute? = model.auditModel.getAuditEntitiesAttribute(message.entityId)
            if (entityModel != null) {

                // The entity's update-field list is replaced wholesale by the message's selection,
                // not merged with it.
                entityModel.auditUpdateFieldsAttributes = AuditDataManager.convertToAuditUpdateFieldsAttribute(message.selectedEntityFields)

                if(entityModel.auditUpdateFieldsAttributes.isNotEmpty()) {
                    // Drops every regular audit field whose id is now an update field, so no field
                    // sits in both lists. For example, update ids {a, b} and fields {a, c} leave
                    // fields {c}.
                    entityModel.auditFieldsAttributes.removeAll { fieldAttribute-> fieldAttribute.fieldId in entityModel.auditUpdateFieldsAttributes.map { it.fieldId } }
                }

                val chipGroup = getChipGroupByEntityId(message.entityId, groupContainer)

                if (chipGroup != null) {
                    // Old chips are removed first so the group shows only the new selection.
                    chipGroup.removeAllViews()
                    GroupField.attachChipsToFields(chipGroup, message.selectedEntityFields, true) { }
                }
            }
        }

    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        // The cast throws if this fragment is hosted by a navigator of another type.
        val navigator = fragmentNavigator as HeaderedFragmentNavigator

        navigator.setHeaderText(resources.getString(R.string.automatically_update))
        refreshHeaderConfig()
    }

    private fun refreshHeaderConfig() {
        // The back-button header is configured only for users allowed to create audits.
        val isAuditCreateAllowed = UiTemplateData.getUser().allowToCreateAudit()

        if (isAuditCreateAllowed) {

            val navigator = fragmentNavigator as HeaderedFragmentNavigator
            navigator.setHeaderConfiguration(HeaderMenu.Config_Back, this)
        }
    }


    override fun refreshView(auditModel: AuditModel) {
        // Groups are rebuilt from scratch on every refresh, so no earlier group or chip survives.
        groupContainer.removeAllViews()
        if (auditModel.audit.auditEntitiesAttribute != null) {
            val entityModelSize = auditModel.audit.auditEntitiesAttribute.size
            binding.automaticallyUpdateFieldsSwitch.isChecked = auditModel.hasAutoUpdateFields()

            for (i in 0 until entityModelSize) {
                val entityAuditModel = auditModel.audit.auditEntitiesAttribute.get(i)
                // Entries that are null or have an empty entityId get no group.
                if (entityAuditModel == null || TextUtils.isEmpty(entityAuditModel.entityId)) {
                    continue
                }
                val groupField = GroupField.createGroupField(context!!, groupContainer, entityAuditModel, i < 0, false) { entityId ->
                    if (canClickOnGroup()) {
                        addFields(entityId)
                    }
                }
                val allowedFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(entityAuditModel.entityId, entityAuditModel.auditUpdateFieldsAttributes, true)

                for (field in allowedFields)
                    // Every stored update field is marked selected so its chip renders as chosen.
                    field.isSelected = true
                GroupField.attachChipsToFields(groupField.fieldsChipGroup, allowedFields, true) { }

                groupContainer.addView(groupField.root)
            }
        }

        // Enabled or disabled styling is applied after all groups are added, so the new groups
        // match the switch state set above.
        if (!canClickOnGroup()) {
            groupContainer.disableAllFieldsWithColor()
        } else {
            groupContainer.enableAllFieldsWithColor()
        }
    }

}
