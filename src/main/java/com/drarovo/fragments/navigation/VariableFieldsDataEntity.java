/*
 * Holder for one action request, like VariableFieldsData, with one extra map of action field names
 * to values. It holds an Action, a path, blanket fields and a growing list of
 * MultipleVariableParams. Callers fill it through the five-argument constructor or through
 * setters, append entries with addNewVariableEntry, and read everything back through the getters.
 */
package com.drarovo.fragments.navigation;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.webservice.calls.requestparams.MultipleVariableParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableFieldsDataEntity {
	/**
	 * Stored as given, so entries appended here also appear in the caller's list, and that list
	 * must support add.
	 */
	private List<MultipleVariableParams> multipleVariableParamsList;
	private Action action;
	private String path;
	/**
	 * Typed as a plain Map, unlike the blanket fields, so any Map implementation is accepted. It
	 * stays null unless it is set.
	 */
	private Map<String,String > actionFields;
	/**
	 * Starts out empty, but the constructor and setter replace it with the caller's map itself.
	 */
	public HashMap<String, String> blanketFields= new HashMap<>();

	public VariableFieldsDataEntity(List<MultipleVariableParams> multipleVariableParamsList,
									HashMap<String, String>blanketFields, Action action,
									String path, Map<String, String> actionFields) {
		this.multipleVariableParamsList = multipleVariableParamsList;
		this.action = action;
		this.path = path;
		this.blanketFields = blanketFields;
		this.actionFields=actionFields;
	}

	/**
	 * After the no-argument constructor the list is null, so this throws NullPointerException
	 * until setMultipleVariableParamsList is called.
	 */
	public void addNewVariableEntry(MultipleVariableParams multipleVariableParams) {
	multipleVariableParamsList.add(multipleVariableParams);
	}

	public Action getAction() {
		return action;
	}

	public Map<String, String> getActionFields() {
		return actionFields;
	}

	public HashMap<String, String> getBlanketFields() {
		return blanketFields;
	}

	public List<MultipleVariableParams> getMultipleVariableParamsList() {
		return multipleVariableParamsList;
	}

	public String getPath() {
		return path;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void setActionFields(Map<String, String> actionFields) {
		this.actionFields = actionFields;
	}

	public void setBlanketFields(HashMap<String, String> blanketFields) {
		this.blanketFields = blanketFields;
	}

	public void setMultipleVariableParamsList(List<MultipleVariableParams> multipleVariableParamsList) {
		this.multipleVariableParamsList = multipleVariableParamsList;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Leaves the list, action, path and action fields null, and only the blanket-field map is
	 * non-null and empty.
	 */
	public VariableFieldsDataEntity(){}
}
