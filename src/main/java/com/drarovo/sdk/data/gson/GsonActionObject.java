/*
 * Wraps one action object as a raw string-keyed map and offers typed accessors over known keys.
 * Scalar keys are cast or turned into strings on each read. Nested keys such as documents, images,
 * videos, voice_notes, predefined_forms and entity_action are stored loosely and turned back into
 * typed objects on every call by passing the stored value's toString() to JsonUtil.fromJson. Any
 * key not covered by an accessor stays reachable through getFieldValue or the map methods.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IActionObject;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GsonActionObject extends HashMap<String, Object> implements IActionObject {

    private static final String PREDEFINED_FORMS_KEY = "predefined_forms";

    public GsonActionObject() {
    }

    /**
     * Returns false both when the key is absent and when its value is not a Boolean: a stored
     * string "true", for example, fails the cast with ClassCastException, which the catch turns
     * into false.
     */
    public Boolean getCanBeDeleted() {
        if (this.get("can_be_deleted") != null) {
            try {
                return (Boolean) this.get("can_be_deleted");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Date getCreatedAt() {
        // Casts before parsing, so a non-String created_at throws ClassCastException, while an
        // absent key passes null to Utils.parseDate.
        return Utils.parseDate((String) this.get("created_at"));
    }

    /**
     * toString() lets any stored type, such as a number, come back as text; an absent key or a
     * null value gives null.
     */
    public String getDisplayFieldName() {
        if (this.get("display_field_name") != null) {
            return this.get("display_field_name").toString();
        } else {
            return null;
        }
    }

    public String getDisplayFieldValue() {
        if (this.get("display_field_value") != null) {
            return this.get("display_field_value").toString();
        } else {
            return null;
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the element type List<GsonAttachment> at runtime,
     * which a plain List.class could not carry. The stored value's toString() has to be JSON text
     * the parser accepts.
     */
    public List<GsonAttachment> getDocuments() {
        if (this.get("documents") != null && this.get("documents").toString() != null) {
            Type type = new TypeToken<List<GsonAttachment>>(){}.getType();
            return (List<GsonAttachment>) JsonUtil
                    .fromJson(this.get("documents").toString(), type);
        } else {
            return null;
        }
    }

    public String getEmbeddedIntoObjectId() {
        // A plain cast: a value that is not a String throws ClassCastException instead of being
        // converted.
        return (String) this.get("embedded_into_object_id");
    }

    public String getEntityObjectId() {
        return (String) this.get("entity_object_id");
    }

    /**
     * Raw map lookup with no cast, so it returns null both for an absent key and for a key stored
     * with a null value.
     */
    @Override
    public Object getFieldValue(String fieldName) {
        return this.get(fieldName);
    }

    @Override
    public String getId() {
        return (String) this.get("id");
    }

    public List<GsonAttachment> getImages() {
        if (this.get("images") != null && this.get("images").toString() != null) {
            Type type = new TypeToken<List<GsonAttachment>>(){}.getType();
            return (List<GsonAttachment>) JsonUtil
                    .fromJson(this.get("images").toString(), type);
        } else {
            return null;
        }
    }

    public LockDetails getLockDetails() {
        // A stored LockDetails instance is returned as is; any other value is parsed again from
        // its string form, like the attachment lists. Returns null when the key is absent.
        Object value = this.get("locked_details");
        if (value instanceof LockDetails) {
            return (LockDetails) value;
        } else if (value != null) {
            return JsonUtil.fromJson(value.toString(), LockDetails.class);
        } else {
            return null;
        }
    }

    /**
     * Follows the same parse-from-toString path as the attachment lists, reading the key held in
     * PREDEFINED_FORMS_KEY.
     */
    public List<GsonPredefinedForm> getPredefinedForms() {
        if (this.get(PREDEFINED_FORMS_KEY) != null && this.get(PREDEFINED_FORMS_KEY).toString() != null) {
            Type type = new TypeToken<List<GsonPredefinedForm>>(){}.getType();
            return (List<GsonPredefinedForm>) JsonUtil
                    .fromJson(this.get(PREDEFINED_FORMS_KEY).toString(), type);
        } else {
            return null;
        }
    }

    @Override
    public Date getUpdatedAt() {
        return Utils.parseDate((String) this.get("updated_at"));
    }

    public List<GsonAttachment> getVideos() {
        if (this.get("videos") != null && this.get("videos").toString() != null) {
            Type type = new TypeToken<List<GsonAttachment>>(){}.getType();
            return (List<GsonAttachment>) JsonUtil
                    .fromJson(this.get("videos").toString(), type);
        } else {
            return null;
        }
    }

    public List<GsonAttachment> getVoiceNotes() {
        if (this.get("voice_notes") != null && this.get("voice_notes").toString() != null) {
            Type type = new TypeToken<List<GsonAttachment>>(){}.getType();
            return (List<GsonAttachment>) JsonUtil
                    .fromJson(this.get("voice_notes").toString(), type);
        } else {
            return null;
        }
    }

    @Override
    public GsonEntityAction getEntityAction() {

        if (this.get("entity_action") != null) {
            // Parses the stored value's string form on each call, so no GsonEntityAction instance
            // is kept in the map.
            return JsonUtil.fromJson(this.get("entity_action").toString(), GsonEntityAction.class);
        } else {
            return null;
        }
    }

    @Override
    public Boolean getReturned() {
        // Unlike getCanBeDeleted, there is no catch and no default: an absent key gives null and a
        // non-Boolean value throws ClassCastException.
        return (Boolean) this.get("returned");
    }

}
