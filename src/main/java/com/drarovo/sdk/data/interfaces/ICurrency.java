/*
 * Exposes a currency's name and symbol as strings.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface ICurrency extends Serializable {

     public String getName();
     public String getSymbol();

}
