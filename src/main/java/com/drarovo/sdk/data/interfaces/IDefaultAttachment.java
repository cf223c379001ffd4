/*
 * Has the same getters as IAttachment minus the name: id, type, source and share URLs, and thumb,
 * medium and large variants.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IDefaultAttachment extends Serializable{
    public String getId();

    public String getUrl();

    public String getThumb();

    public String getType();

    public String getMedium();

    public String getShareUrl();

    public String getLarge();
}
