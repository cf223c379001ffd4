/*
 * Shows a searchable, paged list of the objects embedded in one entity object under one embed
 * type, and lets the user either open a search screen to add more or pick several rows for a group
 * action or deletion. newInstance packs the entity, object, embed and parent id into arguments,
 * and onCreate reads them back. onCreateView then wires the search field, the scroll listener, the
 * adapter and the floating button. onFragmentResume loads the first data. Both loaders hand their
 * results to the adapter and read the shared offset field, which a new search resets to 0 and the
 * scroll listener moves forward. Selection changes from the adapter switch the floating button
 * between add mode and action mode through its tag, and the action dialog then leads to deletion
 * through the presenter or to the group action screen.
 */
package com.drarovo.fragments.embedded;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.base.SlidingActivity;
import com.drarovo.activities.embedded.EmbeddableSearchActivity;
import com.drarovo.activities.searchFilter.EndlessScrollListenerFilter;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.GroupActionItemsListFragment;
import com.drarovo.fragments.common.GeneralDetailFragment;
import com.drarovo.fragments.embedded.adapters.EmbeddedGroupListAdapter;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EmbeddedObjectPresenter;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.EmbeddedObjectItem;
import com.drarovo.sdk.data.dto.EmbeddedObjectsBaseEntity;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.edittext.ClearableEditText;
import com.drarovo.ui.widgets.edittext.LazyClearableEditText;
import com.drarovo.utils.DialogFactory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmbeddedGroupListFragment extends GeneralDetailFragment
{
    /**
     * Argument key for the id of the containing pager page; it is private, so only newInstance and
     * onCreate use it.
     */
    private static final String PARENT_FRAGMENT_ID = "PARENT_FRAGMENT_ID";
    public static final String ENTITY_EMBED_KEY = "entity_embed";
    /**
     * Page size, used both as the request limit and as the page step of the endless scroll
     * listener.
     */
    private final int limit = 20;
    /**
     * Sent as the properties of both Mixpanel group events; no entries are put into it in this
     * class.
     */
    private final HashMap<String, String> mixPanelParams = new HashMap<>();

    /**
     * Start index of the next request; both loaders read it, so whichever call sets it last
     * decides the page that the next load fetches.
     */
    private int offset = 0;
    /**
     * Stays -1 when no parent page id was given, and row taps only navigate when it is 0 or more.
     */
    private int parentFragmentId = -1;
    private Entity entity;
    private EntityObject entityObj;
    private EntityEmbed entityEmbed;
    private EmbeddedGroupListAdapter adapter;
    private AppCompatTextView nrOfSelectedItems;
    private TextView selectAllTv;

    Bundle actionBundle = new Bundle();
    private boolean actionsFromWebRunning = false;

    /**
     * Keys here must match the reads in onCreate; the "entity_object" and "entity" keys are
     * literals rather than constants.
     */
    public static EmbeddedGroupListFragment newInstance(int parentFragmentId, Entity entity, EntityObject entityObject, EntityEmbed entityEmbed)
    {
        EmbeddedGroupListFragment fragment = new EmbeddedGroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ENTITY_EMBED_KEY, entityEmbed);
        bundle.putInt(PARENT_FRAGMENT_ID, parentFragmentId);
        bundle.putSerializable("entity_object", entityObject);
        bundle.putSerializable("entity", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance, since getArguments is
        // dereferenced directly.
        entity = (Entity) getArguments().getSerializable("entity");
        entityObj = (EntityObject) getArguments().getSerializable("entity_object");
        entityEmbed = (EntityEmbed) getArguments().getSerializable(ENTITY_EMBED_KEY);
        parentFragmentId = getArguments().getInt(PARENT_FRAGMENT_ID, -1);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.embedded_group_detail_fragment, container, false);
        RecyclerView entity_list = (RecyclerView) rootView.findViewById(R.id.embedded_group_list);
        nrOfSelectedItems = rootView.findViewById(R.id.nr_of_selected_items);
        ClearableEditText searchField = (LazyClearableEditText) rootView.findViewById(R.id.embedded_search);
        FloatingActionButton floatingActionButton = rootView.findViewById(R.id.embedded_group_float);
        // For locked or archived objects the footer and button are hidden and selectAllTv is never
        // assigned, so every later use of selectAllTv is guarded by this same check or lies behind
        // the button.
        if (entityObj.isLockedOrArchived())
        {
            rootView.findViewById(R.id.bottom_footer).setVisibility(View.GONE);
            floatingActionButton.hide();
        } else
        {
            selectAllTv = (TextView) rootView.findViewById(R.id.select_all);
            selectAllTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag records whether everything is currently selected; null on the first
                    // click counts as not selected.
                    Boolean tag = (Boolean) v.getTag();
                    adapter.selectAll(tag == null || !tag);
                    v.setTag((tag == null || !tag));
                    // The text is chosen from the old tag: null or false becomes true and shows
                    // "unselect all", while true becomes false and shows "select all".
                    selectAllTv.setText(tag != null && tag ? R.string.select_all : R.string.unselect_all);
                }
            });

            floatingActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag is set by onItemsSelected: "APPLY ACTION" while at least one row is
                    // selected, otherwise "ADD" or null before any selection event.
                    if (v.getTag() != null && v.getTag().toString().equals("APPLY ACTION"))
                    {
                        // Selected rows are copied into new EmbeddedObject instances, so later
                        // changes to the adapter's selection do not alter this list.
                        List<EmbeddedObject> selectedItems = convertToEmbeddedObjects(adapter.getSelectedItems());
                        chooseGroupActionType(selectedItems);
                    } else
                    {
                        if (entityEmbed != null)
                        {
                            Intent screen = new Intent(getActivity(), EmbeddableSearchActivity.class);
                            screen.putExtra("ENTITY_OBJECT_ID", entityObj.getId());
                            screen.putExtra("entity", entity);
                            screen.putExtra("ENTITY_EMBED", entityEmbed);
                            startActivity(screen);
                        } else
                        {
                            MyToast.show(getActivity(), "Embeddable Entity Type not exists.", Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
        searchField.setListener(new ClearableEditText.CustomTextChangedListener()
        {
            @Override
            public void performSearch(String text)
            {
                // An empty query does nothing here, because clearing is handled by didClearText; a
                // new query restarts at offset 0 so the results begin at their first page.
                if (!TextUtils.isEmpty(text))
                {
                    offset = 0;
                    paginateEmbeddedObjects(entityObj.getId(), entityEmbed.getId(), text);
                }
            }


            @Override
            public void didClearText()
            {
                // Reloads without a query, but at whatever offset was last stored.
                loadEmbeddedObjects(entityObj.getId(), entityEmbed.getId(), null, null);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        entity_list.setLayoutManager(layoutManager);
        entity_list.setItemAnimator(new DefaultItemAnimator());
        entity_list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The adapter gets the counter view to keep updated and the embed's embedded-list flag; it
        // reports selection size and row taps back through this listener.
        adapter = new EmbeddedGroupListAdapter(new ArrayList<EmbeddedObjectItem>(), nrOfSelectedItems, entityEmbed.getEmbeddedList(), new EmbeddedGroupListAdapter.ItemsSelectListener()
        {
            @Override
            public void onItemsSelected(int size)
            {
                if (!entityObj.isLockedOrArchived())
                {
                    // Any selection switches the button to action mode, and an empty selection
                    // switches it back to add mode.
                    if (size > 0)
                    {
                        floatingActionButton.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                        floatingActionButton.setTag("APPLY ACTION");
                    } else
                    {
                        floatingActionButton.setImageResource(R.drawable.ic_add_white_48dp);
                        floatingActionButton.setTag("ADD");
                    }
                    // Keeps the select-all toggle in step with manual selection: with one or more
                    // rows picked, the next toggle click deselects all.
                    selectAllTv.setText(size > 0 ? R.string.unselect_all : R.string.select_all);
                    selectAllTv.setTag(size > 0 ? true : false);
                }
            }

            @Override
            public void onItemClicked(EmbeddedObjectItem item)
            {
                if (parentFragmentId > -1)
                {
                    // Opens the detail of the tapped row inside the containing page, passing the
                    // archive state so that page can react to it.
                    EmbeddedGroupDetailContainerFragment.navigateToEmbeddedGroupDetailFragment(getActivity(), entityObj.isArchived(),
                            parentFragmentId, item.getId(), entityObj.getId(), entityEmbed, entity);
                }
            }
        });

        entity_list.setAdapter(adapter);

        entity_list.addOnScrollListener(new EndlessScrollListenerFilter(layoutManager, limit)
        {
            @Override
            public void onLoadMore(int offset)
            {
                // Store the requested offset so the next page is asked for, with the search text
                // while the search field holds one.
                EmbeddedGroupListFragment.this.offset = offset;
                // The search text decides the request type, so scrolling through search results
                // keeps the query.
                if (TextUtils.isEmpty(searchField.getText()))
                {
                    loadEmbeddedObjects(entityObj.getId(), entityEmbed.getId(), null, null);
                } else
                {
                    paginateEmbeddedObjects(entityObj.getId(), entityEmbed.getId(), searchField.getText().toString());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName());
        // Reloads on each resume using the current offset, which is still 0 unless a search or
        // scroll has changed it.
        loadEmbeddedObjects(entityObj.getId(), entityEmbed.getId(), null, null);
        refreshHeaderConfig();
    }

    /**
     * Returns "" after logging when the session is invalid, so the header still gets a value.
     */
    private String getScreenName()
    {
        try
        {
            return EntityManager.getEntityNameById(entity.getId());
        } catch (InvalidUserSessionException e)
        {
            LogService.err("PermissionFragment", "--- there was a problem retrieving the entity name");
        }
        return "";
    }

    private void paginateEmbeddedObjects(String entityObjectId, String entityEmbedId, String queryText)
    {
        // The limit comes before the offset here, while getEmbeddedEntityObjects takes the offset
        // first.
        EmbeddedObjectPresenter.paginateEmbeddedObjects(getActivity(), entityObjectId, entityEmbedId, queryText, limit, offset,
                new CommonPresenter.OnLoadEmbeddedObjectsCallback()
                {
                    @Override
                    public void onLoadDone(EmbeddedObject data)
                    {
                        adapter.update(data.getEmbeddedObjects());
                    }

                    // Failures are ignored, so the adapter keeps its current rows.
                    @Override
                    public void onError()
                    {

                    }
                });
    }

    private void loadEmbeddedObjects(String objectId, String embeddId, String query, Map<String, String> filter)
    {
        EmbeddedObjectPresenter.getEmbeddedEntityObjects(getActivity(), objectId, embeddId, offset, limit, query, filter
                , new CommonPresenter.OnLoadEmbeddedObjectsCallback()
                {
                    @Override
                    public void onLoadDone(EmbeddedObject data)
                    {
                        adapter.update(data.getEmbeddedObjects());
                    }

                    @Override
                    public void onError()
                    {

                    }
                });
    }

    @Override
    public void onUpdate(Bundle data)
    {
        super.onUpdate(data);
        // Defaults to 0 when absent, so the warning appears only when the flag is set and more
        // than one record was created, for example 2.
        int nr_of_created_ent_obj = data.getInt("NR_OF_ENTITY_OBJECTS", 0);
        if (data.getBoolean("IS_PRESENT_NumericCreateRecordsField") && nr_of_created_ent_obj > 1)
        {
            DialogFactory.showInfo(getActivity(), "Warning", getResources().getString(R.string.records_not_created_on_multiple));
        }
    }

    @Override
    protected void onLocationChanged(Location location)
    {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideLoadingProgress();
            }
        }, 2000);
    }

    private void hideLoadingProgress()
    {

    }

    private void setActionList(List<GsonGroupActionItem> data)
    {

    }

    private void chooseGroupActionType(final List<EmbeddedObject> selectedObjects)
    {
        // Option order decides the index handled below: for an embedded list only "Delete" exists,
        // at index 0; otherwise index 0 is apply and index 1 is delete.
        String[] chooseActionType = entityEmbed.getEmbeddedList() ? new String[]{"Delete Selected " + entityEmbed.getLabel()} :
                new String[]{"Apply embedded Group Actions", "Delete Selected " + entityEmbed.getLabel()};
        AlertDialog.Builder chooseActionTypeAlertDialog = new AlertDialog.Builder(getActivity());
        chooseActionTypeAlertDialog.setTitle(getActivity().getString(R.string.select_option)).setItems(chooseActionType, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Clearing the selection here does not affect selectedObjects, which was already
                // built as new objects in a new list.
                resetItemsSelection();
                // Because && binds tighter than ||, this reads which == 1 || (which == 0 &&
                // embedded list). On a non-embedded list, index 0 goes to group actions and index
                // 1 to delete; on an embedded list, its single index 0 goes to delete.
                if (which == 1 || which == 0 && entityEmbed.getEmbeddedList())
                {
                    MixpanelHelper.sendEvent(getActivity(), "Group : Delete selected entities”", mixPanelParams);
                    // A fresh copy is passed on, leaving the dialog's captured list unchanged.
                    callDeleteMultipleEntityObjs(new ArrayList<>(selectedObjects));
                } else
                {
                    MixpanelHelper.sendEvent(getActivity(), "Group : Apply group actions”", mixPanelParams);
                    Bundle bundle = new Bundle();
                    // The group action screen gets the chosen objects, ACTION_TYPE false, the
                    // embed id and, when known, the parent object id.
                    bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", new ArrayList<>(selectedObjects));
                    bundle.putBoolean("ACTION_TYPE", false);
                    bundle.putString("ENTITY_EMBED_ID", entityEmbed.getId());
                    if (entityObj != null)
                    {
                        bundle.putString("PARENT_OBJECT_ID", entityObj.getId());
                    }
                    fragmentNavigator.navigateTo(GroupActionItemsListFragment.class, true, true, true, bundle);
                }
            }
        });

        chooseActionTypeAlertDialog.create().show();
    }

    /**
     * Builds one EmbeddedObject per item, in the same order, stamping each with this fragment's
     * embed id, parent object id and base entity; the base entity's second argument is left null.
     * An empty input gives an empty list.
     */
    private ArrayList<EmbeddedObject> convertToEmbeddedObjects(ArrayList<EmbeddedObjectItem> objectItems)
    {
        ArrayList<EmbeddedObject> embeddedObjects = new ArrayList<>();
        for (EmbeddedObjectItem item : objectItems)
        {
            EmbeddedObject embeddedObject = new EmbeddedObject();
            embeddedObject.setEmbeddedObjectId(item.getId());
            embeddedObject.setDisplayName(item.getDisplayName());
            embeddedObject.setEntityEmbedId(entityEmbed.getId());
            embeddedObject.setEntityObjectId(entityObj.getId());
            embeddedObject.setBaseEntity(new EmbeddedObjectsBaseEntity(entityEmbed.getBaseEntityId(), null));
            embeddedObject.setDisplayNameSecondary(item.getDisplayWithSecondary());
            embeddedObjects.add(embeddedObject);
        }
        return embeddedObjects;
    }

    private void callDeleteMultipleEntityObjs(final ArrayList<EmbeddedObject> selectedEntObjs)
    {
        // Only the ids are sent to the delete call, in selection order.
        final List<String> ids = new ArrayList<>();
        for (int i = 0; i < selectedEntObjs.size(); i++)
        {
            ids.add(selectedEntObjs.get(i).getEmbeddedObjectId());
        }

        // A null RequireCommentOnDelete is treated as false; when it is true, deletion waits until
        // the user submits a comment in the dialog, and otherwise it runs at once with a null
        // comment.
        if (entity != null && entity.getRequireCommentOnDelete() != null && entity.getRequireCommentOnDelete())
        {
            DialogFactory.showDeleteCommentDialogue(getActivity(), new DialogFactory.OnCommentSubmit()
            {
                @Override
                public void onCommentSubmit(String commentText)
                {
                    // The fragment itself is handed to the presenter along with the parent object
                    // id, the embed id and the selected ids.
                    EmbeddedObjectPresenter
                            .callDeleteEntityEmbedWS(EmbeddedGroupListFragment.this, entityObj.getId(), entityEmbed.getId(), ids, commentText);
                }
            });
        } else
        {
            EmbeddedObjectPresenter
                    .callDeleteEntityEmbedWS(EmbeddedGroupListFragment.this, entityObj.getId(), entityEmbed.getId(), ids, null);
        }
    }

    @Override
    protected void onConnected(Bundle connectionHint)
    {
    }

    /**
     * Clears the adapter selection and puts the toggle and the "0 selected" counter back to their
     * start state; it assumes selectAllTv was assigned, which holds only for unlocked objects.
     */
    private void resetItemsSelection()
    {
        adapter.selectAll(false);
        selectAllTv.setTag(false);
        selectAllTv.setText(R.string.select_all);
        nrOfSelectedItems.setText(getResources().getString(R.string.nr_of_items_selected, "0"));
    }

    protected void refreshHeaderConfig()
    {
        // Does nothing while the page is not visible or before a navigator is attached.
        if (getUserVisibleHint() && fragmentNavigator != null)
        {
            // When EmbeddedDetailFragment reports its first tab hidden, this page sets a back-only
            // header with itself as the handler.
            if (EmbeddedDetailFragment.isFirstTabHidden())
            {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (getActivity() instanceof SlidingActivity && ((SlidingActivity) getActivity()).getActionMenuCurrentFragment() != null)
            {
                ((SlidingActivity) getActivity()).getActionMenuCurrentFragment().equals(this.getClass().getSimpleName());
            }
            // Each time this tab becomes visible, the header is updated for it.
            refreshHeaderConfig();
        }
    }
}
