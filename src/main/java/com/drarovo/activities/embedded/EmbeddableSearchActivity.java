/*
 * Lets the user open an existing embedded object, or create one, for a parent entity record given
 * through the intent. For a list embed it opens the detail fragment for a new object at once.
 * Otherwise it shows a searchable, paged list from EmbeddedObjectPresenter, filtered by typed text
 * or a scanned barcode. A ViewFlipper switches between the list (child 0), the detail form (child
 * 1) and the scanner (child 2). The search, barcode and offset fields are shared state read by
 * every query. Tapping a row opens the form, back returns to the list, and the header's save
 * button submits the form fragment.
 */
package com.drarovo.activities.embedded;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.drarovo.R;
import com.drarovo.activities.belritra.BelritraBarcodeScanActivity;
import com.drarovo.activities.users.ItemClickListener;
import com.drarovo.fragments.embedded.EmbeddableDetailFragment;
import com.drarovo.lists.adapters.EndlessRecyclerViewScrollListener;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EmbeddedObjectPresenter;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.EmbeddedObjectItem;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.edittext.ClearableEditText;
import com.drarovo.ui.widgets.edittext.LazyClearableEditText;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Objects;

public class EmbeddableSearchActivity extends BelritraBarcodeScanActivity {
    /**
     * Intent extra keys. ENTITY_EMBED must carry a serializable EntityEmbed, or the activity
     * finishes at once.
     */
    public static final String ENTITY_EMBED = "ENTITY_EMBED";
    public static final String ENTITY_OBJECT_ID = "ENTITY_OBJECT_ID";

    /**
     * Page size for each query, and also the test in onLoadMore for whether another page may
     * exist.
     */
    private final int limit = 20;
    private ViewFlipper embeddableSwitcher;
    private Entity entity;
    private EntityEmbed entityEmbed;
    private View searchToolbar;
    private LazyClearableEditText searchFieldsEdittext;
    private EmbeddableListAdapter adapter;
    private EmbeddedObject embeddedObject;
    /**
     * Raised by one for each full page in onLoadMore, and reset to 0 whenever the search text or
     * barcode changes.
     */
    private int offset = 0;
    /**
     * search and barcode exclusive: setting one clears the other, and both null means an
     * unfiltered query.
     */
    private String search;
    private String barcode;
    private String entityObjectId;
    private boolean embedObjectIsList = false;
    /**
     * Tells whether the flipper shows the scanner, so the barcode button toggles between scanning
     * and the list.
     */
    private boolean isScannerVisible = false;
    /**
     * The not-found dialog currently shown, kept so a second empty result does not stack another
     * dialog.
     */
    private Dialog itemNotFound = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get information from the intent
        entityEmbed = (EntityEmbed) getIntent().getSerializableExtra(ENTITY_EMBED);
        entityObjectId = getIntent().getStringExtra(ENTITY_OBJECT_ID);
        entity = (Entity) getIntent().getSerializableExtra("entity");

        // Without an embed there is nothing to query, so the activity closes. The return stops the
        // rest of setup from dereferencing it.
        if (entityEmbed == null) {
            finish();
            return;
        }

        embedObjectIsList = entityEmbed.getEmbeddedList();

        embeddableSwitcher = findViewById(R.id.embeddableSwitcher);
        searchToolbar = findViewById(R.id.searchToolbar);

        // A list embed skips search: the form child is shown and the detail fragment opens with an
        // empty object id. The list, adapter and listeners are never set up in this mode.
        if (embedObjectIsList) {
            setHeaderTitle(getString(R.string.create_new_));
            embeddableSwitcher.setDisplayedChild(1);
            searchToolbar.setVisibility(View.GONE);

            navigateToEmbeddedGroupDetailFragment("", entityObjectId, entityEmbed, entity);
            return;
        }

        // Not a list: show the search UI
        setHeaderTitle(getString(R.string.search_field_hint));
        searchFieldsEdittext = findViewById(R.id.embeddable_search);
        if (searchFieldsEdittext != null) {
            searchFieldsEdittext.clearFocus();
            searchFieldsEdittext.setListener(new ClearableEditText.CustomTextChangedListener() {
                @Override
                public void didClearText() {
                    // Clearing the text only resets filter state without reloading, so the list
                    // keeps its last results until the next query.
                    offset = 0;
                    search = null;
                    barcode = null;
                }

                @Override
                public void performSearch(String filter) {
                    // Empty filters are ignored, so a blank submit neither clears nor reloads.
                    if (!TextUtils.isEmpty(filter)) {
                        search = filter;
                        barcode = null;
                        offset = 0;

                        loadEmbeddedObjects();
                    }
                }
            });
        }

        RecyclerView embeddableRecycler = findViewById(R.id.embeddableRecycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        embeddableRecycler.setLayoutManager(layoutManager);
        embeddableRecycler.setItemAnimator(new DefaultItemAnimator());
        embeddableRecycler.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        // The adapter is assigned inside the expression so the click callback, which runs later,
        // can read it through the field.
        embeddableRecycler.setAdapter(adapter = new EmbeddableListAdapter(new ArrayList<>(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, boolean isSecondary) {
                onEmbeddableObjectSelected(adapter.getItem(pos));
            }
        }));

        embeddableRecycler.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // More is loaded only when the last result size equals the limit. For example,
                // 20 items at offset 0 gives a full page, so offset becomes 1.
                if (embeddedObject == null ||
                        embeddedObject.getEmbeddableObjects() == null ||
                        embeddedObject.getEmbeddableObjects().size() != limit) return;

                // Each load passes through update, which replaces the adapter's list, so the next
                // page takes the place of the shown rows.
                offset++;

                loadEmbeddedObjects();
            }
        });

        // Toggles the scanner: the capture view is built on first use and only resumed after that.
        findViewById(R.id.searchByBarcode).setOnClickListener(v -> {
            if (!isScannerVisible) {
                if (dataCaptureView == null) {
                    setupDataCaptureView(settings);
                } else {
                    resumeFrameSource();
                }

                embeddableSwitcher.setDisplayedChild(2); // Scan fl
                isScannerVisible = true;
            } else {
                pauseFrameSource();
                embeddableSwitcher.setDisplayedChild(0); // List fl
                isScannerVisible = false;
            }
        });

        // First load, unfiltered, at offset 0.
        loadEmbeddedObjects();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_embedded_seacrh;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.embeddableDetailContainer;
    }

    private void loadEmbeddedObjects() {
        // Every query first stops the camera and returns to the list, so results from a scan or a
        // typed search appear on the list child.
        pauseFrameSource();
        embeddableSwitcher.setDisplayedChild(0); // List fl
        isScannerVisible = false;

        EmbeddedObjectPresenter.searchEmbeddableObjects(
                this,
                entityObjectId,
                entityEmbed.getId(),
                offset,
                limit,
                null,
                search,
                barcode,
                new CommonPresenter.OnLoadEmbeddedObjectsCallback() {
                    @Override
                    public void onLoadDone(EmbeddedObject result) {
                        embeddedObject = result;
                        // The adapter gets its own copy, so it does not share the list held in
                        // embeddedObject.
                        adapter.update(new ArrayList<>(result.getEmbeddableObjects()));

                        // An empty unfiltered result just shows an empty list. Only an empty
                        // filtered result opens the not-found dialog, worded by whether a barcode
                        // was used.
                        if (TextUtils.isEmpty(barcode) && TextUtils.isEmpty(search)) {
                            return;
                        }

                        if (result.getEmbeddableObjects().isEmpty()) {
                            showScanItemNotFound(!TextUtils.isEmpty(barcode));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Adds the fragment rather than replacing it and puts it on the back stack. onBackPressed
     * later finds it by container id and removes it.
     */
    private void navigateToEmbeddedGroupDetailFragment(String objectId, String baseEntityObjectId, EntityEmbed entityEmbed, Entity entity) {
        try {
            Bundle bundle = new Bundle();

            // A null id leaves the key unset. Callers pass "" for a new object and the item's id
            // for an existing one.
            if (objectId != null) {
                bundle.putString("EMBEDDED_OBJECT_ID", objectId);
            }

            bundle.putSerializable("ENTITY_EMBED_ID", entityEmbed);
            bundle.putString("ENTITY_OBJECT_ID", baseEntityObjectId);
            bundle.putBoolean("IS_EMBEDDABLE_ENTITY", true);
            bundle.putSerializable("ENTITY_KEY", entity);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment embeddedGroupDetailFragment = new EmbeddableDetailFragment();
            embeddedGroupDetailFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(getFragmentContainerId(), embeddedGroupDetailFragment, EmbeddableDetailFragment.class.getSimpleName());
            transaction.addToBackStack(EmbeddableDetailFragment.class.getName());
            transaction.commit();

            // Reveals the header's right-side items while the form is open. initHeader and
            // onBackPressed hide them again.
            headerMenu.getRightItemContainer().setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }


    private void onEmbeddableObjectSelected(EmbeddedObjectItem embeddedObjectItem) {
        // Hides the search bar while the form is shown. onBackPressed brings it back.
        embeddableSwitcher.setDisplayedChild(1); // Form fl
        searchToolbar.setVisibility(View.GONE);

        navigateToEmbeddedGroupDetailFragment(embeddedObjectItem.getId(), entityObjectId, entityEmbed, entity);
    }

    @Override
    protected void initHeader() {
        headerMenu = findViewById(R.id.header_menu);
        headerMenu.setTitle(getString(R.string.search_field_hint));

        // Only back and save clicks are acted on. Save reaches the form only when the container
        // holds an EmbeddableDetailFragment.
        headerMenu.config(HeaderMenu.Config_BackAndDoneAndClear, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.header_back) {
                    onBackPressed();
                }

                if (v.getId() == R.id.header_save) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());

                    if (fragment instanceof EmbeddableDetailFragment) {
                        ((EmbeddableDetailFragment) fragment).submit();
                    }
                }
            }
        });

        // Right-side items start hidden until a detail fragment is opened.
        headerMenu.getRightItemContainer().setVisibility(View.GONE);
    }

    @Override
    public HeaderMenu getHeader() {
        return headerMenu;
    }

    @Override
    public void onBackPressed() {
        headerMenu.getRightItemContainer().setVisibility(View.GONE);

        // With the form showing, back removes the fragment at once, and requireNonNull throws if
        // the container is empty. It does not pop the back stack.
        if (embeddableSwitcher.getDisplayedChild() == 1) {
            // Go to embedded obejcts list
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(Objects.requireNonNull(fragmentManager.findFragmentById(getFragmentContainerId())));
            transaction.commitNowAllowingStateLoss();

            if (embedObjectIsList) {
                // I don't need to show the list (which I never shown).
                // So I just close this activity
                super.onBackPressed();
                return;
            }

            // For a searchable embed, return to the list and bring back the search bar.
            embeddableSwitcher.setDisplayedChild(0); // List fl
            searchToolbar.setVisibility(View.VISIBLE);

            return;
        }

        super.onBackPressed();
    }

    /**
     * Overridden with an empty body, so navigateTo calls on this activity have no effect.
     */
    @Override
    public <B extends Fragment> void navigateTo(Class<B> _class, boolean canNavigateBack, boolean doAnimate, boolean removeAll, Bundle bundle) {
    }

    /**
     * Title is the action text, a space and the base entity's name. If the lookup throws, the name
     * stays empty and the title ends with a space.
     */
    private void setHeaderTitle(String action) {
        String entityName = "";

        try {
            entityName = EntityManager.getEntity(entityEmbed.getBaseEntityId()).getName();
        } catch (Exception ignored) {
        }

        headerMenu.setTitle(action + " " + entityName);
    }

    private void showScanItemNotFound(boolean barcodeSearchWasUsed) {
        // An open dialog is left alone, so repeated empty results show only one.
        if (itemNotFound != null && itemNotFound.isShowing()) {
            return;
        }

        itemNotFound = DialogFactory.showScanItemNotFound(this, barcodeSearchWasUsed, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Negative clears all filter state and the search box, then reloads unfiltered.
                // Positive reopens the scanner only if a barcode search led here, and otherwise
                // just closes.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    itemNotFound = null;

                    barcode = null;
                    search = null;
                    offset = 0;

                    searchFieldsEdittext.setText("");
                    searchFieldsEdittext.clearFocus();

                    refreshEmbeddedObjects();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    itemNotFound = null;

                    if (barcodeSearchWasUsed) {
                        embeddableSwitcher.setDisplayedChild(2); // Scan fl
                        resumeFrameSource();
                        isScannerVisible = true;
                    }
                }
            }
        });
    }

    /**
     * Same query as loadEmbeddedObjects, but an empty filtered result clears the filters and runs
     * loadEmbeddedObjects unfiltered. The dialog calls it after clearing filters, so there the
     * check at the empty-filter test returns and the unfiltered list is shown.
     */
    private void refreshEmbeddedObjects() {
        pauseFrameSource();
        embeddableSwitcher.setDisplayedChild(0); // List fl
        isScannerVisible = false;

        EmbeddedObjectPresenter.searchEmbeddableObjects(
                this,
                entityObjectId,
                entityEmbed.getId(),
                offset,
                limit,
                null,
                search,
                barcode,
                new CommonPresenter.OnLoadEmbeddedObjectsCallback() {
                    @Override
                    public void onLoadDone(EmbeddedObject result) {
                        embeddedObject = result;
                        adapter.update(new ArrayList<>(result.getEmbeddableObjects()));

                        if (!result.getEmbeddableObjects().isEmpty()) {
                            return;
                        }

                        if (TextUtils.isEmpty(search) && TextUtils.isEmpty(barcode)) {
                            return;
                        }

                        barcode = null;
                        search = null;
                        offset = 0;

                        searchFieldsEdittext.setText("");
                        searchFieldsEdittext.clearFocus();

                        loadEmbeddedObjects();
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    protected void onResult(String barcode) {
        this.search = null;
        this.barcode = barcode;
        this.offset = 0;

        searchToolbar.setVisibility(View.VISIBLE);
        pauseFrameSource();

        loadEmbeddedObjects();
    }
}
