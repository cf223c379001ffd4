/*
 * Describes one entity within an audit: its id and name, one main field attribute and three lists
 * of field attributes for filters, user fields and auto-update fields, each under its own JSON
 * key. makeACopy builds an element-by-element copy through each attribute's makeACopy, and
 * getAuditUpdateFieldIds turns the auto-update list into a list of ids.
 * localUpdateFieldsAttributes carries no Gson annotations and is not copied by makeACopy, so it
 * exists only on the instance where it was set.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditEntitiesAttribute implements Serializable {

    @Expose
    @SerializedName("entity_id")
    private String entityId;

    @Expose
    @SerializedName("entity_name")
    private String entityName;

    @Expose
    @SerializedName("audit_entity_field_attributes")
    private NewAuditFieldsAttribute auditEntityFieldAttributes;

    /**
     * The list fields start empty rather than null, which lets makeACopy add straight into a new
     * instance's lists.
     */
    @Expose
    @SerializedName("audit_entity_filters_attributes")
    private List<NewAuditFieldsAttribute> filtersAttributes = new ArrayList<>();

    @Expose
    @SerializedName("audit_entity_user_fields_attributes")
    private List<NewAuditFieldsAttribute> auditFieldsAttributes = new ArrayList<>();

    @Expose
    @SerializedName("audit_entity_auto_update_fields_attributes")
    private List<NewAuditFieldsAttribute> auditUpdateFieldsAttributes = new ArrayList<>();

    private List<NewAuditFieldsAttribute> localUpdateFieldsAttributes = new ArrayList<>();


    public NewAuditFieldsAttribute getAuditEntityFieldAttributes() {
        return auditEntityFieldAttributes;
    }

    public List<NewAuditFieldsAttribute> getAuditFieldsAttributes() {
        return auditFieldsAttributes;
    }

    /**
     * Returns null when the update list is null, an empty list when it is empty, and otherwise one
     * id per attribute in list order; for example, attributes with ids f1 and f2 give [f1, f2].
     * Whatever getFieldId returns is added unchanged, including duplicates.
     */
    public ArrayList<String> getAuditUpdateFieldIds() {
        ArrayList<String> fieldIds = null;

        if (auditUpdateFieldsAttributes != null) {
            fieldIds = new ArrayList<>();
            for (NewAuditFieldsAttribute field : auditUpdateFieldsAttributes) {
                fieldIds.add(field.getFieldId());
            }
        }

        return fieldIds;
    }

    public List<NewAuditFieldsAttribute> getAuditUpdateFieldsAttributes() {
        return auditUpdateFieldsAttributes;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<NewAuditFieldsAttribute> getFiltersAttributes() {
        return filtersAttributes;
    }

    public List<NewAuditFieldsAttribute> getLocalUpdateFieldsAttributes() {
        return localUpdateFieldsAttributes;
    }

    /**
     * Id and name are shared by reference, while the main attribute and each list element are
     * copied through NewAuditFieldsAttribute.makeACopy.
     */
    public AuditEntitiesAttribute makeACopy() {
        AuditEntitiesAttribute entity = new AuditEntitiesAttribute();
        entity.setEntityId(this.entityId);
        entity.setEntityName(this.entityName);

        // A null main attribute leaves the copy's field null.
        if (this.getAuditEntityFieldAttributes() != null) {
            entity.setAuditEntityFieldAttributes(this.getAuditEntityFieldAttributes().makeACopy());
        }

        // A null source list is skipped, so the copy keeps its empty default list rather than
        // null.
        if (this.getFiltersAttributes() != null) {
            for (NewAuditFieldsAttribute fieldFilter : this.filtersAttributes) {
                entity.getFiltersAttributes().add(fieldFilter.makeACopy());
            }
        }

        if (this.getAuditFieldsAttributes() != null) {
            for (NewAuditFieldsAttribute field : this.auditFieldsAttributes) {
                entity.getAuditFieldsAttributes().add(field.makeACopy());
            }
        }

        if (this.getAuditUpdateFieldsAttributes() != null) {
            for (NewAuditFieldsAttribute attribute : this.auditUpdateFieldsAttributes) {
                entity.getAuditUpdateFieldsAttributes().add(attribute.makeACopy());
            }
        }

        return entity;
    }

    public void setAuditEntityFieldAttributes(NewAuditFieldsAttribute auditEntityFieldAttributes) {
        this.auditEntityFieldAttributes = auditEntityFieldAttributes;
    }

    public void setAuditFieldsAttributes(List<NewAuditFieldsAttribute> auditFieldsAttributes) {
        this.auditFieldsAttributes = auditFieldsAttributes;
    }

    public void setAuditUpdateFieldsAttributes(List<NewAuditFieldsAttribute> auditUpdateFieldsAttributes) {
        this.auditUpdateFieldsAttributes = auditUpdateFieldsAttributes;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setFiltersAttributes(List<NewAuditFieldsAttribute> filtersAttributes) {
        this.filtersAttributes = filtersAttributes;
    }

    public void setLocalUpdateFieldsAttributes(List<NewAuditFieldsAttribute> localUpdateFieldsAttributes) {
        this.localUpdateFieldsAttributes = localUpdateFieldsAttributes;
    }
}
