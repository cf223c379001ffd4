/*
 * Runs the sign-up screen. onCreateView inflates the layout and calls init, which binds the six
 * input cells and makes the fragment the click listener for the Cancel and Continue buttons, so
 * the cell fields are set before any click can arrive. Continue goes to prepareDataForWSCall,
 * which checks the fields and then calls callSignupWS, and that passes everything to
 * AuthPresenter.signupUser. When the presenter reports a created user, a success dialog opens, and
 * its positive button navigates back. Cancel navigates back straight away.
 */
package com.drarovo.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.DialogFactory;

public class CreateAccountFragment extends BaseFragment {

	private static final String TAG = "CreateAccountFragment";

	private CellView emailCell;
	private CellView passwordCell;
	private CellView confirmPasswordCell;
	private CellView firstNameCell;
	private CellView lastNameCell;
	private CellView phoneCell;

	/**
	 * The arguments are passed in the presenter's order: names, phone, email, password. Only a
	 * successful creation reaches userCreatedSuccessfully through the callback.
	 */
	private void callSignupWS(final String firstName, final String lastName, final String phoneNumber,
							  final String email, final String password) {
		AuthPresenter.signupUser(getContext(), firstName, lastName, phoneNumber, email, password, new CommonPresenter.OnUserCreateCallback() {
			@Override
			public void onUserCreateDone(User user) {
				userCreatedSuccessfully(user);
			}
		});
	}

	private void init(View fragmentView) {
		HeaderMenu header = fragmentView.findViewById(R.id.CustomHeader);
		// getContext is read here while the view is being created, when the fragment is attached.
		header.setTitle(getContext().getString(R.string.create_account));

		firstNameCell = fragmentView.findViewById(R.id.Cell_FirstName);
		lastNameCell = fragmentView.findViewById(R.id.Cell_LastName);
		emailCell = fragmentView.findViewById(R.id.Cell_Email);
		// The email, password, confirm-password and phone cells each get their own input type. The
		// name cells keep whatever the layout sets.
		emailCell.setInputTypeEmail();
		passwordCell = fragmentView.findViewById(R.id.Cell_Password);
		passwordCell.setInputTypePassword();
		confirmPasswordCell = fragmentView.findViewById(R.id.Cell_ConfirmPassword);
		phoneCell = fragmentView.findViewById(R.id.Cell_Phone);
		phoneCell.setInputTypeNumerical();
		confirmPasswordCell.setInputTypePassword();

		// This compiles only because BaseFragment implements View.OnClickListener. Both buttons
		// land in onClick, which tells them apart by id.
		fragmentView.findViewById(R.id.BtnCancel).setOnClickListener(this);
		fragmentView.findViewById(R.id.BtnContinue).setOnClickListener(this);
	}

	private void prepareDataForWSCall() {
		final String firstName = firstNameCell.getValue();
		final String lastName = lastNameCell.getValue();
		final String email = emailCell.getValue();
		final String password = passwordCell.getValue();
		final String confirmPassword = confirmPasswordCell.getValue();
		final String phoneNumber = phoneCell.getValue();

		// Email, password, confirm-password and phone must each be non-null and non-empty. First
		// and last name are not checked, and text made only of spaces counts as filled. For
		// example, an empty phone field shows the fill_all_fields error and no request is sent.
		if (email != null && password != null && confirmPassword != null && email.length() > 0
				&& password.length() > 0 && confirmPassword.length() > 0 && phoneNumber != null
				&& phoneNumber.length() > 0) {
			// The match is exact and case-sensitive, so "secret" against "Secret" shows the
			// mismatch error.
			if (password.equals(confirmPassword)) {
				callSignupWS(firstName, lastName, phoneNumber, email, password);
			} else {
				DialogFactory.showError(getActivity(), getString(R.string.password_do_not_match));
			}
		} else {
			DialogFactory.showError(getActivity(), getString(R.string.fill_all_fields));
		}
	}

	private void userCreatedSuccessfully(User user) {

		// The user is logged through its string form.
		LogService.log(TAG, "user created successfully, user = " + user);

		final View.OnClickListener positiveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigation waits for the dialog's positive button, so the screen stays open
				// until the user confirms.
				fragmentNavigator.handleBackPress();
			}
		};

		DialogFactory.showAccountCreatedSuccesfully(getActivity(), user.getFullName(), positiveClickListener);
	}

	@Override
	public void onClick(View view) {
		// Ids other than the two buttons do nothing.
		switch (view.getId()) {
			case R.id.BtnCancel:
				fragmentNavigator.handleBackPress();
				break;
			case R.id.BtnContinue:
				prepareDataForWSCall();
				break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.create_account_fragment, container, false);
		init(fragmentView);
		return fragmentView;
	}

}
