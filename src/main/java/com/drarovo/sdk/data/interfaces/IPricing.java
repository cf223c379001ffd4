/*
 * Declares getters for a pricing option: name, users and records as strings, a Double price and a
 * flag.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IPricing extends Serializable {
    public String getName();

    public String getUsers();

    public String getRecords();

    public Double getPrice();

    public String getFlag();
}
