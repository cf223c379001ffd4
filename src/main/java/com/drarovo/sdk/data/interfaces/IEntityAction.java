/*
 * Exposes only an id and a name.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IEntityAction extends Serializable {

    public String getId();

    public String getName();
}
