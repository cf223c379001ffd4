/*
 * Runs a group scan: the user picks an entity and a barcode input mode, then each barcode is
 * looked up on the server and the matching records are collected into scannedItems and shown in a
 * list. A group action is then applied to the collected records along one of five paths. The path
 * depends on whether the action runs before or after scanning and on how its variable fields are
 * filled. Blanket and variable field values come back from other fragments as EventBus events.
 * Those events fill the per-path maps and lists that stopGroupScan and the onEvent handlers later
 * turn into create-action requests. The fragment registers with EventBus in onCreate, and
 * chooseScanInput needs the chooser dialog built in onCreateView before it can show it.
 */
package com.drarovo.fragments.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.belritra.BelritraBarcodeScanActivity;
import com.drarovo.constants.ScanResult;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.GroupActionItemsListFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.lists.adapters.EntityListAdapter;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.data.gson.GsonMessage;
import com.drarovo.sdk.data.gson.VariableRequestData;
import com.drarovo.sdk.data.gson.VariableValues;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.EntityObjectWSCalls;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.sdk.webservice.calls.requestparams.MultipleVariableParams;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.audit.fragments.AuditEntityDetailFragment;
import com.drarovo.ui.fragments.ChooseEntityFragment;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.fields.YesNoField;
import com.drarovo.utils.ActionPermissionUtil;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Drives the whole scan loop. Most flows end by calling chooseScanInput, which asks for the next
 * barcode, so scanning continues until the user stops it from a dialog or the start button.
 */
public class GroupScanFragment extends BaseFragment implements CustomOnClickListener.OnCustomClickListener {

    private static final String TAG = GroupScanFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this fragment. It is set only by
     * onEvent(Entity), and many methods dereference it directly, so they assume an entity has been
     * selected first.
     */
    private static Entity selectedEntity;
    /**
     * Built once per view creation and reused for every scanner launch; openBarcodeScanner
     * overwrites its scan_type extra each time.
     */
    private Intent scanIntent;
    private ListView scannedItemsListView;
    /**
     * Starts as an empty list in onCreate. It is replaced by fresh server lists in
     * checkFieldUpdatedEntityObjects and in the UpdatedEntityObject handler. Additions go through
     * addToListIfNotExistsAllready, which skips ids already present.
     */
    private List<EntityObject> scannedItems = null;
    private boolean showTotalScannedTitle;
    /**
     * Checked by default in onCreateView and hidden once scanning starts.
     */
    private YesNoField veryfyDuplicate;
    /**
     * Made visible by onEvent(Entity) only when the selected entity has at least one action
     * flagged to be performed before scanning.
     */
    private RelativeLayout variableActionContainer;
    private TextView variableActionSelection;
    private Context globalContext;

    private ImageView startScanImg;
    private TextView totalCountTv;
    private TextView selectedEntityTxt;
    /**
     * Holds the checked radio button id. chooseScanInput switches on it, and the default value
     * makes each scan open the chooser dialog.
     */
    private int selectedAssetIdInputType = R.id.radio_prompt_each_time;
    /**
     * Created in onCreateView and reused; chooseScanInput calls show() on it, so it must exist
     * before any scan is prompted.
     */
    private AlertDialog chooserDialogue;
    /**
     * Replaced with a new instance on every initialiseList call. onFragmentResume treats a
     * non-null adapter as a sign that a scan has started.
     */
    private EntityListAdapter adapter;
    private MessageEvent genericMessageEvent;
    private boolean titleTotalRecordsScan;
    private String genericMessage;
    /**
     * Set when the user picks an action-first action. It is read by validateifActionCouldBeApplied
     * and by the path3 submit in stopGroupScan.
     */
    private Action selectedAction;
    private YesNoField enableAmazonScan;
    /**
     * Set from the action carried by VariableFieldsData events for path1 and path4, and used as
     * the action id when those paths are submitted.
     */
    private Action actionForPath1;
    private Action actionForPath4;
    /**
     * Set from BlanketFieldsData for path2 and path5 and used by stopGroupScan when it submits
     * path5.
     */
    private String actionIdForPath5;

    /**
     * Compared with an action's getOnMobilePerformGroupActionBeforeScanRecords value to find
     * actions that are performed before any records are scanned.
     */
    public static final String MOBILE_PERFORM_ACTION = "action_first";
    /**
     * When an action flagged with this value also has a variable-field mode,
     * populateListOfActionsInsideDialog sends it down path1 instead of path2.
     */
    static final String MOBILE_PERFORM_SCAN = "scan_first";
    /**
     * Variable-field mode that routes an action-first action to path3, where variable values are
     * asked for after each scanned record.
     */
    static final String VARIABLE_PROMPT = "prompt";
    /**
     * Variable-field mode that routes an action-first action to path4, where variable values are
     * filled once for all records when scanning stops.
     */
    static final String VARIABLE_FILL_AFTER = "fill_after";
    static final String UNLOCK_ACTION = "UNLOCK_ACTION_KEY_ID";
    static final String LOCK_ACTION = "LOCK_ACTION_KEY_ID";
    /**
     * Static flag written by the landing-page popup. checkFieldUpdatedEntityObjects uses it to
     * decide whether to keep showing refreshed scanned items or to reset everything.
     */
    public static Boolean LANDING_PAGE_SCANNED_LISTING = false;
    /**
     * Path names used by the code. Path1 and path2 scan first and then choose a group action
     * (path1 when that action has variable fields). Path3, path4 and path5 start from an
     * action-first action: path3 prompts variables per record, path4 fills them after scanning,
     * and path5 has no variable fields.
     */
    static final String PATH1 = "path1";
    static final String PATH2 = "path2";
    static final String PATH3 = "path3";
    static final String PATH4 = "path4";
    static final String PATH5 = "path5";

    /**
     * Starts on path1, so a scan that was not begun from an action-first action falls through to
     * choosing a group action when it stops.
     */
    String currentPath = PATH1;
    /**
     * Blanket field maps, one per path, keyed by field key. Each is replaced wholesale when a
     * BlanketFieldsData event arrives for its path.
     */
    private HashMap<String, String> listOfAllBlanketItemsPath1;
    /**
     * Per-record variable values for path1. They accumulate from VariableFieldsData events and are
     * trimmed when a record is removed from the list.
     */
    private List<MultipleVariableParams> listOfAllScannedVariableItemsPath1 = new ArrayList<>();
    private HashMap<String, String> listOfAllBlanketItemsPath3;
    public List<MultipleVariableParams> listOfAllScannedVariableItemsPath3 = new ArrayList<>();
    private HashMap<String, String> listOfAllBlanketItemsPath4;
    /**
     * Unlike the path1 and path3 lists, this one starts null and is replaced with a new list on
     * each path4 VariableFieldsData event.
     */
    private ArrayList<MultipleVariableParams> listOfAllScannedVariableItemsPath4;
    private HashMap<String, String> listOfAllBlanketItemsPath5;


    /**
     * Private method for checking the entity fields and based on that send a request to fetch the records
     *
     * @param barcode
     */
    private void checkFieldShowItem(String barcode, boolean showListOrNot) {

        /**
         * Initialise the list.
         */
        initialiseList();

        // initialiseList has just swapped in a new adapter, so it is refilled with the records
        // already collected before the new lookup adds more.
        adapter.update(scannedItems);

        //FilterParams
        EntityObjectsParams p = new EntityObjectsParams();
        // The lookup requests a single page from offset 0 with a limit of 999, so all barcode
        // matches are expected to fit in one response.
        p.setOffset(0);
        if (barcode != null) {
            // Each double quote is replaced with a fixed placeholder token before sending. For
            // example, ab"c is sent as abq_q_u_u_o_oc.
            if (barcode.contains("\"")) {
                p.setBarcode(barcode.replaceAll("\"", "q_q_u_u_o_o"));
            } else {
                p.setBarcode(barcode);
            }
        } else {
            // A null barcode is passed through as null.
            p.setBarcode(barcode);
        }


        p.setLimit(999);
        // Looks up records of the selected entity by barcode. The callback branches on the number
        // of matches: none, more than one, or exactly one.
        EntityObjectPresenter.getEntityObjects(getActivity(), selectedEntity.getId(),
                p, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
                    @Override
                    public void onLoadDone(List<EntityObject> entityObjects, boolean hasMore) {
                        // No match shows a dialog that offers to scan again or to create a new
                        // record with this barcode.
                        if (entityObjects == null || entityObjects.size() == 0) {
                            showItemNotFoundDialog(barcode);
                            return;
                        }
                        // Several matches for one barcode. Every shown call passes showListOrNot
                        // as true, so the user picks one from a chooser; otherwise all matches
                        // would be added.
                        if (entityObjects.size() > 1) {
                            if (showListOrNot) {
                                showItemChooser(entityObjects);
                            } else {
                                continueScanningList(entityObjects);
                            }
                        }


                        // A single match on path3, path4 or path5 is first checked against
                        // selectedAction on the server before it is added. On path1 and path2 it
                        // is added directly.
                        if (entityObjects.size() == 1) {
                            if (currentPath != PATH1 && currentPath != PATH2) {
                                validateifActionCouldBeApplied(entityObjects.get(0));
                            } else {
                                continueScanning(entityObjects.get(0));
                            }

                        }
                    }

                    // A failed lookup shows nothing here and does not prompt for the next barcode.
                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Re-fetches the scanned records by id after an action succeeds, so the list reflects
     * server-side changes. Nothing happens when the list is empty.
     */
    private void checkFieldUpdatedEntityObjects() {

        if (scannedItems != null && scannedItems.size() != 0) {

            // Produces a comma-joined id string with a trailing comma. For example, ids 7 and 9
            // give "7,9,".
            StringBuilder stringBuilder = new StringBuilder();
            List<String> listOfObjectIds = new ArrayList<>();

            for (EntityObject entityObject : scannedItems) {
                stringBuilder.append(entityObject.getId()).append(",");
                listOfObjectIds.add(entityObject.getId());
            }
            //FilterParams
            EntityObjectsParams p = new EntityObjectsParams();
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                p.setIds(stringBuilder.toString());
            }
            p.setOffset(0);
            p.setLimit(999);
            EntityObjectPresenter.getEntityObjects(getActivity(), selectedEntity.getId(),
                    p, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
                        @Override
                        public void onLoadDone(List<EntityObject> entityObjects, boolean hasMore) {

                            //refresh listview showing scanned records and display input as per config
                            if (LANDING_PAGE_SCANNED_LISTING) {
                                // With the landing-page flag set, the list is replaced by the
                                // refreshed server copies; otherwise every path's collected state
                                // and the list are cleared.
                                scannedItems = entityObjects;
                                if(adapter != null){
                                    adapter.update(scannedItems);
                                }
                            } else {
                                // delete all lists as default
                               resetAllVariables();
                                adapter.clearItems();
                                totalCountTv.setVisibility(View.GONE);
                            }
                            // Both branches end by asking for the next barcode, so scanning
                            // resumes after an action completes.
                            chooseScanInput();

                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

    }


    /**
     * This method is used to check weather the method is present on the entity or not.
     *
     * @param barcode
     */
    private void checkItemOnWS(final String barcode, boolean showListOrNot) {

        // Makes sure the selected entity's field definitions are loaded before the barcode lookup.
        // If they are missing, the entity is fetched, swapped into the cached list, and its field
        // types are initialised before checkFieldShowItem runs.
        try {
            List<Entity> entities = EntityManager.getAllEntities();
            final String entityId = selectedEntity.getId();
            final String entityName = EntityManager.getEntityNameById(entityId);

            // Ids are compared case-insensitively. Each cached entry that matches triggers its own
            // lookup.
            for (final Entity entity : entities) {
                if (entity.getId().equalsIgnoreCase(entityId)) {

                    if (entity.getFields() != null && entity.getFields().size() > 0) {
                        checkFieldShowItem(barcode, showListOrNot);
                    } else {

                        // The first argument is passed as true to the SDK call. Its progress
                        // callbacks show and hide a loading indicator that names the entity.
                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return getContext();
                            }

                            @Override
                            public void onError(String errorMessage, int errorCode) {
                                DialogFactory.showError(getApplicationContext(), errorMessage);
                            }

                            @Override
                            public void onLoadDone(boolean cached, Entity entity) {

                                // Only a returned entity with a non-empty id updates the cache.
                                // The barcode lookup still runs when the fetch returns nothing
                                // usable.
                                if (entity != null && entity.getId() != null && !TextUtils.isEmpty(entity.getId())) {
                                    int index = -1;
                                    // The loop does not break, so the last matching position is
                                    // the one replaced.
                                    for (int i = 0; i < entities.size(); i++) {
                                        if (entities.get(i).getId().equalsIgnoreCase(entity.getId())) {
                                            index = i;
                                        }
                                    }

                                    if (index != -1) {
                                        entities.set(index, entity);
                                        EntityManager.setAllEntities(entities);
                                    }
                                    // Field types are re-initialised for the whole entity list
                                    // after the replacement.
                                    CategoryFieldTypes.initEntityFields(getActivity(), entities);
                                }
                                checkFieldShowItem(barcode, showListOrNot);
                            }

                            @Override
                            public void showProgress(boolean indeterminate) {
                                if (indeterminate) {
                                    MaterialProgressFactory.show(getApplicationContext(), "Loading  " + entityName + " Details");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }
                        });
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            // With an invalid session the stack trace is printed and no lookup is made.
            e.printStackTrace();
        }
    }

    /**
     * Entity Object choosed to be started scanning with it
     */
    private void continueScanning(EntityObject entityObject) {

        // The contains check uses equals, and addToListIfNotExistsAllready then also skips any
        // record whose id is already listed.
        if (!scannedItems.contains(entityObject)) {
            addToListIfNotExistsAllready(entityObject);

        }
        // The total label is shown only once at least one record is in the list. For example,
        // three scanned records display "Total: 3".
        if (scannedItems.size() > 0) {
            totalCountTv.setVisibility(View.VISIBLE);
            totalCountTv.setText("Total: " + scannedItems.size());
        }

        if (currentPath != null) {
            // On path3 each record goes straight to the variable field screen together with the
            // path3 blanket values. The matching VariableFieldsData event then stores the answers
            // and prompts for the next barcode.
            if (currentPath.contentEquals("path3")) {
                List<EntityObject> entitiesForList = new ArrayList<>();
                entitiesForList.add(entityObject);
                showVariableFieldFragment(entitiesForList, selectedAction, currentPath, listOfAllBlanketItemsPath3);
            } else if (currentPath.contentEquals("path5")) {

                // On every other path the flow simply asks for the next barcode.
                chooseScanInput();
            } else {
                chooseScanInput();
            }

        } else {

            chooseScanInput();
        }
    }


    /**
     * EntityList choosed to be started scanning with it
     */
    private void continueScanningList(List<EntityObject> entityObjects) {
        // Adds each match through the id-based duplicate check, then prompts for input once after
        // the whole batch.
        for (EntityObject eo : entityObjects) {
            if (!scannedItems.contains(entityObjects)) {
                addToListIfNotExistsAllready(eo);

            }
        }
        chooseScanInput();
    }


    /**
     * Null records and records without an id are ignored. Ids are compared case-insensitively, so
     * "AB12" is treated as already present when "ab12" is listed.
     */
    private void addToListIfNotExistsAllready(EntityObject entityObject) {
        if (scannedItems != null && entityObject != null) {
            if (entityObject.getId() != null) {

                for (EntityObject eo : scannedItems) {
                    if (eo.getId() != null && entityObject.getId().equalsIgnoreCase(eo.getId())) {
                        return;
                    }
                }

                scannedItems.add(entityObject);
                adapter.update(scannedItems);
            }
        }
    }

    /**
     * Choose scanning input
     */
    private void chooseScanInput() {
        // Unknown radio ids fall through the switch, so no input is prompted.
        switch (selectedAssetIdInputType) {
            case R.id.barcode_input_radiogroup:
                openBarcodeScanner();
                break;

            case R.id.prompt_input_radiogroup:
                createEnterBarcodeDialog();
                break;

            case R.id.radio_prompt_each_time:
                // The prompt-each-time mode reuses the chooser built in createChooserDialogue.
                chooserDialogue.show();
                break;
        }
    }


    /**
     * A simple alert dialog to let the user key in a Barcode.
     */
    private void createEnterBarcodeDialog() {
        // Typed input follows the same lookup as scanned input and always shows the chooser when
        // several records match.
        final EditText input = new EditText(getActivity());
        input.setHint("Barcode");
        new AlertDialog.Builder(getActivity())
                .setTitle("Barcode")
                .setMessage("Please enter the barcode")
                .setView(input)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable barcodeText = input.getText();
                        // An empty entry shows a toast and asks again instead of closing the loop.
                        if (barcodeText != null && !barcodeText.toString().isEmpty()) {
                            checkItemOnWS(barcodeText.toString(), true);
                        } else {
                            Toast.makeText(getActivity(), "Please enter barcode.", Toast.LENGTH_SHORT).show();
                            //Prompt once again.
                            chooseScanInput();
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; the scan state and collected items remain.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Method to open scan activity for barcode and qr code
     */
    private void openBarcodeScanner() {
        // The scan type extra 9 matches the type that onEvent(ScanResult) accepts; that is how
        // this fragment receives the scanned code.
        scanIntent.putExtra("scan_type", 9);
        startActivityForResult(scanIntent, 6);
        LogService.log(TAG, "Starting BarcodeCaptureActivity Scan.");
    }

    /**
     * Method to create a dialog for adding bardcode typing /scanning option
     */
    private void createChooserDialogue() {
        // Builds a centred two-line custom title for the chooser, because a plain dialog title
        // would not hold the subtitle.
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText("Barcode input");
        title.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        TextView subTitle = new TextView(getContext());
        subTitle.setText("Please choose a way to enter the Barcode");
        subTitle.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
        subTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subTitle.setGravity(Gravity.CENTER);
        view.addView(title);
        view.addView(subTitle);

        // The item positions handled below rely on the order of the entries in the
        // barcode_chooser_group_scan array resource.
        chooserDialogue = new AlertDialog.Builder(getActivity())
                .setCustomTitle(view)
                .setItems(R.array.barcode_chooser_group_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            //type
                            case 0:
                                createEnterBarcodeDialog();
                                break;
                            //scan
                            case 1:
                                openBarcodeScanner();
                                break;
                            //stop
                            case 2:
                                stopGroupScan();
                                break;
                        }
                    }
                })
                .create();
    }

    /**
     * Method to handle after something is scanned
     */
    private void showAfterSCanDialogue() {
        // The positive button continues scanning and the negative button ends the scan through
        // stopGroupScan.
        DialogFactory.showGroupScanDialogue(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        chooseScanInput();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        stopGroupScan();
                        break;
                }

            }
        });
    }

    /**
     * Same as the after-scan dialog, plus a neutral button that opens the create screen with the
     * unmatched barcode.
     */
    private void showAfterScanDialogueNotFound(final String barcode) {
        DialogFactory.showGroupScanDialogueNotFound(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        chooseScanInput();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        stopGroupScan();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        gotoCreateNewEntityObject(barcode);
                        break;


                }

            }
        });
    }


    /**
     * This variant offers only rescan and create. It has no stop button, so the scan cannot be
     * ended from here.
     */
    private void showItemNotFoundDialog(final String barcode) {

        DialogFactory.showVariableGroupScanDialogueNotFound(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        chooseScanInput();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        gotoCreateNewEntityObject(barcode);
                        break;

                }

            }
        });
    }

    /**
     * Every button choice returns to barcode input.
     */
    private void showVariableAfterScanDialogueNotApplicable() {

        DialogFactory.showVariableGroupScanDialogueNotApplicable(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                chooseScanInput();
            }
        });
    }

    /**
     * Opens the audit detail screen to create a record pre-filled with the barcode. The
     * BackFromDetail event handler adds the created record to the list.
     */
    private void gotoCreateNewEntityObject(String barcode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("barcode", barcode);
        bundle.putBoolean("FROM_GROUP_SCAN", true);
        bundle.putSerializable("entity", selectedEntity);
        fragmentNavigator.navigateTo(AuditEntityDetailFragment.class, true, true, false, bundle);

    }

    /**
     * Initial setup on creation of the layout.
     */
    private void initialSetup() {


        // The total label stays hidden until the first record is added.
        totalCountTv.setVisibility(View.GONE);
        showTotalScannedTitle = false;

    }

    /**
     * Init list adapter for scanned items in the list view.
     */
    private void initialiseList() {

        // A new adapter is bound to the selected entity's id, so selectedEntity must already be
        // set. Nothing changes when the list view is missing.
        if (scannedItemsListView != null) {
            scannedItemsListView.setVisibility(View.VISIBLE);
            adapter = new EntityListAdapter(getActivity(), selectedEntity.getId(), false, this);
            adapter.hideRightArrows();
            scannedItemsListView.setAdapter(adapter);
            scannedItemsListView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Resets the list.
     */
    private void resetList() {
        // Clears the collected records, empties the adapter and hides the list. The header goes
        // back to the state it has before scanning.
        if (scannedItemsListView != null) {
            clearScannedItems();
            if (adapter != null) {
                adapter.update(null);
            }
            scannedItemsListView.setVisibility(View.GONE);
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);

        }
    }

    /**
     * Stop group scan
     */
    private void stopGroupScan() {

        // Decides what stopping means for the current path. Submits what has been collected, or
        // opens the screen that collects what is still missing. With no records left, it returns
        // to the entity list instead.
        if(scannedItems != null && scannedItems.size() > 0) {
            if (currentPath != null) {
                // Path4 with blanket values but no variable values yet opens the variable screen
                // for all scanned records. Once both are present, the action is submitted.
                if (currentPath.contentEquals(PATH4)) {
                    if (!CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath4) && CollectionUtils.isNullOrEmpty(listOfAllScannedVariableItemsPath4)) {
                        //go to variable fragment with blanket fields
                        showVariableFieldFragment(scannedItems, selectedAction, currentPath, listOfAllBlanketItemsPath4);
                    } else if (!CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath4) && !CollectionUtils.isNullOrEmpty(listOfAllScannedVariableItemsPath4)) {
                        // Wraps the stored variable list so it can be merged with the blanket
                        // fields into one request body.
                        VariableFieldsData variableFieldsData = new VariableFieldsData();
                        variableFieldsData.setMultipleVariableParamsList(listOfAllScannedVariableItemsPath4);
                        JSONObject jsonObject = buildRequestGsonObjectWithVariable(listOfAllBlanketItemsPath4, variableFieldsData);
                        // Path4 uses the action id taken from the VariableFieldsData event, not
                        // selectedAction.
                        callCreateMultipleVariable(globalContext, actionForPath4.getId(), jsonObject);
                        // Detaching and attaching rebuilds this fragment's view after submitting.
                        refreshFragment();

                    }
                } else if (currentPath.contentEquals(PATH3)) {
                    // create the action with the collected variable values

                    VariableFieldsData variableFieldsData = new VariableFieldsData();
                    // Path3 submits every per-record answer collected during scanning, together
                    // with the path3 blanket fields, under the selected action.
                    variableFieldsData.setMultipleVariableParamsList(listOfAllScannedVariableItemsPath3);

                    JSONObject jsonObject = buildRequestGsonObjectWithVariable(listOfAllBlanketItemsPath3, variableFieldsData);
                    callCreateMultipleVariable(globalContext, selectedAction.getId(), jsonObject);
                    refreshFragment();

                } else if (currentPath.contentEquals(PATH1)) {
                    // Path1 without blanket fields has no action chosen yet, so the user is
                    // offered the group action options first.
                    if (CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath1)) {
                        // choose the group action first
                        pathChooser(PATH1, null);
                    } else {
                        VariableFieldsData variableFieldsData = new VariableFieldsData();
                        variableFieldsData.setMultipleVariableParamsList(listOfAllScannedVariableItemsPath1);
                        JSONObject jsonObject = buildRequestGsonObjectWithVariable(listOfAllBlanketItemsPath1, variableFieldsData);
                        // The request body has already been built, so clearing the list here does
                        // not change what is sent.
                        if (!CollectionUtils.isNullOrEmpty(scannedItems)) {
                            clearScannedItems();
                        }
                        // Submission is skipped when no action has arrived from the path1 variable
                        // event.
                        if (actionForPath1 != null && actionForPath1.getId() != null) {
                            callCreateMultipleVariable(globalContext, actionForPath1.getId(), jsonObject);
                        }
                        refreshFragment();

                    }
                } else if (currentPath.contentEquals(PATH5)) {
                    //go to create action
                    if (CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath5)) {
                        // Path5 without blanket fields asks for more barcodes instead of
                        // submitting.
                        chooseScanInput();
                    } else {
                        // Path5 has no variable fields, so it is submitted through the plain
                        // multiple-action call with the stored blanket fields.
                        saveActionOriginalCall(scannedItems, listOfAllBlanketItemsPath5, actionIdForPath5);
                    }
                } else {
                    // go to path 1
                    pathChooser(PATH1, null);
                }
            } else {
                // go to path1
                pathChooser(PATH1, null);
            }
        } else {
            //all items were deleted thus now go back to the previous entity list fragment. and apply the filter again.
            Bundle bundle = new Bundle();
            // With the list empty, the entity list screen is opened with a flag to apply its
            // filter again, keyed by the selected entity.
            bundle.putBoolean("apply_filter", true);
            bundle.putString("entity", selectedEntity.getId());
            fragmentNavigator.navigateTo(EntityListBaseFragment.class,false,false,true,bundle);
        }
    }

    /**
     * Starts the group Scan and changes the visibility of the Scan Listview accordingly.
     */
    private void startGroupScan() {
        // Hides the setup controls, binds a fresh list adapter and asks for the first barcode.
        getActivity().findViewById(R.id.select_entity_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.group_asset_id_input_radiogroup).setVisibility(View.GONE);
        veryfyDuplicate.setVisibility(View.GONE);
        variableActionContainer.setVisibility(View.GONE);
        initialiseList();
        chooseScanInput();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.variable_total_scan_screen));
        LogService.toast(getActivity(), "starting group scan");

    }

    /**
     * Cancels the group scan and changes the visibility of the ScanListView accordingly.
     */
    private void cancelGroupScan() {
        // Restores the setup controls hidden by startGroupScan and empties the scanned list.
        getActivity().findViewById(R.id.select_entity_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.group_asset_id_input_radiogroup).setVisibility(View.VISIBLE);
        veryfyDuplicate.setVisibility(View.VISIBLE);
        startScanImg.setVisibility(View.VISIBLE);
        resetList();

    }

    /**
     * Select Entity dialog
     */
    private void selectEntity() {
        // Passes the current entity id, or null when none is chosen. onEvent(Entity) is where a
        // chosen entity is received.
        Bundle bundle = new Bundle();
        bundle.putString("ENTITY_ID", selectedEntity != null ? selectedEntity.getId() : null);
        fragmentNavigator.navigateTo(ChooseEntityFragment.class, true, true, false, bundle);
    }


    /**
     * clears the scanned list items
     */
    private void clearListViewItems() {
        // Replaces the list with a new empty one and shows "Total: 0", which is used after the
        // records are deleted on the server.
        scannedItems = new ArrayList<>();
        adapter.update((ArrayList<EntityObject>) scannedItems);
        totalCountTv.setVisibility(View.VISIBLE);
        totalCountTv.setText("Total: " + scannedItems.size());
    }


    /**
     * Shows the server's applicable group actions in a list dialog. Action-first actions are
     * filtered out, and tapping an item checks applicability and permission before opening the
     * blanket field screen.
     */
    private void populateListOfActionsInsideDialog(GsonGroupActionList gsonGroupActionList, boolean isReturn) {

        ArrayList<GsonGroupActionItem> arrayList = new ArrayList<>(gsonGroupActionList);
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle("Action List")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The positive button has an empty handler, so it only closes the dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setNegativeButton(android.R.string.no, null);
        final View dialoglayout = getLayoutInflater().inflate(R.layout.action_list_view_layout, null);
        ListView listView = (ListView) dialoglayout.findViewById(R.id.main_list_view);
        VariableActionAdapter variableActionAdapter = new VariableActionAdapter(getContext(),
                R.layout.action_item_dialog_list, deleteActionsWithActionFirstSelectedOnWeb(arrayList));
        listView.setAdapter(variableActionAdapter);

        alertDialog.setView(dialoglayout);

        final androidx.appcompat.app.AlertDialog dialog = alertDialog.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                GsonGroupActionItem item = variableActionAdapter.getItem(position);

                final Action action;
                // The item's action is resolved through ActionManager. Items without one get a new
                // empty Action.
                if (item.getAction() != null) {
                    action = ActionManager.getActionForId(item.getAction().getId());
                } else {
                    action = new Action();
                }
                // An item the server marks as not applicable shows an error and closes the dialog.
                if (item.getCouldBeApplied()) {

                    //Check action permission
                    if (isReturn) {

                        // Return actions check the "return" permission and other actions check
                        // "create". A missing permission shows an error and keeps the dialog open.
                        if (!ActionPermissionUtil.hasPermission("return", item.getAction().getId())) {
                            DialogFactory.showErrorActionPermissionError(getActivity());
                            return;
                        }

                    } else {
                        if (!ActionPermissionUtil.hasPermission("create", item.getAction().getId())) {
                            DialogFactory.showErrorActionPermissionError(getActivity());
                            return;
                        }
                    }
                    if (action != null && action.getId() != null) {
                        dialog.dismiss();
                        //go to path 2 unless the action is scan first with variable fields
                        String path = PATH2;
                        // Picks the path. For example, an action with the scan-first value and a
                        // non-null variable mode goes to path1; any other action goes to path2.
                        if (action.getOnMobilePerformGroupActionBeforeScanRecords().contentEquals(MOBILE_PERFORM_SCAN)
                                && action.getOnMobilePopulatingVariableFields() != null) {
                            //go to path 1
                            path = PATH1;
                        }
                        currentPath = path;
                        // Passes the already scanned records, so the blanket screen works on this
                        // batch.
                        showBlanketFieldFragment(scannedItems, action, currentPath);
                    }


                } else {
                    DialogFactory.showError(getActivity(), "Item scanned does not meet the criteria for this action.", "Action cannot be completed");
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }

    /**
     * Asks the server which group actions apply to this one record and checks selectedAction in
     * that list. The record is added only when the action is applicable.
     */
    private void validateifActionCouldBeApplied(final EntityObject entityObject) {
        if (selectedEntity != null) {
            List<String> emptyIds = Collections.EMPTY_LIST;
            if (entityObject.getId() != null) {

                List<String> listOfIds = new ArrayList<>();
                listOfIds.add(entityObject.getId());

                EntityListPresenter.getGroupActionList(getContext(), selectedEntity.getId(), listOfIds, false, true,
                        new EntityListPresenter.OnGroupActionListCallback() {
                            @Override
                            public void onGroupActionListLoadDone(GsonGroupActionList loadedActionList) {
                                boolean couldBeApplied = true;

                                // Applicability defaults to true when selectedAction is not in the
                                // returned list. When it appears more than once, the last entry
                                // decides.
                                for (GsonGroupActionItem ga : loadedActionList) {
                                    if (ga.getAction().getId().contentEquals(selectedAction.getId())) {
                                        if (!ga.getCouldBeApplied()) {
                                            couldBeApplied = false;
                                        } else {
                                            couldBeApplied = true;
                                        }

                                    }

                                }

                                if (couldBeApplied) {
                                    continueScanning(entityObject);
                                } else {
                                    // A non-applicable record is not added, and the dialog's
                                    // button leads back to barcode input.
                                    showVariableAfterScanDialogueNotApplicable();
                                }


                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

        }
    }

    /**
     * Loads the group actions applicable to the given items and shows them in a dialog.
     */
    private void showCustomActionDialog(final List<EntityObject> refreshedChoosedEntities, final boolean isReturn,
                                        final String entityId) {

        // Loads the applicable actions for the given records and opens the selection dialog. An
        // empty or null list only shows a toast.
        if (refreshedChoosedEntities != null && refreshedChoosedEntities.size() != 0) {
            List<String> listOfIds = new ArrayList<>();
            for (EntityObject eo : refreshedChoosedEntities) {
                listOfIds.add(eo.getId());
            }
            // Passes null and an empty string for two request arguments, and the no-variable flag
            // as false.
            EntityListPresenter.getGroupActionListFromToolScreen(getContext(), entityId, null, "",
                    listOfIds, isReturn, false, new EntityListPresenter.OnGroupActionListFromToolScreenCallback() {
                        @Override
                        public void onGroupActionListFromToolsScreenLoadDone(
                                GsonGroupActionList groupActionList) {
                            populateListOfActionsInsideDialog(groupActionList, isReturn);

                        }
                    });
        } else {
            LogService.toast(getActivity(), "There are no items to perform the actions on!");
        }

    }


    /**
     * Shows a dialog to choose among several items found for one barcode.
     *
     * @param items
     */
    private void showItemChooser(final List<EntityObject> items) {

        // Lets the user pick one record among several barcode matches. A tap adds it and continues
        // the flow.
        DialogFactory.showChooseEntityObjectDialogue(getActivity(), selectedEntity, items, new CustomOnClickListener.OnCustomClickListener() {
            @Override
            public <T> void OnCustomClick(View v, int position, T item) {

                continueScanning((EntityObject) item);

            }

            @Override
            public <T> void OnCustomLongClick(View v, int position, T item) {


                // In the long-click callback, position 0 ends the scan and any other position asks
                // for a new barcode.
                if (position == 0) {
                    stopGroupScan();
                } else {
                    chooseScanInput();
                }

            }
        });
    }

    /**
     * Opens the detail screen of the clicked scanned item.
     */
    @Override
    public <T> void OnCustomClick(View view, int position, T item) {

        // Opens the detail screen for a tapped scanned record, passing the record and its entity
        // definition.
        if (item instanceof EntityObject) {
            Bundle bundle = new Bundle();
            EntityObject entityObject = (EntityObject) item;
            bundle.putSerializable("entity_object", entityObject);
            bundle.putSerializable("entity",
                    EntityManager.getEntity(entityObject.getEntityId()));
            // Navigation failures are logged with the exception message and otherwise ignored.
            try {
                fragmentNavigator.navigateTo(EntityDetailBaseFragment.class, true, true, true, bundle);
            } catch (Exception e) {
                LogService.err(TAG, "Problem occured while trying to navigate to detail fragment " + e.getMessage());
            }

        }

    }

    /**
     * Asks whether to remove the long-clicked item from the scanned list.
     */
    @Override
    public <T> void OnCustomLongClick(View view, int position, T item) {
        // The confirmation text uses the name shown in the row's assetName view, so the row layout
        // must contain that view.
        TextView assetName = (TextView) view.findViewById(R.id.assetName);
        showDeleteAlertDialog(item, assetName.getText().toString());

    }

    /**
     * On confirmation the item is cast to EntityObject and removed. Cancel leaves the list
     * unchanged.
     */
    private <K> void showDeleteAlertDialog(final K item, String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getDeleteMessage(item, value));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast works because this dialog is opened only from list rows, whose items
                // are EntityObjects.
                removeFromList((EntityObject) item);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private <K> String getDeleteMessage(K item, String name) {
        return "Are you sure you want to remove " + name + " from the group scan list?";
    }

    /**
     * Removes the record by equals, then drops any variable answers collected for it. The total is
     * updated only when the label is visible.
     */
    private void removeFromList(EntityObject entityObject) {
        if (scannedItems != null && entityObject != null) {
            scannedItems.remove(entityObject);
            adapter.update(scannedItems);
            removeItemFromVariableList(entityObject);
            if (totalCountTv != null && totalCountTv.getVisibility() == View.VISIBLE) {

                totalCountTv.setText("Total: " + scannedItems.size());
            }
        }
    }

    /**
     * This method is used to remove the items from variable list in case the user chooses to delete the item from the list
     * before applying the actions on the entities.
     *
     * @param entityObject
     */
    private void removeItemFromVariableList(EntityObject entityObject) {
        // Only path3 and path1 keep per-record answers, so only those lists are trimmed.
        if (entityObject != null) {
            if (entityObject.getEntityId() != null) {
                if (currentPath.contentEquals(PATH3)) {
                    // Iterates backwards so removing an element does not shift entries that have
                    // not been checked yet. Entries are matched by the params' entity id against
                    // the record's id.
                    for (int i = listOfAllScannedVariableItemsPath3.size() - 1; i >= 0; i--) {
                        MultipleVariableParams mvp = listOfAllScannedVariableItemsPath3.get(i);
                        if (mvp.getEntityId().contentEquals(entityObject.getId())) {
                            listOfAllScannedVariableItemsPath3.remove(mvp);
                        }
                    }
                }
                if (currentPath.contentEquals(PATH1)) {
                    for (int i = listOfAllScannedVariableItemsPath1.size() - 1; i >= 0; i--) {
                        MultipleVariableParams mvp = listOfAllScannedVariableItemsPath1.get(i);
                        if (mvp.getEntityId().contentEquals(entityObject.getId())) {
                            listOfAllScannedVariableItemsPath1.remove(mvp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same entity-definition check as checkItemOnWS, but it ends by refreshing the already scanned
     * records instead of looking up a barcode.
     */
    private void getUpdatedEntityObjects() {

        try {
            List<Entity> entities = EntityManager.getAllEntities();
            final String entityId = selectedEntity.getId();
            final String entityName = EntityManager.getEntityNameById(entityId);

            for (final Entity entity : entities) {
                if (entity.getId().equalsIgnoreCase(entityId)) {

                    if (entity.getFields() != null && entity.getFields().size() > 0) {
                        checkFieldUpdatedEntityObjects();
                    } else {

                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return getContext();
                            }

                            @Override
                            public void onError(String errorMessage, int errorCode) {
                                DialogFactory.showError(getApplicationContext(), errorMessage);
                            }

                            @Override
                            public void onLoadDone(boolean cached, Entity entity) {

                                // Only a returned entity with a non-empty id replaces the cached
                                // one. The refresh runs either way.
                                if (entity != null && entity.getId() != null && !TextUtils.isEmpty(entity.getId())) {
                                    int index = -1;
                                    for (int i = 0; i < entities.size(); i++) {
                                        if (entities.get(i).getId().equalsIgnoreCase(entity.getId())) {
                                            index = i;
                                        }
                                    }

                                    if (index != -1) {
                                        entities.set(index, entity);
                                        EntityManager.setAllEntities(entities);
                                    }
                                    CategoryFieldTypes.initEntityFields(getActivity(), entities);
                                }
                                checkFieldUpdatedEntityObjects();
                            }

                            @Override
                            public void showProgress(boolean indeterminate) {
                                if (indeterminate) {
                                    MaterialProgressFactory.show(getApplicationContext(), "Loading  " + entityName + " Details");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }
                        });
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handles clicks on the entity selector, the start button, the header cancel button and
        // the variable action selector.
        switch (v.getId()) {

            case R.id.select_entity_layout:
                selectEntity();
                break;

            case R.id.start_scan_img:

                // The start button doubles as a stop button once at least one record has been
                // collected.
                if (scannedItems != null && scannedItems.size() != 0) {
                    stopGroupScan();
                } else {
                    startGroupScan();
                }
                break;

            case R.id.cancel:
                cancelGroupScan();
                break;

            case R.id.select_variable_action_container:
                openActionDialogScreen();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the scan result, entity, blanket field and variable field events
        // reach this fragment.
        EventBus.getDefault().register(this);
        scannedItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the multiple-variable calls made from event handlers and stopGroupScan.
        globalContext = this.getContext();
        View v = inflater.inflate(R.layout.group_scan_fragment, container, false);
        scanIntent = new Intent(getActivity(), BelritraBarcodeScanActivity.class);
        scannedItemsListView = (ListView) v.findViewById(R.id.scanned_items_listview);
        selectedEntityTxt = (TextView) v.findViewById(R.id.selectedGroupEntity);
        startScanImg = (ImageView) v.findViewById(R.id.start_scan_img);
        totalCountTv = (TextView) v.findViewById(R.id.variable_total_tv);
        veryfyDuplicate = (YesNoField) v.findViewById(R.id.verifyDuplicateField);
        veryfyDuplicate.setChecked(true);
        veryfyDuplicate.setTitle(getString(R.string.verify_duplicate_after_scan));
        variableActionContainer = (RelativeLayout) v.findViewById(R.id.select_variable_action_container);
        variableActionContainer.setOnClickListener(this);
        variableActionSelection = (TextView) v.findViewById(R.id.variable_selection);
        initialSetup();
        RadioGroup assetIdInputRadioGroup = (RadioGroup) v.findViewById(R.id.group_asset_id_input_radiogroup);
        v.findViewById(R.id.select_entity_layout).setOnClickListener(this);
        startScanImg.setOnClickListener(this);

        // Stores the checked radio id directly; chooseScanInput compares it against the known ids.
        assetIdInputRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedAssetIdInputType = checkedId;
            }
        });

        // The chooser must be built before any code path calls chooseScanInput.
        createChooserDialogue();

        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public <K> void onEvent(ScanResult scanResult) {

        // Only scans tagged with type 9, the type set by openBarcodeScanner, start a lookup.
        if (scanResult != null && scanResult.type == 9) {

            checkItemOnWS(scanResult.code, true);

        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // A non-null adapter means scanning has begun, so the header offers cancel; otherwise it
        // shows the empty configuration.
        if (adapter != null) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndCancel, this);
        } else {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);
        }

        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.group_scan));
        // A visible total label means records are listed, so the scan-screen title replaces the
        // default group scan title.
        if (totalCountTv.getVisibility() == View.VISIBLE) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.variable_total_scan_screen));

        }
    }

    @Override
    public void onUpdate(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // An ACTION_SUCCESS key in the bundle triggers a refresh of the scanned records from the
        // server.
        if (bundle.get("ACTION_SUCCESS") != null) {
            getUpdatedEntityObjects();
        }
    }

    /**
     * Collects the record ids and submits them with the blanket fields and an empty per-record
     * map. Any exception is printed and the flow stops there.
     */
    private void saveActionOriginalCall(List<EntityObject> entityObjects, HashMap<String, String> listOfFields, String actionId) {
        try {
            List<String> listOfEntityObjectId = new ArrayList<String>();
            for (EntityObject entityObj : entityObjects) {
                listOfEntityObjectId.add(entityObj.getId());
            }

            HashMap<String, Map<String, String>> multipleFields = new HashMap<>();
            callCreateActionWS(actionId, listOfEntityObjectId, listOfFields, multipleFields);
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndCancel, this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callCreateActionWS(String actionId, List<String> listOfEntityObjectId,
                                    Map<String, String> blanketFieldsMap,
                                    Map<String, Map<String, String>> multipleFields) {
        // The first scanned record is only checked for presence and an id, so this call needs a
        // non-empty list.
        EntityObject entityObject = scannedItems.get(0);
        if (entityObject != null && entityObject.getId() != null) {
            Action action = ActionManager.getActionForId(actionId);

            List<ActionField> filteredSignatureFields = new ArrayList<ActionField>();

            if (action != null) {

            /*
                Collect the signature fields of the action, skipping return fields
                that are not open.
             */
                for (ActionField field : action.getActionFields()) {
                    // Keeps signature fields except return fields that are not open. For example,
                    // a closed return signature field is not checked.
                    if (!(field.getIsReturnField() && !field.getIsOpenField())
                            && field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                        filteredSignatureFields.add(field);
                    }
                }

            }

            final HashMap<String, String> pathsToRemove = new HashMap<String, String>();


            if (filteredSignatureFields.size() > 0) {

                for (ActionField field : filteredSignatureFields) {
                    // Each signature path is removed from the blanket map, so the path is not sent
                    // as a plain field value; it is tracked in pathsToRemove instead.
                    String signaturePath = blanketFieldsMap.remove(field.getKey());
                    // A required signature that is missing or still a remote URL stops the save
                    // with an error.
                    if (field.getIsRequired() && (signaturePath == null || signaturePath.contains("http://") || signaturePath.contains("https://"))) {
                        DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                        return;
                    }
                    // A required signature must point to an existing local file.
                    if (field.getIsRequired() && signaturePath != null && !new File(signaturePath).exists()) {
                        DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                        return;
                    }
                    if (signaturePath != null && !signaturePath.isEmpty()) {
                        pathsToRemove.put(field.getKey(), signaturePath);
                    }

                }
            }

            // When the action tracks GPS, the last known location is added as a field. getGpsData
            // returns null when there is no location.
            if (action != null && action.getTrackGps() != null && action.getTrackGps()) {
                blanketFieldsMap.put("gps_coordinates", getGpsData());
            }

            // blanketFieldsMap is passed through a raw HashMap cast, so the caller's map must be a
            // HashMap.
            ActionPresenter.createMultipleActionObject(Util.getDevice(),getContext(),
                    listOfEntityObjectId,
                            actionId, null, (HashMap) blanketFieldsMap,
                            multipleFields, pathsToRemove,
                            new ActionPresenter.OnCreateMultipleActionObject() {
                                @Override
                                public void onCreateMultipleActionObjectDone(int actionObjectCount,
                                                                             ActionObject actionObject) {

                                    showLandingPagePopup();


                                    // After the action is created, the local signature images that
                                    // were sent are deleted.
                                    if (pathsToRemove.size() > 0) {
                                        for (HashMap.Entry<String, String> entry : pathsToRemove.entrySet()) {
                                            String filePath = entry.getValue();
                                            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                                                Util.deleteSignatureImage(filePath);
                                            }
                                        }
                                    }
                                }
                            });
        }else{
            LogService.err(TAG,"Entity object can not be null or id empty");
        }
    }


    /**
     * Submits the request body for the action. The scanned list is cleared when the response
     * arrives.
     */
    private void callCreateMultipleVariable(Context context, final String actionId, JSONObject requestData) {
        ActionPresenter.createMultipleVariableActionObject(context, actionId, requestData,
                null, null, (GsonMessage response) -> {
                    if (!CollectionUtils.isNullOrEmpty(scannedItems)) {
                        clearScannedItems();
                    }
                });
    }



    /**
     * Serialises only blanket fields through Gson into a JSONObject. A JSON parsing error is
     * printed and null is returned.
     */
    public JSONObject buildRequestGsonObjectOnlyBlanket(HashMap<String, String> listOfFields) {

        VariableRequestData requestData = new VariableRequestData();
        requestData.setAction_fields(listOfFields);
        Gson gson = new Gson();
        JSONObject obj = null;
        try {
            obj = new JSONObject(gson.toJson(requestData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Groups variable answers per record. For example, (e1,f1,v1), (e1,f2,v2) and (e2,f1,v3) give
     * e1 with f1=v1 and f2=v2, and e2 with f1=v3.
     */
    public JSONObject buildRequestGsonObjectWithVariable(HashMap<String, String> blanketFieldsData, VariableFieldsData variableFieldsData) {
        VariableRequestData requestData = new VariableRequestData();
        requestData.setAction_fields(blanketFieldsData);

        List<String> entityIds = new ArrayList<>();
        // The ids come from a HashSet, so records are processed in no fixed order.
        entityIds.addAll(createEntityIdSetFromList(variableFieldsData.getMultipleVariableParamsList()));

        for (int i = 0; i < entityIds.size(); i++) {
            VariableValues variableValues = new VariableValues();
            String entityId = entityIds.get(i);
            for (int j = 0; j < variableFieldsData.getMultipleVariableParamsList().size(); j++) {
                MultipleVariableParams params = variableFieldsData.getMultipleVariableParamsList().get(j);
                if (entityId.contentEquals(params.getEntityId())) {
                    variableValues.addValueToMap(params.getCurrentField(), params.getCurrentFieldValue());
                    // addElementToUnique is called after every match with the same VariableValues
                    // instance for that record.
                    requestData.addElementToUnique(entityId, variableValues);
                }
            }
        }

        Gson gson = new Gson();
        JSONObject obj = null;
        try {
            obj = new JSONObject(gson.toJson(requestData));
            // The device value is added to the JSON after serialisation, so it is not part of
            // VariableRequestData.
            obj.put("device", Util.getDevice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns the distinct record ids present in the variable answers.
     */
    public HashSet<String> createEntityIdSetFromList(List<MultipleVariableParams> list) {
        HashSet<String> set = new HashSet<>();

        Map<String, List<MultipleVariableParams>> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).getEntityId());
        }
        return set;
    }


    // path1 call, select action from list
    //exclude action firsts from the list
    private List<GsonGroupActionItem> deleteActionsWithActionFirstSelectedOnWeb(List<GsonGroupActionItem> list) {
        // Items without an action are dropped too, along with actions flagged to run before
        // scanning.
        List<GsonGroupActionItem> filteredList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            GsonGroupActionItem groupActionItem =list.get(i);
            if(groupActionItem.getAction() != null) {
                if (!checkIfActionFirstPresent(groupActionItem.getAction().getId())) {

                    filteredList.add(groupActionItem);

                }
            }

        }

        return filteredList;
    }


    private void openActionDialogScreen() {
        // The names list runs parallel to the actions list, so the selected position indexes
        // straight back into the actions.
        final List<Action> list = generateVariableActions();
        List<String> stringList = new ArrayList<>();
        for (Action action : list) {
            stringList.add(action.getName());
        }

        DialogFactory.showActionVariableListDialog(getContext(), stringList, getResources().getString(R.string.action_list_dialog), true, new DialogFactory.OnListItemSelected() {
            @Override
            public void onItemSelected(int position, String name) {
                if (!CollectionUtils.isNullOrEmpty(list)) {
                    selectedAction = list.get(position);

                    if (selectedAction == null) {

                        return;
                    }

                    variableActionSelection.setText(name);
                    String path = null;
                    // generateVariableActions returns only action-first actions, so this check
                    // passes for every listed action.
                    if (selectedAction.getOnMobilePerformGroupActionBeforeScanRecords().contentEquals(MOBILE_PERFORM_ACTION)) {
                        // No variable mode leads to path5, "prompt" to path3 and "fill_after" to
                        // path4. Any other mode leaves currentPath unchanged.
                        if (selectedAction.getOnMobilePopulatingVariableFields() == null) {
                            //go to path 5
                            path = PATH5;
                            currentPath = path;

                        } else {
                            // check the items in the variable field method

                            if (selectedAction.getOnMobilePopulatingVariableFields().contentEquals(VARIABLE_PROMPT)) {
                                // go to path 3
                                path = PATH3;
                                currentPath = path;

                            } else if (selectedAction.getOnMobilePopulatingVariableFields().contentEquals(VARIABLE_FILL_AFTER)) {
                                // go to path 4
                                path = PATH4;
                                currentPath = path;

                            }
                        }
                    }
                    // Passes the field value, so pathChooser's parameter matches the path just
                    // stored.
                    pathChooser(currentPath, selectedAction);
                }
            }
        });

    }


    /**
     * Dispatches to the handler for a path. The parameter shadows the currentPath field.
     */
    public void pathChooser(String currentPath, Action action) {
        switch (currentPath) {

            case PATH1:
                goOnPath1();
                break;
            case PATH2:
                goOnPath2();
                break;
            case PATH3:
                goOnPath3(currentPath, action);
                break;
            case PATH4:
                goOnPath4(currentPath, action);
                break;
            case PATH5:
                goOnPath5(currentPath, action);
                break;

        }
    }

    /**
     * Action-first paths open the blanket screen with no records, because nothing has been scanned
     * yet.
     */
    private void goOnPath5(String currentPath, Action action) {
        showBlanketFieldFragment(null, action, currentPath);
    }

    private void goOnPath4(String currentPath, Action action) {
        showBlanketFieldFragment(null, action, currentPath);
    }

    private void goOnPath3(String currentPath, Action action) {
        showBlanketFieldFragment(null, action, currentPath);
    }

    /**
     * Path2 starts the scan loop directly.
     */
    private void goOnPath2() {
        startGroupScan();
    }

    private void goOnPath1() {
        chooseGroupActionType();

    }
    private void chooseGroupActionType() {

        // The positions of these labels are the cases handled in the switch below.
        String[] mobileGroupActionsType = {"Apply Group Actions", "Apply Group Return Actions", "Delete Scanned Items" ,"Scan More Items"};

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("group", selectedEntity.getName());

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.select_option))
                .setItems(mobileGroupActionsType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Uses the first scanned record's entity id, so this option needs
                                // at least one record.
                                showCustomActionDialog(scannedItems, false, scannedItems.get(0).getEntityId());
                                break;

                            case 1:
                                Bundle bundle = new Bundle();
                                // A copy of the list is passed, so later changes here do not reach
                                // the next screen.
                                bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", new ArrayList<>(scannedItems));
                                bundle.putBoolean("ACTION_TYPE", true);
                                fragmentNavigator.navigateTo(GroupActionItemsListFragment.class, true, true, false, bundle);
                                break;

                            case 2: //Delete items
                                // Deletion goes ahead only after confirmation, again using a copy
                                // of the list.
                                DialogFactory.showQuestionWarning(getActivity(), "Delete Items", "Are you sure you want to permanently delete these items from Stockwell?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //delete items from list view and from the server. Clear the ListView
                                        callDeleteMultipleEntityObjs(new ArrayList<>(scannedItems));
                                    }
                                });
                                break;

                            case 3 : // Scan more items
                                chooseScanInput();
                                break;
                                
                            default:
                                LogService.err(TAG, "Some programming error was made please look into this !!! " + Arrays.toString(new Exception().getStackTrace()));

                        }

                    }
                });
        alertDialog.create().show();

    }

    private void callDeleteMultipleEntityObjs(ArrayList<EntityObject> entityObjectsToDelete) {

        // On success a toast is shown and the list is emptied. Errors show a dialog, and progress
        // toggles the loading indicator.
        final Callback callback = new Callback() {
            @Override
            public void onLoadDone(boolean cached, Object response) {
                LogService.toast(getActivity(), "Items deleted");
                // clear the ListView items
                clearListViewItems();

            }

            @Override
            public void showProgress(boolean indeterminate) {
                if (indeterminate) {
                    MaterialProgressFactory.show(getActivity());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getActivity(), errorMessage);
            }

            @Override
            public Context getApplicationContext() {
                return getContext();
            }
        };

        // The ids are joined with commas and a trailing comma, the same format as the refresh
        // request.
        final StringBuilder stringBuilder= new StringBuilder();
        for(int i =0;i<entityObjectsToDelete.size();i++){
            stringBuilder.append(entityObjectsToDelete.get(i).getId()).append(",");
        }
        final Entity entity = EntityManager.getEntity(selectedEntity.getId());

        // Entities that require a comment on delete ask for one first, and the request is sent
        // from the comment callback.
        if (entity != null && entity.getRequireCommentOnDelete() != null && entity.getRequireCommentOnDelete()) {
            DialogFactory.showDeleteCommentDialogue(getActivity(), new DialogFactory.OnCommentSubmit() {
                @Override
                public void onCommentSubmit(String comment) {
                    EntityObjectWSCalls.DeleteMultipleEntityObjects.execute(true,
                            comment, selectedEntity.getId(), stringBuilder.toString(), callback);
                }
            });
        } else {
            EntityObjectWSCalls.DeleteMultipleEntityObjects.execute(true,null,
                    selectedEntity.getId(), stringBuilder.toString(), callback);
        }


    }

    private void showBlanketFieldFragment(List<EntityObject> entityObjectList, Action action, String path) {
        // A UserValidationAction with records goes to the apply-fields screen built around the
        // first record. Anything else goes to the blanket field screen.
        if(action.getActionTypeNew().equalsIgnoreCase("UserValidationAction") && !CollectionUtils.isNullOrEmpty(entityObjectList)){


            ArrayList<EntityObject> listOfEntityObjectsValues = new ArrayList<>();
            listOfEntityObjectsValues.addAll(entityObjectList);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ACTION_OBJECT", action);
            bundle.putSerializable("ENTITY_OBJECT", listOfEntityObjectsValues.get(0));
            // The embedded-object id is added only when the first record has one.
            if(entityObjectList.get(0).getEntityObjectId() != null){
                bundle.putString("EMBEDDED_INTO_OBJECT", listOfEntityObjectsValues.get(0).getEntityObjectId());

            }
            bundle.putSerializable("ENTITY_OBJECTS_IDS", listOfEntityObjectsValues);
            bundle.putBoolean("ACTION_TYPE",false);

            this.fragmentNavigator.navigateTo(ApplyGroupActionFieldsFragment.class, true, true, false, bundle);

        }else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("SHOW_BLANKET_FIELD_ACTION", action);
            bundle.putString("SHOW_BLANKET_PATH", path);
            // The list is cast to Serializable and may be null on the action-first paths.
            bundle.putSerializable("SHOW_BLANKET_ENTITY_OBJECTS", (Serializable) entityObjectList);
            fragmentNavigator.navigateTo(ShowBlanketFieldFragment.class, true, true, false, bundle);
        }



    }

    /**
     * Opens the variable field screen with the action, path, entity id, records and the blanket
     * values already chosen. Its answers come back as VariableFieldsData events.
     */
    private void showVariableFieldFragment(List<EntityObject> entityObjectList, Action action, String path, HashMap<String, String> blanketFieldsMap) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SHOW_VARIABLE_FIELD_ACTION", action);
        bundle.putString("SHOW_VARIABLE_FIELD_PATH", path);
        bundle.putString("SHOW_VARIABLE_FIELD_ENTITY_ID", selectedEntity.getId());
        bundle.putSerializable("SHOW_VARIABLE_FIELD_ENTITY_OBJECTS", (Serializable) entityObjectList);
        bundle.putSerializable("SHOW_VARIABLE_BLANKET_FIELDS", blanketFieldsMap);
        fragmentNavigator.navigateTo(ShowVariableFieldFragment.class, true, true, false, bundle);


    }

    private void refreshFragment() {

        // Detaching and re-attaching rebuilds the view, so onCreateView runs again and recreates
        // the views, the scan intent and the chooser dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reordering is disabled so the detach and attach run in order.
            ft.setReorderingAllowed(false);
        }
        ft.detach(this).attach(this).commit();

    }

    /**
     * Actions of the selected entity that are performed before scanning the records.
     */
    private List<Action> generateVariableActions() {
        // Keeps only the selected entity's actions flagged to run before scanning.
        List<Action> allActions = ActionManager.getAllActionsForEntity(selectedEntity.getId());

        List<Action> variableActionList = new ArrayList<>();
        for (int i = 0; i < allActions.size(); i++) {
            Action action = allActions.get(i);
            if (action.getOnMobilePerformGroupActionBeforeScanRecords().contentEquals(MOBILE_PERFORM_ACTION)) {
                variableActionList.add(action);
            }

        }
        return variableActionList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityDetailPresenter.UpdatedEntityObject event) {
        // Replaces any listed record whose id matches the updated one, keeping the list order,
        // then refreshes the adapter.
        scannedItems = scannedItems.stream().map(e -> {
            if (e.getId().equals(event.entityObject.getId()))
                return event.entityObject;
            return e;
        }).collect(Collectors.toList());
        adapter.update(scannedItems);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuditEntityDetailFragment.BackFromDetail event) {
        // A record created from the not-found dialog is added to a freshly bound list.
        // continueScanning then finds it already present, updates the total and prompts for the
        // next barcode.
        EntityObject eo = event.entityObject;
        if(eo != null && eo.getId() != null) {
            initialiseList();
            this.scannedItems.add(event.entityObject);
            adapter.update(scannedItems);
        }

        continueScanning(event.entityObject);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BlanketFieldsData blanketFieldsData) {

        // Stores blanket values by path. Path1 moves on to the variable screen and path2 submits
        // at once. Path3 and path4 only store them, and path5 also stores the action id.
        if (blanketFieldsData != null) {
            if (blanketFieldsData.getPath().contentEquals(PATH1)) {
                listOfAllBlanketItemsPath1 = blanketFieldsData.getBlanketFields();
                showVariableFieldFragment(scannedItems, blanketFieldsData.getAction(), blanketFieldsData.getPath(), blanketFieldsData.getBlanketFields());

            }

            if (blanketFieldsData.getPath().contentEquals(PATH2)) {
                // Path2 keeps its values in the path5 fields, because both paths submit through
                // saveActionOriginalCall.
                listOfAllBlanketItemsPath5 = blanketFieldsData.getBlanketFields();
                actionIdForPath5 = blanketFieldsData.getAction().getId();
                saveActionOriginalCall(scannedItems, blanketFieldsData.getBlanketFields(), blanketFieldsData.getAction().getId());
            }

            if (blanketFieldsData.getPath().contentEquals(PATH3)) {
                listOfAllBlanketItemsPath3 = blanketFieldsData.getBlanketFields();
            }

            if (blanketFieldsData.getPath().contentEquals(PATH4)) {
                listOfAllBlanketItemsPath4 = blanketFieldsData.getBlanketFields();
            }

            if (blanketFieldsData.getPath().contentEquals(PATH5)) {
                listOfAllBlanketItemsPath5 = blanketFieldsData.getBlanketFields();
                actionIdForPath5 = blanketFieldsData.getAction().getId();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VariableFieldsData variableFieldsData) {
        // Path4 replaces its answers and path1 adds to its list. Path2 submits immediately and
        // resets. Path3 adds this record's answers and asks for the next barcode.
        if (variableFieldsData != null) {
            if (variableFieldsData.getPath().contentEquals(PATH4)) {
                listOfAllScannedVariableItemsPath4 = new ArrayList<>();
                listOfAllScannedVariableItemsPath4.addAll(variableFieldsData.getMultipleVariableParamsList());
                actionForPath4 = variableFieldsData.getAction();
            } else if (variableFieldsData.getPath().contentEquals(PATH1)) {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Complete Action");
                // Path1 answers are added on top of earlier ones, so repeated events accumulate
                // until stopGroupScan submits them.
                listOfAllScannedVariableItemsPath1.addAll(variableFieldsData.getMultipleVariableParamsList());
                actionForPath1 = variableFieldsData.getAction();
            } else if (variableFieldsData.getPath().contentEquals(PATH2)) {
                JSONObject object = buildRequestGsonObjectWithVariable(variableFieldsData.getBlanketFields(), variableFieldsData);
                callCreateMultipleVariable(globalContext, variableFieldsData.getAction().getId(), object);
                // After a path2 submit the view is rebuilt and all collected state is cleared.
                refreshFragment();
                resetAllVariables();
            } else if (variableFieldsData.getPath().contentEquals(PATH3)) {
                listOfAllScannedVariableItemsPath3.addAll(variableFieldsData.getMultipleVariableParamsList());
                chooseScanInput();

            }
        }
    }

    /**
     * This reset all the lists after the action is completed successfully.
     */
    private void resetAllVariables() {
        // Clears each collection in place and skips those that are null or already empty. The
        // scanned list is also cleared and the total hidden.
        if (!CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath1)) {
            listOfAllBlanketItemsPath1.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath3)) {
            listOfAllBlanketItemsPath3.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath4)) {
            listOfAllBlanketItemsPath4.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(listOfAllBlanketItemsPath5)) {
            listOfAllBlanketItemsPath5.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(listOfAllScannedVariableItemsPath1)) {
            listOfAllScannedVariableItemsPath1.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(listOfAllScannedVariableItemsPath3)) {
            listOfAllScannedVariableItemsPath3.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(listOfAllScannedVariableItemsPath4)) {
            listOfAllScannedVariableItemsPath4.clear();

        }

        if (!CollectionUtils.isNullOrEmpty(scannedItems)) {
            clearScannedItems();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Entity event) {
        // Receives the chosen entity. The start button and action selector are shown or hidden to
        // match it, and a null entity or one without a name hides the start button.
        selectedEntity = event;
        if (selectedEntity != null && selectedEntity.getName() != null) {
            selectedEntityTxt.setText(selectedEntity.getName());
            if (startScanImg.getVisibility() == View.GONE) {
                startScanImg.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(selectedEntity.getName())) {
                // The action selector is offered only when the entity has an action-first action.
                if (isActionFirstPresentOnAnyAction(selectedEntity)) {
                    variableActionContainer.setVisibility(View.VISIBLE);
                } else {
                    variableActionContainer.setVisibility(View.GONE);
                }
            }
        } else {
            selectedEntityTxt.setText("");
            if (startScanImg.getVisibility() == View.VISIBLE) {
                startScanImg.setVisibility(View.GONE);
            }
        }
    }

    private boolean isActionFirstPresentOnAnyAction(Entity entity) {
        // Returns true at the first action flagged to run before scanning.
        List<Action> listOfActions = ActionManager.getAllActionsForEntity(entity.getId());
        for (int i = 0; i < listOfActions.size(); i++) {
            Action action = listOfActions.get(i);
            if (action.getOnMobilePerformGroupActionBeforeScanRecords().contentEquals(MOBILE_PERFORM_ACTION)) {
                return true;
            }

        }
        return false;
    }

    public boolean checkIfActionFirstPresent(String actionId) {
        // An unknown action id returns false.
        Action action = ActionManager.getActionForId(actionId);

        if (action != null) {
            if (action.getOnMobilePerformGroupActionBeforeScanRecords().contentEquals(MOBILE_PERFORM_ACTION)) {
                return true;
            }
        }
        return false;
    }

    void clearScannedItems(){
        // Empties the list in place and hides the total label.
        scannedItems.clear();
        totalCountTv.setVisibility(View.GONE);
    }

    private String getGpsData() {
        /**
         *  Last known location of the user, or null if there is none.
         */
        if (HomeActivity.mCurrentLocation == null) {
            // With no last known location the GPS field is set to null.
            return null;
        }
        /**
         * Frame a proper string required by API.
         */
        StringBuilder stringBuilder = new StringBuilder();
        // Longitude comes before latitude. For example, longitude 12.5 and latitude 41.9 give
        // "[12.5,41.9]".
        stringBuilder.append("[");
        stringBuilder.append(HomeActivity.mCurrentLocation.getLongitude());
        stringBuilder.append(",");
        stringBuilder.append(HomeActivity.mCurrentLocation.getLatitude());
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    private void showLandingPagePopup() {

        // Sets the landing-page flag that checkFieldUpdatedEntityObjects reads when the success
        // refresh arrives. Keeping the list sets it true, scanning new items sets it false, and
        // cancelling ends the scan.
        new AlertDialog.Builder(getActivity())
                .setTitle("Action Performed Successfully")
                .setMessage("Select landing page")
                .setPositiveButton("Go back to scanned items", (dialog, which) -> {
                    LANDING_PAGE_SCANNED_LISTING = true;
                })
                .setNeutralButton("Cancel Group Scan", (dialog, which) -> {
                    cancelGroupScan();
                })
                .setNegativeButton("Scan new items", (dialog, which) -> {
                    chooseScanInput();
                    LANDING_PAGE_SCANNED_LISTING = false;
                })
                .show();

    }
}
