/*
 * Shows one group per audited entity, with chips for that entity's chosen fields, for the audit
 * held in an activity-scoped shared view model. It also lets the user switch field editing on or
 * off. The model's audit live data drives refreshView, which rebuilds every group. Tapping a group
 * opens AuditFieldsActivity for that entity, and its answer comes back over the event bus to
 * onEvent, which stores the chosen fields and redraws only that entity's chips. Leaving by back
 * refreshes the model and posts an EventMessage carrying the view model under the edit-fields
 * request code.
 */
package com.drarovo.audit.fragments.redesign

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.drarovo.R
import com.drarovo.audit.activity.AuditFieldsActivity
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.audit.widget.GroupField
import com.drarovo.databinding.NewAuditFieldsSelectorBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.ui.EntityManager
import com.drarovo.ui.InterceptTouchEventLinearLayout
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.utils.Util
import com.google.android.material.chip.ChipGroup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The container, the click gate, the switch wiring and the way groups are filled are open, so
 * subclasses can replace them.
 */
open class FieldsSelector : BaseFragment(), BaseFragment.OnBackPressed {
    private var _binding: NewAuditFieldsSelectorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, where _binding is cleared; access outside
     * that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Taken from the activity's store, so other fragments of the same activity asking for
     * AuditSharedViewModel get this same instance.
     */
    protected lateinit var model: AuditSharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bus registration and the model are set up only when a user exists; otherwise
        // parentFragmentManager.popBackStack() is called and model stays unassigned.
        if (UiTemplateData.hasUser()) {
            EventBus.getDefault().register(this)
            model = ViewModelProvider(activity!!)[AuditSharedViewModel::class.java]
        } else {
            parentFragmentManager.popBackStack()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = NewAuditFieldsSelectorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreate leaves model unassigned when there is no user, and reading it then would throw,
        // so the view stays empty.
        if (!::model.isInitialized) return
        // Delivery waits until the view lifecycle is started, so refreshView runs after
        // handleSwitch has attached the listeners. A checked-state change made there runs them
        // too.
        model.auditLiveData.observe(viewLifecycleOwner) { auditModel ->
            if (auditModel != null) {
                refreshView(auditModel)
            }
        }
        handleSwitch()
    }

    private fun refreshHeaderConfig() {
        val user = UiTemplateData.getUser()
        // Only users allowed to create audits get the back header configured here.
        if (user.allowToCreateAudit()) {
            val navigator = fragmentNavigator as HeaderedFragmentNavigator
            navigator.setHeaderConfiguration(HeaderMenu.Config_Back, this)
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(getString(R.string.edit_fields))
        refreshHeaderConfig()
    }

    protected open fun refreshView(auditModel: AuditModel) {
        // Groups are removed first, so each refresh rebuilds from the audit instead of appending
        // duplicates.
        groupContainer.removeAllViews()
        val auditEntitiesAttributes = auditModel.audit.auditEntitiesAttribute
        if (auditEntitiesAttributes != null) {
            val auditEntitiesCount: Int = auditEntitiesAttributes.size
            binding.editFieldsSwitch.isChecked = auditModel.hasEditFields()
            // The flag can be null, which is shown as unchecked.
            if (auditModel.audit.isAllowUserWithoutEditPermission() != null) {
                binding.editFieldsSwitchWithoutPermission.isChecked =
                    auditModel.audit.isAllowUserWithoutEditPermission()
            } else {
                binding.editFieldsSwitchWithoutPermission.isChecked = false
            }
            for (i in 0 until auditEntitiesCount) {
                val auditEntitiesAttribute = auditEntitiesAttributes[i]

                // Null entries and entries with an empty entity id get no group, while i still
                // advances. List positions and container positions can therefore differ.
                if (auditEntitiesAttribute != null && !TextUtils.isEmpty(auditEntitiesAttribute.entityId)) {
                    // The callback receives the group's entity id and opens the field picker only
                    // while the edit switch is on.
                    val entityAttachViewBinding = GroupField.createGroupField(
                        context!!,
                        groupContainer,
                        auditEntitiesAttribute,
                        i < 0,
                        false
                    ) { entityId ->
                        if (canClickOnGroup()) {
                            addFields(entityId)
                        }
                    }

                    val newFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(
                        auditEntitiesAttribute.entityId,
                        auditEntitiesAttribute.getAuditFieldsAttributes(),
                        false
                    )

                    // Every field returned by the permission mapping is marked selected before its
                    // chip is built.
                    for (permissionField in newFields) {
                        permissionField.isSelected = true
                    }

                    // GroupField gets canClickOnGroup() at call time, so the answer follows the
                    // current switch state rather than the state during this refresh.
                    GroupField.attachChipsToFields(
                        entityAttachViewBinding.fieldsChipGroup,
                        newFields,
                        false
                    ) {
                        canClickOnGroup()
                    }

                    groupContainer.addView(entityAttachViewBinding.root)
                }
            }

            // Runs after all groups are in the container because it finds them by entity id. For
            // each entity it replaces the chips just attached with ones built from
            // convertToPermissionFields.
            updateChipUserUpdate()
        }

        // Applied even when the audit has no entity attributes, so the container always matches
        // the switch.
        if (!canClickOnGroup()) {
            groupContainer.disableAllFieldsWithColor()
        } else {
            groupContainer.enableAllFieldsWithColor()
        }

    }

    private fun updateChipUserUpdate() {
        // Reads the model's current audit, not the auditModel passed to refreshView.
        for (auditEntitiesAttribute in model.auditModel.audit.getAuditEntitiesAttribute()) {
            val selectedNewFields =
                AuditDataManager.convertToPermissionFields(auditEntitiesAttribute.getAuditFieldsAttributes())
            val chipGroupByEntityId = getChipGroupByEntityId(
                auditEntitiesAttribute.getEntityId(),
                groupContainer
            )
            if (chipGroupByEntityId != null) {
                chipGroupByEntityId.removeAllViews()
                GroupField.attachChipsToFields(chipGroupByEntityId, selectedNewFields, false) {}
            }
        }
    }

    /**
     * Linear scan comparing each child's tag with entityId; the first match wins. Returns null
     * when no child matches or the match has no fieldsChipGroup.
     */
    protected fun getChipGroupByEntityId(
        entityId: String,
        groupContainer: ViewGroup
    ): ChipGroup? {
        val childCount = groupContainer.childCount

        for (i in 0 until childCount) {
            val child = groupContainer.getChildAt(i)
            if (child != null && child.tag != null && child.tag == entityId) {
                return child.findViewById(R.id.fieldsChipGroup)
            }
        }

        return null
    }

    /**
     * Group clicks depend only on the edit switch.
     */
    protected open fun canClickOnGroup(): Boolean {
        return binding.editFieldsSwitch.isChecked
    }

    protected open fun handleSwitch() {
        binding.editFieldsSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                binding.editFieldsSwitchWithoutPermission.setClickable(true);
                binding.editFieldsSwitchWithoutPermission.background = resources.getDrawable(R.drawable.audit_field_bg_stroke, context?.theme)
                groupContainer.enableAllFieldsWithColor()
            } else {
                binding.editFieldsSwitchWithoutPermission.setClickable(false);
                // Unchecking the second switch also runs its listener, so the audit's permission
                // flag becomes false before the edit fields are cleared and the model refreshed.
                binding.editFieldsSwitchWithoutPermission.setChecked(false);
                binding.editFieldsSwitchWithoutPermission.background = resources.getDrawable(R.drawable.audit_field_bg_disabled_stroke, context?.theme)
                groupContainer.disableAllFieldsWithColor()
                model.auditModel.clearAllEditFields()
                model.refresh()
            }
        }

        // Writes the flag on every change, including the programmatic ones made by refreshView and
        // by switching editing off.
        binding.editFieldsSwitchWithoutPermission.setOnCheckedChangeListener{ _, isChecked ->
            model.auditModel.audit.setAllowUserWithoutEditPermission(isChecked)
        }
    }

    /**
     * Every rebuild, lookup, enable and disable goes through this, so an override redirects all of
     * them.
     */
    protected open val groupContainer: InterceptTouchEventLinearLayout
        get() = binding.groupContainer

    /**
     * Does nothing for an unknown entity id. The picker gets the already-updated field ids to
     * exclude, plus the current fields converted to permission fields.
     */
    protected open fun addFields(selectedEntityId: String) {
        val entityAttribute =
            model.auditModel.getAuditEntitiesAttribute(selectedEntityId)
        if (entityAttribute != null) {
            val intent: Intent = Intent(getContext(), AuditFieldsActivity::class.java)
            val selectedNewFields =
                AuditDataManager.convertToPermissionFields(entityAttribute.getAuditFieldsAttributes())
            intent.putStringArrayListExtra(
                "EXCLUDE_FIELDS",
                entityAttribute.getAuditUpdateFieldIds()
            )
            intent.putExtra("ENTITY_ID", selectedEntityId)
            intent.putExtra(
                "ENTITY_KEY",
                EntityManager.getEntity(selectedEntityId).getKey()
            )
            intent.putExtra("ENTITY_FIELDS", selectedNewFields)
            intent.putExtra(
                "REQUEST_CODE",
                CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE
            )
            // Started without a result request; the picker's choice arrives later through onEvent.
            Util.scanForActivity(getContext()).startActivity(intent)
        }
    }

    /**
     * Delivered on the main thread because it touches views. Null messages and unknown entity ids
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(message: AuditFieldsActivity.EventMessage?) {
        if (message != null) {
            val attribute =
                model.auditModel.getAuditEntitiesAttribute(message.entityId)
            if (attribute != null) {
                val selectedNewFields =
                    AuditDataManager.convertToAuditFieldsAttribute(message.selectedEntityFields)

                // Replaces the entity's fields wholesale with the picker's selection rather than
                // merging.
                attribute.auditFieldsAttributes = selectedNewFields

                val chipGroupByEntityId =
                    getChipGroupByEntityId(
                        message.entityId,
                        groupContainer
                    )
                if (chipGroupByEntityId != null) {
                    chipGroupByEntityId.removeAllViews()
                    // Redraws only this entity's chips, from the message's own list.
                    GroupField.attachChipsToFields(
                        chipGroupByEntityId,
                        message.selectedEntityFields,
                        false
                    ) {}
                }
            }
        }
    }

    /**
     * Order matters: the model is refreshed before it is posted, and navigation back happens last.
     */
    override fun onBackPressed() {
        model.refresh()
        finishSelection()
        fragmentNavigator.handleBackPress()
    }

    open fun finishSelection() {
        if (model != null) {
            // Receivers get the shared view model itself, tagged with the edit-fields request
            // code.
            EventBus.getDefault().post(EventMessage(CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE, model))
        }
    }

    override fun onClick(v: View?) {
        // Cancel and back in the header both behave as a back press.
        if (v?.id == R.id.header_cancel || v?.id == R.id.header_back) {
            onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view, so the destroyed view hierarchy is not kept.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onCreate.
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    /**
     * Carries the request code and the shared view model to whatever subscribes on the bus.
     */
    class EventMessage(val requestCode: Int, val modelSend: AuditSharedViewModel)
}
