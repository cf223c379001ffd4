/*
 * Concrete list of statuses, so that Gson keeps the element type.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonStatuses extends ArrayList<GsonStatus> {
}
