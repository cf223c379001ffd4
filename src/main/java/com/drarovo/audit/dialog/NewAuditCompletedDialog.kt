/*
 * Shows a full-screen result screen after an audit is submitted, in a success or error state
 * chosen by a boolean carried in the fragment arguments. newInstance writes the flag, onCreate
 * reads it back, and onCreateView builds the matching state. The error state offers a retry button
 * that only dismisses. The success state ticks the check view after 2.5 s and navigates 2.5 s
 * later. goBackToAudits dismisses the dialog if it is showing, then asks the navigator captured in
 * onAttach to open the admin or user audit fragment.
 */
package com.drarovo.audit.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.drarovo.R
import com.drarovo.audit.fragments.NewAuditAdminFragment
import com.drarovo.audit.fragments.NewAuditUserFragment
import com.drarovo.audit.widget.CheckView
import com.drarovo.fragments.navigation.FragmentNavigationListener
import com.drarovo.ui.UiTemplateData
import com.google.android.material.button.MaterialButton

class NewAuditCompletedDialog : DialogFragment() {

    /**
     * Valid only from onCreate on; onCreateView reads it to pick the state.
     */
    private var success = false
    private lateinit var fragmentNavigator: FragmentNavigationListener

    /**
     * Runs the delayed steps of the success path; what it still holds is removed when the view is
     * destroyed, so a dialog that was left does not navigate again.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {

        fun newInstance(success: Boolean): NewAuditCompletedDialog {
            val dialog = NewAuditCompletedDialog()
            val b = Bundle()
            // The key must match the one read in onCreate; keeping it in the arguments lets the
            // state be rebuilt when the fragment is recreated.
            b.putBoolean("SUCCESS", success)
            dialog.arguments = b
            return dialog
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here at attach means goBackToAudits never reaches an uninitialized lateinit
        // navigator.
        if (context !is FragmentNavigationListener) {
            throw ClassCastException("Activity must implement FragmentNavigationListener")
        }
        fragmentNavigator = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // Missing arguments fall back to false, which shows the error state.
        success = arguments?.getBoolean("SUCCESS", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.new_audit_completed_fragment, container, false) as ViewGroup
        view.findViewById<AppCompatTextView>(R.id.close)
                .setOnClickListener {
                    goBackToAudits()
                }
        // In the error state, retry returns to the screen underneath, while close still navigates
        // to the audit list.
        if (!success) {
            view.findViewById<CheckView>(R.id.check).visibility = View.GONE
            view.findViewById<ImageView>(R.id.error).visibility = View.VISIBLE
            view.findViewById<MaterialButton>(R.id.retryAuditsButton).visibility = View.VISIBLE
            view.findViewById<MaterialButton>(R.id.retryAuditsButton).setOnClickListener {
                dismiss()
            }
            view.findViewById<AppCompatTextView>(R.id.auditCompleteTitle).text = getString(R.string.uh_oh)
            view.findViewById<AppCompatTextView>(R.id.auditCompleteSubTitle).text = getString(R.string.audit_complete_error)
        } else {
            // Play the check animation, then return to the audit list
            handler.postDelayed({
                view.findViewById<CheckView>(R.id.check).check()
                // The second delay is queued only after check() runs, so navigation happens about
                // 5000 ms after the view is created.
                handler.postDelayed({
                    goBackToAudits()
                }, 2500)
            }, 2500)
        }
        return view
    }

    private fun goBackToAudits() {
        // Dismissing only a showing dialog avoids dismissing twice when close is tapped and the
        // timer also fires.
        if (getDialog() != null) {
            val dialog = getDialog()
            if (dialog != null && dialog.isShowing) {
                dismiss()
            }
        }

        // Navigation runs whether or not the dialog was dismissed above.
        if (UiTemplateData.allowToCreateAudit()) {
            fragmentNavigator.navigateTo(NewAuditAdminFragment::class.java, false, false, true, null)
        } else {
            fragmentNavigator.navigateTo(NewAuditUserFragment::class.java, false, false, true, null)
        }

    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        // The window exists by onStart, so the full-screen size is applied here rather than in
        // onCreateView.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This clears both the pending check step and the navigation step, whichever is still
        // queued.
        handler.removeCallbacksAndMessages(null)
    }


}
