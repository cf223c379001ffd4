/*
 * Typed GsonUser list, so Gson can parse a JSON array directly.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonUsers extends ArrayList<GsonUser> {
}
