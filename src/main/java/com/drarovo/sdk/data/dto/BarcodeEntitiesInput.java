/*
 * Request payload that Gson turns into JSON carrying a barcode, a list of entity ids, filter
 * attributes and an audit edit-fields permission flag.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BarcodeEntitiesInput implements Serializable {


    @Expose
    @SerializedName("barcode")
    private String barcode;

    /**
     * Boxed Boolean so the flag can be absent rather than false.
     */
    @Expose
    @SerializedName("audit_edit_fields_permission")
    private Boolean auditEditFieldsPermission;

    /**
     * Null until set; Gson leaves null fields out of its output unless configured with
     * serializeNulls.
     */
    @Expose
    @SerializedName("entity_ids")
    private List<String> entityIds = null;

    /**
     * Empty by default through the no-arg constructor; the four-argument constructor replaces it
     * with the list passed, even null.
     */
    @Expose
    @SerializedName("filters")
    private List<NewAuditFieldsAttribute> filterAttributes = new ArrayList<>();

    /**
     * Argument order is barcode, entityIds, filterAttributes, then the permission flag, which
     * differs from field order; lists are stored by reference.
     */
    public BarcodeEntitiesInput(String barcode, List<String> entityIds,List<NewAuditFieldsAttribute> filterAttributes,Boolean auditEditFieldsPermission) {
        this.barcode = barcode;
        this.auditEditFieldsPermission = auditEditFieldsPermission;
        this.entityIds = entityIds;
        this.filterAttributes = filterAttributes;
    }

    public BarcodeEntitiesInput() {
    }

    public Boolean getAuditEditFieldsPermission() {
        return auditEditFieldsPermission;
    }

    public String getBarcode() {
        return barcode;
    }

    public List<String> getEntityIds() {
        return entityIds;
    }

    public List<NewAuditFieldsAttribute> getFilterAttributes() {
        return filterAttributes;
    }

    public void setAuditEditFieldsPermission(Boolean auditEditFieldsPermission) {
        this.auditEditFieldsPermission = auditEditFieldsPermission;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setEntityIds(List<String> entityIds) {
        this.entityIds = entityIds;
    }

    public void setFilterAttributes(List<NewAuditFieldsAttribute> filterAttributes) {
        this.filterAttributes = filterAttributes;
    }
}
