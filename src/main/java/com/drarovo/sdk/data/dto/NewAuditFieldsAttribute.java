package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One field of an audit group (default field, filter, user field or auto-update field) with one
 * selected value. A field with several values is sent as several attributes with the same fieldId.
 */
public class NewAuditFieldsAttribute implements Serializable {

    @Expose
    @SerializedName("field_id")
    private String fieldId;

    @Expose
    @SerializedName("field_name")
    private String fieldName;

    @Expose
    @SerializedName("field_type")
    private String fieldType;

    @Expose
    @SerializedName("value_id")
    private String valueId;

    @Expose
    @SerializedName("value_name")
    private String valueName;

    @Expose
    @SerializedName("parent_id")
    private String parentId;

    @Expose
    @SerializedName("is_parent")
    private Boolean isParent;

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getValueId() {
        return valueId;
    }

    public String getValueName() {
        return valueName;
    }

    /**
     * The value to store: valueId when there is one (status, list and entity list fields), else
     * valueName.
     */
    public String getGeneralValue() {
        return valueId != null ? valueId : valueName;
    }

    public String getParentId() {
        return parentId;
    }

    public Boolean getIsParent() {
        return isParent;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setIsParent(Boolean isParent) {
        this.isParent = isParent;
    }

    public NewAuditFieldsAttribute makeACopy() {
        NewAuditFieldsAttribute copy = new NewAuditFieldsAttribute();
        copy.fieldId = fieldId;
        copy.fieldName = fieldName;
        copy.fieldType = fieldType;
        copy.valueId = valueId;
        copy.valueName = valueName;
        copy.parentId = parentId;
        copy.isParent = isParent;
        return copy;
    }
}
