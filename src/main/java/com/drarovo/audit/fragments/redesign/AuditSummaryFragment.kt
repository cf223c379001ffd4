/*
 * Shows and edits one audit held in a shared model that this class does not declare: its name,
 * assigned users, entity groups rendered as field chips, scan progress and the action buttons.
 * onCreate seeds the model from the AUDIT_MODEL argument. Every live-data change then runs
 * refreshView(auditModel), which fills the name and assignees, calls the options-level
 * refreshView, and locks or unlocks fields by mode. Field choosers and dialogs report back through
 * EventBus handlers that write into the model and redraw the chips. Header buttons switch
 * isInEditMode, save or create through NewAuditPresenter, pop this screen and post the resulting
 * AuditModel on EventBus.
 */
package com.drarovo.audit.fragments.redesign

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.drarovo.R
import com.drarovo.audit.activity.AuditAutoUpdateFieldsActivity
import com.drarovo.audit.activity.AuditFieldsActivity
import com.drarovo.audit.activity.AuditFilterFieldsActivity
import com.drarovo.audit.dialog.redesign.AddGroupDialog
import com.drarovo.audit.dialog.redesign.AuditUsersDialog
import com.drarovo.audit.fragments.NewAuditPerformFragment
import com.drarovo.audit.fragments.NewAuditPerformSummaryFragment
import com.drarovo.audit.fragments.NewAuditUserEditFragment
import com.drarovo.audit.fragments.NewDuplicateAuditFragment
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.utils.AuditHelper
import com.drarovo.audit.widget.GroupField
import com.drarovo.data.model.PermissionField
import com.drarovo.databinding.NewAuditAdvancedOptionsBinding
import com.drarovo.databinding.RedesignAuditSummaryFragmentBinding
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dto.AuditData
import com.drarovo.sdk.util.LogService
import com.drarovo.ui.EntityManager
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.utils.DialogFactory
import com.drarovo.utils.Util
import com.google.android.material.chip.ChipGroup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList

/**
 * Open so subclasses can replace the members marked open, such as isExistingAuditDetailShowing,
 * displayProgress and gotoAuditProgressDetail; model, fragmentNavigator and initView are used here
 * but not declared in this class.
 */
open class AuditSummaryFragment : AuditAdvancedOptionsFragment() {

    /**
     * Read from AUDIT_DUPLICATE; when true, refreshView skips the view-only lockdown and
     * refreshHeaderConfig treats the screen like a new audit, with the Back header and the
     * create/start buttons.
     */
    private var duplicate = false
    /**
     * Snapshot from the AUDIT_MODEL argument; makeACopy() of it seeds the model in onCreate and
     * replaces the model when an edit is cancelled in onBackPressed, which dereferences it with
     * !!.
     */
    private var originalAuditModel: AuditModel? = null
    /**
     * When true, tapping the progress row goes back instead of opening a perform screen.
     */
    private var fromPerform = false
    /**
     * Passed to every presenter create, update and delete call, and makes save require at least
     * one recurrence attribute.
     */
    protected var isTemplate = false
    /**
     * Non-null only between onCreateView and onDestroy; reading binding outside that window
     * throws.
     */
    private var _binding: RedesignAuditSummaryFragmentBinding? = null
    protected val binding get() = _binding!!
    /**
     * Handed as it stands to AuditUsersDialog each time the user selector opens.
     */
    private var filteredListIds: List<String>? = null
    /**
     * Set true by the header Edit action and false after a save or a confirmed cancel; it chooses
     * between the CancelAndSave and BackAndEdit headers and between the delete and duplicate
     * buttons.
     */
    private var isInEditMode = false


    /**
     * Rebuilds parent with one GroupField view per entity group whose entityId is non-empty.
     * requestCode picks which field list becomes chips (filters, edit fields or auto-update
     * fields) and what a tap on the group does. When the group list is null it returns before
     * clearing, so the views already in parent stay.
     */
    private fun attachGroupsWithChips(requestCode: Int, auditModel: AuditModel, parent: ViewGroup) {
        if (auditModel.audit.auditEntitiesAttribute == null) return
        // Cleared first so that repeated refreshes do not stack a second copy of every group.
        parent.removeAllViews()
        for (i in 0 until auditModel.audit.auditEntitiesAttribute.size) {
            // Null entries are skipped, but the index still counts them.
            val groupField = auditModel.audit.auditEntitiesAttribute[i] ?: continue
            if (TextUtils.isEmpty(groupField.entityId)) continue
            // The tap callback opens AddGroupDialog for filter groups and the matching
            // field-chooser activity for edit or auto-update groups; any other request code makes
            // the tap do nothing. The last argument is true only in filter mode.
            val groupContainer = GroupField.createGroupField(context!!, parent, groupField, i < 0, requestCode == CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE) { entityId ->
                when (requestCode) {
                    CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE -> {
                        editGroup(entityId)
                    }
                    CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE, CreateAuditFragment.UPDATE_FIELDS_REQUEST_CODE -> {
                        startFieldsChooser(requestCode, entityId)
                    }
                    else -> {}
                }
            }
            when (requestCode) {
                CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE -> { //Filters
                    // Every field is marked selected before chips are built, because these lists
                    // hold only the fields already chosen for the group.
                    val permissionFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(groupField.entityId, groupField.filtersAttributes, true)
                    permissionFields.forEach { it.isSelected = true }
                    GroupField.attachChipsToFields(groupContainer.fieldsChipGroup, permissionFields, true) { }
                }
                CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE -> { // Edit fields
                    // Edit mode is the only one of the three that passes false to both the
                    // permission lookup and the chip builder.
                    val permissionFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(groupField.entityId, groupField.auditFieldsAttributes, false)
                    permissionFields.forEach { it.isSelected = true }
                    GroupField.attachChipsToFields(groupContainer.fieldsChipGroup, permissionFields, false) { }
                }
                CreateAuditFragment.UPDATE_FIELDS_REQUEST_CODE -> { // Autoupdate
                    val permissionFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(groupField.entityId, groupField.auditUpdateFieldsAttributes, true)
                    permissionFields.forEach { it.isSelected = true }
                    GroupField.attachChipsToFields(groupContainer.fieldsChipGroup, permissionFields, true) { }
                }
            }
            // The group view is added only after its chips are attached.
            parent.addView(groupContainer.root)
        }
    }

    /**
     * Registration here is paired with unregister in onDestroy, so this fragment receives events
     * for its whole lifetime and not only while its view exists. Missing arguments default to
     * false or null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        duplicate = arguments?.getBoolean("AUDIT_DUPLICATE", false) ?: false
        isTemplate = arguments?.getBoolean("AUDIT_IS_TEMPLATE", false) ?: false
        fromPerform = arguments?.getBoolean("FROM_PERFORM", false) ?: false
        // The safe cast yields null when the argument is absent or not an AuditModel.
        originalAuditModel = arguments?.getSerializable("AUDIT_MODEL") as? AuditModel
        if (isModelInitialised()) {
            // The model is seeded only when its live data is still empty, so a model already
            // holding an audit keeps its pending edits.
            if (originalAuditModel != null && model.auditLiveData.value == null) {
                model.create(originalAuditModel!!.makeACopy())
            }
        } else {
            // Without an initialised model the fragment removes itself at once.
            parentFragmentManager.popBackStackImmediate()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false, so the returned root is not attached to container
        // here.
        _binding = RedesignAuditSummaryFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * initView on the options binding runs before the observer is registered. From then on every
     * non-null model value triggers refreshView, and null values are ignored.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val advancedOptions = binding.auditAdvancedOptions
        initView(advancedOptions)

        // The label and the value both open the same selector, so either one can be tapped.
        binding.assigendToFieldLabel.setOnClickListener { openUserSelector() }
        binding.assigendToFieldValue.setOnClickListener { openUserSelector() }

        binding.progressBarDetails.setOnClickListener { gotoAuditProgressDetail() }

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed, even
        // though the fragment stays registered on EventBus.
        model.auditLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                refreshView(it)
            }
        }

        // Copies each keystroke into the model name. setText in refreshView also fires this
        // watcher, which writes the same name back.
        binding.auditName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Skips the write while the live data holds no value.
                if (model.auditLiveData.value == null) return
                model.auditModel.audit.name = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Runs the parent refresh first, then applies this screen's button rules. Start Audit shows
     * only for a start date that is today on an audit assigned to the current user. Create is
     * enabled only when at least one entity group exists. The auto-update and edit containers are
     * rebuilt only when some group has fields in that list, and cleared otherwise.
     */
    override fun refreshView(advancedOptions: NewAuditAdvancedOptionsBinding, auditModel: AuditModel) {
        super.refreshView(advancedOptions, auditModel)
        // Example: start date today and assigned to me gives VISIBLE, while a start date of
        // yesterday or no start date gives GONE.
        if (auditModel.audit.startDate != null && DateUtils.isToday(auditModel.audit.startDate.time) && auditModel.isAssignedToMe) {
            binding.startAudit.visibility = View.VISIBLE
        } else {
            binding.startAudit.visibility = View.GONE
        }

        // This check reads model.auditModel rather than the parameter, and because it runs second
        // it hides both buttons for non-creators whatever the date rule above chose.
        if (!model.auditModel.isCreatedByMe) {
            binding.startAudit.visibility = View.GONE
            binding.createAudit.visibility = View.GONE
        }

        if (auditModel.audit.auditEntitiesAttribute != null && auditModel.audit.auditEntitiesAttribute.isNotEmpty()) {
            binding.createAudit.isEnabled = true
            // firstOrNull is used as an existence test: any group with at least one auto-update
            // field is enough.
            if (auditModel.audit.auditEntitiesAttribute.firstOrNull { x -> x.auditUpdateFieldsAttributes.size > 0 } != null) {
                attachGroupsWithChips(CreateAuditFragment.UPDATE_FIELDS_REQUEST_CODE, auditModel, advancedOptions.automaticallyUpdateFieldsGroupContainer)
            } else {
                advancedOptions.automaticallyUpdateFieldsGroupContainer.removeAllViews()
            }
            if (auditModel.audit.auditEntitiesAttribute.firstOrNull { x -> x.auditFieldsAttributes.size > 0 } != null) {
                attachGroupsWithChips(CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE, auditModel, advancedOptions.editFieldsGroupContainer)
            } else {
                advancedOptions.editFieldsGroupContainer.removeAllViews()
            }
        } else {
            binding.createAudit.isEnabled = false
        }
    }

    /**
     * Called by the live-data observer. The order is: name, filter chips into groupContainer,
     * assignee summary, advanced options, then locking or unlocking by mode, and finally a redraw
     * of the edit chips.
     */
    protected fun refreshView(auditModel: AuditModel) {
        binding.auditName.setText(auditModel.audit.name)

        if (auditModel.audit.auditEntitiesAttribute != null && auditModel.audit.auditEntitiesAttribute.isNotEmpty()) {
            attachGroupsWithChips(CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE, auditModel, binding.groupContainer)
        }

        // Examples with users A (the current user), B and C: assigned to me gives
        // "A(Myself)...+2", and me alone gives "A(Myself)". Not assigned to me with [B, C] gives
        // "B...+1", [B] gives "B", and an empty list gives "".
        binding.assigendToFieldValue.text = if (auditModel.audit.auditUsersAttributes.isNotEmpty()) {
            var usersString = ""
            // The current user's entry is found by matching userId against the logged-in user's
            // id.
            if (auditModel.isAssignedToMe) usersString = "${auditModel.audit.auditUsersAttributes.firstOrNull { it.userId == UiTemplateData.getUser().id }?.userName}(Myself)"
            if ((auditModel.isAssignedToMe && auditModel.audit.auditUsersAttributes.size > 1) || !auditModel.isAssignedToMe) {
                if (usersString.isNotEmpty()) {
                    "$usersString...+${auditModel.audit.auditUsersAttributes.size - 1}"
                } else {
                    usersString = auditModel.audit.auditUsersAttributes[0].userName
                    if (auditModel.audit.auditUsersAttributes.size > 1) {
                        "$usersString...+${auditModel.audit.auditUsersAttributes.size - 1}"
                    } else {
                        usersString
                    }
                }
            } else {
                usersString
            }
        } else {
            ""
        }

        refreshView(binding.auditAdvancedOptions, auditModel)

        // An existing audit in view mode hides the selector icons, shows progress, disables fields
        // and offers Duplicate when the user may create audits. In edit mode it offers Delete and
        // unlocks fields. A duplicate that is not in edit mode changes nothing here.
        if (isExistingAuditDetailShowing() || duplicate) {
            if (!duplicate && !isInEditMode) {
                enableDisableAddRemoveButtons(false)
                binding.progressBarLayout.visibility = View.VISIBLE
                displayProgress(auditModel)
                disableFields(true)
                if (UiTemplateData.getUser().allowToCreateAudit()) showDuplicateAuditButton()
            } else if (isInEditMode) {
                showDeleteAuditButton()
                enableFields()
            }
        }
        // Runs last, so the edit-field chips come from convertToPermissionFields and replace the
        // ones attachGroupsWithChips drew for the edit container.
        updateChipUserUpdate()
    }

    /**
     * Shows or hides the trailing icon on five selector views as the visual cue that they can be
     * tapped. The arguments are left, top, right and bottom resources, and 0 means no drawable, so
     * false clears every slot.
     */
    private fun enableDisableAddRemoveButtons(isEnable: Boolean) {
        if (isEnable) {
            binding.assigendToFieldValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_gray, 0)
            binding.auditAdvancedOptions.auditMethodSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_gray, 0)
            binding.auditAdvancedOptions.auditStartDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_date_black, 0)
            binding.auditAdvancedOptions.auditDueDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_date_black, 0)
            binding.auditAdvancedOptions.dueSoonSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_gray, 0)
        } else {
            binding.assigendToFieldValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.auditAdvancedOptions.auditMethodSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.auditAdvancedOptions.auditStartDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.auditAdvancedOptions.auditDueDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.auditAdvancedOptions.dueSoonSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * For each entity group, finds the chip group tagged with its id in the edit container and
     * redraws it from that group's auditFieldsAttributes. Groups with no matching view are
     * skipped.
     */
    private fun updateChipUserUpdate() {
        if (model == null || model.auditModel == null || model.auditModel.audit == null || model.auditModel.audit.auditEntitiesAttribute == null) return
        for (entitiesAttribute in model.auditModel.audit.auditEntitiesAttribute) {
            val enabledFields = AuditDataManager.convertToPermissionFields(entitiesAttribute.auditFieldsAttributes)
            getChipGroupByEntityId(entitiesAttribute.entityId, binding.auditAdvancedOptions.editFieldsGroupContainer)?.let {
                it.removeAllViews()
                GroupField.attachChipsToFields(it, enabledFields, false) { }
            }
        }
    }

    /**
     * Scans only the direct children of parent and returns the fieldsChipGroup of the first child
     * whose tag equals entityId, or null when none does.
     */
    private fun getChipGroupByEntityId(entityId: String, parent: ViewGroup): ChipGroup? {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            if (view != null && view.tag != null && view.tag == entityId) {
                return view.findViewById(R.id.fieldsChipGroup)
            }
        }
        return null
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Back and Cancel share one path, so in edit mode both ask before discarding changes.
            R.id.header_back, R.id.header_cancel -> onBackPressed()
            // Checks run in order: create permission, then status not closed, then creator or
            // admin edits in place. Any other user is sent to NewAuditUserEditFragment with the
            // current model.
            R.id.header_edit -> {
                val canAudit = UiTemplateData.getUser().allowToCreateAudit()
                if (!canAudit) {
                    DialogFactory.showInfo(activity, "EDIT", "You don't have persmission to edit audit.")
                } else {
                    if (model.auditModel.audit.status != "closed") {
                        if (model.auditModel.isCreatedByMe || UiTemplateData.getUser().isAdmin) {
                            // The flag is set before the header, field and button changes, and
                            // later refreshes read it.
                            isInEditMode = true
                            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this)
                            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this)
                            enableFields()
                            showDeleteAuditButton()
                        } else {
                            val bundle = Bundle()
                            bundle.putSerializable("AUDIT_MODEL", model.auditModel)
                            fragmentNavigator.navigateTo(NewAuditUserEditFragment::class.java, true, true, false, bundle)
                        }
                    } else {
                        // Example: status "closed" shows "CLOSED audit cannot be edited."
                        DialogFactory.showInfo(activity, "EDIT", "${model.auditModel.audit.status.uppercase()} audit cannot be edited.")
                    }
                }
            }

            // For admin models, an empty user list is checked first, then a template without
            // recurrence, then open audits get a warning before saving. Non-admin models always go
            // through a confirmation dialog before saving.
            R.id.header_save -> {
                if (model.auditModel.isAdmin) {
                    if (model.auditModel.audit.auditUsersAttributes.isEmpty()) {
                        DialogFactory.assignAuditAuditUsersDialogue(activity)
                    } else if (isTemplate && model.auditModel.audit.recurrenceAttributes.isEmpty()) {
                        LogService.toast(activity, "Please set recurrence to audit template")
                    } else {
                        if (model.auditModel.audit.status == "open") {
                            DialogFactory.showSaveAuditWarning(activity, "Edit", "Making changes to Open audits will impact the Audit Progress") { _, _ ->
                                saveAudit()
                            }
                        } else {
                            saveAudit()
                        }
                    }
                } else {
                    DialogFactory.changeAuditConfirmationDialogue(activity) { _, _ -> saveAudit() }
                }
            }
        }
    }

    /**
     * Validates, copies the three toggles and the name into the model, then sends the audit of
     * makeACopyForUpdate() to the presenter. The callback wraps the returned data in a new
     * AuditModel marked admin, leaves edit mode, removes any CreateAuditFragment, pops this screen
     * and posts the new model on EventBus.
     */
    private fun saveAudit() {

        val auditModelNew = model.auditModel
        if (isAuditValid(auditModelNew)) {
            auditModelNew.audit.assetDetails = binding.auditAdvancedOptions.showAssetDetailToggle.isChecked
            auditModelNew.audit.gpsLocation = binding.auditAdvancedOptions.recordGpsPositionToggleButton.isChecked
            auditModelNew.audit.signatureRequiredToClose = binding.auditAdvancedOptions.showSignatureToggle.isChecked
            auditModelNew.audit.name = binding.auditName.text.toString()
            val auditModel = auditModelNew.makeACopyForUpdate()
            NewAuditPresenter.updateAudit(context, isTemplate, auditModel.audit
            ) { createdAuditData: AuditData ->
                val updatedAuditModel = AuditModel(
                    audit = createdAuditData,
                    isAdmin = true,
                    isTemplate = isTemplate
                )
                isInEditMode = false
                // Matches by simple class name, so a subclass of CreateAuditFragment would not
                // match.
                val fragment = parentFragmentManager.fragments.firstOrNull { f -> f.javaClass.simpleName == CreateAuditFragment::class.java.simpleName }
                // The removal is committed asynchronously, while the pop on the next line runs
                // immediately.
                destroyItem(fragment)
                parentFragmentManager.popBackStackImmediate()
                auditModelNew.isTemplate = isTemplate
                EventBus.getDefault().post(updatedAuditModel)
            }
        }
    }

    /**
     * Returns silently when the model has no group for currentEntityId. Each request code picks
     * the chooser activity and its starting field list. The activity is started without a result
     * request, so a selection can reach this screen only through the onEvent handlers below, which
     * switch on entityId and requestCode.
     */
    fun startFieldsChooser(requestCode: Int, currentEntityId: String) {
        val entityAttribute = model.auditModel.getAuditEntitiesAttribute(currentEntityId) ?: return

        val intent: Intent
        var entityFields: ArrayList<PermissionField> = ArrayList()

        when (requestCode) {
            CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE -> {
                intent = Intent(context, AuditFilterFieldsActivity::class.java)
                entityFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(currentEntityId, entityAttribute.filtersAttributes, true)
            }
            CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE -> {
                intent = Intent(context, AuditFieldsActivity::class.java)
                entityFields =
                    AuditDataManager.convertToPermissionFields(entityAttribute.auditFieldsAttributes)
                // The edit chooser receives the group's auto-update field ids under
                // EXCLUDE_FIELDS.
                intent.putStringArrayListExtra("EXCLUDE_FIELDS", entityAttribute.auditUpdateFieldIds)
            }
            CreateAuditFragment.UPDATE_FIELDS_REQUEST_CODE -> {
                intent = Intent(context, AuditAutoUpdateFieldsActivity::class.java)
                entityFields = AuditDataManager.attachPermissionsToAuditFieldsAttribute(currentEntityId, entityAttribute.auditUpdateFieldsAttributes, true)
            }
            else -> {
                // An unknown request code still gets the common extras below on a bare Intent.
                intent = Intent()
            }
        }

        intent.putExtra("ENTITY_ID", currentEntityId)
        intent.putExtra("ENTITY_KEY", EntityManager.getEntity(currentEntityId).key)
        intent.putExtra("ENTITY_FIELDS", entityFields)
        intent.putExtra("REQUEST_CODE", requestCode)
        Util.scanForActivity(context).startActivity(intent)
    }

    /**
     * The isAdded guard matters because parentFragmentManager throws when the fragment is not
     * attached.
     */
    fun editGroup(entityId: String) {
        if (!isAdded) return
        // show with a transaction commits that transaction itself.
        AddGroupDialog.newInstance(entityId)
            .show(parentFragmentManager.beginTransaction(), AddGroupDialog::class.java.simpleName)
    }

    /**
     * A null fragment is ignored, and commit schedules the removal rather than running it at once.
     */
    private fun destroyItem(fragment: Fragment?) {
        if (fragment != null) {
            parentFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    private fun closeAudit() {
        // The first lambda passed to finishAudit pops this screen.
        AuditHelper.finishAudit(null, activity!!, model.auditModel, null, { parentFragmentManager.popBackStackImmediate() }, {})
    }

    private fun deleteAudit() {
        // Nothing happens after a failed delete; on success the toast is shown before the screen
        // is popped.
        DialogFactory.deleteAudit(activity) { _, _ ->
            NewAuditPresenter.deleteAudit(context, isTemplate, model.auditModel.audit.id
            ) { success ->
                if (success) {
                    LogService.toast(activity, "Audit has been deleted")
                    // The pop clears the shared model, so the deleted model is taken first.
                    val deleted = model.auditModel
                    parentFragmentManager.popBackStackImmediate()
                    EventBus.getDefault().post(deleted)
                }
            }
        }
    }

    /**
     * Turns the create button into a red Delete button for creators and admins. For open audits
     * the start button becomes Close, except for an admin viewing someone else's template. Any
     * other user sees neither button.
     */
    private fun showDeleteAuditButton() {
        if (model.auditModel.isCreatedByMe || UiTemplateData.getUser().isAdmin) {
            binding.createAudit.text = getString(R.string.delete_audit)
            binding.createAudit.isEnabled = true
            binding.createAudit.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.red)
            binding.createAudit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0)
            binding.createAudit.setTextColor(resources.getColor(R.color.white))
            binding.createAudit.strokeWidth = 0
            binding.createAudit.visibility = View.VISIBLE
            binding.createAudit.setOnClickListener { deleteAudit() }

            if (model.auditModel.audit.status == "open") {
                if (!model.auditModel.isCreatedByMe && model.auditModel.isTemplate && UiTemplateData.getUser().isAdmin) {
                    binding.startAudit.visibility = View.GONE
                } else {
                    binding.startAudit.setText(R.string.close_audit)
                    binding.startAudit.isEnabled = true
                    binding.startAudit.visibility = View.VISIBLE
                    binding.startAudit.setOnClickListener { closeAudit() }
                }
            } else {
                binding.startAudit.visibility = View.GONE
            }
        } else {
            binding.startAudit.visibility = View.GONE
            binding.createAudit.visibility = View.GONE
        }
    }

    /**
     * Swaps the roles of the two buttons compared with showDeleteAuditButton: start becomes
     * Duplicate, and for open audits create becomes Close, with the same admin-template exception.
     */
    private fun showDuplicateAuditButton() {
        if (model.auditModel.isCreatedByMe || UiTemplateData.getUser().isAdmin) {
            binding.startAudit.setText(R.string.duplicate_audit)
            binding.startAudit.visibility = View.VISIBLE
            binding.startAudit.isEnabled = true
            binding.startAudit.setOnClickListener { duplicateAudit() }

            if (model.auditModel.audit.status == "open") {
                if (UiTemplateData.getUser().isAdmin && !model.auditModel.isCreatedByMe && model.auditModel.isTemplate) {
                    binding.createAudit.visibility = View.GONE
                } else {
                    binding.createAudit.setText(R.string.close_audit)
                    binding.createAudit.isEnabled = true
                    binding.createAudit.visibility = View.VISIBLE
                    binding.createAudit.setOnClickListener { closeAudit() }
                }
            } else {
                binding.createAudit.visibility = View.GONE
            }
        } else {
            binding.startAudit.visibility = View.GONE
            binding.createAudit.visibility = View.GONE
        }
    }

    /**
     * Only the creator gets Create, and Start appears under the same today-and-assigned-to-me rule
     * that refreshView applies.
     */
    private fun showNormalAuditButton() {
        if (model.auditModel.isCreatedByMe) {
            binding.createAudit.setText(R.string.create_audit)
            binding.createAudit.visibility = View.VISIBLE
            binding.createAudit.setOnClickListener { createAudit() }

            binding.startAudit.setText(R.string.start_audit)
            binding.startAudit.setOnClickListener { startAudit() }
            if (model.auditModel.audit.startDate != null && DateUtils.isToday(model.auditModel.audit.startDate.time) && model.auditModel.isAssignedToMe) {
                binding.startAudit.visibility = View.VISIBLE
            } else {
                binding.startAudit.visibility = View.GONE
            }
        } else {
            binding.startAudit.visibility = View.GONE
            binding.createAudit.visibility = View.GONE
        }
    }

    /**
     * The name is copied into the model inside isAuditValid, and then account, user name and
     * toggles are stamped on. The callback replaces the audit with the server's data, removes
     * CreateAuditFragment and pops. It then either opens the progress screen (Start) or posts the
     * model on EventBus (Create).
     */
    private fun createAudit(performAfterCreate: Boolean = false) {
        val auditModelNew = model.auditModel
        if (isAuditValid(auditModelNew)) {
            auditModelNew.audit.accountId = UiTemplateData.getUser().accountId
            auditModelNew.audit.userName = UiTemplateData.getUser().name
            auditModelNew.audit.assetDetails = binding.auditAdvancedOptions.showAssetDetailToggle.isChecked
            auditModelNew.audit.gpsLocation = binding.auditAdvancedOptions.recordGpsPositionToggleButton.isChecked
            auditModelNew.audit.signatureRequiredToClose = binding.auditAdvancedOptions.showSignatureToggle.isChecked
            NewAuditPresenter.createAudit(context, isTemplate, auditModelNew.audit
            ) { data ->
                val fragment = parentFragmentManager.fragments.firstOrNull { f -> f.javaClass.simpleName == CreateAuditFragment::class.java.simpleName }
                destroyItem(fragment)
                auditModelNew.audit = data
                auditModelNew.isTemplate = isTemplate
                // The pop runs after this callback: it destroys this screen and clears the shared
                // model, which the navigation below still reads.
                parentFragmentManager.popBackStack()
                if (performAfterCreate) {
                    gotoAuditProgressDetail()
                } else {
                    EventBus.getDefault().post(auditModelNew)
                }
            }
        }
    }

    private fun startAudit() {
        // Start means create the audit and then go straight to its progress screen.
        createAudit(performAfterCreate = true)
    }

    /**
     * Writes the current text into the model before validateAudit runs, so the helper sees the
     * typed name. An empty name takes precedence over any helper error. Example: an empty name
     * sets the field error, focuses it, toasts "Please name the audit" and returns false, whatever
     * validateAudit reported.
     */
    private fun isAuditValid(auditModelNew: AuditModel): Boolean {
        var requestFocusView: AppCompatEditText? = null
        binding.auditName.error = null
        auditModelNew.audit.name = binding.auditName.text.toString()
        val auditError = AuditHelper.validateAudit(auditModelNew)
        if (TextUtils.isEmpty(auditModelNew.audit.name)) {
            binding.auditName.error = "Please name the audit"
            requestFocusView = binding.auditName
        }
        if (requestFocusView != null) {
            requestFocusView.requestFocus()
            LogService.toast(activity, requestFocusView.error.toString())
            return false
        } else if (!TextUtils.isEmpty(auditError)) {
            LogService.toast(activity, auditError)
            return false
        }
        return true
    }

    /**
     * In edit mode, a confirmed cancel rebuilds the model from a copy of originalAuditModel, shows
     * the duplicate buttons, leaves edit mode with the BackAndEdit header, locks the fields and
     * refreshes the model. Outside edit mode the parent handles back.
     */
    override fun onBackPressed() {
        if (isInEditMode) {
            DialogFactory.cancelAuditInEditModeConfirmationDialogue(activity) { _, _ ->
                model.create(originalAuditModel!!.makeACopy())
                showDuplicateAuditButton()
                isInEditMode = false
                (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndEdit, this)
                disableFields(true)
                model.refresh()
            }
        } else {
            super.onBackPressed()
        }
    }

    private fun openUserSelector() {
        // Does nothing when detached or before the model has a value.
        if (!isAdded || model.auditLiveData.value == null) return
        val users = AuditDataManager.convertAuditUsersAttributeToUsers(model.auditLiveData.value!!.audit.auditUsersAttributes)
        AuditUsersDialog.newInstance(users, model.auditLiveData.value!!.audit.individualAudit, filteredListIds).show(parentFragmentManager.beginTransaction(), AuditUsersDialog::class.java.simpleName)
    }

    /**
     * An audit counts as existing when its model id is non-null.
     */
    open fun isExistingAuditDetailShowing(): Boolean {
        return model.auditModel.id != null
    }

    /**
     * The shared model is cleared only when it holds an existing audit; a model without an id is
     * left in place.
     */
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        EventBus.getDefault().unregister(this)
        if (isExistingAuditDetailShowing()) {
            model.clear(this)
        }
    }

    /**
     * The title and the header configuration are set again on every resume.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(getString(R.string.audit_summary))
        refreshHeaderConfig()
    }

    override fun refreshHeaderConfig() {
        // Users without create permission always get Config_Back. Config_CancelAndSave is the
        // edit-mode configuration and Config_BackAndEdit the view-mode one, matching onClick and
        // onBackPressed.
        if (UiTemplateData.getUser().allowToCreateAudit()) {
            // Editable existing audits that are not duplicates get the Edit header. New and
            // duplicated audits get the Back header with Create and Start.
            if (auditCanBeEdited()) {
                if (isExistingAuditDetailShowing() && !duplicate) {
                    if (isInEditMode) {
                        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this)
                        showDeleteAuditButton()
                    } else {
                        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndEdit, this)
                        if (isExistingAuditDetailShowing()) {
                            showDuplicateAuditButton()
                        } else {
                            showNormalAuditButton()
                        }
                    }
                } else {
                    (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
                    showNormalAuditButton()
                }
            } else {
                // Audit cannot be edited but can still be duplicated
                if (isExistingAuditDetailShowing()) {
                    showDuplicateAuditButton()
                }
                (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
            }
        } else {
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
        }
    }

    /**
     * True in four cases: the creator of a non-template whose sectionStatus is not completed; an
     * admin viewing another user's template; the creator of a template; or a non-creator of a
     * non-template whose sectionStatus is neither completed nor incomplete. Example: the creator
     * of a non-template with sectionStatus "completed" fails all four.
     */
    private fun auditCanBeEdited(): Boolean {
        return if (
                (model.auditModel.isCreatedByMe && !model.auditModel.isTemplate && model.auditModel.sectionStatus != "completed")
                        || (UiTemplateData.getUser().isAdmin && model.auditModel.isTemplate && !model.auditModel.isCreatedByMe)
                        || (model.auditModel.isCreatedByMe && model.auditModel.isTemplate)
                        || (!model.auditModel.isTemplate && !model.auditModel.isCreatedByMe && model.auditModel.sectionStatus != "completed" && model.auditModel.sectionStatus != "incomplete")) {
            true
        } else {
            false
        }
    }

    open fun displayProgress(auditModel: AuditModel) {
        // Integer percent, truncated, so 7 of 9 gives 700 / 9 = 77. A total of 0 gives 0 instead
        // of dividing by zero.
        val progress = if (auditModel.audit.totalItemsCount > 0) (auditModel.audit.scannedItemsCount * 100 / auditModel.audit.totalItemsCount) else 0
        binding.progressBar.progress = progress
        binding.progressBarText.text = "${auditModel.audit.scannedItemsCount} of ${auditModel.audit.totalItemsCount} Completed"
    }

    protected open fun gotoAuditProgressDetail() {
        // When this screen was opened from the perform flow, going back returns to it instead of
        // pushing another one.
        if (fromPerform) {
            onBackPressed()
        } else {
            val aModel = model.auditModel
            val bundle = Bundle()
            bundle.putSerializable("AUDIT_MODEL", aModel.makeACopy())
            bundle.putBoolean("FROM_DETAIL", true)
            // The summary opens for creators only when the status is completed, and for others
            // when it is completed or incomplete. Example: a creator with status "incomplete" gets
            // NewAuditPerformFragment.
            if ((aModel.isCreatedByMe && aModel.audit.status == "completed") || (!aModel.isCreatedByMe && (aModel.audit.status == "completed" || aModel.audit.status == "incomplete"))) {
                fragmentNavigator.navigateTo(NewAuditPerformSummaryFragment::class.java, true, true, false, bundle)
            } else {
                fragmentNavigator.navigateTo(NewAuditPerformFragment::class.java, true, true, false, bundle)
            }
        }
    }

    /**
     * Scheduled and open audits unlock every field. Incomplete audits unlock only the due date.
     * Any other status leaves the fields as they were.
     */
    open fun enableFields() {
        when (model.auditModel.audit.status) {
            "scheduled", "open" -> {
                binding.detailParent.enableAllFields()
                enableDisableAddRemoveButtons(true)
                initGpsRecordButton(binding.auditAdvancedOptions.recordGpsPositionToggleButton)
            }
            "incomplete" -> {
                //In incomplete state only due date is editable
                enableDisableAddRemoveButtons(false)
                binding.detailParent.enableFields(listOf(binding.auditAdvancedOptions.auditDueDate.id))
            }
        }
    }

    protected open fun disableFields(refreshTouchFocus: Boolean) {
        // The progress row and its parent stay enabled, so tapping progress still works while
        // everything else is locked.
        binding.detailParent.disableFieldsExcept(listOf(binding.progressBarDetails.id, binding.progressBarParent.id))
        if (refreshTouchFocus) {
            // Moving focus to the root takes it away from any field that was just disabled.
            binding.detailParent.rootView.requestFocus()
        }
    }

    open fun duplicateAudit() {
        val bundle = Bundle()
        // The model is passed as makeACopyForDuplicate(), not as the live model.
        bundle.putSerializable("AUDIT_MODEL", model.auditModel.makeACopyForDuplicate())
        fragmentNavigator.navigateTo(NewDuplicateAuditFragment::class.java, true, true, true, bundle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: FieldsSelector.EventMessage?) {
        // Any non-null message redraws the edit chips from the model.
        if (eventMessage != null) updateChipUserUpdate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: AuditFieldsActivity.EventMessage?) {
        if (eventMessage != null) {
            // Selections for an entity that has no group in the model are ignored.
            val groupField = model.auditModel.getAuditEntitiesAttribute(eventMessage.entityId)
            if (groupField != null) {
                when (eventMessage.requestCode) {
                    CreateAuditFragment.FILTER_FIELDS_REQUEST_CODE -> {
                        // Each branch stores the converted selection in the group's matching list,
                        // then redraws only that entity's chips in the matching container.
                        groupField.filtersAttributes = AuditDataManager.convertToAuditFilterFieldsAttribute(eventMessage.selectedEntityFields)
                        getChipGroupByEntityId(eventMessage.entityId, binding.groupContainer)?.let {
                            it.removeAllViews()
                            GroupField.attachChipsToFields(it, eventMessage.selectedEntityFields, true) {}
                        }
                    }

                    CreateAuditFragment.EDIT_FIELDS_REQUEST_CODE -> {
                        groupField.auditFieldsAttributes = AuditDataManager.convertToAuditFieldsAttribute(eventMessage.selectedEntityFields)

                        getChipGroupByEntityId(eventMessage.entityId, binding.auditAdvancedOptions.editFieldsGroupContainer)?.let {
                            it.removeAllViews()
                            GroupField.attachChipsToFields(it, eventMessage.selectedEntityFields, false) {}
                        }
                    }

                    CreateAuditFragment.UPDATE_FIELDS_REQUEST_CODE -> {
                        groupField.auditUpdateFieldsAttributes = AuditDataManager.convertToAuditUpdateFieldsAttribute(eventMessage.selectedEntityFields)

                        // Any edit field that is also an auto-update field is removed, so a field
                        // never sits in both lists. Example: edit {a, b, c} with update {b} leaves
                        // edit {a, c}. This runs only when the update list is non-empty.
                        if (groupField.auditUpdateFieldsAttributes.isNotEmpty()) {
                            //Remove from edit group
                            groupField.auditFieldsAttributes.removeAll { fieldAttribute -> groupField.auditUpdateFieldsAttributes.map { updateFieldAttribute -> updateFieldAttribute.fieldId }.contains(fieldAttribute.fieldId) }
                            getChipGroupByEntityId(eventMessage.entityId, binding.auditAdvancedOptions.editFieldsGroupContainer)?.let {
                                it.removeAllViews()
                                GroupField.attachChipsToFields(it, AuditDataManager.attachPermissionsToAuditFieldsAttribute(eventMessage.entityId, groupField.auditFieldsAttributes, false), false) {}
                            }
                        }

                        //Attach to selected fields
                        getChipGroupByEntityId(eventMessage.entityId, binding.auditAdvancedOptions.automaticallyUpdateFieldsGroupContainer)?.let {
                            // The auto-update chips are redrawn even when the selection is empty.
                            it.removeAllViews()
                            GroupField.attachChipsToFields(it, eventMessage.selectedEntityFields, true) { }
                        }
                    }
                }
            }
        }
    }
}
