/*
 * Feedback form screen built on the text area inherited from GeneralFormFragment. Done sends
 * non-empty text through FeedbackPresenter. Cancel, the system back press and Done with empty text
 * all leave through back(). After a successful send, the callback clears the text and then
 * navigates back.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.View;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.common.GeneralFormFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.presenters.FeedbackPresenter;

public class FeedbackFragment extends GeneralFormFragment implements BaseFragment.OnBackPressed {


    private static final String TAG = FeedbackFragment.class.getSimpleName();

    private void sendMessageWsCall(final String message) {
        FeedbackPresenter.sendFeedback(getContext(), message, new FeedbackPresenter.OnFeedbackCallback() {
            @Override
            public void onFeedbackSent() {
                // The text is cleared before back(), so the sent message does not stay in the text
                // area.
                textareaText.setText("");
                back();
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_cancel:
                back();
                break;
            case R.id.header_done:
                String message = textareaText.getText().toString();
                // The length is checked without trimming, so a message of only whitespace, such as
                // three spaces (length 3), is still sent.
                if (message.length()>0){
                    sendMessageWsCall(message);
                }else{
                    back();
                }

                break;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header title is set only after the base class has set up the view.
        super.onViewCreated(view, savedInstanceState);


        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderText("Send Feedback");

    }

}
