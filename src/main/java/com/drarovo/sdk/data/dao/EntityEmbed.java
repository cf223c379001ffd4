/*
 * Plain data holder for an embedded entity: the base entity it refers to, whether it is embedded
 * as a group or as a list, its id and label, its Field objects and a list of field names. It has
 * only getters and setters, with no validation or derived values.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IEntityEmbed;

import java.util.List;

public class EntityEmbed implements IEntityEmbed
{
	private String baseEntityId;
	/**
	 * Boolean wrappers, so null means unset; unboxing getEmbeddedGroup or getEmbeddedList straight
	 * into a boolean would throw NullPointerException.
	 */
	private Boolean isEmbeddedGroup;
	private Boolean isEmbeddedList;
	/**
	 * Both lists start as null, not empty, until a setter supplies them.
	 */
	private List<Field> fields = null;
	private String id;
	private String label;
	private List<String> listFields = null;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public Boolean getEmbeddedGroup() {
		return isEmbeddedGroup;
	}

	public Boolean getEmbeddedList() {
		return isEmbeddedList;
	}

	public List<Field> getFields() {
		return fields;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<String> getListFields() {
		return listFields;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public void setEmbeddedGroup(Boolean isEmbeddedGroup) {
		this.isEmbeddedGroup = isEmbeddedGroup;
	}

	public void setEmbeddedList(Boolean isEmbeddedList) {
		this.isEmbeddedList = isEmbeddedList;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setListFields(List<String> listFields) {
		this.listFields = listFields;
	}
}
