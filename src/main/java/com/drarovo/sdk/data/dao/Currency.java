/*
 * Plain currency record with a local db id, symbol and name, plus accessors, toString and three
 * constructors; it has no logic.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.ICurrency;

public class Currency implements ICurrency {

    private Long dbId;

    private String symbol;

    private String name;

    public Long getDbId() {
        return this.dbId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getSymbol() {
        return this.symbol;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "dbId=" + dbId +
                ", symbol='" + symbol + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public Currency() {
    }

    public Currency(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Symbol comes before name; both are String, so swapped arguments still compile.
     */
    public Currency(Long dbId, String symbol, String name) {
        this.dbId = dbId;
        this.symbol = symbol;
        this.name = name;
    }
}
