package com.drarovo.ui.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Asks how to start an audit over a blurred screen. The listener gets BUTTON_POSITIVE for a new
 * audit and BUTTON_NEGATIVE for choosing an existing one.
 */
public class AuditBlurDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener listener;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Audit")
                .setPositiveButton("New Audit", listener)
                .setNegativeButton("Select Audit", listener)
                .create();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        return dialog;
    }
}
