/*
 * An abstract base that holds an Entity description and one entity object of type T. It returns
 * the entity's fields either in the order set by the first "can_view" access rule or in the
 * entity's own order, and wraps them as PermissionField. getFieldsWithPermission picks the field
 * list and then passes it to attachPermissionsToFields. Each call to getFields(keys) recomputes
 * fieldsOrder. setEntity has to be called first; until then getFields returns null and
 * getFieldsWithPermission returns an empty list. setEntityObject tells the registered listener
 * about each new object, and setEntityObjectWithoutListener stores one without telling it.
 */
package com.drarovo.core.containers.entities;

import com.drarovo.core.common.IValueChangedListener;
import com.drarovo.core.containers.entities.interfaces.IEntityContainer;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.data.dao.AccessObjectField;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.UserAccessRule;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.utils.EntityFieldsUtil;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for entity object field container
 * 
 * @param <T>
 *            Entity object
 */
public abstract class EntityContainer<T> implements IEntityContainer<T> {

	/**
	 * Tag passed to LogService for every error this class logs.
	 */
	private static final String TAG = "EntityContainer";
	protected Entity entity;
	private T entityObject;
	private IValueChangedListener<T> valueChangedListener;
	/**
	 * Holds the order built by the most recent getFields(keys) call; it is null before the first
	 * call.
	 */
	private List<String> fieldsOrder;

	/**
	 * Combine fields and role so they form object with fields permission
	 */
	private List<PermissionField> attachPermissionsToFields(LinkedList<Field> fields) {
		List<PermissionField> fieldsWithPermission;

		// With an entity set, filtering is handed to PermissionUtil, using every user access rule
		// together with the entity's key.
		if (entity != null) {
			fieldsWithPermission = com.drarovo.utils.PermissionUtil.getFilteredPermissioFields(fields,
					UiTemplateData.getAllSettings().getUserAccessRuleList(), entity.getKey());
		} else {
			fieldsWithPermission = new ArrayList<PermissionField>();

			// With no entity, no rule filtering happens: each field is copied one to one with its
			// extra details, filtered list ids, parent, color and color coding, so the output
			// keeps the input's size and order.
			for (Field f : fields) {
				PermissionField pFld = new PermissionField(f);
				pFld.setExtraDetails(f.getExtraDetails());
				pFld.setFilteredListIds(f.getFilteredListIds());
				pFld.setParentField(f.getParentField());
				pFld.setColor(f.getColor());
				pFld.setColorCoding(f.getColorCoding());
				fieldsWithPermission.add(pFld);

			}
		}
		return fieldsWithPermission;
	}

	/**
	 * Returns null, not an empty list, when reading the settings throws; getSortedEntityFields
	 * checks for that null.
	 */
	private List<UserAccessRule> getEntityAccesRules() {
		try {
			return UiTemplateData.getAllSettings().getUserAccessRuleList();
		} catch (Exception e) {
			LogService.err(TAG, "---Could not retrieve entity fields acces rules error= " + e.getMessage());
			return null;

		}
	}

	/**
	 * Goes through the rules in order and uses only the first non-null rule whose action equals
	 * "can_view", ignoring case. For rules [edit, CAN_VIEW with fields a,b], the order is built
	 * from a,b for this entity's key. It returns an empty list when there are no rules, no
	 * matching rule, the rule has no fields, or an exception occurs.
	 */
	private List<String> getSortedEntityFields() {
		try {

			List<UserAccessRule> rules = getEntityAccesRules();
			List<AccessObjectField> fieldsPerm = null;

			if (rules != null && rules.isEmpty() == false) {
				for (UserAccessRule entry : rules) {
					if (entry != null && "can_view".equalsIgnoreCase(entry.getAction())) {
						fieldsPerm = entry.getFields();

						if (fieldsPerm == null || fieldsPerm.isEmpty()) {
							return Collections.emptyList();
						} else {
							// The entity key is looked up by id, so the entity must be set; if it
							// is null the exception is caught below and the result is an empty
							// list.
							return PermissionUtil.getEntityFieldsOrder(fieldsPerm,
									EntityManager.getEntityKeyById(getEntity().getId()));
						}
					}
				}
			}
		} catch (Exception e) {
			LogService.err(TAG, "Error while sortting fields in order " + e.getMessage());
			return Collections.emptyList();

		}
		return Collections.emptyList();
	}

	protected Entity getEntity() {
		return entity;
	}

	protected T getEntityObject() {
		return entityObject;
	}

	@Override
	public List<Field> getFields() {
		// Returns null rather than an empty list when no entity has been set.
		if (entity != null) {
			return entity.getFields();
		}
		return null;
	}

	protected List<String> getFieldsOrder() {
		return fieldsOrder;
	}

	@Override
	public List<PermissionField> getFieldsWithPermission(List<String> keys) {
		// This guard keeps a null field list from reaching the LinkedList copies below.
		if (getFields() == null) {
			return new ArrayList<PermissionField>();
		}

		// Non-null keys selects the access-rule-ordered list; null keys uses every entity field in
		// the entity's own order.
		LinkedList<Field> fields = (keys != null) ? new LinkedList<Field>(getFields(keys)) : new LinkedList<Field>(
				getFields());
		return attachPermissionsToFields(fields);
	}

	/**
	 * Set entity description
	 * 
	 * @param entity
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	/**
	 * Stores the object before notifying, so a listener that reads getEntityObject sees the new
	 * value; with no listener registered, only the store happens.
	 */
	protected void setEntityObject(T entityObject) {
		this.entityObject = entityObject;
		if (valueChangedListener != null) {
			valueChangedListener.onValueChanged(entityObject);
		}
	}

	/**
	 * Replaces the object without notifying the listener.
	 */
	protected void setEntityObjectWithoutListener(T entityObject) {
		this.entityObject = entityObject;
	}

	protected void setValueChangedListener(IValueChangedListener<T> valueChangedListener) {
		this.valueChangedListener = valueChangedListener;
	}

	@Override
	public List<Field> getFields(List<String> keys) {
		// The order is refetched and cached on every call, so getFieldsOrder always reflects the
		// latest call.
		fieldsOrder = getSortedEntityFields();

		LinkedList<Field> fields = new LinkedList<Field>();
		Map<String, Field> fieldsMap = EntityFieldsUtil.getFieldsMap(getFields());

		// The result follows the cached order entry by entry: order [b, a] gives [field b, field
		// a], and an empty order gives an empty list.
		for (String key : getFieldsOrder()) {
			Field field = fieldsMap.get(key);
			fields.add(field);
		}

		return fields;
	}

}
