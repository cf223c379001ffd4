/*
 * Gson model holding a logo's url, returned unchanged through ILogo.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.ILogo;
import com.google.gson.annotations.Expose;

public class GsonLogo implements ILogo {

    @Expose
    private String url;

    @Override
    public String getUrl() {
        return url;
    }
}
