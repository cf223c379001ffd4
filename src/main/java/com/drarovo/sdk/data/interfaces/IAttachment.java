/*
 * Declares getters for an attachment: id, name and type, source and share URLs, and thumb, medium
 * and large variants, all as strings.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IAttachment extends Serializable {
    public String getId();

    public String getUrl();

    public String getThumb();

    public String getName();

    public String getType();

    public String getMedium();

    public String getShareUrl();

    public String getLarge();
}
