/*
 * Runs the screen where a user names a new audit, picks its groups and assignees, then creates it
 * or creates and starts it. onCreate builds an AuditModel from the arguments, or a new one named
 * from the clock, and gives a copy to an AuditSharedViewModel scoped to the activity, so other
 * fragments of that activity get the same instance. onViewCreated draws that model once with its
 * listeners, then redraws on each LiveData change. Name edits are written straight into the shared
 * model; create and start validate it, add user data and send it through NewAuditPresenter.
 * onDestroy clears the shared model and AuditCache.
 */
package com.drarovo.audit.fragments.redesign

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.drarovo.R
import com.drarovo.audit.dialog.GroupSelectorDialog
import com.drarovo.audit.dialog.redesign.AddGroupDialog
import com.drarovo.audit.dialog.redesign.AuditUsersDialog
import com.drarovo.audit.fragments.NewAuditPerformFragment
import com.drarovo.audit.fragments.NewAuditPerformSummaryFragment
import com.drarovo.audit.fragments.NewAuditTemplateDetailFragment
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.utils.AuditCache
import com.drarovo.audit.utils.AuditHelper
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.audit.widget.GroupField
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.data.model.PermissionField
import com.drarovo.databinding.RedesignCreateAuditBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dto.AuditData
import com.drarovo.sdk.data.dto.AuditEntitiesAttribute
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute
import com.drarovo.sdk.util.LogService
import com.drarovo.ui.EntityManager
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MaterialProgressFactory
import com.drarovo.utils.DialogFactory
import org.greenrobot.eventbus.EventBus

/**
 * Open, so subclasses can override initData and refreshHeaderConfig. The host activity must
 * implement Communicator, or attaching fails.
 */
open class CreateAuditFragment :
	BaseFragment(),
	BaseFragment.OnBackPressed
{
	private var _binding: RedesignCreateAuditBinding? = null
	// Throws if read before onCreateView or after onDestroy has nulled the backing field.
	private val binding get() = _binding!!
	// Set only in initData, which onCreate skips when there is no user. onViewCreated and
	// onDestroy therefore check isInitialized before using it.
	lateinit var model: AuditSharedViewModel
	// Keeps the model built from the arguments, including any preselected group; the view model is
	// given makeACopy() of it.
	private lateinit var originalAuditModel: AuditModel
	private var filteredListIds: List<String>? = null
	// Read from the arguments, passed to the presenter, and set on the model that the create
	// callback returns.
	protected var isTemplate = false
	protected var duplicate = false

	lateinit var comm: Communicator

	// Lets the host learn of a closed creation; destroyAuditCreation calls it with true and the
	// ENTITY_ID argument when that argument is present.
	interface Communicator {
		fun passDataCom(isCreated: Boolean, entityId: String?)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is Communicator) {
			comm = context
		} else {
			throw RuntimeException("$context must implement Communicator")
		}
	}

	// Unlike the header cancel button, confirming here only hands back handling to the navigator
	// and skips destroyAuditCreation.
	override fun onBackPressed()
	{
		DialogFactory.cancelAuditConfirmationDialogue(
			activity,
			{ dialogInterface, _ ->
				fragmentNavigator.handleBackPress()
			}
		)
	}

	override fun onClick(v: View?) {
		val id = v?.id;
		if(id == R.id.header_cancel || id == R.id.header_back) {
			DialogFactory.cancelAuditConfirmationDialogue(
				activity,
				{ _, _ ->
					destroyAuditCreation()
				}
			)
		} else if (id == R.id.header_summary) {
			gotoSummary()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		// Without a logged-in user the fragment pops itself at once and initData never runs, so
		// model stays uninitialized.
		UiTemplateData.hasUser().let {
			if(it) {
				initData(arguments)
			} else {
				parentFragmentManager.popBackStackImmediate()
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		_binding = RedesignCreateAuditBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onDestroy() {
		super.onDestroy()
		_binding = null
		// The model is cleared only if initData ran. AuditCache is cleared in every case.
		if (::model.isInitialized) {
			model.clear(this)
		}
		AuditCache.clear()
	}

	override fun onFragmentResume() {
		super.onFragmentResume()
		// The header text and configuration are set again on each resume, since other screens may
		// change the shared header.
		if (fragmentNavigator != null) {
			(fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(resources.getString(R.string.create_audit));
			refreshHeaderConfig()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// With no model the view stays empty and gets no listeners.
		if (!::model.isInitialized) {
			return
		}
		// buildView attaches listeners only once, with the value present now. The observer then
		// calls refreshView for this value and for each later one.
		val initialModel = model.auditLiveData.value
		if (initialModel != null) {
			buildView(initialModel)
		}

		model.auditLiveData.observe(viewLifecycleOwner) {
			if (it != null) {
				refreshView(it)
			}
		}

	}

	protected open fun refreshHeaderConfig() {
		// Users who may not create audits get no back-and-summary header from this method.
		if (UiTemplateData.getUser().allowToCreateAudit())
		{
			(fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(
				HeaderMenu.Config_BackAndSummary, this
			)
		}
	}

	// The parameter shadows the field. The add-group click checks this first model's groups, while
	// the name watcher writes to the field's live auditModel.
	private fun buildView(model: AuditModel) {
		binding.auditName.setText(model.audit.name)
		binding.addGroupField.root.setOnClickListener {
			// The selector opens when the group list is null or holds at most one entry; with two
			// groups, for example, the click does nothing.
			model.audit.auditEntitiesAttribute?.let {
				if (it.size <= 1) {
					openGroupSelector()
				}
			} ?: run {
				openGroupSelector()
			}
		}
		binding.auditName.addTextChangedListener(object: TextWatcher{
			override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}

			override fun onTextChanged(text: CharSequence, p1: Int, p2: Int, p3: Int) {
				// Runs on every keystroke, and also when refreshView calls setText, writing the
				// same name back.
				this@CreateAuditFragment.model.auditModel.audit.name = text.toString()
			}

			override fun afterTextChanged(p3: Editable) {}
		})
		binding.assigendToField.setOnClickListener {
			openUserSelector()
		}

		binding.advancedOptionsField.setOnClickListener {
			gotoAdvancedOptions()
		}
		binding.createAudit.setOnClickListener {
			createAudit()
		}

		binding.startAudit.setOnClickListener {
			startAudit()
		}

	}

	private fun refreshView(model: AuditModel) {
		binding.auditName.apply {
			setText(model.audit.name)
		}
		// A null start date counts as not today. DateUtils.isToday compares against the device's
		// current day.
		val todayAudit = model.audit.startDate?.let {
			DateUtils.isToday(it.time)
		} ?: false
		val showCreateAudit = todayAudit && model.isAssignedToMe
		binding.startAudit.visibility = if(showCreateAudit) View.VISIBLE else View.GONE
		// The group rows are rebuilt from scratch on each update, so rows never pile up across
		// emissions.
		binding.groupContainer.removeAllViews()
		val entities = model.audit.auditEntitiesAttribute
		if (!entities.isNullOrEmpty()) {
			// Create is enabled only while at least one group exists.
			binding.createAudit.isEnabled = true
			//Group
			val entitiesSize = entities.size
			for (i in 0 until entitiesSize) {
				// Null entries and entries with an empty entityId get no row. showSeparator is
				// true for every index except the last.
				entities.get(i)?.let {
					if (!TextUtils.isEmpty(it.entityId)) {
						val groupField = GroupField.createGroupField(
							context = context!!,
							viewGroup = binding.groupContainer,
							auditEntitiesAttribute = it,
							showSeparator = i < entitiesSize - 1
						) { entityId -> editGroup(entityId); }
						binding.groupContainer.addView(groupField.root)
					}
				}
			}
			if(entitiesSize >=1) {
				binding.addGroupField.root.visibility = View.GONE
			} else {
				binding.addGroupField.root.visibility = View.VISIBLE
			}
		} else {
			binding.createAudit.isEnabled = false
		}

		//Assign To
		val usersAttributeList = model.audit.auditUsersAttributes
		// Builds the assignee label. For example, assigned to me with 3 users gives
		// "X(Myself)...+2". Not assigned, with 3 users, it gives the first user's name plus
		// "...+2". Me alone gives just "X(Myself)".
		if (!usersAttributeList.isEmpty()) {
			var userName = ""

			val myUserAudit = model.isAssignedToMe
			if(myUserAudit) {
				val attribute = usersAttributeList.firstOrNull {
					it.userId == UiTemplateData.getUser().id
				}
				userName = "$userName${attribute?.userName}(Myself)"
			}

			// False only when the audit is assigned to me and that is its only user; any other
			// non-empty list adds a "+N" suffix.
			val showOneMore = (
					if(myUserAudit && usersAttributeList.size > 1) true
					else if(myUserAudit || usersAttributeList.isEmpty()) false
					else true
			)
			if(showOneMore) {
				if(userName.isNotEmpty()) {
					userName += "...+${(usersAttributeList!!.size - 1)}"
				} else {
					userName = usersAttributeList!![0].userName
					if(usersAttributeList.size > 1) {
						userName = "$userName...+${(usersAttributeList.size - 1)}"
					}
				}
			}
			binding.assigendToFieldValue.text = userName
		} else {
			binding.assigendToFieldValue.text = ""
		}
	}

	// Needs at least one group. It reuses an options fragment already registered under its
	// class-name tag before navigating to a new one.
	private fun gotoAdvancedOptions() {
		val groups = model.auditModel.audit.auditEntitiesAttribute
		if (groups.isNullOrEmpty()) {
			DialogFactory.showInfo(
				activity,
				"Group",
				"Please add at least one group to audit."
			)
		} else if (isAdded) {
			val fragment = parentFragmentManager.findFragmentByTag(
				AuditAdvancedOptionsFragment::class.java.simpleName
			)
			fragment?.let {
				switchFragmentTo(it)
			} ?: run {
				fragmentNavigator.navigateTo(
					AuditAdvancedOptionsFragment::class.java,
					true,
					true,
					false,
					null
				)
			}
		}
	}

	// Same group check and fragment reuse as gotoAdvancedOptions, but for the summary screen.
	private fun gotoSummary() {
		val groups = model.auditModel.audit.auditEntitiesAttribute
		if (groups.isNullOrEmpty()) {
			DialogFactory.showInfo(
				activity,
				"Group",
				"Please add at least one group to audit."
			)
		} else if (isAdded) {
			val fragment = parentFragmentManager.findFragmentByTag(
				AuditSummaryFragment::class.java.simpleName
			)
			fragment?.let {
				switchFragmentTo(it)
			} ?: run {
				fragmentNavigator.navigateTo(
					AuditSummaryFragment::class.java,
					true,
					true,
					false,
					null
				)
			}
		}
	}

	// Creates the audit, then opens its progress screen instead of posting the model on EventBus.
	private fun startAudit() {
		createAudit(true)
	}

	// Stamps account and user name before sending. On success the returned data replaces the audit
	// and this screen's pop is queued before moving on.
	private fun createAudit(openProgressDetail: Boolean = false) {
		val auditModel = model.auditModel
		if (isAuditValid(auditModel)) {

			// Account and user name are set only after validation passes, so a rejected audit is
			// left as it was.
			auditModel.audit.accountId = UiTemplateData.getUser().accountId
			auditModel.audit.userName = UiTemplateData.getUser().name

			NewAuditPresenter.createAudit(context, isTemplate, auditModel.audit
			) { auditData: AuditData ->
				auditModel.audit = auditData
				auditModel.isTemplate = isTemplate
				// The pop runs after this callback: it destroys this screen and clears the shared
				// model, which gotoAuditProgressDetail still reads.
				parentFragmentManager.popBackStack()
				if (openProgressDetail) {
					gotoAuditProgressDetail()
				} else {
					// Subscribers get the updated model, whose audit is now the server's returned
					// data.
					EventBus.getDefault().post(auditModel)
				}
			}
		}
	}

	// The progress screen gets a copy of the model under AUDIT_MODEL, with FROM_DETAIL set to
	// true.
	private fun gotoAuditProgressDetail() {
		val auditModel = model.auditModel
		val args = Bundle().apply {
			this.putSerializable(AUDIT_MODEL, auditModel.makeACopy())
			this.putBoolean("FROM_DETAIL", true)
		}
		// A completed audit opens the summary screen for anyone. For a non-admin, an incomplete
		// one does too. Anything else, such as an admin's incomplete audit, opens the perform
		// screen.
		if (auditModel.isAdmin && auditModel.audit.status == "completed"
			|| !auditModel.isAdmin && (auditModel.audit.status == "completed"
					|| auditModel.audit.status == "incomplete")
		) {
			fragmentNavigator.navigateTo(
				NewAuditPerformSummaryFragment::class.java,
				true,
				true,
				false,
				args
			)
		} else {
			fragmentNavigator.navigateTo(
				NewAuditPerformFragment::class.java,
				true,
				true,
				false,
				args
			)
		}
	}


	// The EditText text is copied into the model first, so AuditHelper checks what is on screen.
	// An empty name wins over the helper's message, and only one toast is shown.
	private fun isAuditValid(model: AuditModel): Boolean {
		var focusView: AppCompatEditText? = null
		binding.auditName.error = null
		model.audit.name = binding.auditName.text.toString()

		val validation: String = AuditHelper.validateAudit(model)
		if (TextUtils.isEmpty(model.audit.name)) {
			binding.auditName.error = "Please name the audit"
			focusView = binding.auditName
		}
		if (focusView != null) {
			focusView.requestFocus()
			LogService.toast(activity, focusView.error.toString())
			return false
		} else if (!TextUtils.isEmpty(validation)) {
			LogService.toast(activity, validation)
			return false
		}
		return true
	}

	// Adds one group entry for the entity. It sets the name when EntityManager knows the entity
	// and the field when a default field is found, and creates the list if it is null. It then
	// hides any progress indicator.
	private fun preselectGroup(entityId: String, model: AuditModel) {
		val auditEntitiesAttribute = AuditEntitiesAttribute()
		auditEntitiesAttribute.entityId = entityId
		val entity = EntityManager.getEntity(entityId)
		if (entity != null) {
			auditEntitiesAttribute.entityName = entity.name
		}
		val field = getDefaultField(entityId)
		if (field != null) {
			auditEntitiesAttribute.auditEntityFieldAttributes = NewAuditFieldsAttribute()
			auditEntitiesAttribute.auditEntityFieldAttributes.fieldId = field.id
			auditEntitiesAttribute.auditEntityFieldAttributes.fieldName = field.name
		}
		if (model.audit.auditEntitiesAttribute == null) {
			model.audit.auditEntitiesAttribute = ArrayList()
		}
		model.audit.auditEntitiesAttribute.add(auditEntitiesAttribute)
		MaterialProgressFactory.hide()
	}

	// Returns the entity's default permission field. If that throws InvalidUserSessionException,
	// it falls back to the first permission field. An empty id gives null.
	private fun getDefaultField(entityId: String): PermissionField? {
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

	// Does nothing when detached or when the live model is null. Otherwise the dialog gets the
	// entity ids already in the audit.
	private fun openGroupSelector() {
		if (isAdded && model.auditLiveData.value != null) {
			GroupSelectorDialog.newInstance(model.auditLiveData.value!!.getEntityIds()).show(
				parentFragmentManager.beginTransaction(),
				GroupSelectorDialog::class.java.simpleName
			)
		}
	}

	// The dialog gets the current assignees as users, the individualAudit flag and
	// filteredListIds.
	private fun openUserSelector() {
		if (isAdded && model.auditLiveData.value != null) {
			AuditUsersDialog.newInstance(
				AuditDataManager.convertAuditUsersAttributeToUsers(
					model.auditLiveData.value!!.audit.auditUsersAttributes
				),
				model.auditLiveData.value!!.audit.individualAudit,
				filteredListIds
			).show(
				parentFragmentManager.beginTransaction(),
				AuditUsersDialog::class.java.simpleName
			)
		}
	}

	// Opens the group editor for the tapped row's entity id; does nothing while detached.
	private fun editGroup(id: String) {
		if(isAdded)
			AddGroupDialog.newInstance(
				id
			).show(
				parentFragmentManager.beginTransaction(),
				AddGroupDialog::class.java.simpleName
			)
	}

	// Removes the given fragment in a committed transaction; null is ignored.
	private fun destroyItem(fragment: Fragment?) {
		fragment?.let {
			val transaction = parentFragmentManager.beginTransaction()
			transaction.remove(it)
			transaction.commit()
		}
	}

	// Leaves creation after the user confirms. It pops this screen and, if a summary or
	// template-detail fragment is found by tag, one more back-stack entry.
	private fun destroyAuditCreation() {
		arguments.let {
			if (isAdded) {
				val auditsummaryFragment = parentFragmentManager.findFragmentByTag(
					AuditSummaryFragment::class.java.simpleName
				)
				val audittemplateFragment = parentFragmentManager.findFragmentByTag(
					NewAuditTemplateDetailFragment::class.java.simpleName
				)
				// Elvis binds tighter than !=, so this is true when either fragment exists.
				if (auditsummaryFragment ?: audittemplateFragment != null) {
					parentFragmentManager.popBackStack()
				}
				parentFragmentManager.popBackStackImmediate()
				// Reports only when the screen was opened for a specific entity.
				val entityId: String? = it?.getString("ENTITY_ID")
				if (entityId != null)
					comm.passDataCom(true, entityId)
			}
		}
	}


	// With no model in the arguments, it names the new audit from epoch seconds. For example,
	// 1700000000123 ms gives "Audit-1700000000".
	protected open fun initData(args: Bundle?) {
		duplicate = args?.getBoolean(AUDIT_DUPLICATE, false) ?: false
		isTemplate = args?.getBoolean(AUDIT_IS_TEMPLATE, false) ?: false
		var auditModel = args?.getSerializable(AUDIT_MODEL) as? AuditModel
		if (auditModel == null) {
			val name = "Audit-" + System.currentTimeMillis() / 1000
			auditModel = AuditModel.createNew(name, UiTemplateData.getUser().id, isTemplate)
		}
		originalAuditModel = auditModel

		val entityId = args?.getString("ENTITY_ID")
		if (!TextUtils.isEmpty(entityId)) {
			// The preselected group is added before the copy is made, so both the original and the
			// shared model include it.
			preselectGroup(entityId!!, originalAuditModel)
		}
		val auditModelCopy = originalAuditModel.makeACopy()
		// The view model is scoped to the activity, so other fragments of that activity that
		// request it get this same instance.
		this.model = (activity!!).run {
			ViewModelProvider(this)[AuditSharedViewModel::class.java]
		}
		this.model.create(auditModelCopy)
	}

	companion object {
		const val FILTER_FIELDS_REQUEST_CODE = 1
		const val EDIT_FIELDS_REQUEST_CODE = 2
		const val UPDATE_FIELDS_REQUEST_CODE = 3
		const val FIELDS_VALUE_REQUEST_CODE = 4
		const val FILTER_FIELDS_VALUE_REQUEST_CODE = 5
		const val UPDATE_FIELDS_VALUE_REQUEST_CODE = 6
		const val FILTER_PARENT_FIELDS_VALUE_REQUEST_CODE = 7
		const val FILTER_CHILD_FIELDS_VALUE_REQUEST_CODE = 8
		/**
		 * Argument keys. initData reads AUDIT_MODEL, AUDIT_IS_TEMPLATE and AUDIT_DUPLICATE, and
		 * AUDIT_MODEL also carries the model to the perform screens.
		 */
		const val AUDIT_MODEL = "AUDIT_MODEL"
		const val AUDIT_NAME = "AUDIT_NAME"
		const val AUDIT_IS_TEMPLATE = "AUDIT_IS_TEMPLATE"
		const val AUDIT_DUPLICATE = "AUDIT_DUPLICATE"
	}
}
