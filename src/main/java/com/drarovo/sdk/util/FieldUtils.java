/*
 * Converts the raw stored field values of action objects, entity objects and embedded objects into
 * typed values paired with their field definitions. Each builder walks the object's field keys and
 * looks up the definition in CategoryFieldTypes, by action id, entity id or embed key. It maps the
 * definition's type string to a FIELD_RETURN_TYPE constant and hands the raw value and that
 * constant's type class to getFieldValue. Every entity and embedded builder catches failures per
 * key, so one bad field does not stop the rest, but the action builder lets them escape.
 */
package com.drarovo.sdk.util;

import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.FullActionField;
import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.data.dto.StringArray;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FieldUtils {
 /**
  * Log tag for the builders that report per-key failures through LogService.err.
  */
 private static  final  String TAG = FieldUtils.class.getSimpleName();

    /**
     * Keeps only keys whose definition is found under the action's entity-action id. With no try
     * block, an unknown type string (valueOf throws IllegalArgumentException) or a failed
     * conversion leaves this method and no partial list is returned.
     */
    public static List<FullActionField> getActionObjectFields(ActionObject actionObject) {
        List<FullActionField> fields = new ArrayList<>();
        for (String key : actionObject.getFieldsKeys()) {
            ActionField field = CategoryFieldTypes.getActionField(actionObject.getEntityAction().getId(),key);
            if(field != null) {
                // valueOf needs the type string to equal a constant name exactly, such as
                // StatusField.
                Object valueClass = getFieldValue(actionObject.getFieldValue(key), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()).getTypeClass());
                fields.add(new FullActionField(key, valueClass, field, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType())));
            }
        }

        return fields;
    }

    /**
     * Looks definitions up as embedded fields under the given key instead of the object's own
     * entity id. A missing definition makes field.getType() throw, so the catch logs it and that
     * key is left out.
     */
    public static List<FullEntityField> getEmbeddableEntityObjectFields(String key, EntityObject entityObject) {
        List<FullEntityField> fields = new ArrayList<>();
        for (String k : entityObject.getFieldsKeys()) {
            try {
                Field field = CategoryFieldTypes.getEmbeddedField(key, k);
                Object valueClass = getFieldValue(entityObject.getFieldValue(k), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()).getTypeClass());
                fields.add(new FullEntityField(k, valueClass, field, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(
                        field.getType())));
            } catch (Exception e) {
                // Goes through LogService.err, so nothing is written when its error logging is
                // off, and only stack frames are logged, not the message.
                LogService.err(TAG, Arrays.toString(e.getStackTrace()));
            }
        }

        return fields;
    }

    /**
     * Same flow as getEmbeddableEntityObjectFields but reads keys and values from an
     * EmbeddedObject; failures are also printed to standard error before being logged.
     */
    public static List<FullEntityField> getEmbeddedEntityObjectFields(String key, EmbeddedObject embeddedObject) {
        List<FullEntityField> fields = new ArrayList<>();
        for (String k : embeddedObject.getFieldsKeys()) {
            try {
                Field field = CategoryFieldTypes.getEmbeddedField(key, k);
                Object valueClass = getFieldValue(embeddedObject.getFieldValue(k), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()).getTypeClass());
                fields.add(new FullEntityField(k, valueClass, field, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(
                        field.getType())));
            } catch (Exception e) {
                e.printStackTrace();
                LogService.err(TAG, Arrays.toString(e.getStackTrace()));
            }
        }

        return fields;
    }

    /**
     * Every key gets an entry, even when getEntityObjectField returns null for a missing
     * definition or a failure, and a repeated key overwrites its earlier entry.
     */
    public static HashMap<String, FullEntityField> getEntityObjectFieldsMap(EntityObject entityObject) {
        HashMap<String, FullEntityField> fields = new HashMap<>();
        for (String key : entityObject.getFieldsKeys()) {
            fields.put(key, getEntityObjectField(entityObject, key));
        }

        return fields;
    }

    /**
     * Returns null for a null key, for a key with no definition under the object's entity id, or
     * when lookup, type mapping or conversion throws; such failures are printed, not logged.
     */
    public static FullEntityField getEntityObjectField(EntityObject entityObject, String key) {
        FullEntityField field = null;
        if(key == null)
            return field;
        try {
            Field field1 = CategoryFieldTypes.getField(entityObject.getEntityId(), key);
            if(field1 != null)
            {
                Object valueClass = getFieldValue(entityObject.getFieldValue(key), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field1.getType()).getTypeClass());
                field = new FullEntityField(key, valueClass, field1, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field1.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return field;
    }

    /**
     * Keeps the order of getFieldsKeys and leaves out keys with no definition or that fail;
     * failures are logged through LogService.
     */
    public static List<FullEntityField> getEntityObjectFields(EntityObject entityObject) {
        List<FullEntityField> fields = new ArrayList<>();
        for (String key : entityObject.getFieldsKeys()) {
            try {
                Field field = CategoryFieldTypes.getField(entityObject.getEntityId(), key);
                if(field != null) {
                    Object valueClass = getFieldValue(entityObject.getFieldValue(key), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()).getTypeClass());
                    fields.add(new FullEntityField(key, valueClass, field, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(
                            field.getType())));
                }
            } catch (Exception e) {
                LogService.err(TAG, Arrays.toString(e.getStackTrace()));
            }
        }

        return fields;
    }

    /**
     * Returns the converted value of the first key, in getFieldsKeys order, whose definition type
     * is StatusField, or null if none matches; a key that throws is logged and the search goes on.
     */
    public static ReferenceId getEntityObjectStatusFieldValue(EntityObject entityObject) {

        for (String key : entityObject.getFieldsKeys()) {
            try {
                Field field = CategoryFieldTypes.getField(entityObject.getEntityId(), key);
                if(field != null && field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString()))
                {
                    // A null or null-text raw value returns null at once without trying later
                    // keys, and a non-ReferenceId result, such as a raw non-JSON string, fails
                    // this cast with ClassCastException, which the catch logs before moving on.
                    return (ReferenceId) getFieldValue(entityObject.getFieldValue(key), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()).getTypeClass());

                }

            } catch (Exception e) {
                LogService.err(TAG, Arrays.toString(e.getStackTrace()));
            }
        }

        return null;
    }

    /**
     * Converts a raw field value to the requested type; values that are not valid JSON
     * for a JSON-backed type are returned unchanged.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object fieldValue, Class<T> referenceClass) {
        T result = null;
        // Both a null value and any value whose text is null in any case, e.g. NULL, give null for
        // every requested type.
        if (fieldValue == null || fieldValue.toString().equalsIgnoreCase("null"))
            return null;
        // Because the unchecked casts do not check the runtime type, the caller can get the raw
        // object under type T, and the mismatch shows up only as a ClassCastException where the
        // value is used.
        if (referenceClass.equals(ReferenceId.class)) {

            if (JsonUtil.isJSONValidObject(fieldValue.toString()))
                result = (T) JsonUtil.fromJson(fieldValue.toString(),ReferenceId.class);
            else
                result = (T) fieldValue;
        } else if (referenceClass.equals(ReferenceIds.class)) {
            // ReferenceIds and StringArray need JSON array text rather than an object.
            if (JsonUtil.isJSONValidArray(fieldValue.toString()))
                result = (T) JsonUtil.fromJson(fieldValue.toString(),ReferenceIds.class);
            else
                result = (T) fieldValue;
        } else if(referenceClass.equals(StringArray.class)){
            // StringArray is parsed by a new Gson with a TypeToken, not by JsonUtil.
            if (JsonUtil.isJSONValidArray(fieldValue.toString()))
                result = (T) (new Gson()).fromJson(fieldValue.toString(), new TypeToken<StringArray>() {
                }.getType());
            else
                result = (T) fieldValue;

        } else if (referenceClass.equals(Boolean.class)) {

            // Only true or false text, in any case, is read; any other text, e.g. 1 or yes, gives
            // FALSE rather than null.
            result = ( T) (("true".equalsIgnoreCase(fieldValue.toString())
                    || "false".equalsIgnoreCase(fieldValue.toString()))
                    ? Boolean.valueOf(fieldValue.toString()) : Boolean.FALSE);
        } else if (referenceClass.equals(Date.class)) {
            result = (T) Utils.parseDate(fieldValue.toString());
        } else if (referenceClass.equals(Integer.class)) {
            // Integer.valueOf runs before Utils.parseInteger, so text such as 3.5 or abc throws
            // NumberFormatException out of this method; the entity builders catch it, and the
            // action builder does not.
            result = (T) Utils.parseInteger(Integer.valueOf(fieldValue.toString()));
        } else if (referenceClass.equals(Double.class)) {
            result = (T) Utils.parseDouble(fieldValue.toString());
        } else if (referenceClass.equals(BigDecimal.class)) {
            result = (T) Utils.parseBigdecimal(fieldValue.toString());
        } else if (referenceClass.equals(Long.class)) {
            result = (T) Utils.parseLong(fieldValue.toString());
        }else if (referenceClass.equals(Object.class)) {
            // An Object request whose text is a JSON object is also parsed as a ReferenceId.
            if (JsonUtil.isJSONValidObject(fieldValue.toString())) {
                result = (T) JsonUtil.fromJson(fieldValue.toString(),ReferenceId.class);
            }
            else {
                result = (T) fieldValue;
            }
        } else {
            // Any other class, e.g. String, receives the raw value through an unchecked cast, with
            // no conversion.
            result = (T) fieldValue;
        }

        return result;
    }
}
