/*
 * Raw JSON map with one typed reader.
 */
package com.drarovo.sdk.data.gson;

import java.io.Serializable;
import java.util.HashMap;

public class GsonGroupActionProcesing extends HashMap<String, Object> implements Serializable {

    public double getGroupActionsJobs() {
        // Gson stores JSON numbers in an Object map as Double; a missing key throws
        // NullPointerException on unboxing.
        return (Double) get("group_action_jobs");
    }

}
