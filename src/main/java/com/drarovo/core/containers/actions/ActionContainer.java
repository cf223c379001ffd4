package com.drarovo.core.containers.actions;

import com.drarovo.core.containers.actions.interfaces.IActionContainer;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dto.ChangeEntityObjectField;
import com.drarovo.ui.ActionManager;

import java.util.List;

/**
 * Base class for an action field container: the action supplies the fields, the action object
 * (null for a new one) supplies the values and the header text.
 */
public abstract class ActionContainer implements IActionContainer {

    protected Action action;
    protected ActionObject actionObject;
    protected String actionHeader;
    protected String actionDescription;

    public Action getAction() {
        return action;
    }

    /**
     * Parent and child field links are rebuilt for the new action.
     */
    public void setAction(Action action) {
        this.action = action;
        setParentChildRelationships();
    }

    public ActionObject getActionObject() {
        return actionObject;
    }

    /**
     * The header and description show the object's display field name and value; the container is
     * then told of the change through onValueChanged.
     */
    public void setActionObject(ActionObject actionObject) {
        this.actionObject = actionObject;
        if (actionObject != null) {
            actionHeader = actionObject.getDisplayFieldName();
            actionDescription = actionObject.getDisplayFieldValue();
        }
        onValueChanged(actionObject);
    }

    @Override
    public List<ActionField> getFields() {
        return action != null ? action.getActionFields() : null;
    }

    public List<ChangeEntityObjectField> getChangeEntityObjectFields() {
        return action != null ? action.getChangeEntityObjectField() : null;
    }

    public List<ActionField> getLinkedActionFields() {
        Action linkedAction = getLinkedAction();
        return linkedAction != null ? linkedAction.getActionFields() : null;
    }

    public List<ChangeEntityObjectField> getLinkedActionChangeEntityObjectFields() {
        Action linkedAction = getLinkedAction();
        return linkedAction != null ? linkedAction.getChangeEntityObjectField() : null;
    }

    /**
     * The action keeps only the linked action's id and name, so the full action is looked up.
     */
    private Action getLinkedAction() {
        if (action == null || action.getLinkedAction() == null) {
            return null;
        }
        return ActionManager.getActionForId(action.getLinkedAction().getId());
    }

    protected abstract void setParentChildRelationships();
}
