/*
 * Loads the report fields available for one entity through ReportPresenter and shows them in a
 * multi-choice list. A field starts checked when its key appears among the pairs passed in the
 * REPORT_FIELDS argument. On Done, the (key, value) pairs of all checked rows are posted on the
 * default EventBus before navigating back, while Back only navigates. init runs in onCreateView,
 * so the list view and arguments are ready before onViewCreated starts the load whose callback
 * fills the list.
 */
package com.drarovo.ui.report.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.MultiChoiceListAdapter;
import com.drarovo.presenters.ReportPresenter;
import com.drarovo.sdk.data.dto.ReportFields;
import com.drarovo.ui.widgets.HeaderMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for selecting the report fields of an entity.
 */
public class ChooseReportFieldsFragment extends BaseFragment {

  public static final String CATEGORY_ID = "entityId";
  private String entityId;
  private ListView mListView;
  /**
   * The earlier selection as (key, value) pairs; only the key is compared when restoring checks,
   * and it may be null.
   */
  private ArrayList<Pair<String, String>> reportFieldKeys;

  /**
   * Linear scan with a case-sensitive match on the key; a null list means nothing was checked
   * before.
   */
  private boolean checkIfPreviouslyWasSelected(String key) {
    if (reportFieldKeys != null) {
      for (Pair<String, String> field : reportFieldKeys) {
        if (field.first.equals(key)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.choose_entity_fields_layout, container, false);
    init(root);
    return root;
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    ((HeaderedFragmentNavigator) fragmentNavigator)
        .setHeaderText(getActivity().getString(R.string.attach_choose_fields));
    ((HeaderedFragmentNavigator) fragmentNavigator)
        .setHeaderConfiguration(HeaderMenu.Config_BackAndDone, this);
    fragmentNavigator.setFooterMenuVisibility(false);
  }

  private void init(View root) {
    mListView = root.findViewById(R.id.fields_list);
    entityId = getArguments().getString("ENTITY_ID");
    reportFieldKeys =
        (ArrayList<Pair<String, String>>) getArguments().getSerializable("REPORT_FIELDS");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ReportPresenter.getReportFields(
        getContext(),
        entityId,
        new ReportPresenter.OnGetReportFieldsWebserviceCallback() {
          @Override
          public void onReportFieldsLoadDone(ReportFields reportFields) {
            populateWithEntityFields(reportFields);
          }
        });
  }

  private void populateWithEntityFields(ReportFields reportFields) {

    List<MultiChoiceListAdapter.MultiChoiceModel> models = new ArrayList<MultiChoiceListAdapter.MultiChoiceModel>();

    // If anything in the chain throws, for example because reportFields is null, fields stays null
    // and the list gets an adapter with no rows.
    ReportFields.AvailableFields fields = null;
    try {
      fields = reportFields.getReportFields().getAvailableFields();
    } catch (Exception ex) {

    }
    if (fields != null) {
      for (String key : fields.getFieldsKeys()) {
        String value = fields.getFieldValue(key);
        // Each row's tag is its (key, value) pair, which onFieldsSelected reads back unchanged.
        models.add(
            new MultiChoiceListAdapter.MultiChoiceModel(key, value, new Pair<String, String>(key, value),
                checkIfPreviouslyWasSelected(key)));
      }
    }
    mListView.setAdapter(new MultiChoiceListAdapter(getActivity(), models, true));
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.header_back) {
      // close dialog without violating fields selection
      handleBackOrCancel();
    } else if (v.getId() == R.id.header_done) {
      onFieldsSelected();
    }
    // Runs after either branch and also for any other view id.
    super.onClick(v);
  }

  private void handleBackOrCancel() {
    ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
  }

  private void onFieldsSelected() {
    MultiChoiceListAdapter adapter = (MultiChoiceListAdapter) mListView.getAdapter();
    ArrayList<Pair<String, String>> selectedItems = new ArrayList<Pair<String, String>>();

    // collect selected items
    if (adapter != null) {
      // Collects in list order; with no adapter, or no checked rows, the list stays empty.
      for (int pos = 0; pos < adapter.getCount(); ++pos) {
        MultiChoiceListAdapter.MultiChoiceModel item = adapter.getItem(pos);
        if (item.isSelected()) {
          Pair<String, String> field = (Pair<String, String>) item.getTag();
          selectedItems.add(field);
        }
      }
    }

    // Posted even when empty, so subscribers to the ArrayList type always get a result on Done.
    EventBus.getDefault().post(selectedItems);
    // close dialog and go back
    handleBackOrCancel();
  }
}
