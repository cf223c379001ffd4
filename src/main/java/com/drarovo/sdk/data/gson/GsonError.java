/*
 * Holds error messages as lists of strings keyed by name.
 */
package com.drarovo.sdk.data.gson;

import java.util.HashMap;
import java.util.List;

public class GsonError extends HashMap<String, List<String>> {

    public GsonError() {
        super();
    }
}
