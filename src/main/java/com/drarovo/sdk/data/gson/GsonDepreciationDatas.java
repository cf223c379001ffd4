/*
 * A named list type for a JSON array of depreciation periods, so Gson can be given a concrete
 * class.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonDepreciationDatas extends ArrayList<GsonDepreciationData>{

}
