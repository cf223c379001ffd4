/*
 * Map from string keys to values of any type, adding no behavior of its own beyond HashMap.
 */
package com.drarovo.sdk.data.dto;

import java.util.HashMap;

public class ActionCalculationFields extends HashMap<String, Object> {


}
