/*
 * Carries an entity id, the name and value of the field being edited, and a set of unique
 * attributes that Gson serializes as "unique_attrs". Callers fill it through setters or copy an
 * existing instance.
 */
package com.drarovo.sdk.webservice.calls.requestparams;

import com.drarovo.sdk.data.gson.VariableUniqueAttrs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultipleVariableParams {
    @Expose
    private String entityId;
    @Expose
    private String currentField;
    @Expose
    private String currentFieldValue;
    @Expose
    @SerializedName("unique_attrs")
    private VariableUniqueAttrs variableUniqueAttrs;

    /**
     * Reads the source through its getters, so a null source throws NullPointerException. The
     * three copied strings are references to the same values as the source.
     */
    public MultipleVariableParams(MultipleVariableParams multipleVariableParams) {
        entityId = multipleVariableParams.getEntityId();
        currentField = multipleVariableParams.getCurrentField();
        currentFieldValue = multipleVariableParams.getCurrentFieldValue();
        //todo check unique params
    }

    public MultipleVariableParams() {

    }

    public String getCurrentField() {
        return currentField;
    }

    public String getCurrentFieldValue() {
        return currentFieldValue;
    }

    public String getEntityId() {
        return entityId;
    }

    public VariableUniqueAttrs getVariableUniqueAttrs() {
        return variableUniqueAttrs;
    }

    public void setCurrentField(String currentField) {
        this.currentField = currentField;
    }

    public void setCurrentFieldValue(String currentFieldValue) {
        this.currentFieldValue = currentFieldValue;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setVariableUniqueAttrs(VariableUniqueAttrs variableUniqueAttrs) {
        this.variableUniqueAttrs = variableUniqueAttrs;
    }
}
