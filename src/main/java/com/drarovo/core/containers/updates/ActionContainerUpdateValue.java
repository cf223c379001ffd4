/*
 * A value update for one field inside an action container. The action key serves as the container
 * key, and the field key together with the new IFieldValue names the target and carries its
 * payload. The update type is always UPDATE_VALUE.
 */
package com.drarovo.core.containers.updates;

import com.drarovo.core.containers.interfaces.IContainerUpdate;
import com.drarovo.core.containers.interfaces.UpdateType;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class ActionContainerUpdateValue implements IContainerUpdate<IFieldValue> {
	private String actionKey;
	private String fieldKey;
	private IFieldValue value;

	/**
	 * The no-argument form leaves both keys and the value null.
	 */
	public ActionContainerUpdateValue() {
	}

	public ActionContainerUpdateValue(String actionKey, String fieldKey, IFieldValue value) {
		this.actionKey = actionKey;
		this.fieldKey = fieldKey;
		this.value = value;
	}

	@Override
	public IFieldValue getData() {
		return value;
	}

	@Override
	public String getContainerKey() {
		return actionKey;
	}

	@Override
	public String getFieldKey() {
		return fieldKey;
	}

	@Override
	public UpdateType getUpdateType() {
		return UpdateType.UPDATE_VALUE;
	}

}
