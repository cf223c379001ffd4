/*
 * Holds one action's settings as a mutable bean that IAction consumers read through the getters
 * marked @Override. Most flags are boxed Booleans that stay null until set. Only
 * getExtraCallAction and getPredefinedForm turn null into false; enabled starts true and the other
 * two primitive flags start false. Data from Gson types enters through two converters:
 * setExtraCallsFromGson builds ActionExtraCall entries, and setLinkedAction builds a reduced
 * Action carrying just id and name. The field list is attached with setActionFields and dropped
 * again with resetActionFields.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.dto.ChangeEntityObjectField;
import com.drarovo.sdk.data.gson.FilterByObjectField;
import com.drarovo.sdk.data.gson.FilterByStatus;
import com.drarovo.sdk.data.gson.GsonAction;
import com.drarovo.sdk.data.gson.GsonActionExtraCalls;
import com.drarovo.sdk.data.interfaces.IAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Action - record of an action.
 * Fields:
 *      1. dbId --> Long
 *      2. id --> String
 *      3. entityId --> String
 *      4. name --> String
 *      5. key --> String
 *      6. isReturnable --> Boolean
 *      6. isAutoReturnable --> Boolean
 *      7. icon --> String
 *      8. willChangeObject --> Boolean
 *      9. show_on_all_objects --> Boolean
 *      10. actionFIelds --> List of actionField
 *      11. trackGps --> Boolean
 *      (11. 2. predefineForm --> Boolean)
 *      13. isCreatingEntityObjects --> Boolean
 */

public class Action implements IAction {
    private String id;

    private String entityId;
    private String name;
    private String key;
    private Boolean isReturnable;
    private Boolean isAutoReturnable;
    private String icon;
    private Boolean willChangeObject;
    private Boolean perform_on_not_returned;
    private Boolean show_on_all_objects;
    private Boolean trackGps;
    private String onMobilePerformGroupActionBeforeScanRecords;
    private String onMobilePopulatingVariableFields;
    private String actionTypeNew;
    private String returnName;
    private String applyActionToThisFragment;
    private String entityEmbedId;
    private Boolean isCreatingEntityObjects;
    private Integer idEntityCreatedFromAction;
    private Boolean isPredefinedForm;
    private Boolean changeReturnName;
    private Boolean allowAttachmentOnOpen;
    private Boolean allowAttachmentOnReturn;
    /**
     * Only field with a non-default initial value: an action starts enabled until
     * setEnabled(false) is called, whichever constructor built it.
     */
    private boolean enabled = true;
    private boolean isSecondaryAction;

    /**
     * Null until setExtraCalls, or a setExtraCallsFromGson call with a non-empty list, fills it.
     */
    private List<ActionExtraCall> extraCalls;
    private boolean isReturnAction;
    private FilterByObjectField filterBy;
    /**
     * Held by reference: setActionFields stores the caller's list and getActionFields returns that
     * same list, so edits made through either side show in the other.
     */
    private List<ActionField> actionFields;
    private Boolean isExtraCallAction;
    private Boolean performOnNotReturned;
    private Boolean showOnAllFilterEntityObjects;
    /**
     * Declared as ArrayList rather than List, so the setter accepts and the getter returns only
     * that concrete type.
     */
    private ArrayList<ChangeEntityObjectField> changeEntityObjectField;
    private FilterByStatus filterByStatus;
    private ArrayList<Double> lastGpsLocation;
    private Integer filteredBySameValueForFieldWithId;
    /**
     * Filled by setLinkedAction from a GsonAction, so it holds a new, reduced Action with only id
     * and name set, not the Gson object itself.
     */
    private Action linkedAction;

    /**
     * Numeric key, separate from the string id; the constructors and setDbId set it, and either
     * key may be null independently of the other.
     */
    private Long dbId;

    public String getActionTypeNew() {
        return this.actionTypeNew;
    }

    public Boolean getAllowAttachmentOnOpen() {
        return this.allowAttachmentOnOpen;
    }

    public Boolean getAllowAttachmentOnReturn() {
        return this.allowAttachmentOnReturn;
    }

    public String getApplyActionToThisFragment() {
        return this.applyActionToThisFragment;
    }

    public ArrayList<ChangeEntityObjectField> getChangeEntityObjectField() {
        return this.changeEntityObjectField;
    }

    public Boolean getChangeReturnName() {
        return this.changeReturnName;
    }

    public Long getDbId() {
        return this.dbId;
    }

    public String getEntityEmbedId() {
        return this.entityEmbedId;
    }

    @Override
    public String getEntityId() {
        return this.entityId;
    }

    public Boolean getExtraCallAction() {
        // Reads null as false, so an action that never had isExtraCallAction set counts as not an
        // extra-call action; the result is never null.
        return isExtraCallAction != null && isExtraCallAction;
    }

    public List<ActionExtraCall> getExtraCalls() {
        return this.extraCalls;
    }

    public FilterByObjectField getFilterBy() {
        return this.filterBy;
    }

    public FilterByStatus getFilterByStatus() {
        return this.filterByStatus;
    }

    public Integer getFilteredBySameValueForFieldWithId() {
        return this.filteredBySameValueForFieldWithId;
    }

    @Override
    public String getIcon() {
        return this.icon;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public Integer getIdEntityCreatedFromAction() {
        return this.idEntityCreatedFromAction;
    }

    @Override
    public Boolean getIsAutoReturnable() {
        return this.isAutoReturnable;
    }

    /**
     * Returns the raw Boolean, which is null until set, so using it directly in an if test throws
     * NullPointerException on an action where it was never assigned; getIsAutoReturnable and
     * getWillChangeObject behave the same way.
     */
    @Override
    public Boolean getIsReturnable() {
        return isReturnable;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    public ArrayList<Double> getLastGpsLocation() {
        return this.lastGpsLocation;
    }

    public Action getLinkedAction() {
        return this.linkedAction;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getOnMobilePerformGroupActionBeforeScanRecords() {
        return this.onMobilePerformGroupActionBeforeScanRecords;
    }

    public String getOnMobilePopulatingVariableFields() {
        return this.onMobilePopulatingVariableFields;
    }

    public Boolean getPerform_on_not_returned() {
        return this.perform_on_not_returned;
    }

    public Boolean getPredefinedForm() {
        // Same null-to-false rule as getExtraCallAction: an unset isPredefinedForm reads as false.
        return this.isPredefinedForm != null && this.isPredefinedForm;
    }

    public String getReturnName() {
        return this.returnName;
    }

    public Boolean getShow_on_all_objects() {
        return this.show_on_all_objects;
    }

    public Boolean getTrackGps() {
        return this.trackGps;
    }

    @Override
    public Boolean getWillChangeObject() {
        return this.willChangeObject;
    }

    /**
     * Named like a boolean test but returns a boxed Boolean that stays null until
     * setCreatingEntityObjects is called.
     */
    public Boolean isCreatingEntityObjects() {
        return this.isCreatingEntityObjects;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isReturnAction() {
        return this.isReturnAction;
    }

    public boolean isSecondaryAction() {
        return this.isSecondaryAction;
    }

    /**
     * Clears the reference so getActionFields returns null until setActionFields runs again; it
     * holds this Action's monitor while doing so.
     */
    public synchronized void resetActionFields() {
        actionFields = null;
    }

    public void setActionFields(List<ActionField> actionFields) {
        this.actionFields = actionFields;
    }

    public void setActionTypeNew(String actionTypeNew) {
        this.actionTypeNew = actionTypeNew;
    }

    public void setAllowAttachmentOnOpen(Boolean allowAttachmentOnOpen) {
        this.allowAttachmentOnOpen = allowAttachmentOnOpen;
    }

    public void setAllowAttachmentOnReturn(Boolean allowAttachmentOnReturn) {
        this.allowAttachmentOnReturn = allowAttachmentOnReturn;
    }

    public void setApplyActionToThisFragment(String applyActionToThisFragment) {
        this.applyActionToThisFragment = applyActionToThisFragment;
    }

    public void setChangeEntityObjectField(ArrayList<ChangeEntityObjectField> changeEntityObjectField) {
        this.changeEntityObjectField = changeEntityObjectField;
    }

    public void setChangeReturnName(Boolean changeReturnName) {
        this.changeReturnName = changeReturnName;
    }

    public void setCreatingEntityObjects(Boolean isCreatingEntityObjects) {
        this.isCreatingEntityObjects = isCreatingEntityObjects;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEntityEmbedId(String entityEmbedId) {
        this.entityEmbedId = entityEmbedId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setExtraCallAction(Boolean isExtraCallAction) {
        this.isExtraCallAction = isExtraCallAction;
    }

    public void setExtraCalls(List<ActionExtraCall> extraCalls) {
        this.extraCalls = extraCalls;
    }


    public void setExtraCallsFromGson(List<GsonActionExtraCalls> gsonActionExtraCalls) {
        // Rebuilds extraCalls only for a non-empty list; a null or empty argument leaves any
        // earlier extraCalls in place instead of clearing them.
        if (gsonActionExtraCalls != null && gsonActionExtraCalls.size() > 0) {
            // A new list replaces the old one, so entries from an earlier call are discarded, not
            // appended. Example: two Gson entries give a list of two ActionExtraCall objects in
            // the same order.
            extraCalls = new ArrayList<>();
            for (GsonActionExtraCalls gson : gsonActionExtraCalls) {
                // Only name and path carry over from each Gson entry, in that constructor order.
                extraCalls.add(new ActionExtraCall(gson.getName(), gson.getPath()));
            }

        }

    }

    public void setFilterBy(FilterByObjectField filterBy) {
        this.filterBy = filterBy;
    }

    public void setFilterByStatus(FilterByStatus filterByStatus) {
        this.filterByStatus = filterByStatus;
    }

    public void setFilteredBySameValueForFieldWithId(Integer filteredBySameValueForFieldWithId) {
        this.filteredBySameValueForFieldWithId = filteredBySameValueForFieldWithId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdEntityCreatedFromAction(Integer idEntityCreatedFromAction) {
        this.idEntityCreatedFromAction = idEntityCreatedFromAction;
    }

    public void setIsAutoReturnable(Boolean isAutoReturnable) {
        this.isAutoReturnable = isAutoReturnable;
    }

    public void setIsReturnAction(boolean returnAction) {
        isReturnAction = returnAction;
    }

    public void setIsReturnable(Boolean isReturnable) {
        this.isReturnable = isReturnable;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastGpsLocation(ArrayList<Double> lastGpsLocation) {
        this.lastGpsLocation = lastGpsLocation;
    }

    /**
     * Builds a fresh Action instead of keeping the GsonAction, and a null argument throws
     * NullPointerException at getId. Every field of the new Action except id and name stays at its
     * default, so its enabled is true and its actionFields is null.
     */
    public void setLinkedAction(GsonAction linkedAction) {
        this.linkedAction = new Action();
        this.linkedAction.setId(linkedAction.getId());
        this.linkedAction.setName(linkedAction.getName());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnMobilePerformGroupActionBeforeScanRecords(String onMobilePerformGroupActionBeforeScanRecords) {
        this.onMobilePerformGroupActionBeforeScanRecords = onMobilePerformGroupActionBeforeScanRecords;
    }

    public void setOnMobilePopulatingVariableFields(String onMobilePopulatingVariableFields) {
        this.onMobilePopulatingVariableFields = onMobilePopulatingVariableFields;
    }

    public void setPerform_on_not_returned(Boolean perform_on_not_returned) {
        this.perform_on_not_returned = perform_on_not_returned;
    }

    public void setPredefinedForm(Boolean predefinedForm) {
        this.isPredefinedForm = predefinedForm;
    }

    public void setReturnName(String returnName) {
        this.returnName = returnName;
    }

    public void setSecondaryAction(boolean secondaryAction) {
        isSecondaryAction = secondaryAction;
    }

    public void setShow_on_all_objects(Boolean show_on_all_objects) {
        this.show_on_all_objects = show_on_all_objects;
    }

    public void setTrackGps(Boolean trackGps) {
        this.trackGps = trackGps;
    }

    public void setWillChangeObject(Boolean willChangeObject) {
        this.willChangeObject = willChangeObject;
    }

    /**
     * Sets only dbId; enabled still starts true from its initializer.
     */
    public Action(Long dbId) {
        this.dbId = dbId;
    }

    @Override
    public String toString() {
        // Prints a subset of the state: extraCalls, linkedAction, filterByStatus and the primitive
        // flags are left out. actionFields prints through the list's own toString, which calls
        // each ActionField's toString.
        return "Action{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", entityId='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", isReturnable=" + isReturnable +
                ", isAutoReturnable=" + isAutoReturnable +
                ", icon='" + icon + '\'' +
                ", willChangeObject=" + willChangeObject +
                ", perform_on_not_returned=" + perform_on_not_returned +
                ", show_on_all_objects=" + show_on_all_objects +
                ", trackGps=" + trackGps +
                ", actionFields=" + actionFields +
                ", changeEntityObjectField=" + changeEntityObjectField +
                ", performOnNotReturned=" + performOnNotReturned +
                ", showOnAllFilterEntityObjects=" + showOnAllFilterEntityObjects +
                ", filterBy=" + filterBy +
                '}';
    }

    @Override
    public List<ActionField> getActionFields() {
        return actionFields;
    }

    /**
     * Fills the nine core values; everything else, including actionFields and extraCalls, stays
     * null, and enabled stays true.
     */
    public Action(Long dbId, String id, String entityId, String name, String key,
                  Boolean isReturnable, Boolean isAutoReturnable, String icon,
                  Boolean willChangeObject) {
        this.dbId = dbId;
        this.id = id;
        this.entityId = entityId;
        this.name = name;
        this.key = key;
        this.isReturnable = isReturnable;
        this.isAutoReturnable = isAutoReturnable;
        this.icon = icon;
        this.willChangeObject = willChangeObject;
    }

    /**
     * Leaves every boxed field null; callers fill the action through the setters.
     */
    public Action() {
    }
}
