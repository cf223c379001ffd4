/*
 * Package-private holder for two string-to-string maps that Gson reads under "entity" and "field".
 * Nothing here interprets their keys, and either map is null when its key is missing.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.util.Map;

class GsonLinkedEntity {

    @Expose
    private Map<String, String> entity;

    @Expose
    private Map<String, String> field;

    public Map<String, String> getEntity() {
        return entity;
    }

    public Map<String, String> getField() {
        return field;
    }

    public void setEntity(Map<String, String> entity) {
        this.entity = entity;
    }

    public void setField(Map<String, String> field) {
        this.field = field;
    }
}
