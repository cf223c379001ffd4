/*
 * Holds the "objects" list of BarcodeEmbeddedObject entries together with an object count and an
 * in-audit flag, all mapped by Gson.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BarcodeEntityObject implements Serializable {


    /**
     * Count kept as the raw string from the JSON, unlike the int object_count in
     * BarcodeEntities.GsonObjectCount.
     */
    @Expose
    @SerializedName("object_count")
    private String objectCount;

    public String getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(String objectCount) {
        this.objectCount = objectCount;
    }

    /**
     * Package-private with an empty list as default, so code in this package can reach it without
     * the getter.
     */
    @Expose
    @SerializedName("objects")
    List<BarcodeEmbeddedObject> barcodeEmbeddedObjects = new ArrayList<>();

    public List<BarcodeEmbeddedObject> getBarcodeEmbeddedObjects() {
        return barcodeEmbeddedObjects;
    }

    public void setBarcodeEmbeddedObjects(List<BarcodeEmbeddedObject> barcodeEmbeddedObjects) {
        this.barcodeEmbeddedObjects = barcodeEmbeddedObjects;
    }

    @Expose
    @SerializedName("is_item_exist_in_audit")
    private boolean isItemExistInAudit;

    public boolean isItemExistInAudit() {
        return isItemExistInAudit;
    }

    public void setItemExistInAudit(boolean itemExistInAudit) {
        isItemExistInAudit = itemExistInAudit;
    }
}
