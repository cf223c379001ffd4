/*
 * Runs the audit barcode scanning screen on top of the base barcode fragment. Each camera or typed
 * code is passed to an AuditPerformHelper as a search, and the matching task's status is updated
 * once an entry is complete. onCreateView reads the AuditModel from the serialized arguments and
 * builds the helper with overrides that resume scanning and route navigation through this
 * fragment. The fragment stays registered on the default EventBus from onCreate to onDestroy.
 * Through it, it receives manual barcode numbers, found entities, returns from the detail screen
 * and requests to open field configuration.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.Nullable
import androidx.fragment.app.Fragment

import com.drarovo.R
import com.drarovo.audit.dialog.ManualBarcodeDialog
import com.drarovo.audit.fragments.redesign.FieldConfiguration
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.utils.AuditPerformHelper
import com.drarovo.databinding.AuditBelritraLayoutBinding
import com.drarovo.fragments.BelritraBarcodeFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dto.NewAuditEntry
import com.drarovo.ui.audit.fragments.AuditEntityDetailFragment
import com.drarovo.ui.widgets.FabButtonHelper
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MyToast
import com.drarovo.utils.PermissionUtil
import com.belritra.datacapture.core.source.TorchState

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AuditBarcodeScanner: BelritraBarcodeFragment() {
    /**
     * Set from the "AUDIT_MODEL" argument in onCreateView and left null when the argument is
     * missing or is not an AuditModel; then no helper is built, so scan results have no effect.
     */
    var auditModel: AuditModel? = null

    private var _binding: AuditBelritraLayoutBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws because
     * _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Flipped on every toggle, even when no camera is present at that moment.
     */
    private var torchOn = false
    /**
     * Created with each view and cleared in onDestroyView, because it holds views from the
     * binding.
     */
    private var fabButtonHelper: FabButtonHelper? = null

    /**
     * Created in onCreateView but cleared only in onDestroy, so each re-created view replaces it
     * with a new instance.
     */
    private var auditPerformHelper: AuditPerformHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the subscription active across
        // view re-creation.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        _binding = AuditBelritraLayoutBinding.inflate(inflater, container, false)
        binding.inputBarcode.setOnClickListener {
            gotoManualInput()
        }
        // Passes two callbacks: one opens field configuration with showScannerOnBack true, the
        // other toggles the torch.
        fabButtonHelper = FabButtonHelper(
                binding.scannerButton.fabScannerButton,
                binding.scannerButton.flashlightToggle,
                binding.scannerButton.updateFields,
                true,
                true,
                { doUpdateFields(true) },
                { toggleFlashLight() }
        )
        (arguments?.getSerializable("AUDIT_MODEL") as? AuditModel).also { this.auditModel = it }?.let { auditModel ->
            auditPerformHelper = object : AuditPerformHelper(auditModel, activity!!, context) {
                // Whenever the helper asks for the next input, scanning simply resumes.
                override fun decideInputMethod() {
                    resumeBarcodeScanner()
                }
                override fun <B : Fragment> navigateTo(fragmentClass: Class<B>, addToBackStack: Boolean, shouldKeepBackstack: Boolean, popBackStack: Boolean, bundle: Bundle?) {
                    fragmentNavigator.navigateTo(fragmentClass, addToBackStack, shouldKeepBackstack, popBackStack, bundle)
                }
                override fun onEntryComplete(auditEntry: NewAuditEntry, entityObjectId: String, isExistingEntry: Boolean) {
                    this@AuditBarcodeScanner.onEntryComplete(auditEntry, entityObjectId, isExistingEntry)
                }
            }
            // Example: an audit that does not allow users without edit permission, with editable
            // fields, one entity attribute and no permission to edit that entity, gives false. The
            // button then becomes a flash toggle instead of the more menu.
            val showMoreButton = (auditModel.audit.isAllowUserWithoutEditPermission
                    || (auditModel.hasEditFields()
                    && (auditModel.auditEntitiesAttributeSize > 1 || PermissionUtil.canEditEntity(auditModel.firstAuditEntityAttribute?.entityId))))
            if (showMoreButton) {
                binding.scannerButton.fabScannerButton.apply {
                    setImageResource(R.drawable.ic_more)
                    setOnClickListener { fabButtonHelper!!.click() }
                }
            } else {
                binding.scannerButton.fabScannerButton.apply {
                    setImageResource(R.drawable.ic_flash_on)
                    setOnClickListener { toggleFlashLight() }
                }
            }
            if (auditModel.hasLocalAutoUpdateFields())
                binding.autoUpdateFieldsInfo.visibility = View.VISIBLE
            else
                binding.autoUpdateFieldsInfo.visibility = View.GONE
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulled so the destroyed view hierarchy is not held. Reading binding after this throws.
        _binding = null
        fabButtonHelper = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        auditPerformHelper = null
    }

    /**
     * Shows the manual barcode entry dialog.
     */
    private fun gotoManualInput() {
        // The helper's model is passed, which is null when no helper was built.
        val manual = ManualBarcodeDialog.newInstance(true, auditPerformHelper?.auditModel)
        val ft = parentFragmentManager.beginTransaction()
        manual.show(ft, ManualBarcodeDialog::class.java.simpleName)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.header_back)
            goBack()
    }


    /**
     * Camera results are trimmed and searched with the manual flag false; a null result is
     * ignored.
     */
    override fun onResult(result: String?) {
        if (result != null)
            auditPerformHelper?.executeSearchBarcodeEntities(result.trim(), false)
    }


    /**
     * Function which is called after the app gets the new entry.
     */
    fun onEntryComplete(auditEntry: NewAuditEntry, entityObjectId: String?, isExistingEntry: Boolean) {
        MyToast.showTop(activity, "Barcode captured successfully!", Toast.LENGTH_SHORT)
        // Task status is only updated when an entity id is present; scanning resumes in every
        // case.
        if (!TextUtils.isEmpty(entityObjectId)) {
            auditPerformHelper?.let { helper ->
                val foundTask = helper.auditModel.getTasks(entityObjectId!!).find { model ->
                    model.detail.id == auditEntry.objectId
                }
                // Only the task whose detail id equals the entry's objectId is changed. The static
                // isManual flag chooses "manual", otherwise "scanned".
                foundTask?.let { taskModel ->
                    if (AuditPerformHelper.isManual)
                        taskModel.detail.status = "manual"
                    else
                        taskModel.detail.status = "scanned"

                    taskModel.detail.auditEntryId = auditEntry.id
                    // Only new entries raise the audit's scanned count. For example, re-scanning
                    // an existing entry leaves a count of 5 at 5, while a new entry makes it 6.
                    if (isExistingEntry.not()) {
                        helper.auditModel.audit.apply { scannedItemsCount = scannedItemsCount + 1 }
                    }
                }
            }
        }
        // Scanning restarts after every entry, whether or not a task matched.
        resumeBarcodeScanner()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Both the navigator's resume callback and the lifecycle resume refresh the header, since
        // either can bring this screen back.
        refreshHeaderConfig()
    }

    override fun onResume() {
        super.onResume()
        refreshHeaderConfig()
    }

    /**
     * Casts fragmentNavigator to HeaderedFragmentNavigator, which throws for any other navigator
     * type. It also reads binding, so it may only run while the view exists.
     */
    private fun refreshHeaderConfig() {
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(getString(R.string.barcode_scanner))
        // Re-checked on every resume, not only at view creation, so the banner follows the model's
        // current state.
        if (auditModel?.hasLocalAutoUpdateFields() == true) {
            binding.autoUpdateFieldsInfo.visibility = View.VISIBLE
        } else {
            binding.autoUpdateFieldsInfo.visibility = View.GONE
        }
    }

    private fun toggleFlashLight() {
        torchOn = !torchOn
        // Copying the property into a local lets the null check smart-cast it for the assignment.
        val camera = camera
        if (camera != null) {
            camera.desiredTorchState = if (torchOn) TorchState.ON else TorchState.OFF
        }
    }

    /**
     * Delivered on a background thread; the typed number is trimmed and searched with the manual
     * flag true.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(manualSerialNumber: ManualBarcodeDialog.ManualSerialNumber) {
        auditPerformHelper?.executeSearchBarcodeEntities(manualSerialNumber.number.trim(), true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EntityObject) {
        auditPerformHelper?.dealWithFoundObject(entity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(backDetail: AuditEntityDetailFragment.BackFromDetail?) {
        backDetail?.let {
            auditPerformHelper?.onEventBackFromDetail(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(openFieldConfiguration: ManualBarcodeDialog.OpenFieldConfiguration) {
        // Passes false for the "FROM_SCANNER" flag, unlike the floating-button path, which passes
        // true.
        doUpdateFields(false)
    }

    private fun doUpdateFields(showScannerOnBack: Boolean) {
        val bundle = Bundle().apply {
            putSerializable("AUDIT_MODEL", auditPerformHelper?.auditModel)
            putBoolean("FROM_SCANNER", showScannerOnBack)
        }
        // Field configuration is added to the back stack with the helper's model (null without a
        // helper) and the "FROM_SCANNER" flag.
        fragmentNavigator.navigateTo(FieldConfiguration::class.java, true, true, false, bundle)
    }
}
