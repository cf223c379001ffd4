/*
 * Runs the password-reset screen. It has one email field, and the request can start from two
 * places: the keyboard's Send action or the reset button. Both pass the field's text to
 * validateAndSend. That method shows an error dialog when the text is empty or fails
 * Util.isValidEmail, and otherwise calls AuthPresenter.resetPassword. A successful reset closes
 * the screen through the activity's back handling. The header's cancel button goes back through
 * fragmentNavigator instead. onResume uses the email field that init sets during onCreateView,
 * then focuses it and asks for the soft keyboard.
 */
package com.drarovo.fragments.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;

public class ForgotPasswordFragment extends BaseFragment {

	private static final String TAG = "ForgotPasswordFragment";

	private EditText email;
	private Context mContext;

	private void init(View fragmentView) {
		email = fragmentView.findViewById(R.id.ForgotPassEmailAdressET);
		// The "Send" label and the IME_ACTION_SEND option below go together, so the action key
		// shows that label and reports that id to the listener.
		email.setImeActionLabel("Send", EditorInfo.IME_ACTION_SEND);

		email.setImeOptions(EditorInfo.IME_ACTION_SEND);
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Only the Send action is consumed here, by returning true. Any other action id
				// returns false and gets the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					validateAndSend(textView.getText().toString());
					return true;
				}
				return false;
			}
		});

		fragmentView.findViewById(R.id.ResetEmailBtn).setOnClickListener(this);

		HeaderMenu header = fragmentView.findViewById(R.id.CustomHeader);
		header.setTitle(getContext().getString(R.string.forgot_password_));
		// The header is configured with this fragment as its listener, which is how header_cancel
		// reaches onClick.
		header.config(HeaderMenu.Config_EmptyAndCancel, this);
		fragmentView.findViewById(R.id.ResetEmailBtn).setOnClickListener(this);
	}

	private void validateAndSend(String emailText) {
		// check if email is not empty
		if (emailText != null && emailText.length() > 0) {
			// check if its a valid email
			if (Util.isValidEmail(emailText)) {
				// call to ws
				AuthPresenter.resetPassword(getContext(), emailText, success -> {
					// A false result does nothing here, so no message is shown from this method.
					if (success) {
						Activity activity = getActivity();
						// The reply can arrive after the fragment is detached, and in that case
						// getActivity is null and the back step is skipped.
						if (activity != null) {
							activity.onBackPressed();
						}
					}
				});
			} else {
				DialogFactory.showError(getActivity(), getString(R.string.invalid_email_address));
			}
		} else {
			DialogFactory.showError(getActivity(), getString(R.string.please_enter_an_email_address));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.header_cancel:
				fragmentNavigator.handleBackPress();
				break;
			case R.id.ResetEmailBtn:
				validateAndSend(email.getText().toString());
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With false, the framework recreates this fragment on a configuration change instead of
		// keeping the same instance.
		setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.forgot_password_fragment, container, false);
		init(fragmentView);
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus is cleared and then requested again so the field is focused when showSoftInput
		// runs, since SHOW_IMPLICIT opens the keyboard only for the focused view.
		email.clearFocus();
		email.requestFocus();
		email.requestFocusFromTouch();
		// getActivity is used without a null check, which relies on the fragment being attached
		// during onResume.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("last fragment state", 2);
	}


}
