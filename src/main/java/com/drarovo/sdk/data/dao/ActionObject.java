/*
 * Holds one action object record, built either from a parsed GsonActionObject or from stored
 * column values plus a database id. The Gson constructor copies the scalar fields and maps each
 * non-null media list into Attachment lists through DraroVoMapper. It also turns the predefined
 * forms into PredefinedForm objects and links a new EntityAction. Field values are not copied:
 * getFieldValue and getFieldsKeys read the retained GsonActionObject, so that record must be set
 * by the Gson constructor or by setFieldValue. setEntityAction keeps entityActionId and
 * entityActionResolvedKey equal to the linked action's database id.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.gson.GsonActionObject;
import com.drarovo.sdk.data.gson.GsonPredefinedForm;
import com.drarovo.sdk.data.gson.LockDetails;
import com.drarovo.sdk.data.interfaces.IActionObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionObject implements IActionObject {


    /**
     * Filled from the Gson documents list, which is mapped with the NOTE attachment type.
     */
    private List<Attachment> documentsAttachements;
    private EntityAction entityAction;

    /**
     * Copy of the linked action's database id, updated together with entityActionId in
     * setEntityAction; only toString reads it.
     */
    private Long entityActionResolvedKey;
    private Long entityActionId;

    /**
     * Source record kept after construction; field lookups go through it, and it stays null in the
     * id-based constructors until setFieldValue supplies it.
     */
    private GsonActionObject gsonActionObject;
    private String id;
    private Long dbId;
    private String entityObjectId;
    /**
     * Stored fields text, set only by the column constructor and setFields; the Gson constructor
     * leaves it null.
     */
    private String fields;
    private Boolean returned;
    private List<PredefinedForm> predefinedForms;
    private Date createdAt;
    private Date updatedAt;
    private boolean canBeDeleted = false;
    private String displayFieldName;
    private String displayFieldValue;

    /**
     * Locking details
     */
    private LockDetails mLockDetails;


    /**
     * Attachments
     */
    private List<Attachment> imagesAttachements;
    private List<Attachment> videosAttachments;
    private List<Attachment> voiceAttachements;
    private Long entityObjectDbId;


    /**
     * Set attachments
     */
    private void setAttachements(GsonActionObject actionObject) {
        // The null checks read the gsonActionObject field while the mapping uses the parameter;
        // the constructor assigns the field before calling, so both are the same object. A list
        // whose source is null keeps its current value, which is null on a new object.
        if (gsonActionObject.getImages() != null) {
            this.imagesAttachements = DraroVoMapper.getActionAttachements(actionObject,
                    DraroVoMapper.ATTACHEMENTS_TYPE.IMAGE);
        }

        if (gsonActionObject.getVideos() != null) {
            this.videosAttachments = DraroVoMapper.getActionAttachements(actionObject,
                    DraroVoMapper.ATTACHEMENTS_TYPE.VIDEO);
        }

        if (gsonActionObject.getVoiceNotes() != null) {
            this.voiceAttachements = DraroVoMapper.getActionAttachements(actionObject,
                    DraroVoMapper.ATTACHEMENTS_TYPE.AUDIO);
        }

        if (gsonActionObject.getDocuments() != null) {
            this.documentsAttachements = DraroVoMapper.getActionAttachements(actionObject,
                    DraroVoMapper.ATTACHEMENTS_TYPE.NOTE);
        }
    }

    /**
     * Converts the Gson form list into PredefinedForm objects carrying name and path; a null
     * record, a null list or an empty list returns early and leaves predefinedForms as it was, so
     * it stays null rather than becoming empty.
     */
    private void setPredefinedForms(GsonActionObject actionObject) {

        if (actionObject == null) {
            return;
        }

        if (actionObject.getPredefinedForms() == null || actionObject.getPredefinedForms().size() == 0) {
            return;
        }

        // A fresh list replaces any earlier one rather than appending to it.
        this.predefinedForms = new ArrayList<>();

        for (GsonPredefinedForm form : actionObject.getPredefinedForms()) {

            PredefinedForm predefinedForm = new PredefinedForm(form.getName(), form.getPath());
            predefinedForms.add(predefinedForm);
        }
    }

    public ActionObject() {
    }

    public ActionObject(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Expects a non-null record with a non-null entity action whose id is a decimal string;
     * Long.parseLong turns "42" into 42 and throws NumberFormatException for text such as "abc".
     */
    public ActionObject(GsonActionObject gsonActionObject) {
        this.id = gsonActionObject.getId();
        this.gsonActionObject = gsonActionObject;
        this.returned = gsonActionObject.getReturned();
        this.canBeDeleted = this.gsonActionObject.getCanBeDeleted();
        this.displayFieldName = this.gsonActionObject.getDisplayFieldName();
        this.displayFieldValue = this.gsonActionObject.getDisplayFieldValue();
        this.createdAt = this.gsonActionObject.getCreatedAt();
        this.updatedAt = this.gsonActionObject.getUpdatedAt();

        this.entityActionId = Long.parseLong(this.gsonActionObject.getEntityAction().getId());

        setAttachements(gsonActionObject);

        setPredefinedForms(gsonActionObject);

        /** Attach the entity action object */
        EntityAction action = new EntityAction(this.gsonActionObject.getEntityAction());
        // Passes the parsed id to the action before setEntityAction runs, because setEntityAction
        // then replaces entityActionId with the action's getDbId(), which may differ or be null.
        action.setActionObjectId(this.entityActionId);
        setEntityAction(action);

        setEntityObjectId(gsonActionObject.getEntityObjectId());
    }

    /**
     * Rebuilds a stored record from column values; the linked action, attachment lists, forms and
     * gsonActionObject remain null until their setters fill them.
     */
    public ActionObject(Long dbId, String id, String entityObjectId, String fields, Boolean returned, Date createdAt, Date updatedAt,
                        Long entityActionId, Long entityObjectDbId) {
        this.dbId = dbId;
        this.id = id;
        this.entityObjectId = entityObjectId;
        this.fields = fields;
        this.returned = returned;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.entityActionId = entityActionId;
        this.entityObjectDbId = entityObjectDbId;
    }

    /**
     * Supplies the record that getFieldValue and getFieldsKeys read; it does not update the id,
     * dates or other fields copied earlier.
     */
    public void setFieldValue(GsonActionObject gsonActionObject) {
        this.gsonActionObject = gsonActionObject;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    @Override
    public Boolean getReturned() {
        return returned;
    }

    public void setReturned(Boolean returned) {
        this.returned = returned;
    }

    @Override
    public EntityAction getEntityAction() {
        return entityAction;
    }

    public List<PredefinedForm> getPredefinedForms() {
        return predefinedForms;
    }

    public void setPredefinedForms(List<PredefinedForm> forms) {
        this.predefinedForms = forms;
    }

    /**
     * Synchronized so the action, its id and the resolved key change together; passing null clears
     * both keys, and any value set earlier through setEntityActionId is overwritten.
     */
    public synchronized void setEntityAction(EntityAction entityAction) {
        this.entityAction = entityAction;
        Long entityActionKey = entityAction == null ? null : entityAction.getDbId();
        this.entityActionId = entityActionKey;
        entityActionResolvedKey = entityActionKey;
    }

    public Long getEntityActionId() {
        return entityActionId;
    }

    /**
     * Changes only the id; the linked entityAction and entityActionResolvedKey keep their values.
     */
    public void setEntityActionId(Long entityActionId) {
        this.entityActionId = entityActionId;
    }

    public Long getEntityObjectDbId() {
        return entityObjectDbId;
    }

    public void setEntityObjectDbId(Long entityObjectDbId) {
        this.entityObjectDbId = entityObjectDbId;
    }

    /**
     * Get all field keys of the action
     */
    public List<String> getFieldsKeys() {
        List<String> fields = new ArrayList<>();

        // Lowercases each key only for the test, so "Field_Name" and "FIELD_x" are kept in their
        // original case while "title" is dropped. Needs gsonActionObject to be set.
        for (String key : this.gsonActionObject.keySet()) {
            /** Keep only the field keys */
            if (key.toLowerCase().startsWith("field_")) {
                fields.add(key);
            }
        }

        return fields;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }


    public List<Attachment> getImagesAttachements() {
        return imagesAttachements;
    }


    public List<Attachment> getDocumentsAttachements() {
        return documentsAttachements;
    }


    public List<Attachment> getVideosAttachments() {
        return videosAttachments;
    }


    public List<Attachment> getVoiceAttachements() {
        return voiceAttachements;
    }


    public void setImagesAttachements(List<Attachment> imagesAttachements) {
        this.imagesAttachements = imagesAttachements;
    }


    public void setDocumentsAttachements(List<Attachment> documentsAttachements) {
        this.documentsAttachements = documentsAttachements;
    }


    public void setVideosAttachments(List<Attachment> videosAttachments) {
        this.videosAttachments = videosAttachments;
    }


    public void setVoiceAttachements(List<Attachment> voiceAttachements) {
        this.voiceAttachements = voiceAttachements;
    }

    /**
     * Prints the whole source record but omits the attachment lists, predefined forms and display
     * fields.
     */
    @Override
    public String toString() {
        return "ActionObject{"
                + "gsonActionObject=" + gsonActionObject
                + ", dbId=" + dbId
                + ", id='" + id + '\''
                + ", entityObjectId='" + entityObjectId + '\''
                + ", fields='" + fields + '\''
                + ", returned=" + returned
                + ", createdAt=" + createdAt
                + ", updatedAt=" + updatedAt
                + ", entityActionId=" + entityActionId
                + ", entityObjectDbId=" + entityObjectDbId
                + ", entityAction=" + entityAction
                + ", entityAction__resolvedKey=" + entityActionResolvedKey
                + ", canBeDeleted=" + canBeDeleted
                + ", mLockDetails=" + mLockDetails
                + '}';
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }

    public void setDisplayFieldName(String displayFieldName) {
        this.displayFieldName = displayFieldName;
    }

    public String getDisplayFieldValue() {
        return displayFieldValue;
    }

    public void setDisplayFieldValue(String displayFieldValue) {
        this.displayFieldValue = displayFieldValue;
    }

    /**
     * Delegates to the retained record's get, so gsonActionObject must be set first.
     */
    @Override
    public Object getFieldValue(String fieldKey) {
        return this.gsonActionObject.get(fieldKey);
    }

    public LockDetails getLockDetails() {
        return mLockDetails;
    }

    public void setLockDetails(LockDetails lockDetails) {
        mLockDetails = lockDetails;
    }
}
