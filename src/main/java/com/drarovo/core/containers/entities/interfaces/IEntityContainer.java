/*
 * The contract for entity field containers: all fields, fields in access-rule order, fields
 * wrapped with permissions, and notifications of changes to values of type T.
 */
package com.drarovo.core.containers.entities.interfaces;

import com.drarovo.core.common.IValueChangedListener;
import com.drarovo.core.containers.interfaces.IFieldContainer;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.data.dao.Field;

import java.util.List;

public interface IEntityContainer<T> extends IFieldContainer<Field>, IValueChangedListener<T> {

	public List<Field> getFields();

	public List<PermissionField> getFieldsWithPermission(List<String> keys);

	List<Field> getFields(List<String> keys);

}
