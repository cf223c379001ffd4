/*
 * Exposes a single logo URL string.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface ILogo extends Serializable {
     public String getUrl();
}
