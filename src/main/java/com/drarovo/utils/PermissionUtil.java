/*
 * Answers permission questions for the signed-in account by reading the user access rules held in
 * the app settings. Most public checks fetch the rule list through getUserAccessRuleList and pick
 * the rules whose action string matches an EntityAction or ENTITY_ACCESS_RULE name, ignoring case.
 * They then look for an entity id or key, a field key, a page or an attachment type in that rule's
 * lists, and in many checks the first matching rule decides the answer. The field helpers turn
 * these answers into FieldPermissionLevel values on copied PermissionField objects. Nothing is
 * stored between calls; each check asks UiTemplateData for the rules again.
 */
package com.drarovo.utils;

import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.data.dao.AccessObjectField;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObjectForEntity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.UserAccessRule;
import com.drarovo.sdk.data.gson.AttachmentEntityPermission;
import com.drarovo.sdk.data.gson.GsonAttachmentPermissions;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil {


    /**
     * Compared, ignoring case, with a can_view rule's audit option in the one-argument
     * getAuditPermission.
     */
    private static final String AUDIT_ALLOW_PERMISSION_KEY = "allow_audit";

    /**
     * Returns true when the first can_delete rule that carries attachment data has a non-empty
     * list for the requested type; no entity id is matched against the list. Rules without
     * attachment data are skipped, so a later can_delete rule can still decide. For example, if
     * the first such rule has an image list of one entry and an empty video list, IMAGES gives
     * true and VIDEOS gives false, and no later rule is consulted.
     */
    public static boolean accountHasDeletePermissions(final ATTACHEMENT_PERMISSION_TYPE attType) {

        // A null or empty list, including the case where settings could not be read, means no
        // permission.
        List<UserAccessRule> rules = getUserAccessRuleList();

        if (CollectionUtils.isNullOrEmpty(rules)) {
            return false;
        }

        for (UserAccessRule rule : rules) {

            if (rule == null) {
                continue;
            }

            // EntityAction.CAN_DELETE.toString() is "CAN_DELETE", lowercased to "can_delete"; the
            // comparison ignores case either way.
            if (rule.getAction().equalsIgnoreCase(EntityAction.CAN_DELETE.toString().toLowerCase())) {

                if (rule.getAttachmentPermissionsData() == null) {
                    continue;
                }

                // Every branch returns, so only the first qualifying rule is consulted.
                switch (attType) {

                    case IMAGES:
                        return (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getImage()));
                    case VOICE_NOTES:
                        return (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getVoiceNote()));
                    case DOCUMENTS:
                        return (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getDocument()));
                    case VIDEOS:
                        return (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getVideo()));
                    default:
                        return false;
                }


            }
        }

        return false;
    }

    /**
     * True if any can_view rule with attachment data has a non-empty document list. Unlike the
     * delete check, the scan goes on to later can_view rules when a rule's list is empty.
     */
    public static boolean accountHasDocumentNotesPermissions() {
        List<UserAccessRule> rules = getUserAccessRuleList();

        if (CollectionUtils.isNullOrEmpty(rules)) {
            return false;
        }

        for (UserAccessRule rule : rules) {

            if (rule == null) {
                continue;
            }

            if (rule.getAction().equalsIgnoreCase(EntityAction.CAN_VIEW.toString().toLowerCase())) {

                if (rule.getAttachmentPermissionsData() == null) {
                    continue;
                }

                if (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getDocument())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as the document check, applied to the image lists of can_view rules.
     */
    public static boolean accountHasImagesPermissions() {
        List<UserAccessRule> rules = getUserAccessRuleList();

        if (CollectionUtils.isNullOrEmpty(rules)) {
            return false;
        }

        for (UserAccessRule rule : rules) {

            if (rule == null) {
                continue;
            }

            if (rule.getAction().equalsIgnoreCase(EntityAction.CAN_VIEW.toString().toLowerCase())) {

                if (rule.getAttachmentPermissionsData() == null) {
                    continue;
                }

                if (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getImage())) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Same scan as the document check, applied to the video lists of can_view rules.
     */
    public static boolean accountHasVideoNotesPermissions() {
        List<UserAccessRule> rules = getUserAccessRuleList();

        if (CollectionUtils.isNullOrEmpty(rules)) {
            return false;
        }

        for (UserAccessRule rule : rules) {

            if (rule == null) {
                continue;
            }

            if (rule.getAction().equalsIgnoreCase(EntityAction.CAN_VIEW.toString().toLowerCase())) {

                if (rule.getAttachmentPermissionsData() == null) {
                    continue;
                }

                if (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getVideo())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as the document check, applied to the voice-note lists of can_view rules.
     */
    public static boolean accountHasVoiceNotesPermissions() {

        List<UserAccessRule> rules = getUserAccessRuleList();

        if (CollectionUtils.isNullOrEmpty(rules)) {
            return false;
        }

        for (UserAccessRule rule : rules) {

            if (rule == null) {
                continue;
            }

            if (rule.getAction().equalsIgnoreCase(EntityAction.CAN_VIEW.toString().toLowerCase())) {
                if (rule.getAttachmentPermissionsData() == null) {
                    continue;
                }

                if (!CollectionUtils.isNullOrEmpty(rule.getAttachmentPermissionsData().getVoiceNote())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares entityId with each entry's id, ignoring case, and skips null entries and null ids.
     * A null or empty list gives false. getCanViewAttachementPermission matches on getKey instead
     * of getId.
     */
    private static boolean attachementHasPermission(List<? extends AttachmentEntityPermission> attachmentPermission, final String entityId) {
        if (attachmentPermission == null || attachmentPermission.isEmpty()) {
            return false;
        }


        for (AttachmentEntityPermission temp : attachmentPermission) {
            if (temp == null) {
                continue;
            }

            if (temp.getId() == null) {
                continue;
            }

            if (temp.getId().equalsIgnoreCase(entityId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the scanning flag from settings; any exception on the way, such as a missing
     * settings object, yields false.
     */
    public static boolean canAccountAmazonScan() {
        try {
            return UiTemplateData.getAllSettings().getSettings().getScanning();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * True when the can_add rule lists an entity object whose id equals entityKey; the
     * rule-matching details are in getEntityPermission.
     */
    public static boolean canAddEntity(final String entityKey) {
        return getEntityPermission(getUserAccessRuleList(), entityKey, EntityAction.CAN_ADD);
    }

    /**
     * True as soon as any entity known to EntityManager has image add permission. An invalid
     * session ends the scan, and the method returns false.
     */
    public static boolean canAddQuickPhoto() {

        try {

            for (Entity entity : EntityManager.getAllEntities()) {

                // Each call reads the rule list again, so the cost grows with the number of
                // entities times the number of rules.
                if (getAttachementPermission(entity.getId(), ATTACHEMENT_PERMISSION_TYPE.IMAGES, EntityAction.CAN_ADD)) {
                    return true;
                }
            }

        } catch (InvalidUserSessionException e) {
            // no valid session: no entities to check
        }

        return false;
    }

    /**
     * Same lookup as canAddEntity, against the can_delete rule.
     */
    public static boolean canDeleteEntity(final String entityKey) {
        return getEntityPermission(getUserAccessRuleList(), entityKey, EntityAction.CAN_DELETE);
    }

    /**
     * Same lookup as canAddEntity, against the can_edit rule.
     */
    public static boolean canEditEntity(final String entityKey) {
        return getEntityPermission(getUserAccessRuleList(), entityKey, EntityAction.CAN_EDIT);
    }

    /**
     * Only the first can_view rule is read; with no such rule the answer is false.
     */
    public static boolean canShowLastGpsCoordinates() {
        UserAccessRule rule = getEntityAccesRule(ENTITY_ACCESS_RULE.CAN_VIEW);
        return rule != null && rule.getAbilityToSeeCapturedGps();
    }


    /**
     * Converts the value to an entity key through EntityManager, then looks that key up in the
     * can_view rule's archived items. An invalid session is logged and treated as denied.
     */
    public static boolean canViewArchivedItems(final String entityKey) {
        try {
            return getArchivePermission(
                    getUserAccessRuleList(), EntityManager.getEntityKeyById(entityKey),
                    EntityAction.CAN_VIEW);
        } catch (InvalidUserSessionException e) {
            LogService.err("Permission Util", Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Same flow as canViewArchivedItems, but it checks the can_view rule's audit history list.
     */
    public static boolean canViewAudit(final String entityKey) {
        try {
            return getAuditPermission(getUserAccessRuleList(), EntityManager.getEntityKeyById(entityKey),
                    EntityAction.CAN_VIEW);
        } catch (InvalidUserSessionException e) {
            LogService.err("Permission Util", Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    /**
     * The value is compared, ignoring case, with the ids of the can_view rule's entity objects.
     */
    public static boolean canViewEntity(final String entityId) {
        return getEntityPermission(getUserAccessRuleList(), entityId, EntityAction.CAN_VIEW);
    }

    /**
     * Returns the asset-count flag of the first can_view rule, or false when there is none.
     */
    public static boolean canViewItemCount() {
        UserAccessRule rule = getEntityAccesRule(ENTITY_ACCESS_RULE.CAN_VIEW);
        return rule != null && rule.getViewAssetCount();
    }

    /**
     * Copies each input field into a new PermissionField and sets its level from the given rules
     * for categoryName. Edit wins over view. When neither matches, setPermission is not called and
     * the copy keeps whatever level the constructor gave it. The output has the same size and
     * order as the input; a null input list throws NullPointerException in the loop.
     */
    public static List<PermissionField> copyFilteredPermissioFields(List<PermissionField> inputFields, List<UserAccessRule> userAccessRuleList, String categoryName) {
        List<PermissionField> filteredFields = new ArrayList<>();

        for (PermissionField temp : inputFields) {

            // The setters below carry parent, filter, selection, colour and status-visibility data
            // onto the copy, alongside whatever the constructor copies.
            PermissionField field = new PermissionField(temp);
            field.setExtraDetails(temp.getExtraDetails());
            field.setParentId(temp.getParentId());
            field.setParent(temp.getParent());
            field.setFilteredListIds(temp.getFilteredListIds());
            field.setParentField(temp.getParentField());
            field.setAditionalGroupFields(temp.getAditionalGroupFields());
            field.setColor(temp.getColor());
            field.setSelected(temp.isSelected());
            field.setSelectedItems(temp.getSelectedItems());
            field.setSelectedValue(temp.getSelectedValue());
            field.setColorCoding(temp.getColorCoding());
            field.setShowOnAllStatues(temp.getShowOnAllStatuses());
            field.setShowOnStatusIds(temp.getShowOnStatusIds());

            if (isEntityFieldEditable(userAccessRuleList, categoryName, temp.getKey())) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_EDIT);
            } else if (isEntityFieldViewable(userAccessRuleList, categoryName, temp.getKey())) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
            }

            // A disabled field that is viewable is reduced to CAN_VIEW even if it was editable.
            // For example, a field listed under both can_edit and can_view with disableMe set ends
            // as CAN_VIEW, while a disabled field listed under neither stays unchanged.
            if (temp.getDisableMe() && isEntityFieldViewable(userAccessRuleList, categoryName, temp.getKey())) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
            }

            filteredFields.add(field);


        }

        return filteredFields;

    }

    /**
     * Among rules whose action matches, a rule with a null or empty archived list returns false at
     * once. A non-empty list that lacks the key lets the scan go on to a later matching rule, and
     * null keys are skipped.
     */
    private static boolean getArchivePermission(List<UserAccessRule> userAccessRulesList, String entityKey, EntityAction action) {


        if (userAccessRulesList == null || userAccessRulesList.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : userAccessRulesList) {

            if (rule == null) {
                continue;
            }

            if (action.toString().toLowerCase()
                    .equalsIgnoreCase(rule.getAction())) {

                List<String> archivedItems = rule.getArchivedItems();

                if (archivedItems == null || archivedItems.isEmpty()) {
                    return false;
                }

                for (String key : archivedItems) {
                    if (key == null) {
                        continue;
                    }

                    if (key.equalsIgnoreCase(entityKey)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * The first rule whose action matches decides: with no attachment data the answer is false,
     * otherwise the entity id is matched against that rule's list for the type. Every enum
     * constant has a case, so a matching rule always ends the loop; a null type throws
     * NullPointerException at the switch.
     */
    public static boolean getAttachementPermission(final String entityId,
                                                   final ATTACHEMENT_PERMISSION_TYPE type,
                                                   final EntityAction action) {

        List<UserAccessRule> ruleList = getUserAccessRuleList();

        if (ruleList == null || ruleList.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : ruleList) {

            if (rule == null) {
                continue;
            }

            if (action.toString().equalsIgnoreCase(rule.getAction())) {

                GsonAttachmentPermissions attachmentPermissionsObject = rule.getAttachmentPermissionsData();

                if (attachmentPermissionsObject == null) {
                    return false;
                }

                switch (type) {

                    case IMAGES:
                        return attachementHasPermission(attachmentPermissionsObject.getImage(), entityId);
                    case VOICE_NOTES:
                        return attachementHasPermission(attachmentPermissionsObject.getVoiceNote(), entityId);
                    case DOCUMENTS:
                        return attachementHasPermission(attachmentPermissionsObject.getDocument(), entityId);
                    case VIDEOS:
                        return attachementHasPermission(attachmentPermissionsObject.getVideo(), entityId);
                }

            }

        }
        return false;
    }

    /**
     * Maps the attachment type to the matching list on the data object, or returns null when that
     * object is null.
     */
    private static List<? extends AttachmentEntityPermission> getAttachementPermissionList(final ATTACHEMENT_PERMISSION_TYPE type,
                                                                                           GsonAttachmentPermissions attachmentPermissionsObject) {

        if (attachmentPermissionsObject == null) {
            return null;
        }

        switch (type) {
            case IMAGES:
                return attachmentPermissionsObject.getImage();
            case VOICE_NOTES:
                return attachmentPermissionsObject.getVoiceNote();
            case DOCUMENTS:
                return attachmentPermissionsObject.getDocument();
            case VIDEOS:
                return attachmentPermissionsObject.getVideo();

        }

        // The switch has no default, so this return is needed to compile even though all four
        // constants return above.
        return null;
    }

    /**
     * True if any can_view rule has an audit option equal to "allow_audit", ignoring case. This is
     * an account-wide check; the private overload below checks one entity key.
     */
    public static boolean getAuditPermission(List<UserAccessRule> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : list) {
            if (rule == null) {
                continue;
            } else {
                if (
                        rule.getAction().equalsIgnoreCase(EntityAction.CAN_VIEW.toString().toLowerCase()) &&
                                rule.getAuditOption() != null &&
                                rule.getAuditOption().equalsIgnoreCase(AUDIT_ALLOW_PERMISSION_KEY)) return true;
            }
        }

        return false;
    }

    /**
     * Looks through every can_archive rule (the literal matches ENTITY_ACCESS_RULE.CANN_ARCHIVE)
     * for entityId in its archivable list, ignoring case. Rules with a null list are skipped, and
     * the scan goes on through later rules instead of stopping at the first.
     */
    public static boolean getCanArchivePermission(final String entityId) {

        List<UserAccessRule> ruleList = getUserAccessRuleList();

        if (ruleList == null || ruleList.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : ruleList) {

            if (rule == null) {
                continue;
            }

            if ("can_archive".equalsIgnoreCase(rule.getAction())) {

                List<String> archivableEntitiesId = rule.getCanArchiveEntities();

                if (archivableEntitiesId == null) {
                    continue;
                }

                for (String _entityId : archivableEntitiesId) {
                    if (_entityId.equalsIgnoreCase(entityId)) {
                        return true;
                    }
                }

            }

        }
        return false;
    }

    /**
     * The first can_view rule decides, and missing data counts as unrestricted. If that rule has
     * no attachment data, or no list for the type, the answer is true; otherwise the entityId must
     * equal an entry key. For example, an image list holding the key "tools" gives true for
     * ("tools", IMAGES), false for ("cars", IMAGES), and true for VIDEOS when the video list is
     * null.
     */
    public static boolean getCanViewAttachementPermission(final String entityId, final ATTACHEMENT_PERMISSION_TYPE type) {
        List<UserAccessRule> ruleList = getUserAccessRuleList();

        if (ruleList == null || ruleList.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : ruleList) {

            if (rule == null) {
                continue;
            }

            if ("can_view".equalsIgnoreCase(rule.getAction())) {


                GsonAttachmentPermissions attachmentPermissionsObject = rule.getAttachmentPermissionsData();

                if (attachmentPermissionsObject == null) {
                    return true;
                }

                List<? extends AttachmentEntityPermission> attachementsList = PermissionUtil.getAttachementPermissionList(type, attachmentPermissionsObject);

                if (attachementsList == null) {
                    return true;
                }


                for (AttachmentEntityPermission attEntityPermission : attachementsList) {

                    if (attEntityPermission == null) {
                        continue;
                    }

                    if (attEntityPermission.getKey() == null) {
                        continue;
                    }

                    if (attEntityPermission.getKey().equalsIgnoreCase(entityId)) {
                        return true;
                    }
                }

                // A list that exists but does not contain the entity denies access, without
                // looking at later can_view rules.
                return false;
            }

        }

        return false;
    }

    /**
     * The first can_view rule decides through its map from entity id to type names. A null or
     * empty map allows everything; otherwise the entity's list must contain the type name. An
     * entity with no entry is denied.
     */
    public static boolean getCanViewPermission(final String entityId, final ATTACHEMENT_PERMISSION_TYPE type) {
        List<UserAccessRule> ruleList = getUserAccessRuleList();

        if (ruleList == null || ruleList.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : ruleList) {

            if (rule == null) {
                continue;
            }

            if ("can_view".equalsIgnoreCase(rule.getAction())) {

                HashMap<String, ArrayList<String>> canViewAttachemtEntitynsId = rule.getAttachementPermissions();

                if (canViewAttachemtEntitynsId == null || canViewAttachemtEntitynsId.isEmpty()) {
                    return true;
                }

                ArrayList<String> viewPErmissions = canViewAttachemtEntitynsId.get(entityId);

                if (viewPErmissions != null && viewPErmissions.size() > 0) {

                    for (String t : viewPErmissions) {
                        // type.toString() is the constant name, such as "VOICE_NOTES", so stored
                        // strings must match that spelling, ignoring case.
                        if (type.toString().equalsIgnoreCase(t)) {
                            return true;
                        }
                    }

                }

                return false;
            }

        }
        return false;
    }

    /**
     * Returns the entity objects of the first can_view rule, or null; no add or edit rule is
     * consulted.
     */
    public static List<EntityObjectForEntity> getEntitiesGroupsWithViewAndEditPermission() {
        return getEntityViewAndAddPermissionList(getUserAccessRuleList());
    }

    /**
     * Returns the same entity objects as the method above, through getEntityVIewPermissionList;
     * callers must handle null.
     */
    public static List<EntityObjectForEntity> getEntitiesGroupsWithViewPermission() {
        return getEntityVIewPermissionList(getUserAccessRuleList(), EntityAction.CAN_VIEW);
    }

    /**
     * Returns the first rule whose action equals ruleName, ignoring case. A null list, an empty
     * list or no match gives null.
     */
    private static UserAccessRule getEntityAccesRule(String ruleName) {
        List<UserAccessRule> rules = getUserAccessRuleList();

        if (rules == null) {
            return null;
        }

        for (UserAccessRule temp : rules) {
            if (temp == null) {
                continue;
            }

            if (temp.getAction().equalsIgnoreCase(ruleName)) {
                return temp;
            }
        }

        return null;
    }

    /**
     * Returns the keys of the fields in the given category, sorted by order. A null or empty input
     * throws a plain Exception. A single match is returned directly, without the id and order
     * filters. With several matches, fields with a null entry, an empty id or a null order are
     * dropped; no match gives an empty list.
     */
    public static List<String> getEntityFieldsOrder(List<AccessObjectField> allFields, String category) throws Exception {

        List<String> fieldsKeysFinal = new ArrayList<>();

        if (allFields == null || allFields.isEmpty()) {
            throw new Exception("null user access rules");
        }

        List<AccessObjectField> fields = new ArrayList<>();

        for (AccessObjectField temp : allFields) {

            if (temp.getCategoryName().equalsIgnoreCase(category)) fields.add(temp);

        }

        if (fields.size() == 1) {
            fieldsKeysFinal.add(fields.get(0).getKey());
            return fieldsKeysFinal;
        }

        List<AccessObjectField> sortedFields = new ArrayList<>();

        for (AccessObjectField temp : fields) {
            if (temp == null) {
                continue;
            }

            if (TextUtils.isEmpty(temp.getId())) {
                continue;
            }

            if (temp.getOrder() == null) {
                continue;
            }

            sortedFields.add(temp);

        }

        // Math.signum reduces the compareTo result to -1, 0 or 1. Collections.sort is stable, so
        // fields with equal order keep their input order.
        Collections.sort(sortedFields, new Comparator<AccessObjectField>() {
            @Override
            public int compare(AccessObjectField field1, AccessObjectField field2) {

                return (int) (Math.signum(field1.getOrder().compareTo(field2.getOrder())));
            }
        });

        for (int i = 0; i < sortedFields.size(); i++) {

            fieldsKeysFinal.add(sortedFields.get(i).getKey());
        }

        return fieldsKeysFinal;
    }

    /**
     * Starts from SHOW_LIST and converts the id to an entity key. It then looks that key up in the
     * mobile_access rule's map. A value of "scan", in any case, returns SCAN_ONLY. Any other
     * value, a missing key, a missing rule or any exception leaves SHOW_LIST; exceptions are
     * logged.
     */
    public static MOBILE_ENTITY_PERMISSION getEntityMobileAccessPermission(String entityKey) {

        MOBILE_ENTITY_PERMISSION permission = MOBILE_ENTITY_PERMISSION.SHOW_LIST;

        try {

            entityKey = EntityManager.getEntityKeyById(entityKey);

            UserAccessRule mobileAccessRule = getEntityAccesRule(ENTITY_ACCESS_RULE.MOBILE_ACCESS);

            if (mobileAccessRule != null && mobileAccessRule.getMobileAccessEntitiesPermissions() != null) {

                if (mobileAccessRule.getMobileAccessEntitiesPermissions().containsKey(entityKey)) {

                    if (mobileAccessRule.getMobileAccessEntitiesPermissions().get(entityKey).equalsIgnoreCase("scan")) {
                        return MOBILE_ENTITY_PERMISSION.SCAN_ONLY;
                    } else if (mobileAccessRule.getMobileAccessEntitiesPermissions().get(entityKey).equalsIgnoreCase("lsit")) {
                        permission = MOBILE_ENTITY_PERMISSION.SHOW_LIST;
                    }

                }

            }

        } catch (Exception e) {
            LogService.err("Permission Util", "Exception occured when trying to read list mobile acces" + e.getMessage());
        }


        return permission;
    }

    /**
     * A null key, or a null or empty rule list, gives false. Among rules whose action matches, one
     * without entity objects returns false at once. Otherwise the key is compared with the object
     * ids, ignoring case, and the scan goes on to later matching rules when it is not found.
     */
    private static boolean getEntityPermission(List<UserAccessRule> userAccessRuleList, String entityKey, EntityAction action) {

        if (entityKey == null || userAccessRuleList == null || userAccessRuleList.isEmpty()) {
            return false;
        }

        for (UserAccessRule temp : userAccessRuleList) {

            if (temp == null) {
                continue;
            }

            if (action.toString().toLowerCase().equalsIgnoreCase(temp.getAction())) {

                List<EntityObjectForEntity> objects = temp.getEntityObjectsForEntities();

                if (objects == null || objects.isEmpty()) {
                    return false;
                }

                for (EntityObjectForEntity object : objects) {
                    if (object == null) {
                        continue;
                    }

                    if (object.getId().equalsIgnoreCase(entityKey)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Returns the entity objects of the first rule whose action matches, which may themselves be
     * null; no match gives null.
     */
    private static List<EntityObjectForEntity> getEntityVIewPermissionList(List<UserAccessRule> userAccessRuleList, EntityAction action) {

        if (userAccessRuleList == null || userAccessRuleList.isEmpty()) {
            return null;
        }

        for (UserAccessRule temp : userAccessRuleList) {
            if (temp == null) {
                continue;
            }


            if (action.toString().toLowerCase().equalsIgnoreCase(temp.getAction())) {

                return temp.getEntityObjectsForEntities();

            }

        }

        return null;
    }

    /**
     * Returns the entity objects of the first can_view rule, with the same null results as
     * getEntityVIewPermissionList.
     */
    private static List<EntityObjectForEntity> getEntityViewAndAddPermissionList(List<UserAccessRule> userAccessRules) {
        List<EntityObjectForEntity> entities;

        if (userAccessRules == null || userAccessRules.isEmpty()) {
            return null;
        }

        for (UserAccessRule rule : userAccessRules) {
            if (EntityAction.CAN_VIEW.toString().toLowerCase().equalsIgnoreCase(rule.getAction())) {

                entities = rule.getEntityObjectsForEntities();

                return entities;

            }
        }
        return null;
    }

    /**
     * Among rules whose action matches, a rule with no fields returns false at once. Otherwise a
     * field must match both the category name and the key, ignoring case, and the scan goes on to
     * later matching rules when none does.
     */
    private static boolean getFieldPermission(List<UserAccessRule> userAccessRuleslist, String categoryName, String key, EntityAction action) {


        if (userAccessRuleslist == null || userAccessRuleslist.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : userAccessRuleslist) {

            if (rule == null) {
                continue;
            }

            if (action.toString().equalsIgnoreCase(rule.getAction())) {

                List<AccessObjectField> fields = rule.getFields();

                if (fields == null || fields.isEmpty()) return false;

                for (AccessObjectField field : fields) {

                    if (categoryName.equalsIgnoreCase(field.getCategoryName())) {

                        if (field.getKey().equalsIgnoreCase(key)) {
                            return true;
                        }
                    }

                }

            }

        }

        return false;
    }

    /**
     * Edit wins over view. A key listed under both can_edit and can_view gives CAN_EDIT, one only
     * under can_view gives CAN_VIEW, and one under neither gives NONE. entitySectionKey is
     * compared with the fields' category names.
     */
    public static IFieldPermission.FieldPermissionLevel getFieldPermissionLevel(List<UserAccessRule> userAccessRulesList, String entitySectionKey, String fieldKey) {

        if (isEntityFieldEditable(userAccessRulesList, entitySectionKey, fieldKey)) {
            return IFieldPermission.FieldPermissionLevel.CAN_EDIT;
        } else if (isEntityFieldViewable(userAccessRulesList, entitySectionKey, fieldKey)) {
            return IFieldPermission.FieldPermissionLevel.CAN_VIEW;
        }

        return IFieldPermission.FieldPermissionLevel.NONE;
    }

    /**
     * The rules and categoryName are not read here. Embedded-only fields get CAN_EDIT and all
     * others CAN_VIEW, and the read-only flag is copied as well.
     */
    public static List<PermissionField> getFilteredPermissioEmbedFields(List<Field> inputFields, List<UserAccessRule> userAccessRuleList, String categoryName) {

        List<PermissionField> filteredFields = new ArrayList<>();

        for (Field temp : inputFields) {

            PermissionField field = new PermissionField(temp);
            field.setExtraDetails(temp.getExtraDetails());
            field.setFilteredListIds(temp.getFilteredListIds());
            field.setParentField(temp.getParentField());
            field.setAditionalGroupFields(temp.getAditionalGroupFields());
            field.setColor(temp.getColor());
            field.setReadonly(temp.getReadonly());
            field.setColorCoding(temp.getColorCoding());
            field.setShowOnAllStatues(temp.getShowOnAllStatuses());
            field.setShowOnStatusIds(temp.getShowOnStatusIds());

            if (temp.getOnlyEmbedded()) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_EDIT);
            } else {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
            }

            filteredFields.add(field);
        }

        return filteredFields;

    }

    /**
     * Same level assignment as copyFilteredPermissioFields, but built from Field objects, with
     * fewer properties copied.
     */
    public static List<PermissionField> getFilteredPermissioFields(List<Field> inputFields, List<UserAccessRule> userAccessRuleList, String categoryName) {
        List<PermissionField> filteredFields = new ArrayList<>();

        for (Field temp : inputFields) {

            PermissionField field = new PermissionField(temp);
            field.setExtraDetails(temp.getExtraDetails());
            field.setFilteredListIds(temp.getFilteredListIds());
            field.setParentField(temp.getParentField());
            field.setAditionalGroupFields(temp.getAditionalGroupFields());
            field.setColor(temp.getColor());
            field.setColorCoding(temp.getColorCoding());
            field.setShowOnAllStatues(temp.getShowOnAllStatuses());
            field.setShowOnStatusIds(temp.getShowOnStatusIds());

            if (isEntityFieldEditable(userAccessRuleList, categoryName, temp.getKey())) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_EDIT);
            } else if (isEntityFieldViewable(userAccessRuleList, categoryName, temp.getKey())) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
            }

            if (temp.getDisableMe() && isEntityFieldViewable(userAccessRuleList, categoryName, temp.getKey())) {
                field.setPermission(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
            }

            filteredFields.add(field);


        }

        return filteredFields;
    }

    /**
     * True if any rule, whatever its action, lists the page. The enum name is lowercased, so AUDIT
     * matches "audit", and rules without pages are skipped.
     */
    public static boolean getPagePermission(List<UserAccessRule> list, EntityPages page) {

        if (list == null || list.isEmpty()) return false;


        for (UserAccessRule rule : list) {

            if (rule == null) continue;

            if (rule.getPages() == null) {
                continue;
            }
            for (String pagi : rule.getPages()) {

                if (pagi.equalsIgnoreCase(page.toString().toLowerCase())) return true;
            }
        }

        return false;
    }

    /**
     * Any exception while reading settings, such as a missing settings object, becomes null, and
     * callers read null as having no rules.
     */
    private static List<UserAccessRule> getUserAccessRuleList() {
        List<UserAccessRule> ruleList = null;

        try {
            ruleList = UiTemplateData.getAllSettings().getUserAccessRuleList();
        } catch (Exception e) {
            ruleList = null;
        }

        return ruleList;
    }

    /**
     * Takes the rule list from the caller, so a list fetched once can be reused for many fields.
     */
    public static boolean isEntityFieldEditable(List<UserAccessRule> userAccessRulesList, String entityKey, String key) {
        return getFieldPermission(userAccessRulesList, entityKey, key, PermissionUtil.EntityAction.CAN_EDIT);
    }

    public static boolean isEntityFieldViewable(List<UserAccessRule> userAccessRuleList, String entityKey, String key) {
        return getFieldPermission(userAccessRuleList, entityKey, key, PermissionUtil.EntityAction.CAN_VIEW);
    }

    /**
     * Same as the three-argument form, but reads the current rules from settings.
     */
    public static boolean isEntityFieldEditable(String entityKey, String key) {
        return getFieldPermission(getUserAccessRuleList(), entityKey, key, PermissionUtil.EntityAction.CAN_EDIT);
    }

    /**
     * Action names passed to getEntityAccesRule; this class uses CAN_VIEW and MOBILE_ACCESS.
     */
    interface ENTITY_ACCESS_RULE {

        String CANN_ADD = "can_add";
        String CANN_EDIT = "can_edit";
        String CANN_ARCHIVE = "can_archive";
        String CANN_DISABLE = "can_disable";
        String CAN_VIEW = "can_view";
        String CANN_DELETE = "can_delete";
        String MOBILE_ACCESS = "mobile_access";
        String REALLOCATE = "reallocate";
        String CANN_GENERATE = "can_generate";
    }

    /**
     * Same pattern as getArchivePermission, applied to the audit history list. A matching rule
     * with an empty list denies at once; a list that lacks the key lets later matching rules
     * decide.
     */
    private static boolean getAuditPermission(List<UserAccessRule> userAccessRuleList, String entityKey, EntityAction action) {

        if (userAccessRuleList == null || userAccessRuleList.isEmpty()) {
            return false;
        }


        for (UserAccessRule temp : userAccessRuleList) {

            if (temp == null) {
                continue;
            }

            if (action.toString().toLowerCase().equalsIgnoreCase(temp.getAction())) {
                List<String>enityKeys = temp.getAuditHistory();
                if (enityKeys==null || enityKeys.isEmpty()) {
                    return false;
                }

                for (String enityKey : enityKeys) {
                    if (enityKey==null) {
                        continue;
                    }

                    if (enityKey.equalsIgnoreCase(entityKey)) return true;
                }
            }

        }

        return false;
    }

    /**
     * Same decision as getCanViewPermission, but it reads the rule with action "attachments"
     * instead of can_view. A null or empty map allows every type, and an entity without an entry
     * is denied.
     */
    public static boolean getAttachementPermission(String entityId, final ATTACHEMENT_PERMISSION_TYPE type) {

        List<UserAccessRule> ruleList = getUserAccessRuleList();

        if (ruleList == null || ruleList.isEmpty()) {
            return false;
        }

        for (UserAccessRule rule : ruleList) {

            if (rule == null) {
                continue;
            }

            if ("attachments".equalsIgnoreCase(rule.getAction())) {

                HashMap<String, ArrayList<String>> canViewAttachemtEntitynsId = rule.getAttachementPermissions();

                if (canViewAttachemtEntitynsId == null || canViewAttachemtEntitynsId.isEmpty()) {
                    return true;
                }

                ArrayList<String> viewPErmissions = canViewAttachemtEntitynsId.get(entityId);

                if (viewPErmissions != null && viewPErmissions.size() > 0) {

                    for (String t : viewPErmissions) {
                        if (type.toString().equalsIgnoreCase(t)) {
                            return true;
                        }
                    }

                }

                return false;
            }

        }
        return false;
    }

    /**
     * Result of getEntityMobileAccessPermission; SHOW_LIST is the default.
     */
    public enum MOBILE_ENTITY_PERMISSION {
        SCAN_ONLY,
        SHOW_LIST,
    }

    /**
     * Each name, lowercased, is compared with a rule's action string, for example CAN_EDIT with
     * "can_edit".
     */
    public enum EntityAction {
        CAN_ADD,
        CAN_DELETE,
        CAN_VIEW,
        CAN_EDIT,
    }

    /**
     * Each name is compared, ignoring case, with the type strings stored in the attachment
     * permission maps.
     */
    public enum ATTACHEMENT_PERMISSION_TYPE {
        IMAGES,
        VOICE_NOTES,
        VIDEOS,
        DOCUMENTS
    }

    /**
     * Each name is lowercased before it is compared with a rule's page list.
     */
    public enum EntityPages {
        CALENDAR,
        MY_SETTINGS,
        REPORTS,
        AUDIT,
        REPLICATE
    }

    /**
     * Checks actions against the action permission lists in settings, not against the user access
     * rules.
     */
    public static class Actions {


        private final static String TAG=Actions.class.getSimpleName();

        /**
         * A null create list means no restriction and returns true; otherwise the action's id must
         * appear in the list. Any exception, such as missing settings or a null action, is logged
         * and denies.
         */
        public static boolean canCreateAction(final Action action) {

            try {

                if (UiTemplateData.getAllSettings().getActionPermissions().getCreatePermission()==null) return true;

                return CollectionUtils.stringListContainsString(UiTemplateData.getAllSettings().getActionPermissions().getCreatePermission(),action.getId());
            } catch (Exception e) {
                LogService.err(TAG,Arrays.toString(e.getStackTrace()));
                return false;
            }


        }

        /**
         * Same rule as canCreateAction, applied to the return permission list.
         */
        public static boolean canReturnAction(final Action action) {

            try {
                if (UiTemplateData.getAllSettings().getActionPermissions().getReturnPermission()==null) return true;
                return CollectionUtils.stringListContainsString(UiTemplateData.getAllSettings().getActionPermissions().getReturnPermission(),action.getId());
            } catch (Exception e) {
                LogService.err(TAG,Arrays.toString(e.getStackTrace()));
                return false;
            }

        }


    }
}
