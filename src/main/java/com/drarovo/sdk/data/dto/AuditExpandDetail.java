/*
 * Wraps the list of AuditExpandDetailObjects groups read from the "entities_attributes" JSON key
 * and can deep-copy it. makeACopy asks each group for its own copy, which in turn copies each
 * AuditExpandDetailObject, so the copy gets new list and entry objects rather than sharing the
 * source's.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditExpandDetail implements Serializable {

    @SerializedName("entities_attributes")
    private List<AuditExpandDetailObjects> entitiesAttribute = new ArrayList<>();

    public List<AuditExpandDetailObjects> getEntitiesAttribute() {
        return entitiesAttribute;
    }

    /**
     * Expects entitiesAttribute to be non-null; an empty list yields a copy holding a new empty
     * list.
     */
    public AuditExpandDetail makeACopy() {
        List<AuditExpandDetailObjects> tempList = new ArrayList<>();
        for (AuditExpandDetailObjects auditExpandDetailObject : entitiesAttribute) {
            tempList.add(auditExpandDetailObject.makeACopy());
        }
        return new AuditExpandDetail(tempList);
    }

    public void setEntitiesAttribute(List<AuditExpandDetailObjects> entitiesAttribute) {
        this.entitiesAttribute = entitiesAttribute;
    }

    public AuditExpandDetail(List<AuditExpandDetailObjects> entitiesAttribute) {
        this.entitiesAttribute = entitiesAttribute;
    }

    public AuditExpandDetail() {
    }
}
