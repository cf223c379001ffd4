/*
 * Holds one response of entity objects: the GsonEntityObject list, a totals object and a count of
 * objects not viewable, with plain accessors and a debug toString.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GsonEntityObjects implements Serializable {

    /**
     * Integer rather than int, so an absent not_viewable stays null.
     */
    @SerializedName("not_viewable")
    @Expose
    private Integer notViewable;

    @SerializedName("totals")
    @Expose
    private GsonTotalEntityObject totalEntityObject;

    /**
     * Starts as an empty list, so a new instance returns an empty list; setObjects(null) can still
     * replace it with null.
     */
    @Expose
    private List<GsonEntityObject> objects = new ArrayList<GsonEntityObject>();

    public Integer getNotViewable() {
        return notViewable;
    }

    public List<GsonEntityObject> getObjects() {
        return objects;
    }

    public GsonTotalEntityObject getTotalEntityObject() {
        return totalEntityObject;
    }

    public void setNotViewable(Integer notViewable) {
        this.notViewable = notViewable;
    }

    public void setObjects(List<GsonEntityObject> objects) {
        this.objects = objects;
    }

    public void setTotalEntityObject(GsonTotalEntityObject totalEntityObject) {
        this.totalEntityObject = totalEntityObject;
    }

    @Override
    public String toString() {
        // Leaves out notViewable and prints the totals and objects parts through their own
        // toString methods.
        return "GsonEntityObjects{" +
                "totals= " + totalEntityObject + "" +
                "objects=" + objects +
                '}';
    }
}
