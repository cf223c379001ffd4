package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Fields for Audit Filters
 */

public class NewAuditFilterField implements Serializable
{
    @SerializedName("field_id") @Expose private String fieldId;
    @SerializedName("field_name") @Expose private String fieldName;
    @SerializedName("field_type") @Expose private String fieldType;
    @SerializedName("key") @Expose private String key;
    /**
     * Boxed, so an absent "is_parent" is null. Its accessors are getParent and setParent, not
     * getIsParent.
     */
    @SerializedName("is_parent") @Expose private Boolean isParent;
    @SerializedName("parent_id") @Expose private String parentId;
    /**
     * Stays null, not empty, when the JSON has no "values" key; check it before iterating.
     */
    @SerializedName("values") @Expose private List<NewAuditFilterFieldValue> values = null;


    /**
     * @return The fieldId
     */
    public String getFieldId()
    {
        return fieldId;
    }

    /**
     * @param fieldId The field_id
     */
    public void setFieldId(String fieldId)
    {
        this.fieldId = fieldId;
    }

    /**
     * @return The fieldName
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * @param fieldName The field_name
     */
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * @return The fieldType
     */
    public String getFieldType()
    {
        return fieldType;
    }

    /**
     * @param fieldType The field_type
     */
    public void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * @return The key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @param key The key
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * @return The isParent
     */
    public Boolean getParent()
    {
        return isParent;
    }

    /**
     * @param isParent The is_parent
     */
    public void setParent(Boolean isParent)
    {
        this.isParent = isParent;
    }

    /**
     * @return The parentId
     */
    public String getParentId()
    {
        return parentId;
    }

    /**
     * @param parentId The parent_id
     */
    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    /**
     * @return The values
     */
    public List<NewAuditFilterFieldValue> getValues()
    {
        return values;
    }

    /**
     * @param values The values
     */
    public void setValues(List<NewAuditFilterFieldValue> values)
    {
        // Stores the list as given, so later changes to the caller's list show here too.
        this.values = values;
    }
}
