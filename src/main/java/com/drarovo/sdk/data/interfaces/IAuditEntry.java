/*
 * Declares getters for one audit entry, tying audit and object ids to a user, audit fields, a
 * scanned code and scan time, object version ids, zip and GPS data.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IAuditEntry extends Serializable {

    public String getId();

    public String getAuditId();

    public String getObjectId();

    public String getAuditFields();

    public String getGpsMessage();

    /**
     * The user id is an Integer, while every other id here is a String.
     */
    public Integer getUserId();

    public String getZip();

    public String getScannedCode();

    public String getObjectVersionIds();

    public String getScannedAt();

    public String getLatitude();

    public String getLongitude();
}
