/*
 * Gson model of an attachment, exposed through IDefaultAttachment: an id, a type and several URLs
 * (url, thumb, medium, large and share_url). Each getter returns its field exactly as parsed, so a
 * key missing from the reply gives null.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IDefaultAttachment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GsonDefaultAttachment implements IDefaultAttachment {

    @Expose
    private String id;

    @Expose
    private String url;

    @Expose
    private String thumb;

    @Expose
    private String type;

    @Expose
    private String medium;

    @Expose
    @SerializedName("share_url")
    private String shareUrl;

    @Expose
    private String large;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getMedium() {
        return medium;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getLarge() {
        return large;
    }
}
