/*
 * A value update for one entity field, carrying the field key and the new IFieldValue. The update
 * type is always UPDATE_VALUE.
 */
package com.drarovo.core.containers.updates;

import com.drarovo.core.containers.interfaces.IContainerUpdate;
import com.drarovo.core.containers.interfaces.UpdateType;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class EntityContainerUpdateValue implements IContainerUpdate<IFieldValue> {
	private String key;
	private IFieldValue value;

	public EntityContainerUpdateValue() {
	}

	public EntityContainerUpdateValue(String key, IFieldValue value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public IFieldValue getData() {
		return value;
	}

	/**
	 * The container key is always null, unlike an action update, which reports its action key.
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
		return UpdateType.UPDATE_VALUE;
	}

}
