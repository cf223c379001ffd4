package com.drarovo.data.model;

/**
 * An entity field offered in the filter field chooser, by name and key.
 */
public class FilterField {

    private String name;

    private String key;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
