/*
 * Shows a "Document" filtered list as an "Attach to" chooser. onViewCreated flattens the list's
 * padding and margins, reads a Docs object from the arguments, adds a hidden search header and
 * disables the sliding menu, which onDestroy turns back on. Each resume sets the header text and
 * cancel button and hides the inherited filter and options widgets. Cancel goes to the navigator's
 * back handling, and a custom click on a GenericEntity whose id is not -1 sets the progress
 * message to "Attaching Item".
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.data.model.Docs;
import com.drarovo.data.model.GenericEntity;
import com.drarovo.fragments.common.GeneralFilteredListFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ClearableEdittextNew;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CustomOnClickListener;

public class AttachDocumentFragment extends GeneralFilteredListFragment implements
		CustomOnClickListener.OnCustomClickListener {

	/**
	 * Argument key holding the serialized Docs object.
	 */
	private static final String KEY_WHAT = "ids";
	private static final String KEY_DOCTYPE = "doctype";
	/**
	 * Its value is compared with "asset" and "insurance"; if the key is missing, the call on the
	 * null string throws, and the catch block below logs it.
	 */
	private static final String KEY_ENTITY_TYPE = "item type";
	public static final boolean RESET_SELECTION = true;

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.header_cancel)
			((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public <T> void OnCustomClick(View v, int position, T object) {

		if (object instanceof GenericEntity) {
			GenericEntity ge = (GenericEntity) object;
			// An entity with id -1 is passed over; for example, id 5 sets the message.
			if (ge.id.intValue() != -1) {
				MaterialProgressFactory.setMessage("Attaching Item");
			}
		}

	}

	@Override
	public <T> void OnCustomLongClick(View v, int position, T object) {

	}

	@Override
	public String getType() {
		return "Document";
	}

	@Override
	public void OnFiltered(int result) {

	}

	@Override
	public void onDestroy() {
		((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);

		super.onDestroy();
	}

	@Override
	public void onUploadCompleted(String content) {

	}

	@Override
	public void onUploadFailed() {

	}

	@Override
	public void onFragmentResume() {

		super.onFragmentResume();

		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Attach to");
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_EmptyAndCancel, this);
		filterWidget.setVisibility(View.GONE);
		optionsWidget.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(getActivity().getResources().getDrawable(R.drawable.listdivider));
		// The divider is 2 dp scaled by screen density, e.g. density 3.0 gives 6 px.
		listView.setDividerHeight((int) (2 * density));
		listView.setHeaderDividersEnabled(false);

		((RelativeLayout.LayoutParams) listView.getLayoutParams()).setMargins(0, 0, 0, 0);

		if (getArguments() != null) {
			// Any failure while reading the arguments is only logged, so view setup continues.
			try {
				documents = (Docs) getArguments().getSerializable(KEY_WHAT);
				getArguments().getString(KEY_DOCTYPE);
				if (getArguments().getString(KEY_ENTITY_TYPE).equalsIgnoreCase("asset")) {

				} else if (getArguments().getString(KEY_ENTITY_TYPE).equalsIgnoreCase("insurance")) {

				}
			} catch (Exception e) {
				LogService.log(AttachDocumentFragment.class.getSimpleName(),
						"An error occured while trying to create view e= " + e.getMessage());
			}
		}

		// The search panel is built around the list and added as its header, with its scanner
		// button hidden and the panel itself hidden right after.
		ClearableEdittextNew searchPanel = new ClearableEdittextNew(getActivity(), listView);
		searchPanel.hideScanner();
		listView.setAdapter(null);
		listView.addHeaderView(searchPanel);
		searchPanel.setVisibility(View.GONE);
		((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);
	}

	@Override
	public Class<? extends Fragment> getCurrentFragmentType() {
		// Returns the runtime class, so subclasses report their own type.
		return getClass();
	}

}
