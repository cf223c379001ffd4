/*
 * Serializable marker interface with no members of its own.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IEntityEmbed extends Serializable {

}
