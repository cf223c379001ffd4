/*
 * Converts server payloads parsed by Gson (the Gson* types and a few DTO wrappers) into the SDK's
 * dao and dto model objects, using static methods only. Public entry points such as
 * persistEntities, persistEntityObjects, persistAllSettings and persistActions walk the incoming
 * collections. They hand each element to a private single-object mapper, which calls nested
 * mappers for fields, tags, attachments and embeds. Most list mappers return an empty list for
 * null input, while persistUsers and persistCalendarObjects return null. Most dao objects get a
 * dbId from System.currentTimeMillis() at mapping time, and some children link to their parent
 * through that dbId, so the parent's dbId must be set before its children are built.
 */
package com.drarovo.sdk.data;

import android.text.TextUtils;

import com.drarovo.sdk.data.dao.AccessObjectField;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectTotal;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.AttachedToObject;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dao.CompanySettings;
import com.drarovo.sdk.data.dao.Currency;
import com.drarovo.sdk.data.dao.DefaultAttachment;
import com.drarovo.sdk.data.dao.DepreciationFormField;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityAction;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.EntityObjectForEntity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Logo;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.data.dao.Settings;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.Tag;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dao.UserAccessRule;
import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.data.dto.CalendarObjects;
import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;
import com.drarovo.sdk.data.dto.EntityObjectChange;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.data.gson.GsonAccessAction;
import com.drarovo.sdk.data.gson.GsonAccessAuditSettings;
import com.drarovo.sdk.data.gson.GsonAccessFields;
import com.drarovo.sdk.data.gson.GsonAccessObject;
import com.drarovo.sdk.data.gson.GsonAction;
import com.drarovo.sdk.data.gson.GsonActionField;
import com.drarovo.sdk.data.gson.GsonActionObject;
import com.drarovo.sdk.data.gson.GsonActionObjectTotal;
import com.drarovo.sdk.data.gson.GsonActions;
import com.drarovo.sdk.data.gson.GsonAllSettings;
import com.drarovo.sdk.data.gson.GsonAppreciationData;
import com.drarovo.sdk.data.gson.GsonAppreciationDatas;
import com.drarovo.sdk.data.gson.GsonAttachedToObject;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.data.gson.GsonAttachmentPermission;
import com.drarovo.sdk.data.gson.GsonAttachments;
import com.drarovo.sdk.data.gson.GsonAudit;
import com.drarovo.sdk.data.gson.GsonAuditEntries;
import com.drarovo.sdk.data.gson.GsonAuditEntry;
import com.drarovo.sdk.data.gson.GsonAudits;
import com.drarovo.sdk.data.gson.GsonCanArchivePermission;
import com.drarovo.sdk.data.gson.GsonCompanySettings;
import com.drarovo.sdk.data.gson.GsonCurrency;
import com.drarovo.sdk.data.gson.GsonDefaultAttachment;
import com.drarovo.sdk.data.gson.GsonDepreciationData;
import com.drarovo.sdk.data.gson.GsonDepreciationDatas;
import com.drarovo.sdk.data.gson.GsonDepreciationFormField;
import com.drarovo.sdk.data.gson.GsonEntities;
import com.drarovo.sdk.data.gson.GsonEntity;
import com.drarovo.sdk.data.gson.GsonEntityAction;
import com.drarovo.sdk.data.gson.GsonEntityEmbed;
import com.drarovo.sdk.data.gson.GsonEntityObject;
import com.drarovo.sdk.data.gson.GsonEntityObjectAuditHistories;
import com.drarovo.sdk.data.gson.GsonEntityObjectAuditHistory;
import com.drarovo.sdk.data.gson.GsonEntityObjectChange;
import com.drarovo.sdk.data.gson.GsonEntityObjectChanges;
import com.drarovo.sdk.data.gson.GsonEntityObjects;
import com.drarovo.sdk.data.gson.GsonField;
import com.drarovo.sdk.data.gson.GsonFolders;
import com.drarovo.sdk.data.gson.GsonLogo;
import com.drarovo.sdk.data.gson.GsonNotification;
import com.drarovo.sdk.data.gson.GsonNotifications;
import com.drarovo.sdk.data.gson.GsonPlanOption;
import com.drarovo.sdk.data.gson.GsonPlanOptions;
import com.drarovo.sdk.data.gson.GsonReport;
import com.drarovo.sdk.data.gson.GsonReports;
import com.drarovo.sdk.data.gson.GsonSettings;
import com.drarovo.sdk.data.gson.GsonStatus;
import com.drarovo.sdk.data.gson.GsonStatuses;
import com.drarovo.sdk.data.gson.GsonTag;
import com.drarovo.sdk.data.gson.GsonUser;
import com.drarovo.sdk.data.gson.GsonUserAccessRules;
import com.drarovo.sdk.data.gson.GsonUsers;
import com.drarovo.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members; the shown code never creates an instance of it.
 */
public class DraroVoMapper {

    /**
     * Builds the attachments of one kind for an action object. Each Attachment's entityObjectId is
     * the action object's id, not an entity object's id. NOTE selects the documents list. The
     * result is an empty list when the chosen list is null or attachmentType matches none of the
     * ATTACHEMENTS_TYPE values.
     */
    public static List<Attachment> getActionAttachements(GsonActionObject gObj, int attachmentType) {
        // All branches share one result list. A branch returns it as soon as its source list is
        // non-null; otherwise control leaves the switch and reaches the final return with the list
        // still empty.
        List<Attachment> attachements = new ArrayList<Attachment>();
        switch (attachmentType) {
            // Each case label must be a constant expression. The ATTACHEMENTS_TYPE fields qualify
            // because interface fields are implicitly static and final, with constant
            // initializers.
            case ATTACHEMENTS_TYPE.IMAGE:
                if (gObj.getImages() != null) {
                    for (GsonAttachment gAttach : gObj.getImages()) {
                        // gObj.getId() is the action object's id, so every Attachment built in
                        // this method points at the action object.
                        attachements.add(persistAttachment(gAttach, gObj.getId()));
                    }
                    return attachements;
                }
                break;
            case ATTACHEMENTS_TYPE.VIDEO:
                if (gObj.getVideos() != null) {
                    for (GsonAttachment gAttach : gObj.getVideos()) {
                        attachements.add(persistAttachment(gAttach, gObj.getId()));
                    }
                    return attachements;
                }
                break;
            case ATTACHEMENTS_TYPE.NOTE:
                if (gObj.getDocuments() != null) {
                    for (GsonAttachment gAttach : gObj.getDocuments()) {
                        attachements.add(persistAttachment(gAttach, gObj.getId()));
                    }
                    return attachements;
                }
                break;
            // Unlike the other cases, AUDIO returns in both branches instead of breaking, which
            // gives the same empty list when voice notes are null.
            case ATTACHEMENTS_TYPE.AUDIO:
                if (gObj.getVoiceNotes() != null) {
                    for (GsonAttachment gAttach : gObj.getVoiceNotes()) {
                        attachements.add(persistAttachment(gAttach, gObj.getId()));
                    }
                    return attachements;
                } else
                    return attachements;
        }
        // Reached for an unmatched attachmentType such as 0 or 5. Also reached after the break of
        // an IMAGE, VIDEO or NOTE case whose source list was null.
        return attachements;
    }

    /**
     * Flattens a map of category name to access objects into one list. For example, {"a": [x, y],
     * "b": [z]} gives three AccessObjectFields, the first two with categoryName "a". Order follows
     * the map's keySet iteration, and a null map yields an empty list.
     */
    private static List<AccessObjectField> persistAccessRuleFields(GsonAccessFields gAccessFields) {
        List<AccessObjectField> list = new ArrayList<AccessObjectField>();
        if (gAccessFields != null) {
            for (String categoryName : gAccessFields.keySet()) {
                for (GsonAccessObject gAcObj : gAccessFields.get(categoryName)) {
                    AccessObjectField acObj = new AccessObjectField();
                    // dbId is the wall-clock time in milliseconds when the item is mapped, not a
                    // sequence number.
                    acObj.setDbId(System.currentTimeMillis());
                    acObj.setId(gAcObj.getId());
                    acObj.setKey(gAcObj.getKey());
                    acObj.setCategoryName(categoryName);
                    acObj.setOrder(gAcObj.getOrder());
                    list.add(acObj);
                }
            }
        }
        return list;
    }

    /**
     * Copies one GsonAction into an Action, including its nested action fields, each of which goes
     * through persistActionField.
     */
    private static Action persistAction(GsonAction gAction) {
        Action action = new Action();
        action.setDbId(System.currentTimeMillis());
        action.setPerform_on_not_returned(gAction.getPerformOnNotReturned());
        action.setName(gAction.getName());
        // A null or empty action type both become the empty string, so the stored value is never
        // null.
        if (gAction.getActionTypeNew() != null && !gAction.getActionTypeNew().isEmpty())
            action.setActionTypeNew(gAction.getActionTypeNew());
        else
            action.setActionTypeNew("");
        action.setChangeReturnName(gAction.getChangeReturnName());
        action.setExtraCallsFromGson(gAction.getExtraCalls());
        action.setReturnName(gAction.getReturnName());
        action.setEntityId(gAction.getEntityId());
        action.setFilterBy(gAction.getFilter_by_object_field());
        action.setFilterByStatus(gAction.getFilter_by_status());
        action.setIcon(gAction.getIcon());
        action.setShow_on_all_objects(gAction.getShow_on_all_objects());
        action.setId(gAction.getId());
        action.setIsAutoReturnable(gAction.getIsAutoReturnable());
        action.setIsReturnable(gAction.getIsReturnable());
        action.setKey(gAction.getKey());
        action.setTrackGps(gAction.getTrackGps());
        action.setAllowAttachmentOnOpen(gAction.getAllowAttachmentOnOpen());
        action.setEntityEmbedId(gAction.getEntityEmbedId());
        action.setAllowAttachmentOnReturn(gAction.getAllowAttachmentOnReturn());
        action.setCreatingEntityObjects(gAction.getCreatingEntityObjects());
        action.setIdEntityCreatedFromAction(gAction.getIdEntityCreatedFromAction());
        action.setOnMobilePerformGroupActionBeforeScanRecords(gAction.getgOnMobilePerformGroupActionBeforeScanRecords());
        action.setOnMobilePopulatingVariableFields(gAction.getgOnMobilePopulatingVariableFields());
        // The linked action is copied only when present, so otherwise Action keeps its default.
        if (gAction.getLinkedAction() != null)
            action.setLinkedAction(gAction.getLinkedAction());

        if (gAction.getLinkedAction() != null)
            action.setLinkedAction(gAction.getLinkedAction());

        action.setWillChangeObject(gAction.getWillChangeObject());
        action.setChangeEntityObjectField(gAction.getChangeEntityObjectField());

        // A null field list from the server gives the Action an empty list rather than null.
        List<GsonActionField> gActionFields = gAction.getActionFields();
        List<ActionField> actionFields = new ArrayList<ActionField>();
        if (gActionFields != null) {
            for (GsonActionField gActionField : gActionFields) {
                actionFields.add(persistActionField(gActionField));
            }
        }
        action.setActionFields(actionFields);
        return action;
    }

    /**
     * Builds a new ActionField from the Gson field and is called once per field by persistAction.
     * Nothing here checks for null, so gActionField must be non-null.
     */
    private static ActionField persistActionField(GsonActionField gActionField) {
        ActionField field = new ActionField();
        field.setDelimiter(gActionField.getDelimiter());
        field.setFilteredByDameValueForFieldWithId(gActionField.getFilteredByDameValueForFieldWithId());
        field.setDescription(gActionField.getDescription());
        field.setDescription(gActionField.getDescription());
        field.setFiltered(gActionField.getIsFiltered());
        field.setExtraDetails(gActionField.getExtraDetails());
        field.setParentField(gActionField.getParentField());
        field.setIsEditabledReturn(gActionField.getIsEditabledReturn());
        field.setIsOpenField(gActionField.getIsOpenField());
        field.setIsRequiredReturn(gActionField.getIsRequiredReturn());
        field.setDbId(System.currentTimeMillis());
        field.setId(gActionField.getId());
        field.setIsEditable(gActionField.getIsEditable());
        field.setIsRequired(gActionField.getIsRequired());
        field.setIsReturnField(gActionField.getIsReturnField());
        field.setFilteredListIds(gActionField.getFilteredListIds());
        // List options, and the filter entity object ids set below, are stored in the form
        // produced by Utils.serialize, so readers of ActionField get them back in that form rather
        // than as lists.
        field.setListOptionsArray(Utils.serialize(gActionField.getListOptions()));
        field.setName(gActionField.getName());
        field.setShowOnAllFilterEntityObjects(gActionField.getShowOnAllFilterEntityObjects());
        field.setKey(gActionField.getKey());
        field.setShowOnFilterEntityObjectIdsArray(Utils.serialize(gActionField.getShowOnFilterEntityObjectIds()));
        field.setSourceEntityId(gActionField.getSourceEntityId());
        field.setType(gActionField.getType());
        field.setDisableMe(gActionField.getDisableMe());
        field.setVariableData(gActionField.isVariableData());
        field.setOrder(gActionField.getOrder());
        return field;
    }

    /**
     * Maps one action object together with its entity action and its attachment lists.
     * entityObjectId is used only as a fallback parent link when the Gson object carries none.
     */
    public static ActionObject persistActionObject(GsonActionObject gObj, String entityObjectId) {
        ActionObject actObj = new ActionObject();
        actObj.setLockDetails(gObj.getLockDetails());
        // persistEntityAction, further down, assigns this dbId again and then links the
        // EntityAction to the new value.
        actObj.setDbId(System.currentTimeMillis());
        actObj.setCanBeDeleted(gObj.getCanBeDeleted());
        actObj.setId(gObj.getId());
        actObj.setFieldValue(gObj);
        actObj.setReturned(gObj.getReturned());
        actObj.setCreatedAt(gObj.getCreatedAt());
        actObj.setUpdatedAt(gObj.getUpdatedAt());
        // Display name and value are copied only when non-null, so a missing value leaves
        // ActionObject's default in place.
        if (gObj.getDisplayFieldName() != null)
            actObj.setDisplayFieldName(gObj.getDisplayFieldName());

        if (gObj.getDisplayFieldValue() != null)
            actObj.setDisplayFieldValue(gObj.getDisplayFieldValue());

        // TextUtils.isEmpty treats null and "" alike. An object whose entityObjectId is "" takes
        // the caller's entityObjectId, while one carrying "42" keeps "42".
        if (!TextUtils.isEmpty(gObj.getEntityObjectId()))
            actObj.setEntityObjectId(gObj.getEntityObjectId());
        else
            actObj.setEntityObjectId(entityObjectId);

        // Must run after the dbId assignment above, because persistEntityAction reads
        // actObj.getDbId() to set the link.
        if (gObj.getEntityAction() != null)
            actObj.setEntityAction(persistEntityAction(gObj.getEntityAction(), actObj));

        // Each attachment kind goes into its own list. The null check skips the setter entirely,
        // so a missing kind leaves whatever ActionObject holds by default.
        if (gObj.getImages() != null)
            actObj.setImagesAttachements(getActionAttachements(gObj, DraroVoMapper.ATTACHEMENTS_TYPE.IMAGE));

        if (gObj.getVideos() != null)
            actObj.setVideosAttachments(getActionAttachements(gObj, DraroVoMapper.ATTACHEMENTS_TYPE.VIDEO));

        if (gObj.getDocuments() != null)
            actObj.setDocumentsAttachements(getActionAttachements(gObj, DraroVoMapper.ATTACHEMENTS_TYPE.NOTE));

        if (gObj.getVoiceNotes() != null)
            actObj.setVoiceAttachements(getActionAttachements(gObj, DraroVoMapper.ATTACHEMENTS_TYPE.AUDIO));
        return actObj;
    }

    /**
     * Builds the per-action totals for an entity object. Null entries in the source list are
     * skipped, and a null list gives an empty result.
     */
    private static List<ActionObjectTotal> persistActionObjects(List<GsonActionObjectTotal> gActObjects, String entityObjectId) {
        List<ActionObjectTotal> actObjects = new ArrayList<ActionObjectTotal>();
        if (gActObjects != null)
            for (GsonActionObjectTotal gAct : gActObjects) {
                if (gAct == null)
                    continue;
                ActionObjectTotal actTotal = new ActionObjectTotal();
                // Only the id and name of the entity action are copied. notReturned is set only
                // inside this branch, so a total without an entity action keeps
                // ActionObjectTotal's default count.
                if (gAct.getEntityAction() != null) {
                    EntityAction entAction = new EntityAction();
                    entAction.setId(gAct.getEntityAction().getId());
                    entAction.setName(gAct.getEntityAction().getName());
                    actTotal.setEntityAction(entAction);
                    actTotal.setNotReturned(gAct.getNotReturned());
                }
                actTotal.setCanCreateAnotherActionObject(gAct.getCanCreateAnotherActionObject());
                actTotal.setTotalObjects(gAct.getTotalObjects());
                actObjects.add(actTotal);
            }
        return actObjects;
    }

    /**
     * Maps every action in source order; a null collection gives an empty list.
     */
    public static List<Action> persistActions(GsonActions gActions) {
        List<Action> actions = new ArrayList<Action>();
        if (gActions != null) {
            for (GsonAction act : gActions)
                actions.add(persistAction(act));
        }
        return actions;
    }

    /**
     * Each settings section is mapped only when the server sent it, so absent sections stay unset
     * on AllSettings. A null argument yields an AllSettings with nothing set.
     */
    public static AllSettings persistAllSettings(GsonAllSettings gAllSettings) {
        AllSettings allSettings = new AllSettings();
        if (gAllSettings != null) {
            if (gAllSettings.getUserDetails() != null)
                allSettings.setUser(persistUser(gAllSettings.getUserDetails()));
            if (gAllSettings.getStorage() != null)
                allSettings.setStorage(persistStorage(gAllSettings.getStorage()));
            // Submenu entities live on the outer GsonAllSettings, so they are handed to
            // persistSettings alongside the inner settings.
            if (gAllSettings.getSettings() != null)
                allSettings.setSettings(persistSettings(gAllSettings.getSettings(), gAllSettings.getSubmenuEntities()));
            if (gAllSettings.getCompanySettings() != null)
                allSettings.setCompanySettings(persistCompanySettings(gAllSettings.getCompanySettings()));
            // These null guards also serve persistDepreciationFormFields and
            // persistAppreciationFormFields, which iterate their list without checking it.
            if (gAllSettings.getDepreciationFormFields() != null)
                allSettings.setCustomDepreciationFormFieldList(persistDepreciationFormFields(gAllSettings.getDepreciationFormFields()));
            if (gAllSettings.getUserAccessRules() != null)
                allSettings.settUserAccessRuleList(persistUserAccessRules(gAllSettings.getUserAccessRules()));
            if (gAllSettings.getAppreciationFormFields() != null)
                allSettings.setAppreciationFormFields(persistAppreciationFormFields(gAllSettings.getAppreciationFormFields()));
            // Action permissions are stored as received, without mapping.
            if (gAllSettings.getActionsPermissions() != null)
                allSettings.setActionPermissions(gAllSettings.getActionsPermissions());
        }
        return allSettings;
    }

    /**
     * Copies each appreciation row into an AppreciationData through its constructor, keeping
     * source order. Null input gives an empty list.
     */
    public static List<AppreciationData> persistAppreciationData(GsonAppreciationDatas gAppreciationDatas) {
        List<AppreciationData> dataList = new ArrayList<AppreciationData>();
        if (gAppreciationDatas != null) {
            for (GsonAppreciationData gData : gAppreciationDatas) {
                dataList.add(new AppreciationData(
                        gData.getPeriod(),
                        gData.getPeriodEndDate(),
                        gData.getAnnuallyPercent(),
                        gData.getAppreciationForPeriod(),
                        gData.getAccumulatedAppreciation(),
                        gData.getNewValue()
                ));
            }
        }
        return dataList;
    }

    /**
     * Appreciation form fields reuse the depreciation field type and mapper, so both share one
     * field shape. The list must be non-null; persistAllSettings checks this before calling.
     */
    private static List<DepreciationFormField> persistAppreciationFormFields(List<GsonDepreciationFormField> gFields) {
        List<DepreciationFormField> fields = new ArrayList<DepreciationFormField>();
        for (GsonDepreciationFormField gField : gFields)
            fields.add(persistDepreciationFormField(gField));
        return fields;
    }

    /**
     * Maps one attached-to reference, giving it its own timestamp dbId.
     */
    private static AttachedToObject persistAttachedToObject(GsonAttachedToObject gAttToObj) {
        AttachedToObject attObj = new AttachedToObject();
        attObj.setDbId(System.currentTimeMillis());
        attObj.setId(gAttToObj.getId());
        attObj.setEntityId(gAttToObj.getEntityId());
        attObj.setDisplayName(gAttToObj.getDisplayName());
        return attObj;
    }

    /**
     * Null input gives an empty list, so every Attachment gets a non-null attached-to list from
     * persistAttachment.
     */
    private static List<AttachedToObject> persistAttachedToObjects(List<GsonAttachedToObject> gAttachedToObjects) {
        List<AttachedToObject> attachedToObjects = new ArrayList<AttachedToObject>();
        if (gAttachedToObjects != null) {
            for (GsonAttachedToObject gAttToObj : gAttachedToObjects) {
                attachedToObjects.add(persistAttachedToObject(gAttToObj));
            }
        }
        return attachedToObjects;
    }

    /**
     * entityObjectId is whatever the caller passes. It can be an entity object's id, an action
     * object's id from getActionAttachements, or null for the standalone attachments built by
     * persistAttachments(GsonAttachments, List).
     */
    public static Attachment persistAttachment(GsonAttachment gAttach, String entityObjectId) {
        Attachment atach = new Attachment();
        atach.setDbId(System.currentTimeMillis());
        atach.setEntityObjectId(entityObjectId);
        atach.setId(gAttach.getId());
        atach.setLarge(gAttach.getLarge());
        atach.setMedium(gAttach.getMedium());
        atach.setShareUrl(gAttach.getShareUrl());
        atach.setThumb(gAttach.getThumb());
        atach.setType(gAttach.getType());
        atach.setUrl(gAttach.getUrl());
        atach.setName(gAttach.getName());
        // persistTags and persistAttachedToObjects both return empty lists for null input, so
        // these setters never receive null.
        atach.setCustomTags(persistTags(gAttach.getTags()));
        atach.setCustomAttachedToObjectList(persistAttachedToObjects(gAttach.getAttachedToObjects()));
        return atach;
    }

    /**
     * Flattens all four attachment kinds of an entity object into one list, in the order images,
     * videos, documents, voice notes. Each entry's kind can only be told from its type field, and
     * every entry is linked to the entity object's server id.
     */
    private static List<Attachment> persistAttachments(GsonEntityObject gEntObject) {
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (gEntObject.getImages() != null) {
            for (GsonAttachment gAttach : gEntObject.getImages()) {
                attachments.add(persistAttachment(gAttach, gEntObject.getId()));
            }
        }
        if (gEntObject.getVideos() != null) {
            for (GsonAttachment gAttach : gEntObject.getVideos()) {
                attachments.add(persistAttachment(gAttach, gEntObject.getId()));
            }
        }
        if (gEntObject.getDocuments() != null) {
            for (GsonAttachment gAttach : gEntObject.getDocuments()) {
                attachments.add(persistAttachment(gAttach, gEntObject.getId()));
            }
        }
        if (gEntObject.getVoiceNotes() != null) {
            for (GsonAttachment gAttach : gEntObject.getVoiceNotes()) {
                attachments.add(persistAttachment(gAttach, gEntObject.getId()));
            }
        }

        return attachments;
    }

    /**
     * Maps one audit with its name, entity link, end date and object counts, giving it a timestamp
     * dbId.
     */
    public static Audit persistAudit(GsonAudit gAudit) {
        Audit aud = new Audit();
        aud.setDbId(System.currentTimeMillis());
        aud.setName(gAudit.getName());
        aud.setEntityId(gAudit.getEntityId());
        aud.setId(gAudit.getId());
        aud.setEndDate(gAudit.getEndDate());
        aud.setEntity_object_counts(gAudit.getEntity_object_counts());
        return aud;
    }

    /**
     * Null input gives an empty list; entries are mapped in order by persistAuditEntry.
     */
    public static List<AuditEntry> persistAuditEntries(GsonAuditEntries gAuditEntries) {
        List<AuditEntry> list = new ArrayList<AuditEntry>();
        if (gAuditEntries != null) {
            for (GsonAuditEntry gAudit : gAuditEntries) {
                list.add(persistAuditEntry(gAudit));
            }
        }
        return list;
    }

    public static AuditEntry persistAuditEntry(GsonAuditEntry gAudit) {
        AuditEntry aud = new AuditEntry();
        aud.setDbId(System.currentTimeMillis());
        // Audit fields are read from the wrapper's public fields member, and only when the wrapper
        // is present.
        if (gAudit.getFields() != null)
            aud.setAuditFields(gAudit.getFields().fields);
        aud.setNot_audited_objects(gAudit.getNot_audited_objects());
        aud.setAuditId(gAudit.getAuditId());
        aud.setGpsMessage(gAudit.getGpsMessage());
        aud.setId(gAudit.getId());
        aud.setLatitude(gAudit.getLatitude());
        aud.setLongitude(gAudit.getLongitude());
        aud.setObjectId(gAudit.getObjectId());
        aud.setObjectVersionIds(gAudit.getObjectVersionIds());
        aud.setScannedAt(gAudit.getScannedAt());
        aud.setUserId(gAudit.getUserId());
        aud.setZip(gAudit.getZip());
        return aud;
    }

    /**
     * Null input gives an empty list; each audit is mapped by persistAudit in source order.
     */
    public static List<Audit> persistAudits(GsonAudits gAudits) {
        List<Audit> audits = new ArrayList<Audit>();
        if (gAudits != null) {
            for (GsonAudit gAudit : gAudits) {
                audits.add(persistAudit(gAudit));
            }
        }
        return audits;
    }

    /**
     * No mapping takes place: the wrapper's list is returned as is. A null wrapper gives null
     * instead of an empty list, so callers must check for null.
     */
    public static List<CalendarObject> persistCalendarObjects(CalendarObjects gCalendarObjects) {
        if (gCalendarObjects != null)
            return gCalendarObjects.getObjects();
        else
            return null;
    }

    /**
     * Copies the company contact details. The argument is dereferenced directly;
     * persistAllSettings checks it for null before calling.
     */
    private static CompanySettings persistCompanySettings(GsonCompanySettings gCompanySettings) {
        CompanySettings cSettings = new CompanySettings();
        cSettings.setDbId(System.currentTimeMillis());
        cSettings.setAddress(gCompanySettings.getAddress());
        cSettings.setCity(gCompanySettings.getCity());
        cSettings.setCompanyName(gCompanySettings.getCompanyName());
        cSettings.setCountry(gCompanySettings.getCountry());
        cSettings.setEmail(gCompanySettings.getEmail());
        cSettings.setId(gCompanySettings.getId());
        cSettings.setPhone(gCompanySettings.getPhone());
        cSettings.setPrimaryContact(gCompanySettings.getPrimaryContact());
        cSettings.setState(gCompanySettings.getState());
        cSettings.setZip(gCompanySettings.getZip());
        return cSettings;
    }

    /**
     * gCurrency is dereferenced directly, so it must be non-null.
     */
    private static Currency persistCurrency(GsonCurrency gCurrency) {
        Currency currency = new Currency();
        currency.setDbId(System.currentTimeMillis());
        currency.setName(gCurrency.getName());
        currency.setSymbol(gCurrency.getSymbol());
        return currency;
    }

    /**
     * The parent link uses entityObject.getDbId(), the local timestamp id, not the server id. The
     * entity object's dbId must therefore already be set; persistEntityObject sets it first.
     */
    private static DefaultAttachment persistDefaultAttachment(GsonDefaultAttachment gObj, EntityObject entityObject) {
        DefaultAttachment d = new DefaultAttachment();
        d.setDbId(System.currentTimeMillis());
        d.setId(gObj.getId());
        d.setEntityObjectId(entityObject.getDbId());
        d.setLarge(gObj.getLarge());
        d.setMedium(gObj.getMedium());
        d.setShareUrl(gObj.getShareUrl());
        d.setThumb(gObj.getThumb());
        d.setType(gObj.getType());
        d.setUrl(gObj.getUrl());
        return d;
    }

    /**
     * Builds one DepreciationData per period, keeping the order sent. Null input gives an empty
     * list.
     */
    public static List<DepreciationData> persistDepreciationData(GsonDepreciationDatas gdd) {
        List<DepreciationData> list = new ArrayList<DepreciationData>();
        if (gdd != null) {
            for (GsonDepreciationData gepData : gdd) {
                list.add(new DepreciationData(gepData.getPeriod(),
                                gepData.getPeriodDate(),
                                gepData.getAccumulatedDepreciation(),
                                gepData.getDepreciationExpense(),
                                gepData.getBookValue()
                        )
                );
            }
        }
        return list;
    }

    /**
     * Shared by depreciation and appreciation form fields. Only the required flag, filter flag,
     * key, name and type are carried over.
     */
    private static DepreciationFormField persistDepreciationFormField(GsonDepreciationFormField gField) {
        DepreciationFormField field = new DepreciationFormField();
        field.setDbId(System.currentTimeMillis());
        field.setIsRequired(gField.getIsRequired());
        field.setFiltered(gField.getIsFiltered());
        field.setKey(gField.getKey());
        field.setName(gField.getName());
        field.setType(gField.getType());
        return field;
    }

    /**
     * Iterates gFields without a null check; persistAllSettings calls it only when the list is
     * present.
     */
    private static List<DepreciationFormField> persistDepreciationFormFields(List<GsonDepreciationFormField> gFields) {
        List<DepreciationFormField> fields = new ArrayList<DepreciationFormField>();
        for (GsonDepreciationFormField gField : gFields)
            fields.add(persistDepreciationFormField(gField));
        return fields;
    }

    /**
     * gEntities is read without a null check, and its size sets the list's initial capacity.
     * Entities keep source order.
     */
    public static List<Entity> persistEntities(GsonEntities gEntities) {
        List<Entity> entities = new ArrayList<Entity>(gEntities.size());
        for (GsonEntity gEntity : gEntities) {
            entities.add(persistEntity(gEntity));
        }
        return entities;
    }

    /**
     * Maps an entity definition with its fields and embeds. Each GsonField goes through
     * persistField, and each embed through persistEntityEmbedded, which maps its own fields the
     * same way.
     */
    public static Entity persistEntity(GsonEntity gEntity) {

        Entity entity = new Entity();
        entity.setDefaultStatus(gEntity.getDefaultStatus());
        entity.setDbId(System.currentTimeMillis());
        // Allowed attachments are stored in the form produced by Utils.serialize.
        entity.setAllowedAttachmentsList(Utils.serialize(gEntity.getAllowedAttachments()));
        entity.setTrackGps(gEntity.getTrackGps());
        entity.setFilterFieldsBy(gEntity.getFilterFieldsBy());
        entity.setIcon(gEntity.getIcon());
        entity.setId(gEntity.getId());
        entity.setEntityBillable(gEntity.getEntityBillable());
        entity.setKey(gEntity.getKey());
        entity.setListFields(gEntity.getListFields());
        entity.setLinkedEntities(gEntity.getLinkedEntities());
        entity.setAsociatedEntities(gEntity.getAssociatedEntities());
        entity.setName(gEntity.getName());
        entity.setRequireCommentOnDelete(gEntity.getRequireCommentOnDelete());
        List<GsonField> gFields = gEntity.getFields();
        List<Field> fields = new ArrayList<Field>();
        if (gFields != null) {
            for (GsonField gField : gFields) {
                fields.add(persistField(gField));
            }
        }
        // The field list is always set, and is empty when the server sent no fields.
        entity.setCustomFields(fields);
        entity.setShowAssociatedGroups(gEntity.getShowAssociatedGroups());
        entity.setShowLinkedGroups(gEntity.getShowLinkedGroups());
        // Embeds are set only when present, so an entity without embeds keeps Entity's default.
        if (gEntity.getEntityEmbeds() != null) {
            List<EntityEmbed> embeds = new ArrayList<EntityEmbed>();
            for (GsonEntityEmbed gEmb : gEntity.getEntityEmbeds()) {
                embeds.add(persistEntityEmbedded(gEmb));
            }
            entity.setEntityEmbeds(embeds);
        }
        return entity;
    }

    /**
     * Besides building the EntityAction, this assigns actObj's dbId the current time again and
     * then links entAct to that value. The link therefore matches the action object's dbId as it
     * stands after this call.
     */
    private static EntityAction persistEntityAction(GsonEntityAction gObj, ActionObject actObj) {
        EntityAction entAct = new EntityAction();
        actObj.setDbId(System.currentTimeMillis());
        entAct.setId(gObj.getId());
        entAct.setName(gObj.getName());
        entAct.setActionObjectId(actObj.getDbId());
        return entAct;
    }

    /**
     * Copies the embed's metadata and maps its fields; a null field list gives an empty list.
     */
    private static EntityEmbed persistEntityEmbedded(GsonEntityEmbed gEmbedded) {
        EntityEmbed embedded = new EntityEmbed();
        embedded.setBaseEntityId(gEmbedded.getBaseEntityId());
        embedded.setEmbeddedGroup(gEmbedded.getIsEmbeddedGroup());
        embedded.setEmbeddedList(gEmbedded.getIsEmbeddedList());
        embedded.setId(gEmbedded.getId());
        embedded.setLabel(gEmbedded.getLabel());
        embedded.setListFields(gEmbedded.getListFields());
        List<GsonField> gFields = gEmbedded.getFields();
        List<Field> fields = new ArrayList<Field>();
        if (gFields != null) {
            for (GsonField gField : gFields) {
                fields.add(persistField(gField));
            }
        }
        embedded.setFields(fields);
        return embedded;
    }

    /**
     * Maps one entity object with its tags, default attachment, action totals and all attachments.
     * A non-empty entityId argument overrides the object's own entityId. For example, "7" wins
     * over a payload value of "9", while null or "" keeps "9".
     */
    public static EntityObject persistEntityObject(String entityId, GsonEntityObject gEntityObject) {

        EntityObject entityObject = new EntityObject();
        // Set first because persistDefaultAttachment, below, links through this dbId.
        entityObject.setDbId(System.currentTimeMillis());
        entityObject.setId(gEntityObject.getId());
        if(TextUtils.isEmpty(entityId))
            entityObject.setEntityId(gEntityObject.getEntityId());
        else
            entityObject.setEntityId(entityId);
        entityObject.setFieldValue(gEntityObject);
        entityObject.setShareUrl(gEntityObject.getShareUrl());
        entityObject.setDisplayName(gEntityObject.getDisplayName());
        entityObject.setDisplayNameSecondary(gEntityObject.getDisplayNameSecondary());
        entityObject.setIsLocked(gEntityObject.isLocked());
        entityObject.setArchived(gEntityObject.isArchived());
        entityObject.setEditable(gEntityObject.isEditable());
        entityObject.setDeletable(gEntityObject.isDeletable());
        // GPS coordinates and lock details are copied only when present, leaving EntityObject's
        // defaults otherwise.
        if (gEntityObject.getGpsCoordinates() != null)
            entityObject.setLastGpsCoordinates(gEntityObject.getGpsCoordinates());
        if (gEntityObject.getLockDetails() != null)
            entityObject.setLockedDetails(gEntityObject.getLockDetails());
        entityObject.setCreatedAt(gEntityObject.getCreatedAt());
        entityObject.setUpdatedAt(gEntityObject.getUpdatedAt());
        entityObject.setTags(persistTags(gEntityObject.getTags()));

        if (gEntityObject.getDefaultAttachment() != null)
            entityObject.setDefaultAttachment(persistDefaultAttachment(gEntityObject.getDefaultAttachment(), entityObject));

        // Action totals are mapped only when the server sent them; otherwise the setter is not
        // called.
        if (gEntityObject.getActionObjectTotals() != null)
            entityObject.setActionObjectTotalList(persistActionObjects(gEntityObject.getActionObjectTotals(), entityObject.getId()));


        // Attachments are always set; the private persistAttachments returns an empty list when
        // the object has none.
        entityObject.setCustomAttachmentList(persistAttachments(gEntityObject));

        return entityObject;
    }

    /**
     * Copies each history entry into an EntityObjectAuditHistory through its constructor. Null
     * input gives an empty list.
     */
    public static List<EntityObjectAuditHistory> persistEntityObjectAuditHistories(GsonEntityObjectAuditHistories histories) {
        List<EntityObjectAuditHistory> hist = new ArrayList<EntityObjectAuditHistory>();

        if (histories != null) {
            for (GsonEntityObjectAuditHistory h : histories.getGsonEntityObjectAuditHistories()) {
                hist.add(new EntityObjectAuditHistory(
                        h.getAuditName(),
                        h.getUserName(),
                        h.getScannedCode(),
                        h.getLongitude(),
                        h.getLatitude(),
                        h.getDate(),
                        h.getFields()
                ));
            }
        }
        return hist;
    }

    /**
     * Copies one change record into the DTO constructor: field, action, entity, time, old value,
     * new value and author.
     */
    private static EntityObjectChange persistEntityObjectChange(String entityObjectId, GsonEntityObjectChange change) {
        return new EntityObjectChange(
                change.getField(),
                change.getAction(),
                change.getEntity(),
                change.getChangeAt(),
                change.getChangeFrom(),
                change.getChangeTo(),
                change.getChangeBy()
        );
    }

    /**
     * Null input gives an empty list; changes keep the order received.
     */
    public static List<EntityObjectChange> persistEntityObjectChanges(GsonEntityObjectChanges changes, String objectId) {
        List<EntityObjectChange> changesList = new ArrayList<EntityObjectChange>();
        if (changes != null) {
            for (GsonEntityObjectChange change : changes)
                changesList.add(persistEntityObjectChange(objectId, change));
        }
        return changesList;
    }

    /**
     * A null wrapper, or a wrapper without an objects list, yields an empty list. entityId is
     * forwarded, so when non-empty it overrides each object's own entityId.
     */
    public static List<EntityObject> persistEntityObjects(GsonEntityObjects gEntityObjects, String entityId) {
        List<EntityObject> entityObjects = new ArrayList<EntityObject>();
        if (gEntityObjects != null && gEntityObjects.getObjects() != null) {
            for (GsonEntityObject gEntityObject : gEntityObjects.getObjects()) {
                entityObjects.add(persistEntityObject(entityId, gEntityObject));
            }
        }
        return entityObjects;
    }

    /**
     * Keeps only the id and key of each access object. Null input gives an empty list.
     */
    private static List<EntityObjectForEntity> persistEntityObjectsForEntities(List<GsonAccessObject> gAccObjects) {
        List<EntityObjectForEntity> objects = new ArrayList<EntityObjectForEntity>();
        if (gAccObjects != null)
            for (GsonAccessObject gAccObj : gAccObjects) {
                EntityObjectForEntity entObj = new EntityObjectForEntity();
                entObj.setDbId(System.currentTimeMillis());
                entObj.setId(gAccObj.getId());
                entObj.setKey(gAccObj.getKey());
                objects.add(entObj);
            }
        return objects;
    }

    /**
     * Maps one entity field definition. List options and filter entity object ids are stored in
     * the form produced by Utils.serialize, while status ids and filtered list ids are passed as
     * received.
     */
    private static Field persistField(GsonField gField) {
        Field field = new Field();
        field.setExtraDetails(gField.getExtraDetails());
        field.setParentField(gField.getParentField());
        field.setDbId(System.currentTimeMillis());
        field.setName(gField.getName());
        field.setAditionalGroupFields(gField.getAdditionalGroupFields());
        field.setId(gField.getId());
        field.setKey(gField.getKey());
        field.setDelimiter(gField.getDelimiter());
        field.setSecondaryDefault(gField.getSecondaryDefault());
        field.setOnlyEmbedded(gField.getOnlyEmbedded());
        field.setDescription(gField.getDescription());
        field.setFiltered(gField.getIsFiltered());
        field.setIsDeleted(gField.getIsDeleted());
        field.setIsRequired(gField.getIsRequired());
        field.setFilteredListIds(gField.getFilteredListIds());
        field.setIsEntityDefault(gField.getIsEntityDefault());
        field.setIncludeInReplication(gField.getIncludeInReplication());
        field.setKeyboardType(gField.getKeyboardType());
        field.setListOptionsArray(Utils.serialize(gField.getListOptions()));
        field.setShowOnAllFilterEntityObjects(gField.getShowOnAllFilterEntityObjects());
        field.setShowOnFilterEntityObjectIdsArray(Utils.serialize(gField.getShowOnFilterEntityObjectIds()));
        field.setShowOnAllStatues(gField.getShowOnAllStatuses());
        field.setShowOnStatusIds(gField.getShowOnStatusIds());
        field.setSourceEntityId(gField.getSourceEntityId());
        field.setType(gField.getType());
        field.setOrder(gField.getOrder());
        field.setDisableMe(gField.getDisableMe());
        field.setReadonly(gField.getReadonly());
        field.setColor(gField.getColor());
        field.setColorCoding(gField.getColorCodings());
        field.setIsParentField(gField.getIsParentField());
        return field;
    }

    /**
     * Maps settings groups as full entities through persistEntity; the list must be non-null.
     */
    private static List<Entity> persistGroups(List<GsonEntity> gEntities) {
        List<Entity> entities = new ArrayList<Entity>();
        for (GsonEntity ent : gEntities) {
            entities.add(persistEntity(ent));
        }
        return entities;
    }

    /**
     * Wraps the logo URL, giving it a timestamp dbId.
     */
    private static Logo persistLogo(GsonLogo gLogo) {
        Logo logo = new Logo();
        logo.setDbId(System.currentTimeMillis());
        logo.setUrl(gLogo.getUrl());
        return logo;
    }

    /**
     * The date arrives as a string and is converted by Utils.parseDate before it is stored.
     */
    private static Notification persistNotification(GsonNotification gNotification) {
        Notification not = new Notification();
        not.setDbId(System.currentTimeMillis());
        not.setNotificationName(gNotification.getNotificationName());
        not.setDate(Utils.parseDate(gNotification.getDate()));
        not.setDescription(gNotification.getDescription());
        not.setIsRead(gNotification.getIsRead());
        not.setId(gNotification.getId());
        not.setAudit_id(gNotification.getAudit_id());
        not.setUnreadNotificationCount(gNotification.getUnreadNotificationsCount());
        not.setEntity(gNotification.getEntity());
        not.setObject_ids(gNotification.getObject_ids());
        return not;
    }

    /**
     * Null input gives an empty list; each notification is mapped by persistNotification.
     */
    public static List<Notification> persistNotifications(GsonNotifications gNotifications) {
        List<Notification> nots = new ArrayList<Notification>();
        if (gNotifications != null)
            for (GsonNotification gNot : gNotifications) {
                nots.add(persistNotification(gNot));
            }
        return nots;
    }

    /**
     * Keeps only the id and name of a plan option.
     */
    private static PlanOption persistPlanOption(GsonPlanOption gOption) {
        return new PlanOption(gOption.getId(), gOption.getName());
    }

    /**
     * Null input gives an empty list; options keep source order.
     */
    public static List<PlanOption> persistPlanOptions(GsonPlanOptions gPlanOptions) {
        List<PlanOption> options = new ArrayList<PlanOption>();
        if (gPlanOptions != null)
            for (GsonPlanOption gOption : gPlanOptions) {
                options.add(persistPlanOption(gOption));
            }
        return options;
    }

    /**
     * Builds each report from its id, name, output, type and entity id. Null input gives an empty
     * list.
     */
    public static List<Report> persistReports(GsonReports gReports) {
        List<Report> list = new ArrayList<Report>();
        if (gReports != null) {
            for (GsonReport gReport : gReports) {
                list.add(new Report(gReport.getId(), gReport.getName(), gReport.getOutput(), gReport.getType(), gReport.getEntityId()));
            }
        }

        return list;
    }

    /**
     * Maps the account-wide settings. Groups and currency go to persistGroups and persistCurrency,
     * which both dereference their argument, so both must be present in gSettings.
     */
    private static Settings persistSettings(GsonSettings gSettings, ArrayList<String> submenuEntities) {
        Settings settings = new Settings();
        settings.setDbId(System.currentTimeMillis());
        settings.setHistoricalCalendar(gSettings.getHistoricalCalendar());
        settings.setBoughtRecords(gSettings.getBoughtRecords());
        settings.setDbId(System.currentTimeMillis());
        settings.setBoughtUsers(gSettings.getBoughtUsers());
        settings.setUserFieldDisplayType(gSettings.getUserFieldDisplayType());
        settings.setDateFormat(gSettings.getDateFormat());
        settings.setDepreciationPeriod(gSettings.getDepreciationPeriod());
        settings.setAppreciationPeriod(gSettings.getAppreciationPeriod());
        settings.setTokenExpiresIn(gSettings.getTokenExpiresIn());
        settings.setLogo(gSettings.getLogo());
        settings.setSubmenuEntities(submenuEntities);
        settings.setGroups(persistGroups(gSettings.getGroups()));
        settings.setDepreciationEntities(gSettings.getDepreciationEntities());
        settings.setAppreciationEntities(gSettings.getAppreciationEntities());
        settings.setPlanOptionId(gSettings.getPlanOptionId());
        settings.setCanApplyPlanOption(gSettings.getCanApplyPlanOption());
        settings.setScanning(gSettings.getScanning());
        settings.setSocialIntegration(gSettings.getSocialIntegration());
        settings.setDisplayBarcode(gSettings.getDisplayBarcode());
        settings.setTimeFormat(gSettings.getTimeFormat());
        settings.setCurrency(persistCurrency(gSettings.getCurrency()));
        return settings;
    }

    /**
     * Maps one status with its entity link and order, giving it a timestamp dbId.
     */
    public static Status persistStatus(GsonStatus gStatus) {
        Status status = new Status();
        status.setDbId(System.currentTimeMillis());
        status.setName(gStatus.getName());
        status.setEntityId(gStatus.getEntityId());
        status.setId(gStatus.getId());
        status.setOrder(gStatus.getOrder());
        return status;
    }

    /**
     * Null input gives an empty list; statuses keep source order.
     */
    public static List<Status> persistStatuses(GsonStatuses gStatuses) {
        List<Status> statuses = new ArrayList<Status>();
        if (gStatuses != null)
            for (GsonStatus gStatuss : gStatuses) {
                statuses.add(persistStatus(gStatuss));
            }
        return statuses;
    }

    /**
     * Storage is already a DTO; this copies its three counters into a new instance instead of
     * returning the argument.
     */
    private static Storage persistStorage(Storage gStorage) {
        Storage storage = new Storage();
        storage.setMaxRecords(gStorage.getMaxRecords());
        storage.setUsedRecords(gStorage.getUsedRecords());
        storage.setUsedRecordsPercent(gStorage.getUsedRecordsPercent());
        return storage;
    }

    /**
     * Builds a Tag through its constructor from its position, size, message, owner ids, timestamps
     * and delete permission.
     */
    private static Tag persistTag(GsonTag gTag) {
        return new Tag(
                gTag.getId(),
                gTag.getX(),
                gTag.getY(),
                gTag.getWidth(),
                gTag.getHeight(),
                gTag.getMessage(),
                gTag.getAttachmentId(),
                gTag.getEntityObjectId(),
                gTag.getCreatedAt(),
                gTag.getUpdatedAt(),
                gTag.getCanDestroy()
        );
    }

    /**
     * Null input gives an empty list, so callers can store the result without checking it.
     */
    private static List<Tag> persistTags(List<GsonTag> gTags) {
        List<Tag> tags = new ArrayList<Tag>();
        if (gTags != null) {
            for (GsonTag gTag : gTags) {
                tags.add(persistTag(gTag));
            }
        }

        return tags;
    }

    /**
     * Maps a user. A null argument returns a User with no properties set, not even a dbId.
     */
    public static User persistUser(GsonUser gUser) {

        User user = new User();
        if (gUser == null) {
            return user;
        }
        user.setDbId(System.currentTimeMillis());
        user.setId(gUser.getId());
        user.setUnreadNotificationsCount(gUser.getUnreadNotificationsCount());
        user.setAccountId(gUser.getAccountId());
        user.setIsPasswordTemporary(gUser.getIsPasswordTemporary());
        user.setApiToken(gUser.getApiToken());
        user.setDefaultValues(gUser.getDefaultValues());
        // isAdmin is copied only when the server sent it, so an absent flag keeps User's default.
        if (gUser.getIsAdmin() != null)
            user.setIsAdmin(gUser.getIsAdmin());
        user.setCreatedAt(gUser.getCreatedAt());
        user.setAfterActionPerformDisplay(gUser.getAfterActionPerformDisplay());
        user.setEmail(gUser.getEmail());
        user.setFirstName(gUser.getFirstName());
        user.setFullName(gUser.getFullName());
        user.setIsActive(gUser.getIsActive());
        user.setLastName(gUser.getLastName());
        user.setPhone(gUser.getPhone());
        user.setPlanOptionId(gUser.getPlanOptionId());
        user.setProvider(gUser.getProvider());
        user.setSignInCount(gUser.getSignInCount());
        user.setTimezone(gUser.getTimezone());
        // The logo is mapped only when present.
        if (gUser.getLogo() != null)
            user.setLogo(persistLogo(gUser.getLogo()));
        user.setAllowPerformAuditOnMobile(gUser.getAllowPerformAuditOnMobile());
        user.setAllowToCreateAudit(gUser.getAllowToCreateAudit());
        return user;
    }

    /**
     * Turns each present permission section into a UserAccessRule tagged with its action string.
     * Rules are added in the order attachments, can_add, can_view, can_archive, can_edit,
     * mobile_access, can_delete, audit_settings, and absent sections add none, so the list holds
     * zero to eight rules. gAccRules must be non-null; persistAllSettings checks this.
     */
    private static List<UserAccessRule> persistUserAccessRules(GsonUserAccessRules gAccRules) {
        List<UserAccessRule> rules = new ArrayList<UserAccessRule>();
        GsonAttachmentPermission gAttach = gAccRules.getAttachments();
        if (gAttach != null) {
            UserAccessRule attach = new UserAccessRule();
            attach.setDbId(System.currentTimeMillis());
            attach.setAction("attachments");
            attach.setAttachementPermissions(gAttach);
            rules.add(attach);
        }

        // gAction is reused for can_add, can_view, can_edit and can_delete, each value read fresh
        // from gAccRules before its null check.
        GsonAccessAction gAction = gAccRules.getCanAdd();
        if (gAction != null) {
            UserAccessRule localAction = new UserAccessRule();
            localAction.setDbId(System.currentTimeMillis());
            localAction.setAction("can_add");
            localAction.setEntitySettings(Utils.serialize(gAction.getEntitySettings()));
            localAction.setEmbeddedEntities(gAction.getEmbeddedEntities());
            // The GPS restriction lives on the outer rules object and is copied into each of the
            // can_add, can_view, can_edit and can_delete rules.
            localAction.setAuditGpsRestriction(gAccRules.getAuditGpsRestriction());
            localAction.setEntityObjectsForEntities(persistEntityObjectsForEntities(gAction.getEntityObjectsForEntities()));
            localAction.setCustomFields(persistAccessRuleFields(gAction.getFields()));
            localAction.setAttachmentPermissionsData(gAction.getAttachmentsCan());
            rules.add(localAction);
        }

        gAction = gAccRules.getCanView();
        if (gAction != null) {
            UserAccessRule localAction = new UserAccessRule();
            localAction.setDbId(System.currentTimeMillis());
            localAction.setAction("can_view");
            localAction.setEmbeddedEntities(gAction.getEmbeddedEntities());
            // Only the can_view rule carries the asset count, captured GPS visibility, pages,
            // audit history, archived items, replication and audit option.
            localAction.setViewAssetCount(gAccRules.getViewTotalAssetsCount());
            localAction.setAbilityToSeeCapturedGps(gAccRules.getAbilityToSeeCapturedGps());
            localAction.setPages(gAction.getPages());
            localAction.setAuditHistory(gAction.getAudit_history());
            localAction.setArchivedItems(gAction.getArchivedItems());
            localAction.setAllowReplication(gAccRules.getAllowReplication());
            localAction.setAuditOption(gAccRules.getAuditOption());
            localAction.setEntitySettings(Utils.serialize(gAction.getEntitySettings()));
            localAction.setAuditGpsRestriction(gAccRules.getAuditGpsRestriction());
            localAction.setEntityObjectsForEntities(persistEntityObjectsForEntities(gAction.getEntityObjectsForEntities()));
            localAction.setAttachmentPermissionsData(gAction.getAttachmentsCan());
            localAction.setCustomFields(persistAccessRuleFields(gAction.getFields()));
            rules.add(localAction);
        }

        // The archive permission has its own type and supplies only the list of entities that can
        // be archived.
        GsonCanArchivePermission canArchivePer = gAccRules.getCanArchive();
        if (canArchivePer != null) {
            UserAccessRule canArchive = new UserAccessRule();
            canArchive.setDbId(System.currentTimeMillis());
            canArchive.setAction("can_archive");
            canArchive.setCanArchiveEntities(canArchivePer.getEntities());
            rules.add(canArchive);
        }

        gAction = gAccRules.getCanEdit();
        if (gAction != null) {
            UserAccessRule localAction = new UserAccessRule();
            localAction.setDbId(System.currentTimeMillis());
            localAction.setAction("can_edit");
            localAction.setEmbeddedEntities(gAction.getEmbeddedEntities());
            localAction.setAttachmentPermissionsData(gAction.getAttachmentsCan());
            localAction.setEntitySettings(Utils.serialize(gAction.getEntitySettings()));
            localAction.setAuditGpsRestriction(gAccRules.getAuditGpsRestriction());
            localAction.setEntityObjectsForEntities(persistEntityObjectsForEntities(gAction.getEntityObjectsForEntities()));
            localAction.setCustomFields(persistAccessRuleFields(gAction.getFields()));
            rules.add(localAction);
        }

        // Reads the mobile access map.
        HashMap<String, String> gAccRule = gAccRules.getMobileAccess();
        if (gAccRule != null) {
            UserAccessRule localAction = new UserAccessRule();
            localAction.setDbId(System.currentTimeMillis());
            localAction.setAction("mobile_access");
            localAction.setMobileAccessEntitiesPermissions(gAccRule);
            rules.add(localAction);
        }

        gAction = gAccRules.getCanDelete();
        if (gAction != null) {
            UserAccessRule localAction = new UserAccessRule();
            localAction.setDbId(System.currentTimeMillis());
            localAction.setAction("can_delete");
            localAction.setEmbeddedEntities(gAction.getEmbeddedEntities());
            localAction.setAttachmentPermissionsData(gAction.getAttachmentsCan());
            localAction.setEntitySettings(Utils.serialize(gAction.getEntitySettings()));
            localAction.setAuditGpsRestriction(gAccRules.getAuditGpsRestriction());
            localAction.setEntityObjectsForEntities(persistEntityObjectsForEntities(gAction.getEntityObjectsForEntities()));
            localAction.setCustomFields(persistAccessRuleFields(gAction.getFields()));
            rules.add(localAction);
        }


        // Audit settings add a rule that carries only the GPS option.
        GsonAccessAuditSettings auditSettings = gAccRules.getAuditSettings();
        if (auditSettings != null) {
            UserAccessRule accessRule = new UserAccessRule();
            accessRule.setAction("audit_settings");
            accessRule.setGpsOption(auditSettings.getGpsOption());
            rules.add(accessRule);
        }
        return rules;
    }

    /**
     * Unlike the other list mappers, a null or empty collection gives null, not an empty list. A
     * null element inside the collection becomes a blank User through persistUser.
     */
    public static List<User> persistUsers(GsonUsers gUsers) {
        if (gUsers == null || (gUsers.size() == 0))
            return null;
        List<User> users = new ArrayList<User>();
        for (GsonUser gUser : gUsers) {
            users.add(persistUser(gUser));
        }
        return users;
    }

    /**
     * Integer codes that select an attachment list in getActionAttachements. Interface fields are
     * implicitly public, static and final, so these work as switch case labels.
     */
    public interface ATTACHEMENTS_TYPE {

        public static int IMAGE = 1;
        public static int VIDEO = 2;
        public static int AUDIO = 3;
        public static int NOTE = 4;
    }

    /**
     * Builds a comma-separated run of len question marks. For example, len 3 gives "?,?,?", whose
     * length 5 equals len * 2 - 1, the builder's initial capacity. A len below 1 throws a
     * RuntimeException.
     */
    public static String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Builds a standalone attachment collection with no parent object, so each Attachment gets a
     * null entityObjectId. Entries are added in the order images, documents, videos, voice notes.
     * A null gAtt returns an Attachments with neither list nor folders set.
     */
    public static Attachments persistAttachments(GsonAttachments gAtt, List<GsonFolders> folders) {
        Attachments aAtt = new Attachments();
        if (gAtt != null) {
            List<Attachment> list = new ArrayList<Attachment>();
            aAtt.setCustomAttachmentList(list);
            if (gAtt.getImages() != null) {
                // Folders are attached only when images or videos are present, so a payload with
                // only documents or voice notes leaves folders unset.
                aAtt.setFolders(folders);
                for (GsonAttachment a : gAtt.getImages()) {
                    list.add(persistAttachment(a, null));
                }
            }
            if (gAtt.getDocuments() != null) {
                for (GsonAttachment a : gAtt.getDocuments()) {
                    list.add(persistAttachment(a, null));
                }
            }
            if (gAtt.getVideos() != null) {
                aAtt.setFolders(folders);
                for (GsonAttachment a : gAtt.getVideos()) {
                    list.add(persistAttachment(a, null));
                }
            }
            if (gAtt.getVoiceNotes() != null) {
                for (GsonAttachment a : gAtt.getVoiceNotes()) {
                    list.add(persistAttachment(a, null));
                }
            }
        }
        return aAtt;
    }

    /**
     * Joins the strings with commas and no spaces, so {"a", "b", "c"} gives "a,b,c". An empty
     * array gives null, a null array throws NullPointerException when its length is read, and
     * StringBuilder appends a null element as "null".
     */
    public static String arrayToCommaSeparatedValues(String[] array) {
        if (array.length > 0) {
            int arrayLength = array.length;
            // The initial capacity of arrayLength * 2 - 1 is only a sizing hint; the builder grows
            // when the elements are longer than one character.
            StringBuilder sb = new StringBuilder(arrayLength * 2 - 1);
            for (int i = 0; i < arrayLength; i++) {
                sb.append(array[i]);
                if (i < arrayLength - 1)
                    sb.append(",");
            }
            return sb.toString();
        }
        return null;
    }
}
