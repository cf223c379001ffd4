/*
 * Shows the last step of an audit, where the user adds comments and, if the audit demands it, a
 * signature before closing it. onCreate reads the AuditModel from the arguments, and onCreateView
 * builds the layout and wires the finish button. Both steps rely on that model, so onCreate must
 * run first. A signature is captured through SignatureActivity; onActivityResult stores its file
 * path in signatureImagePath and previews it. saveAudit sends the model, the comments and the
 * optional signature to AuditHelper.finishAudit, and both the success and failure callbacks open a
 * non-cancelable NewAuditCompletedDialog.
 */
package com.drarovo.audit.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.drarovo.R
import com.drarovo.activities.SessionGeneralClass
import com.drarovo.activities.SignatureActivity
import com.drarovo.audit.dialog.NewAuditCompletedDialog
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.utils.AuditHelper
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.utils.DialogFactory
import com.drarovo.utils.DialogFragmentPresenter
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import java.util.HashMap

class NewAuditFinishFragment : BaseFragment() {
    private var viewMain: View? = null
    private lateinit var auditModel: AuditModel
    private var dialogFragmentPresenter: DialogFragmentPresenter? = null
    /**
     * Stays empty until a signature result arrives; the finish button and saveAudit treat an empty
     * value as "not signed".
     */
    private var signatureImagePath: String = ""

    init {
        dialogFragmentPresenter = null
        activity?.let {
            dialogFragmentPresenter = DialogFragmentPresenter(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally left empty; no state is saved
    }

    private fun refreshHeaderConfig(){
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back,this)
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText("Finish Audit")
    }
    private fun openSignature() {
        val intent = Intent(requireActivity(), SignatureActivity::class.java)
        startActivityForResult(intent, SignatureActivity.SIGNATURE_REQUEST_CODE)
    }
    private fun saveAudit(){
        // With a signature at /files/sig.png the params become {"signature": "/files/sig.png"};
        // without one, null is passed rather than an empty map.
        val extraServerParams = if (signatureImagePath.isNotEmpty()) hashMapOf("signature" to signatureImagePath) else null
       // The comments text is read at click time; the first callback reports success (true) and
       // the second failure (false).
       AuditHelper.finishAudit(extraServerParams, requireActivity(), auditModel, viewMain?.findViewById<AppCompatEditText>(R.id.additionalComments)?.text.toString(), { gotoCompleteAudit(true) }, { gotoCompleteAudit(false) });
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        viewMain =  inflater.inflate(R.layout.new_audit_finish_fragment, container, false) as ViewGroup
        viewMain?.findViewById<MaterialButton>(R.id.finishAuditButton)?.setOnClickListener {
            // signatureRequiredToClose is nullable, and null is handled like false, so only an
            // explicit true blocks finishing until a signature is stored.
            if (auditModel.audit.signatureRequiredToClose != null && auditModel.audit.signatureRequiredToClose == true) {
                if (signatureImagePath.isEmpty()) {
                    DialogFactory.showError(
                        requireContext(),
                        "Please sign before finishing audit."
                    )
                    return@setOnClickListener
                } else {
                    saveAudit()
                    return@setOnClickListener
                }
            }
            // Reached only when no signature is required.
            saveAudit()
        }

        // The presenter is rebuilt from the current activity on each view creation;
        // gotoCompleteAudit shows nothing while it is null.
        dialogFragmentPresenter = null
        activity?.apply {
            dialogFragmentPresenter = DialogFragmentPresenter(this)
        }
        if(auditModel.audit.signatureRequiredToClose !=null && auditModel.audit.signatureRequiredToClose==true) {
            viewMain?.findViewById<TextView>(R.id.signature_label)?.setOnClickListener { openSignature() }
            viewMain?.findViewById<RelativeLayout>(R.id.parent_signature)?.visibility = View.VISIBLE
            viewMain?.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE
        } else{
            // INVISIBLE rather than GONE, so the hidden signature area still takes up its space in
            // the layout.
            viewMain?.findViewById<RelativeLayout>(R.id.parent_signature)?.visibility = View.INVISIBLE
            viewMain?.findViewById<View>(R.id.divider)?.visibility = View.INVISIBLE
        }
        return viewMain
    }
    /**
     * Only the header back button is handled; other clicks are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id){
            R.id.header_back -> {
                goBack()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // SIGNATURE_REQUEST_CODE pairs this result with the request made in openSignature.
        if (requestCode == SignatureActivity.SIGNATURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The result Intent's data URI points to the signature file, and only its path part is
            // kept for upload and preview.
            val image_uri = intent?.data!!
                signatureImagePath = image_uri.path.toString()

            val imageSplit = signatureImagePath.split(Regex("/")).toTypedArray()
            viewMain?.findViewById<ImageView>(R.id.signature_preview)?.let {
                Glide.with(this).load(signatureImagePath).into(it)
            }
            // Once a signature exists, the label that opens the signature screen is hidden.
            viewMain?.findViewById<TextView>(R.id.signature_label)?.visibility = View.GONE
            SessionGeneralClass.onSignaturePath = true

        }
    }


    private fun gotoCompleteAudit(success: Boolean) {
        val auditCompletedDialog =NewAuditCompletedDialog.newInstance(success)
        // The user can't dismiss the result dialog with back or an outside touch.
        auditCompletedDialog.isCancelable = false
          dialogFragmentPresenter?.show(auditCompletedDialog, NewAuditCompletedDialog::class.java.simpleName)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Callers must put an AuditModel under AUDIT_MODEL; if it is missing, the non-null cast
        // throws.
        auditModel = arguments?.getSerializable("AUDIT_MODEL") as AuditModel
    }

    companion object {
        const val AUDIT_MODEL = "AUDIT_MODEL"
    }

    override fun onResume() {
        super.onResume()
        // The header is refreshed both on a normal resume and when the navigator reports the
        // fragment resumed, so the title and back config are reapplied after returning from
        // another screen.
        refreshHeaderConfig()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        refreshHeaderConfig()
    }

}
