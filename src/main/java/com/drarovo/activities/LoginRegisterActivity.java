/*
 * Hosts the screens shown before login inside the Content container, starting on the login
 * fragment or restoring the forgot-password one. onCreate first warns if an su process can be
 * started, then sets orientation by screen size, copies push-notification extras into an
 * FcmPushData argument, opens the remote logger session and inflates the layout; onDestroy closes
 * that session. navigateTo does all fragment switching, and onSaveInstanceState records which of
 * the two known fragments was showing so onCreate can restore it.
 */
package com.drarovo.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarovo.R;
import com.drarovo.data.model.FcmPushData;
import com.drarovo.fragments.auth.ForgotPasswordFragment;
import com.drarovo.fragments.auth.LoginFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.logger.RemoteLogger;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that contains login / register (PRE login fragments)
 */
public class LoginRegisterActivity extends FragmentActivity implements FragmentNavigationListener {
    /**
     * Bundle key under which onSaveInstanceState stores STATE_LOGIN or STATE_FORGOT.
     */
    public final static String STATE = "last fragment state";
    public final static int STATE_LOGIN = 1;
    public final static int STATE_FORGOT = 2;

    /**
     * Returns the boolean to determine that the device is rooted or not
     */
    private boolean hasRooting() {
        if (canExecuteShellCommand("su")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the boolean if device is rooted by executing "su" to Runtime interface
     */
    private boolean canExecuteShellCommand(String command) {
        try {
            // If exec starts a process, it is destroyed at once and the result is true; exec
            // throws when the command cannot be run, and the catch turns that into false.
            Process executedCommand = Runtime.getRuntime().exec(command);
            if (executedCommand != null) {
                executedCommand.destroy();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private FcmPushData getPushDataFromBundle(Bundle pushBundle) {
        // All four keys must be present or the method returns null; each value is cast to String,
        // so a non-string value throws ClassCastException.
        if (pushBundle.get("badge") == null || pushBundle.get("user_id") == null ||
                pushBundle.get("object_ids") == null || pushBundle.get("entity") == null) {
            return null;
        } else {
            FcmPushData fcmPushData = new FcmPushData();
            Gson gson = new GsonBuilder().serializeNulls().create();
            fcmPushData.badge = (String) pushBundle.get("badge");
            fcmPushData.user_id = (String) pushBundle.get("user_id");
            // object_ids and entity arrive as JSON text and are parsed into a string list and a
            // string-to-string map.
            fcmPushData.object_ids = gson.fromJson((String) pushBundle.get("object_ids"),
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
            fcmPushData.entity = gson.fromJson((String) pushBundle.get("entity"),
                    new TypeToken<HashMap<String, String>>() {
                    }.getType());
            return fcmPushData;
        }
    }


    @Override
    public void handleBackPress() {
        super.onBackPressed();
    }

    @Override
    public void logoutUser() {
        // Hides the progress indicator and clears the in-memory user, the stored email and
        // password, the remember flag and the login-on-start flag, so none of the previous login
        // is kept in these stores.
        MaterialProgressFactory.hide();
        // Set boolean true to show animation
        EntityListBaseFragment.ANIMATE = true;
        UiTemplateData.setUser(null);
        PersistentUtil.setUserEmail(this, null);
        PersistentUtil.setUserPassword(this, null);
        PersistentUtil.setUserRemember(this, false);
        PersistentUtil.setUserShouldLoginOnStart(this, false);


    }

    @Override
    public <B extends Fragment> void replaceLastFragment(Class<B> fragmentToReplaceClass, Bundle inputData) {
    }

    @Override
    public <B extends Fragment> void replaceFragment(Class<B> fragmentToReplaceClass, Bundle inputData) {
    }

    @Override
    public <B extends Fragment> void navigateTo(Class<B> fragmentClass, boolean addToBackStack, boolean clearEarlierCalls,
                           boolean isHeaderDisabled, Bundle data) {
        LogService.log("", "navigating to [" + fragmentClass.getSimpleName() + "]");
        Fragment navigateTo;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(
                R.id.Content);
        // Does nothing when the container already shows a fragment of the requested class, which
        // stops duplicates such as a forgot-password fragment that the framework restores and
        // onCreate then asks for again.
        if (!fragmentClass.isInstance(currentFragment)) {
            try {
                // newInstance needs a public no-argument constructor; if it fails, the trace is
                // printed and no transaction runs.
                navigateTo = fragmentClass.newInstance();
                if (data != null) {
                    navigateTo.setArguments(data);
                }
                FragmentTransaction traction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    // The back stack entry is named after the fragment class.
                    traction.addToBackStack(fragmentClass.getName());
                }
                // With clearEarlierCalls the new fragment is added on top and the current one
                // stays in the container; otherwise the current one is replaced.
                if (clearEarlierCalls) {
                    traction.add(R.id.Content, navigateTo);
                } else {
                    traction.replace(R.id.Content, navigateTo);
                }
                traction.commit();
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void navigateBack(Bundle returnData) {

    }

    @Override
    public Fragment getCurrentFragment() {
        // Always null here, so callers get no fragment from this activity.
        return null;
    }

    @Override
    public void setHeaderMenuVisibility(boolean isVisible) {

    }

    @Override
    public void setFooterMenuVisibility(boolean isVisible) {

    }

    @Override
    public void onFragmentDetached(Class<?> detachedFragmentClass) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasRooting()) {
            // The dialog is shown but onCreate carries on, so the setup below still runs.
            DialogFactory.showRootingError(this,
                    "The application is installed on a rooting device which disables some built-in security features." +
                            "Do you want to continue ?");
        }
        Bundle firstFragmentArgument = new Bundle();
        // Large screens follow the sensor; others leave orientation unspecified.
        if (getResources().getBoolean(R.bool.screen_large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Here we take bundle and check does have Push Notification content
        // If it has then we will init to FcmPushData class and pass this data with first
        // fragment
        if (getIntent().getExtras() != null) {
            FcmPushData data = getPushDataFromBundle(getIntent().getExtras());
            if (data != null) {
                firstFragmentArgument.putSerializable("FCM_PUSH_BUNDLE_DATA", data);
            }
        }
        // Init and start remote logger session
        RemoteLogger.initAndStartSession(this);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Util.checkDevice(this);
        setContentView(R.layout.login_activity);
        /** navigate to last fragment. In case there was none, navigate to login fragment  */
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the last fragment itself; only the
            // forgot-password case is navigated to again, and the isInstance check in navigateTo
            // skips it when it is already there.
            if (savedInstanceState.containsKey(STATE)
                    && savedInstanceState.getInt(STATE) == STATE_FORGOT) {
                navigateTo(ForgotPasswordFragment.class, true, true, true, null);
            }
        } else {
            // A fresh start shows the login fragment, off the back stack, with any push data
            // attached as its argument.
            navigateTo(LoginFragment.class, false, false, true, firstFragmentArgument);
        }
    }

    @Override
    protected void onDestroy() {
        // when we are going to destroy this activity we close the remote logger session
        RemoteLogger.closeSession(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Other fragment types store no state key, so onCreate then navigates nowhere on
        // recreation.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.Content);
        if (f != null) {
            if (f instanceof LoginFragment) {
                outState.putInt(STATE, STATE_LOGIN);
            } else if (f instanceof ForgotPasswordFragment) {
                outState.putInt(STATE, STATE_FORGOT);
            }
        }
    }

}
