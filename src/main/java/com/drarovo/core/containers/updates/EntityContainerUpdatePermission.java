/*
 * A permission update for one entity field, carrying the field key and a FieldPermissionLevel. The
 * update type is always UPDATE_PERMISSION.
 */
package com.drarovo.core.containers.updates;

import com.drarovo.core.containers.interfaces.IContainerUpdate;
import com.drarovo.core.containers.interfaces.UpdateType;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission.FieldPermissionLevel;

public class EntityContainerUpdatePermission implements IContainerUpdate<FieldPermissionLevel> {
	private String key;
	private FieldPermissionLevel value;

	/**
	 * The no-argument form leaves the key and the level null.
	 */
	public EntityContainerUpdatePermission() {
	}

	public EntityContainerUpdatePermission(String key, FieldPermissionLevel value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public FieldPermissionLevel getData() {
		return value;
	}

	/**
	 * The container key is always null, so only the field key identifies the target.
	 */
	@Override
	public String getContainerKey() {
		return null;
	}

	@Override
	public String getFieldKey() {
		return key;
	}

	@Override
	public UpdateType getUpdateType() {
		return UpdateType.UPDATE_PERMISSION;
	}

}
