/*
 * The kinds of update that IContainerUpdate implementations report through getUpdateType.
 */
package com.drarovo.core.containers.interfaces;

public enum UpdateType {
	UPDATE_VALUE, UPDATE_PERMISSION, UPDATE_ACTION
}
