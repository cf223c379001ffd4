/*
 * A mutable holder for one action request: the action name, the key of the object it targets, and
 * several string-keyed maps of values that callers fill through the constructors and setters.
 * Every map stays null until a constructor or setter supplies it. The getters hand back the stored
 * reference itself, so changes a caller makes to a returned map show up in this object. The isNew
 * flag either comes from the caller or, in the three-argument constructor, is derived from whether
 * an object key was given.
 */
package com.drarovo.core.containers.actions.data;

import java.util.Map;

public class ActionData {
	private String action;
	private String actionObject;
	private boolean isNew;
	private boolean createReturnFields;
	private Map<String, String> values;
	private Map<String, String> returnValues;
	private Map<String, String> defaultValues;
	/**
	 * Each nested map links an outer key to its own inner key/value map; the class never reads or
	 * checks the contents.
	 */
	private Map<String, Map<String, String>> changeValues;
	private Map<String, Map<String, String>> linkedChangeValues;
	private Map<String, String> linkedActionDefaultValues;
	private Map<String, Map<String, String>> linkedChangeReturnhangeValues;
	private Map<String, String> openValues;

	public ActionData() {

	}

	/**
	 * Leaves values null and isNew false, so a record built this way is not new even when
	 * actionObject is null.
	 */
	public ActionData(String action, String actionObject) {
		this.action = action;
		this.actionObject = actionObject;
	}

	public ActionData(String action, String actionObject, Map<String, String> _values) {

		this.action = action;
		this.actionObject = actionObject;
		this.values = _values;
		// A null object key means new: new ActionData("save", null, map) gives isNew true, while
		// any non-null key gives false.
		this.isNew = (actionObject == null);

	}

	public ActionData(String action, String actionObject, Map<String, String> _values, boolean _isNew) {

		this.action = action;
		this.actionObject = actionObject;
		this.values = _values;
		// The explicit flag overrides the null rule, so a record with a non-null actionObject can
		// still be marked new.
		this.isNew = _isNew;

	}

	public String getAction() {
		return action;
	}

	public String getActionObject() {
		return actionObject;
	}

	public Map<String, Map<String, String>> getChangeValues() {
		return changeValues;
	}

	public Map<String, String> getDefaultValues() {
		return defaultValues;
	}

	public Map<String, String> getLinkedActionDefaultValues() {
		return linkedActionDefaultValues;
	}

	public Map<String, Map<String, String>> getLinkedChangeReturnhangeValues() {
		return linkedChangeReturnhangeValues;
	}

	public Map<String, Map<String, String>> getLinkedChangeValues() {
		return linkedChangeValues;
	}

	public Map<String, String> getOpenValues() {
		return openValues;
	}

	public Map<String, String> getReturnValues() {

		return returnValues;

	}

	public Map<String, String> getValues() {
		return values;
	}

	public boolean isCreateReturnFields() {
		return createReturnFields;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionObject(String actionObject) {
		this.actionObject = actionObject;
	}

	public void setChangeValues(Map<String, Map<String, String>> changeValues) {
		this.changeValues = changeValues;
	}

	public void setCreateReturnFields(boolean createReturnFields) {
		this.createReturnFields = createReturnFields;
	}

	public void setDefaultValues(Map<String, String> defaultValues) {
		this.defaultValues = defaultValues;
	}

	/**
	 * setIsNew and setNew both write the same flag, so either one can be used.
	 */
	public void setIsNew(boolean _isNew) {
		this.isNew = _isNew;
	}

	public void setLinkedActionDefaultValues(Map<String, String> linkedActionDefaultValues) {
		this.linkedActionDefaultValues = linkedActionDefaultValues;
	}

	public void setLinkedChangeReturnhangeValues(Map<String, Map<String, String>> linkedChangeReturnhangeValues) {
		this.linkedChangeReturnhangeValues = linkedChangeReturnhangeValues;
	}

	public void setLinkedChangeValues(Map<String, Map<String, String>> linkedChangeValues) {
		this.linkedChangeValues = linkedChangeValues;
	}

	public void setNew(boolean _isNew) {
		this.isNew = _isNew;
	}

	public void setOpenValues(Map<String, String> openValues) {
		this.openValues = openValues;
	}

	public void setReturnValues(Map<String, String> returnValues) {

		this.returnValues = returnValues;
	}

	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		// Prints only action, isNew, actionObject and values; the other maps are left out, and an
		// unset values map prints as "null".
		return "action: " + action + " is new: " + isNew + " action obj: " + actionObject + " values: " + values;
	}

}
