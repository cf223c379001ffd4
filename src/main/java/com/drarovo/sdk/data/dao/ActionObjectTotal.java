/*
 * Carries a summary for an entity action: a total object count, a loosely typed map of
 * not-returned data, and a flag for whether another action object may be created. It can be passed
 * between Android components as a Parcelable, writing its four fields in one fixed order and
 * reading them back in that order.
 */
package com.drarovo.sdk.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class ActionObjectTotal implements Serializable, Parcelable {



    private EntityAction entityAction;

    private Integer totalObjects;
    /**
     * hasUnReturnedActionObjects reads the "objects" entry of this map as a number.
     */
    private HashMap<String, Object> notReturned;
    private Boolean canCreateAnotherActionObject;


    public EntityAction getEntityAction() {
        return entityAction;
    }

    /**
     * To implement Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ActionObjectTotal() {

    }

    public Boolean getCanCreateAnotherActionObject() {
        return canCreateAnotherActionObject;
    }

    public void setCanCreateAnotherActionObject(Boolean canCreateAnotherActionObject) {
        this.canCreateAnotherActionObject = canCreateAnotherActionObject;
    }

    public void setEntityAction(EntityAction entityAction) {
        this.entityAction = entityAction;
    }

    public Integer getTotalObjects() {
        return this.totalObjects;
    }

    public HashMap<String, Object> getNotReturned() {
        return notReturned;
    }

    public void setNotReturned(HashMap<String, Object> notReturned) {
        this.notReturned = notReturned;
    }

    public void setTotalObjects(Integer totalObjects) {
        this.totalObjects = totalObjects;
    }

    /**
     * Returns true only when notReturned holds a non-null "objects" entry whose value, truncated
     * to an int, is not zero; for example 3.0 gives true, while 0.4 truncates to 0 and gives
     * false. A null or empty map, a missing key or a null value all give false.
     */
    public Boolean hasUnReturnedActionObjects() {

        if (this.notReturned == null || notReturned.isEmpty()) {
            return false;
        }

        if (this.notReturned.containsKey("objects")) {


            if (this.notReturned.get("objects") == null) {
                return false;
            }

            try {
                // The cast requires the stored number to be a Double; the fraction is dropped by
                // the int conversion.
                Double doubleNr = (Double)this.notReturned.get("objects");
                Integer aNumber = (int) doubleNr.doubleValue();

                if (aNumber != 0) {
                    return true;
                }

            } catch (NumberFormatException e) {
                return false;
            }

        }

        return false;

    }

    /*
     * Parcelable methods
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order and read back in the same order by the private Parcel constructor;
        // changing one side without the other breaks unparcelling.
        dest.writeValue(this.totalObjects);
        dest.writeSerializable(this.notReturned);
        dest.writeValue(this.canCreateAnotherActionObject);
        // The map and the entity action travel as Java serialized objects, so everything they
        // contain must be serializable.
        dest.writeSerializable(this.entityAction);
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ActionObjectTotal> CREATOR = new Parcelable.Creator<ActionObjectTotal>() {
        @Override
        public ActionObjectTotal createFromParcel(Parcel source) {
            return new ActionObjectTotal(source);
        }

        @Override
        public ActionObjectTotal[] newArray(int size) {
            return new ActionObjectTotal[size];
        }
    };


    private ActionObjectTotal(Parcel in) {
        // readValue restores the boxed Integer and Boolean, including null values written by
        // writeValue.
        this.totalObjects = (Integer) in.readValue(Integer.class.getClassLoader());
        this.notReturned = (HashMap<String, Object>)in.readSerializable();
        this.canCreateAnotherActionObject = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.entityAction = (EntityAction)in.readSerializable();
    }

}
