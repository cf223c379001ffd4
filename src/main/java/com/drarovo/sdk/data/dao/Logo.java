/*
 * Holds a logo's local database key and its URL behind the ILogo interface, with plain getters and
 * setters and constructors that set nothing, the key only, or both values; toString prints both.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.ILogo;

public class Logo implements ILogo {

    private Long dbId;

    private String url;

    public Long getDbId() {
        return dbId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Logo{" +
                "dbId=" + dbId +
                ", url='" + url + '\'' +
                '}';
    }

    public Logo() {}
    /**
     * Leaves url null until setUrl is called.
     */
    public Logo(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Constructor with all stored values
     * @param url Url of logo
     */
    public Logo(Long dbId, String url) {
        this.dbId = dbId;
        this.url = url;
    }
}
