/*
 * Concrete list of tags, typed for Gson deserialization.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonTags extends ArrayList<GsonTag> {
}
