/*
 * Shows the fields of one entity that the user may edit, minus eight excluded field types, as a
 * multi-choice list, and posts the ticked Field objects in an EventMessage on the default EventBus
 * before going back. The arguments are read once in onCreateView, and the list is rebuilt from
 * EntityManager on every onFragmentResume. Fields whose id matches one in the "ENTITY_FIELDS"
 * argument start ticked. The header's Done button collects and posts the ticks; Back leaves
 * without posting anything.
 */
package com.drarovo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.lists.adapters.AuditEntityFieldsChooser;
import com.drarovo.lists.adapters.MultiChoiceListAdapter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseEntityFieldsFragment extends BaseFragment {

    public static final String CATEGORY_ID = "entityId";
    public static final String ENTITY_KEY = "ENTITY_KEY";
    public static final String ENTITY_ID_KEY = "ENTITY_ID";
    private ListView mListView;
    private String entityId;
    private String entityKey;
    /**
     * Fields handed in by the caller, used only to pre-tick rows; null means nothing starts
     * ticked.
     */
    private ArrayList<Field> selectedEntityFields;

    public ChooseEntityFieldsFragment() {
    }

    /**
     * Linear scan by id with equals, so a field counts as selected when any passed field shares
     * its id, even if the two are different objects.
     */
    private boolean checkIfPreviouslyWasSelected(Field field) {
        if (selectedEntityFields != null) {
            for (Field f : selectedEntityFields) {
                if (f.getId().equals(field.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fields that fail this check are not listed at all, so they can never be posted.
     */
    private boolean fieldHasEditPermission(Field field) {
        return PermissionUtil.isEntityFieldEditable(entityKey, field.getKey());
    }

    private void handleBackOrCancel() {
        getActivity().onBackPressed();
    }

    /**
     * Must run before onFragmentResume, because populateWithEntityFields relies on mListView,
     * entityId and entityKey. The arguments bundle is read without a null check, so the caller
     * must always set it.
     */
    private void init(View v) {
        mListView = v.findViewById(R.id.fields_list);
        entityId = getArguments().getString(ENTITY_ID_KEY);
        entityKey = getArguments().getString(ENTITY_KEY);
        // An absent key gives null here, which checkIfPreviouslyWasSelected treats as no
        // preselection.
        selectedEntityFields = (ArrayList<Field>) getArguments().getSerializable("ENTITY_FIELDS");
    }

    /**
     * A null adapter means no list was ever built, for example after a session error on the first
     * load, so the screen just leaves. Otherwise the ticked rows are gathered in adapter order. A
     * list is posted even when it is empty.
     */
    private void onFieldsSelected() {
        MultiChoiceListAdapter adapter = (MultiChoiceListAdapter) mListView.getAdapter();
        if (adapter == null) {
            handleBackOrCancel();
            return;
        }
        List<Field> selectedOptions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MultiChoiceListAdapter.MultiChoiceModel choice = adapter.getItem(i);
            if (choice.isSelected()) {
                // The tag is the Field stored as the third model argument in
                // populateWithEntityFields.
                selectedOptions.add((Field) choice.getTag());
            }
        }
        EventBus.getDefault().post(new EventMessage(selectedOptions));
        handleBackOrCancel();
    }

    /**
     * Builds a new adapter on each resume, so ticks not yet confirmed with Done are replaced by
     * the preselection from the arguments.
     */
    private void populateWithEntityFields() {
        List<MultiChoiceListAdapter.MultiChoiceModel> entityFieldItems = new ArrayList<>();
        try {
            List<Field> allFieldsForEntity = EntityManager.getAllFieldsForEntity(entityId);
            for (Field child : allFieldsForEntity) {
                if (!fieldHasEditPermission(child)) {
                    continue;
                }
                // A field of any of these eight types is skipped even when it is editable. The
                // match ignores case, so a type string that differs only in letter case still
                // matches.
                if (child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.CreatedAtField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateCalculationField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UserStampField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.TimeZoneField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UpdatedAtField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.CalculationField.toString()) ||
                        child.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericCalculationField.toString())
                ) {
                    continue;
                }

                // Stores the whole Field as the tag so that onFieldsSelected can return it, and
                // sets the ticked flag from the previous selection.
                MultiChoiceListAdapter.MultiChoiceModel entityFieldItem = new MultiChoiceListAdapter.MultiChoiceModel(child.getId(), child.getName
                        (), child, checkIfPreviouslyWasSelected(child));
                entityFieldItems.add(entityFieldItem);
            }
            mListView.setAdapter(new AuditEntityFieldsChooser(getActivity(), entityFieldItems, true));
        } catch (InvalidUserSessionException e) {
            LogService.err(getClass()
                    .getSimpleName(), e.getMessage(), e);
            DialogFactory.showError(getActivity(), "Restart application to load entities.", "Warning");
        }

    }

    /**
     * Back leaves without posting; Done posts the selection and then leaves. Any other id is
     * ignored.
     */
    @Override
    public void onClick(View btnView) {
        switch (btnView.getId()) {
            case R.id.header_back:
                handleBackOrCancel();
                break;
            case R.id.header_done:
                onFieldsSelected();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.choose_entity_fields_layout, container, false);
        init(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passing this as the header listener is what routes the Back and Done taps to onClick.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.attach_choose_fields));
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndDone, this);
        fragmentNavigator.setFooterMenuVisibility(false);
        populateWithEntityFields();
    }

    /**
     * Event payload that subscribers receive; it holds the list reference it was given.
     */
    public static class EventMessage {

        public final List<Field> selectedEntityFields;

        public EventMessage(List<Field> selectedEntityFields) {
            this.selectedEntityFields = selectedEntityFields;
        }
    }

}
