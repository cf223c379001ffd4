/*
 * Holder for one action request: an Action, a path, a map of blanket field names to values, and a
 * growing list of MultipleVariableParams entries. Callers build it with the full constructor or
 * with the empty one plus setters. They then append entries with addNewVariableEntry and read
 * everything back through the getters.
 */
package com.drarovo.fragments.navigation;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.webservice.calls.requestparams.MultipleVariableParams;

import java.util.HashMap;
import java.util.List;

public class VariableFieldsData {
	/**
	 * Stored as given, so addNewVariableEntry changes the caller's list, and that list must allow
	 * add.
	 */
	private List<MultipleVariableParams> multipleVariableParamsList;
	private Action action;
	private String path;
	/**
	 * Starts out empty, but the full constructor replaces it with the caller's map itself, which
	 * may be null.
	 */
	public HashMap<String, String> blanketFields= new HashMap<>();

	public VariableFieldsData(List<MultipleVariableParams> multipleVariableParamsList,
							  HashMap<String, String>blanketFields, Action action,
							  String path) {
		this.multipleVariableParamsList = multipleVariableParamsList;
		this.action = action;
		this.path = path;
		this.blanketFields = blanketFields;
	}

	/**
	 * Appends to the stored list. After the no-argument constructor that list is null, so this
	 * throws NullPointerException until setMultipleVariableParamsList supplies a list.
	 */
	public void addNewVariableEntry(MultipleVariableParams multipleVariableParams) {
	multipleVariableParamsList.add(multipleVariableParams);
	}

	public Action getAction() {
		return action;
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
	 * Leaves the list, action and path null and the blanket-field map empty.
	 */
	public VariableFieldsData(){}
}
