package com.drarovo.ui.widgets.cellwidgets;

import android.view.View;

/**
 * 
 * All detail widgets should subclass this
 * 
 */
public abstract class AbstractDetailWidget {

	protected View view;
	
	/**
	 * Subclasses reset the fields they show to an empty state.
	 */
	public abstract void clearFields();
}
