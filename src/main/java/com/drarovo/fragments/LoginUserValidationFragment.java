/*
 * Password screen that logs in with the email already saved in persistent storage and the password
 * typed by the user. The email field only displays that saved address. The outcome is announced by
 * posting a UserValidateLoginResponse on the default EventBus: success once login completes, after
 * which the screen pops itself, or failure from onDestroy if no success was posted. isLoginData
 * tracks whether success has been posted, and isScreenDestroyed stops a late login callback from
 * touching a destroyed screen. The header's Back button and "Login" title are applied 200 ms after
 * each resume.
 */
package com.drarovo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.model.UserValidateLoginResponse;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetJavaScriptEnabled")
public class LoginUserValidationFragment extends BaseFragment {
    private static final String TAG = "SsoLoginFragment";
    public static final String SSO_URL = "SSO_URL";
    private TextView termsTextview;
    private TextView LoginEmailAdressET;
    private EditText passwordET;
    private Button loginBtn;
    /**
     * True once a success result has been posted. onDestroy reads it so a success is not followed
     * by a failure.
     */
    private boolean isLoginData = false;
    /**
     * Set in onDestroy and checked by the login callback, which can arrive after the screen is
     * gone.
     */
    private boolean isScreenDestroyed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LoginBtn:
                doNormalLogin();
                break;
        }
    }

    /**
     * The flag is set before posting and popping, so the later onDestroy sees it and does not post
     * a second, failing result.
     */
    private void proceedWithSSoLogin(boolean isData) {
        this.isLoginData = isData;
        UserValidateLoginResponse userValidateLoginResponse = new UserValidateLoginResponse();
        userValidateLoginResponse.setLoginSuccess(isData);
        EventBus.getDefault().post(userValidateLoginResponse);
        exitScreen();
    }

    /**
     * Any exception from getting the activity or popping the back stack is caught and dropped, and
     * the screen stays.
     */
    private void exitScreen() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) { }
    }

    private void doNormalLogin() {

        this.isLoginData = false;
        // The email is read from storage, not from the on-screen field. The field was filled from
        // that same stored value.
        String email = PersistentUtil.getUserEmail(getContext());
        String password = passwordET.getText().toString();

        // Checks run in order and only the first failure is shown. For example, a stored address
        // that fails Util.isValidEmail gives "Invalid Email Address!" even when the password is
        // empty.
        if (email == null || email.length() == 0) {
            DialogFactory.showError(getActivity(), "Input an Email Address!", "Warning");

        } else if (email.length() > 0 && !Util.isValidEmail(email)) {
            DialogFactory.showError(getActivity(), "Invalid Email Address!", "Warning");

        } else if (password == null || password.length() == 0) {
            DialogFactory.showError(getActivity(), "Input a Password!", "Warning");

        } else {
            if(Util.isValidEmail(email) && password.length() > 0){
                AuthPresenter.doLogin(getContext(), email, password, new CommonPresenter.OnLoginCallback() {
                    @Override
                    public void onLoginDone() {
                        // If the screen was destroyed before the server answered, nothing happens
                        // here. onDestroy already posted a failure in that case, since isLoginData
                        // was false.
                        if (!isScreenDestroyed) {
                            proceedWithSSoLogin(true);
                        }
                    }

                    @Override
                    public void onLoginError(int errorCode) {
                        // An error is only logged. No dialog appears, no result is posted, and the
                        // user stays on the screen to retry.
                        Log.e("onLoginDone", "onLoginError");
                    }
                });

            } else {
                LogService.log(TAG, "LOGIN ERROR");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_user_validation_fragment, container, false);
        this.isLoginData = false;
        fragmentNavigator.setFooterMenuVisibility(false);

        init(view);
        fillInputsWithSavedData();

        return view;
    }

    private void fillInputsWithSavedData(){
        String email = PersistentUtil.getUserEmail(getContext());
        // A missing stored email is shown as empty text.
        if(email != null){
            LoginEmailAdressET.setText(email);
        } else {
            LoginEmailAdressET.setText("");
        }
    }

    private void init(View view) {
        termsTextview = (TextView) view.findViewById(R.id.termns_agreement_text);
        LoginEmailAdressET = (TextView) view.findViewById(R.id.LoginEmailAdressET);
        loginBtn = (Button) view.findViewById(R.id.LoginBtn);
        passwordET = (EditText) view.findViewById(R.id.LoginPasswordET);

        termsTextview.setText(Html.fromHtml("By logging in you agree to our <a href='https://www.vendor.example/terms-use/'>Terms of Use</a>"));
        // Without LinkMovementMethod, the anchor produced by Html.fromHtml would be drawn but
        // would not respond to taps.
        termsTextview.setMovementMethod(LinkMovementMethod.getInstance());
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        this.isScreenDestroyed = true;
        // Reports a failure when the user leaves without a successful login, so subscribers always
        // hear an outcome from this screen.
        if (!this.isLoginData) {
            UserValidateLoginResponse userValidateLoginResponse = new UserValidateLoginResponse();
            userValidateLoginResponse.setLoginSuccess(this.isLoginData);
            EventBus.getDefault().post(userValidateLoginResponse);
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Header setup runs 200 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHeaderConfig();
            }
        }, 200);
    }

    private void refreshHeaderConfig() {
        FragmentNavigationListener fragmentNavigationListener = this.fragmentNavigator;
        // Header calls are skipped for other navigator types. This fragment is passed as the
        // header's click listener.
        if (fragmentNavigationListener instanceof HeaderedFragmentNavigator) {
            ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
            ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderText("Login");
        }
    }
}
