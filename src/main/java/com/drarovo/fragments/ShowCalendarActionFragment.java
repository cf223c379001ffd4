/*
 * Shows one action object, read-only, for an entity. onCreateView reads two ids from the arguments
 * and starts two chained requests: the action object first, then its entity object. Only after
 * both have arrived is a single ActionUIContainer built and added to the linear layout. Expand and
 * collapse callbacks from that container switch the header between back-only and back-and-save,
 * and onFragmentResume restores whichever one matches currentVisiblecontainer. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so the two onEvent subscribers
 * only receive events between those calls.
 */
package com.drarovo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarovo.R;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.gson.GsonActionObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;
import com.drarovo.utils.DialogFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowCalendarActionFragment extends BaseFragment implements MoveFocusCallback, IactionContainerControls {

    /**
     * Argument keys; onCreateView casts both values, stored as Serializable, to String ids.
     */
    public static final String ACTION_OBJ_KEY = "ACTION_OBJ_KEY";
    public static final String ENTITY_OBJ_KEY = "ENTITY_OBJ_KEY";
    private static final String TAG = ShowCalendarActionFragment.class.getSimpleName();

    private LinearLayout actionsContainer;
    /**
     * Containers keyed by action object id, so colapseAllActions can reach every one that has been
     * built.
     */
    private final Map<String, ActionUIContainer> actionUIContainerMap = new HashMap<>();
    private EntityObject entityObject;
    /**
     * The container whose fields are currently expanded, or null when none is; onFragmentResume
     * reads it to pick the header.
     */
    private ActionUIContainer currentVisiblecontainer = null;
    private final IValueSetCallback entitySelectedCallback = null;

    public ShowCalendarActionFragment() {
        // Required empty public constructor
    }

    /**
     * Runs only from the entity callback, after entityObject has been assigned, because the
     * container constructor is given entityObject.
     */
    private void buildActionsLayout(ActionObject actionObject) {
        Action currentAction = ActionManager.getActionForId(actionObject.getEntityAction().getId());
        String actionId = ActionMappingUtils.getActionIdentifier(currentAction, actionObject);

        ActionUIContainer actionUIContainer = new ActionUIContainer(getContext(), currentAction, entityObject, actionId);
        actionUIContainer.setActionContainerControlsListener(this);
        actionUIContainer.setActionObject(actionObject);
        actionUIContainer.setFocusCallback(this);
        // The container is made read-only before its view is created and added.
        actionUIContainer.setReadOnly();
        View layout = actionUIContainer.getView(actionsContainer);
        // Tags the added view with the action object id, the same key used in
        // actionUIContainerMap.
        layout.setTag(actionObject.getId());
        actionsContainer.addView(layout);
        actionUIContainer.setFieldsVisibleNOW();

        actionUIContainerMap.put(actionObject.getId(), actionUIContainer);

    }

    @Override
    public void onClick(View view) {
        // Only the header back button is handled; clicks on any other view are ignored.
        if (view.getId() == R.id.header_back) {
            fragmentNavigator.handleBackPress();
        }
    }

    @Override
    public void focusOnView(View view) {

    }

    @Override
    public void onActionExpand(ActionUIContainer container) {
        // Every container in the map is hidden first, including the one passed in, and then only
        // that one is shown, so at most one stays expanded.
        colapseAllActions();
        container.setFieldsVisible();
        currentVisiblecontainer = container;

        // The cast requires the navigator to be a HeaderedFragmentNavigator; any other navigator
        // throws ClassCastException here.
        HeaderedFragmentNavigator headeredNavigator = (HeaderedFragmentNavigator) fragmentNavigator;
        headeredNavigator.setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);

    }

    @Override
    public void onActionCollapsed() {
        // Clearing this makes onFragmentResume restore the back-only header.
        currentVisiblecontainer = null;
        HeaderedFragmentNavigator headeredNavigator = (HeaderedFragmentNavigator) fragmentNavigator;
        headeredNavigator.setHeaderConfiguration(HeaderMenu.Config_Back, this);
    }

    private void colapseAllActions() {
        for (Map.Entry<String, ActionUIContainer> item : actionUIContainerMap.entrySet()) {
            item.getValue().setFieldsGone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.action_calendar_view, container, false);
        actionsContainer = (LinearLayout) layout.findViewById(R.id.actions_container_linear_layout);
        Bundle bundle = getArguments();
        // Without arguments the fragment navigates back, but it still returns the inflated layout
        // because onCreateView must return a view.
        if (bundle == null) {
            fragmentNavigator.handleBackPress();
            return layout;
        }
        // Both ids are required; if either key is missing no request starts and the container
        // stays empty.
        if (bundle.containsKey(ACTION_OBJ_KEY) && bundle.containsKey(ENTITY_OBJ_KEY)) {
            String actionObjectId = (String) bundle.getSerializable(ACTION_OBJ_KEY);
            String entityObjectId = (String) bundle.getSerializable(ENTITY_OBJ_KEY);
            getActionDetails(entityObjectId, actionObjectId);
        }

        return layout;
    }

    private void getActionDetails(final String entityObjectId, final String actionObjId) {
        Callback<GsonActionObject> callback = new Callback<GsonActionObject>() {

            @Override
            public void onLoadDone(boolean enabledDynamicCallback, GsonActionObject result) {
                // The Gson result is wrapped in an ActionObject before the second request is made.
                final ActionObject actionObject = new ActionObject(result);
                // The entity request starts only after the action request succeeds; on error a
                // dialog is shown and the chain stops.
                getEntityObjectDetails(actionObject, entityObjectId);
            }

            @Override
            public void onError(String message, int errorCode) {
                DialogFactory.showError(getContext(), message);
            }

            @Override
            public void showProgress(boolean show) {
                // The shared progress indicator is shown or hidden as the request reports; the
                // entity callback uses the same indicator.
                if (show) {
                    MaterialProgressFactory.show(getContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public Context getApplicationContext() {
                return ShowCalendarActionFragment.this.getContext();
            }
        };
        ApiWebService.ActionObjects.executeGetActionObject(true, entityObjectId, actionObjId, callback);
    }

    private void getEntityObjectDetails(final ActionObject actionObject, final String entityObjID) {
        Callback<EntityObject> callback = new Callback<EntityObject>() {

            @Override
            public void onLoadDone(boolean b, EntityObject result) {
                // entityObject must be set before buildActionsLayout, since the container is built
                // from this field.
                entityObject = result;
                // Overwrites the action object's entity id with the id of the entity that was
                // actually loaded.
                actionObject.setEntityObjectId(entityObject.getId());
                buildActionsLayout(actionObject);
            }

            @Override
            public void onError(String message, int errorCode) {
                DialogFactory.showError(getContext(), message);
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public Context getApplicationContext() {
                return ShowCalendarActionFragment.this.getContext();
            }
        };
        ApiWebService.EntityObjects.executeGetEntityObject(true, "", entityObjID, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityObject entityObject) {
        LogService.log(TAG, "----- received selected enitity : " + entityObject);
        // The event is forwarded only when entitySelectedCallback is non-null; otherwise it is
        // just logged.
        if (entitySelectedCallback != null) {
            entitySelectedCallback.setValue(entityObject);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> entityObjectsLst) {
        LogService.log(TAG, "----- received selected Entities " + entityObjectsLst);
        if (entitySelectedCallback != null) {
            entitySelectedCallback.setValue(entityObjectsLst);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        HeaderedFragmentNavigator headeredNavigator = (HeaderedFragmentNavigator) fragmentNavigator;
        headeredNavigator.setHeaderText("Action Detail");
        // An expanded container keeps the header configuration set in onActionExpand.
        if (currentVisiblecontainer == null) {
            headeredNavigator.setHeaderConfiguration(HeaderMenu.Config_Back, this);
        } else {
            headeredNavigator.setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);

        }
    }


}
