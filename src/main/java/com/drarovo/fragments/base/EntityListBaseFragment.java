/*
 * Shows a paged, searchable list of the objects of one entity, with a field filter dialog, barcode
 * scanning, single or multiple choosing and group actions. onCreate resolves the entity id, the id
 * filters and the choosing mode from the arguments or from an FCM push bundle, then builds the
 * presenter. onCreateView builds the search header and adapter and starts the first load. Every
 * load goes through the presenter with endlessListviewStartPoint as the offset, and
 * displayEntities merges each page and advances that offset. Static flags such as MAKE_WS_CALL,
 * refresh, SCAN_ONLY and tempSelectedFieldValue are shared by all instances, and chosen objects
 * reach callers as EventBus posts.
 */
package com.drarovo.fragments.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.belritra.BelritraBarcodeScanActivity;
import com.drarovo.activities.searchFilter.GroupListActivity;
import com.drarovo.audit.fragments.NewAuditAdminFragment;
import com.drarovo.audit.fragments.redesign.CreateAuditFragment;
import com.drarovo.constants.ScanResult;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.data.model.FcmPushData;
import com.drarovo.data.model.FilterField;
import com.drarovo.filter.FilterFieldAdapter;
import com.drarovo.fragments.GroupActionItemsListFragment;
import com.drarovo.fragments.common.GeneralListFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.EntityListAdapter;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.UserAccessRule;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.gson.GsonGroupActionProcesing;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.EntityObjectWSCalls;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.ClearableEdittextNew;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.FabButtonHelper;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DateUtil;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.PickerFactory;
import com.drarovo.utils.Util;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show a list of all the entity objects for this entity
 */
public class EntityListBaseFragment extends GeneralListFragment<EntityObject>
        implements AbsListView.OnScrollListener, CreateAuditFragment.Communicator {

    public static boolean ANIMATE = true;
    /**
     * Argument keys shared with callers and with the screens this list opens. ENTITY_KEY is read
     * here as a string entity id, but this fragment puts a whole Entity object under the same key
     * when it opens the detail screen, so each receiver must expect its own type.
     */
    public static final String ENTITY_KEY = "entity",
            ENTITY_OBJECT_ID_KEY = "ENTITY_OBJECT_ID_KEY",
            NEW_ENTITY_OBJECT_ID_KEY = "NEW_ENTITY_OBJECT_ID_KEY",
            NO_FOOTER = "noFooter", ENTITY_OBJECT_KEY = "entity_object",
            CHOOSING_MODE = "CHOOSING_MODE", CHOOSE_ENTITY_SELECTED = "CHOOSE_ENTITY_SELECTED",
            CHOOSE_MULTIPLE_ENTITY_SELECTED =
                    "CHOOSE_MULTIPLE_ENTITY_SELECTED", FILTER_BASE_PACKAGE =
            "offset_limit_search", FILTER_FUNNEL_SPECIFIC_PACKAGE =
            "offset_limit_sort_field_match_filter_values", PARENT_VALUE = "parent_value",
            APPLY_FILTER = "apply_filter",
            ASSOCIATED_LINKED_GROUPS = "ASSOCIATED_LINKED_GROUPS",
            LINKED_GROUPS_FIELD_KEYS = "LINKED_GROUPS_FIELD_KEYS",
            ENTITY_OBJECT_HAS_IMAGES_KEY = "entity_object_has_images_",
            ENTITY_OBJECT_HAS_IMAGES_VALUE = "entity has images so follow another path",
            PARCELABLE_ATTACHMENT_LIST = "PARCELABLE_ATTACHMENT_LIST_FOR_ENTITY_OBJECT";
    /**
     * Only whatListIsIt returns these, and changeUiBasedOnSelectedField uses them as switch
     * labels, which is why they must stay compile-time constants.
     */
    private static final String LIST_VARIATION = "LIST_VARIATION",
            ENTITY_LIST_FIELD_GROUP_LIST = "ENTITY_LIST_FIELD_GROUP_LIST", STATUS_LIST =
            "STATUS_LIST";
    /**
     * BAD_LIST is what whatListIsIt returns for a field it cannot classify; like the keys above,
     * it is a constant so it can serve as a switch case.
     */
    private static final String TAG = EntityListBaseFragment.class.getSimpleName(), BAD_LIST = "";
    /**
     * Both flags are static, so they outlive this instance. PUSH_NOTIFICATION_FILTERING is set
     * when a push supplies object ids and makes displayEntities open a lone result directly.
     * SCAN_ONLY is set when the entity's mobile permission is anything but SHOW_LIST; it removes
     * the search header, blocks paging and pull-to-refresh, and also lets a lone result open
     * directly.
     */
    private static boolean PUSH_NOTIFICATION_FILTERING = false, SCAN_ONLY = false;
    /**
     * MAKE_WS_CALL asks the next onFragmentResume to reload from offset zero, and the reload
     * clears it again; onCreateView also clears it after its own first load. refresh is true only
     * while onPullToRefresh runs, so that the load helpers reset the offset and empty the adapter
     * before calling the presenter.
     */
    public static boolean MAKE_WS_CALL = false, refresh = false;
    /**
     * Value typed or picked in the filter dialog for the chosen field. The dialog's text watcher
     * overwrites it on every change, and both filtered load paths send it to the presenter.
     */
    public static String tempSelectedFieldValue = "";
    /**
     * Current selection. Several paths replace the list instead of changing it
     * (removeItemFromSelectedObj, select all, a barcode choice), so keep no other reference to it
     * across those calls.
     */
    protected ArrayList<EntityObject> selectedObjects = new ArrayList<>();
    /**
     * Static map from entity id to the last barcode scanned for a scan-only entity. It is created
     * on first use, and onCreateView replays the stored code so a scan-only list reopens with the
     * object found last time.
     */
    private static HashMap<String, String> lastScannedBarcodesForEntityWithScanOnlyPermission;
    /**
     * Static. It is set when a type 3 scan writes its code into the search box, cleared by the
     * clear button, and makes onPullToRefresh take the filtered path with the scan flag on.
     */
    private static boolean isScanResult = false;
    private final HashMap<String, String> mixPanelParams = new HashMap<>();
    private View rootView;
    private Bundle bundle;
    private String entityId, entityObjectId;
    private ArrayList<ReferenceId> preselectedObjects;
    private Object parentValue;
    private EntityListAdapter adapter;
    private EntityListPresenter entityListPresenter;
    /**
     * applyFilter comes from the APPLY_FILTER argument or from a push with object ids, and
     * pull-to-refresh clears it. associatedGroup comes from ASSOCIATED_LINKED_GROUPS; when it is
     * set but no ids are known, callGetEntities shows the empty text and loads nothing.
     */
    private boolean applyFilter, associatedGroup;
    /**
     * mFilterIdsIncludes is an id filter taken from the linked groups "ids" entry, the
     * FILTERED_IDS_LIST argument or a push. The two temp fields hold the name and key of the field
     * chosen in the filter dialog; a non-empty key sends searches and paging through the filtered
     * request.
     */
    private String mFilterIdsIncludes, listForField,
            tempSelectedFieldKeyFromFilteredDialog, tempSelectedFieldNameFromFilterDialog;
    /**
     * endlessListviewStartPoint is the offset of the next page, equal to the number of rows loaded
     * so far; anything that starts a new list resets it to zero first.
     * spinnerSelectionFromListFields keeps the list value spinner's index between dialog openings.
     * MAX_ITEMS_PER_PAGE starts at 20 and may be replaced by updatePaginationNumber.
     */
    private int endlessListviewStartPoint = 0, spinnerSelectionFromListFields, MAX_ITEMS_PER_PAGE =
            20;
    private HashMap<String, String> linkedGroupsFilter;
    /**
     * canScroll is true only while the user drags or flings, and each arrived page sets it false,
     * so one gesture cannot request several pages. tempAscendingStatus and tempDescendingStatus
     * are flipped together and stay opposite; tempPartialStatus mirrors the dialog's match switch.
     */
    private boolean canScroll = true, isScrollingDown = true, tempAscendingStatus = true, tempDescendingStatus =
            false, tempPartialStatus = true;
    /**
     * search filter search button listener
     */
    private final TextView.OnEditorActionListener search_listener =
            new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView view, int actionid, KeyEvent keyEvent) {
                    // IME_NULL covers the hardware Enter key as well as the keyboard's search
                    // action. While a request is in flight the event is refused and returned as
                    // unhandled, so a second search cannot overlap the first; otherwise isloading
                    // is set before the call and the new search starts from offset zero.
                    if (actionid == EditorInfo.IME_ACTION_SEARCH || actionid == EditorInfo.IME_NULL) {
                        if (entityListPresenter.isloading) {
                            return false;
                        }
                        endlessListviewStartPoint = 0;
                        entityListPresenter.isloading = true;
                        listView.setOnScrollListener(EntityListBaseFragment.this);
                        // An empty field key means no filter field was chosen, so the plain search
                        // runs; otherwise the filtered request is used so the field, sort and
                        // match settings still apply to the new search text.
                        if (TextUtils.isEmpty(tempSelectedFieldKeyFromFilteredDialog)) {
                            callGetEntities(true);
                        } else {
                            callGetEntitiesWithFilter(true);
                        }
                        return true;
                    }
                    return false;
                }
            };
    private RelativeLayout relativeLayout;
    private EditText searchedTextFilterView;
    private TextView filterTitleText, showAllText;
    private TextView fieldSelectedView, fullView, partialView;
    private SwitchCompat switchForFullAndPartial;
    private AppCompatSpinner spinnerForListFieldsView;
    private ImageView ascendingView, descendingView, closeImgView;
    private Button searchButton, resetButton;
    private AppCompatButton clearBtn;
    private TextView showCountText;
    private RelativeLayout showCountContainer;
    private int mLastFirstVisibleItem = 0;
    private FabButtonHelper fabButtonHelper;
    public EntityObject entityObj;
    /**
     * Archive filter sent with every load: "all", "active" or "archived". The archive spinner in
     * the filter dialog changes it, and an empty spinner selection sets it back to "active".
     */
    private String listDisplayFilter = "active";
    /**
     * Refreshed each time the filter dialog opens; only billable entities get the archive array
     * that offers the third, "archived", option.
     */
    boolean isEntityBillable = false;

    /**
     * Loads the next page without a field filter. The scroll listener is removed first so no
     * second page is requested while this one is loading; displayEntities attaches it again when
     * the rows arrive. Associated-group lists without ids stop here with the empty text showing.
     */
    private void callGetEntities(boolean newSearch) {
        listView.setOnScrollListener(null);
        if (associatedGroup && TextUtils.isEmpty(mFilterIdsIncludes)) {
            emptyListTxtView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyListTxtView.setVisibility(View.GONE);
        }
        // Only onPullToRefresh sets refresh, and only around its own call, so ordinary paging
        // keeps the offset and appends.
        if (refresh) {
            endlessListviewStartPoint = 0;
            adapter.clearItems();
        }
        // The third argument is false here and true in the barcode variant, which is what tells
        // the presenter whether the search text is a scanned code.
        entityListPresenter.callGetEntitiesObjectsWS(associatedGroup, getSearchText(), false, endlessListviewStartPoint, MAX_ITEMS_PER_PAGE, parentValue, applyFilter, mFilterIdsIncludes, listForField, isInChoosingMode(), entityObjectId, listDisplayFilter);
    }
    /**
     * Looks up one scanned code for a scan-only entity. It always starts from offset zero and
     * never applies the associated-group rule, because the lookup stands on its own rather than
     * continuing a list.
     */
    private void callGetEntities(String barcode){
        endlessListviewStartPoint = 0;
        listView.setOnScrollListener(null);
        entityListPresenter.callGetEntitiesObjectsWS(false, barcode, true, endlessListviewStartPoint, MAX_ITEMS_PER_PAGE,
                parentValue, applyFilter, mFilterIdsIncludes, listForField, isInChoosingMode(), entityObjectId, listDisplayFilter);
    }

    /**
     * Deletes the given objects in one request and, on success, reloads from offset zero,
     * refreshes the storage shown in the sliding menu and clears the selection. When the entity
     * requires a comment on delete, the request is sent only once the comment dialog is submitted.
     */
    private void callDeleteMultipleEntityObjs(final ArrayList<EntityObject> entityObjs) {
        final Callback callback = new Callback() {
            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            @Override
            public void onLoadDone(boolean b, Object o) {
                LogService.toast(getActivity(), "Items deleted");
                endlessListviewStartPoint = 0;
                callGetEntities(false);
                ((SlidingFragmentNavigator) fragmentNavigator).updateAvailableStorage();
                selectedObjects.clear();
            }

            @Override
            public void onError(String s, int i) {
                DialogFactory.showError(getActivity(), s);
                ((SlidingFragmentNavigator) fragmentNavigator).updateAvailableStorage();
            }

            @Override
            public void showProgress(boolean b) {
                if (b) {
                    MaterialProgressFactory.show(getActivity());
                } else {
                    MaterialProgressFactory.hide();
                }
            }
        };
        // Ids are joined with a trailing comma; for ids a and b the request carries "a,b,". An
        // empty list produces an empty id string.
        final StringBuilder ids = new StringBuilder();
        for (int i = 0; i < entityObjs.size(); i++) {
            ids.append(entityObjs.get(i).getId());
            ids.append(",");
        }
        Entity entity = EntityManager.getEntity(entityId);
        // getRequireCommentOnDelete returns a Boolean, so it is checked for null before unboxing;
        // a null value counts as no comment required.
        if (entity != null && entity.getRequireCommentOnDelete() != null && entity.getRequireCommentOnDelete()) {
            DialogFactory.showDeleteCommentDialogue(getActivity(),
                    new DialogFactory.OnCommentSubmit() {
                        @Override
                        public void onCommentSubmit(String comment) {
                            //deletion also requires the comment
                            EntityObjectWSCalls.DeleteMultipleEntityObjects.execute(true, comment,
                                    getEntityId(), ids.toString(), callback);
                        }
                    });
        } else {
            EntityObjectWSCalls.DeleteMultipleEntityObjects.execute(true, null, getEntityId(),
                    ids.toString(), callback);
        }
    }

    @Override
    public <K> void OnCustomClick(View view, int position, K customObj) {
        super.OnCustomClick(view, position, customObj);
    }

    /**
     * Call  web service to get entity objects by filter
     */
    private void callGetEntitiesWithFilter(boolean search) {
        // The local isScanResult shadows the static field of the same name. Before the filter
        // dialog has been opened once, the match switch is null and partial matching is sent as
        // false, even though tempPartialStatus starts as true.
        listView.setOnScrollListener(null);
        boolean isScanResult = getArguments() != null &&
                getArguments().containsKey("SCANNED_BARCODE");
        boolean isPartialMatch = switchForFullAndPartial != null && switchForFullAndPartial.isChecked();

        if (refresh) {
            endlessListviewStartPoint = 0;
            adapter.clearItems();
        }

        // Unlike the two-argument variant below, this one honours refresh, resetting the offset
        // and clearing the list when pull-to-refresh asks for it.
        entityListPresenter.callGetFilteredEntitiesObjectsWS(tempAscendingStatus,
                tempDescendingStatus, isPartialMatch, tempSelectedFieldNameFromFilterDialog,
                tempSelectedFieldKeyFromFilteredDialog, search, getSearchText(), tempSelectedFieldValue,
                false, endlessListviewStartPoint, MAX_ITEMS_PER_PAGE, parentValue,
                applyFilter, mFilterIdsIncludes, listForField, isInChoosingMode(), listDisplayFilter);
    }

    /**
     * Call  web service to get entity objects by filter, keeping the current list
     */
    private void callGetEntitiesWithFilter(boolean search, boolean isScanResult) {
        // This variant leaves the offset and the current rows alone, so a caller that wants a
        // fresh list must reset endlessListviewStartPoint and clear the adapter itself, as
        // onPullToRefresh and the type 3 scan handler do.
        listView.setOnScrollListener(null);
        boolean isPartialMatch = switchForFullAndPartial != null && switchForFullAndPartial.isChecked();
        entityListPresenter.callGetFilteredEntitiesObjectsWS(tempAscendingStatus,
                tempDescendingStatus, isPartialMatch, tempSelectedFieldNameFromFilterDialog,
                tempSelectedFieldKeyFromFilteredDialog, search, getSearchText(), tempSelectedFieldValue,
                isScanResult, endlessListviewStartPoint, MAX_ITEMS_PER_PAGE, parentValue,
                applyFilter, mFilterIdsIncludes, listForField, isInChoosingMode(), listDisplayFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the list view; when it returns null, the container is handed back and
        // no header, adapter or load is set up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        rootView = view;
        if (view != null) {
            // initialiseUI creates the adapter and search header, so it has to run before the
            // first load and before the scan-only branch removes the header.
            initialiseUI(rootView);
            ExtendedFloatingActionButton extendedFab = rootView.findViewById(R.id.add_entity);
            fabButtonHelper = new FabButtonHelper(
                    fabImage,
                    rootView.findViewById(R.id.add_audit),
                    extendedFab,
                    canShowAuditFab(),
                    canAdd(),
                    view1 -> doCreateNewEntityObject(),
                    view1 -> doCreateAudit());
            // Labels the extended button "Add " plus the entity name; if the session is no longer
            // valid, the error is printed and the button keeps its layout text.
            try {
                extendedFab.setText("Add " + EntityManager.getEntityNameById(entityId));
            } catch (InvalidUserSessionException e) {
                e.printStackTrace();
            }
            // With SHOW_LIST permission the list is loaded normally and paged by scrolling. Any
            // other permission makes the list scan-only: no search header, no paging and only
            // objects found by scanning.
            if (PermissionUtil.getEntityMobileAccessPermission(entityId) == PermissionUtil.MOBILE_ENTITY_PERMISSION.SHOW_LIST) {
                SCAN_ONLY = false;
                callGetEntities(true);
                MAKE_WS_CALL = false;
            } else {
                fabButtonHelper = new FabButtonHelper(
                        fabImage,
                        rootView.findViewById(R.id.add_audit),
                        extendedFab,
                        canShowAuditFab(),
                        canAdd(),
                        view12 -> doCreateNewEntityObject(),
                        view13 -> doCreateAudit());
                // The scan button opens the scanner with type 10, whose result onEvent(ScanResult)
                // turns into a one-off barcode lookup. A stored code for this entity is replayed
                // at once, so the list does not open empty.
                SCAN_ONLY = true;
                listView.removeHeaderView(searchHeader);
                fabScanImage.setVisibility(View.VISIBLE);
                fabScanImage.setOnClickListener(v -> openScanner(10)
                );
                if (!TextUtils.isEmpty(getLastScannedBarcodeForEntity(entityId))) {
                    callGetEntities(getLastScannedBarcodeForEntity(entityId));
                }
                // With the listener removed, onScroll never fires, so nothing pages in scan-only
                // mode until a result arrives and displayEntities reattaches it; onScroll then
                // checks SCAN_ONLY itself.
                listView.setOnScrollListener(null);
            }
        } else {
            return container;
        }
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initialiseUI(View root) {
        /*
        Search field with features : search, filter, scan, clear button
         */
        searchHeader = new ClearableEdittextNew(getActivity(), listView);
        // Shows the search label on the keyboard's action key; search_listener handles both that
        // key and Enter.
        searchHeader.editText.setImeActionLabel(getString(R.string.search),
                EditorInfo.IME_ACTION_SEARCH);
        searchHeader.setOnEditorActionListener(search_listener);

        /*
        Sub-header with features : clear selected, show count, show all
        possibility to show, hide the show count
         */
        View countContainer = LayoutInflater.from(getContext()).inflate(R.layout.status_text_showing,
                listView, false);

        // The count row below the search header holds the "Showing x of y" text, the
        // clear-selection button and the "show all" link.
        showCountContainer = countContainer.findViewById(R.id.show_count_container);
        showCountText = countContainer.findViewById(R.id.show_counter);
        clearBtn = countContainer.findViewById(R.id.btn_clear);
        // Clearing empties both the caller's preselection and the current selection, then pushes
        // the empty state to the adapter so its checkboxes redraw.
        clearBtn.setOnClickListener(v -> {
            if (preselectedObjects != null) {
                preselectedObjects.clear();
            }
            if (selectedObjects != null) {
                selectedObjects.clear();
            }
            adapter.updateSelectedObjects(selectedObjects);
        });
        // Without the item-count permission the text stays hidden, though showingHowManyItems
        // still fills it in.
        if (!PermissionUtil.canViewItemCount()) {
            showCountText.setVisibility(View.GONE);
        }
        showAllText = countContainer.findViewById(R.id.show_all_text);
        // Drops the field filter and reloads from offset zero with everything. This link becomes
        // visible only after a field is picked in the filter dialog, so the dialog views that
        // clearAllData touches exist by the time it can be clicked.
        showAllText.setOnClickListener(v -> {
            clearAllData();
            searchHeader.filterButton.setImageResource(R.drawable.header_filter_selector);
            endlessListviewStartPoint = 0;
            callGetEntitiesWithFilter(false);
            showAllText.setVisibility(View.GONE);
        });

        // Entities listed in the stored asset filter entity ids get no filter button in the
        // header.
        if (checkIfAdvanceFiltersAreOn()) {
            searchHeader.filterButton.setVisibility(View.GONE);
        } else {
            searchHeader.filterButton.setVisibility(View.VISIBLE);
        }

        // Any exception while building the filter dialog is logged and swallowed, so the list
        // stays usable.
        searchHeader.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogMainFilter();
                } catch (Exception e) {
                    LogService.err(TAG, e.getMessage(), e);
                }
            }
        });
        // Type 3 scans come back through onEvent(ScanResult), which puts the code in the search
        // box and runs a filtered search; type 10 is kept for the scan-only button.
        searchHeader.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    openScanner(3);
            }
        });
        // In choosing mode the adapter shows checkboxes and gets the preselected ids and the
        // selection list; the constructor's last argument tells it whether only one item may be
        // chosen.
        if (CHOOSING_SINGLE_MODE || CHOOSING_MULTIPLE_MODE) {
            clearBtn.setVisibility(View.VISIBLE);
            adapter = new EntityListAdapter(this, true, entityId, CHOOSING_SINGLE_MODE);
            adapter.setPreselectedItems(preselectedObjects, selectedObjects);
        } else {
            clearBtn.setVisibility(View.GONE);
            adapter = new EntityListAdapter(this, entityId, false);
        }
        // Both headers have to be added before the adapter is set so they sit above the rows,
        // search box first, then the count row.
        listView.addHeaderView(searchHeader);
        listView.addHeaderView(countContainer);
        listView.setAdapter(adapter);
        listView.setPadding(0, 0, 0, 0);
        listView.setOnScrollListener(this);

        // A barcode passed in as an argument prefills the search box; displayEntities then picks
        // the lone match itself when the list is used for choosing.
        if (getArguments() != null && getArguments().get("SCANNED_BARCODE") != null) {
            String scannedBarcode = getArguments().getString("SCANNED_BARCODE");
            searchHeader.editText.setText(scannedBarcode);
        }
        // An id filter passed as FILTERED_IDS_LIST replaces any id filter found earlier in
        // onCreate.
        if (getArguments() != null && getArguments().get("FILTERED_IDS_LIST") != null) {
            mFilterIdsIncludes = getArguments().getString("FILTERED_IDS_LIST");
        }
        // Clearing acts only while the header is visible. It empties the text, forgets a previous
        // scan and reloads from offset zero, keeping the field filter when one is chosen in the
        // dialog.
        searchHeader.clearEdtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchHeader.visible) {
                    searchHeader.editText.setText("");
                    endlessListviewStartPoint = 0;

                    if (isScanResult) {
                        isScanResult = false;
                    }

                    if (checkIfFieldFilterIsSet()) {
                        callGetEntitiesWithFilter(false);
                    } else {
                        callGetEntities(false);
                    }
                }
            }
        });

        // Returning false lets the edit text handle the touch as usual, such as moving the cursor,
        // after the keyboard has been asked to show.
        searchHeader.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility") //to show soft keyboard as default
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(searchHeader.editText, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });
    }

    /**
     * Linear scan of the stored entity ids; a null entity id or an empty or missing list gives
     * false, which keeps the filter button visible.
     */
    private boolean checkIfAdvanceFiltersAreOn() {
        List<String> assetFilterEntities = PersistentUtil.getAssetFilterEntities(getActivity());
        if (entityId != null && !CollectionUtils.isNullOrEmpty(assetFilterEntities)) {
            for (String filterEntityId : assetFilterEntities) {
                if (filterEntityId.equals(entityId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null only outside scan-only mode when the header or its edit text is missing.
     * Callers pass the result straight to the presenter as the search text.
     */
    private String getSearchText() {
        if (!SCAN_ONLY && (searchHeader == null || searchHeader.editText == null)) {
            return null;
        }
        return searchHeader.editText.getText().toString();
    }

    /**
     * The scan type extra chooses how the result is handled; the two callers use 3 and 10,
     * matching the two branches of onEvent(ScanResult).
     */
    private void openScanner(int scanType) {
        Intent intent = new Intent(getActivity(), BelritraBarcodeScanActivity.class);
        intent.putExtra("scan_type", scanType);
        startActivityForResult(intent, 6);
        LogService.log(TAG, "Starting RedLaser Scan.");
    }

    /**
     * Posting an empty list lets a screen that is waiting for a selection receive an empty result
     * before this one goes back.
     */
    private void onCancel() {
        EventBus.getDefault().post(new ArrayList<>());
        goBack();
    }

    /**
     * Returns the dialog state to its defaults: ascending sort, partial match, no field, empty
     * value and spinner index zero. It writes to the dialog's views, so the dialog must have been
     * opened at least once; setting the value text to empty also clears tempSelectedFieldValue
     * through the text watcher.
     */
    private void clearAllData() {
        fieldSelectedView.setText("");
        ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_blue));
        descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_normal));
        tempAscendingStatus = true;
        tempDescendingStatus = false;
        tempPartialStatus = true;
        switchForFullAndPartial.setChecked(true);
        partialView.setTextColor(ContextCompat.getColor(getContext(), R.color.panda_new_blue));
        fullView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        tempSelectedFieldNameFromFilterDialog = "";
        tempSelectedFieldKeyFromFilteredDialog = "";
        getBackToUiDefaults();
        clearSearchTextField();
        clearSpinnerSelection();
    }

    private void clearSpinnerSelection() {
        spinnerSelectionFromListFields = 0;
    }

    private void clearSearchTextField() {
        searchedTextFilterView.setText("");
    }

    /**
     * Each opening inflates fresh views and rebinds the view fields, so everything that must
     * outlive a dialog lives in the temp fields. The order matters: bind the views, apply the
     * defaults, restore a previously chosen field, show, and only then attach the listeners.
     */
    private void dialogMainFilter() {
        View viewOfDialog = LayoutInflater.from(getContext()).inflate(R.layout.filter_dialog_main,
                null);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(viewOfDialog).setCancelable(false).create();
        initSearchDialogUiElements(viewOfDialog, dialog);
        setDefaultDataForUiElements();
        checkDataForUiElementsWhenDialogReopened();
        dialog.show();
        setClickListenersForFilterDialogUIElements(dialog);
    }

    /**
     * Opens a second dialog listing the fields the user may view, except signature fields. Typing
     * narrows the adapter's list, and picking a field closes the dialog and reshapes the value
     * input for that field's type.
     */
    private void dialogSelectSearchField() {
        View viewOfFieldChooserDialog = LayoutInflater.from(getContext()).inflate(R.layout.filter_field_chooser, null);
        ImageView imageView = viewOfFieldChooserDialog.findViewById(R.id.filter_field_back_icon);
        RecyclerView recyclerView = viewOfFieldChooserDialog.findViewById(R.id.filter_field_recycler);
        final FilterFieldAdapter adapter = new FilterFieldAdapter(getContext());
        adapter.setData(getAllFieldNameFromEntity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        EditText editText = viewOfFieldChooserDialog.findViewById(R.id.filter_field_search);

        final AlertDialog dialogSearchField = new AlertDialog.Builder(getContext()).setView(viewOfFieldChooserDialog).setCancelable(true).create();

        dialogSearchField.show();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSearchField.dismiss();
            }
        });

        // Picking a field stores its name and key, turns the header filter icon red, resets the
        // list spinner index, adapts the value input and shows the "show all" link that can undo
        // the filter.
        adapter.setFilterFieldChooser((fieldName, fieldKey) -> {
            fieldSelectedView.setText(fieldName);
            EntityListBaseFragment.this.tempSelectedFieldNameFromFilterDialog = fieldName;
            EntityListBaseFragment.this.tempSelectedFieldKeyFromFilteredDialog = fieldKey;
            searchHeader.filterButton.setImageResource(R.drawable.header_filter_selector_red);
            dialogSearchField.dismiss();
            clearSpinnerSelection();
            changeUiBasedOnSelectedField();
            showAllText.setVisibility(View.VISIBLE);
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.setSearchFilter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Opens the audit admin screen with flags that ask it to go straight to creating an audit for
     * this entity.
     */
    private void doCreateAudit() {
        Bundle args = new Bundle();
        args.putBoolean("GOTO_CREATE_AUDIT", true);
        args.putString("ENTITY_ID", entityId);
        fragmentNavigator.navigateTo(NewAuditAdminFragment.class, false, false, true, args);
    }

    /**
     * Primary action of the add button. In group action mode it needs at least one selected object
     * and then offers the group actions. Otherwise it clears temporary attachments, sends an
     * analytics event and opens the detail screen for a new object. The activity must implement
     * INewAssetPhotos, or the cast throws.
     */
    private void doCreateNewEntityObject() {
        fabButtonHelper.close();
        if (IN_GROUP_ACTION_MODE) {
            if (selectedObjects == null || selectedObjects.size() == 0) {
                LogService.toast(getActivity(), getString(R.string.please_select_one_or_more_items));
            } else {
                chooseGroupActionType();
            }
        } else {
            if (getActivity() != null) {
                ((INewAssetPhotos) getActivity()).clearTempAttachments();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("Name", EntityManager.getEntity(getEntityId()).getName());
            MixpanelHelper.sendEvent(getActivity(), "Group : Add new entity", params);
            Bundle addBundle = new Bundle();
            addBundle.putSerializable(ENTITY_KEY,
                    EntityManager.getEntity(getEntityId()));
            // An object passed in under "entity_object" is handed on to the new-object screen
            // under NEW_ENTITY_OBJECT_ID_KEY.
            if (entityObj != null) {
                addBundle.putSerializable(EntityListBaseFragment.NEW_ENTITY_OBJECT_ID_KEY, entityObj);
            }
            fragmentNavigator.navigateTo(EntityDetailBaseFragment.class, true, true, true,
                    addBundle);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and clear both cancel, posting an empty selection; done returns the current
        // selection. The parent's handler runs afterwards for every click.
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.header_clear:
                onCancel();
                break;
            case R.id.header_done:
                onDone();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without template settings it returns before registering on the bus and before the
        // presenter is built.
        if (UiTemplateData.getAllSettings() == null) {
            return;
        }
        // Registers the onEvent handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        updatePaginationNumber();//get number of assets t show per screen
        bundle = getArguments();
        if (bundle != null) {
            entityObjectId = bundle.getString(EntityListBaseFragment.ENTITY_OBJECT_ID_KEY, null);
            // A push bundle replaces the normal arguments. If the session has expired while
            // parsing, the normal arguments are used instead.
            if (bundle.containsKey("FCM_PUSH_BUNDLE_DATA")) {
                try {
                    parseFCMPushDAta(bundle);
                    ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
                } catch (InvalidUserSessionException e) {
                    initNormalScreen();
                }
            } else {
                initNormalScreen();
            }
            try {
                // Optional object that doCreateNewEntityObject passes on; a failed read is printed
                // and leaves entityObj null.
                entityObj = (EntityObject) getArguments().getSerializable("entity_object");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (entityId != null && EntityManager.getEntity(entityId) != null) {
            mixPanelParams.put("name", EntityManager.getEntity(entityId).getName());
        }
        // The presenter takes entityId, linkedGroupsFilter and associatedGroup at construction, so
        // it has to be built after the argument parsing above.
        entityListPresenter =
                new EntityListPresenter(this, fragmentNavigator, entityId, linkedGroupsFilter,
                        associatedGroup);
    }

    /**
     * FCM push data parsed to initialise the list fragment
     */
    private void parseFCMPushDAta(Bundle bundle) throws InvalidUserSessionException {
        // Push data is applied only when its user id matches the signed-in user, ignoring case; in
        // every other case the normal arguments are read. On a match, entityId comes from the push
        // and initNormalScreen is not called, so choosing mode and ENTITY_KEY are not read.
        FcmPushData fcmPushData = (FcmPushData) bundle.get("FCM_PUSH_BUNDLE_DATA");
        if (fcmPushData == null) {
            initNormalScreen();
            return;
        }
        if (UiTemplateData.getUser().getId() != null) {
            String userId = fcmPushData.user_id;
            // only data sent for the logged in user is applied
            if (userId != null && userId.equalsIgnoreCase(UiTemplateData.getUser().getId())) {
                HashMap<String, String> pushEntity = fcmPushData.entity;
                if (pushEntity != null) {
                    entityId = pushEntity.get("id");
                    List<?> objectIds = fcmPushData.object_ids;
                    if (objectIds != null) {
                        applyFilter = true;
                        // a single id is used as is, several ids as the text of the list
                        mFilterIdsIncludes = (objectIds.size() == 1 ? objectIds.get(0) : objectIds).toString();
                        PUSH_NOTIFICATION_FILTERING = true;
                    }
                }
                // Removing the push data stops it being applied again when the fragment is created
                // once more from the same arguments.
                bundle.remove("FCM_PUSH_BUNDLE_DATA");
                return;
            }
        }
        initNormalScreen();
    }

    @Override
    public void onCreateNew() {
        // In group action mode the button offers the group actions; when audits are allowed it
        // goes to the button helper; otherwise it creates a new object.
        if (CHOOSING_MULTIPLE_MODE && IN_GROUP_ACTION_MODE) {
            chooseGroupActionType();
        } else if (UiTemplateData.allowToCreateAudit()) {
            fabButtonHelper.click();
        } else {
            doCreateNewEntityObject();
        }
    }

    private boolean isInChoosingMode() {
        return (CHOOSING_MULTIPLE_MODE || CHOOSING_SINGLE_MODE);
    }

    /**
     * Reads the normal navigation arguments. A missing entity id is treated as a broken session:
     * it is logged, the user is logged out and the remaining arguments are not read.
     */
    private void initNormalScreen() {
        linkedGroupsFilter =
                (HashMap<String, String>) bundle.getSerializable(EntityListBaseFragment.LINKED_GROUPS_FIELD_KEYS);
        associatedGroup =
                bundle.getBoolean(EntityListBaseFragment.ASSOCIATED_LINKED_GROUPS, false);
        // The "ids" entry is moved into the id filter and removed from the map, so the map handed
        // to the presenter holds only the other linked group entries.
        if (associatedGroup && linkedGroupsFilter != null) {
            mFilterIdsIncludes = linkedGroupsFilter.get("ids");
            linkedGroupsFilter.remove("ids");
        }
        SHOWING_ASSOCIATED_ITEMS = bundle.getBoolean(EntityListBaseFragment.ASSOCIATED_LINKED_GROUPS,
                false);
        SHOWING_LINKED_ITEMS = (linkedGroupsFilter != null);
        applyFilter = bundle.getBoolean(EntityListBaseFragment.APPLY_FILTER);
        if (bundle.getString(EntityListBaseFragment.ENTITY_KEY) == null) {
            LogService.err(TAG,
                    "navigated to entity list  fragment but did not send entity id ");
            fragmentNavigator.logoutUser();
            return;
        }
        entityId = bundle.getString(EntityListBaseFragment.ENTITY_KEY);
        parentValue = bundle.getSerializable(EntityListBaseFragment.PARENT_VALUE);
        listForField =
                bundle.getString("LIST_FOR_FIELD", null); //field key

        // Choosing mode starts as single choice. A non-empty CHOOSE_ENTITY_SELECTED preselects
        // that one id; if it is absent, a CHOOSE_MULTIPLE_ENTITY_SELECTED list switches to
        // multiple choice and becomes the preselection.
        if (bundle.getBoolean(EntityListBaseFragment.CHOOSING_MODE)) {
            CHOOSING_SINGLE_MODE = true;
            if (bundle.getString(EntityListBaseFragment.CHOOSE_ENTITY_SELECTED) != null) {
                //single entity
                if (!TextUtils.isEmpty(bundle.getString(EntityListBaseFragment.CHOOSE_ENTITY_SELECTED))) {
                    ReferenceId referenceId = new ReferenceId();
                    referenceId.id = bundle.getString(EntityListBaseFragment.CHOOSE_ENTITY_SELECTED);
                    preselectedObjects = new ArrayList<>();
                    preselectedObjects.add(referenceId);
                }
            } else if (bundle.getSerializable(EntityListBaseFragment.CHOOSE_MULTIPLE_ENTITY_SELECTED)
                    != null) {
                //set multiple references
                CHOOSING_SINGLE_MODE = false;
                CHOOSING_MULTIPLE_MODE = true;
                preselectedObjects =
                        (ArrayList<ReferenceId>) bundle.getSerializable(EntityListBaseFragment.CHOOSE_MULTIPLE_ENTITY_SELECTED);
            }
        }
    }
    /**
     * Searching fields dialog UI elements
     * @param dialogView
     * @param dialog
     */
    private void initSearchDialogUiElements(View dialogView, AlertDialog dialog) {
        // Binds this fragment's view fields to the freshly inflated dialog; they stay pointed at
        // this dialog's views until the next opening.
        relativeLayout = dialogView.findViewById(R.id.filter_category_container_field);
        filterTitleText = dialogView.findViewById(R.id.filter_title_text);
        searchedTextFilterView = dialogView.findViewById(R.id.filter_search_item_text);
        spinnerForListFieldsView = dialogView.findViewById(R.id.filter_search_spinner);
        fieldSelectedView = dialogView.findViewById(R.id.filter_category_field_selection);
        ascendingView = dialogView.findViewById(R.id.filter_category_sorting_asc);
        descendingView = dialogView.findViewById(R.id.filter_category_sorting_descen);
        closeImgView = dialogView.findViewById(R.id.filter_close_icon);
        fullView = dialogView.findViewById(R.id.filter_category_match_full);
        partialView = dialogView.findViewById(R.id.filter_category_match_partial);
        switchForFullAndPartial = dialogView.findViewById(R.id.switch_partial_full);
        searchButton = dialogView.findViewById(R.id.filter_dialog_search_btn);
        resetButton = dialogView.findViewById(R.id.filter_dialog_reset_btn);



        Entity entity = EntityManager.getEntity(entityId);
        if (entity != null) {
            isEntityBillable = entity.getEntityBillable();
        }
        // Only users allowed to see archived items get the archive filter. Spinner positions mean
        // 0 for all, 1 for active and 2 for archived, and the archived option exists only in the
        // billable entities' array.
        if (PermissionUtil.canViewArchivedItems(entityId)) {
            View archiveView = dialogView.findViewById(R.id.archive_filter);
            archiveView.setVisibility(View.VISIBLE);
            AppCompatSpinner appCompatSpinner = dialogView.findViewById(R.id.subject_spinner);
            AppCompatEditText editText = dialogView.findViewById(R.id.input_subject);
            ArrayAdapter<String> adapter;
            if (isEntityBillable) {
                adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.archive_list_filter));
            } else {
                adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.non_archive_list_filter));
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            appCompatSpinner.setAdapter(adapter);
            appCompatSpinner.setOnKeyListener(null);
            editText.setOnClickListener(v -> {
                appCompatSpinner.setVisibility(View.VISIBLE);
                appCompatSpinner.performClick();
            });
            // The spinner starts on the current listDisplayFilter. When it reports that starting
            // selection, the listener only fills the text field, because the value is unchanged
            // and no reload is triggered.
            if (listDisplayFilter.equalsIgnoreCase("all")) {
                appCompatSpinner.setSelection(0);
            }
            if (listDisplayFilter.equalsIgnoreCase("active")) {
                appCompatSpinner.setSelection(1);
            }
            if (isEntityBillable && listDisplayFilter.equalsIgnoreCase("archived")) {
                appCompatSpinner.setSelection(2);
            }
            appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    editText.setText(appCompatSpinner.getSelectedItem().toString());
                    String filter = listDisplayFilter;
                    switch (position) {
                        case 0:
                            filter = "all";
                            break;
                        case 1:
                            filter = "active";
                            break;
                        case 2:
                            filter = "archived";
                            break;
                    }
                    // Only a real change reloads: the dialog closes, the offset goes back to zero
                    // and the filtered request runs with the new archive filter.
                    if (!listDisplayFilter.equalsIgnoreCase(filter)) {
                        dialog.dismiss();
                        endlessListviewStartPoint = 0;
                        listDisplayFilter = filter;
                        callGetEntitiesWithFilter(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    editText.setText("");
                    listDisplayFilter = "active";
                }
            });
        }
    }

    /**
     * Offers group actions, group return actions and, when deletion is permitted, a delete option
     * at index 2. The dialog is moved to the add button's screen x and a quarter of its screen y;
     * for a button at (900, 1600) that gives x 900 and y 400.
     */
    private void chooseGroupActionType() {
        final String[] choiceOptions = PermissionUtil.canDeleteEntity(entityId) ?
                new String[]{"Apply Group Actions", "Apply Group Return Actions",
                        "Delete Selected " + CommonPresenter.getScreenName(entityId)} :
                new String[]{"Apply Group Actions", "Apply Group Return Actions"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.select_option))
                .setItems(choiceOptions, (dialogInterface, i) -> {
                    // The permission check is repeated because index 2 exists only in the
                    // three-option array.
                    if (PermissionUtil.canDeleteEntity(entityId) && (i == 2)) {
                        //Delete item action
                        DialogFactory.deleteDialog(getContext(),
                                "Delete", "Are you sure you want to delete " + "selected items?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // delete multiple assets
                                            MixpanelHelper.sendEvent(getActivity(), "Group : Delete " +
                                                    "selected entities”", mixPanelParams);
                                            // A copy is passed because the delete callback clears
                                            // selectedObjects after reloading.
                                            callDeleteMultipleEntityObjs(
                                                    new ArrayList<>(selectedObjects));
                                        }
                                    }
                                });
                    } else {
                        //Mixpanel
                        if (i == 0) {
                            //Group Actions
                            MixpanelHelper.sendEvent(getActivity(), "Group : Apply group actions”",
                                    mixPanelParams);
                        } else {
                            //Group Return Actions
                            MixpanelHelper.sendEvent(getActivity(),
                                    "Group : Apply group return actions”", mixPanelParams);
                        }
                        //open activity if is not entity delete
                        Bundle args = new Bundle();
                        // The selection is copied before stopGroupActionMode clears it.
                        // ACTION_TYPE is true only for the return actions option, index 1.
                        args.putSerializable(EntityListBaseFragment.CHOOSE_MULTIPLE_ENTITY_SELECTED,
                                new ArrayList<>(selectedObjects));
                        args.putBoolean("ACTION_TYPE", i == 1);
                        fragmentNavigator.navigateTo(GroupActionItemsListFragment.class,
                                true, true, true, args);
                        stopGroupActionMode();
                    }
                });
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int[] location = new int[2];
        fabImage.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        wlp.x = x;
        wlp.y = y / 4;
        window.setAttributes(wlp);
        dialog.show();
    }

    private void showProcessingActionBottomBar() {
        actionsProcessingLayout.setVisibility(View.VISIBLE);
    }

    private void hideProcessingActionBottomBar() {
        actionsProcessingLayout.setVisibility(View.GONE);
    }

    /**
     * Calling the Processing Actions processingCount action WS
     */
    private void callGetActionsProcessing() {
        // Asks the server how many group action jobs are still running. Any positive count shows
        // the bottom bar; otherwise the stored processing flag is cleared and the bar hidden,
        // correcting whatever onResume showed from that stored flag.
        EntityListPresenter.getGroupActionProcessing(getActivity(), getEntityId(),
                (GsonGroupActionProcesing groupActionProcesing) -> {
                    if (groupActionProcesing != null &&
                            groupActionProcesing.getGroupActionsJobs() > 0) {
                        showProcessingActionBottomBar();
                    } else {
                        PersistentUtil.setProcessingGroupAction(getActivity(), false);
                        hideProcessingActionBottomBar();
                    }
                });
    }

    /**
     * Shows the loaded entity objects and advances the pagination
     */
    public void displayEntities(List<EntityObject> entities) {
        // Public entry point for a loaded page. With a SCANNED_BARCODE argument and exactly one
        // result, single choice hands it to the navigator and multiple choice makes it the whole
        // selection and finishes through onDone.
        adapter.setCurrentFragment(this);
        // verify for barcode scan

        // if we're choosing i won't navigate directly
        if (getArguments() != null &&
                getArguments().get("SCANNED_BARCODE") != null) {
            if (entities != null && entities.size() == 1) {
                if (CHOOSING_SINGLE_MODE) {
                    // call selectedItem and cancel selection
                    ((SlidingFragmentNavigator) fragmentNavigator).onItemSelected(entities.get(0));
                } else if (CHOOSING_MULTIPLE_MODE) {
                    // add barcode selected asset as selected
                    selectedObjects = new ArrayList<>(entities);
                    // choose
                    onDone();
                }
            }
        }
        if (!TextUtils.isEmpty(tempSelectedFieldNameFromFilterDialog)) {
            adapter.setFilterField(tempSelectedFieldNameFromFilterDialog,
                    tempSelectedFieldKeyFromFilteredDialog);
        }
        // Offset zero means a new list, so the rows are replaced; a later page is appended. In
        // select-all mode the selection is taken again from the adapter so the new rows are
        // included.
        if (endlessListviewStartPoint == 0) {
            adapter.clearItems();
            adapter.update(entities);
        } else {
            adapter.addItems(entities);
            if (IN_SELECT_ALL_MODE) {
                selectedObjects = new ArrayList<>(adapter.getSelectedItems());
            }
        }
        // The offset moves by the page size: offset 20 plus a page of 20 gives 40, and an empty
        // page leaves it where it is. canScroll is cleared so the next page needs a fresh scroll
        // gesture, and the listener removed by the load helpers is attached again.
        endlessListviewStartPoint += entities.size();
        canScroll = false;
        listView.setOnScrollListener(this);
        emptyListTxtView.setVisibility(View.GONE);
        if (adapter != null && adapter.getCount() > 0) {
            emptyListTxtView.setVisibility(View.GONE);
        } else {
            emptyListTxtView.setVisibility(View.VISIBLE);
        }
        try {
            showingHowManyItems();
        } catch (Exception e) {
            LogService.err(TAG, "error : " + Arrays.toString(e.getStackTrace()));
        }
        if (PUSH_NOTIFICATION_FILTERING) {
            ((SlidingFragmentNavigator) fragmentNavigator).closeMenu();
        }
        // The offset equals the page size only right after the first page, so this opens the
        // detail screen when a push filter or a scan-only lookup yields exactly one object. The
        // push flag is cleared afterwards; SCAN_ONLY stays, so each later single-hit scan also
        // opens directly.
        if ((PUSH_NOTIFICATION_FILTERING || SCAN_ONLY) &&
                endlessListviewStartPoint == entities.size() &&
                entities.size() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ENTITY_OBJECT_KEY, entities.get(0));
            bundle.putSerializable(ENTITY_KEY,
                    EntityManager.getEntity(entityId));
            fragmentNavigator.navigateTo(EntityDetailBaseFragment.class,
                    true, true, true, bundle);
            PUSH_NOTIFICATION_FILTERING = false;
        }
    }

    /**
     * With a field filter or search text the count reads filtered of total, for example "Showing 7
     * of 130". Otherwise it reads loaded rows of total, "Showing 40 of 130", and with a linked
     * groups filter the filtered total replaces the total.
     */
    private void showingHowManyItems() {
        showCountContainer.setVisibility(View.VISIBLE);
        int totalNrOfItems = PersistentUtil.getTotalNrOfEntityObjects(getContext());
        int totalNrOfFilteredItems = PersistentUtil.getTotalNrOfEntityObjectsFiltered(getContext());
        if (!TextUtils.isEmpty(tempSelectedFieldNameFromFilterDialog)) {
            showCountText.setText("Showing " + totalNrOfFilteredItems + " of " + totalNrOfItems);
        } else if (!TextUtils.isEmpty(getSearchText())) {
            showCountText.setText("Showing " + totalNrOfFilteredItems + " of " + totalNrOfItems);
        } else {
            showCountText.setText("Showing " + endlessListviewStartPoint + " of " + totalNrOfItems);
            if (!CollectionUtils.isNullOrEmpty(linkedGroupsFilter)) {
                showCountText.setText("Showing " + endlessListviewStartPoint + " of " + totalNrOfFilteredItems);
            }
        }
    }

    /**
     * Get EntityId
     */
    private String getEntityId() {
        return entityId;
    }

    /**
     * A page size from the settings replaces the default of 20; a null value keeps it, and any
     * failure reading the settings is logged.
     */
    private void updatePaginationNumber() {
        try {
            Integer onPageCount =
                    UiTemplateData.getAllSettings().getSettings().getListItemsPerPage();
            if (onPageCount != null) {
                MAX_ITEMS_PER_PAGE = onPageCount;
            }
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Single choice keeps at most one object: checking replaces the selection and drops the
     * caller's preselection, unchecking empties both. Multiple choice adds an object whose id is
     * not yet selected and removes it by id when unchecked. The adapter is updated last so the
     * checkboxes reflect the new list.
     */
    @Override
    public void onListItemChecked(EntityObject item, int pos, CheckBox v) {
        if (v.isChecked()) {
            if (CHOOSING_SINGLE_MODE) {
                if (preselectedObjects != null) {
                    preselectedObjects.clear();
                }
                selectedObjects.clear();
                selectedObjects.add(item);
            } else {
                if (!listContainsEntityObj(selectedObjects, item)) {
                    selectedObjects.add(item);
                }
            }
        } else {
            if (CHOOSING_SINGLE_MODE) {
                if (preselectedObjects != null) {
                    preselectedObjects.clear();
                }
                selectedObjects.clear();
            } else {
                if (listContainsEntityObj(selectedObjects, item)) {
                    removeItemFromSelectedObj(selectedObjects, item);
                }
            }
        }
        adapter.updateSelectedObjects(selectedObjects);
    }

    /**
     * Matches by id ignoring case rather than by object identity, because rows reloaded from the
     * server are new instances of already selected objects.
     */
    private boolean listContainsEntityObj(ArrayList<EntityObject> entityObjects, EntityObject entityObject) {
        for (EntityObject listedObject : entityObjects) {
            if (listedObject.getId().equalsIgnoreCase(entityObject.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter shadows the field. Every entry with a matching id is removed from a copy while
     * the original is iterated, which avoids changing a list during its own loop; the copy then
     * replaces the field.
     */
    private void removeItemFromSelectedObj(ArrayList<EntityObject> selectedObjects,
                                           EntityObject entityObject) {
        ArrayList<EntityObject> clearedSelectedObjects = new ArrayList<>(selectedObjects);
        for (EntityObject entity : selectedObjects) {
            if (entity.getId().equalsIgnoreCase(entityObject.getId())) {
                clearedSelectedObjects.remove(entity);
            }
        }
        this.selectedObjects = clearedSelectedObjects;
    }

    /**
     * Deletes one object, asking for a comment first when its entity requires one. The callback
     * removes the row locally and shows the empty text if nothing is left, without reloading the
     * list.
     */
    @Override
    public void onListItemDelete(final EntityObject item, final String itemName) {
        final CommonPresenter.OnDeleteFunc deleteCallback = new CommonPresenter.OnDeleteFunc() {
            @Override
            public void onDelete() {
                adapter.removeEntity(item);
                emptyListTxtView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        Entity entity = EntityManager.getEntity(item.getEntityId());
        if (entity != null && entity.getRequireCommentOnDelete() != null &&
                entity.getRequireCommentOnDelete()) {
            DialogFactory.showDeleteCommentDialogue(getActivity(),
                    new DialogFactory.OnCommentSubmit() {
                        @Override
                        public void onCommentSubmit(String comment) {
                            //deletion also requires the comment
                            MixpanelHelper.sendEvent(getActivity(), "Group : Delete entity",
                                    mixPanelParams);
                            entityListPresenter.deleteEntityObject(comment, item, itemName,
                                    deleteCallback);
                        }
                    });
        } else {
            MixpanelHelper.sendEvent(getActivity(), "Group : Delete entity", mixPanelParams);
            entityListPresenter.deleteEntityObject(null, item, itemName, deleteCallback);
        }
    }

    @Override
    public void onListItemSelected(EntityObject item, int pos, View listItem) {
        // Without checkboxes a tap opens the detail screen. With them the tap flips the row's
        // checkbox and goes through onListItemChecked, so tapping and checking behave the same.
        if (!adapter.isShowingCheckBoxes()) {
            //normal list without checkboxes
            goToEntityDetailScreen(item);
        } else {
            CheckBox checkBox = listItem.findViewById(R.id.selected_entity_checkbox);
            checkBox.setChecked(!checkBox.isChecked());
            onListItemChecked(item, pos, checkBox);
        }
    }

    /**
     * Opens the detail screen with the object and its entity. The fourth navigator argument is
     * false when a linked groups filter is present and true otherwise; navigation errors are
     * logged.
     */
    private void goToEntityDetailScreen(EntityObject item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ENTITY_OBJECT_KEY, item);

        bundle.putSerializable(ENTITY_KEY,
                EntityManager.getEntity(item.getEntityId()));
        try {
            if (linkedGroupsFilter != null) {
                fragmentNavigator.navigateTo(EntityDetailBaseFragment.class, true, true, false,
                        bundle);
            } else {
                fragmentNavigator.navigateTo(EntityDetailBaseFragment.class, true, true, true,
                        bundle);
            }
        } catch (Exception e) {
            LogService.err(TAG, "Problem occured while trying to navigate to " + "detail fragment " + e.getMessage());
        }
    }


    @Override
    public boolean canAdd() {
        // Any failure reading the permission counts as not allowed, which hides the add action.
        try {
            return PermissionUtil.canAddEntity(getEntityId());
        } catch (Exception e) {
            LogService.err(TAG, "Exception occured while trying to read entity" + " permission");
            LogService.log(TAG, "entity has  add permission false");
            return false;
        }
    }

    @Override
    public boolean canDelete() {
        try {
            return PermissionUtil.canDeleteEntity(getEntityId());
        } catch (Exception e) {
            LogService.err(TAG, "Exception occured while trying to read entity" + " permission");
            return false;
        }
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public void onFragmentResume() {
        // The header reads "Linked" or "Associated" plus the screen name for those lists,
        // otherwise just the screen name.
        super.onFragmentResume();

        if (SHOWING_LINKED_ITEMS) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Linked " +
                    CommonPresenter.getScreenName(entityId));
        } else if (SHOWING_ASSOCIATED_ITEMS) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Associated " +
                    CommonPresenter.getScreenName(entityId));
        } else {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(CommonPresenter.getScreenName(entityId));
        }
        //done button
        if (bundle.containsKey(EntityListBaseFragment.NO_FOOTER) &&
                bundle.getBoolean(EntityListBaseFragment.NO_FOOTER)) {
            View doneButton = getActivity().findViewById(R.id.header_done);
            if (doneButton != null) {
                doneButton.setOnClickListener(this);
            }
        }
        // Handles a reload requested through MAKE_WS_CALL: the flag is cleared first, group mode
        // ends, the offset resets and scan-only is worked out again from the current permission,
        // since it may have changed; scan-only lists are not reloaded.
        synchronized (this) {
            // reload the list when requested, usually after adding an entity object
            if (MAKE_WS_CALL) {
                MAKE_WS_CALL = false;
                stopGroupActionMode();
                endlessListviewStartPoint = 0;
                SCAN_ONLY = PermissionUtil.getEntityMobileAccessPermission(entityId) !=
                        PermissionUtil.MOBILE_ENTITY_PERMISSION.SHOW_LIST;
                if (!SCAN_ONLY) {
                    if (checkIfFieldFilterIsSet()) {
                        callGetEntitiesWithFilter(false);
                    } else {
                        callGetEntities(false);
                    }
                }
            }
        }
        emptyListTxtView.setVisibility(View.GONE);
        ((SlidingFragmentNavigator) fragmentNavigator).refreshSlidingMenu();
    }

    /**
     * Looks at the field name shown in the filter dialog, so it stays false until the dialog has
     * been opened and a field picked.
     */
    private boolean checkIfFieldFilterIsSet() {
        if (fieldSelectedView == null) {
            return false;
        }
        return !TextUtils.isEmpty(fieldSelectedView.getText().toString());
    }

    @Override
    protected void onMultipleSelectionToggle() {
        // Switches group action mode on or off and sends the matching analytics event.
        if (!IN_GROUP_ACTION_MODE) {
            MixpanelHelper.sendEvent(getActivity(), "Group : Multiple Selection On",
                    mixPanelParams);
            startGroupActionMode();
        } else {
            MixpanelHelper.sendEvent(getActivity(), "Group : Multiple Selection Off”",
                    mixPanelParams);
            stopGroupActionMode();
        }
    }

    /**
     * Setting CHOOSING_MULTIPLE_MODE as well makes onCreateNew offer the group actions, and the
     * add button changes to a "more" icon.
     */
    private void startGroupActionMode() {
        IN_GROUP_ACTION_MODE = true;
        CHOOSING_MULTIPLE_MODE = true;
        adapter.setShowCheckboxes(true);
        adapter.setCurrentFragment(this);
        fabImage.setImageResource(R.drawable.ic_more_horiz_black_24dp);
        showFabBtn();
    }

    /**
     * Does nothing outside group action mode. The null checks let onDestroy call it after the
     * views are gone, and a failure while refreshing the header is ignored.
     */
    private void stopGroupActionMode() {
        if (!IN_GROUP_ACTION_MODE) {
            return;
        }
        if (selectedObjects != null) {
            selectedObjects.clear();
        }
        IN_GROUP_ACTION_MODE = false;
        IN_SELECT_ALL_MODE = false;
        CHOOSING_MULTIPLE_MODE = false;
        if (adapter != null) {
            adapter.setEnableAllItemsSelection(false);
            adapter.setShowCheckboxes(false);
            adapter.setCurrentFragment(this);
        }
        if (fabImage != null) {
            fabImage.setImageResource(R.drawable.ic_add_white);
        }
        try {
            refreshHeaderConfig();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSelectAllToggle() {
        // Select all lets the adapter mark every row and copies its selected items. Unselecting
        // replaces the selection with an empty list before turning the adapter's mode off.
        if (!IN_SELECT_ALL_MODE) {
            MixpanelHelper.sendEvent(getActivity(), "Group : Select all objects”", mixPanelParams);
            IN_SELECT_ALL_MODE = true;
            adapter.setEnableAllItemsSelection(true);
            if (adapter.getSelectedItems() != null) {
                selectedObjects = new ArrayList<>(adapter.getSelectedItems());
            }
        } else {
            MixpanelHelper.sendEvent(getActivity(), "Group : Unselect all objects”", mixPanelParams);
            IN_SELECT_ALL_MODE = false;
            selectedObjects = new ArrayList<>();
            adapter.setEnableAllItemsSelection(IN_SELECT_ALL_MODE);
        }
    }

    @Override
    protected void onDone() {
        // The posted payload depends on the arguments: a Pair of attachment id and selection, a
        // SimpleEntry of the attachment id array and selection, or just the selection list.
        // Subscribers tell these apart by type.
        if (bundle.containsKey("attachmentId") &&
                bundle.getString("attachmentId") != null) {
            EventBus.getDefault()
                    .post(new Pair<>(bundle.getString("attachmentId"),
                            selectedObjects));
        } else if (bundle.containsKey("attachmentIds") &&
                bundle.getSerializable("attachmentIds") != null) {
            String[] attachIdsArr =
                    (String[]) bundle.getSerializable("attachmentIds");
            AbstractMap.SimpleEntry<String[], List<?>> pairList =
                    new AbstractMap.SimpleEntry<>(attachIdsArr, selectedObjects);
            EventBus.getDefault().post(pairList);
        } else {
            EventBus.getDefault().post(selectedObjects);
        }
        goBack();
    }

    @Override
    protected void applySelectedList() {
        super.applySelectedList();
        // The attachment payloads are posted as in onDone, and afterwards the selection is posted
        // again in every case: single choice posts the first object, or the empty list when
        // nothing is chosen; multiple choice posts the whole list.
        if (bundle.containsKey("attachmentId") &&
                bundle.getString("attachmentId") != null) {
            EventBus.getDefault()
                    .post(new Pair<>(bundle.getString("attachmentId"),
                            selectedObjects));
        } else if (bundle.containsKey("attachmentIds") &&
                bundle.getSerializable("attachmentIds") != null) {
            String[] attachIdsArr =
                    (String[]) bundle.getSerializable("attachmentIds");
            AbstractMap.SimpleEntry<String[], List<?>> pairList =
                    new AbstractMap.SimpleEntry<>(attachIdsArr, selectedObjects);
            EventBus.getDefault().post(pairList);
        }
        if (CHOOSING_SINGLE_MODE) {
            EventBus.getDefault().post(
                    (!selectedObjects.isEmpty()) ? selectedObjects.get(
                            0) : selectedObjects);
        } else {
            EventBus.getDefault().post(
                    selectedObjects);
        }
        goBack();
    }

    @Override
    protected void onPullToRefresh() {
        // Scan-only lists do nothing. Otherwise push and id filters are dropped, and refresh is
        // raised only for the call so the load helpers start a new list.
        if (SCAN_ONLY) {
            return;
        }
        refresh = true;
        PUSH_NOTIFICATION_FILTERING = false;
        applyFilter = false;
        mFilterIdsIncludes = null;
        if (!checkIfFieldFilterIsSet() && !isScanResult) {
            callGetEntities(false);
        } else {
            endlessListviewStartPoint = 0;
            adapter.clearItems();
            callGetEntitiesWithFilter(false, isScanResult);
        }
        refresh = false;
        super.onPullToRefresh();
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no bus event reaches the handlers while the fragment is being
        // torn down; group mode is then reset through the null-safe stop.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        fabButtonHelper = null;
        stopGroupActionMode();
    }

    @Override
    protected void clearSelectedList() {
        // Same effect as cancelling: an empty selection is posted and the fragment goes back.
        onCancel();
    }

    /**
     * Hides the processing bar when the group action jobs change
     *
     * @param pushData
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public <K> void onEvent(String pushData) {
        // A string event with any other value is ignored.
        if ("group_action_jobs_change".equals(pushData)) {
            hideProcessingActionBottomBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public <K> void onEvent(ScanResult scanResult) {
        // Type 3 came from the search header scan: the code becomes the search text and a filtered
        // search runs from offset zero with the scan flag. Type 10 came from the scan-only button:
        // the code is stored for this entity and looked up directly.
        if (scanResult != null && scanResult.type == 3) {
            searchHeader.editText.setText(scanResult.code);
            endlessListviewStartPoint = 0;
            isScanResult = true;
            callGetEntitiesWithFilter(false, true);
        } else if (scanResult != null && scanResult.type == 10) {
            // read the barcode, make the search
            setLastScannedBarcodeForEntity(entityId, scanResult.code);
            callGetEntities(scanResult.code);
        }
    }

    private void setLastScannedBarcodeForEntity(String entityId, String code) {
        // Creates the shared map on first use; a later scan for the same entity replaces the
        // stored code.
        if (lastScannedBarcodesForEntityWithScanOnlyPermission == null) {
            lastScannedBarcodesForEntityWithScanOnlyPermission = new HashMap<>();
        }
        lastScannedBarcodesForEntityWithScanOnlyPermission.put(entityId, code);
    }

    private String getLastScannedBarcodeForEntity(String entityId) {
        // Returns null when no code has been stored for the entity, so callers can test it with
        // TextUtils.isEmpty.
        if (lastScannedBarcodesForEntityWithScanOnlyPermission == null ||
                lastScannedBarcodesForEntityWithScanOnlyPermission.isEmpty()) {
            return null;
        }
        return !lastScannedBarcodesForEntityWithScanOnlyPermission.containsKey(entityId)
                ?
                null : lastScannedBarcodesForEntityWithScanOnlyPermission.get(entityId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Bundle bundle) {
        // A bundle with REFRESH updates the storage shown in the sliding menu, but only while the
        // user is scrolling the list.
        if (bundle.getBoolean("REFRESH") && canScroll) {
            ((SlidingFragmentNavigator) fragmentNavigator).updateAvailableStorage();
        }
    }

    @Override
    public void onResume() {
        // The stored flag sets the bar at once, and the server answer requested just before may
        // change it later. The filter button is hidden for associated groups.
        callGetActionsProcessing();
        if (PersistentUtil.getProcessingGroupAction(getActivity())) {
            showProcessingActionBottomBar();
        } else {
            hideProcessingActionBottomBar();
        }
        if (associatedGroup && searchHeader != null) {
            searchHeader.setFilterButtonGone();
        } else {
            searchHeader.setFilterButtonVisible();
        }
        super.onResume();
    }

    /**
     * Used by entity list screen when an item was edited in detail screen This will not refresh
     * the list but only update details where it s needed
     */

    public void onScreenRefresh() {
        // Unlike a reload, this keeps the rows and offset and only asks the adapter to redraw its
        // data.
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // detect if it is scrolling up so it won't call ws

        if (mLastFirstVisibleItem < firstVisibleItem) {
            // The direction comes from comparing the first visible row with the last one seen, so
            // only downward scrolling can fetch more.
            isScrollingDown = true;
        } else if (mLastFirstVisibleItem > firstVisibleItem) {
            isScrollingDown = false;
        }
        mLastFirstVisibleItem = firstVisibleItem;

        // A page is requested when the last row is visible, nothing is loading, the list has more
        // than one row, the user is scrolling and the movement is downward. For example, first row
        // 15 with 5 visible out of 20 gives 15 + 5 = 20 and triggers a load; the header rows are
        // counted too.
        if (!SCAN_ONLY && ((firstVisibleItem + visibleItemCount) == totalItemCount) &&
                !entityListPresenter.isloading && (totalItemCount > 1) &&
                canScroll && isScrollingDown) {
            if (TextUtils.isEmpty(tempSelectedFieldKeyFromFilteredDialog)) {
                callGetEntities(false);
            } else {
                callGetEntitiesWithFilter(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only touch scrolling and flinging allow loading.
        if (scrollState == SCROLL_STATE_IDLE) {
            // Idle clears canScroll, and only touch scrolling or flinging sets it, so layout
            // changes alone never trigger paging.
            canScroll = false;
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            canScroll = true;
        } else if (scrollState == SCROLL_STATE_FLING) {
            canScroll = true;
        }
    }

    /**
     * The created entity id is used only when no entity id has been set yet.
     */
    @Override
    public void passDataCom(boolean isCreated, String createdEntityId) {
        // The created entity id is taken only when none is set yet, whatever isCreated says.
        if (TextUtils.isEmpty(getEntityId())) {
            entityId = createdEntityId;
        }
    }

    /**
     * Fills the freshly inflated dialog from the saved state: the title uses the entity name, or
     * nothing when the entity is unknown, the value starts as the header search text, and the sort
     * arrows and match switch follow the temp flags.
     */
    private void setDefaultDataForUiElements() {
        String name = EntityManager.getEntity(entityId) != null ?
                EntityManager.getEntity(entityId).getName() : "";
        filterTitleText.setText("Filter " + name);
        searchedTextFilterView.setText(!TextUtils.isEmpty(searchHeader.editText.getText().toString()) ?
                searchHeader.editText.getText().toString() : "");
        if (tempAscendingStatus) {
            ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_blue));
            descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_normal));
        }
        if (tempDescendingStatus) {
            descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_blue));
            ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_normal));
        }
        if (tempPartialStatus) {
            switchForFullAndPartial.setChecked(true); //partial is on
            partialView.setTextColor(ContextCompat.getColor(getContext(), R.color.panda_new_blue));
        } else {
            switchForFullAndPartial.setChecked(false); //full is on
            fullView.setTextColor(ContextCompat.getColor(getContext(), R.color.panda_new_blue));
        }
    }

    /**
     * Shows the saved field name again and rebuilds the value input for that field, because the
     * new dialog views start blank.
     */
    private void checkDataForUiElementsWhenDialogReopened() {
        if (!TextUtils.isEmpty(tempSelectedFieldNameFromFilterDialog)){
            fieldSelectedView.setText(tempSelectedFieldNameFromFilterDialog);
        }
        changeUiBasedOnSelectedField();
    }

    /**
     * Shapes the value input for the chosen field. Date, date-time and time fields block typing
     * and open the matching picker on tap. Static list and status fields show a spinner. Entity
     * list fields open the group chooser, and other fields get plain text input. With no field
     * chosen the views are left unchanged.
     */
    private void changeUiBasedOnSelectedField() {
        if (!TextUtils.isEmpty(tempSelectedFieldKeyFromFilteredDialog)) {
            if (DateUtil.isDateField(tempSelectedFieldKeyFromFilteredDialog, entityId)
                    || DateUtil.isDateTimeField(tempSelectedFieldKeyFromFilteredDialog, entityId)
                    || DateUtil.isTimeField(tempSelectedFieldKeyFromFilteredDialog, entityId)) {
                disableTextInputToSearchTextView();
                hideSpinnerWidgetUI();
                final Calendar firstCalendar = Calendar.getInstance();
                final Calendar secondCalendar = Calendar.getInstance();
                searchedTextFilterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // The click listener outlives a later field choice, so it checks the key
                        // again and picks the picker by the field's current type.
                        if (TextUtils.isEmpty(tempSelectedFieldKeyFromFilteredDialog)) {
                            return;
                        }
                        if (DateUtil.isDateField(tempSelectedFieldKeyFromFilteredDialog, entityId)) {
                            PickerFactory.datePicker(getContext(), new PickerFactory.PickerDateSelected() {
                                @Override
                                public void selectedDate(Calendar calendar) {
                                    searchedTextFilterView.setText(DateUtil.calendarToStringDate(calendar));
                                }
                            });
                        }
                        if (DateUtil.isDateTimeField(tempSelectedFieldKeyFromFilteredDialog, entityId)) {
                            PickerFactory.dateTimePicker(getContext(), new PickerFactory.PickerDateTimeSelected() {
                                @Override
                                public void selectedDateTime(Calendar calendar) {
                                    searchedTextFilterView.setText(DateUtil.calendarToStringDateTime(calendar));
                                }
                            });
                        }
                        if (DateUtil.isTimeField(tempSelectedFieldKeyFromFilteredDialog, entityId)) {
                            PickerFactory.timePicker(getContext(), new PickerFactory.PickerTimeSelected() {
                                @Override
                                public void selectedTime(Calendar calendar) {
                                    searchedTextFilterView.setText(DateUtil.calendarToStringTime(calendar));
                                }
                            });
                        }
                    }
                });
            } else {
                // isListVariationsField has already confirmed the field exists and is one of the
                // four list types, so whatListIsIt can read it directly.
                if (isListVariationsField(tempSelectedFieldKeyFromFilteredDialog, entityId)) {
                    String variationListIs = whatListIsIt(tempSelectedFieldKeyFromFilteredDialog, entityId);
                    final Field selectedField = EntityManager.getField(entityId, tempSelectedFieldKeyFromFilteredDialog);
                    List<String> variations;
                    switch (variationListIs) {
                        case BAD_LIST:
                            //nothing to do
                            break;
                        case LIST_VARIATION:
                            //static list
                            variations = selectedField != null ?
                                    selectedField.getListOptions() :
                                    Collections.emptyList();
                            clearSearchTextField();
                            showSpinnerUiIfFieldIsListType(variations);
                            break;
                        case ENTITY_LIST_FIELD_GROUP_LIST:
                            disableTextInputToSearchTextView();
                            searchedTextFilterView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    startGroupListChooser(selectedField);
                                }
                            });
                            break;
                        case STATUS_LIST:
                            // The options are the entity's saved statuses, not values stored on
                            // the field; a missing field gives an empty list and leaves the text
                            // input in place.
                            variations = selectedField != null ?
                                    EntityManager.extractStringsFromSavedStatusListForThisEntity(entityId) :
                                    Collections.emptyList();
                            clearSearchTextField();
                            showSpinnerUiIfFieldIsListType(variations);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The old picker or chooser click handler is removed, and the text field
                    // becomes typable and visible again.
                    searchedTextFilterView.setOnClickListener(null);
                    getBackToUiDefaults();
                }
            }
        }
    }

    private void getBackToUiDefaults() {
        searchedTextFilterView.setFocusable(true);
        searchedTextFilterView.setFocusableInTouchMode(true);
        searchedTextFilterView.setClickable(true);
        spinnerForListFieldsView.setVisibility(View.INVISIBLE);
        searchedTextFilterView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the field type to a list category: ListField and MultipleListField to LIST_VARIATION,
     * StatusField to STATUS_LIST, EntityListField to ENTITY_LIST_FIELD_GROUP_LIST and anything
     * else to BAD_LIST.
     */
    private String whatListIsIt(String fieldKey, String entityId) {
        if ((fieldKey == null) || (entityId == null)) {
            return BAD_LIST;
        } else {
            Field selectedField = EntityManager.getField(entityId, fieldKey);
            if (selectedField.getKey().contentEquals(fieldKey) &&
                    (selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString()) ||
                            selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString()))) {
                return LIST_VARIATION;
            } else if (selectedField.getKey().contentEquals(fieldKey) &&
                    selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString())) {
                return STATUS_LIST;
            } else if (selectedField.getKey().contentEquals(fieldKey) &&
                    selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) {
                return ENTITY_LIST_FIELD_GROUP_LIST;
            }
        }
        return BAD_LIST;
    }

    /**
     * True only for an existing field of one of the four list types whose key equals the given
     * key; null arguments or an unknown field give false.
     */
    private Boolean isListVariationsField(String fieldKey, String entityId) {
        if ((fieldKey == null) || (entityId == null)) {
            return false;
        } else {
            Field selectedField = EntityManager.getField(entityId, fieldKey);
            if (selectedField != null) {
                return selectedField.getKey().contentEquals(fieldKey) &&
                        (selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString()) ||
                                selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString()) ||
                                selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString()) ||
                                selectedField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()));
            }
            return false;
        }
    }

    /**
     * The callback is set on the activity class before it starts, and the chosen group name
     * becomes the filter value, which updates tempSelectedFieldValue through the text watcher.
     */
    private void startGroupListChooser(Field fieldSelected) {
        GroupListActivity.GroupSelectCallback groupSelectCallback = new GroupListActivity.GroupSelectCallback() {
            @Override
            public void onGroupSelected(String selectedGroupName) {
                searchedTextFilterView.setText(selectedGroupName);
            }
        };
        Intent intent = new Intent(getContext(), GroupListActivity.class);
        GroupListActivity.setGroupSelectCallback(groupSelectCallback);
        intent.putExtra("CURRENT_ENTITY_AA", fieldSelected.getSourceEntityId());
        intent.putExtra("FIELD_NAME", fieldSelected.getName());
        intent.putExtra("FIELD_DATA_KEY__", fieldSelected.getKey());
        Util.scanForActivity(getContext()).startActivity(intent);
    }

    /**
     * An empty or null option list changes nothing, so the text input stays. Otherwise the spinner
     * replaces the text field and restores the saved index, and each choice is written into the
     * hidden text field so the value reaches tempSelectedFieldValue.
     */
    private void showSpinnerUiIfFieldIsListType(List<String> variations) {
        if (!CollectionUtils.isNullOrEmpty(variations)) {
            disableTextInputToSearchTextView();
            searchedTextFilterView.setVisibility(View.INVISIBLE);
            spinnerForListFieldsView.setVisibility(View.VISIBLE);
            final String[] listOptions = variations.toArray(new String[]{});
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, listOptions);
            spinnerForListFieldsView.setAdapter(spinnerAdapter);
            spinnerForListFieldsView.setSelection(spinnerSelectionFromListFields);
            spinnerForListFieldsView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View clickedView, int selectedItemPosition, long selectedId) {
                    spinnerSelectionFromListFields = adapterView.getSelectedItemPosition();
                    searchedTextFilterView.setText(listOptions[adapterView.getSelectedItemPosition()]+"");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private void hideSpinnerWidgetUI() {
        spinnerForListFieldsView.setVisibility(View.INVISIBLE);
        searchedTextFilterView.setVisibility(View.VISIBLE);
    }

    /**
     * Only focus is removed; the view stays clickable so the picker and chooser click handlers
     * still fire.
     */
    private void disableTextInputToSearchTextView() {
        searchedTextFilterView.setFocusable(false);
    }

    /**
     * Attaches the dialog's handlers. The watcher keeps tempSelectedFieldValue equal to the value
     * field, search needs a chosen field and closes the dialog, reset reloads everything but
     * leaves the dialog open, and close dismisses without loading.
     */
    private void setClickListenersForFilterDialogUIElements(final AlertDialog dialog) {

        searchedTextFilterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tempSelectedFieldValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dialog showing when clicking on Select Field TextView
                dialogSelectSearchField();
            }
        });

        ascendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingFilterAscendingClicked();
            }
        });

        descendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingFilterDescendingClicked();
            }
        });
        switchForFullAndPartial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tempPartialStatus = true;
                    partialSelectedBlue();
                } else {
                    tempPartialStatus = false;
                    fullSelectedBlue();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Search button clicked
                if (checkIfFieldFilterIsSet()) {
                    endlessListviewStartPoint = 0;
                    callGetEntitiesWithFilter(false);
                    searchHeader.filterButton.setImageResource(R.drawable.header_filter_selector_red);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.filter_field_set_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllData();
                searchHeader.filterButton.setImageResource(R.drawable.header_filter_selector);
                endlessListviewStartPoint = 0;
                callGetEntitiesWithFilter(false);
            }
        });

        closeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Selects ascending sorting for the chosen filter field
     */
    private void sortingFilterAscendingClicked() {
        // Needs a chosen field. Choosing the direction already in use does nothing; otherwise both
        // flags flip and the arrows swap highlight. sortingFilterDescendingClicked mirrors this
        // for descending.
        if (!checkIfFieldFilterIsSet()) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.filter_field_set_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (tempAscendingStatus) {
            return;
        }
        tempAscendingStatus = !tempAscendingStatus;
        if (tempAscendingStatus) {
            ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_blue));
            descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_normal));
        } else {
            ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_normal));
            descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_blue));
        }
        tempDescendingStatus = !tempDescendingStatus;
    }

    private void sortingFilterDescendingClicked() {
        // Same steps as the ascending handler with the roles swapped, keeping the two sort flags
        // opposite.
        if (!checkIfFieldFilterIsSet()) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.filter_field_set_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (tempDescendingStatus) {
            return;
        }
        tempDescendingStatus = !tempDescendingStatus;
        if (tempDescendingStatus) {
            descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_blue));
            ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_normal));
        } else {
            descendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_down_normal));
            ascendingView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_filter_up_blue));
        }
        tempAscendingStatus = !tempAscendingStatus;
    }

    /**
     * Highlights the partial label and returns the full label to black; fullSelectedBlue below
     * does the opposite.
     */
    private void partialSelectedBlue() {
        partialView.setTextColor(ContextCompat.getColor(getContext(), R.color.panda_new_blue));
        fullView.setTextColor(Color.BLACK);
    }

    private void fullSelectedBlue() {
        fullView.setTextColor(ContextCompat.getColor(getContext(), R.color.panda_new_blue));
        partialView.setTextColor(Color.BLACK);
    }

    private List<FilterField> getAllFieldNameFromEntity() {
        // A null or empty rule list becomes an empty list before the viewability check. Fields
        // come in the entity's own order, and signature fields are always left out.
        List<UserAccessRule> userAccessRuleList = UiTemplateData.getAllSettings().getUserAccessRuleList();
        if ((userAccessRuleList == null) || userAccessRuleList.isEmpty()) {
            userAccessRuleList = new ArrayList<>();
        }
        List<Field> fieldList;
        Entity entity;
        entity = EntityManager.getEntity(getEntityId());
        fieldList = entity.getFields();
        List<FilterField> listOfFields = new ArrayList<>();
        for (int i = 0; i < fieldList.size(); i++) {
            // signature fields can't be used for filtering
            if ((!fieldList.get(i).getType().contentEquals("SignatureField")) &&
                    PermissionUtil.isEntityFieldViewable(userAccessRuleList, entity.getKey(),
                            fieldList.get(i).getKey())) { //Set Array of FilterField
                FilterField field = new FilterField();
                field.setName(fieldList.get(i).getName());
                field.setKey(fieldList.get(i).getKey());
                listOfFields.add(field);
            }
        }
        return listOfFields;
    }

    @Override
    protected boolean canShowAuditFab() {
        // An invalid session is printed and treated as not allowed, so the audit button is not
        // offered.
        try {
            return UiTemplateData.getUser().allowToCreateAudit();
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
            return false;
        }
    }
}
