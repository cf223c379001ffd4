/*
 * Abstract base activity that hosts a sliding action menu and swaps fragments in one container,
 * tracking the fragment on show in currentFragment. navigateTo, replaceCurrentFragment,
 * replaceSlidingFragment and navigateBack build fragment transactions by class. A back stack
 * listener registered in onCreate then marks which app fragment is visible and calls its resume
 * hooks. The prepare methods switch the menu between the default expandable list and one of
 * several action adapters built from the caller's bundle. actionsList must be assigned before any
 * action prepare method runs, since those use it unchecked.
 */
package com.drarovo.activities.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.embedded.EmbeddedDetailFragment;
import com.drarovo.lists.adapters.ActionAdapter;
import com.drarovo.lists.adapters.ActionAttachmentsAdapter;
import com.drarovo.lists.adapters.NewEntityActionAdapter;
import com.drarovo.lists.expandablelist.ExpandableListAdapter;
import com.drarovo.logger.RemoteLogger;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.slidingmenu.SlidingMenu;

import java.util.List;

public abstract class SlidingActivity extends LocationSupportActivity {

    /**
     * Indicator flag - set true/false when the application is loading
     * new fragment
     */
    private boolean navigationInProgress = false;

    /**
     * Indicator flag - set true/false when the application shows action
     * fragment on menu
     */
    protected boolean isActionFragmentVisible = false;

    /**
     * Sliding Menu Container (Action Menu)
     */
    protected SlidingMenu slidingMenu;

    /**
     * Holds current state of back stack
     */
    private int backstackCount;

    /**
     * Holds current fragment
     */
    protected Fragment currentFragment;

    /**
     * ListView Adapter
     */
    protected ExpandableListAdapter menuAdapter;

    /**
     * ListView
     */
    protected ExpandableListView menuListView;

    /**
     * Action List
     */
    protected ListView actionsList;

    /**
     * The close listener removes its right-side back button each time the menu closes, and it
     * tolerates this field being null.
     */
    protected HeaderMenu headerMenu;

    /**
     * Footer of the menu
     */
    protected View homeFooter;


    /**
     * Listens for back stack state
     */
    private final FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager manager = getSupportFragmentManager();
            // Current fragment
            if (manager != null) {
                // This assumes the container holds a BaseFragment or nothing, since any other
                // fragment type there throws ClassCastException at this cast.
                BaseFragment fragment = (BaseFragment) manager.findFragmentById(getFragmentContainerId());
                List<Fragment> fragments = manager.getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    // The class string has the form "class com.drarovo....", so only the app's
                    // own fragments are touched. Among them, only the one shown in the container
                    // gets a true user-visible hint.
                    if (fragments.get(i).getClass().toString().contains("com.drarovo")) {
                        if (fragments.get(i) == fragment) {
                            fragments.get(i).setUserVisibleHint(true);
                        } else {
                            fragments.get(i).setUserVisibleHint(false);
                        }
                    }
                }
                // RESUME FRAGMENT IF VALUE OF BACKSTACK COUNT IS GRATER THAN NUMBER OF BACKSTACK ENTRIES
                if (fragment != null && fragment.isVisible()) {

                    // Example: with a saved count of 3 and a pop leaving 2 entries,
                    // onFragmentResume runs. A push from 3 to 4 skips it, while onFragmentResumed
                    // runs in both cases.
                    if (backstackCount > getSupportFragmentManager().getBackStackEntryCount()) {
                        fragment.onFragmentResume();
                    }

                    // Save backstack count
                    backstackCount = getSupportFragmentManager().getBackStackEntryCount();

                    // Save fragment
                    if (!navigationInProgress)
                        currentFragment = fragment;

                    fragment.onFragmentResumed();
                }
            }
        }
    };

    /**
     * Maps a request for the generic entity detail fragment to the embedded variant when the
     * bundle holds an entity with embeds and an entity object. Any other class passes through
     * unchanged. The match is by simple name, ignoring case, and the bundle is read only when it
     * matches.
     */
    private Class checkAndDecideEntityDetailFragment(Class fragmentClass, Bundle bundle) {

        if (fragmentClass.getSimpleName().equalsIgnoreCase(EntityDetailBaseFragment.class.getSimpleName())) {
            Entity entity = (Entity) bundle.getSerializable("entity");
            Object entityObject = bundle.getSerializable("entity_object");
            if (SlidingActivity.isEntityInEmbeddedMode(entity, entityObject)) {
                return EmbeddedDetailFragment.class;
            }
            return EntityDetailBaseFragment.class;
        }

        return fragmentClass;
    }

    /**
     * True only when both values are present and the entity lists at least one embed. A null or
     * empty embed list means the plain detail fragment.
     */
    public static boolean isEntityInEmbeddedMode(Entity entity, Object entityObject) {
        return entity != null &&
                entityObject != null &&
                entity.getEntityEmbeds() != null &&
                !entity.getEntityEmbeds().isEmpty();
    }

    protected void clearBackstack() {

        // Each pop runs synchronously, so the count is current on every check and the loop stops
        // at an empty stack.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    protected final void enableTouchSlide(boolean isTouchSide) {
        if (slidingMenu != null) {
            // True allows touch sliding with mode 0, as set in onCreate. False uses mode 2, the
            // value the action menus set. This does nothing before onCreate creates the menu.
            slidingMenu.setTouchModeAbove((isTouchSide) ? 0 : 2);
        }
    }

    /**
     * Returns name of current Fragment in Action Menu
     */

    public String getActionMenuCurrentFragment() {
        // Stays null when the list or its adapter is missing, or when the adapter is not an
        // ActionAdapter.
        String fragmentTag = null;
        if (actionsList != null && actionsList.getAdapter() != null) {
            if (actionsList.getAdapter() instanceof ActionAdapter) {
                ActionAdapter adapter = (ActionAdapter) actionsList.getAdapter();
                fragmentTag = adapter.getApplyActionToThisFragment();
            }
        }
        return fragmentTag;
    }

    /**
     * Pops Last Fragment from Backstack
     */
    public void navigateBack(final Bundle data) {
        FragmentManager manager = getSupportFragmentManager();
        // The immediate pop lets the lookup below see the fragment now on top. With an empty back
        // stack nothing is popped, and the fragment already shown receives the data.
        manager.popBackStackImmediate();
        Fragment fragment = manager.findFragmentById(getFragmentContainerId());
        this.currentFragment = fragment;
        // currentFragment is updated either way, but only a BaseFragment receives the data.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onUpdate(data);
        }
    }

    /**
     * The flags choose how the back stack is treated. shouldKeepBackstack builds on the existing
     * stack, optionally dropping its top entry first, while false empties it and replaces the
     * container content. addToBackStack adds a named entry with a breadcrumb title. Asking for the
     * class already shown refreshes it instead, except for the entity list fragment, which is
     * always rebuilt.
     */
    public <B extends Fragment> void navigateTo(Class<B> fragmentClass, boolean addToBackStack,
                                                boolean shouldKeepBackstack, boolean popBackStack,
                                                Bundle args) {

        // While this is set, the back stack listener does not overwrite currentFragment with the
        // fragment it finds.
        navigationInProgress = true;
        // A detail request may resolve to the embedded detail fragment, and every check below uses
        // this resolved class.
        Class currentFragmentClass = checkAndDecideEntityDetailFragment(fragmentClass, args);
        // FragmentManager
        FragmentManager manager = getSupportFragmentManager();
        // Get current Fragment
        currentFragment = manager.findFragmentById(getFragmentContainerId());

        LogService.log("navigateTo", "navigateTo currentFragment= " + currentFragment);

        // Switch fragment is needed
        if (null == currentFragment
                || !currentFragmentClass.getName().equals(currentFragment.getClass().getName())
                || currentFragmentClass.getName().equals(EntityListBaseFragment.class.getName())) {
            try {
                // Fragment instance
                currentFragment = (Fragment) currentFragmentClass.newInstance();
                // Assign arguments if necessary
                if (args != null)
                    currentFragment.setArguments(args);
                // New transaction
                FragmentTransaction transaction = manager.beginTransaction();
                // Keep backstack
                if (shouldKeepBackstack) {
                    int count = manager.getBackStackEntryCount();
                    // Example: with 3 entries and popBackStack set, the top entry at index 2 is
                    // dropped unless it is a detail fragment, and index 1 is then compared with
                    // the new class. A match replaces the container content and adds an unnamed
                    // entry; otherwise the new fragment is added on top. With one entry, or
                    // popBackStack unset, it is simply added.
                    if (count > 1 && popBackStack) {
                        FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);
                        // Entry names are the full class names given by named addToBackStack
                        // calls, so detail entries are recognised by them.
                        if (!EntityDetailBaseFragment.class.getName().equals(entry.getName())
                                && !EmbeddedDetailFragment.class.getName().equals(entry.getName())) {
                            // pop last Fragment from back stack
                            manager.popBackStack();
                        }
                        // popBackStack is asynchronous, so the entries keep their old indexes and
                        // count - 2 names the entry just below the top.
                        count = count - 2;
                        entry = manager.getBackStackEntryAt(count);
                        // Check if last is same fragment then replace

                        if (null != entry && null != entry.getName() && entry.getName().equalsIgnoreCase(currentFragment.getClass().getName())) {
                            transaction.replace(getFragmentContainerId(), currentFragment, currentFragmentClass.getSimpleName());
                            transaction.addToBackStack(null);
                        } else {
                            transaction.add(getFragmentContainerId(), currentFragment, currentFragmentClass.getSimpleName());
                        }
                    } else {
                        transaction.add(getFragmentContainerId(), currentFragment, currentFragmentClass.getSimpleName());
                    }
                } else {
                    // Clear backstack
                    while (manager.getBackStackEntryCount() > 0) {
                        // Synchronous pops leave the stack empty before the replace below is
                        // committed.
                        manager.popBackStackImmediate();
                    }
                    transaction.replace(getFragmentContainerId(), currentFragment, currentFragmentClass.getSimpleName());
                    transaction.addToBackStack(null);
                }
                // Add to backstack
                if (addToBackStack) {
                    // The entry is named with the full class name, which the keep-backstack branch
                    // above compares against.
                    transaction.addToBackStack(currentFragmentClass.getName());
                    if (currentFragment instanceof BaseFragment) {
                        // The breadcrumb title joins the fragment's string form with its
                        // BaseFragment name.
                        transaction.setBreadCrumbTitle(currentFragment + ".name=" + ((BaseFragment) currentFragment).getName());
                    }
                }

                // Commit pending transaction
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                // On failure, such as a class that cannot be instantiated, nothing is committed
                // and the error is logged. currentFragment falls back to whatever the container
                // holds.
                currentFragment = manager.findFragmentById(getFragmentContainerId());
                LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            }
        } else if (null != currentFragment && currentFragmentClass.getName().equals(currentFragment.getClass()
                .getName())) {
            // Refresh relative fragment
            if (currentFragment instanceof BaseFragment) {
                // The same class is already shown, so no transaction is made. The fragment runs
                // its resume hook and then refreshes, while a fragment that is not a BaseFragment
                // is left as it is.
                BaseFragment base = (BaseFragment) currentFragment;
                base.onFragmentResume();
                base.onFragmentRefresh();
            }
        }
        // Reached on every path, including after a caught exception.
        navigationInProgress = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteLogger.initAndStartSession(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Create Menu Adapter
        menuAdapter = new ExpandableListAdapter(this);

        // Create sliding menu
        slidingMenu = new SlidingMenu(this);
        // Mode 0 with touch mode 0 is the default menu state, which prepareDefaultMenuList
        // restores; the action prepare methods switch both to 2.
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setBehindScrollScale(0f);
        slidingMenu.setFadeDegree(0f);
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                if (headerMenu != null) {
                    headerMenu.removeBackButtonOnRightContainer();
                }
            }
        });

        // Registered at the end of setup and removed again in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the fragment manager stops calling into this activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    /**
     * The action prepare methods share one pattern. Each sets the visibility flag, switches the
     * menu to mode 2 and writes IS_ARCHIVED into the caller's bundle, changing it in place. It
     * then gives actionsList a new adapter built from that bundle. This method alone marks the
     * action fragment as visible.
     */
    protected final void prepareActionsAttachementsList(Bundle arguments, boolean isArchived) {
        isActionFragmentVisible = true;
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(2);
        arguments.putBoolean("IS_ARCHIVED", isArchived);
        actionsList.setAdapter(new ActionAttachmentsAdapter(this, arguments));
    }

    protected final void prepareActionsList(Bundle arguments, boolean isArchived) {
        isActionFragmentVisible = false;
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(2);
        arguments.putBoolean("IS_ARCHIVED", isArchived);
        actionsList.setAdapter(new ActionAdapter(this, arguments));
    }

    protected final void prepareArchivedMenuList(Bundle arguments) throws InvalidUserSessionException {
        isActionFragmentVisible = false;
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(2);
        // Always archived, unlike prepareNewEntityActionsList, which builds the same adapter with
        // a caller-given flag.
        arguments.putBoolean("IS_ARCHIVED", true);
        actionsList.setAdapter(new NewEntityActionAdapter(this, arguments));
    }

    protected final void prepareDefaultMenuList(boolean showFirst) {
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        // Check if listView not null
        if (menuListView != null) {
            menuListView.setChildDivider(getResources().getDrawable(R.drawable.white));
            // An existing adapter is kept, and a new one replaces the field only when the list has
            // none.
            if (menuListView.getAdapter() == null) {
                menuAdapter = new ExpandableListAdapter(SlidingActivity.this);
                menuListView.setAdapter(menuAdapter);
            }
            // Expand first group
            if (showFirst) {
                // Only the first group is expanded, and the other groups keep their state.
                menuListView.expandGroup(0);
            }
        }
    }

    protected final void prepareNewEntityActionsList(Bundle arguments, boolean isArchived) throws InvalidUserSessionException {
        isActionFragmentVisible = false;
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(2);
        arguments.putBoolean("IS_ARCHIVED", isArchived);
        actionsList.setAdapter(new NewEntityActionAdapter(this, arguments));
    }

    /**
     * Replaces current Fragment with one specified by Class and args
     */

    protected <B extends Fragment> B replaceCurrentFragment(Class<B> cls, Bundle args) {

        // FragmentManager
        FragmentManager manager = getSupportFragmentManager();

        // Save fragment
        currentFragment = manager.findFragmentById(getFragmentContainerId());

        LogService.log("replaceCurrentFragment", "replaceCurrentFragment FragmentNavigationListener:replaceCurrentFragment FragmentManager : getBackStackEntryCount: before transaction: " + manager.getBackStackEntryCount());
        // Switch fragment is needed
        if (null == currentFragment || !cls.getName().equals(currentFragment.getClass().getName())) {

            // Returns the new fragment, or null when the requested class is already shown or
            // creation fails. Unlike navigateTo, this never refreshes the same class and always
            // keeps the back stack, adding a named entry.
            try {

                // Fragment instance
                currentFragment = cls.newInstance();

                // Assign arguments if necessary
                if (args != null)
                    currentFragment.setArguments(args);

                // New transaction
                FragmentTransaction transaction = manager.beginTransaction();

                // Replace Fragment
                transaction.replace(getFragmentContainerId(), currentFragment, cls.getSimpleName());

                // Add to backstack
                transaction.addToBackStack(cls.getName());

                // Commit pending transaction
                transaction.commit();
                // commit only schedules the transaction, so this count is taken before it runs.
                LogService.log("replaceCurrentFragment", "replaceCurrentFragment FragmentNavigationListener:replaceCurrentFragment FragmentManager : getBackStackEntryCount: after transaction: " + manager.getBackStackEntryCount());
                // The cast holds because the instance was created from cls.
                return (B) currentFragment;

            } catch (Exception e) {
                LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Replaces the Fragment in the container with one specified by Class and args,
     * popping the last back stack entry
     */

    protected <B extends Fragment> B replaceSlidingFragment(Class<B> cls, Bundle args) {

        // This always returns null, even on success. The pop runs immediately, before the commit,
        // so the replacement takes the popped entry's place and the stack depth stays the same;
        // with an empty stack nothing is popped.
        try {

            // Fragment instance
            currentFragment = cls.newInstance();

            // Assign arguments if necessary
            if (args != null)
                currentFragment.setArguments(args);

            // New transaction
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // Added with no tag and an unnamed entry, so navigateTo's name checks never match it.
            transaction.replace(getFragmentContainerId(), currentFragment);
            transaction.addToBackStack(null);
            // Pop backstack entry
            manager.popBackStackImmediate();
            // Commit pending transaction
            transaction.commit();

        } catch (InstantiationException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    /**
     * Subclasses may override this to host fragments elsewhere, and every lookup and transaction
     * in this class uses it.
     */
    protected int getFragmentContainerId() {
        return R.id.FragmentContainer;
    }
}
