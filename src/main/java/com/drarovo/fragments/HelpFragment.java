/*
 * Collects help feedback typed into the form's text area and sends it through FeedbackPresenter
 * when the header's Done is tapped. Cancel and the system back button simply go back. Empty text
 * also just goes back without a call, and the title is set to "Help" once the view exists.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.View;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.common.GeneralFormFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.presenters.FeedbackPresenter;

public class HelpFragment extends GeneralFormFragment implements BaseFragment.OnBackPressed  {

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_cancel:
                back();
                break;
            case R.id.header_done:
                String feedback = textareaText.getText().toString();

                // Only non-empty text is sent. Whitespace counts as text, so a single space is
                // still submitted.
                if(feedback.length() > 0){
                    sendHelpWsCall(feedback);
                } else {
                    back();
                }

                break;

        }
    }

    private void sendHelpWsCall(String feedback){
        FeedbackPresenter.sendFeedback(getContext(), feedback, new FeedbackPresenter.OnFeedbackCallback() {
            @Override
            public void onFeedbackSent() {
                // On success the text area is cleared before leaving, so the form opens empty next
                // time.
                textareaText.setText("");
                back();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderText("Help");
    }}
