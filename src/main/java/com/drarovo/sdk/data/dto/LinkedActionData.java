/*
 * Bundles three string maps for linked actions: one flat map and two maps of maps keyed by an
 * outer string. It has no Gson annotations and no logic. The getters return the stored maps
 * themselves, so callers that change them change this object.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class LinkedActionData implements Serializable {

    // Every map starts null until its setter runs, so readers must expect null rather than an
    // empty map.
    private Map<String, String>            linkedActionValues;
    private Map<String, Map<String, String>> linkedChangeReturnhangeValues;
    private Map<String, Map<String, String>> linkedChangeValues;

    public Map<String, String> getLinkedActionValues () {
        return linkedActionValues;
    }

    public Map<String, Map<String, String>> getLinkedChangeReturnhangeValues () {
        return linkedChangeReturnhangeValues;
    }

    public Map<String, Map<String, String>> getLinkedChangeValues () {
        return linkedChangeValues;
    }

    public void setLinkedActionValues (final Map<String, String> linkedActionValues) {
        this.linkedActionValues = linkedActionValues;
    }

    public void setLinkedChangeReturnhangeValues (final Map<String, Map<String, String>> linkedChangeReturnhangeValues) {
        this.linkedChangeReturnhangeValues = linkedChangeReturnhangeValues;
    }

    public void setLinkedChangeValues (final Map<String, Map<String, String>> linkedChangeValues) {
        this.linkedChangeValues = linkedChangeValues;
    }
}
