/*
 * Subclasses ArrayList so that Gson can read the element type from the declaration.
 */
package com.drarovo.sdk.data.gson;

import java.io.Serializable;
import java.util.ArrayList;

public class GsonGroupActionList extends ArrayList<GsonGroupActionItem> implements Serializable {

}
