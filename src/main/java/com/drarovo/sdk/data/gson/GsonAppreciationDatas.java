/*
 * Concrete list of GsonAppreciationData whose element type a parser can read from the superclass.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonAppreciationDatas extends ArrayList<GsonAppreciationData> {

    public GsonAppreciationDatas() {
        super();
    }
}
