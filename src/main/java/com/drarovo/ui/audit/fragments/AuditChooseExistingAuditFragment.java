/*
 * Lists the audits loaded for one entity and lets the user pick one. init reads the entity id from
 * the arguments. Each resume sets the header, hides the footer and asks AuditPresenter to load
 * audits; its callback fills the list through a MultiChoiceListAdapter. A tap hands the chosen
 * Audit to AuditFragment.setAudit and then navigates back, as the header back button also does.
 */
package com.drarovo.ui.audit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.MultiChoiceListAdapter;
import com.drarovo.presenters.AuditPresenter;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.ui.widgets.HeaderMenu;

import java.util.ArrayList;
import java.util.List;

public class AuditChooseExistingAuditFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String CATEGORY_ID = "entityId";
	private ListView mListView;
	private String entityId;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back)
			handleBackOrCancel();
		else
			super.onClick(v);
	}

	private void handleBackOrCancel() {
		((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
	}
	
	private void init(View v) {
		mListView = (ListView) v.findViewById(R.id.fields_list);
		// Read under the "ENTITY_ID" key; getArguments() must return a bundle here, or this line
		// throws before the listener is set.
		entityId = getArguments().getString("ENTITY_ID");
		mListView.setOnItemClickListener(this);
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
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.attach_choose_audit));
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
		fragmentNavigator.setFooterMenuVisibility(false);
		
		// Loading runs on every resume, so the adapter is rebuilt each time the fragment comes
		// back to the front.
		AuditPresenter.loadAudit(getContext(), entityId, list -> populateWithAuditFields(list));
		
	}

	private void populateWithAuditFields(List<Audit> list) {
		List<MultiChoiceListAdapter.MultiChoiceModel> models = new ArrayList<>();
		for (Audit audit : list) {
			// Each Audit is kept as the model's tag, which onItemClick reads back; every row
			// starts unchecked, and single-choice mode is requested by the false flag below.
			models.add(new MultiChoiceListAdapter.MultiChoiceModel(audit.getId(), audit.getName(), audit, false));
		}
		
		MultiChoiceListAdapter adapter = new MultiChoiceListAdapter(getActivity(), models, false);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The position indexes the adapter's models, which follow the order of the list passed to
		// populateWithAuditFields.
		AuditFragment.setAudit((Audit)((MultiChoiceListAdapter) mListView.getAdapter()).getItem(pos).getTag());
		
		handleBackOrCancel();
	}

}
