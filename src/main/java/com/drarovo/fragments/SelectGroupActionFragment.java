/*
 * Lists the group actions passed in the arguments, lets the user pick one, and returns the choice
 * to the previous fragment through the navigator. onCreate reads the action list and flags, and
 * for admin users outside an embedded item it appends synthetic Lock and Unlock entries.
 * onCreateView removes actions configured as action_first before showing the list. A tap checks
 * couldBeApplied and then the return or create permission, and navigates back with the chosen item
 * and the return flag.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.lists.adapters.GroupActionsAdapter;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.gson.GsonAction;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.ActionPermissionUtil;
import com.drarovo.utils.DialogFactory;

/**
 * fragment to show all the available actions for perform group action func
 */
public class SelectGroupActionFragment extends BaseFragment {

    private static final String TAG = SelectGroupActionFragment.class.getSimpleName();
    /**
     * Argument keys read in onCreate and result keys written into the bundle passed to
     * navigateBack.
     */
    static final String AVAILABLE_ACTIONS_KEY = "AVAILABLE_ACTIONS_KEY";
    static final String SELECTED_ACTION_ITEM = "SELECTED_ACTION_ITEM";
    static final String ENTITY_ID = "ENTITY_ID";
    static final String ACTION_TYPE = "ACTION_TYPE";
    static final String RETURN_ACTION = "RETURN_ACTION";
    private GsonGroupActionList availableActions;
    private boolean isReturnAction;
    static final String ENTITY_EMBED_ID = "ENTITY_EMBED_ID";
    private ArrayAdapter adapter;
    private String entityId;

    /**
     * Used as both the id and the key of the synthetic lock and unlock actions added for admins.
     */
    static final String LOCK_ACTION = "LOCK_ACTION_KEY_ID";
    static final String UNLOCK_ACTION = "UNLOCK_ACTION_KEY_ID";

    /**
     * Receives the header back button, because onFragmentResume registers this fragment as the
     * header listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        try {
            // Any exception in this block, including missing arguments, is only logged; fields
            // assigned before the failure keep their values.
            availableActions = (GsonGroupActionList) bundle.getSerializable(AVAILABLE_ACTIONS_KEY);
            isReturnAction = bundle.getBoolean(ACTION_TYPE);
            String entityEmbedId = bundle.getString(ENTITY_EMBED_ID);
            entityId = bundle.getString(ENTITY_ID);


            if (UiTemplateData.getUser().isAdmin() && TextUtils.isEmpty(entityEmbedId)) {
                // If the user is admin and not clicking on embed list item then we should add lock/unlock action default.
                GsonGroupActionList copiedActions = new GsonGroupActionList();
                copiedActions.addAll(availableActions);
                availableActions = copiedActions;
                //Add lock action
                GsonGroupActionItem actionItem = new GsonGroupActionItem();
                // Marked applicable so that a tap on Lock or Unlock passes the couldBeApplied
                // check and goes on to the permission check.
                actionItem.setCouldBeApplied(true);
                GsonAction action = new GsonAction();
                action.setId(LOCK_ACTION);
                action.setName("Lock");
                action.setKey(LOCK_ACTION);
                actionItem.setAction(action);
                availableActions.add(actionItem);

                //Add unlock action
                actionItem = new GsonGroupActionItem();
                actionItem.setCouldBeApplied(true);
                action = new GsonAction();
                action.setId(UNLOCK_ACTION);
                action.setName("Unlock");
                action.setKey(UNLOCK_ACTION);
                actionItem.setAction(action);
                availableActions.add(actionItem);
            }
        } catch (Exception e) {
            LogService.err(TAG, "did not receive anything .... going back. SOmething is wrong " + e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate and find view by id
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_select_group_action, container, false);
        final ListView listView = rootView.findViewById(R.id.list);

        // The list shown is the filtered copy, so adapter positions index that copy and not
        // availableActions.
        final GroupActionsAdapter adapter = new GroupActionsAdapter(getActivity(), deleteActionsWithActionFirstSelectedOnWeb(availableActions));
        listView.setAdapter(adapter);
        // The adapter receives the same return flag that the click handler uses to choose which
        // permission to check.
        adapter.setReturnAction(isReturnAction);
        //on click on groupactionitem
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // collect data to return to parent
                Bundle bundle = new Bundle();
                GsonGroupActionItem actionItem = adapter.getItem(position);

                // if can be applied then return data otherwise show an error
                if (actionItem.getCouldBeApplied()) {
                    // The permission name depends on the flow: "return" when isReturnAction is
                    // set, otherwise "create". A denied permission shows an error and keeps this
                    // screen open for another choice.
                    if (isReturnAction) {
                        if (!ActionPermissionUtil.hasPermission("return", actionItem.getAction().getId())) {
                            DialogFactory.showErrorActionPermissionError(getActivity());
                            return;
                        }
                    } else {
                        if (!ActionPermissionUtil.hasPermission("create", actionItem.getAction().getId())) {
                            DialogFactory.showErrorActionPermissionError(getActivity());
                            return;
                        }
                    }

                    bundle.putSerializable(SELECTED_ACTION_ITEM, adapter.getItem(position));
                    bundle.putBoolean(RETURN_ACTION, isReturnAction);
                    // The chosen item and the return flag go back to the previous fragment in one
                    // bundle.
                    fragmentNavigator.navigateBack(bundle);
                } else {
                    // item can not be applied, show alert
                    DialogFactory.showError(getActivity(), "Item scanned does not meet the criteria for this action.", "Action cannot be completed");
                    goBack();
                }


            }
        });
        return rootView;
    }

    /**
     * Registers this fragment as the header listener, so the back button is routed to onClick.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Select Action");
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
    }

    /*
    This method is used to delete the action_first actions from the list
     */
    private GsonGroupActionList deleteActionsWithActionFirstSelectedOnWeb(GsonGroupActionList unfilteredActions) {
        GsonGroupActionList filteredActions = new GsonGroupActionList();
        for (int i = 0; i < unfilteredActions.size(); i++) {
            GsonGroupActionItem item = unfilteredActions.get(i);
            if (item.getAction() != null) {
                if (!checkIfActionFirstPresent(item.getAction().getId())) {
                    filteredActions.add(item);
                }
            }
        }
        return filteredActions;
    }

    /*
    This method returns a boolean which denotes whether the action is set to action_first
     */
    public boolean checkIfActionFirstPresent(String actionId) {
        Action action = ActionManager.getActionForId(actionId);
        if (action != null) {
            if (action.getOnMobilePerformGroupActionBeforeScanRecords().contentEquals("action_first")) {
                return true;
            }
        }
        return false;
    }

}
