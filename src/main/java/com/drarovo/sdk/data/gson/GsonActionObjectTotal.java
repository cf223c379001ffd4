/*
 * Carries summary data for a set of action objects: a total count, whether another one may be
 * created, the related entity action and a not_returned map. Gson binds each field through its
 * @SerializedName key, and every field is an object type, so each stays null when its key is
 * absent.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class GsonActionObjectTotal implements Serializable {

    @Expose
    @SerializedName("can_create_another_action_object")
    private Boolean canCreateAnotherActionObject;

    @Expose
    @SerializedName("entity_action")
    private GsonEntityAction entityAction;

    /**
     * Declared with Object values, so nested JSON arrives in the parser's generic types and
     * callers must cast each value.
     */
    @Expose
    @SerializedName("not_returned")
    private HashMap<String, Object> notReturned;

    @Expose
    @SerializedName("total_objects")
    private Integer totalObjects;

    public Boolean getCanCreateAnotherActionObject() {
        return canCreateAnotherActionObject;
    }

    public GsonEntityAction getEntityAction() {
        return entityAction;
    }

    public HashMap<String, Object> getNotReturned() {
        return notReturned;
    }

    /**
     * Boxed Integer; unboxing it when total_objects was absent throws NullPointerException.
     */
    public Integer getTotalObjects() {
        return totalObjects;
    }

    public void setCanCreateAnotherActionObject(Boolean canCreateAnotherActionObject) {
        this.canCreateAnotherActionObject = canCreateAnotherActionObject;
    }

    public void setEntityAction(GsonEntityAction entityAction) {
        this.entityAction = entityAction;
    }

    public void setNotReturned(HashMap<String, Object> notReturned) {
        this.notReturned = notReturned;
    }

    public void setTotalObjects(Integer totalObjects) {
        this.totalObjects = totalObjects;
    }

}
