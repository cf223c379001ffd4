/*
 * Drives the audit setup screen: the user picks an entity, picks which of its fields to show, then
 * starts a new audit or chooses an existing one and scans barcodes. The selection (selectedEntity,
 * selectedEntityFields, selectedAudit, barcode) is held in static fields reached through the
 * class, so it outlives one fragment instance until destroy() clears it. Choices made on other
 * screens come back as EventBus events handled by the onEvent overloads, which update the
 * selection and set selectionHasChanged. onFragmentResume then rebuilds the field views in
 * auditContainer through displaySelectedFields and mergeFields. Value pickers keep the caller's
 * callback in callBack, open a list screen, and the list event hands back the result.
 */
package com.drarovo.ui.audit.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.PermissionField;
import com.drarovo.eventbus.EventTypeRefresh;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.audit.widgets.AuditContainer;
import com.drarovo.ui.fragments.ChooseEntityFieldsFragment;
import com.drarovo.ui.fragments.ChooseEntityFragment;
import com.drarovo.ui.fragments.ChooseEntityObjectFragment;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.PersistentUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuditFragment extends AuditHelperFragment implements IIntentChooser, IValuePicker, BaseFragment.OnBackPressed {

	private static final String TAG = "AuditFragment";
	private FloatingActionButton auditStartImg;
	public static final String ENTITY_FIELDS_KEY = "ENTITY_FIELDS_KEY";

	/**
	 * Both maps are filled by refreshParentChildRelationships and read by showValuePicker.
	 * childParentMapping maps a child field id to its parent Field, and parentChildMapping maps a
	 * parent field id to its child Field. This class only adds entries, so keys left from an
	 * earlier entity stay until the same id is put again.
	 */
	public static final Map<String, Field> childParentMapping = new HashMap<String, Field>();
	public static final Map<String, Field> parentChildMapping = new HashMap<String, Field>();

	private FieldFactory fieldFactory;
	/**
	 * Set by the entity and field-selection events and consumed once by displaySelectedFields, so
	 * the field views are rebuilt only after a change.
	 */
	private static boolean selectionHasChanged = false;
	/**
	 * Callback of the value picker now open. It is set in showValuePicker and cleared by the
	 * List<EntityObject> event once it has received a value.
	 */
	private IValueSetCallback callBack;

	/**
	 * Set by setAudit. The next resume with a selected entity opens the barcode chooser once, and
	 * the flag is reset on that resume either way.
	 */
	private static boolean showBarcodeInput = false;

	/**
	 * Transform the fields into PermissionField objects
	 * 
	 * @param fields
	 * @return the list of PermissionField objects or an empty list
	 */
	static private ArrayList<PermissionField> attachPermissionsToFields(List<Field> fields) {
		// A null field list yields an empty ArrayList rather than null.
		if (fields == null)
			return new ArrayList<PermissionField>(0);
		List<PermissionField> permissionFields = new ArrayList<PermissionField>();
		// With an entity selected, fields are filtered against the user's access rules for that
		// entity key. Without one, each field is wrapped unfiltered. The result is copied into an
		// ArrayList because selectedEntityFields is put into a Bundle as a Serializable.
		if (selectedEntity != null) {
			permissionFields = PermissionUtil.getFilteredPermissioFields(fields, UiTemplateData.getAllSettings()
					.getUserAccessRuleList(), selectedEntity.getKey());
		} else {
			for (Field field : fields)
				permissionFields.add(new PermissionField(field));
		}
		return new ArrayList<PermissionField>(permissionFields);
	}

	private void checkStartAudit() {
		// The button shows only when an entity and at least one field are chosen. show or hide is
		// called only when the current visibility is the opposite state, so an INVISIBLE button is
		// left as it is.
		if (selectedEntity != null && selectedEntityFields != null && selectedEntityFields.size() > 0) {
			if (auditStartImg.getVisibility() == View.GONE) {
				auditStartImg.show();
			}
		} else {
			if (auditStartImg.getVisibility() == View.VISIBLE) {
				auditStartImg.hide();
			}
		}
	}

	/**
	 * The view's tag is set to the field id, which mergeFields later compares with field ids to
	 * reuse views. selectedEntity must be non-null here. On FieldViewCreateException the error is
	 * logged and null is returned, and callers skip null views.
	 */
	private FieldView createFieldView(final PermissionField field) {
		FieldView fieldView = null;
		try {
			fieldView = fieldFactory.getFieldView(this.getActivity(), new FieldEntity(field));
			fieldView.setTag(field.getId());
			fieldView.setExtraDetails(field.getExtraDetails());
			fieldView.setDisableMe(field.getDisableMe());
			fieldView.setParentField(field.getParentField());
			fieldView.setEntityKey(selectedEntity.getKey());
			fieldView.setContainer(auditContainer);
			fieldView.setPermissionLevel(field.getPermission());
			fieldView.setDisableMe(field.getDisableMe());
			fieldView.setFieldEnabled(true, true);
			fieldView.initializeFields();

		} catch (final FieldViewCreateException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return fieldView;
	}

	/**
	 * Resets the static selection state. It does not touch the parent/child maps or
	 * showBarcodeInput.
	 */
	public static void destroy() {
		AuditFragment.selectedEntity = null;
		AuditFragment.selectedAudit = null;
		AuditFragment.selectionHasChanged = false;
		AuditFragment.selectedEntityFields = null;
		AuditFragment.barcode = null;
	}

	private void displayIdInput() {

		// The stored asset-id input mode is read from persistent settings on every resume and
		// applied to the container.
		final int assetidinput = PersistentUtil.getAssetIdInput(getActivity());
		auditContainer.setSelectedIdInput(assetidinput);
	}

	private void displaySelectedFields() {
		// The flag is cleared before merging, so repeated resumes without a new selection keep the
		// existing views.
		if (selectionHasChanged) {
			selectionHasChanged = false;
			mergeFields();
		}
	}

	/**
	 * Keeps the layout in the order of selectedEntityFields and reuses views whose tag equals a
	 * field id. For example, with views for A and B shown and the selection [B, C], B is reused
	 * and C is created, and the layout becomes B, C. A is dropped because the layout is cleared
	 * and only the ordered list is added back.
	 */
	private void mergeFields() {
		final Collection<FieldView> currentFieldView = auditContainer.getFieldViews().values();
		if (currentFieldView != null) {
			List<FieldView> orderedFieldViews = new ArrayList<FieldView>(selectedEntityFields.size());
			for (int i = 0; i < selectedEntityFields.size(); i++) {
				final PermissionField field = selectedEntityFields.get(i);
				// check if it has been created
				FieldView existingView = null;
				for (FieldView fieldView : currentFieldView) {
					if (fieldView.getTag().toString().equals(field.getId())) {
						existingView = fieldView;
						break;
					}
				}
				if (existingView == null) {
					// Create field view
					existingView = createFieldView(field);
				}
				if (existingView != null) {
					orderedFieldViews.add(existingView);
				}
			}
			// The layout is cleared before re-adding so the new order replaces the old one and
			// unselected views disappear.
			auditContainer.clearLayout();
			for (FieldView fieldView : orderedFieldViews) {
				auditContainer.addFieldView(fieldView);
			}
		} else {
			// With no view map from the container, every selected field gets a freshly created
			// view.
			for (PermissionField field : selectedEntityFields) {
				final FieldView fieldView = createFieldView(field);
				if (fieldView != null) {
					auditContainer.addFieldView(fieldView);
				}
			}
		}
		// User default values are applied after every rebuild, to new and reused views alike.
		setDefaultFieldsValues();
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(final EntityObject entityObject) {
		// Only a pending barcode search is handled. The flag is cleared first, so each scan
		// consumes one entity-object event.
		if (!SEARCHING_BARCODE) { // do not update entity if not scanning
									// barcode
			return;
		}
		SEARCHING_BARCODE = false;
		// With the always-update preference, the entity is updated and an audit entry is added at
		// once. Otherwise a dialog is shown, and both inner branches pass the show-details
		// preference value as the dialog flag.
		if (PersistentUtil.getAllwaysUpdateAuditEnabled(getContext())) {
			executeUpdateEntity(entityObject, PersistentUtil.getAllwaysShowAssetDetails(getContext()));
			addAuditEntry(barcode, entityObject, true);
		} else {
			if (PersistentUtil.getAllwaysShowAssetDetails(getContext())) {
				createUpdateWithAuditDefaultDialog(entityObject, true);
			} else {
				createUpdateWithAuditDefaultDialog(entityObject, false);
			}
		}
	}

	/**
	 * Each EntityListField or MultipleEntityListField that has a source entity and a parent id is
	 * linked to its parent field. For example, child field C whose parentField id is P gives
	 * parentChildMapping[P] = C and childParentMapping[C] = the parent Field. A parent with
	 * several children keeps only the last child found.
	 */
	private void refreshParentChildRelationships() {
		if (AuditFragment.selectedEntity == null) {
			return;
		}

		try {
			for (Field oneField : AuditFragment.selectedEntity.getFields()) {
				if ((oneField.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) || (oneField
						.getType()
						.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())))
						&& oneField.getSourceEntityId() != null && oneField.getParentField() != null
						&& oneField.getParentField().get("id") != null) {

					final Field parentField = EntityManager.getEntityFieldById(AuditFragment.selectedEntity.getId(),
							oneField.getParentField().get("id"));
					AuditFragment.parentChildMapping.put(parentField.getId(), oneField);
					AuditFragment.childParentMapping.put(oneField.getId(), parentField);
				}
			}
		} catch (InvalidUserSessionException e) {
			// On a session error the loop stops, so the mappings hold only the pairs found before
			// it.
			LogService.err(this.getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Called from the start dialog, which can only be opened once an entity is selected, so
	 * selectedEntity is non-null.
	 */
	private void selectAudit() {
		final Bundle args = new Bundle();
		args.putString("ENTITY_ID", selectedEntity.getId());

		fragmentNavigator.navigateTo(AuditChooseExistingAuditFragment.class, true, true, false, args);
	}

	private void selectEntity() {
		final Bundle b = new Bundle();
		// No current entity sends a null ENTITY_ID to the chooser.
		final String id = selectedEntity != null ? selectedEntity.getId() : null;
		b.putString("ENTITY_ID", id);
		fragmentNavigator.navigateTo(ChooseEntityFragment.class, true, true, false, b);
	}

	private void selectEntityFields() {
		if (selectedEntity != null) {
			// Without edit rights on the entity the field chooser is not opened. The current field
			// selection is passed along with the entity key and id.
			if (!PermissionUtil.canEditEntity(selectedEntity.getId())) {
				LogService.toast(getActivity(), getString(R.string.audit_no_edit_right));
				return;
			}
			final Bundle bundle = new Bundle();
			bundle.putString("ENTITY_KEY", selectedEntity.getKey());
			bundle.putString("ENTITY_ID", selectedEntity.getId());
			bundle.putSerializable("ENTITY_FIELDS", selectedEntityFields);
			fragmentNavigator.navigateTo(ChooseEntityFieldsFragment.class, true, true, false, bundle);
		} else {
			MyToast.show(getActivity(), "Please select an NewAuditData Entity first.", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Storing an audit also arms the barcode chooser for the next resume.
	 */
	public static void setAudit(final Audit audit) {
		AuditFragment.selectedAudit = audit;
		AuditFragment.showBarcodeInput = true;
	}

	private void setDefaultFieldsValues() {
		try {
			final List<ReferenceId> defaultFieldValueList = UiTemplateData.getUser().getDefaultValues();
			final HashMap<String, ReferenceId> defaultFieldValue = new HashMap<String, ReferenceId>();
			// Defaults are keyed by entityId, so a later entry with the same entityId replaces an
			// earlier one. Any exception, for example a missing user, is logged and no defaults
			// are applied.
			for (ReferenceId oneRefId : defaultFieldValueList) {
				defaultFieldValue.put(oneRefId.entityId, oneRefId);
			}
			if (defaultFieldValue.size() > 0) {
				auditContainer.setDefaultFieldValue(defaultFieldValue);
			}
		} catch (Exception e) {
			LogService.err(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Back opens or closes the sliding menu instead of leaving this screen.
	 */
	@Override
	public void onBackPressed() {
		((SlidingFragmentNavigator) this.fragmentNavigator).toggleSlidingMenu();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fieldFactory = new FieldFactory();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The container is built in code and placed inside the layout's ScrollView. Its add and
		// select buttons open the field and entity choosers.
		final View view = inflater.inflate(R.layout.new_audit_fragment, container, false);
		final ScrollView scrolView = view.findViewById(R.id.audit_layer);
		auditStartImg = view.findViewById(R.id.audit);
		auditContainer = new AuditContainer(getActivity());
		auditContainer.setAddBtnClickListener(v -> selectEntityFields());

		auditContainer.setValuePicker(this);
		auditContainer.setIntentChooser(this);

		auditContainer.setSelectBtnClickListener(v -> selectEntity());

		auditStartImg.setOnClickListener(v -> {
			// Starting needs a selected entity. Fields are not checked here, though the button is
			// only shown once fields are chosen.
			if (selectedEntity == null) {
				MyToast.show(getActivity(), "Please select an NewAuditData Entity first.", Toast.LENGTH_SHORT);
				return;
			}
			showStartAuditDialog();
		});
		scrolView.addView(auditContainer.getView(scrolView));
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onStart, so events are still received while the fragment
		// is stopped but not yet destroyed.
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onEntityObjectUpdated(final EntityObject entityObject, final boolean isNFCRead) {

		// With show-details enabled, NFC reads open the detail screen for the object, and other
		// reads post a refresh event. Otherwise the audit session is closed for the current
		// barcode.
		if (PersistentUtil.getAllwaysShowAssetDetails(getContext())) {
			if (isNFCRead) {
				final Bundle bundle = new Bundle();
				bundle.putSerializable("entity", selectedEntity);
				bundle.putSerializable("entity_object", entityObject);
				fragmentNavigator.navigateTo(AuditEntityDetailFragment.class, true, true, false, bundle);
			} else {
				org.greenrobot.eventbus.EventBus.getDefault().post(EventTypeRefresh.createEventType());
			}
		} else {
			closeAuditSession(barcode, entityObject, false);
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		(((HeaderedFragmentNavigator) fragmentNavigator)).setHeaderText("Audit");
		(((HeaderedFragmentNavigator) fragmentNavigator)).setAuditProgress("");
		(((HeaderedFragmentNavigator) fragmentNavigator)).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndText,
				this);
		displayIdInput();
		checkStartAudit();
		// The entity is looked up again so the header shows its current name. A null field
		// selection clears the layout, and the barcode chooser opens at most once per setAudit.
		if (selectedEntity != null) {

			final Entity oneEntity = EntityManager.getEntity(selectedEntity.getId());
			if (oneEntity != null) {
				auditContainer.setEntity(oneEntity);
				auditContainer.setSelectedEntity(oneEntity.getName().toUpperCase());
			}

			if (selectedEntityFields != null) {
				displaySelectedFields();
			} else {
				auditContainer.clearLayout();
			}

			if (selectedAudit != null && showBarcodeInput) {
				startBarcodeChooser();
			}
			showBarcodeInput = false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// EventBus refuses to register the same subscriber twice, and onStart can run several
		// times for one instance.
		if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
			org.greenrobot.eventbus.EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void openScanner() {
		// The scan result is used only while this fragment is visible and is the navigator's
		// current fragment. barcode is cleared first, and null or empty data shows a toast instead
		// of searching.
		startIntent(null, null, (IValueSetCallback<String>) scannedData -> {
			if (isVisible()
					&& fragmentNavigator.getCurrentFragment().getClass().getSimpleName()
					.equals(AuditFragment.class.getSimpleName())) {
				barcode = null;
				if (scannedData != null && !scannedData.isEmpty()) {
					executeSearchEntityObjectForBarcode(scannedData);
				} else {
					MyToast.show(getActivity(), "Barcode not found.", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(AuditChooseEntityListFragment.ReferencedEntityObject obj) {
		// Hands a single chosen object to the pending callback. Unlike the list overload, it does
		// not clear callBack.
		callBack.setValue(obj.entityObject);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(List<EntityObject> entityObjects) {
		// Results with no pending picker are ignored. A null or empty list is delivered as a new
		// empty list, or as null if setValue throws. callBack is then cleared, so each picker
		// receives one result.
		if (callBack == null) {
			return;
		}
		if (entityObjects != null && entityObjects.size() != 0) {
			callBack.setValue(entityObjects);
		} else {
			try {
				callBack.setValue(new ArrayList<EntityObject>());
			} catch (Exception ex) {
				callBack.setValue(null);
			}
		}

		callBack = null;
	}

	@Override
	public void onUpdateAudit(final Audit audit) {
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(final ChooseEntityFieldsFragment.EventMessage eventMessage) {
		// The flag is set in both branches. A null message or field list stores an empty
		// selection, which the next resume turns into an empty layout.
		selectionHasChanged = true;
		if (eventMessage != null && eventMessage.selectedEntityFields != null) {
			selectedEntityFields = attachPermissionsToFields(eventMessage.selectedEntityFields);
			displaySelectedFields();
		} else {
			selectedEntityFields = new ArrayList<PermissionField>();
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(final Entity entity) {
		// Re-selecting the same entity id keeps the current fields and cancels a pending rebuild.
		// A different entity resets the field selection, updates the container and rebuilds the
		// parent/child maps.
		if (selectedEntity != null && selectedEntity.getId().equals(entity.getId())) {
			selectionHasChanged = false;
		} else {
			selectionHasChanged = true;
			selectedEntity = entity;
			selectedEntityFields = null; // reset selected entity fields
			auditContainer.setEntity(entity);
			auditContainer.setSelectedEntity(entity.getName().toUpperCase());
			refreshParentChildRelationships();
		}
	}

	@Override
	public void selectEntityObject(final ArrayList<EntityObject> entityObjects) {
		// Exactly one object is handled as if it came from the event. Zero, many or null open the
		// object chooser for the selected entity.
		if (entityObjects != null && entityObjects.size() == 1) {
			onEvent(entityObjects.get(0));
		} else {
			final Bundle bundle = new Bundle();
			bundle.putString("ENTITY_ID", selectedEntity.getId());
			bundle.putSerializable("ENTITY_OBJECTS", entityObjects);
			fragmentNavigator.navigateTo(ChooseEntityObjectFragment.class, true, true, false, bundle);
		}
	}

	@Override
	protected void showStartAuditDialog() {
		DialogFactory.showAuditBlurChooseDialogue(((FragmentActivity) getContext()).getFragmentManager(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive and negative buttons act: positive creates a new
						// audit, negative picks an existing one.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							createNewAudit();
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							selectAudit();
						}

					}
				});

	}

	@Override
	public void showValuePicker(final IFieldEntity field, final String entity, final IFieldValue selectedValue,
								final HashMap<String, String> parents, final boolean multiple, final IValueSetCallback callback) {
		try {
			// A child field cannot be picked until its parent has a value, which is then sent as
			// parent_value; otherwise a toast appears and the method returns with callBack already
			// set. Picking a parent clears a non-empty child value so the child does not keep a
			// choice from the old parent.
			final Field parentField = AuditFragment.childParentMapping.get(field.getId());
			final Field childField = AuditFragment.parentChildMapping.get(field.getId());

			callBack = callback;
			final Bundle bundle = new Bundle();

			if (parentField != null) {
				final IFieldValue val = auditContainer.getFieldValue(parentField.getKey());

				if (val != null && val.getValue() != null) {
					bundle.putSerializable("parent_value", (Serializable) val.getValue());
				} else {
					LogService.toast(getActivity(), "Please select a value for parent field " + parentField.getName());
					return;
				}
			}

			if (childField != null) {
				final String childVal = auditContainer.getFieldValueAsString(childField.getKey());
				if (childVal != null && !childVal.isEmpty()) {
					MyToast.show(getActivity(),
							"Field \"" + childField.getName() + "\" value was reset.", Toast.LENGTH_SHORT);
					auditContainer.resetField(childField.getKey());
				}
			}

			bundle.putBoolean("CHOOSING_MODE", true);
			// Single selection passes the current value as a string, or "" when unset. Multiple
			// selection passes the current list, or an empty list.
			if (!multiple) {
				bundle.putString("CHOOSE_ENTITY_SELECTED", selectedValue != null
						&& selectedValue.getValue() != null ? selectedValue.getValue().toString() : "");
			} else {
				final ArrayList<String> data = new ArrayList<String>();
				bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", selectedValue != null
						&& selectedValue.getValue() != null ? (ArrayList<String>) selectedValue.getValue() : data);
			}
			if (field.getIsFiltered()) {
				bundle.putString("LIST_FOR_FIELD", field.getId());
			}
			bundle.putString("entity", entity);
			// Only the SCANNED_BARCODE, FILTERED_IDS_LIST and parent_value entries of parents are
			// copied. A parent_value from parents replaces the Serializable one set above under
			// the same key.
			if (parents != null && !parents.isEmpty()) {
				if (parents.get("SCANNED_BARCODE") != null)
					bundle.putString("SCANNED_BARCODE",
							parents.get("SCANNED_BARCODE"));
				if (parents.get("FILTERED_IDS_LIST") != null)
					bundle.putString("FILTERED_IDS_LIST",
							parents.get("FILTERED_IDS_LIST"));
				if (parents.get("parent_value") != null)
					bundle.putString("parent_value",
							parents.get("parent_value"));
			}
			fragmentNavigator.navigateTo(AuditChooseEntityListFragment.class, true, true, false, bundle);

		} catch (Exception ex) {
			// Any failure while building the arguments or navigating is only logged, and no picker
			// opens.
			LogService.err("AuditFragment",
					"Problem occured while trying to navigate to list fragment " + ex.getMessage());
		}
	}

	/**
	 * fieldType and fieldKey are not used. The callback goes straight to the navigator's scanner.
	 */
	@Override
	public void startIntent(final String fieldType, final String fieldKey,
			final IValueSetCallback callback) {
		((SlidingFragmentNavigator) this.fragmentNavigator).openScanner(2, callback);
	}

	@Override
	protected void updateEntityWithAuditDefaults(EntityObject entityObject, boolean scanNextNFC) {
		executeUpdateEntity(entityObject, scanNextNFC);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(AuditEntityDetailFragment.BackFromDetail detail) {
		startBarcodeChooser();
	}

}
