/*
 * Runs the login screen, which has two modes: email and password, or an SSO domain. A segmented
 * control picks the mode, flips a ViewFlipper and persists the choice. A successful login comes
 * either from an AuthPresenter callback or from an SsoResponse event carrying a cookie. Either one
 * starts the actions, app settings and statuses loads, and the settings callback then starts the
 * entity load. Each load callback sets its own flag and calls gotoHomeActivity, which opens
 * HomeActivity once all five flags are true. Stored remember-me data prefills the inputs and can
 * start login automatically when the view is built.
 */
package com.drarovo.fragments.auth;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.FcmPushData;
import com.drarovo.data.model.SsoResponse;
import com.drarovo.fingerprint.CipherProvider;
import com.drarovo.fingerprint.FingerPrintUtils;
import com.drarovo.fingerprint.FingerprintAuthenticationDialogFragment;
import com.drarovo.fingerprint.IFingerLogin;
import com.drarovo.fragments.SsoLoginFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.presenters.SettingsPresenter;
import com.drarovo.presenters.StatusPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.SplashScreen;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.FontUtil;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;
import com.google.android.material.snackbar.Snackbar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginFragment extends BaseFragment
		implements CommonPresenter.OnLoginWebserviceCallbacks, IFingerLogin {
	private static final String TAG = LoginFragment.class.getSimpleName();
	private EditText emailET;
	private EditText passwordET;
	private CheckBox rememberMe;
	private Button loginBtn;

	/**
	 * Each of these five flags is set by one load callback. gotoHomeActivity checks all of them,
	 * so the order in which the loads complete does not matter.
	 */
	private boolean isGetActionsDone;
	private boolean isGetEntitiesDone;
	private boolean isGetAppSettingsDone;
	private boolean isGetUserDetailsDone;
	private boolean isGetUserStatusesDone;
	/**
	 * Assigned only in onCreateView, when fingerprint login is enabled and a scanner is present;
	 * the fingerprint methods below call it directly and so depend on that path having run.
	 */
	private FingerprintManagerCompat mFingerprintManager;
	private ImageView fingerPrintImg;
	private static final String DIALOG_FRAGMENT_TAG = "myFragment";
	private static final String KEY_NAME = "my_key";
	private CipherProvider mCipherProvider = null;
	/**
	 * Set to false in onCreate when the fragment is rebuilt from saved state, so the automatic
	 * email login in init runs only on a fresh creation.
	 */
	private boolean isFirstTime = true;
	/**
	 * Holds an SSO cookie, read from default shared preferences in init or from the WebView cookie
	 * store in getCookie; it may be null after either read.
	 */
	private String cookie = "";

	private ViewFlipper viewFlipper;
	private EditText ssoET;
	private TextView termsTextview;
	private SegmentedGroup segmentedGroup;
	private TextView updateAppTxt;
	/**
	 * Assigned only by showSplashScreen; hideSplash falls back to hiding the progress dialog when
	 * this is null or not showing.
	 */
	private SplashScreen splash;

	public LoginFragment() {
	}

	private void callGetActionsWS() {
		ActionPresenter.callGetActionsWS(getContext(),this);
	}

	private void callGetAppSettingsWS() {
		SettingsPresenter.callGetAppSettingsWS(getContext(),this);
	}

	private void callGetAppStatusWS() {
		StatusPresenter.getStatuses(getContext(),"", this);
	}

	private void callGetEntitiesWS() {
		EntityListPresenter.callGetEntitiesWS(getContext(), this);
	}

	private void clearInputValues() {
		emailET.setText("");
		passwordET.setText("");
	}

	/**
	 * Page 0 of the flipper is the email form and any other page is the SSO form. When offline,
	 * only an error dialog is shown and nothing is persisted.
	 */
	private void doLogin() {
		if (hasInternet()) {
			if (viewFlipper.getDisplayedChild() == 0) {
				doNormalLogin();
			} else {
				doSsoLogin();
			}
		} else {
			DialogFactory.showError(getActivity(),
					"The Internet connection appears to be offline.");
		}
	}

	private void doNormalLogin() {
		String userEmail = emailET.getText().toString().replaceAll(" ", "");
		String userPassword = passwordET.getText().toString();
		// The checks run in order (empty email, malformed email, empty password), and each one
		// shows its own warning and returns, so only the first problem is reported.
		if (userEmail == null || userEmail.length() == 0) {
			DialogFactory.showError(getActivity(),
					"Input an Email Address!", "Warning");
			return;
		}
		if ((userEmail.length() > 0) && (!Util.isValidEmail(userEmail))) {
			DialogFactory.showError(getActivity(), "Invalid Email Address!",
					"Warning");
			return;
		}

		if (userPassword == null || userPassword.length() == 0) {
			DialogFactory.showError(getActivity(), "Input a Password!",
					"Warning");
			return;
		}
		if ((!Util.isValidEmail(userEmail)) || !(userPassword.length() > 0)) {
			LogService.log(TAG, "LOGIN ERROR");
			return;
		}
		// Stored before the request so that the next init can fill the form in again and log in
		// automatically; clearing the SSO domain keeps only one mode's data around.
		PersistentUtil.setIsSsoLogin(getContext(), false);
		PersistentUtil.setUserEmail(getContext(), userEmail);
		// The password is kept only for "remember me", whose start fills it in again.
		PersistentUtil.setUserPassword(getContext(), rememberMe.isChecked() ? userPassword : null);
		PersistentUtil.setUserRemember(getContext(), rememberMe.isChecked());
		PersistentUtil.setUserShouldLoginOnStart(getContext(), true);
		PersistentUtil.setSsoDomain(getContext(), null);

		// The outcome comes back to this fragment through onLoginDone or onLoginError.
		AuthPresenter.doLogin(getContext(), userEmail, userPassword, this);
	}

	private void doSsoLogin() {
		String sso = ssoET.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(sso)) {
			LogService.toast(getActivity(), "Input is empty!");
			return;
		}
		// The domain must contain a fixed suffix; anything else shows the no-domain dialog and
		// stores nothing.
		if (!sso.contains(".vendor.example")) {
			DialogFactory.noDomainAvailable(getContext());
			return;
		}
		PersistentUtil.setIsSsoLogin(getContext(), true);
		PersistentUtil.setSsoDomain(getContext(), sso);
		// SSO mode keeps no email or password, so a later fingerprint or form prefill has nothing
		// from this path, but the remember flag is still saved.
		PersistentUtil.setUserEmail(getContext(), null);
		PersistentUtil.setUserPassword(getContext(), null);
		PersistentUtil.setUserRemember(getContext(), rememberMe.isChecked());
		PersistentUtil.setUserShouldLoginOnStart(getContext(), true);
		MaterialProgressFactory.hide();

		// Navigation goes to SsoLoginFragment; this fragment continues only when an SsoResponse
		// event reaches onEvent.
		if (cookie != null && !TextUtils.isEmpty(cookie)) {
			fragmentNavigator.navigateTo(SsoLoginFragment.class, true, true, false, null);
		} else {
			fragmentNavigator.navigateTo(SsoLoginFragment.class, true, true, false, null);
		}
	}

	/**
	 * Only non-null stored values overwrite the fields, so missing ones leave the layout's
	 * defaults; the password is present only if remember-me was checked at the last email login.
	 */
	private void fillInputsWithSavedData() {
		String cachedUserEmail = PersistentUtil
				.getUserEmail(getContext());
		String ssoDomain = PersistentUtil.getSsoDomain(getContext());
		String cachedUserPassword = PersistentUtil
				.getUserPassword(getContext());

		if (cachedUserEmail != null) {
			emailET.setText(cachedUserEmail);
		}

		if (ssoDomain != null) {
			ssoET.setText(ssoDomain);
		}

		if (cachedUserPassword != null) {
			passwordET.setText(cachedUserPassword);
		}

		if (PersistentUtil.getUserRemember(getActivity())) {
			rememberMe.setChecked(true);
		}
	}

	/**
	 * Must run before setClickListeners and fillInputsWithSavedData, which dereference these
	 * fields; init keeps that order.
	 */
	private void findViewsById(View view) {
		fingerPrintImg = (ImageView) view.findViewById(R.id.fingerImg);
		rememberMe = (CheckBox) view.findViewById(R.id.CheckBox_RememberMe);
		emailET = (EditText) view.findViewById(R.id.LoginEmailAdressET);
		passwordET = (EditText) view.findViewById(R.id.LoginPasswordET);
		ssoET = view.findViewById(R.id.loginSSOET);
		viewFlipper = view.findViewById(R.id.viewflipper);
		termsTextview = view.findViewById(R.id.termns_agreement_text);
		segmentedGroup = view.findViewById(R.id.radio_group);
		loginBtn = (Button) view.findViewById(R.id.LoginBtn);
		updateAppTxt = view.findViewById(R.id.update_app_text);
	}

	/**
	 * Takes the entity id from a push payload and requests fresh details for each cached entity
	 * whose id matches without regard to case. Errors are shown as dialogs, and this work never
	 * affects the navigation flags.
	 */
	private void getEntityFields(String entity_id) {
		try {
			final List<Entity> entities = EntityManager
					.getAllEntities();
			final String entityName = EntityManager.getEntityNameById(entity_id);
			for (final Entity entity : entities) {
				if (entity.getId().equalsIgnoreCase(entity_id)) {
					ApiWebService.Entities.executeGetEntity(true, entity_id,
							new Callback<Entity>() {
								@Override
								public Context getApplicationContext() {
									return LoginFragment.this.getContext();
								}

								@Override
								public void onError(String msg,
										int errorCode) {
									DialogFactory
											.showError(getApplicationContext(),
													msg);
								}

								@Override
								public void onLoadDone(boolean fromCloud,
										final Entity entityResponse) {
									// A response with no id leaves the cache untouched and skips
									// the field setup.
									if (entityResponse == null
											|| entityResponse.getId() == null
											|| TextUtils
													.isEmpty(entityResponse
															.getId())) {
										return;
									}

									// The loop keeps the last match, so with cached ids [A, B] and
									// response id "b" the index becomes 1. If nothing matches, the
									// index stays -1, the cache is not written back, and field
									// types are still set up from the old list.
									int index = -1;

									for (int i = 0; i < entities.size(); i++) {
										if (entities.get(i).getId()
												.equalsIgnoreCase(
														entityResponse.getId())) {
											index = i;
										}
									}

									if (index != -1) {
										entities.set(index, entityResponse);
										EntityManager
												.setAllEntities(entities);
									}
									CategoryFieldTypes.initEntityFields(
											LoginFragment.this.getContext(), entities);
								}

								@Override
								public void showProgress(
										boolean showProgress) {
									if (showProgress) {
										MaterialProgressFactory
												.show(getApplicationContext(),
														"Loading "+" "+entityName+" "+ "Details");
									} else {
										MaterialProgressFactory.hide();
									}
								}
							});
				}
			}
		} catch (InvalidUserSessionException e) {
			// A session failure from EntityManager is only printed, so no entity request is made
			// and the login flow carries on.
			e.printStackTrace();
		}

	}
	/**
	 * Each load callback calls this. For example, with actions, settings, user details and
	 * statuses done but entities pending, it returns quietly and the later onEntitiesLoadDone call
	 * goes through.
	 */
	private void gotoHomeActivity() {
		if (isGetActionsDone && isGetEntitiesDone && isGetAppSettingsDone
				&& isGetUserDetailsDone && isGetUserStatusesDone) {

			try {
				hideSplash();
				MaterialProgressFactory.hide();
				if (getActivity() != null) {
					// The hosting activity is finished before HomeActivity starts, so back
					// navigation does not return to login; any exception here is logged and the
					// launch is skipped.
					getActivity().finish();
				}
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				// Passes a push payload received in this fragment's arguments on to HomeActivity
				// unchanged.
				if (getArguments() != null && getArguments().containsKey("FCM_PUSH_BUNDLE_DATA")) {
					intent.putExtra("FCM_PUSH_BUNDLE_DATA", getArguments().getSerializable("FCM_PUSH_BUNDLE_DATA"));
				}
				getActivity().startActivity(intent);
			} catch (Exception e) {
				LogService.err(TAG, e.getMessage(), e);
			}
		}
	}

	private void hideSplash() {
		// The static flag is cleared first, so it reads false even when only the progress dialog
		// was up.
		SplashScreen.IS_SHOWING=false;
		if (splash != null && splash.isShowing()) {
			splash.hide();
		} else {
			MaterialProgressFactory.hide();
		}
	}

	/**
	 * setClickListeners restores the saved mode and flips the page before doLogin reads
	 * getDisplayedChild, so an automatic login uses the mode from the last session.
	 */
	private void init(View view, Bundle savedInstance) {
		setFonts(view);
		findViewsById(view);
		setClickListeners(view);
		if (PersistentUtil.getUserRemember(getActivity())) {
			rememberMe.setChecked(true);
		}
		if (isUsernameRemembered()) {
			fillInputsWithSavedData();
		}
		if (isUsernameRemembered() && PersistentUtil.getUserShouldLoginOnStart(getActivity())) {

			// A stored cookie sends startup to the SSO path in any mode, even on recreation;
			// without one, email login starts only when isFirstTime is still true.
			cookie = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("Cookie", null);

			if (cookie != null && !TextUtils.isEmpty(cookie)) {
				//login with sso
				doSsoLogin();
			} else if (isFirstTime) {
				//login with normal method
				doLogin();
			}
		}
	}

	/**
	 * With true, the cipher is prepared and the system fingerprint dialog is shown; with false,
	 * only a key is created (this is the call made after the permission is granted). Any failure
	 * shows the scanner-missing toast.
	 */
	private void initFingerPrintSetup(boolean initCypher) {
		if (mCipherProvider == null)
			mCipherProvider = new CipherProvider();
		try {
			if (initCypher) {
				if (mCipherProvider.initCipher()) {
					startNativeFingerScan(mCipherProvider.getCipher());
				}
					else
				LogService.toast(getActivity(),
						getString(R.string.fingerprint_scanner_not_present));
			} else {
				mCipherProvider.createKey();
			}
		} catch (Exception e) {
			LogService.err("FINGERPRINT", e.getMessage(), e);
			LogService.toast(getActivity(),
					getString(R.string.fingerprint_scanner_not_present));
		}
	}

	/**
	 * Hardware is checked first and then enrolment, so a device without a sensor gets only the
	 * first toast.
	 */
	private boolean isFingerPrintSetupSuccess() {
		if (!mFingerprintManager.isHardwareDetected()) {
			Toast.makeText(
					getActivity(),
					"Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (!mFingerprintManager.hasEnrolledFingerprints()) {
			Toast.makeText(
					getActivity(),
					"Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private boolean isUsernameRemembered() {
		return PersistentUtil.getUserRemember(getContext());
	}

	private void setClickListeners(View view) {
		view.findViewById(R.id.CreateNewAccount).setOnClickListener(this);
		view.findViewById(R.id.ForgotPassword).setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		fingerPrintImg.setOnClickListener(this);

		// The raw checked id is stored and then replaced by 0 or 1, so the stored mode always ends
		// up 0 or 1; any id other than the normal button counts as SSO.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PersistentUtil.setLoginMode(getActivity(), checkedId);
				if (checkedId == R.id.normal_login_rb) {

					PersistentUtil.setLoginMode(getActivity(), 0);
					viewFlipper.setDisplayedChild(0);
					loginBtn.setText(getString(R.string.login));

				} else {

					PersistentUtil.setLoginMode(getActivity(), 1);
					viewFlipper.setDisplayedChild(1);
					loginBtn.setText(getString(R.string.sso));
				}
			}
		});

		// Checking the SSO button fires the listener above, which flips to the SSO page and sets
		// the button label.
		if (PersistentUtil.getLoginMode(getActivity()) != 0) {
			((RadioButton) view.findViewById(R.id.ssoRb)).setChecked(true);
		}
	}

	private void setFonts(View view) {
		FontUtil.setFonts(view.getContext().getAssets(),
				"fonts/Ubuntu-B.ttf",
				(TextView) view.findViewById(R.id.LoginTitle1));
		FontUtil.setFonts(view.getContext().getAssets(),
				"fonts/Ubuntu-B.ttf",
				(TextView) view.findViewById(R.id.LoginTitle2));
	}

	private void showSplashScreen() {
		SplashScreen.IS_SHOWING = true;
		splash = new SplashScreen(getActivity());
		splash.show();
	}

	/**
	 * Opens the store app's listing, or the web listing when no handler for the market scheme
	 * exists.
	 */
	private void showUpdateAppBtn() {
		try{
			updateAppTxt.setVisibility(View.VISIBLE);
			updateAppTxt.setOnClickListener(v -> {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.drarovo")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.drarovo")));
				}
			});
		} catch (Exception e){}
	}

	/**
	 * Runs the same follow-up loads as onLoginDone but saves no fingerprint credentials, because
	 * SSO has no password. It reacts to the same two status codes as onLoginError.
	 */
	private void ssoRelogin(String cookie) {
		AuthPresenter.soSsoLogin(getContext(), cookie, new CommonPresenter.OnLoginCallback() {
			@Override
			public void onLoginDone() {
				MaterialProgressFactory.show(getActivity());
				callGetActionsWS();
				callGetAppSettingsWS();
				callGetAppStatusWS();
			}

			@Override
			public void onLoginError(int statusCode) {
				if(statusCode == 6 || statusCode == 25) {
					showUpdateAppBtn();
				}
			}
		});
	}

	/**
	 * With no sensor nothing happens and no toast appears; the other path re-checks hardware and
	 * enrolment and then shows the dialog.
	 */
	private void startFingerSCan() {
		if (!mFingerprintManager.isHardwareDetected()) {
		} else if (isFingerPrintSetupSuccess()) {
			initFingerPrintSetup(true);// show native dialog
		}
	}

	/**
	 * The dialog receives a crypto object built on the prepared cipher and reports back through
	 * the IFingerLogin callbacks implemented below.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void startNativeFingerScan(Cipher mCipher) {
		FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
		fragment.setmFingerCallback(this);
		fragment.setmFingerprintUiHelperBuilder(mFingerprintManager);
		fragment.setCryptoObject(new FingerprintManagerCompat.CryptoObject(mCipher));
		fragment.show(getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
	}

	/**
	 * Replaces the cookie field with the WebView cookie for the given site, which can be null.
	 */
	public String getCookie(String siteName){
		CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookie = cookieManager.getCookie(siteName);
		return cookie;
	}

	@Override
	public void onActionsLoadDone(List<Action> data) {
		isGetActionsDone = true;
		gotoHomeActivity();
	}

	@Override
	public void onAllSettingsLoadDone(AllSettings data) {

		// Settings carry the user, so this marks user details done as well; the entity load starts
		// only here, so the entities flag can never be set before settings.
		isGetAppSettingsDone = true;
		MixpanelHelper.identify(data.getUser(), getActivity());
		isGetUserDetailsDone = true;
		if (getArguments() != null) {
			if (getArguments().containsKey("FCM_PUSH_BUNDLE_DATA")) {
				FcmPushData fcmPushData = (FcmPushData) getArguments().get("FCM_PUSH_BUNDLE_DATA");
				if (fcmPushData != null) {
					HashMap<String, String> entity = fcmPushData.entity;
					if (entity != null) {
						getEntityFields(entity.get("id"));
					}
				}
			}
		}
		callGetEntitiesWS();
		gotoHomeActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.CreateNewAccount:
			fragmentNavigator.navigateTo(CreateAccountFragment.class, true, true, true, null);
			break;
		case R.id.ForgotPassword:
			fragmentNavigator.navigateTo(ForgotPasswordFragment.class, true, true, true, null);
			break;
		case R.id.LoginBtn:
			MixpanelHelper.sendEvent(getActivity(), "Button : Login");
			// Clearing the stored cookie means the next init will not choose the SSO path
			// automatically after a manual login.
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("Cookie", null).apply();
			doLogin();
			break;
		case R.id.fingerImg:
			MixpanelHelper.sendEvent(getActivity(), "Button : Touch id");
			startFingerSCan();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so SsoResponse events arrive for the
		// fragment's whole life, including while its view is being rebuilt.
		EventBus.getDefault().register(this);

		if (savedInstanceState != null) {
			isFirstTime = false;
		}
		setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment, container, false);
		// Runs before init, which may start a login straight away.
		PersistentUtil.setLastUserActionTimeStamp(getActivity(), 0);
		init(view, savedInstanceState);
		// The fingerprint image is shown only when a scanner exists and fingerprint login is
		// enabled; the permission check below can show it again once permission is granted.
		if (FingerPrintUtils
				.hasFingerPrintSCanner(getActivity())
				&& PersistentUtil
						.getFingerprintLoginEnabled(getActivity())) {
			fingerPrintImg.setVisibility(View.VISIBLE);
		} else {
			fingerPrintImg.setVisibility(View.GONE);
		}
		if (PersistentUtil.getFingerprintLoginEnabled(getActivity())
				&& FingerPrintUtils.hasFingerPrintSCanner(getActivity())) {
			mFingerprintManager = FingerprintManagerCompat.from(getActivity());
			// If the permission was denied with never-ask-again, a snackbar offers this app's
			// system settings page; otherwise the permission helper decides whether the image is
			// shown.
			if (getPermissionHelper()
					.checkIfPermissionIsDeniedWithNeverAskAgain(getActivity(),
							"android.permission.USE_FINGERPRINT")) {

				Snackbar.make(fingerPrintImg, R.string.permissions_not_granted_retry, Snackbar.LENGTH_LONG)
						.setAction(R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
								Uri uri = Uri.fromParts("package", v.getContext().getPackageName(), null);
								intent.setData(uri);

								v.getContext().startActivity(intent);
							}
						}).show();
			} else if (getPermissionHelper().checkFingerprintPermission(
					fingerPrintImg)) {
				fingerPrintImg.setVisibility(View.VISIBLE);
			}
		}
		termsTextview.setText(Html.fromHtml("By logging in you agree to our <a href='https://www.vendor.example/terms-use/'>Terms of Use</a>"));
		termsTextview.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onEntitiesLoadDone(List<Entity> data) {
		isGetEntitiesDone = true;
		gotoHomeActivity();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SsoResponse response) {
		// Delivered on the main thread; a null response or an empty cookie is ignored.
		if (response != null && !TextUtils.isEmpty(response.getResponseCookie())) {
			//login with sso
			LogService.err(TAG, "Logging in with SSO");
			ssoRelogin(response.getResponseCookie());

		}
	}

	/**
	 * On finger print error
	 */
	@Override
	public void onFingerprintError() {
		LogService.toast(getActivity(), "fingerprint fail");
	}

	/**
	 * On finger print success
	 */
	@Override
	public void onFingerprintuccessfull() {
		// Uses the credentials saved by onLoginDone at the last login that had a filled-in form;
		// if either one is missing, nothing happens and no message is shown.
		String email = PersistentUtil
				.getFingerprintUserEmail(getActivity());
		String password = PersistentUtil.getFingerprintUserPassword(getActivity());
		if (email != null && password != null) {

			AuthPresenter.doLogin(getContext(), email, password, this);
		}

	}

	@Override
	public void onLoginDone() {

		// Reads the form fields rather than the credentials used, so a login through another path
		// with an empty form keeps the previously stored fingerprint credentials.
		String email = emailET.getText().toString().replaceAll(" ", "");
		String password = passwordET.getText().toString();
		if (email != null && !email.isEmpty() && password != null && !password.isEmpty()) {
			PersistentUtil.setFingerPrintUserEmail(
					getActivity(), email);
			PersistentUtil.setFingerprintUserPassword(
					getActivity(), password);
		}

		// The three loads start together; entities are requested later from onAllSettingsLoadDone.
		MaterialProgressFactory.show(getActivity());
		callGetActionsWS();
		callGetAppSettingsWS();
		callGetAppStatusWS();
	}

	@Override
	public void onLoginError(int statusCode) {
		if(statusCode == 6 || statusCode == 25) {
			showUpdateAppBtn();
		}
	}

	/**
	 * On fingerprint permission granted
	 */
	@Override
	public void onPermissonGranted() {
		fingerPrintImg.setVisibility(View.VISIBLE);
		if (isFingerPrintSetupSuccess()) {
			initFingerPrintSetup(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The extra key is not read in this class; a non-null saved bundle on recreation is what
		// sets isFirstTime to false.
		outState.putInt("last fragment state", 1);
	}

	@Override
	public void onStatusLoadDone(List<Status> data) {
		isGetUserStatusesDone = true;
		// Statuses are cached before the navigation check, so HomeActivity finds them already
		// stored.
		EntityManager.setAllStatuses(data);
		gotoHomeActivity();
	}

	@Override
	public void onUserDetailsLoadDone(User data) {
		MixpanelHelper.identify(data, getActivity());
		// onAllSettingsLoadDone sets the same flag, so either callback is enough to satisfy it.
		isGetUserDetailsDone = true;
		gotoHomeActivity();
	}
}
