/*
 * Lets callers read and replace a list of AuditData and get a total count, and keeps
 * implementations serializable.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @exclude
 */

public interface IAudits extends Serializable {

    ArrayList<AuditData> getAudits ();

    int getTotalAudits ();

    void setAudits (ArrayList<AuditData> audits);

}
