/*
 * Keeps three static lookups, keyed first by entity, embed or action id and then by field key,
 * filled by initEntityFields and initActionFields and read by the three getters. Every public
 * method is synchronized on the class, so a load and a read from different threads don't
 * interleave. Until an init call has covered an id, the getters return null for it. Nothing is
 * ever removed, so ids left out of a later init call keep their earlier maps.
 */
package com.drarovo.sdk.constants;

import android.content.Context;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.data.dto.StringArray;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The field types the server sends (each name is exactly a FIELD_RETURN_TYPE constant) and a
 * lookup of the field definitions of the loaded entities, embeds and actions. The lookup holds
 * what the last init call for each entity or action passed in.
 */
public class CategoryFieldTypes {

    /**
     * Each type with the class FieldUtils.getFieldValue converts its raw value to.
     */
    public enum FIELD_RETURN_TYPE {
        TextField(String.class),
        MemoField(String.class),
        NumericField(BigDecimal.class),
        /**
         * Unlike NumericField, this one converts to Double rather than BigDecimal.
         */
        NumericalField(Double.class),
        CurrencyField(BigDecimal.class),
        DateField(Date.class),
        DateTimeField(Date.class),
        TimeField(Date.class),
        YesNoField(Boolean.class),
        ListField(ReferenceId.class),
        MultipleListField(StringArray.class),
        StatusField(ReferenceId.class),
        MultiSelectStatusField(StringArray.class),
        EntityListField(ReferenceId.class),
        MultipleEntityListField(ReferenceIds.class),
        EmailField(String.class),
        PhoneField(String.class),
        UrlField(String.class),
        AddressField(String.class),
        ScannerField(String.class),
        SignatureField(String.class),
        UserStampField(String.class),
        ApUserField(ReferenceId.class),
        CreatedAtField(Date.class),
        UpdatedAtField(Date.class),
        DateStampField(Date.class),
        DateTimeStampField(Date.class),
        DueDateField(Date.class),
        NumericAutoIncrementField(String.class),
        /**
         * Among the calculation types only CalculationField maps to Double;
         * NumericCalculationField and DateCalculationField stay String.
         */
        CalculationField(Double.class),
        NumericCalculationField(String.class),
        DateCalculationField(String.class),
        DisplayValueField(ReferenceId.class),
        TimeZoneField(Date.class),
        DateDurationField(String.class),
        NewListChooserField(String.class),
        NumericCreateRecordsField(String.class),
        TimeDurationActionField(String.class),
        TimeCalculationActionField(String.class),
        DateCalculationActionField(String.class);

        private final Class<?> typeClass;

        FIELD_RETURN_TYPE(Class<?> typeClass) {
            this.typeClass = typeClass;
        }

        public Class<?> getTypeClass() {
            return typeClass;
        }

        /**
         * Same as valueOf: an unknown or null type name throws.
         */
        public static FIELD_RETURN_TYPE getClassForType(String type) {
            // valueOf matches the constant name exactly and is case-sensitive: "TextField" gives
            // TextField, while "textfield" throws IllegalArgumentException.
            return valueOf(type);
        }
    }

    /**
     * Entity id to a map from field key to Field.
     */
    private static final Map<String, Map<String, Field>> ENTITY_FIELDS = new HashMap<>();
    /**
     * Embeds of all entities share this one map, so an embed id that appears under two entities
     * keeps the map loaded last.
     */
    private static final Map<String, Map<String, Field>> EMBEDDED_FIELDS = new HashMap<>();
    /**
     * Action id to a map from field key to ActionField.
     */
    private static final Map<String, Map<String, ActionField>> ACTION_FIELDS = new HashMap<>();

    public static synchronized void initEntityFields(Context context, List<Entity> entities) {
        // A null list, like an empty one, leaves every map as it was.
        if (entities == null) {
            return;
        }
        for (Entity entity : entities) {
            // A null field list still stores an empty map, so the entity counts as loaded with no
            // fields.
            ENTITY_FIELDS.put(entity.getId(), fieldsByKey(entity.getFields()));
            // Embeds are optional; a null list adds nothing.
            if (entity.getEntityEmbeds() != null) {
                for (EntityEmbed embed : entity.getEntityEmbeds()) {
                    EMBEDDED_FIELDS.put(embed.getId(), fieldsByKey(embed.getFields()));
                }
            }
        }
    }

    public static synchronized void initActionFields(Context context, List<Action> actions) {
        if (actions == null) {
            return;
        }
        for (Action action : actions) {
            // Built fresh for each action, so an action with no fields still gets an empty map.
            Map<String, ActionField> fields = new HashMap<>();
            if (action.getActionFields() != null) {
                for (ActionField field : action.getActionFields()) {
                    // When two fields share a key, the later one in the list wins.
                    fields.put(field.getKey(), field);
                }
            }
            ACTION_FIELDS.put(action.getId(), fields);
        }
    }

    /**
     * Null when the entity was not loaded or has no field with this key.
     */
    public static synchronized Field getField(String entityId, String key) {
        Map<String, Field> fields = ENTITY_FIELDS.get(entityId);
        return fields != null ? fields.get(key) : null;
    }

    /**
     * The same two-step lookup as getField, over the embed map: null when either the embed id or
     * the key is unknown.
     */
    public static synchronized Field getEmbeddedField(String entityEmbedId, String key) {
        Map<String, Field> fields = EMBEDDED_FIELDS.get(entityEmbedId);
        return fields != null ? fields.get(key) : null;
    }

    /**
     * The same lookup over the action map.
     */
    public static synchronized ActionField getActionField(String actionId, String key) {
        Map<String, ActionField> fields = ACTION_FIELDS.get(actionId);
        return fields != null ? fields.get(key) : null;
    }

    /**
     * Indexes fields by key, with later duplicates replacing earlier ones; a null list gives an
     * empty map.
     */
    private static Map<String, Field> fieldsByKey(List<Field> fields) {
        Map<String, Field> result = new HashMap<>();
        if (fields != null) {
            for (Field field : fields) {
                result.put(field.getKey(), field);
            }
        }
        return result;
    }
}
