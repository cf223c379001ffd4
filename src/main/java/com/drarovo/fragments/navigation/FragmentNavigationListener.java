/*
 * Declares what a host activity offers its fragments: opening, replacing or leaving fragment
 * screens by class with a Bundle of arguments, back handling, logout, and showing or hiding the
 * header and footer menus. It holds no state; every behaviour lives in the implementing activity.
 */
package com.drarovo.fragments.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Navigation contract of an activity that hosts the app's fragments (BaseFragment checks it in
 * onAttach).
 */
public interface FragmentNavigationListener {

    Fragment getCurrentFragment();

    void handleBackPress();

    void logoutUser();

    void navigateBack(Bundle data);

    <B extends Fragment> void navigateTo(Class<B> fragmentClass, boolean addToBackStack, boolean clearEarlierCalls,
                                         boolean isHeaderDisabled, Bundle data);

    /**
     * Takes the class of the fragment that left, not the instance.
     */
    void onFragmentDetached(Class<?> detachedFragmentClass);

    <B extends Fragment> void replaceFragment(Class<B> fragmentToReplaceClass, Bundle data);

    <B extends Fragment> void replaceLastFragment(Class<B> fragmentToReplaceClass, Bundle data);

    void setFooterMenuVisibility(boolean isVisible);

    void setHeaderMenuVisibility(boolean isVisible);
}
