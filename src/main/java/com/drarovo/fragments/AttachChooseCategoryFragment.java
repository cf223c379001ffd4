/*
 * Lets the user pick a category for an attachment, listing only categories whose allowed
 * attachment types include the type passed in the fragment arguments. onCreate reads the
 * attachment id, type and id array from the arguments, and onCreateView inflates the list and
 * fills it through init and populateWithEntities. Tapping a row forwards the chosen category and
 * the attachment ids to an entity list screen in choosing mode. The header's cancel button leads
 * to the sliding navigator's back handling, and the footer menu is hidden on each resume.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.AttachCategoryAdapter;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class AttachChooseCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String CATEGORY_ID = "entityId";
	protected ListView mListView;
	private String attachmentId;
	public static final String ATTACHMENT_TYPE = "attachmentType";
	/**
	 * Compared case-insensitively with each category's allowed types; if the argument is absent it
	 * stays null, equalsIgnoreCase(null) is false, and so every category is filtered out.
	 */
	private String attachmentType;
	/**
	 * Read as a serializable String[] and passed on unchanged to the next screen.
	 */
	private String[] attachmentIds;
	protected AttachCategoryAdapter mAttachCategoryAdapter;

	@Override
	public void onClick(View v) {
		// Cancel goes back, but super.onClick still runs for every click, cancel included.
		if (v.getId() == R.id.header_cancel) {
			handleBackOrCancel();
		}
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Each key is optional, and a missing key leaves its field null; the fields are filled
		// before the base class's onCreate runs.
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey("attachmentId"))
				attachmentId = arguments.getString("attachmentId");
			if (arguments.containsKey(ATTACHMENT_TYPE))
				attachmentType = arguments.getString(ATTACHMENT_TYPE);
			if (arguments.containsKey("attachmentIds")) {
				attachmentIds = (String[]) arguments.getSerializable("attachmentIds");
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.choose_category_layout, container, false);
		init(view);
		return view;
	}

	@Override
	public void onFragmentResume() {

		super.onFragmentResume();
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(
				R.string.attach_choose_category));
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_EmptyAndCancel, this);

		fragmentNavigator.setFooterMenuVisibility(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// No header views are added to this list, so the row position maps directly to the adapter
		// index.
		goToSelectedEntityObjects(position);
	}

	/**
	 * Opens the object list of the chosen category in choosing mode, passing the attachment along.
	 */
	private void goToSelectedEntityObjects(int position) {

		Entity category = mAttachCategoryAdapter.getItem(position);
		Bundle bundle = new Bundle();
		// The category id is sent under both "entityId" and "entity", with an empty list as the
		// starting multiple selection.
		bundle.putString("entityId", category.getId());
		bundle.putBoolean("CHOOSING_MODE", true);
		bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", new ArrayList<>());
		bundle.putString("entity", category.getId());
		bundle.putBoolean("noFooter", true);

		// Attachment keys are added only when present, so the next screen sees them absent rather
		// than null.
		if (attachmentIds != null)
			bundle.putSerializable("attachmentIds", attachmentIds);

		if (attachmentId != null)
			bundle.putString("attachmentId", attachmentId);

		fragmentNavigator.replaceFragment(EntityListBaseFragment.class, bundle);
	}

	private void handleBackOrCancel() {
		((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
	}

	private void init(View view) {

		mListView = (ListView) view.findViewById(R.id.choose_category_list);
		mListView.setOnItemClickListener(this);
		// The adapter must exist before populateWithEntities, which gives it data and attaches it
		// to the list.
		mAttachCategoryAdapter = new AttachCategoryAdapter(getActivity());
		populateWithEntities();
	}

	/**
	 * Shows only the categories that allow the current attachment type.
	 */
	protected void populateWithEntities() {
		try {
			List<Entity> categories = EntityManager.getAllEntities();
			List<Entity> categoriestoRemove = new ArrayList<Entity>();
			for (Entity entity : categories) {

				// Example: a category allowing ["Image","PDF"] is kept for type "pdf"; one with a
				// null or empty list is always removed.
				boolean removeIt = true;
				List<String> attachments = entity.getAllowedAttachments();
				if (attachments != null && !attachments.isEmpty()) {
					for (String type : attachments) {
						if (type.equalsIgnoreCase(attachmentType)) {
							removeIt = false;
						}
					}
				}

				if (removeIt)
					categoriestoRemove.add(entity);
			}

			// Removal happens after the loop so the list is not modified while being iterated.
			categories.removeAll(categoriestoRemove);

			mAttachCategoryAdapter.setData(categories);
			mListView.setAdapter(mAttachCategoryAdapter);
		} catch (InvalidUserSessionException ex) {
			LogService.err(getClass().getSimpleName(), ex.getMessage(), ex);
			DialogFactory.showError(getActivity(), "Restart application to load entities.", "Warning");
		}
	}
}
