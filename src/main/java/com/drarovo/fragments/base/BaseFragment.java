/*
 * Base fragment that ties its host activity's navigation to the screen and reacts to connectivity
 * and keyboard changes. The host must implement FragmentNavigationListener, and most navigation
 * helpers further cast it to SlidingFragmentNavigator. Each onResume installs a keyboard listener
 * and registers a default-network callback, then checks whether the device is already offline.
 * Connectivity changes drive two bottom-sheet dialogs, an offline one and a short "back online"
 * one; the keyboard listener hides them while typing. The dialog fields and keyboardIsOpen are
 * shared by these listeners, and onPause unregisters the callback, so it expects onResume to have
 * run first.
 */
package com.drarovo.fragments.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarovo.R;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.NetworkDialogFragment;
import com.drarovo.utils.Util;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class BaseFragment extends PermissionFragment implements View.OnTouchListener,
        View.OnClickListener {
    /**
     * The "back online" sheet; null when none is shown by this fragment.
     */
    private NetworkDialogFragment networkDialog;
    /**
     * The offline sheet; handleNetworkAvailable does nothing unless this is non-null.
     */
    private NetworkDialogFragment noNetworkDialog;
    /**
     * Written by the keyboard listener; while true, handleNetworkLost shows nothing.
     */
    private boolean keyboardIsOpen;
    protected FragmentNavigationListener fragmentNavigator;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    protected float density;

    private ConnectivityManager connectivityManager;
    /**
     * The callback currently registered with connectivityManager; set by registerNetworkCallback
     * and cleared in onPause.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public interface RefreshUIInterface {
        void onScreenRefresh();
        void onRefreshCountBubble();
    }

    public interface OnActionSelectedListener {
        void onActionSelected(final Action action, final View view);
        void onStandardActionSelected(final String action, final View view);
    }

    public interface OnBackPressed {
        void onBackPressed();
    }

    /**
     * Called on every resume. When the keyboard opens, it dismisses one dialog: the back-online
     * sheet if present, otherwise the offline sheet. When the keyboard closes and the device is
     * still offline with no offline sheet showing, it shows the offline sheet again. Exceptions,
     * for example from dismissing after the activity is gone, are swallowed.
     */
    private void handleKeyboardEvents() {
        if (null != getActivity()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean bOpened) {
                    try {
                        if(bOpened) {
                            keyboardIsOpen = true;
                            if (networkDialog != null) {
                                networkDialog.dismiss();
                                networkDialog = null;
                            } else if (noNetworkDialog != null) {
                                noNetworkDialog.dismiss();
                                noNetworkDialog = null;
                            }
                        } else {
                            keyboardIsOpen = false;
                            if(!hasInternet() && noNetworkDialog == null) {
                                handleNetworkLost();
                            }
                        }
                    }catch (Exception ignore){}
                }
            });
        }
    }

    /**
     * Needed because onLost only fires when a network is lost, so a fragment resumed while already
     * offline would otherwise show nothing.
     */
    private void handleNetworkStateInBeginning() {
        if(!hasInternet()) {
            this.handleNetworkLost();
        }
    }

    /**
     * Logs the current call stack by creating an Exception without throwing it.
     */
    public static void printStackTrace() {
        LogService.log("BaseFragment", Log.getStackTraceString(new Exception()));
    }

    /**
     * Any earlier callback is unregistered first, so at most one is registered per fragment.
     * onAvailable only acts while the offline sheet is showing, swapping it for the back-online
     * sheet. onLost always calls handleNetworkLost, which checks the keyboard itself.
     */
    private void registerNetworkCallback() {
        connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }

        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if(noNetworkDialog != null) {
                    handleNetworkAvailable();
                }
            }

            @Override
            public void onLost(Network network) {
                handleNetworkLost();
            }
        };
        connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }

    /**
     * Requires the navigator to be a SlidingFragmentNavigator, or the cast throws
     * ClassCastException; it goes back, then toggles the sliding menu.
     */
    protected void back() {
        ((SlidingFragmentNavigator)fragmentNavigator).processBackPressed();
        ((SlidingFragmentNavigator)fragmentNavigator).toggleSlidingMenu();
    }

    /**
     * Closes the offline sheet only while still offline; onPause also calls this, so the sheet
     * never outlives the visible fragment.
     */
    public void dismissNetworkDialogOnBackPressed() {
        try {
            if (!hasInternet() && noNetworkDialog != null) {
                noNetworkDialog.dismiss();
                noNetworkDialog = null;
            }
        }catch(Exception e) {
        }
    }

    /**
     * Returns the hosting activity, so this is null when the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return this.getActivity();
    }

    public FragmentNavigationListener getFragmentNavigator() {
        return fragmentNavigator;
    }

    /**
     * Built from the class's hashCode, so every instance of one class shares a name; a hashCode of
     * 1234 yields "1234".
     */
    public String getName() {
        return "" + this.getClass().hashCode();
    }

    public void goBack() {
        ((SlidingFragmentNavigator)fragmentNavigator).processBackPressed();
    }

    /**
     * Unlike goBack, this uses the navigator's silent back handling.
     */
    public void goBackIfPossible() {
        ((SlidingFragmentNavigator)fragmentNavigator).processBackPressedSilently();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fails fast on hosts that don't implement FragmentNavigationListener, so fragmentNavigator is
     * non-null from attach onward.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (!(activity instanceof FragmentNavigationListener)) {
            throw new ClassCastException("Activity must implement FragmentNavigationListener");
        }
        fragmentNavigator = (FragmentNavigationListener) activity;
    }

    /**
     * Only the header back and home buttons are handled; clicks on other views are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
                break;
            case R.id.header_home:
                ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills displayMetrics from the default display; density comes separately from the
        // resources.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;
        networkDialog = null;
        noNetworkDialog = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Empty hook that subclasses override to receive data.
     */
    public void onUpdate(Bundle data) {

    }

    @Override
    public void onCameraPermissionGranted() {}

    @Override
    public void onDetach() {
        // Reports this class to the navigator before the framework detaches the fragment.
        fragmentNavigator.onFragmentDetached(getClass());
        super.onDetach();
    }

    public void onFragmentResume() {
        LogService.debug(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ".onFragmentResume(" + getName() + ")");
    }

    public void onFragmentResumed() {}

    /**
     * Order matters: the offline sheet is dismissed, then the callback is unregistered and cleared
     * so the next registerNetworkCallback doesn't unregister it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissNetworkDialogOnBackPressed();
        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        mNetworkCallback = null;
        this.setUserVisibleHint(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        handleKeyboardEvents();
        // Registration precedes the offline check, so changes after the check are still caught.
        registerNetworkCallback();
        // handles the state of the network by the time user enter a new fragment
        handleNetworkStateInBeginning();
        this.setUserVisibleHint(true);
        this.onFragmentResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView is null when the fragment created no view, in which case no touch listener is
        // set.
        if (null != getView()) {
            getView().setOnTouchListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogService.debug(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ".onStop(" + getName() + ")");
        // Calls the superclass directly, skipping any subclass override of setUserVisibleHint.
        super.setUserVisibleHint(false);
    }

    public void onFragmentRefresh() {

    }

    /**
     * Only navigators that support a header have a right button to re-enable.
     */
    public void resetHeaderBtn() {
        if (fragmentNavigator instanceof HeaderedFragmentNavigator) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
        }
    }

    /**
     * Hide and show run in one transaction. Hiding does not move either fragment through pause or
     * resume, so onResume is called by hand to register the target's network and keyboard
     * handling.
     */
    protected void switchFragmentTo(Fragment fragment) {
        final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.hide(this);
        transaction.show(fragment).commit();
        fragment.onResume();
    }

    public void showLoading(){
        MaterialProgressFactory.show(getActivity());
    }

    public void hideLoading(){
        MaterialProgressFactory.hide();
    }

    /**
     * Does nothing unless the offline sheet is showing. It dismisses that sheet, then posts the
     * back-online sheet (disappearInterval 3000) to the main thread, so the caller's thread does
     * not matter. Failures while showing, such as requireActivity throwing after detach, are
     * swallowed.
     */
    public void handleNetworkAvailable() {
        final NetworkDialogFragment offlineDialog = noNetworkDialog;
        if (offlineDialog == null) {
            return;
        }
        offlineDialog.dismiss();
        noNetworkDialog = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle data = new Bundle();
                    data.putBoolean("hasInternet", true);
                    data.putString("errorMsg", "You are back online");
                    data.putLong("disappearInterval", 3000);
                    networkDialog = new NetworkDialogFragment();
                    networkDialog.setArguments(data);
                    networkDialog.show(requireActivity().getSupportFragmentManager(), "BOTTOM SHEET");
                }catch (Exception e) {

                }
            }
        });

    }

    /**
     * Skipped while the keyboard is open; the keyboard-close branch calls this again if still
     * offline. The sheet is posted to the main thread after hiding any loading indicator, with
     * disappearInterval 0. If showing fails, noNetworkDialog is reset to null so later events can
     * try again.
     */
    public void handleNetworkLost() {
        if (!keyboardIsOpen) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    try {
                        Bundle data = new Bundle();
                        data.putBoolean("hasInternet", false);
                        data.putString("errorMsg", "Seems like you lost connection");
                        data.putLong("disappearInterval", 0);
                        noNetworkDialog = new NetworkDialogFragment();
                        noNetworkDialog.setArguments(data);
                        noNetworkDialog.show(requireActivity().getSupportFragmentManager(), "BOTTOM SHEET");
                    }catch (Exception e) {
                        noNetworkDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Delegates to Util using the activity, which is null when not attached.
     */
    protected boolean hasInternet() {
        return Util.hasNetworkConnection(getActivity());
    }
}
