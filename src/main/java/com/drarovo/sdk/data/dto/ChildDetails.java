/*
 * Holds a list of FieldDetails read from "field_details", each pairing a field id with the object
 * ids listed under it.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChildDetails  {

    @SerializedName("field_details")
    private ArrayList<FieldDetails> fieldDetailsList ;

    public ArrayList<FieldDetails> getFieldDetailsList() {
        return fieldDetailsList;
    }

    public void setFieldDetailsList(ArrayList<FieldDetails> fieldDetailsList) {
        this.fieldDetailsList = fieldDetailsList;
    }

    public static class FieldDetails {
        @SerializedName("field_id")
        private String fieldId ;
        /**
         * The getter and setter use the JSON-style name object_ids, but Gson maps the field
         * itself, so renaming the accessors does not change the JSON.
         */
        @SerializedName("object_ids")
        private ArrayList<String> objectIds ;

        public String getFieldId() {
            return fieldId;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public ArrayList<String> getObject_ids() {
            return objectIds;
        }

        public void setObject_ids(ArrayList<String> object_ids) {
            this.objectIds = object_ids;
        }
    }
}
