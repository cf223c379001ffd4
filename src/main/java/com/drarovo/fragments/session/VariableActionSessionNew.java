/*
 * Builds multipart form parts for a request: each blanket field becomes an "action_fields[key]"
 * part and each per-entity variable value becomes a "unique_attrs[entityId][values][field]" part,
 * all as text/plain bodies. The static builder gets the distinct entity ids from
 * createEntityIdSetFromList, then groups values by those ids, and toRequestBody wraps every
 * string. A separate instance method serialises only the action fields to JSON, through Gson and
 * then org.json.
 */
package com.drarovo.fragments.session;

import com.drarovo.fragments.navigation.VariableFieldsDataEntity;
import com.drarovo.sdk.data.gson.VariableRequestData;
import com.drarovo.sdk.webservice.calls.requestparams.MultipleVariableParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request data for the actions of the variable screens
 */
public class VariableActionSessionNew {
    /**
     * Returns form-part names mapped to bodies; a later put with the same name replaces the
     * earlier body. The params list of ventity is iterated without a null check, while the blanket
     * fields may be null.
     */
    public static HashMap<String, RequestBody> buildRequestGsonObjectWithVariable(HashMap<String, String> actionFields, VariableFieldsDataEntity ventity) {
        //action_fields
        VariableRequestData vreqData = new VariableRequestData();
        vreqData.setAction_fields(actionFields);
        // Blanket Screen Data
        Map<String, String> blanketScreenFields = ventity.getBlanketFields();
        HashMap<String, RequestBody> req = new HashMap<>();
        // ----------------------------------- SETTING THE BLANKET FIELDS -----------------------------------------
        boolean isBlanketFields = ventity.getBlanketFields() != null;
        // A null blanket map is skipped here and an empty one adds no parts.
        if (isBlanketFields) {
            if (blanketScreenFields.size() > 0) {
                for(Map.Entry<String, String> entry : blanketScreenFields.entrySet()) {
                        // Example: key "color" with value "red" gives the part
                        // "action_fields[color]" with body "red".
                        req.put("action_fields[" + entry.getKey()+"]", toRequestBody(entry.getValue()));
                }
            }
        }
        // ---------------------------------   SETTING THE UNQUE VARIABLE PARAMS  ----------------------------------
        List<MultipleVariableParams> multipleVariableParamsList = ventity.getMultipleVariableParamsList();

        //create HashSet<String> from MultipleVariableParams List
        HashSet<String> set = createEntityIdSetFromList(multipleVariableParamsList);
        // Copied into a list for index access; HashSet order is not stable, but each part name
        // embeds its entity id, so the order does not change the resulting map.
        List<String> tempEntityIdList = new ArrayList<>(set);

        // Each distinct entity id rescans the whole params list, so the work grows as ids times
        // params.
        for (int i = 0; i < tempEntityIdList.size(); i++) { // tempEntityIdList.size() is the number of assets to be updated ie entity ids
            String selectedEntityId = tempEntityIdList.get(i); // selected EntityId of an asset

            for (int j = 0; j < ventity.getMultipleVariableParamsList().size(); j++) {
                MultipleVariableParams multipleVariableParams = ventity.getMultipleVariableParamsList().get(j);

                if (selectedEntityId.contentEquals(multipleVariableParams.getEntityId())) {
                    // Example: entity "7", field "size", value "L" gives the part
                    // "unique_attrs[7][values][size]"; if two params share both entity and field,
                    // the later one in the list wins.
                    req.put("unique_attrs[" + multipleVariableParams.getEntityId() + "][values][" + multipleVariableParams.getCurrentField() + "]", VariableActionSessionNew.toRequestBody(multipleVariableParams.getCurrentFieldValue()));
                }
            }

        }
        return req;
    }

    /**
     * Duplicate entity ids collapse into one entry; an empty list gives an empty set.
     */
    public static HashSet<String> createEntityIdSetFromList(List<MultipleVariableParams> multipleVariableParamsList){
        Map<String, List<MultipleVariableParams>> map = new HashMap<>();
        HashSet<String> set = new HashSet<>();
        for(int i=0;i < multipleVariableParamsList.size(); i++) {
            MultipleVariableParams m = multipleVariableParamsList.get(i);
            set.add(m.getEntityId());
        }
        return set;
    }

    /**
     * Each value is sent as a plain-text form part.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Unlike the static builders, this sends no blanket or per-entity values; Gson renders the
     * request object as JSON text, which is then parsed into a JSONObject.
     */
    public JSONObject buildRequestGsonObjectOnlyBlanket(HashMap<String, String> actionFields) {
        //action_fields
        JSONObject jsonObj = null;
        VariableRequestData vreqData = new VariableRequestData();
        vreqData.setAction_fields(actionFields);

        Gson gson = new Gson();
        try {
            jsonObj = new JSONObject(gson.toJson(vreqData));
        } catch (JSONException e) {
            // On a parse failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return jsonObj;

    }
}
