/*
 * Pairs the "maximum" and "minimum" bound objects from JSON. Either may be null when its key is
 * missing, and the two are stored independently with no ordering check.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonFieldSelectionLimits implements Serializable {

    @Expose
    @SerializedName("maximum")
    private GsonFieldMaximum maximum;

    @Expose
    @SerializedName("minimum")
    private GsonFieldMinimum minimum;


    public GsonFieldMaximum getMaximum() {
        return maximum;
    }

    public GsonFieldMinimum getMinimum() {
        return minimum;
    }

    public void setMaximum(GsonFieldMaximum maximum) {
        this.maximum = maximum;
    }

    public void setMinimum(GsonFieldMinimum minimum) {
        this.minimum = minimum;
    }
}
