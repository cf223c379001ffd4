/*
 * Holds one restriction on a group action: a reason string and the list of objects it names. Gson
 * fills both from the "reason" and "objects" keys, and each is null when absent.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GsonGroupActionRestrictiveMessage implements Serializable {

    @Expose
    private List<GsonGroupActionRestrictiveMessageObject> objects;

    @Expose
    private String reason;

    public List<GsonGroupActionRestrictiveMessageObject> getObjects() {
        return objects;
    }

    public String getReason() {
        return reason;
    }

    public void setObjects(List<GsonGroupActionRestrictiveMessageObject> objects) {
        this.objects = objects;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Prints the reason before the objects, and each object through its own toString.
     */
    @Override
    public String toString() {
        return "GsonGroupActionRestrictiveMessage{" +
                "reason='" + reason + '\'' +
                ", objects=" + objects +
                '}';
    }
}
