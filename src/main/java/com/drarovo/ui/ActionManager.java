/*
 * Keeps a static, process-wide list of Action objects, filled by setAllActions or addActions, and
 * answers lookups on it. Per-entity lookups keep actions whose entity id matches and for which
 * ActionPermissionUtil grants "view"; the two FilteredBy methods filter a list the caller passes
 * instead. getAllActions, getFieldFromId and getFieldForSourceActionId throw
 * InvalidUserSessionException while nothing has been set; the other lookups return an empty list,
 * map or string, or null.
 */
package com.drarovo.ui;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.utils.ActionPermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ActionManager {

    /**
     * Null until set. setAllActions stores the caller's list itself, so addActions later appends
     * into that same list, which must therefore be modifiable.
     */
    private static List<Action> actions;


    /**
     * Set the List of all action of the client
     * @param allActions
     *      list of actions to set
     */
    public static void setAllActions(List<Action> allActions){
        actions = allActions;
    }

    /**
     * The first call adopts news as the list; later calls append to it, keeping duplicates.
     */
    public static void addActions(List<Action> news){
        if (actions == null){
            actions = news;
        }else {
            actions.addAll(news);
        }
    }
    public static List<Action> getAllActions() throws InvalidUserSessionException {
        if (actions == null){
            throw new InvalidUserSessionException("there are no actions to return");
        }

        return actions;
    }
    /**
     * Matches entity ids ignoring case and skips actions without one. An unset list yields
     * Collections.emptyList(), which is immutable, unlike the list returned otherwise.
     */
    public static List<Action> getAllActionsForEntity(String id){
        List<Action> entityActions = new ArrayList<>();
        if (actions == null){
            return Collections.emptyList();
        }
        for (Action action : actions) {
            if (action.getEntityId() != null && action.getEntityId().equalsIgnoreCase(id)) {
                if (ActionPermissionUtil.hasPermission("view",action.getId()))
                    entityActions.add(action);
            }
        }
        return entityActions;
    }

    public static List<Action> getAllActionsForEntities(Set<String> entityIds) {
        List<Action> actionList = new ArrayList<>();
        // Set membership is exact, so case matters here; a null or empty set gives an empty list.
        if (actions == null || (entityIds == null || entityIds.isEmpty())) {
            return Collections.emptyList();
        }
        for (Action action : actions) {
            if (entityIds.contains(action.getEntityId())) {
                if (ActionPermissionUtil.hasPermission("view", action.getId()))
                    actionList.add(action);
            }
        }
        return actionList;
    }

    public static List<Action> getAllActionsFilteredByObjectId(List<Action> all,String objectID){

        List<Action> filteredActions = new ArrayList<>();
        if (all == null){
            return Collections.emptyList();
        }
        // An action is kept when its show-on-all flag is true, or when the flag is false and its
        // filter's object ids contain objectID; a null element or a null flag passes through
        // unfiltered. An id listed twice adds the action twice.
        for (Action action : all) {

            if (action!=null && action.getShow_on_all_objects()!=null){
                if (action.getShow_on_all_objects()){
                    filteredActions.add(action);
                }
                else {
                    if (action.getFilterBy()!=null){
                        if (action.getFilterBy().getObject_ids()!=null) {
                            for (String id : action.getFilterBy().getObject_ids()) {
                                if (id.equals(objectID)) {

                                    filteredActions.add(action);
                                }
                            }
                        }
                    }
                }
            }else {
                filteredActions.add(action);
            }
        }
        return filteredActions;

    }
    public static List<Action> getAllActionsFilteredByEntityId(List<Action> all,String entityID){

        List<Action> filteredActions = new ArrayList<>();
        if (all == null){
            return Collections.emptyList();
        }
        // Same rules as above, except that a false flag keeps the action only when its entity id
        // equals entityID ignoring case.
        for (Action action : all) {
            if (action!=null && action.getShow_on_all_objects()!=null){
                if (action.getShow_on_all_objects()){
                    filteredActions.add(action);
                }else {
                    if (action.getEntityId()!=null){

                            if (action.getEntityId().equalsIgnoreCase(entityID)){

                                filteredActions.add(action);
                            }
                    }
                }
            }else {
                filteredActions.add(action);
            }
        }
        return filteredActions;
    }

    public static ActionField getActionField(Action action,String fieldKey){
        // Returns the first field whose key matches ignoring case, or null.
        for (ActionField field : action.getActionFields()){
            if (field.getKey().equalsIgnoreCase(fieldKey)){
                return field;
            }
        }
        return null;

    }
    public static Action getActionForId(String id){
        if (actions == null || actions.isEmpty()){
            return null;
        }
        // First action whose id matches ignoring case; null for an unset or empty list or no
        // match.
        for (Action a : actions) {
            if (a.getId().equalsIgnoreCase(id)) {
                return a;
            }

        }
        return null;
    }

    public static String getActionName(String id){
        String name = "";
        if (actions == null){
            return name;
        }
        // The loop does not stop at a match, so the last action with that id supplies the name.
        for (Action a : actions) {
            if (a.getId().equalsIgnoreCase(id)) {
                name = a.getName();
            }
        }
        return name;
    }

    public static LinkedHashMap<String,String> getActionMenuItemsForEntity(String id){
        LinkedHashMap<String,String> menuItems = new LinkedHashMap<>();
        if (actions == null){
            return menuItems;
        }

        // Keyed by action id in list order; a repeated id overwrites the name but keeps its first
        // position.
        for (Action a : actions) {
            if (a.getEntityId() != null && a.getEntityId().equalsIgnoreCase(id)){
                menuItems.put(a.getId(), a.getName());
            }

        }

        return menuItems;
    }

    public static boolean hasReturnFields(Action action){

        for (ActionField field : action.getActionFields()){
            if (field.getIsReturnField()){
                return true;
            }
        }
        return false;

    }
    public static ActionField getFieldFromId(Action action,String id) throws InvalidUserSessionException {

        // The check is on the shared list even though the search runs over the given action's
        // fields; fields with a null id are skipped and ids must match exactly.
        if (actions == null){
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (ActionField field : action.getActionFields()){
            if (field.getId()!= null) {
                if (field.getId().equals(id)) {
                    return field;

                }
            }
        }

        return null;
    }
    public static ActionField getFieldForSourceActionId(String actionId, String idField ) throws InvalidUserSessionException {

        if (actions == null){
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        // Every action whose id matches ignoring case is searched, and the first field whose
        // source entity id equals idField exactly is returned.
        for (Action action : actions){
            if (actionId.equalsIgnoreCase(action.getId())){
                for (ActionField a : action.getActionFields() ){
                    if (a.getSourceEntityId() != null) {
                        if (a.getSourceEntityId().equals(idField)){
                            return a;
                        }
                    }
                }
            }

        }

        return null;
    }
}
