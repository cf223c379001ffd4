package com.drarovo.audit.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.drarovo.R
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.utils.AuditPerformHelper
import com.drarovo.databinding.NewAuditManualBarcodeBinding
import com.drarovo.utils.PermissionUtil
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

/**
 * Dialog for entering an asset's serial number manually instead of scanning its barcode.
 *
 * binding main field which contains all views in layout
 * fromScanner true hides the scanner button
 * The nested data classes are events posted on the event bus.
 */
class ManualBarcodeDialog : DialogFragment() {

    /**
     * Only valid from onCreateView until onDestroy; reading binding outside that span throws.
     */
    private var _binding: NewAuditManualBarcodeBinding? = null
    private val binding: NewAuditManualBarcodeBinding
        get() = _binding!!

    private var fromScanner: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // A missing flag counts as false, so the scanner button is shown.
        fromScanner = arguments?.getBoolean(FROM_SCANNER) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = NewAuditManualBarcodeBinding.inflate(inflater, container, false)

        binding.toolbarClose.setOnClickListener {
            dismiss()
        }

        if (fromScanner) {
            // INVISIBLE rather than GONE keeps the button's space in the toolbar.
            binding.toolbarScanner.visibility = View.INVISIBLE
        } else {
            binding.toolbarScanner.visibility = View.VISIBLE
            binding.toolbarScanner.setOnClickListener {
                openScanner()
            }
        }

        binding.serialNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Whitespace alone enables Continue, but pusblishBarcode trims it and then ignores
                // the empty result.
                binding.continuee.isEnabled = !TextUtils.isEmpty(s)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        binding.continuee.setOnClickListener {
            pusblishBarcode(binding.serialNumber.text.toString().trim())
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Check if AuditModel is passed to show field configuration update button
        val auditModel = arguments?.getSerializable("AUDIT_MODEL") as? AuditModel

        if ((auditModel?.hasEditFields() == true)) {
            var hasUpdateRights = true
            // More than one audit entity attribute needs no specific rights check
            if (auditModel.auditEntitiesAttributeSize > 1) {
                hasUpdateRights = true
            } else {
                // Otherwise check rights to edit the first attribute's Entity
                val auditEntityAttribute = auditModel.firstAuditEntityAttribute
                val entityId = auditEntityAttribute?.entityId
                // The first attribute may be missing, so the Entity ID passed here can be null.
                hasUpdateRights = PermissionUtil.canEditEntity(entityId)
            }

            if (hasUpdateRights) {
                binding.updateFields.visibility = View.VISIBLE
                binding.updateFields.setOnClickListener {
                    doUpdateFields()
                }
            }
        }

        if (auditModel?.hasLocalAutoUpdateFields() == true) {
            binding.autoUpdateFieldsInfo.visibility = View.VISIBLE
        }
    }

    /**
     * Dismiss Dialog, mark the entry as manual and post the barcode number on the event bus.
     * Barcode should not be empty.
     */
    private fun pusblishBarcode(barcode: String) {
        if (!TextUtils.isEmpty(barcode)) {
            // The manual flag is set before the serial number is posted, so a handler of the event
            // can read it.
            dismiss()
            AuditPerformHelper.isManual = true
            // The value was already trimmed by the caller, so this trim changes nothing.
            EventBus.getDefault().post(ManualSerialNumber(barcode.trim()))
        }
    }

    /**
     * Dismiss Dialog and post a request to open field configuration.
     */
    private fun doUpdateFields() {
        dismiss()
        EventBus.getDefault().post(OpenFieldConfiguration())
    }

    /**
     * Dismiss current Dialog and post a request to open the scanner
     */
    private fun openScanner() {
        dismiss()
        EventBus.getDefault().post(OpenScanner())
    }

    companion object {

        private const val FROM_SCANNER = "FROM_SCANNER"

        fun newInstance(fromScanner: Boolean, auditModel: AuditModel?): ManualBarcodeDialog {
            val f = ManualBarcodeDialog()
            val args = Bundle()

            // Set Dialog args
            args.putBoolean(FROM_SCANNER, fromScanner)
            if (auditModel != null) {
                // The key is left out when there is no model, and onViewCreated then reads null.
                args.putSerializable("AUDIT_MODEL", auditModel)
            }

            f.arguments = args

            return f
        }
    }

    /**
     * Request to open field configuration
     */
    data class OpenFieldConfiguration (val open: Boolean = true) : Serializable

    /**
     * Request to open the scanner
     */
    data class OpenScanner(val opem: Boolean = true) : Serializable

    /**
     * Request to open manual barcode entry
     */
    data class OpenManualBarcode(val open: Boolean = true) : Serializable

    /**
     * Manually entered serial number
     */
    data class ManualSerialNumber(val number: String) : Serializable
}
