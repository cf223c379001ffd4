/*
 * Identifies one object named in a restriction message by its id and display_name. The snake_case
 * field names match the JSON keys directly, because no @SerializedName is given.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GsonGroupActionRestrictiveMessageObject implements Serializable {

    @Expose
    private String id;

    @Expose
    private String display_name;

    public String getDisplay_name() {
        return display_name;
    }

    public String getId() {
        return id;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Quotes both values, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "GsonGroupActionRestrictiveMessageObject{" +
                "id='" + id + '\'' +
                ", display_name='" + display_name + '\'' +
                '}';
    }
}
