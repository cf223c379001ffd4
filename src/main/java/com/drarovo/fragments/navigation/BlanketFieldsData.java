/*
 * Package-private holder that pairs an Action and a path with a map of blanket field names to
 * values.
 */
package com.drarovo.fragments.navigation;

import com.drarovo.sdk.data.dao.Action;

import java.util.HashMap;

class BlanketFieldsData {
	private Action action;
	private String path;
	/**
	 * Starts out empty, but the argument constructor replaces it with the caller's map itself. The
	 * getter returns that same instance, so edits made through it are shared.
	 */
	public HashMap<String, String> blanketFields= new HashMap<>();

	public BlanketFieldsData(HashMap<String, String> blanketFields,  Action action,
							 String path) {
		this.blanketFields = blanketFields;
		this.action = action;
		this.path = path;
	}

	public Action getAction() {
		return action;
	}

	public HashMap<String, String> getBlanketFields() {
		return blanketFields;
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

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Leaves action and path null and the map empty.
	 */
	public BlanketFieldsData(){}

}
