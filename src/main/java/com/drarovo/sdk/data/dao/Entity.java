/*
 * Describes one entity type: identity, display settings, GPS and delete-comment flags, field
 * definitions, objects, a default status map, linked and associated entities, and embeds. The
 * allowed attachments and list fields are kept as serialized strings. Their list setters store
 * them through Utils.serialize, and their list getters rebuild a list through
 * Utils.deserializeToList on each call. fields and entityObjects can be cleared to null by the
 * synchronized reset methods. getEntityEmbedById searches entityEmbeds linearly.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.dto.LinkedEntity;
import com.drarovo.sdk.data.interfaces.IEntity;
import com.drarovo.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Entity implements IEntity {

    private Long dbId;

    private String id;

    private String name;

    private String key;

    private String icon;

    private String filterFieldsBy;

    /**
     * Serialized form of the list fields; setListFields and setListFieldsList both write here, so
     * the later call wins.
     */
    private String listFieldsList;

    private Boolean trackGps;

    private Boolean showLinkedGroups;
    private Boolean showAssociatedGroups;
    private Boolean requireCommentOnDelete;

    /**
     * Serialized form of the allowed attachment types, written by setAllowedAttachments or
     * setAllowedAttachmentsList.
     */
    private String allowedAttachmentsList;

    private List<Field> fields;

    private List<EntityObject> entityObjects;

    private Map<String, String> defaultStatus;

    /**
     * Starts false, unlike the other Boolean flags, which start null.
     */
    private Boolean isEntityBillable = false;

    /**
     * Both relation lists start empty, but their setters store any reference, including null.
     */
    private List<LinkedEntity> linkedEntities = new ArrayList<>();

    private List<LinkedEntity> asociatedEntities = new ArrayList<>();

    /**
     * Null until setEntityEmbeds; getEntityEmbedById returns null for a null or empty list.
     */
    private List<EntityEmbed> entityEmbeds = null;

    /**
     * Private, so within this class only getAllowedAttachments reads the string through it.
     */
    private String getAllowedAttachmentsList() {
        return allowedAttachmentsList;
    }

    @Override
    public List<String> getAllowedAttachments() {
        // Deserializes on each call; editing the returned list does not change the entity unless
        // it is passed to setAllowedAttachments.
        return Utils.deserializeToList(getAllowedAttachmentsList());
    }

    public List<LinkedEntity> getAsociatedEntities() {
        return asociatedEntities;
    }

    public Long getDbId() {
        return dbId;
    }

    public Map<String, String> getDefaultStatus() {
        return this.defaultStatus;
    }

    public Boolean getEntityBillable() {
        return isEntityBillable;
    }

    /**
     * Returns the first embed whose id equals the argument. For embeds with ids "a", "b" and "b",
     * asking for "b" returns the second one. An embed with a null id throws NullPointerException
     * when it is reached.
     */
    public  EntityEmbed getEntityEmbedById(String id) {
        if (getEntityEmbeds() != null && !getEntityEmbeds().isEmpty()) {
            for (EntityEmbed entityEmbed : getEntityEmbeds()) {
                if (entityEmbed.getId().equals(id)) {
                    return entityEmbed;
                }
            }
        }
        return null;
    }

    public List<EntityEmbed> getEntityEmbeds() {
        return entityEmbeds;
    }

    public List<EntityObject> getEntityObjects() {
        return entityObjects;
    }

    @Override
    public String getFilterFieldsBy() {
        return filterFieldsBy;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    public List<LinkedEntity> getLinkedEntities() {
        return linkedEntities;
    }

    @Override
    public List<String> getListFields() {
        // Rebuilds the list from listFieldsList on every call, just as getAllowedAttachments does.
        return Utils.deserializeToList(listFieldsList);
    }

    public String getListFieldsList() {
        return listFieldsList;
    }

    @Override
    public String getName() {
        return name;
    }

    public Boolean getRequireCommentOnDelete() {
        return requireCommentOnDelete;
    }

    public Boolean getShowAssociatedGroups() {
        return showAssociatedGroups;
    }

    public Boolean getShowLinkedGroups() {
        return showLinkedGroups;
    }

    public Boolean getTrackGps() {
        return trackGps;
    }

    /**
     * Leaves getEntityObjects returning null, so callers must check for null.
     */
    public synchronized void resetEntityObjects() {
        entityObjects = null;
    }

    /**
     * getFields returns null after this until setCustomFields stores a new list.
     */
    public synchronized void resetFields() {
        this.fields = null;
    }

    /**
     * Takes a list and serializes it; setAllowedAttachmentsList below takes the already serialized
     * string. Both write the same field.
     */
    public void setAllowedAttachments(List<String> allowedAttachmentsList) {
        this.allowedAttachmentsList = Utils.serialize(allowedAttachmentsList);
    }

    public void setAllowedAttachmentsList(String allowedAttachmentsList) {
        this.allowedAttachmentsList = allowedAttachmentsList;
    }

    public void setAsociatedEntities(List<LinkedEntity> asociatedEntities) {
        this.asociatedEntities = asociatedEntities;
    }

    /**
     * Stores the caller's list reference as it is; getFields returns that same reference.
     */
    public void setCustomFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setDefaultStatus(Map<String, String> defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public void setEntityBillable(Boolean entityBillable) {
        isEntityBillable = entityBillable;
    }

    public void setEntityEmbeds(List<EntityEmbed> entityEmbeds) {
        this.entityEmbeds = entityEmbeds;
    }

    public void setFilterFieldsBy(String filterFieldsBy) {
        this.filterFieldsBy = filterFieldsBy;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLinkedEntities(List<LinkedEntity> linkedEntities) {
        this.linkedEntities = linkedEntities;
    }

    public void setListFields(List<String> listFields) {
        this.listFieldsList =  Utils.serialize(listFields);
    }

    public void setListFieldsList(String listFieldsList) {
        this.listFieldsList = listFieldsList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequireCommentOnDelete(Boolean requireCommentOnDelete) {
        this.requireCommentOnDelete = requireCommentOnDelete;
    }

    public void setShowAssociatedGroups(Boolean showAssociatedGroups) {
        this.showAssociatedGroups = showAssociatedGroups;
    }

    public void setShowLinkedGroups(Boolean showLinkedGroups) {
        this.showLinkedGroups = showLinkedGroups;
    }

    public void setTrackGps(Boolean trackGps) {
        this.trackGps = trackGps;
    }

    @Override
    public String toString() {
        // Prints the fields and entityObjects lists in full, but leaves out the show-groups flags,
        // requireCommentOnDelete, isEntityBillable, asociatedEntities and entityEmbeds.
        return "Entity{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", icon='" + icon + '\'' +
                ", filterFieldsBy='" + filterFieldsBy + '\'' +
                ", listFieldsList='" + listFieldsList + '\'' +
                ", trackGps=" + trackGps +
                ", allowedAttachmentsList='" + allowedAttachmentsList + '\'' +
                ", fields=" + fields +
                ", entityObjects=" + entityObjects +
                ", defaultStatus=" + defaultStatus +
                ", linkedEntities=" + linkedEntities +
                '}';
    }

    @Override
    public List<Field> getFields() {
        return fields;
    }

    public Entity() {
    }

    public Entity(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Takes listFieldsList and allowedAttachmentsList in their serialized string form, not as
     * lists. Flags, collections and the status map keep their defaults.
     */
    public Entity(Long dbId, String id, String name, String key, String icon, String filterFieldsBy, String listFieldsList, String allowedAttachmentsList) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
        this.key = key;
        this.icon = icon;
        this.filterFieldsBy = filterFieldsBy;
        this.listFieldsList = listFieldsList;
        this.allowedAttachmentsList = allowedAttachmentsList;
    }
}
