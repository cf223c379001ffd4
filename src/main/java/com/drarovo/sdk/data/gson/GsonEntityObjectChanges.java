/*
 * Gives a list of entity object changes a concrete type Gson can deserialize.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonEntityObjectChanges extends ArrayList<GsonEntityObjectChange>{
}
