/*
 * Builds and drives the field form for one embedded entity object inside a relative layout.
 * getView inflates the layout, creates one FieldView per permitted field in configured order,
 * stacks each view below the previous one and wires the search box to highlight matching fields.
 * setEntityObject then stores the object, derives the lock state, rebuilds every view and fills in
 * values, so getView must run first because it assigns the layout those steps use. The lock state,
 * the field view map and the child containers (actions, depreciation) are shared by form building,
 * value population, action handling and export to email data or string maps.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.drarovo.R;
import com.drarovo.core.containers.EntityContainerChanges;
import com.drarovo.core.containers.actions.data.ActionData;
import com.drarovo.core.containers.interfaces.IContainerUpdate;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.EmailData;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.InterceptTouchEventLinearLayout;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IActionUIContainer;
import com.drarovo.ui.widgets.containers.interfaces.containers.IUIFieldContainer;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;
import com.drarovo.ui.widgets.containers.utils.EmailDataUtils;
import com.drarovo.ui.widgets.edittext.ClearableEditText;
import com.drarovo.ui.widgets.fields.EntityListField;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.MultipleEntityListField;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.utils.FieldViewIdGenerator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EmbeddedEntityRelativeLayoutUIContainer extends AbstractEmbeddedEntityUIContainer {

	/**
	 * Set from the object's locked-or-archived flag and forced true when the object isn't
	 * editable; passed into each field view as it is built and checked by runAction.
	 */
	private boolean isLocked;

	/**
	 * When true, getView leaves fields enabled even for an existing item.
	 */
	private boolean isEmbeddableObject;

	/**
	 * Optional; when set, it is notified synchronously through dispatchMessage each time the
	 * action filter object changes.
	 */
	private Handler onObjectFilterChanged;

	private static final String TAG = "EntityContainer";

	/**
	 * UI
	 */
	private ClearableEditText searchFieldsEdittext;

	private View embeddedBackButton;

	/**
	 * Parent of all field views; refreshAllViews clears and refills it, and disableFields turns on
	 * its touch interception.
	 */
	private InterceptTouchEventLinearLayout fieldUIContainer;

	/**
	 * isNew enables status-based visibility for new fields and, together with isEmbeddableObject,
	 * decides whether getView disables the fields.
	 */
	public EmbeddedEntityRelativeLayoutUIContainer(Context context, Entity entity, boolean isNew, boolean isEmbeddableObject) {

		super(context, entity);
		this.isEmbeddableObject = isEmbeddableObject;
		this.isNewItem = isNew;

	}

	/**
	 * Only withData true produces views: field keys come from getFieldsOrder, pass through the
	 * permission filter, then are built.
	 */
	private void addEntityUIFields(boolean withData, boolean boundToNames) {

		if (withData) {
			List<String> fieldsToAdd = getFieldsOrder();
			List<PermissionField> pfs = getFieldsWithPermission(fieldsToAdd);

			addFieldViews(pfs);
		}
	}

	/**
	 * Creates field views in list order with a fresh factory. previousViewId starts at 0, so the
	 * first view keeps its default layout params; each later view is placed BELOW the id of the
	 * last created view, e.g. views with ids 7 and 8 give the second one BELOW 7.
	 */
	private void addFieldViews(List<PermissionField> permissionFields) {

		FieldFactory fieldFactory = new FieldFactory();

		int previousViewId = 0;

		for (PermissionField permissionField : permissionFields) {

			// NONE permission gives the field no view and no id, so the next view anchors to the
			// last view that was created.
			if (IFieldPermission.FieldPermissionLevel.NONE.compareTo(permissionField.getPermission()) == 0) {
				continue;// don't show a view
			}

			FieldEntity ff = new FieldEntity(permissionField);
			FieldView fieldView;

			try {
				fieldView = fieldFactory.getFieldView(getContext(), ff);

				fieldView.setExtraDetails(permissionField.getExtraDetails());
				fieldView.setParentField(permissionField.getParentField());

				// Each view needs its own id because the RelativeLayout BELOW rule refers to the
				// sibling's id.
				int viewId = FieldViewIdGenerator.generateCustomViewId();

				fieldView.setId(viewId);
				if (previousViewId > 0) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.BELOW, previousViewId);
					fieldView.setLayoutParams(layoutParams);
				}

				previousViewId = viewId;

				fieldView.setContainer(this);
				fieldView.setUserWebChosenColor(permissionField.getColor());
				fieldView.setListColorCoding(permissionField.getColorCoding());

				fieldView.setFieldEnabled(true, true);

				// Sets filtered entities
				fieldView.setFilteredListIds(permissionField.getFilteredListIds());
				fieldView.setEntityId(ff.getSourceEntityId());

				fieldView.setPermissionLevel(permissionField.getPermission());

				// Sets field visibility based on the filter entity object ids
				if (!permissionField.getShowOnAllFilterEntityObjects()) {
					// Hidden when not shown on all filter objects; otherwise, with a non-empty id
					// list, made visible if any listed string contains this field's id as a
					// substring (e.g. "abc,def" matches id "def"). With an empty list the
					// visibility is left as it is.
					fieldView.setVisibility(View.GONE);
				} else if (permissionField.getShowOnFilterEntityObjectIds().size() > 0) {
					for (String s : permissionField.getShowOnFilterEntityObjectIds()) {
						if (s.contains(ff.getId())) {
							fieldView.setVisibility(View.VISIBLE);
						}
					}
				}

				fieldView.setEntityKey(getEntity().getKey());

				fieldView.setAditionalGroupFields(permissionField.getAditionalGroupFields());

				// Passes the container's current lock state; setEntityObject sets isLocked before
				// refreshAllViews, so rebuilt views receive the new value.
				fieldView.setLocked(this.isLocked);

				fieldView.setDisableMe(permissionField.getDisableMe());

				fieldView.setShowOnAllStatuses(permissionField.getShowOnAllStatuses());
				fieldView.setShowOnStatusIds(permissionField.getShowOnStatusIds());

				// For new items the status rule runs after the filter rule above and overrides the
				// visibility it set.
				if (this.isNewItem) {
					newItemFieldsToShowBasedOnStatus(fieldView, permissionField); // this is for new item
				}

				fieldView.setReadOnly(permissionField.getReadonly(), permissionField.getPermission());

				fieldView.initializeFields();

				// Registers the view with the container before attaching it to the field layout.
				addFieldView(fieldView);
				addToFieldsUIContainer(fieldView);

			} catch (FieldViewCreateException e) {
				Log.e(TAG, e.getMessage(), e);
				continue;
			}
		}
	}

	private void addToFieldsUIContainer(FieldView fieldView) {
		fieldUIContainer.addView(fieldView);
	}

	/**
	 * With an entity, permissions come from the user's access rules for its key; without one,
	 * every field is wrapped in a PermissionField that copies extra details, filtered list ids,
	 * parent field and colours, with no rule filtering.
	 */
	private List<PermissionField> attachPermissionsToFields(LinkedList<Field> originalFields) {
		List<PermissionField> pFields = null;
		if (entity != null) {
			pFields = PermissionUtil.getFilteredPermissioEmbedFields(originalFields, UiTemplateData.getAllSettings().getUserAccessRuleList(), entity.getKey());
		}

		else {
			pFields = new ArrayList<>();
			for (Field f : originalFields) {
				// create a new PermissionField
				PermissionField pField = new PermissionField(f);
				pField.setExtraDetails(f.getExtraDetails());
				pField.setFilteredListIds(f.getFilteredListIds());
				pField.setParentField(f.getParentField());
				pField.setColor(f.getColor());
				pField.setColorCoding(f.getColorCoding());
				pFields.add(pField);
			}
		}
		return pFields;
	}

	/**
	 * Any exception while reading the permission is logged and treated as having no add
	 * permission.
	 */
	private boolean canAdd(String entityKey) {

		boolean canAddEntity = false;
		try {
			canAddEntity = com.drarovo.utils.PermissionUtil.canAddEntity(entityKey);
		} catch (Exception e) {
			LogService.err(TAG, "Exception occured while trying to read entity permission");
			LogService.log(TAG, "entity has  add permission false");
		}

		return canAddEntity;

	}

	/**
	 * Any exception while reading the permission is logged and treated as having no edit
	 * permission.
	 */
	private boolean canEdit(String entityKey) {

		boolean canEditEntity = false;
		try {
			canEditEntity = com.drarovo.utils.PermissionUtil.canEditEntity(entityKey);
		} catch (Exception e) {
			LogService.err(TAG, "Exception occured while trying to read entity permission");
			LogService.log(TAG, "entity has  edit permission false");
		}

		return canEditEntity;

	}

	/**
	 * Returns true only if the entity's default status map has a "name" entry equal to one of the
	 * field's showOnStatusIds. A missing status, missing name or empty list gives false; e.g. name
	 * "Open" with ids ["Open","Closed"] gives true.
	 */
	private boolean checkIfCurrentDefaultStatusIsInRestrictedList(PermissionField field) {
		String entityDefaultStatus = null;

		if (!CollectionUtils.isNullOrEmpty(getEntity().getDefaultStatus())) {
			entityDefaultStatus = getEntity().getDefaultStatus().get("name");
		}

		if (entityDefaultStatus != null) {

			if (!CollectionUtils.isNullOrEmpty(field.getShowOnStatusIds())) {
				for (String fieldDefaultStatus : field.getShowOnStatusIds()) {
					if (fieldDefaultStatus.contentEquals(entityDefaultStatus)) {
						return true;
					}

				}
			}
		}

		return false;
	}

	/**
	 * Stops the animation on every field view and gives child focus back to the search box.
	 */
	private void clearHighlightedFields() {
		for (Map.Entry<String, FieldView> fieldViewEntry : fieldViews.entrySet()) {
			fieldViewEntry.getValue().stopAnimating();
			ViewParent searchParent = this.searchFieldsEdittext.getParent();
			searchParent.requestChildFocus(this.searchFieldsEdittext, this.searchFieldsEdittext);
		}
	}

	/**
	 * Returns null when the session is invalid, so callers treat that case as having no default
	 * field.
	 */
	private String getDefaultFieldKey() {
		try {
			return EntityManager.getEntityDefaultFieldKey(entity.getId());
		} catch (InvalidUserSessionException e) {
			LogService.err(this.getClass().getSimpleName(), e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Compares the action's identifier from ActionMappingUtils with the container's stored action
	 * keys; when there are no keys, the action counts as not applied.
	 */
	private boolean hasBeenAlreadyApplied(Action androidApAction) {
		if (getChildrenKeys("actions") == null || getChildrenKeys("actions").isEmpty()) {
			return false;
		}
		String actionID = ActionMappingUtils.getActionIdentifier(androidApAction, null);
		return getChildrenKeys("actions").contains(actionID);
	}

	private boolean isLocked() {
		return isLocked;
	}

	/**
	 * provided a permission field, it sets the visibility of the field on
	 * certain entity statuses; visibility applies for new item
	 */
	private void newItemFieldsToShowBasedOnStatus(FieldView f, PermissionField permissionField) {

		if (f.getShowOnAllStatuses()) {
			f.setVisibility(View.VISIBLE);
		} else {
			if (checkIfCurrentDefaultStatusIsInRestrictedList(permissionField)) {
				f.setVisibility(View.VISIBLE);
			} else {
				f.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills views from an embedded object's fields. Every non-null value is mapped by field type
	 * through IValueMapper and set, and MultipleListField fields are also set when their value is
	 * null. Each field's read-only flag is applied, then sendFieldValuesSetCallback fires once
	 * after the loop.
	 */
	private void populateFieldValues(EmbeddedObject embeddedEntityObject) {
		boolean isLocked = false;
		if (embeddedEntityObject.isLockedOrArchived() != null) {
			isLocked = embeddedEntityObject.isLockedOrArchived();
		}
		List<FullEntityField> fullEntityFields = FieldUtils.getEmbeddedEntityObjectFields(embeddedEntityObject.getEntityEmbedId(), embeddedEntityObject);
		for (FullEntityField fullEntityField : fullEntityFields) {
			if (fullEntityField != null && fullEntityField.getValue() != null) {
				setFieldValue(fullEntityField.getFieldKey(), IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue()), true);

			}

			if (fullEntityField != null && fullEntityField.getType().toString().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString())) {
				setFieldValue(fullEntityField.getFieldKey(), IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue()), true);
			}
			if (fullEntityField != null) {
				// Read-only state comes from the field definition, not from the object's lock
				// flag.
				setFieldLocked(fullEntityField.getFieldKey(), fullEntityField.getField().getReadonly());
			}
		}
		sendFieldValuesSetCallback();

	}

	/**
	 * Rebuilds from scratch: old views are removed from the layout, and new ones are created with
	 * the current lock state and permissions. It needs the layout assigned by getView.
	 */
	private void refreshAllViews() {
		fieldUIContainer.removeAllViews();
		addEntityUIFields(true, true);
	}

	/**
	 * Case-insensitive substring search over each view's UI value, then its string value, then its
	 * title. Each matching view starts animating and asks its parent to bring it into focus, and
	 * non-matches stop animating; e.g. "ab" matches the title "Label". Null or empty text clears
	 * all highlights.
	 */
	private void searchAndHighlightField(String searchField) {
		if (searchField == null || TextUtils.isEmpty(searchField)) {
			clearHighlightedFields();
			return;
		}
		for (Map.Entry<String, FieldView> fieldViewEntry : fieldViews.entrySet()) {
			FieldView fieldView = fieldViewEntry.getValue();
			if (fieldView == null) {
				continue;
			}
			if (fieldView.getUiValue() != null && fieldView.getUiValue().toLowerCase().contains(searchField.toLowerCase())) {
				fieldView.startAnimating();
				fieldView.getParent().requestChildFocus(fieldView, fieldView);
			} else if (fieldView.getValueAsString() != null && fieldView.getValueAsString().toLowerCase().contains(searchField.toLowerCase())) {
				fieldView.startAnimating();
				fieldView.getParent().requestChildFocus(fieldView, fieldView);
			} else if (fieldView.getTitleVal() != null && fieldView.getTitleVal().toLowerCase().contains(searchField.toLowerCase())) {
				fieldView.startAnimating();
				fieldView.getParent().requestChildFocus(fieldView, fieldView);
			} else {
				fieldView.stopAnimating();
			}

		}
	}

	@Override
	public void applyChanges(EntityContainerChanges changes) {

		if (changes == null || changes.getUpdates() == null || changes.getUpdates().isEmpty()) {
			return;
		}

		for (IContainerUpdate containerUpdate : changes.getUpdates()) {
			FieldView fieldView = null;
			switch (containerUpdate.getUpdateType()) {
			case UPDATE_PERMISSION:
				fieldView = getFieldView(containerUpdate.getFieldKey());
				fieldView.setPermissionLevel((IFieldPermission.FieldPermissionLevel) containerUpdate.getData());
				break;
			case UPDATE_VALUE:
				setFieldValue(containerUpdate.getFieldKey(), (IFieldValue) containerUpdate.getData());
				break;
			case UPDATE_ACTION:
				ActionUIContainer actionUIContainer = (ActionUIContainer) getContainer("action_containers", containerUpdate.getContainerKey());
				actionUIContainer.setFieldValue(containerUpdate.getFieldKey(), (IFieldValue) containerUpdate.getData(), null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns on touch interception in the field layout; with clearFocus, focus moves to the root
	 * view.
	 */
	public void disableFields(boolean clearFocus) {
		fieldUIContainer.setInterceptTouchEvents(true);
		fieldUIContainer.enableFieldButton();
		if (clearFocus) {
			fieldUIContainer.getRootView().requestFocus();
		}
	}

	public void enableFields() {
		fieldUIContainer.enableAllFields();
	}

	/**
	 * Resets every field to the mapped empty value for its type and clears its dirty flag. A field
	 * whose definition can't be loaded because of an invalid session is left untouched.
	 */
	public void eraseAllFields() {
		Iterator<String> it = fieldViews.keySet().iterator();
		while (it.hasNext()) {
			String fieldKey = it.next();
			Field field = null;
			try {
				field = EntityManager.getEntityField(entity.getId(), fieldKey);
			} catch (InvalidUserSessionException e) {
				e.printStackTrace();
			}
			if (field != null)
			{
				setFieldValue(fieldKey, IValueMapper.getFieldValue(field.getType(), null), true);

				FieldView view = getFieldView(fieldKey);
				view.setDirty(false);
			}
		}
	}

	/**
	 * Collects data from each action container listed under the "actions" keys, with all fields
	 * and the dirty and valid filters applied. Missing containers are skipped, and no keys yields
	 * an empty list.
	 */
	public List<ActionData> getAllActionsData(boolean dirtyOnly, boolean validOnly) {
		List<ActionData> actionDataList = new ArrayList<>();
		if (getChildrenKeys("actions") == null || getChildrenKeys("actions").isEmpty()) {
			return actionDataList;
		}
		for (String actionKey : getChildrenKeys("actions")) {
			ActionUIContainer uiActionContainer = (ActionUIContainer) getContainer("action_containers", actionKey);
			if (uiActionContainer != null) {
				actionDataList.add(uiActionContainer.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, dirtyOnly, validOnly));
			}
		}
		return actionDataList;
	}

	@Override
	public EmailData getEmailData() {
		EmailDataUtils emailDataUtils = new EmailDataUtils();
		EmailData emailData = new EmailData();

		emailData.add(emailDataUtils.getEntityProperties(getEntityObject().getDisplayName(), getFieldViews().values()));

		Map<String, IUIFieldContainer> actionContainers = childContainers.get("action_containers");
		if ((actionContainers != null) && !actionContainers.isEmpty()) {
			for (Map.Entry<String, IUIFieldContainer> actionEntry : actionContainers.entrySet()) {
				emailData.add(((IActionUIContainer) actionEntry.getValue()).getEmailData().get(0));
			}
		}
		return emailData;
	}

	public View getEmbeddedBackButton() {
		return embeddedBackButton;
	}

	@Override
	public IFieldValue getExternalFieldValue(String fieldKey) {
		if (fieldViews != null && fieldViews.size() != 0) {
			return fieldViews.get(fieldKey);
		}
		return null;
	}

	@Override
	public void setExternalFieldValue(IFieldValue externalValue) {

	}

	@Override
	public String getFieldValueAsString(String fieldKey) {
		// this method can run into error if you're trying to call it before
		// entity loads data
		String sValue = null;
		try {
			// Any failure along this chain, such as an unknown key, yields null.
			sValue = getFieldViews().get(fieldKey).getFieldValue().getValueAsString();
		} catch (Exception e) {

		}
		return sValue;

	}

	// adds the depreciation container values to the field values
	@Override
	public Map<String, String> getFieldValuesAsString(boolean dirtyOnly, boolean validOnly) {

		Map<String, String> fieldValuesMap = super.getFieldValuesAsString(dirtyOnly, validOnly);

		// The depreciation container is registered under the same string as both group and key;
		// when it is absent, the map is returned as the superclass built it.
		DeprecationUIContainer deprecationUIContainer = (DeprecationUIContainer) getContainer("depreciation_containers", "depreciation_containers");

		if (deprecationUIContainer != null && deprecationUIContainer.getDepreciationChange() != null) {
			fieldValuesMap.put("depreciation_change", deprecationUIContainer.getDepreciationChange());
		}
		if (deprecationUIContainer != null && deprecationUIContainer.getDepreciationChangeDate() != null) {
			fieldValuesMap.put("depreciation_change_date", deprecationUIContainer.getDepreciationChangeDate());
		}

		return fieldValuesMap;
	}

	@Override
	public List<PermissionField> getFieldsWithPermission(List<String> namesToInclude) {

		if (getFields() == null) {
			return new ArrayList<>();// return empty array list in case fields
			// haven't been set yet
		}

		LinkedList<Field> oFields;

		// A null list means every field; otherwise only the named ones. Either way they are copied
		// into a LinkedList for the permission step.
		if (namesToInclude != null) {
			oFields = new LinkedList<>(getFields(namesToInclude));
		} else {
			oFields = new LinkedList<>(getFields());
		}

		return attachPermissionsToFields(oFields);
	}

	@Override
	public View getView(ViewGroup parent) {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.embeddedentity_relativlayout_container, parent, false);
		rootView.findViewById(R.id.detail_search_bar).setVisibility(isSearchBarVisible() ? View.VISIBLE : View.GONE);

		searchFieldsEdittext = (ClearableEditText) rootView.findViewById(R.id.fields_filter_edt);
		embeddedBackButton = rootView.findViewById(R.id.embedded_back_button);
		fieldUIContainer = (InterceptTouchEventLinearLayout) rootView.findViewById(R.id.embedded_field_container);
		addEntityUIFields(true, true);
		if (!isNewItem && !isEmbeddableObject) {
			disableFields(false);
		}
		searchFieldsEdittext.setListener(new ClearableEditText.CustomTextChangedListener() {
			@Override
			public void performSearch(String text) {
				searchAndHighlightField(text);
			}

			@Override
			public void didClearText() {
				clearHighlightedFields();
			}
		});
		return rootView;
	}

	/**
	 * Overridable hook; here it always returns true, so the search bar is shown.
	 */
	public boolean isSearchBarVisible() {
		return true;
	}

	/**
	 * Puts the scanned value into the entity's default field if that field is a barcode scanner.
	 * Otherwise it goes into the first barcode scanner view in the map's iteration order. With no
	 * scanner field, nothing is set.
	 */
	public void populateBarcodeFieldValue(Entity entity, String sfid) {

		// check if entity has default field and if default field is barcode
		// scanner
		if (getDefaultFieldKey() != null && getFieldView(getDefaultFieldKey()) != null && getFieldView(getDefaultFieldKey()).isFieldBarcodeScanner()) {

			if (getFieldView(getDefaultFieldKey()).isFieldBarcodeScanner()) {
				setFieldValueWithDirty(getDefaultFieldKey(), sfid);
			}
			return;
		}

		for (Iterator<FieldView> iterator = getFieldViews().values().iterator(); iterator.hasNext(); ) {
			FieldView fieldView = iterator.next();
			if (fieldView != null && fieldView.isFieldBarcodeScanner()) {
				setFieldValueWithDirty(fieldView.getFieldKey(), sfid);
				return;
			}
		}
	}

	@Override
	public void runAction(Action act, MoveFocusCallback callback) {
		if (isLocked()) {
			LogService.toast(getContext(), getContext().getString(R.string.can_not_run_action_locked_item));
			return;
		}
		if (hasBeenAlreadyApplied(act)) {

		}

	}

	/**
	 * For each single or multiple entity list field whose source entity id is a key in the map,
	 * sets the mapped reference and marks the field dirty; for multiple lists the reference is
	 * wrapped in ReferenceIds. E.g. an entry keyed "clients" fills every list field sourced from
	 * "clients".
	 */
	public void setDefaultFieldValue(HashMap<String, ReferenceId> entityListFieldsSourceId) {
		for (Map.Entry<String, FieldView> fieldViewEntry : fieldViews.entrySet()) {
			FieldView fieldView = fieldViewEntry.getValue();
			if (fieldView instanceof EntityListField) {
				String sourceEntityId = ((EntityListField) fieldView).getSourceEntityId();
				if (entityListFieldsSourceId.containsKey(sourceEntityId)) {
					fieldView.setFieldValue(new ReferenceIdFieldValue(entityListFieldsSourceId.get(sourceEntityId)), true, isNewItem);
					fieldView.setDirty(true);
				}
			}
			if (fieldView instanceof MultipleEntityListField) {
				String sourceEntityId = ((MultipleEntityListField) fieldView).getSourceEntityId();
				if (entityListFieldsSourceId.containsKey(sourceEntityId)) {
					ReferenceIds s = new ReferenceIds();
					s.add(entityListFieldsSourceId.get(sourceEntityId));
					fieldView.setFieldValue(new ReferenceIdFieldValue(s), true, isNewItem);
					fieldView.setDirty(true);
				}
			}
		}
	}

	/**
	 * Asks each non-null view to apply its own default value; does nothing when there are no
	 * views.
	 */
	public void setDefaultFieldsValuesFromExtraDetailsBundle() {

		if (CollectionUtils.isNullOrEmpty(fieldViews)) {
			return;
		}

		for (Map.Entry<String, FieldView> fieldViewEntry : fieldViews.entrySet()) {
			FieldView fieldView = fieldViewEntry.getValue();

			if (fieldView != null) {
				fieldView.setDefaultValue();
			}
		}

	}

	@Override
	public void setFieldValueChangedListener(String fieldKey, String tag, IFieldValueChanged onfieldValueChangedListener) {

		if (getFieldView(fieldKey) != null) {
			getFieldView(fieldKey).setOnfieldValueChangedListener(onfieldValueChangedListener, tag);
		}
	}

	/**
	 * Read by views when they are built and by runAction.
	 */
	public void setIsLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public void setOnObjectFilterChanged(Handler onObjectFilterChanged) {
		this.onObjectFilterChanged = onObjectFilterChanged;
	}

	@Override
	protected void updateActionsVisibility(String uuidOfEntityObject) {
		// Stores the chosen object id as the action filter, then notifies the handler
		// synchronously on the calling thread with an empty message.
		this.filterByEntityObject = uuidOfEntityObject;
		if (onObjectFilterChanged != null) {
			onObjectFilterChanged.dispatchMessage(new Message());
		}

	}

	@Override
	public void onValueChanged(EmbeddedObject newValue) {
		populateFieldValues(newValue);
	}

	@Override
	public void setEntityObject(EmbeddedObject entityObject) {
		// The lock state is derived before refreshAllViews so the rebuilt views receive it: locked
		// when the object is locked or archived (null counts as false) or not editable. The views
		// are then rebuilt and filled.
		super.setEntityObjectWithoutListener(entityObject);

		this.isLocked = entityObject.isLockedOrArchived() != null ? entityObject.isLockedOrArchived() : false;

		if (!entityObject.isEditable()) {
			this.isLocked = true;
		}
		refreshAllViews();
		populateFieldValues(entityObject);

	}

	public void setEntityObject(EmbeddedObject entityObject, EntityObject embeddableEntityObject) {
		// Same sequence, but the values come from the separate embeddable entity object's fields
		// for this embed id.
		super.setEntityObjectWithoutListener(entityObject);

		this.isLocked = entityObject.isLockedOrArchived() != null ? entityObject.isLockedOrArchived() : false;

		if (!entityObject.isEditable()) {
			this.isLocked = true;
		}
		refreshAllViews();
		populateFieldValues(entityObject.getEntityEmbedId(), embeddableEntityObject);

	}

	/**
	 * Mirrors the embedded-object version, but reads the fields through
	 * getEmbeddableEntityObjectFields.
	 */
	private void populateFieldValues(String entityEmbedId, EntityObject entityObject) {
		boolean isLocked = false;
		if (entityObject.isLockedOrArchived() != null) {
			isLocked = entityObject.isLockedOrArchived();
		}
		List<FullEntityField> fullEntityFields = FieldUtils.getEmbeddableEntityObjectFields(entityEmbedId, entityObject);
		for (FullEntityField fullEntityField : fullEntityFields) {
			if (fullEntityField != null && fullEntityField.getValue() != null) {
				setFieldValue(fullEntityField.getFieldKey(), IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue()), true);

			}

			if (fullEntityField != null && fullEntityField.getType().toString().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString())) {
				setFieldValue(fullEntityField.getFieldKey(), IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue()), true);
			}
			if (fullEntityField != null) {
				setFieldLocked(fullEntityField.getFieldKey(), fullEntityField.getField().getReadonly());
			}
		}
		sendFieldValuesSetCallback();

	}

	@Override
	public void populateFieldValues(Scan scan) {

		// Copies each scanned field with a non-null value into its field with dirty state; null
		// values leave the field untouched.
		for (String fieldKey : scan.getFieldsKeys()) {

			if (scan.getFieldValue(fieldKey) != null) {
				setFieldValueWithDirty(fieldKey, scan.getFieldValue(fieldKey));
			}

		}

	}

}
