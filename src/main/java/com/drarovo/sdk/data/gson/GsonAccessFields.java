package com.drarovo.sdk.data.gson;

import java.util.HashMap;
import java.util.List;

/**
 * Map from field key to the user rights for that field.
 */
public class GsonAccessFields extends HashMap<String, List<GsonAccessObject>> {
}
