/*
 * Presents one entity object as a raw string-keyed map and reads typed values out of it on demand.
 * Scalar flags and ids are cast straight from the map, so each key must hold the matching Java
 * type or be absent. Nested values such as attachments, tags, lock details and action totals are
 * turned back into text with toString and parsed again through JsonUtil into the Gson model
 * classes on every call. Nothing is cached, so a later put() on a key shows up in the next read.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IEntityObject;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every getter reads from this map itself and there are no separate fields, so replacing a key's
 * value changes what the matching getter returns.
 */
public class GsonEntityObject extends HashMap<String, Object> implements IEntityObject, Serializable {

    public List<GsonActionObjectTotal> getActionObjectTotals() {
        List<GsonActionObjectTotal> gsonActionObjectTotals = null;
        // A missing key yields null rather than an empty list, so callers must check for null.
        if ( this.get("action_object_totals") != null) {
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // List.class would lose at runtime, so JsonUtil can build GsonActionObjectTotal
            // elements.
            Type collectionType = new TypeToken<List<GsonActionObjectTotal>>() {
            }.getType();
            gsonActionObjectTotals = JsonUtil.fromJson(this.get("action_object_totals").toString(), collectionType);
        }
        return gsonActionObjectTotals;
    }

    /**
     * The cast needs a Boolean or null under the key; a String such as "true" stored here would
     * throw ClassCastException, and the same holds for every Boolean getter below.
     */
    public Boolean getAppreciation() {
        return (Boolean) this.get("object_appreciation");
    }

    /**
     * created_at must be a String or null for the cast; turning it into a Date is left to
     * Utils.parseDate.
     */
    public Date getCreatedAt() {
        return Utils.parseDate((String) this.get("created_at"));
    }

    public Boolean getDepreciation() {
        return (Boolean) this.get("object_depreciation");
    }

    /**
     * Unlike getDisplayNameSecondary there is no null check, so the key must be present; toString
     * accepts any stored value type.
     */
    public String getDisplayName() {
        return this.get("display_name").toString();
    }

    public String getDisplayNameSecondary() {
        return this.get("display_with_secondary") != null ? this.get("display_with_secondary").toString() : null;
    }

    /**
     * The entity value is read as JSON text and only its id member is kept; if the text is not
     * valid JSON the JSONException is printed and null is returned, as it is when the key is
     * absent.
     */
    public String getEntityId() {
        String entityId = null;
        if (this.get("entity") != null) {
            JSONObject objectJSON;
            try {
                objectJSON = new JSONObject(this.get("entity").toString());
                // optString gives a default instead of throwing when the entity has no id member.
                entityId = objectJSON.optString("id");
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return entityId;
    }

    public Object getFieldValue(String key) {
        return this.get(key);
    }

    /**
     * Each element is converted through its string form, so numbers and numeric strings both
     * parse, for example [12.5, "-3"] gives [12.5, -3.0]; a non-numeric element throws
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public ArrayList<Double> getGpsCoordinates() {
        if (this.get("gps_coordinates") == null) {
            return null;
        }
        ArrayList<Double> toReturn = new ArrayList<>();
        // The stored value must be an org.json JSONArray; any other type fails this cast.
        JSONArray array= (JSONArray) this.get("gps_coordinates");
        for (int i = 0; i < array.length(); i++) {
            try {
                toReturn.add(Double.parseDouble(array.get(i).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    public Boolean getHasAuditHistory() {
        return (Boolean) this.get("has_audit_history");
    }

    public String getId() {
        return (String) this.get("id");
    }

    /**
     * Returns null when the key is missing, otherwise a new GsonLockedDetails parsed from the
     * stored value's text on each call.
     */
    public GsonLockedDetails getLockDetails() {
        if (this.get("locked_details") == null) {
            return null;
        }
        return JsonUtil.fromJson(this.get("locked_details").toString(), GsonLockedDetails.class);
    }

    public String getShareUrl() {
        return this.get("share_url") != null ? this.get("share_url").toString() : null;
    }

    /**
     * Same pattern as getLockDetails, producing a fresh GsonTags each time.
     */
    public GsonTags getTags() {
        if (this.get("tags") != null) {
            return JsonUtil.fromJson(this.get("tags").toString(), GsonTags.class);
        } else {
            return null;
        }
    }

    public Date getUpdatedAt() {
        return Utils.parseDate((String) this.get("updated_at"));
    }

    public Boolean isArchived() {
        return (Boolean) this.get("is_archived");
    }

    public Boolean isDeletable() {
        return (Boolean) this.get("is_deletable");
    }

    public Boolean isEditPermission() {
        return (Boolean) this.get("edit_permission");
    }

    public Boolean isEditable() {
        return (Boolean) this.get("is_editable");
    }

    public Boolean isLocked() {
        return (Boolean) this.get("is_locked");
    }

    /**
     * Each call returns a newly parsed attachment, so changes made to it are not written back into
     * this map.
     */
    @Override
    public GsonDefaultAttachment getDefaultAttachment() {
        if (this.get("default_attachment") != null) {
            return JsonUtil.fromJson(this.get("default_attachment").toString(), GsonDefaultAttachment.class);
        } else {
            return null;
        }

    }

    @Override
    public List<GsonAttachment> getDocuments() {
        // The four attachment getters share this shape: a missing key gives null, otherwise the
        // value's text is parsed into a List of GsonAttachment with the same TypeToken technique
        // as getActionObjectTotals.
        if (this.get("documents") == null || this.get("documents").toString() == null) {
            return null;
        }
        Type collectionType = new TypeToken<List<GsonAttachment>>() {
        }.getType();
        return JsonUtil.fromJson(this.get("documents").toString(), collectionType);
    }

    @Override
    public List<GsonAttachment> getImages() {
        if (this.get("images") == null || this.get("images").toString() == null) {
            return null;
        }
        Type collectionType = new TypeToken<List<GsonAttachment>>() {
        }.getType();
        return JsonUtil.fromJson(this.get("images").toString(), collectionType);

    }

    @Override
    public List<GsonAttachment> getVideos() {
        if (this.get("videos") == null || this.get("videos").toString() == null) {
            return null;
        }
        Type collectionType = new TypeToken<List<GsonAttachment>>() {
        }.getType();
        return JsonUtil.fromJson(this.get("videos").toString(), collectionType);

    }

    @Override
    public List<GsonAttachment> getVoiceNotes() {
        if (this.get("voice_notes") == null || this.get("voice_notes").toString() == null) {
            return null;
        }
        Type collectionType = new TypeToken<List<GsonAttachment>>() {
        }.getType();
        return JsonUtil.fromJson(this.get("voice_notes").toString(), collectionType);

    }
}
