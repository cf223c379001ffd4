/*
 * Concrete list of GsonAction whose element type a parser can read from the superclass.
 */
package com.drarovo.sdk.data.gson;

import java.util.ArrayList;

public class GsonActions extends ArrayList<GsonAction> {

    public GsonActions() {
        super();
    }

}
