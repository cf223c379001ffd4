/*
 * Handles row checks in an entity picker. In single mode the picked object is wrapped in
 * ReferencedEntityObject, posted on the default EventBus, and the screen closes. Otherwise
 * checking adds the object to selectedObjects at most once, and unchecking removes it.
 */
package com.drarovo.ui.audit.fragments;

import android.widget.CheckBox;

import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.sdk.data.dao.EntityObject;

import org.greenrobot.eventbus.EventBus;

public class AuditChooseEntityListFragment extends EntityListBaseFragment {
	
	@Override
	public void onListItemChecked(EntityObject obj, int pos, CheckBox cb) {
		if (CHOOSING_SINGLE_MODE) {
			EventBus.getDefault().post(new ReferencedEntityObject(obj));
			goBack();
		} else {
			if (cb.isChecked()) {
				if (!selectedObjects.contains(obj))
					selectedObjects.add(obj);
			}
			else
				selectedObjects.remove(obj);
		}
	}
	
	public static class ReferencedEntityObject {
		public EntityObject entityObject;
		public ReferencedEntityObject(){}
		ReferencedEntityObject(EntityObject entityObject) {
			this.entityObject = entityObject;
		}
	}
}
