/*
 * Wraps the "extra_details" JSON object as a map from string key to extra details.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

class GsonFieldResponseExtra implements Serializable {

    @SerializedName("extra_details")
    private Map<String, GsonFieldExtraDetails> map;

    public Map<String, GsonFieldExtraDetails> getMap() {
        return map;
    }

    public void setMap(Map<String, GsonFieldExtraDetails> map) {
        this.map = map;
    }
}
