/*
 * Static entry points that start the password login, SSO login, sign-up, password reset, user
 * detail and user update requests through ApiWebService, each passing an anonymous Callback. Every
 * callback returns the caller's Context so the SDK and the UI helpers can show dialogs and
 * progress. In each callback, showProgress toggles the shared MaterialProgressFactory indicator,
 * onError turns failures into error dialogs, and onLoadDone forwards the result to one of the
 * listener interfaces declared in CommonPresenter. The class holds no fields; beyond UI effects,
 * the fetched user is stored in UiTemplateData and its temporary-password flag in PersistentUtil.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarovo.R;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.UserParams;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

/**
 * Extending CommonPresenter lets the nested listener interfaces be named here without
 * qualification.
 */
public class AuthPresenter extends CommonPresenter {

    /**
     * Sends the credentials with the device name from Util.getDevice() and a fixed client version
     * string. If either credential is null, no request is made and the callback is never invoked.
     */
    public static void doLogin(final Context context, final String email, final String password,
                               final OnLoginCallback callback) {
        if (email != null && password != null) {
            ApiWebService.Session.executeLogin(true, email, password, Util.getDevice(), "6.8.9", new Callback<Boolean>() {

                @Override
                public Context getApplicationContext() {
                    return context;
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    // A null or empty message shows no dialog at all. The suspension text is
                    // tested first, ignoring case and surrounding spaces, so it is shown as sent
                    // even when the code is 25 or 6. Otherwise code 25 opens the upgrade dialog,
                    // code 6 shows a fixed trial-expired text, and any other code shows the server
                    // text. Unlike soSsoLogin, this path never calls onLoginError.
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        if (errorMsg.trim().equalsIgnoreCase("Your account is suspended. Please contact billing@company.example in order to activate the account.")) {
                            DialogFactory.showError(getApplicationContext(), errorMsg);
                        } else if (errorCode == 25){
                            DialogFactory.showErrorAppUpgradeWithHandler(getApplicationContext(),  "Please upgrade your mobile application in order to continue.");
                            }else if(errorCode==6){
                            DialogFactory.showError(getApplicationContext(), "Your trial has expired, Please upgrade your account in order to continue.");
                        } else {
                            DialogFactory.showError(getApplicationContext(), errorMsg);
                        }
                    }
                }

                @Override
                public void showProgress(boolean show) {
                    // Shows or hides the single shared indicator with the logging-in text; the SDK
                    // decides when each call happens.
                    if (show)
                        MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.loging_in));
                    else
                        MaterialProgressFactory.hide();
                }

                @Override
                public void onLoadDone(boolean initialLoad, Boolean done) {
                    // Only a true result reaches onLoginDone; a false result leaves the listener
                    // uncalled.
                    if (done && callback != null){
                        callback.onLoginDone();
                    }
                }
            });
        }
    }

    /**
     * Fetches the logged-in user without a progress indicator, since showProgress is left empty.
     * Errors show the server message and do not reach the listener.
     */
    public static void getUserDetails(final Context context, final OnUserDetailsCallback callback){
        ApiWebService.Users.executeGetLoggedInUser(true, new Callback<User>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMsg);
            }

            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void onLoadDone(boolean initialLoad, User user) {
                // The user is stored in UiTemplateData before the listener runs, so code reached
                // from onUserDetailsLoadDone can already read it there.
                UiTemplateData.setUser(user);
                // The temporary-password flag is persisted only when the server sends one; a null
                // keeps whatever value was stored before.
                if(user.getIsPasswordTemporary()!=null){
                    PersistentUtil.setPasswordTemporary(getApplicationContext(), user.getIsPasswordTemporary());
                }
                if (callback != null)
                    callback.onUserDetailsLoadDone(user);
            }
        });
    }

    /**
     * Requests a reset mail for the given address. On success a toast is shown, and the listener
     * hears about it one second later.
     */
    public static void resetPassword(final Context context, String email, final OnPasswordResetCallback callback){
        ApiWebService.Users.executeResetPassword(true, email, new Callback<Boolean>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMsg);
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.password_reset));
                }else{
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean initialLoad, Boolean done) {
                LogService.toast(getApplicationContext(), getApplicationContext().getString(R.string.password_reset_sent));
                // The Handler is bound to the main looper, so the listener runs on the UI thread
                // 1000 ms after the toast appears, whatever thread onLoadDone ran on.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    if (callback != null)
                        callback.onPasswordReset(done);
                }, 1000);
            }
        });
    }

    public static void signupUser(final Context context, String firstName, String lastName, String phone, String email,
                                  String password, final OnUserCreateCallback callback){
        // The user's fields are copied into a new UserParams exactly as given; no validation
        // happens here.
        UserParams params = new UserParams();
        params.setLastName(lastName);
        String deviceName = Util.getDevice();
        params.setFirstName(firstName);
        params.setEmail(email);
        params.setPhone(phone);
        params.setPassword(password);
        // The same password fills the confirmation field, so any match check must happen before
        // this method is called.
        params.setPasswordConfirmation(password);

        // Sends the device name and the same fixed version string used by the login calls.
        ApiWebService.Users.executeCreateUser(true, params, "6.8.9", deviceName, new Callback<User>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMsg);
            }

            @Override
            public void showProgress(boolean show) {
                if (show){
                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.creating_account));
                }else{
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean initialLoad, User user) {
                if (callback != null)
                    callback.onUserCreateDone(user);
            }
        });
    }

    /**
     * Logs in with an SSO token. A null token sends nothing, and the listener is never called.
     */
    public static void soSsoLogin(final Context context, final String token, final OnLoginCallback callback){
        if (token != null) {
            ApiWebService.Session.executeSsoLogin(true, token, Util.getDevice(), "6.8.9", new Callback<Boolean>() {

                @Override
                public Context getApplicationContext() {
                    return context;
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    // When PersistentUtil marks the session as an SSO login, codes 500 and 24 are
                    // shown to no one; every other case shows the server message. For example,
                    // with the flag on and code 24 there is no dialog, but the listener still gets
                    // onLoginError(24).
                    if(PersistentUtil.getIsSsoLogin(context)){
                    if(errorCode!=500 && errorCode!=24) {
                        DialogFactory.showError(getApplicationContext(), errorMsg);
                    }}else {
                        DialogFactory.showError(getApplicationContext(), errorMsg);
                    }
                    // The listener hears every SSO failure, even when no dialog was shown.
                    if (callback != null)
                        callback.onLoginError(errorCode);
                }

                @Override
                public void showProgress(boolean show) {
                    if (show)
                        MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.loging_in));
                    else
                        MaterialProgressFactory.hide();
                }

                @Override
                public void onLoadDone(boolean initialLoad, Boolean done) {
                    if (done && callback != null){
                        callback.onLoginDone();
                    }
                }
            });
        }
    }

    /**
     * Sends the caller's params unchanged. The update text is shown while the request runs, and
     * the returned user goes to the listener.
     */
    public static void updateUser(final Context context, UserParams params, final OnUserUpdateCallback callback) {
        ApiWebService.Users.executeUpdateUser(true, params, new Callback<User>() {
            @Override
            public void onError(String errorMsg, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMsg);
            }

            @Override
            public void showProgress(boolean show) {
                if (show){
                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.update_account));
                }else{
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean initialLoad, User user) {
                if (callback != null)
                    callback.onUserUpdateDone(user);
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }
        });
    }
}
