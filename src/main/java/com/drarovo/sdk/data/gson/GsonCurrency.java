/*
 * Gson model of a currency whose name and symbol are read from the JSON keys of the same names and
 * handed out unchanged through ICurrency.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.ICurrency;
import com.google.gson.annotations.Expose;

public class GsonCurrency implements ICurrency {

    @Expose
    private String name;

    @Expose
    private String symbol;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }
}
