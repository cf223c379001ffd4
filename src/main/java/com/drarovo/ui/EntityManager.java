/*
 * Keeps the session's entity definitions and statuses in static lists and answers lookups against
 * them: entities by id, key, name or EntityType, their fields, attachment types, list columns and
 * statuses. setAllEntities and setAllStatuses must run before the lookups. Until then, allEntities
 * is null and each lookup either throws InvalidUserSessionException or returns null, "" or an
 * empty result, depending on the method. Several methods also combine these lists with
 * UiTemplateData settings and PermissionUtil rules. That is how they build submenu names, pick a
 * default entity, order filter columns and decide whether depreciation or appreciation is shown.
 */
package com.drarovo.ui;

import android.content.Context;
import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.PermissionField;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.AccessObjectField;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.UserAccessRule;
import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Central store for user entities and configuration fields.
 */
public class EntityManager {

    /**
     * Log tag passed to LogService.err by the methods that log lookup and settings failures.
     */
    private static final String TAG = EntityManager.class.getSimpleName();
    /**
     * Entity definitions shared by every lookup here; null means not yet loaded, and each getter
     * checks that before scanning. Lookups walk the list in order, compare ids and keys ignoring
     * case, and return the first match.
     */
    private static List<Entity> allEntities;
    /**
     * Statuses for all entities, each tagged with an int entity id; the status getters treat null
     * and empty alike.
     */
    private static List<Status> statusList;


    /**
     * Entity kinds the app addresses by fixed key; the key is matched case-insensitively against
     * Entity.getKey.
     */
    public enum EntityType {
        ASSETS("asset_items"),
        INSURANCES("insurances"),
        WARRANTIES("warranties"),
        LOCATIONS("locations"),
        AREAS("areas"),
        CATEGORIES("categories"),
        ASSET_GROUPS("asset_groups");

        private final String entityKey;

        private EntityType(String entityKey) {
            this.entityKey = entityKey;
        }

        /**
         * Returns the entity key rather than the constant name, so entityType.toString() can be
         * compared straight to Entity.getKey.
         */
        @Override
        public String toString() {
            return this.entityKey;
        }
    }

    public static void setAllStatuses(List<Status> statusList) {
        EntityManager.statusList = statusList;
    }

    /**
     * Stores the reference as given; later lookups read that same list.
     */
    public static void setAllEntities(List<com.drarovo.sdk.data.dao.Entity> allEntities) {
        EntityManager.allEntities = allEntities;
    }

    /**
     * Unlike most lookups here, this throws rather than returning an empty list when nothing is
     * loaded, so callers can send the user back to log in.
     */
    public static List<com.drarovo.sdk.data.dao.Entity> getAllEntities() throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("there are no entities to return");
        }
        return EntityManager.allEntities;
    }

    /**
     * Builds a new list of only the entities whose allowed attachment types include "image",
     * ignoring case. Entities with a null or empty attachment list are skipped.
     */
    public static List<com.drarovo.sdk.data.dao.Entity> getImageFilteredEntities() throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("there are no entities to return");
        }
        List<com.drarovo.sdk.data.dao.Entity> incomingEntityList = EntityManager.getAllEntities();
        List<com.drarovo.sdk.data.dao.Entity> imageAttachmentsEntityList = new ArrayList<>();

        // add only if image as an attachment
        for (com.drarovo.sdk.data.dao.Entity entity : incomingEntityList) {
            if (entity.getAllowedAttachments() != null) {
                if (entity.getAllowedAttachments().size() > 0) {
                    // An entity is added each time an "image" entry is met in its attachment list.
                    for (String attachmentType : entity.getAllowedAttachments()) {
                        if (attachmentType.equalsIgnoreCase("image")) {
                            imageAttachmentsEntityList.add(entity);
                        }
                    }
                }
            }
        }

        return imageAttachmentsEntityList;
    }

    /**
     * Get the names of all entities the user can view or add.
     *
     * @return the all entities names
     */
    public static String[] getAllEntitiesNames() {
        // Returns an empty array before loading instead of throwing, so menu code can call this at
        // any time.
        if (EntityManager.allEntities == null) {
            return new String[0];
        }
        List<com.drarovo.sdk.data.dao.Entity> groups = new ArrayList<com.drarovo.sdk.data.dao.Entity>();
        // Submenu keys decide both which entities appear and their order in the result.
        List<String> submenuEntities = UiTemplateData.getAllSettings().getSettings().getSubmenuEntities();
        if (submenuEntities == null) {
            return new String[0];
        }
        for (String entityKey : submenuEntities) {

            // Submenu keys with no stored entity are skipped.
            com.drarovo.sdk.data.dao.Entity entityFromList = getEntityByKey(entityKey);
            if (entityFromList == null) {
                continue;
            }
            // Only submenu entities that also appear in the settings groups, matched by key
            // ignoring case, are candidates.
            List<com.drarovo.sdk.data.dao.Entity> settingsGroups = UiTemplateData.getAllSettings().getSettings().getGroups();
            for (com.drarovo.sdk.data.dao.Entity entity : settingsGroups) {
                if (entity.getKey().equalsIgnoreCase(entityFromList.getKey())) {
                    // The lookup uses the same key as entityFromList and returns the first match,
                    // so g is the entity whose permissions were checked.
                    com.drarovo.sdk.data.dao.Entity g = getEntityByKey(entity.getKey());

                    // View or add permission is enough. Example: with submenu
                    // ["asset_items","locations"], both in groups, where the user can view only
                    // asset_items named "Assets", the result is ["ASSETS"].
                    if (PermissionUtil.canViewEntity(entityFromList.getId())
                            || PermissionUtil.canAddEntity(entityFromList.getId())) {
                        groups.add(g);
                    }
                }
            }
        }

        if (groups.isEmpty()) {
            return new String[0];
        }

        String[] entitiesNames = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            // Names are upper-cased for display, so "Warranties" becomes "WARRANTIES".
            entitiesNames[i] = groups.get(i).getName().toUpperCase();
        }
        return entitiesNames;
    }

    /**
     * Same result as getAllEntitiesNames, and likewise skips a null submenu list and submenu keys
     * with no stored entity.
     */
    public static String[] getOLDAllEntitiesNames() {
        // Same walk as getAllEntitiesNames, but written as nested null checks; it reads submenu
        // entities and groups from the settings each time they are needed.
        List<com.drarovo.sdk.data.dao.Entity> groups = new ArrayList<com.drarovo.sdk.data.dao.Entity>();
        if (EntityManager.allEntities != null
                && UiTemplateData.getAllSettings().getSettings().getSubmenuEntities() != null) {
            for (String entityKey : UiTemplateData.getAllSettings().getSettings().getSubmenuEntities()) {

                com.drarovo.sdk.data.dao.Entity entityFromList = getEntityByKey(entityKey);
                if (entityFromList != null) {
                    for (com.drarovo.sdk.data.dao.Entity entity : UiTemplateData.getAllSettings().getSettings().getGroups()) {
                        if (entity.getKey().equalsIgnoreCase(entityFromList.getKey())) {
                            com.drarovo.sdk.data.dao.Entity g = getEntityByKey(entity.getKey());

                            if (PermissionUtil.canViewEntity(entityFromList.getId())
                                    || PermissionUtil.canAddEntity(entityFromList.getId())) {
                                groups.add(g);
                            }
                        }
                    }
                }
            }
        }

        if (groups.isEmpty()) {
            return new String[0];
        }

        String[] entitiesNames = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            entitiesNames[i] = groups.get(i).getName().toUpperCase();
        }
        return entitiesNames;
    }

    /**
     * Returns "" both before loading and when no entity has the type's key, so callers cannot tell
     * the two apart.
     */
    public static String getEntityName(EntityType entityType) {
        if (EntityManager.allEntities == null) {
            return "";
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityType.toString().equalsIgnoreCase(entity.getKey())) {
                return entity.getName();
            }
        }
        return "";
    }

    /**
     * Throws in both failure cases, so a missing entity type is treated like a lost session.
     */
    public static String getEntityTypeId(EntityType entityType) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities array is empty , please re log in");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityType.toString().equalsIgnoreCase(entity.getKey())) {
                return entity.getId();
            }

        }
        throw new InvalidUserSessionException("Entity type not found :(");
    }

    /**
     * Reverse of getEntityIdByKey; a null id is rejected before the scan, which would otherwise
     * fail on entityId.equalsIgnoreCase.
     */
    public static String getEntityKeyById(String entityId) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities array is empty , please re log in");
        }
        if (entityId == null) {
            throw new InvalidUserSessionException("Entity id is null please pass a valid entity id");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                return entity.getKey();
            }

        }
        throw new InvalidUserSessionException("Entity type not found :(");
    }

    /**
     * Throws only when nothing is loaded; an empty or unknown id gives "".
     */
    public static String getEntityNameById(String entityId) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities array is empty , please re log in");
        }
        if (!TextUtils.isEmpty(entityId)) {
            for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
                if (entityId.equalsIgnoreCase(entity.getId())) {
                    return entity.getName();
                }

            }
        }
        return "";
    }

    /**
     * Matches on display name ignoring case; name must be non-null because the call is made on it.
     * Returns null when nothing is loaded or nothing matches.
     */
    public static String getEntityIDbyName(String name) {
        if (EntityManager.allEntities != null) {

            for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
                if (name.equalsIgnoreCase(entity.getName())) {
                    return entity.getId();
                }

            }
        }
        return null;
    }

    /**
     * Returns the key of the first field flagged as entity default. If the matching entity has no
     * such field, the scan continues over the other entities and then throws.
     */
    public static String getEntityDefaultFieldKey(String entityId) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities array is empty , please re log in");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getIsEntityDefault()) {
                        return field.getKey();
                    }
                }
            }
        }
        throw new InvalidUserSessionException("Entity type not found :(");
    }

    /**
     * Get default entity ID.
     *
     * @return the string
     * @throws InvalidUserSessionException
     */
    public static String getDefaultEntityID() throws InvalidUserSessionException {
        try {
            for (int e = 0; e < UiTemplateData.getAllSettings().getSettings().getSubmenuEntities().size(); e++) {
                String defaultEntityKey = UiTemplateData.getAllSettings().getSettings().getSubmenuEntities().get(e);
                String entityId = EntityManager.getEntityIdByKey(defaultEntityKey);
                if (PermissionUtil.canViewEntity(entityId)) {
                    return entityId;
                }
            }
            // The fallback when no submenu entity is viewable is the first stored entity,
            // regardless of permission.
            return (EntityManager.getAllEntities().get(0).getId());
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage());
            // This call is outside the try, so a null entity list here surfaces as the declared
            // InvalidUserSessionException.
            return (EntityManager.getAllEntities().get(0).getId());
        }
    }

    /**
     * Used by getDefaultEntityID, where an unknown key throws and sends control to that method's
     * fallback.
     */
    public static String getEntityIdByKey(String key) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities array is empty , please re log in");
        }
        if (key == null) {
            throw new InvalidUserSessionException("Entity id is null please pass a valid entity id");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (key.equalsIgnoreCase(entity.getKey())) {
                return entity.getId();
            }

        }
        throw new InvalidUserSessionException("Entity type not found :(");
    }

    /**
     * Non-throwing lookup by id; null input or an unloaded list gives null.
     */
    public static com.drarovo.sdk.data.dao.Entity getEntity(String entityId) {
        if (EntityManager.allEntities == null) {
            return null;
        }
        if (entityId == null) {
            return null;
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                return entity;
            }

        }

        return null;
    }

    /**
     * Converts the Integer to its decimal text before comparing, so 12 matches an entity with id
     * "12" but not "012".
     */
    public static com.drarovo.sdk.data.dao.Entity getEntity(Integer entityId) {
        if (EntityManager.allEntities == null) {
            return null;
        }
        if (entityId == null) {
            return null;
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.toString().equalsIgnoreCase(entity.getId())) {
                return entity;
            }

        }
        return null;
    }

    /**
     * Non-throwing key lookup; getAllEntitiesNames relies on its null result to skip unknown
     * submenu keys.
     */
    public static com.drarovo.sdk.data.dao.Entity getEntityByKey(String entityKey) {
        if (EntityManager.allEntities == null) {
            return null;
        }
        if (entityKey == null) {
            return null;
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityKey.equalsIgnoreCase(entity.getKey())) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the entity's own field list, not a copy, so changes by callers affect the stored
     * entity.
     */
    public static List<Field> getAllFieldsForEntity(EntityType entityType) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityType.toString().equalsIgnoreCase(entity.getKey())) {
                return entity.getFields();
            }

        }
        throw new InvalidUserSessionException("Field type not found :(");
    }

    /**
     * Same as the EntityType overload but matches by id; entityId must be non-null.
     */
    public static List<Field> getAllFieldsForEntity(String entityId) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                return entity.getFields();
            }

        }
        throw new InvalidUserSessionException("Field type not found :(");
    }

    /**
     * Keys are matched with Set.contains, so they are case-sensitive, unlike the id match. An
     * unknown id returns an empty list rather than throwing. Example: keys {"name","cost"} on an
     * entity with fields name, cost and notes give [name, cost] in field order.
     */
    public static List<Field> getAllFieldsForEntityByKeys(String entityId, Set<String> keys)
            throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }

        List<Field> list = new ArrayList<>();
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (keys.contains(field.getKey())) {
                        list.add(field);
                    }
                }
            }

        }

        return list;
    }

    /**
     * Produces one display name per item in list order; a null or empty input gives an empty list.
     */
    public static List<String> extractNamesFromEntityObjects(List<EntityObject> itemObjectList) {
        List<String> tempItemStringNameList = new ArrayList<String>();

        if (!CollectionUtils.isNullOrEmpty(itemObjectList)) {
            for (EntityObject item : itemObjectList) {
                tempItemStringNameList.add(item.getDisplayName());
            }
        }
        return tempItemStringNameList;
    }

    /**
     * Returns names of statuses whose int entity id, written as text, equals the given id exactly.
     * Example: status entity id 7 becomes "7", which matches "7" but not "07". An empty or null id
     * yields an empty list.
     */
    public static List<String> extractStringsFromSavedStatusListForThisEntity(String entityIdFromSpinner) {
        List<String> selectSavedStatuses = new ArrayList<String>();

        if (!CollectionUtils.isNullOrEmpty(statusList)) {

            for (Status status : statusList) {

                if (!TextUtils.isEmpty(entityIdFromSpinner)) {
                    String entityId = Integer.toString(status.getEntityId());

                    if (entityId.contentEquals(entityIdFromSpinner)) {
                        selectSavedStatuses.add(status.getName());

                    }

                }
            }
        }
        return selectSavedStatuses;
    }

    /**
     * Returns the stored list itself when it has entries, otherwise a fresh empty list, so callers
     * never get null.
     */
    public static List<Status> getStatusList() {
        if (!CollectionUtils.isNullOrEmpty(statusList)) {
            return statusList;
        }
        return new ArrayList<Status>();

    }

    /**
     * Same exact text comparison as the spinner variant but returns Status objects; entityId is
     * compared only when statuses exist.
     */
    public static List<Status> getStatusListByEntity(String entityId) {
        if (!CollectionUtils.isNullOrEmpty(statusList)) {
            List<Status> filteredList = new ArrayList<>();
            for (Status status : statusList) {
                String statusEntityId = Integer.toString(status.getEntityId());
                if (entityId.contentEquals(statusEntityId)) {
                    filteredList.add(status);
                }
            }

            return filteredList;
        }
        return new ArrayList<Status>();
    }

    /**
     * Finds a field by key, ignoring case, within the entity of the given type; throws when the
     * type or field is absent.
     */
    public static Field getFieldType(EntityType entityType, String fieldKey) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (Entity entity : allEntities) {
            if (entityType.toString().equalsIgnoreCase(entity.getKey())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getKey().equalsIgnoreCase(fieldKey)) {
                        return field;
                    }
                }
            }
        }
        throw new InvalidUserSessionException("Field type not found :(");
    }

    /**
     * Id-based twin of getFieldType; throws rather than returning null, unlike getField.
     */
    public static Field getEntityField(String entityId, String fieldKey) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getKey().equalsIgnoreCase(fieldKey)) {
                        return field;
                    }
                }
            }
        }
        throw new InvalidUserSessionException("Field type not found :(");
    }

    /**
     * Null-returning variant that also skips null entries in the field list and tolerates null
     * arguments.
     */
    public static Field getField(String entityId, String fieldKey) {
        if (null == entityId || null == fieldKey) {
            return null;
        }

        if (EntityManager.allEntities == null) {
            return null;
        }
        for (Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {

                    if (null != field && fieldKey.equalsIgnoreCase(field.getKey())) {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Logs the reason and returns null for an unloaded list, an empty id or an unknown id. The
     * returned list is the entity's own.
     */
    public static List<String> getAlloweAttachements(String entityId) {
        if (EntityManager.allEntities == null) {
            LogService.err(TAG, "entities are null when accesing getAlloweAttachements");

            return null;
        }
        if (TextUtils.isEmpty(entityId)) {
            LogService.err(TAG, "entity id is null when accesing getAlloweAttachements");
            return null;
        }
        for (Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                return entity.getAllowedAttachments();
            }
        }

        LogService.err(TAG, "entity id not foound is enitties list when accesing getAlloweAttachements");
        return null;
    }

    /**
     * Field order comes from the first non-null user access rule whose action is "can_view",
     * ignoring case; later rules are never consulted. That rule having no fields, or any exception
     * such as an unknown entity id, yields an empty list.
     */
    private static List<String> getSortedEntityFields(String entityId) {
        try {
            List<UserAccessRule> userAccessRules = getEntityAccesRules();
            if (null != userAccessRules && !userAccessRules.isEmpty()) {

                for (UserAccessRule userAccessRule : userAccessRules) {
                    if (userAccessRule != null && "can_view".equalsIgnoreCase(userAccessRule.getAction())) {
                        List<AccessObjectField> fields = userAccessRule.getFields();
                        if (fields != null && !fields.isEmpty()) {
                            return PermissionUtil.getEntityFieldsOrder(fields, getEntityKeyById(entityId));
                        } else {
                            return Collections.emptyList();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogService.err(TAG, "Error while sortting fields in order " + e.getMessage());
            return Collections.emptyList();
        }

        return Collections.emptyList();
    }

    /**
     * Orders fields by the view rule, then drops columns that cannot be used as filters.
     */
    public static List<String> getOrderedListFieldsForFilter(String entityId) {
        List<String> orderedList = getSortedEntityFields(entityId);

        return getCleanedListFieldsForFilter(entityId, orderedList);

    }

    /**
     * Removes the key of the entity's first signature-typed field, plus "documents" and
     * "default_image", keeping order. Example: ["name","sig_1","documents","cost"] with signature
     * field "sig_1" gives ["name","cost"].
     */
    private static List<String> getCleanedListFieldsForFilter(String entityId, List<String> orderedList) {
        List<String> cleanedSortedList = new ArrayList<>();

        String fieldKey = EntityManager.getFieldKey(entityId, CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString());
        // getFieldKey returns "" rather than null when nothing matches, so this guard only matters
        // if a field's key is null.
        if (null == fieldKey) {
            fieldKey = "";

        }
        for (String key : orderedList) {
            if (fieldKey.equalsIgnoreCase(key) || "documents".equalsIgnoreCase(key) || "default_image".equalsIgnoreCase(key)) {
                continue;
            }
            cleanedSortedList.add(key);
        }

        return cleanedSortedList;
    }

    /**
     * Uses the entity's configured list columns instead of access rules; an unknown entity or
     * missing list gives an empty list.
     */
    public static List<String> getOrderedListFields(String entityId) {
        Entity entity = getEntity(entityId);
        if (null != entity) {
            if (null == entity.getListFields()) {

                return new ArrayList<String>(0);
            }
            return getCleanedListFields(entity.getListFields());

        } else {
            return new ArrayList<String>(0);
        }

    }

    // Drops document, default image and signature keys from the list fields.
    private static List<String> getCleanedListFields(List<String> listFields) {
        List<String> cleanedSortedList = new ArrayList<String>();

        if (null != listFields) {
            for (String key : listFields) {
                if ("documents".equalsIgnoreCase(key) || "default_image".equalsIgnoreCase(key)
                        || "signature".equalsIgnoreCase(key)) {
                    continue;
                } else {
                    cleanedSortedList.add(key);
                }

            }
        }

        return cleanedSortedList;
    }

    /**
     * Returns the key of the first field in the entity whose type equals the given type ignoring
     * case, or "" when nothing matches or nothing is loaded.
     */
    public static String getFieldKey(String entityId, String type) {
        if (EntityManager.allEntities == null) {
            return "";
        }
        for (Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getType().equalsIgnoreCase(type)) {
                        return field.getKey();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Gives the display name of the field with the given key, or "" when it is not found.
     */
    public static String getFieldName(String entityId, String fieldKey) {
        if (EntityManager.allEntities == null) {
            return "";
        }
        for (Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getKey().equalsIgnoreCase(fieldKey)) {
                        return field.getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Calls equalsIgnoreCase on the entity's name, so a null name argument simply finds no match
     * and returns null.
     */
    public static String getEntityIdByName(String name) {
        if (EntityManager.allEntities == null) {
            return null;
        }
        for (Entity entity : allEntities) {
            if (entity.getName().equalsIgnoreCase(name)) {
                return entity.getId();
            }
        }
        return null;
    }

    /**
     * Scans every field of every entity and returns the id of the first entity owning a field with
     * that id, ignoring case.
     */
    public static String getEntityIdByFieldId(String fieldId) {
        if (EntityManager.allEntities == null) {
            return null;
        }
        for (Entity entity : allEntities) {
            for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                if (field.getId().equalsIgnoreCase(fieldId)) {
                    return entity.getId();
                }
            }
        }
        return null;
    }

    /**
     * Matches the entity by display name, ignoring case, and returns its icon value; name must be
     * non-null.
     */
    public static String getEntityImageForTag(String name) {
        if (EntityManager.allEntities == null) {
            return null;
        }
        for (Entity entity : allEntities) {
            if (name.equalsIgnoreCase(entity.getName())) {
                return entity.getIcon();
            }
        }
        return null;
    }

    /**
     * Any failure reading the settings is logged and turned into null, so callers must handle a
     * null rule list.
     */
    private static List<UserAccessRule> getEntityAccesRules() {

        try {
            return UiTemplateData.getAllSettings().getUserAccessRuleList();
        } catch (Exception e) {
            LogService.err(TAG, "---Could not retrieve entity fields acces rules error= " + e.getMessage());
        }
        return null;
    }

    /**
     * Calls back at once with the cached list when loaded; otherwise it starts the presenter's
     * entity request and calls back when that finishes.
     */
    public static void loadAllEntities(final Context context, final EntityLoadCallback callback) {
        if (allEntities != null) {
            callback.onLoadDone(allEntities);
        } else {

            EntityListPresenter.callGetEntitiesWS(context, new CommonPresenter.OnLoadEntitiesCallbacks() {

                @Override
                public void onEntitiesLoadDone(List<Entity> listLoadedEntity) {
                    // Hands the callback whatever allEntities holds when the request completes;
                    // the listLoadedEntity argument is not read here.
                    callback.onLoadDone(allEntities);

                }
            });
        }

    }

    /**
     * Receives the entity list once loadAllEntities has a result, either at once or after the
     * request.
     */
    public interface EntityLoadCallback {
        public void onLoadDone(List<Entity> listLoadedEntity);
    }

    /**
     * True only when the settings list actualEntityKey among depreciation entities and the access
     * rules let the user view or edit the sourceEntityKey field of that entity. Missing settings
     * at any level give false. The list check uses List.contains, so it is case-sensitive.
     */
    public static boolean showDepreciation(String actualEntityKey, String sourceEntityKey) {

        AllSettings allSettings = UiTemplateData.getAllSettings();

        if (allSettings == null) {
            return false;
        }

        if (UiTemplateData.getAllSettings().getSettings() == null) {
            return false;
        }

        if (UiTemplateData.getAllSettings().getSettings().getDepreciationEntities() == null) {
            return false;
        }
        boolean showDepreciationSettings = UiTemplateData.getAllSettings().getSettings().getDepreciationEntities()
                .contains(actualEntityKey);
        // Returns early so the permission checks only run for listed entities.
        if (!showDepreciationSettings)
            return showDepreciationSettings;
        
        boolean isFieldReadable = PermissionUtil.isEntityFieldViewable(getEntityAccesRules(), actualEntityKey,
                sourceEntityKey);

        boolean isEditable = PermissionUtil.isEntityFieldEditable(getEntityAccesRules(), actualEntityKey,
                sourceEntityKey);
        
        return (showDepreciationSettings && (isFieldReadable || isEditable));
    }

    /**
     * Same decision as showDepreciation, but against the settings' appreciation entity list.
     */
    public static boolean showAppreciation(String actualEntityKey, String sourceEntityKey) {

        AllSettings allSettings = UiTemplateData.getAllSettings();

        if (allSettings == null) {
            return false;
        }

        if (UiTemplateData.getAllSettings().getSettings() == null) {
            return false;
        }

        if (UiTemplateData.getAllSettings().getSettings().getAppreciationEntities() == null) {
            return false;
        }
        boolean showAppreciationSettings = UiTemplateData.getAllSettings().getSettings().getAppreciationEntities()
                .contains(actualEntityKey);
        if (!showAppreciationSettings)
            return showAppreciationSettings;

        boolean isFieldReadable = PermissionUtil.isEntityFieldViewable(getEntityAccesRules(), actualEntityKey,
                sourceEntityKey);

        boolean isEditable = PermissionUtil.isEntityFieldEditable(getEntityAccesRules(), actualEntityKey,
                sourceEntityKey);
        
        return (showAppreciationSettings && (isFieldReadable || isEditable));
    }

    /**
     * Key-based variant of getEntityField: the entity is matched by key and the field by key, both
     * ignoring case.
     */
    public static Field getEntityFieldByKey(String entityKey, String fieldKey) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (Entity entity : allEntities) {
            if (entityKey.equalsIgnoreCase(entity.getKey())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getKey().equalsIgnoreCase(fieldKey)) {
                        return field;
                    }
                }
            }
        }
        throw new InvalidUserSessionException("Field type not found :(");
    }

    /**
     * Null ids return null instead of throwing; otherwise both are converted to text, e.g. 5 and
     * 31 become "5" and "31", and looked up by the String overload.
     */
    public static Field getEntityFieldById(Integer entityId, Integer fieldId)
            throws InvalidUserSessionException {
        if (null == entityId || null == fieldId) {
            return null;
        }
        return getEntityFieldById(entityId.toString(), fieldId.toString());
    }

    /**
     * Throws with both ids in the message when no field matches, which helps trace bad references.
     */
    public static Field getEntityFieldById(String entityId, String fieldId) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getId().equalsIgnoreCase(fieldId)) {
                        return field;
                    }
                }
            }
        }
        throw new InvalidUserSessionException("Field type not found(entityId=" + entityId + "), fieldId=" + fieldId);
    }

    /**
     * Finds the field in defaultEntityId's entity that points to sourceEntityId, using exact
     * equals. It returns null when no field matches but throws when nothing is loaded.
     */
    public static Field getFieldForSourceEntityId(String defaultEntityId, String sourceEntityId)
            throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities are empty , please re log in");
        }
        for (Entity entity : allEntities) {
            if (defaultEntityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (null != field.getSourceEntityId() && field.getSourceEntityId().equals(sourceEntityId)) {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps only the requested fields the access rules mark viewable for the entity, preserving
     * the order of selectFields. A missing or empty rule list throws, treating it as a broken
     * session.
     */
    public static List<String> getViewPermissionOrderedListFields(String entityId, List<String> selectFields)
            throws InvalidUserSessionException {
        List<String> viewFields = new ArrayList<>();
        List<UserAccessRule> userAccessRules = UiTemplateData.getAllSettings().getUserAccessRuleList();

        if (null == userAccessRules || userAccessRules.isEmpty()) {
            throw new InvalidUserSessionException("userAccessRules null or empty");

        }
        for (String fieldName : selectFields) {

            boolean canView = PermissionUtil.isEntityFieldViewable(userAccessRules, entityId, fieldName);
            if (canView) {
                viewFields.add(fieldName);
            }

        }

        return viewFields;

    }

    /**
     * Same search as getEntityDefaultFieldKey, but wraps the default field in a PermissionField.
     */
    public static PermissionField getEntityDefaultPermissionField(String entityId) throws InvalidUserSessionException {
        if (EntityManager.allEntities == null) {
            throw new InvalidUserSessionException("Entities array is empty , please re log in");
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {
                for (com.drarovo.sdk.data.dao.Field field : entity.getFields()) {
                    if (field.getIsEntityDefault()) {
                        return new PermissionField(field);
                    }
                }
            }
        }
        throw new InvalidUserSessionException("Entity type not found :(");
    }

    /**
     * Wraps the first field of the matching entity; returns null when nothing is loaded, the id is
     * unknown or the entity has no fields.
     */
    public static PermissionField getEntityFirstPermissionField(String entityId) {

        if (EntityManager.allEntities == null) {
            return null;
        }
        for (com.drarovo.sdk.data.dao.Entity entity : allEntities) {
            if (entityId.equalsIgnoreCase(entity.getId())) {

                List<Field> extractedFields = entity.getFields();
                if (extractedFields != null && !extractedFields.isEmpty()) {
                    return new PermissionField(extractedFields.get(0));
                }

            }
        }

        return null;
    }

    /**
     * Turns every failure of getEntityFieldById, including an unloaded list or a missing field,
     * into null so audit display code needs no exception handling.
     */
    public static Field getEntityFieldForAuditById(String entityId, String fieldId) {

        try {
            return getEntityFieldById(entityId, fieldId);
        } catch (Exception e) {
            return null;
        }

    }

}
