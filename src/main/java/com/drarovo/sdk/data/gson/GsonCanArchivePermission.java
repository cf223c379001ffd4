package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Ids of the entities whose objects the user may archive.
 */
public class GsonCanArchivePermission {

    @Expose
    private List<String> entities;

    public List<String> getEntities() {
        return entities;
    }
}
