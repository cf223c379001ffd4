/*
 * All three setters must be called before the dialog resumes. onResume starts a fresh fingerprint
 * authentication with the crypto object and a new CancellationSignal, and onPause cancels it.
 * Authentication therefore runs only while the dialog is in the foreground and restarts on each
 * resume. Results reach the IFingerLogin callback, and the dialog message is the only UI that
 * changes.
 */
package com.drarovo.fingerprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Asks for a fingerprint while shown. A match reports success and closes the dialog; an error,
 * such as too many attempts, reports failure and closes it. A finger that does not match only
 * updates the message.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {
    private IFingerLogin mFingerCallback;
    private FingerprintManagerCompat mFingerprintManager;
    private FingerprintManagerCompat.CryptoObject mCryptoObject;
    private CancellationSignal mCancellationSignal;

    public void setmFingerCallback(IFingerLogin fingerCallback) {
        mFingerCallback = fingerCallback;
    }

    public void setmFingerprintUiHelperBuilder(FingerprintManagerCompat fingerprintManager) {
        mFingerprintManager = fingerprintManager;
    }

    public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Sign in")
                .setMessage("Touch the fingerprint sensor")
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled signal stays cancelled, so each resume needs a new one.
        mCancellationSignal = new CancellationSignal();
        mFingerprintManager.authenticate(mCryptoObject, 0, mCancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        // Dismissing with state loss allowed avoids an IllegalStateException when
                        // the result arrives after the host has saved its state.
                        dismissAllowingStateLoss();
                        mFingerCallback.onFingerprintuccessfull();
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // Cancelling in onPause also ends here; that is not a failed login.
                        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
                            dismissAllowingStateLoss();
                            mFingerCallback.onFingerprintError();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        ((AlertDialog) getDialog()).setMessage("Fingerprint not recognized. Try again");
                    }
                }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            // With the field null, an error that arrives after this cancel fails the null check in
            // onAuthenticationError, so it is not reported as a failed login.
            mCancellationSignal = null;
        }
    }
}
