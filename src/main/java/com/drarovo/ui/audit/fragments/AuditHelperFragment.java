/*
 * Runs a barcode-driven audit session: it gets a barcode from the user, looks up matching entity
 * objects of the selected entity, and records an audit entry through AuditPresenter. The barcode
 * is typed, scanned or chosen from a menu, depending on a stored preference. The audit, entity,
 * barcode and field list are static, so they are shared by every instance and outlive any single
 * fragment. A cycle runs startBarcodeChooser, then executeSearchEntityObjectForBarcode, then
 * either the subclass's selectEntityObject or a create-or-skip dialog, and ends in addAuditEntry
 * or closeAuditSession. Location updates supply the latest fix and geocoded address that each
 * entry carries.
 */
package com.drarovo.ui.audit.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.data.model.PermissionField;
import com.drarovo.fragments.location.LocationSupportFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.location.LocationHelper;
import com.drarovo.presenters.AuditPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.AuditEntryField;
import com.drarovo.sdk.data.dto.AuditEntryFields;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.audit.widgets.AuditContainer;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.utils.PersistentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment passes itself as the OnAuditCallback to AuditPresenter calls, and the overrides
 * below react to those results; subclasses supply scanning, object selection and the
 * entity-default update.
 */
public abstract class AuditHelperFragment extends LocationSupportFragment implements
        CommonPresenter.OnAuditCallback {
    /**
     * Read by addAuditEntry, closeAuditSession and executeAddAuditEntry for its id, so it must be
     * set before an entry is recorded; onCreateAudit sets it and onCompleteAudit clears it.
     */
    static Audit selectedAudit;
    /**
     * Not assigned in this class; it must be set before addAuditEntry, closeAuditSession or
     * executeUpdateEntity read its field views.
     */
    AuditContainer auditContainer;
    /**
     * Its id scopes both the barcode search and any new audit created by executeCreateAudit.
     */
    static Entity selectedEntity;
    /**
     * Barcode currently being processed; it is cleared after an entry request is issued and
     * whenever the chooser reopens, so null means nothing is pending and addAuditEntry then does
     * nothing.
     */
    static String barcode;
    /**
     * Built once in onCreate and reused by displayBarcodeChooser instead of being rebuilt for each
     * prompt.
     */
    private AlertDialog chooserDialogue;
    private static final String TAG = "AuditHelperFragment";
    /**
     * Set to true when a barcode search returns; nothing in this class sets it back to false.
     */
    static boolean SEARCHING_BARCODE = false;
    /**
     * Used here only as a switch: when non-empty, each entry carries the current values of
     * auditContainer's field views.
     */
    static ArrayList<PermissionField> selectedEntityFields = new ArrayList<>();
    /**
     * Filled asynchronously by the geocoder callback, so it can belong to an older fix than
     * location.
     */
    private Address address;
    private Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without loaded template settings the host activity is finished; the chooser dialog is
        // still built afterwards.
        if (UiTemplateData.getAllSettings() == null) {
            getActivity().finish();
        }
        createChooserDialogue();
    }

    protected abstract void showStartAuditDialog();

    protected abstract void openScanner();

    private void createChooserDialogue() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setText("Barcode input");
        title.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);

        TextView subtitle = new TextView(getContext());
        subtitle.setText("Please choose a way to enter the Barcode");
        subtitle.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
        subtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitle.setGravity(Gravity.CENTER);

        layout.addView(title);
        layout.addView(subtitle);

        // Items: 0 = type barcode, 1 = scan barcode, 2 = close the audit
        chooserDialogue = new AlertDialog.Builder(getActivity())
                .setCustomTitle(layout)
                .setItems(R.array.barcode_chooser, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            createEnterBarcodeDialog();
                            break;
                        case 1:
                            openScanner();
                            break;
                        case 2:
                            // Any exception from the close call, including a NullPointerException
                            // from a null selectedAudit, is only logged and the dialog simply
                            // closes.
                            try {
                                AuditPresenter.executeCloseAudit(getContext(), selectedAudit.getId(), this);
                            } catch (Exception e) {
                                LogService.err(TAG, "error", e);
                            }
                            break;
                    }
                })
                .create();
    }

    private void createEnterBarcodeDialog() {
        final EditText input = new EditText(getActivity());
        input.setHint("Barcode");
        new AlertDialog.Builder(getActivity())
                .setTitle("Barcode")
                .setMessage("Please enter the barcode")
                .setView(input)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable editText = input.getText();
                        // Empty input shows a toast and goes back through startBarcodeChooser,
                        // which follows the stored input preference rather than always reopening
                        // this dialog.
                        if (editText == null || editText.toString().isEmpty()) {
                            Toast.makeText(getActivity(), "Please enter barcode.", Toast.LENGTH_SHORT).show();
                            startBarcodeChooser();
                        } else {
                            executeSearchEntityObjectForBarcode(editText.toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel records nothing and does not reopen the chooser, so the barcode cycle
                    // stops here until something restarts it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    void startBarcodeChooser() {
        // While the entity detail screen is active, no barcode prompt is shown.
        if (AuditEntityDetailFragment.IN_DETAIL_MODE) {
            return;
        }
        // The preference stores a radio button id; a value matching none of the three cases opens
        // nothing.
        final int assetIdInput = PersistentUtil.getAssetIdInput(getActivity());
        switch (assetIdInput) {
            case R.id.barcode_input_radiogroup:
                openScanner();
                break;
            case R.id.prompt_input_radiogroup:
                createEnterBarcodeDialog();
                break;
            case R.id.radio_prompt_each_time:
                displayBarcodeChooser();
                break;
        }
    }

    private void displayBarcodeChooser() {
        // Clearing first ensures a barcode from the previous cycle cannot be attached to the next
        // entry.
        barcode = null;
        chooserDialogue.show();
    }


    @Override
    public void onStartCompleteAudit() {
        // Resets the pending barcode and blanks the progress text shown in the header.
        barcode = null;
        ((HeaderedFragmentNavigator) fragmentNavigator).setAuditProgress("");
    }

    void addAuditEntry(String scannedBarcode, EntityObject selectedObject, boolean updateEntity) {
        // No barcode means no entry, so callers such as the audit-defaults dialog silently record
        // nothing once the barcode has been cleared.
        if (scannedBarcode == null) {
            return;
        }
        AuditEntry auditEntry = new AuditEntry();
        if (selectedObject != null) {
            auditEntry.setObjectId(selectedObject.getId());
            auditEntry.setObjectVersionIds(selectedObject.getObjectVersionIds());
        }
        auditEntry.setAuditId(selectedAudit.getId());
        auditEntry.setScannedCode(scannedBarcode);

        boolean gpsLocationEnabled = PersistentUtil.getGpsLocationEnabled(getContext());
        if (gpsLocationEnabled) {
            // A latitude or longitude of exactly 0 counts as no fix; for example, a location with
            // latitude 0.0 and longitude 12.5 produces the message instead of coordinates.
            if (location == null || (location.getLatitude() == 0 || location.getLongitude() == 0)) {
                auditEntry.setGpsMessage("No gps data available for the entry");
            } else {
                // Coordinates are stored as strings, and the postal code is added only once the
                // geocoder has delivered an address.
                auditEntry.setLatitude("" + location.getLatitude());
                auditEntry.setLongitude("" + location.getLongitude());
                if (address != null) {
                    auditEntry.setZip(address.getPostalCode());
                }
            }
        } else {
            auditEntry.setGpsMessage("Gps location disabled");
        }
        // Each field view becomes one AuditEntryField holding its value string and its field's
        // name, keyed by the field key.
        if (selectedEntityFields != null && !selectedEntityFields.isEmpty()) {
            AuditEntryFields auditEntryFields = new AuditEntryFields();
            final Collection<FieldView> values = auditContainer.getFieldViews().values();
            for (FieldView fieldView : values) {
                final String valueAsString = fieldView.getValueAsString();
                final AuditEntryField auditEntryField = new AuditEntryField(valueAsString, null, fieldView.getFieldEntity().getName());
                auditEntryFields.put(fieldView.getFieldKey(), auditEntryField);
            }
            auditEntry.setFields(auditEntryFields);
        }
        // The entry is sent without closing the audit; the barcode is cleared as soon as the
        // request is issued, not when it completes.
        executeAddAuditEntry(auditEntry, false, updateEntity);
        barcode = null;
    }

    void executeSearchEntityObjectForBarcode(String barcode) {
        // Stores the barcode in the shared static field, since the parameter of the same name
        // hides it.
        this.barcode = barcode;
        EntityObjectsParams objectsParams = new EntityObjectsParams();
        objectsParams.setBarcode(barcode);
        // The search is limited to the selected entity's objects; onError is empty, so a failed
        // search shows nothing and leaves the barcode set.
        EntityObjectPresenter.getEntityObjects(getContext(), selectedEntity.getId(), objectsParams, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
            @Override
            public void onLoadDone(List<EntityObject> items, boolean requestedLogin) {
                SEARCHING_BARCODE = true;
                dealWithFoundEntityObjects(barcode, items);
            }

            @Override
            public void onError() {
            }
        });

    }

    private void dealWithFoundEntityObjects(String barcode, List<EntityObject> items) {
        // A null or empty result leads to the create-or-skip dialog; otherwise the list is copied
        // into an ArrayList for the subclass.
        if (items != null && !items.isEmpty()) {
            selectEntityObject(new ArrayList<>(items));
        } else {
            createNoEntityFoundDialog(barcode);
        }
    }

    protected abstract void selectEntityObject(ArrayList<EntityObject> items);

    private void createNoEntityFoundDialog(final String barcode) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Entity not found")
                .setMessage("Would you like to create a new record?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoCreateNewEntityObject(barcode);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining records an entry with only the scanned code and no object id,
                        // and keeps the audit open.
                        closeAuditSession(barcode, null, false);
                    }
                })
                .show();
    }

    private void gotoCreateNewEntityObject(String barcode) {
        Bundle bundle = new Bundle();
        // The new-object screen receives the barcode and the entity type under these bundle keys.
        bundle.putSerializable("barcode", barcode);
        bundle.putSerializable("entity", selectedEntity);
        fragmentNavigator.navigateTo(AuditEntityDetailFragment.class, true, true, false, bundle);
    }

    /**
     * Builds the same entry as addAuditEntry, but lets the caller close the audit, never requests
     * an entity update, and may restart the chooser when no barcode is pending.
     */
    void closeAuditSession(String scannedBarcode, EntityObject selectedObject, boolean closeAudit) {
        if (scannedBarcode == null) {
            // With no barcode, the chooser is reopened only if the always-update preference is on;
            // either way nothing is recorded.
            if (PersistentUtil.getAllwaysUpdateAuditEnabled(getContext())) {
                startBarcodeChooser();
            }
            return;
        }
        AuditEntry auditEntry = new AuditEntry();
        if (selectedObject != null) {
            auditEntry.setObjectId(selectedObject.getId());
            auditEntry.setObjectVersionIds(selectedObject.getObjectVersionIds());
        }
        auditEntry.setAuditId(selectedAudit.getId());
        auditEntry.setScannedCode(scannedBarcode);

        boolean gpsLocationEnabled = PersistentUtil.getGpsLocationEnabled(getContext());

        if (gpsLocationEnabled) {
            if (location == null || (location.getLatitude() == 0 || location.getLongitude() == 0)) {
                auditEntry.setGpsMessage("No gps data available for the entry");
            } else {
                auditEntry.setLatitude("" + location.getLatitude());
                auditEntry.setLongitude("" + location.getLongitude());
                if (address != null) {
                    auditEntry.setZip(address.getPostalCode());
                }
            }
        } else {
            auditEntry.setGpsMessage("Gps location disabled");
        }

        if (selectedEntityFields != null && !selectedEntityFields.isEmpty()) {
            AuditEntryFields auditEntryFields = new AuditEntryFields();
            final Collection<FieldView> values = auditContainer.getFieldViews().values();
            for (FieldView fieldView : values) {
                final String valueAsString = fieldView.getValueAsString();
                final AuditEntryField auditEntryField = new AuditEntryField(valueAsString, null, fieldView.getFieldEntity().getName());
                auditEntryFields.put(fieldView.getFieldKey(), auditEntryField);
            }
            auditEntry.setFields(auditEntryFields);
        }
        executeAddAuditEntry(auditEntry, closeAudit, false);
        barcode = null;
    }

    /**
     * Single presenter call shared by both entry paths; the result comes back through
     * onCreateAuditEntry with the same closeAudit flag.
     */
    private void executeAddAuditEntry(AuditEntry auditEntry, boolean closeAudit, boolean updateEntity) {
        AuditPresenter.createAuditEntry(getContext(), selectedAudit.getId(), auditEntry, closeAudit, updateEntity, this);
    }

    @Override
    public void onCreateAudit(Audit audit) {
        // A newly created audit becomes the current one and the first barcode prompt starts
        // immediately.
        selectedAudit = audit;
        startBarcodeChooser();
    }


    void createNewAudit() {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(getActivity());
        name.setHint("Set NewAuditData name");
        final EditText comment = new EditText(getActivity());
        comment.setHint("Set NewAuditData comments");

        layout.addView(name);
        layout.addView(comment);
        new AlertDialog.Builder(getActivity())
                .setTitle("Create NewAuditData")
                .setView(layout)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable auditName = name.getText();
                        Editable comments = comment.getText();
                        // An empty name shows a toast and creates nothing; the dialog still
                        // closes, so the user must reopen it to retry.
                        if (auditName == null || auditName.toString().isEmpty()) {
                            Toast.makeText(getActivity(), "Please enter NewAuditData name.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Comments may be an empty string; only the name is required.
                            executeCreateAudit(auditName.toString(), comments.toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void executeCreateAudit(String name, String comments) {
        Audit audit = new Audit();
        // The audit is tied to the currently selected entity type.
        audit.setEntityId(selectedEntity.getId());
        audit.setName(name);
        audit.setComments(comments);
        AuditPresenter.createAudit(getContext(), audit, this);
    }

    @Override
    public void onCreateAuditEntry(AuditEntry auditEntry, boolean closeAudit) {
        if (selectedAudit != null && auditEntry != null && fragmentNavigator != null) {
            // Found count is total objects minus those not yet audited; for example, 20 objects
            // with 5 not audited shows "15 / 20 found".
            int foundEntities = selectedAudit.getEntity_object_counts() - auditEntry.getNot_audited_objects();
            ((HeaderedFragmentNavigator) fragmentNavigator).setAuditProgress(foundEntities + " / " + selectedAudit.getEntity_object_counts() + " found");
        }
        // After a closing entry, no new barcode prompt is started.
        if (closeAudit) {
            return;
        }
        final int assetIdInput = PersistentUtil.getAssetIdInput(getActivity());
        // Only the prompt-each-time mode restarts the chooser here; scanner and typed-input modes
        // are not reopened from this callback.
        if (assetIdInput == R.id.radio_prompt_each_time) {
            startBarcodeChooser();
        }
    }

    void executeUpdateEntity(EntityObject entity, boolean gotoEntityDetail) {

        // The field values are read as a string map; an update request is sent only when at least
        // one value is present.
        final HashMap<String, String> fieldValues = (HashMap<String, String>) auditContainer.getFieldValuesAsString(false);
        if (!fieldValues.isEmpty()) {
            String name = entity.getDisplayName();
            EntityDetailPresenter.updateEntityObject(getContext(), entity, fieldValues, null, new CommonPresenter.OnEntityObjectUpdateCallback() {
                @Override
                public void onEntityObjectUpdated(EntityObject item) {
                    AuditHelperFragment.this.onEntityObjectUpdated(item, gotoEntityDetail);
                }

                @Override
                public void onError() {
                    // On failure the flow continues with the unchanged object, so the subclass
                    // still runs, and the header's right button is enabled again.
                    AuditHelperFragment.this.onEntityObjectUpdated(entity, gotoEntityDetail);
                    ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
                }
            });
        } else {
            // With no field values the update step is skipped and the subclass is called directly
            // with the original object.
            onEntityObjectUpdated(entity, gotoEntityDetail);
        }
    }

    protected abstract void onEntityObjectUpdated(EntityObject entityObject, boolean gotoEntityDetail);

    /**
     * The dialog cannot be dismissed without choosing; both answers first record the entry for the
     * pending barcode without an entity update, then Yes hands off to the subclass, while No opens
     * the detail screen only when asked to.
     */
    void createUpdateWithAuditDefaultDialog(final EntityObject entity, final boolean gotoEntityDetail) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Asset Detail")
                .setCancelable(false)
                .setMessage("Would you like to update to NewAuditData Defaults ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addAuditEntry(barcode, entity, false);
                        updateEntityWithAuditDefaults(entity, gotoEntityDetail);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addAuditEntry(barcode, entity, false);
                        if (gotoEntityDetail) {
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable("entity", selectedEntity);
                            bundle.putSerializable("entity_object", entity);
                            fragmentNavigator.navigateTo(AuditEntityDetailFragment.class, true, true, false, bundle);
                        }
                    }
                })
                .show();
    }

    protected abstract void updateEntityWithAuditDefaults(EntityObject entity, boolean gotoEntityDetail);

    @Override
    public void onCompleteAudit() {
        // Clearing the audit means a new one must be created or selected before further entries
        // can be recorded.
        selectedAudit = null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A detached fragment has no context, so no location request is made then; updates are
        // requested only when the GPS preference is on.
        if (getContext() != null) {
            boolean gpsLocationActive = PersistentUtil.getGpsLocationEnabled(getContext());
            if (gpsLocationActive) {
                getLocationHelper().requestLocationUpdates();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LogService.log("LOCATION", "onLocationChanged :" + location);
        // The fix is stored at once for the next entry, while the address follows later from the
        // geocoder callback.
        this.location = location;
        getLocationHelper().decodeAddressFromLocation(location, new LocationHelper.GeocoderCallback() {
            @Override
            public void onDone(Address address) {
                AuditHelperFragment.this.address = address;
            }
        });
    }
}
