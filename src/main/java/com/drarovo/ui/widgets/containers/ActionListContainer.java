/*
 * Shows a collapsible "action history" list for one entity object, with one tappable row per
 * action that applies to it. The constructor first builds the filtered action list and only then
 * calls init, which inflates the layout and adds a text row for each action, so the order of these
 * two steps matters. Tapping a row opens ActionsFragment with a bundle describing the object and
 * the chosen action. Tapping the header expands or collapses the rows, and fieldsVisible tracks
 * which state is current.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.fragments.ActionsFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectTotal;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.ActionManager;
import com.drarovo.utils.AnimationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionListContainer extends RelativeLayout implements View.OnClickListener {
    private final EntityObject entityObj;
    private final String entityId;
    private final Entity entity;
    private ViewGroup fieldUIContainer;
    private List<Action> actionsList = new ArrayList<>();
    private List<ActionObject> actionObjectsList = new ArrayList<>();
    /**
     * Starts true because the rows are shown expanded at first, so the first tap on the header
     * collapses them.
     */
    private boolean fieldsVisible = true;
    private String entityObjectID;
    private final Context ctx;
    private IactionContainerControls actionContainerControlsListener;

    public ActionListContainer(Context context, String entityId, EntityObject entityObject, Entity entity) {
        super(context);
        this.ctx = context;
        this.entityId = entityId;
        this.entityObj = entityObject;
        this.entity = entity;
        actionsList = getActionsList();
        init();
    }

    private void addActionsList() {
        for (Action action : actionsList) {
            fieldUIContainer.addView(getFieldView(action));
        }
    }

    /**
     * Collects the entity's own id plus the base entity id of each embed, fetches all actions for
     * those ids, and keeps only the actions that appear in the object's action totals. Any
     * exception, such as a null totals list, yields an empty list, so the container then shows
     * only its header.
     */
    private List<Action> getActionsList() {
        try {
            List<Action> unfilteredActions;
            // Extract the set of entity IDs from entity embeds
            Set<String> entityIds = new HashSet<>();
            entityIds.add(entityId);
            if (entity.getEntityEmbeds() != null && !entity.getEntityEmbeds().isEmpty()) {
                for (EntityEmbed entityEmbed : entity.getEntityEmbeds()) {
                    entityIds.add(entityEmbed.getBaseEntityId());
                }
            }
            // The set has exactly one id when there are no embeds or when every embed's base id
            // equals entityId, since the set drops duplicates.
            if (entityIds.size() == 1) {
                unfilteredActions = ActionManager.getAllActionsForEntity(entityId);
            } else {
                unfilteredActions = ActionManager.getAllActionsForEntities(entityIds);
            }
            // Filter out the list of actions.
            List<Action> filteredActions = new ArrayList<>();
            for (Action action : unfilteredActions) {
                if (action != null && action.getId() != null) {
                    for (ActionObjectTotal actionObjectTotal : entityObj.getActionObjectTotals()) {
                        // Ids are compared without regard to case. For example, action "A1"
                        // matches a total whose entity action id is "a1", while an action with no
                        // matching total is dropped.
                        if (action.getId().equalsIgnoreCase(actionObjectTotal.getEntityAction().getId())) {
                            //override action name with the name from the object's action totals
                            action.setName(actionObjectTotal.getEntityAction().getName());
                            Log.e("unfilteredActions", "type " + action.getActionTypeNew());
                            filteredActions.add(action);
                            // Stops at the first matching total, so an action is added once even
                            // when several totals refer to it.
                            break;
                        }
                    }
                }
            }
            return filteredActions;
        } catch (Exception e) {
            Log.e("ActionListContainer", "Failed to build actions list", e);
            return new ArrayList<>();
        }
    }

    private TextView getFieldView(Action action) {
        // The row is inflated against this view only to get its layout params and is not attached
        // here; addActionsList adds it to fieldUIContainer.
        TextView fieldView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.linked_group_field_layout, this, false);
        fieldView.setText(action.getName());
        // The click handler reads the action back from this tag rather than capturing the loop
        // variable.
        fieldView.setTag(action);

        fieldView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    goToActionsScreen((Action) v.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return fieldView;
    }

    private void goToActionsScreen(Action action) {
        Bundle arguments = new Bundle();
        //pass selected action as argument to ActionsFragment
        arguments.putSerializable("ENTITY_OBJECT_KEY", entityObj);
        arguments.putSerializable("ACTION_KEY", action.getId());
        arguments.putBoolean("ACTION_FROM_HISTORY", true);
        arguments.putSerializable("ENTITY_KEY", entity.getKey());
        arguments.putString("ACTION_VALIDATION_TYPE", action.getActionTypeNew());
        // The hosting context must implement FragmentNavigationListener, or this cast fails.
        FragmentNavigationListener nav = (FragmentNavigationListener) getContext();
        nav.navigateTo(ActionsFragment.class, true, true, false, arguments);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without attaching so the action rows can be added before the whole block is
        // added to this layout below.
        View containerCustom = inflater.inflate(R.layout.sorted_actions_container, this, false);
        TextView tvName = (TextView) containerCustom.findViewById(R.id.actions_title);
        tvName.setText(R.string.action_history);
        View titleLayout = containerCustom.findViewById(R.id.actions_header);
        titleLayout.setOnClickListener(this);
        fieldUIContainer = (ViewGroup) containerCustom.findViewById(R.id.actions_container);

        addActionsList();
        addView(containerCustom);
    }

    private void setFieldsGone() {
        fieldsVisible = false;
        AnimationUtil.collapse(fieldUIContainer);
    }

    private void setFieldsVisible() {
        fieldsVisible = true;
        AnimationUtil.expand(fieldUIContainer);
    }

    public List<ActionObject> getActionObjectsList() {
        return actionObjectsList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actions_header) {
            if (fieldsVisible)
                setFieldsGone();
            else
                setFieldsVisible();
        }
    }

    public void setActionObjectsList(List<ActionObject> actionObjectsList) {
        this.actionObjectsList = actionObjectsList;
    }


}
