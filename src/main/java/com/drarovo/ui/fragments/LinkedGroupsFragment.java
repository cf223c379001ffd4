/*
 * Screen for linked groups. It reads a LinkedEntity list from the arguments under
 * LINKED_GROUPS_KEY and then clears the bundle. Expanding a container collapses every container in
 * linkedUIContainerMap, shows the given one and switches the header to Back and Save. Collapsing
 * forgets the container and sets the header back to Back only. The fragment is registered on the
 * default EventBus from onCreate until onDestroy.
 */
package com.drarovo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarovo.R;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.data.dto.LinkedEntity;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.LinkedGroupFieldsContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LinkedGroupsFragment extends BaseFragment implements MoveFocusCallback, IactionContainerControls {

    private static final String TAG = "LinkedGroupsFragment";
    private static final String LINKED_GROUPS_KEY = "LINKED_GROUPS_KEY";

    /**
     * Containers keyed by string; colapseAllActions iterates only the values.
     */
    private final Map<String, LinkedGroupFieldsContainer> linkedUIContainerMap = new HashMap<>();
    /**
     * Starts empty, so buildActionsLayout has a list to loop over when the arguments lack the key.
     */
    private List<LinkedEntity> linkedEntities = new ArrayList<>();
    /**
     * The container expanded last; null means none is currently expanded.
     */
    private ActionUIContainer currentVisiblecontainer = null;

    public LinkedGroupsFragment() {
    }

    private void buildActionsLayout() {
        // No container is built for the linked groups
        for (LinkedEntity entity : linkedEntities) {
        }
    }

    /**
     * Hides every mapped container; HashMap order is undefined, which does not matter because each
     * call is independent.
     */
    private void colapseAllActions() {
        for (Map.Entry<String, LinkedGroupFieldsContainer> e : linkedUIContainerMap.entrySet()) {
            e.getValue().setFieldsGone();
        }
    }

    @Override
    public void onClick(View btnView) {
        switch (btnView.getId()) {
            case R.id.header_back:
                fragmentNavigator.handleBackPress();
                break;
        }
    }

    /**
     * Clearing the tracked container here pairs with the assignment in onActionExpand.
     */
    @Override
    public void onActionCollapsed() {
        currentVisiblecontainer = null;
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
    }

    /**
     * Collapses every container before showing the new one, so only one stays expanded. The header
     * switches to Config_BackAndSave, and onActionCollapsed sets it back to Config_Back.
     */
    @Override
    public void onActionExpand(ActionUIContainer uiContainer) {

        colapseAllActions();
        uiContainer.setFieldsVisible();
        currentVisiblecontainer = uiContainer;

        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);
    }

    /**
     * Registration here is balanced by the unregister call in onDestroy, so events reach the
     * fragment across view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register to receive messages.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_returned_actions, container, false);
        LinearLayout actionslayoutWrapper = v.findViewById(R.id.actions_container_linear_layout);
        Bundle bundle = getArguments();

        // Without arguments the screen navigates back but still returns the inflated view, because
        // onCreateView must return one.
        if (bundle == null) {
            fragmentNavigator.handleBackPress();
            return v;
        }

        if (bundle.containsKey(LINKED_GROUPS_KEY)) {
            linkedEntities = (List<LinkedEntity>) bundle.getSerializable(LINKED_GROUPS_KEY);
        }

        // After clearing, a recreated view finds no key and keeps the list already held in
        // linkedEntities.
        bundle.clear();
        buildActionsLayout();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void focusOnView(View v) {

    }

    /**
     * Runs on every resume, so the header text and the Back-only configuration are reapplied each
     * time the screen returns.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Linked Groups");
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
    }
}
