/*
 * Joins a container of ActionField entries with a listener that receives ActionObject values,
 * adding no members of its own.
 */
package com.drarovo.core.containers.actions.interfaces;

import com.drarovo.core.common.IValueChangedListener;
import com.drarovo.core.containers.interfaces.IFieldContainer;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;

public interface IActionContainer extends IFieldContainer<ActionField>, IValueChangedListener<ActionObject> {
}
