/*
 * Concrete list of GsonActionObject whose element type a parser can read from the superclass.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonActionObjects extends ArrayList<GsonActionObject> {

    public GsonActionObjects() {
        super();
    }
}
