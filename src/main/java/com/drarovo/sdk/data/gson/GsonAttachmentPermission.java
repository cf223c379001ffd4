/*
 * Map from a string key to a list of strings, given a concrete class so a parser can read its type
 * arguments.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;
import java.util.HashMap;

public class GsonAttachmentPermission extends HashMap<String, ArrayList<String>> {

    public GsonAttachmentPermission() {
        super();
    }
}
