/*
 * Gson model of a plan option: its id and name, both kept as text.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

public class GsonPlanOption {

    @Expose
    private String id;

    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
