/*
 * Shows a single-choice list of entity objects and returns the one the user taps. The list comes
 * from the "ENTITY_OBJECTS" argument when present. Otherwise it is fetched through
 * EntityObjectPresenter for the "ENTITY_ID" argument, and when neither exists a toast is shown and
 * the screen goes back. The object matching "ENTITY_OBJECT_ID" is preselected. A tap pops back and
 * then posts the tapped EntityObject on the default EventBus.
 */
package com.drarovo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.MultiChoiceListAdapter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.widgets.HeaderMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseEntityObjectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String CATEGORY_ID = "entityId";
    private ListView mListView;
    private String entityId;
    /**
     * Id of the object to preselect; null means no preselection.
     */
    private String entityObjectId;

    public ChooseEntityObjectFragment() {
    }

    /**
     * Uses default search params and passes null as the fourth argument. Results arrive through
     * onLoadDone, and onError leaves the list without an adapter.
     */
    private void executeSearchEntityObjectForEntityId() {
        EntityObjectsParams entityObjectsParams = new EntityObjectsParams();
        EntityObjectPresenter.getEntityObjects(getContext(), entityId, entityObjectsParams, null,
                new CommonPresenter.OnLoadEntityObjectsCallback() {
                    @Override
                    public void onLoadDone(List<EntityObject> result, boolean fullSearch) {
                        populateWithEntityObjects(result);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    private void handleBackOrCancel() {
        ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
    }

    /**
     * Called from onCreateView. The choice mode is set before any population so that
     * setItemChecked in preselectEntityObject takes effect. A passed-in list takes precedence over
     * fetching.
     */
    private void init(View v) {
        mListView = v.findViewById(R.id.fields_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        entityId = getArguments().getString("ENTITY_ID");         //entity id
        entityObjectId = getArguments().getString("ENTITY_OBJECT_ID"); //preselect value
        List<EntityObject> entityObjects = (List<EntityObject>) getArguments().getSerializable("ENTITY_OBJECTS");
        if (entityObjects != null) {
            populateWithEntityObjects(entityObjects);
        } else {
            // A null or empty entity id is treated the same way: there is nothing to fetch.
            if (entityId != null && !entityId.isEmpty()) {
                executeSearchEntityObjectForEntityId();
            } else {
                Toast.makeText(getActivity(), "Entity not present.", Toast.LENGTH_LONG).show();
                handleBackOrCancel();
            }
        }
        // Set in every branch, including the one that has already navigated back.
        mListView.setOnItemClickListener(this);
    }

    /**
     * The model's selected flag uses exact equals, while preselectEntityObject ignores case. For
     * example, with an id of "AB12" and an object id of "ab12", the model flag is false, yet the
     * row still ends up checked.
     */
    private void populateWithEntityObjects(List<EntityObject> result) {
        List<MultiChoiceListAdapter.MultiChoiceModel> eoItems = new ArrayList<>();
        for (EntityObject entityObject : result) {
            MultiChoiceListAdapter.MultiChoiceModel entityObjectItem = new MultiChoiceListAdapter.MultiChoiceModel(entityObject.getId(), entityObject
                    .getDisplayName(), entityObject, entityObjectId != null && entityObjectId.equals(entityObject.getId()));
            eoItems.add(entityObjectItem);
        }
        MultiChoiceListAdapter adapter = new MultiChoiceListAdapter(getActivity(), eoItems, false, true);
        mListView.setAdapter(adapter);
        preselectEntityObject(entityObjectId);
    }

    /**
     * Checks the first row whose id matches and scrolls it into view with setSelection. A null id
     * or no match changes nothing.
     */
    private void preselectEntityObject(final String entityObjectId) {
        if (entityObjectId != null) {
            MultiChoiceListAdapter adapter = (MultiChoiceListAdapter) mListView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getId().equalsIgnoreCase(entityObjectId)) {
                    mListView.setItemChecked(i, true);
                    mListView.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Back is handled here, and every click, Back included, is then also passed to
     * BaseFragment.onClick.
     */
    @Override
    public void onClick(View btnView) {
        switch (btnView.getId()) {
            case R.id.header_back:
                handleBackOrCancel();
                break;
        }

        super.onClick(btnView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.choose_entity_fields_layout, container, false);
        init(v);
        return v;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.attach_choose_fields));
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        fragmentNavigator.setFooterMenuVisibility(false);
    }

    /**
     * The header offers only Back, so a tap is the confirmation. Navigation back happens first,
     * and the post follows only when the row carries a tag, which is the EntityObject stored in
     * populateWithEntityObjects.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MultiChoiceListAdapter adapter = (MultiChoiceListAdapter) mListView.getAdapter();
        MultiChoiceListAdapter.MultiChoiceModel choice = adapter.getItem(i);
        handleBackOrCancel();
        if (choice != null && choice.getTag() != null) {
            EntityObject selectedEntityOject = (EntityObject) choice.getTag();
            EventBus.getDefault().post(selectedEntityOject);
        }
    }
}
