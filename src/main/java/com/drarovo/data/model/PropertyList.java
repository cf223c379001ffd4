/*
 * List of Property items that also carries a title and a disabled flag.
 */
package com.drarovo.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PropertyList extends ArrayList<Property> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public boolean isDisabled;

	/**
	 * Returns true at the first checked item; an empty list returns false.
	 */
	public boolean hasCheckedItems() {
		for(int i = 0; i < this.size(); i++) {
			if (this.get(i).isChecked)
				return true;
		}
		return false;
	}
}
