/*
 * Exposes one primitive long timestamp, which therefore can never be null.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface ITimestamp extends Serializable {

    public long getTimestamp();
}
