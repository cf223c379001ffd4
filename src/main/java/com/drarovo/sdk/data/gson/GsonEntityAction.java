/*
 * Gson model of an entity action, exposing the id and name read from the reply through
 * IEntityAction; each is null when absent.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IEntityAction;
import com.google.gson.annotations.Expose;

public class GsonEntityAction implements IEntityAction {

    @Expose
    private String id;

    @Expose
    private String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
