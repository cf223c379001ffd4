/*
 * Extends EntityObject with the data of one embedded object as Gson reads it: display strings,
 * ids, lists of embedded and embeddable items, a base entity and a message. Field values are not
 * bound to JSON keys. They live in a separate map set through setFields, and the EntityObject
 * overrides read from that map. getId returns the embedded object id, getEntityId delegates to the
 * base entity, and getFieldsKeys filters the map's keys.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.dao.EntityObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * @exclude
 */

@SuppressWarnings ("unused")
public class EmbeddedObject extends EntityObject {

    @SerializedName ("base_object_display_name")
    @Expose
    private String baseObjectDisplayName;

    @Expose
    @SerializedName ("base_object_display_with_secondary")
    private String baseObjectDisplayWithSecondary;

    @Expose
    @SerializedName ("display_with_secondary")
    private String displayWithSecondary;


    @Expose
    @SerializedName ("embedded_object_id")
    private String embeddedObjectId;

    @Expose
    @SerializedName ("embedded_objects")
    private final List<EmbeddedObjectItem> embeddedObjects = null;

    @Expose
    @SerializedName ("embeddable_objects")
    private final List<EmbeddedObjectItem> embeddableObjects = null;


    @Expose
    @SerializedName ("entity_object_id")
    private String entityObjectId;

    @SerializedName ("entity_embed_id")
    @Expose
    private String entityEmbedId;


    @Expose
    @SerializedName ("base_entity")
    private EmbeddedObjectsBaseEntity baseEntity;

    @Expose
    @SerializedName ("message")
    private String message;


    // Has no Gson annotation and starts empty; setFields replaces the whole map, while getFields
    // and keySet hand out the live map and its key view, so changes made through them show up
    // here.
    private HashMap<String, Object>  embeddedFields             = new HashMap<> ();


    public EmbeddedObjectsBaseEntity getBaseEntity () {
        return baseEntity;
    }

    public String getBaseObjectDisplayName () {
        return baseObjectDisplayName;
    }

    public String getBaseObjectDisplayWithSecondary () {
        return baseObjectDisplayWithSecondary;
    }

    public String getDisplayWithSecondary () {
        return displayWithSecondary;
    }

    public List<EmbeddedObjectItem> getEmbeddableObjects () {
        return embeddableObjects;
    }

    public String getEmbeddedObjectId () {
        return embeddedObjectId;
    }

    public List<EmbeddedObjectItem> getEmbeddedObjects () {
        return embeddedObjects;
    }

    public String getEntityEmbedId () {
        return entityEmbedId;
    }

    // Requires baseEntity to be set, since it is dereferenced without a null check; a null base
    // entity throws NullPointerException.
    @Override
    public String getEntityId () {
        return getBaseEntity ().getId();
    }

    @Override
    public String getEntityObjectId () {
        return entityObjectId;
    }

    // Returns null both for an absent key and for a key mapped to null.
    @Override
    public Object getFieldValue (final String fieldId) {
        return embeddedFields.get (fieldId);
    }

    public HashMap<String, Object> getFields () {
        return embeddedFields;
    }

    // Keeps only keys whose lowercase form contains "field_", so "Field_7" and "custom_field_x"
    // pass and "name" does not. The order follows HashMap iteration and is not stable. A null map,
    // possible after setFields(null), yields an empty list.
    @Override
    public List<String> getFieldsKeys () {
        final List<String> fieldsKeys = new ArrayList<> ();
        if (embeddedFields != null) {
            for (final String key : embeddedFields.keySet ())
                if (key.toLowerCase ().contains ("field_"))
                    fieldsKeys.add (key);
        }
        return fieldsKeys;
    }


    // The id returned here is embeddedObjectId, not entityObjectId or entityEmbedId.
    @Override
    public String getId () {
        return embeddedObjectId;
    }

    public String getMessage () {
        return message;
    }

    public Set<String> keySet () {
        return embeddedFields.keySet ();
    }

    public void setBaseEntity (final EmbeddedObjectsBaseEntity baseEntity) {
        this.baseEntity = baseEntity;
    }

    public void setEmbeddedObjectId (final String embeddedObjectId) {
        this.embeddedObjectId = embeddedObjectId;
    }

    public void setEntityEmbedId (final String entityEmbedId) {
        this.entityEmbedId = entityEmbedId;
    }

    public void setEntityObjectId (final String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    public void setFields (final HashMap<String, Object> fields) {
        embeddedFields = fields;
    }

    public void setMessage (final String message) {
        this.message = message;
    }

}
