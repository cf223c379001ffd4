/*
 * Submits a user feedback message through ApiWebService.Users and reports the outcome. While the
 * request runs, a spinner shows the submit text. On failure an error dialog appears and the
 * listener is not called; on success a toast confirms delivery before the listener's
 * onFeedbackSent runs.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.R;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

public class FeedbackPresenter extends CommonPresenter {

    public interface OnFeedbackCallback {
        void onFeedbackSent();
    }

    public static void sendFeedback(final Context context, String message, final OnFeedbackCallback callback) {
        ApiWebService.Users.executeFeedback(true, message, new Callback<Boolean>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errText, int code) {
                DialogFactory.showError(getApplicationContext(), errText);
            }

            @Override
            public void showProgress(boolean show) {
                if(show) MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.submit_feedback));
                else MaterialProgressFactory.hide();
            }

            @Override
            public void onLoadDone(boolean show, Boolean value) {
                // The returned Boolean is not checked, so any completed load counts as sent and
                // shows the toast.
                LogService.toast(getApplicationContext(), getApplicationContext().getString(R.string.feedback_sent));
                if (callback != null) callback.onFeedbackSent();
            }
        });
    }
}
