/*
 * Shows one sort-and-filter widget per entity and saves the user's choices as per-entity filters
 * in persistent storage. init builds the widgets from EntityManager.getAllEntities(), each
 * preloaded from the value stored under the entity id plus "_fieldvalues". The header save button
 * calls saveFilters, which rewrites those values and the comma-joined list of filtered entity ids.
 * Widgets use this fragment as their value picker: showValuePicker keeps the widget's callback and
 * opens the entity chooser list. The choice comes back as an EventBus event on the main thread and
 * is handed to that callback, so the fragment stays registered from onCreate until onDestroy.
 */
package com.drarovo.ui.filter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.audit.fragments.AuditChooseEntityListFragment;
import com.drarovo.ui.filter.widgets.ListSortOptionWidget;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.utils.PersistentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AdvancedFilterOptionsFragment extends BaseFragment implements IValuePicker, IIntentChooser {

    private static final String TAG = "AdvancedFilterOptionsFragment";

    private LinearLayout filterWidgetContainer;
    private IValueSetCallback callBack;

    /**
     * Builds the widget for one entity and appends it to the container, so widgets appear in the
     * order getAllEntities returns the entities. Every stored value is read under the key entity
     * id plus "_fieldvalues", the same key saveFilters writes. For entity "12" that key is
     * "12_fieldvalues".
     */
    private void addEntityFilterWidgetToContainer(Entity entity) {
        ListSortOptionWidget listSort = new ListSortOptionWidget(getActivity(), entity.getId());
        listSort.setValuePicker(this);
        listSort.setEntity(entity);
        listSort.setTitle(entity.getName());
        // Offered fields come in EntityManager's filter order, each mapped from field key to
        // display name.
        listSort.setAvailableFields(getFieldsNamesAndKeys(EntityManager.getOrderedListFieldsForFilter(
                entity.getId()), entity.getId()));
        // The selected fields are rebuilt from the same stored filter string that supplies the
        // values below, so a field counts as selected when it has a stored value.
        listSort.setSelectedFields(Utils.stringToMap(PersistentUtil.getAssetListFilter(getActivity(),
                entity.getId() + "_fieldvalues")));

        String filters = PersistentUtil.getAssetListFilter(getActivity(), entity.getId() + "_fieldvalues");
        String filtersDetails = PersistentUtil.getAssetListDetailFilter(getActivity(), entity.getId() +
                "_fieldvalues");
        // Values and their UI details are loaded only when a filter is stored; with null or "" the
        // widget keeps its defaults.
        if (filters != null && !filters.isEmpty()) {
            listSort.setFieldValues(Utils.stringToMap(filters), Utils.stringToMap(filtersDetails));
        }
        filterWidgetContainer.addView(listSort);
    }

    /**
     * Maps each field key to its display name, keeping the order of listFields because the map is
     * a LinkedHashMap. A key that appears twice keeps its first position and takes the later name.
     */
    private LinkedHashMap<String, String> getFieldsNamesAndKeys(List<String> listFields, String entityId) {
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        for (String fieldKey : listFields) {
            fields.put(fieldKey, EntityManager.getFieldName(entityId, fieldKey));
        }
        return fields;
    }

    /**
     * The container must be bound before widgets are added, because
     * addEntityFilterWidgetToContainer appends to it.
     */
    private void init(View view) {
        filterWidgetContainer = (LinearLayout) view.findViewById(R.id.filter_widget_container);

        try {
            List<Entity> entities = EntityManager.getAllEntities();
            for (Entity entity : entities) {
                addEntityFilterWidgetToContainer(entity);
            }
        } catch (Exception e) {
            LogService.err(this.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * The stored filter of every entity with a widget is wiped first, so such an entity without
     * values ends up with no stored filter. An entity without a widget keeps its stored filter and
     * stays listed if it has one. The entity list is then rebuilt as ids joined by commas, e.g.
     * "12,15".
     */
    private void saveFilters() {

        StringBuilder selectedEntities = new StringBuilder();

        //cleanup filters
        try {
            // Ids are stored as strings so they can be compared with entity.getId() in the loop
            // below.
            HashSet<String> widgetEntityIds = new HashSet<String>();
            for (int i = 0; i < filterWidgetContainer.getChildCount(); i++) {
                widgetEntityIds.add(String.valueOf(((ListSortOptionWidget) filterWidgetContainer
                        .getChildAt(i)).getEntityId()));
            }
            for (Entity entity : EntityManager.getAllEntities()) {
                if (!widgetEntityIds.contains(entity.getId())) {
                    String kept = PersistentUtil.getAssetListFilter(getActivity(), entity.getId() +
                            "_fieldvalues");
                    if (kept != null && !kept.isEmpty()) {
                        if (selectedEntities.length() != 0) {
                            selectedEntities.append(",");
                        }
                        selectedEntities.append(entity.getId());
                    }
                    continue;
                }
                // Both the filter and its UI detail are wiped here, so the widget pass below
                // decides from scratch what is stored for this entity.
                PersistentUtil.removeAssetListFilter(getActivity(), entity.getId() + "_fieldvalues");
                PersistentUtil.removeAssetListFilterDetail(getActivity(), entity.getId() + "_fieldvalues");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each child is cast to ListSortOptionWidget, which holds because init adds nothing else
        // to the container.
        for (int i = 0; i < filterWidgetContainer.getChildCount(); i++) {
            ListSortOptionWidget listSortView = (ListSortOptionWidget) filterWidgetContainer.getChildAt(i);
            HashMap<String, String> fieldValuesAsString = (HashMap<String, String>) listSortView
                    .getFieldValuesAsString(false);
            HashMap<String, String> fieldUIValuesAsString = (HashMap<String, String>) listSortView
                    .getFieldUiValuesAsString();
            // An entity is listed once its widget has any UI value. Its filter is written only
            // when the raw values are also non-empty; otherwise it is listed with nothing stored,
            // because the cleanup above already removed its old filter.
            if (fieldUIValuesAsString != null && fieldUIValuesAsString.size() != 0) {
                if (selectedEntities.length() != 0) {
                    selectedEntities.append(",");
                }
                selectedEntities.append(listSortView.getEntityId());
                if (fieldValuesAsString != null && !fieldValuesAsString.isEmpty()) {

                    PersistentUtil.setAssetListFilter(getActivity(), listSortView.getEntityId() +
                            "_fieldvalues", Utils.mapToString(fieldValuesAsString));
                    PersistentUtil.setAssetListFilterDetail(getActivity(), listSortView.getEntityId() +
                            "_fieldvalues", Utils.mapToString(fieldUIValuesAsString));
                }
            } else {
                PersistentUtil.removeAssetListFilter(getActivity(), listSortView.getEntityId() +
                        "_fieldvalues");
                PersistentUtil.removeAssetListFilterDetail(getActivity(), listSortView.getEntityId() +
                        "_fieldvalues");
            }
        }

        // Written after both passes, so the list holds kept entities first, then widget entities
        // in container order; with no filters at all it is an empty string.
        PersistentUtil.setAssetFilterListEntities(getActivity(), selectedEntities.toString());

        MyToast.show(getContext(), getString(R.string.filters_saved), Toast.LENGTH_SHORT);
    }

    /**
     * This fragment is passed with the header configuration, and its onClick handles the header
     * ids. onFragmentResume calls this each time, so the header is set again whenever the fragment
     * comes back into view.
     */
    private void setHeaderType() {
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndSave, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string
                .advance_filter));
    }

    @Override
    public void onClick(View v) {
        // Home and menu both toggle the sliding menu; save is the only path that persists the
        // filters.
        switch (v.getId()) {
            case R.id.header_home:
            case R.id.header_menu:
                ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
                break;
            case R.id.header_save:
                saveFilters();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription alive while the
        // chooser fragment is on screen, so its result can reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advanced_filter_options_fragment, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread and passed straight to the callback that showValuePicker stored
     * last.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuditChooseEntityListFragment.ReferencedEntityObject referencedEntityObject) {
        callBack.setValue(referencedEntityObject.entityObject);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setHeaderType();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The footer menu is hidden each time the fragment starts.
        fragmentNavigator.setFooterMenuVisibility(false);
    }

    @Override
    public void showValuePicker(IFieldEntity fieldEntity, String entityId, IFieldValue fieldValue,
                                HashMap<String, String> params, boolean multi, IValueSetCallback callBack) {
        try {
            // The callback is stored before navigating, so the chooser's answer reaches the widget
            // that asked; a later request replaces it even if that navigation fails.
            this.callBack = callBack;

            Bundle bundle = new Bundle();
            bundle.putBoolean("CHOOSING_MODE", true);

            // A single choice passes the current value as a string, "" when there is none. A
            // multiple choice passes the current list of EntityObject, or a new empty list.
            if (!multi) {
                if (fieldValue != null && fieldValue.getValue() != null) {
                    bundle.putString("CHOOSE_ENTITY_SELECTED",
                            fieldValue.getValue().toString());
                } else {
                    bundle.putString("CHOOSE_ENTITY_SELECTED", "");
                }
            } else {
                ArrayList<EntityObject> values = new ArrayList<EntityObject>();
                if (fieldValue != null && fieldValue.getValue() != null) {
                    values = (ArrayList<EntityObject>) fieldValue.getValue();
                }
                bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED",
                        values);
            }

            // The field id is passed only for filtered fields, so an unfiltered field opens the
            // chooser without it.
            if (fieldEntity.getIsFiltered()) {
                bundle.putString("LIST_FOR_FIELD", fieldEntity.getId());
            }
            bundle.putString("entity", entityId);
            fragmentNavigator.navigateTo(AuditChooseEntityListFragment.class, true, true, false,
                    bundle);

        } catch (Exception e) {
            // Only the message is logged, and the user sees nothing when the chooser cannot be
            // opened.
            LogService.err(TAG, "Problem occured while trying to navigate to list fragment " +
                    e.getMessage());
        }
    }

    /**
     * The field type and key are not read; the scanner gets the callback directly, unlike
     * showValuePicker, which stores it.
     */
    @Override
    public void startIntent(String fieldType, String fieldKey, IValueSetCallback callback) {
        ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> listObjects) {
        // Lists arriving before any value picker was shown are dropped, because callBack is still
        // null.
        if (callBack != null)
            callBack.setValue(listObjects);
    }
}
