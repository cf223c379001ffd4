/*
 * Holds a ReferenceIds collection of ReferenceId entries for a multi-reference field. It can be
 * built from a ReferenceIds object, a raw list whose elements are converted one by one, or JSON
 * text read by Gson. getValuesAsString joins the display names, while getValueAsString relies on
 * the collection's own toString.
 */
package com.drarovo.core.fields.values;

import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferenceIdsFieldValue implements IFieldValue<ReferenceIds>, Serializable {

    private ReferenceIds value;

    public ReferenceIdsFieldValue() {

    }

    public ReferenceIdsFieldValue(Object value) {
        this.value = (ReferenceIds)value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString(){
        return value != null ? value.toString() : null;
    }

    public String getValuesAsString(){
        StringBuilder sb = new StringBuilder();
        // The loop needs a value to be set. Each name is followed by a space, so entries "A" and
        // "B" give "A B ", with a trailing space.
        for(ReferenceId ref : value) {
            sb.append(ref.displayName);
            sb.append(" ");
        }
        return sb.toString();
    }

    public ReferenceIdsFieldValue(ReferenceIds value) {
        this.value = value;
    }

    @Override
    public ReferenceIds getValue() {
        return value;
    }

    @Override
    public void setValue(ReferenceIds aValue) {
        value = aValue;
    }

    public ReferenceIdsFieldValue(ArrayList value){
        // A null list leaves the value null rather than an empty collection.
        if (value != null) {
            ReferenceIds refIds = new ReferenceIds();
            // ReferenceId elements are collected as they come. Any other element is converted
            // through Gson into a ReferenceId and collected as well.
            for (Object reference : value){
                if (reference instanceof ReferenceId){
                    refIds.add((ReferenceId) reference);
                }else {
                    Gson gson = new GsonBuilder().create();
                    // The element is turned into a JSON tree and read back as a ReferenceId. For a
                    // map, its keys are matched against ReferenceId's JSON field names, and
                    // unmatched keys are dropped.
                    refIds.add(gson.fromJson(gson.toJsonTree(reference), ReferenceId.class));
                }
            }
            this.value = refIds;
        }
    }

    public ReferenceIdsFieldValue(String value) {
        // Gson returns null for null or empty text, so the value can end up null. Pretty printing
        // only affects how Gson writes JSON and does not change this parse.
        this.value = new GsonBuilder().setPrettyPrinting().create()
                .fromJson(value, ReferenceIds.class);
    }

}
