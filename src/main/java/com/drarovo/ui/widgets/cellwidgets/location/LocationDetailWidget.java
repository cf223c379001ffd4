/*
 * Builds a scrollable location edit form: eleven cells (name, multi-line description, two address
 * lines, city, state, zip, country, phone, cell phone and an active toggle) separated by 2 dp
 * dividers, then a Make Default button and, when deletion was allowed at construction, a delete
 * button. Both buttons report to the one listener given to the constructor and are told apart by
 * their fixed ids. After construction the form is driven through clearFields, setEnabled and
 * toggleDefaultButton, which act on the cell instances kept in fields.
 */
package com.drarovo.ui.widgets.cellwidgets.location;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drarovo.R;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.cellwidgets.AbstractDetailWidget;
import com.drarovo.ui.widgets.cellwidgets.CellButton;
import com.drarovo.ui.widgets.cellwidgets.DeleteCellButton;
import com.drarovo.utils.Util;

public class LocationDetailWidget extends AbstractDetailWidget {
	/** The constant TAG. */
	private static final String TAG = "LocationDetailWidget";

	/** The can_edit permission flag. */
	private boolean can_edit;

	/** The can_delete tells whether to show delete button or not. */
	private boolean can_delete;

	/** All the cellView's of the Location edit or create screen */
	private CellView zip, state, country, active, phone, cellphone, address1, address2, city, name, description;

	/** deleteButton to delete the existing Location */
	private DeleteCellButton delete_button;

	/** MakeDefaultButton or setDefaultButton to set existing Location as Default */
	private CellButton makeDefault;

	/**
	 * Instantiates a new Location Detail Widget.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 */
	private LocationDetailWidget(final Context context, View.OnClickListener listener, boolean can_edit, boolean can_delete) {
		// can_delete has to be stored before buildView, which reads it to decide whether the
		// delete button is attached.
		this.can_edit = can_edit;
		this.can_delete = can_delete;
		view = buildView(context, listener);
	}

	/**
	 * 
	 * Build view of the Location screen is showed
	 * 
	 * @param context
	 *            the context is for showing the screen
	 * @param listener
	 *            that listens the click events
	 * @return View
	 */
	private View buildView(final Context context, View.OnClickListener listener) {

		ScrollView scroller = new ScrollView(context);

		// Screen density scales the dividers; it is read here as a local rather than kept in a
		// field.
		float density = context.getResources().getDisplayMetrics().density;

		// One layout instance shared by every divider: full width, 2 dp tall, truncated to whole
		// pixels, e.g. density 2.625 gives 5.25, cut to 5 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * context.getResources().getDisplayMetrics().density));

		scroller.setVerticalScrollBarEnabled(false);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		// Name opens the stack, so it takes the top-rounded corners.
		name = new CellView(context, true, CellView.TYPE_TEXT, CellView.CORNERS_TOP_ROUNDED);
		name.setTitle("Name");
		content.addView(name);
		content.addView(Util.getDivider(context, density), params);

		description = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		description.setTitle("Description");
		// Description alone gets seven input lines; the other text cells keep whatever CellView
		// uses by default.
		description.setInputLines(7);
		content.addView(description);
		content.addView(Util.getDivider(context, density), params);

		address1 = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		address1.setTitle("Address 1");
		content.addView(address1);
		content.addView(Util.getDivider(context, density), params);

		address2 = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		address2.setTitle("Address 2");
		content.addView(address2);
		content.addView(Util.getDivider(context, density), params);

		city = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		city.setTitle("City");
		content.addView(city);
		content.addView(Util.getDivider(context, density), params);

		state = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		state.setTitle("State");
		content.addView(state);
		content.addView(Util.getDivider(context, density), params);

		zip = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		zip.setTitle("Zip");
		content.addView(zip);
		content.addView(Util.getDivider(context, density), params);

		country = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		country.setTitle("Country");
		content.addView(country);
		content.addView(Util.getDivider(context, density), params);

		phone = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		phone.setTitle("Phone");
		content.addView(phone);
		content.addView(Util.getDivider(context, density), params);

		cellphone = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		cellphone.setTitle("Cell Phone");
		content.addView(cellphone);
		content.addView(Util.getDivider(context, density), params);

		active = new CellView(context, false, CellView.TYPE_TOGGLE, CellView.CORNERS_STRAIGHT, true);
		active.setTitle("Active");
		// Active starts checked, the same default that clearFields restores.
		active.setChecked(true);

		content.addView(active);

		makeDefault = new CellButton(context, "Make Default");
		makeDefault.setId(R.id.MakeDefault_Location);
		makeDefault.setOnClickListener(listener);
		content.addView(makeDefault);

		delete_button = new DeleteCellButton(context);
		delete_button.setId(R.id.Delete_Location);
		delete_button.setOnClickListener(listener);
		// The delete button is created and wired in every case, so toggleDefaultButton can change
		// its visibility, but it is attached only when deletion was allowed at construction.
		if (can_delete) {
			content.addView(delete_button, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		}
		scroller.addView(content);
		return scroller;

	}

	@Override
	public final void clearFields() {
		// Resets every text cell to empty and turns active back on, the state of a new location.
		name.setValue("");
		description.setValue("");
		address1.setValue("");
		address2.setValue("");
		city.setValue("");
		state.setValue("");
		zip.setValue("");
		country.setValue("");
		phone.setValue("");
		cellphone.setValue("");
		active.setChecked(true);
	}

	/**
	 * Enables or disables all eleven cells and the Make Default button together; the delete button
	 * is left as it is.
	 */
	public void setEnabled(boolean isEnabled) {
		name.setEnabled(isEnabled);
		description.setEnabled(isEnabled);
		makeDefault.setEnabled(isEnabled);
		active.setEnabled(isEnabled);
		cellphone.setEnabled(isEnabled);
		phone.setEnabled(isEnabled);
		address2.setEnabled(isEnabled);
		zip.setEnabled(isEnabled);
		country.setEnabled(isEnabled);
		state.setEnabled(isEnabled);
		address1.setEnabled(isEnabled);
		city.setEnabled(isEnabled);

	}

	/**
	 * Outside edit mode both buttons are GONE and active becomes the last visible cell, so its
	 * bottom corners round off; in edit mode the buttons follow it and its corners stay straight.
	 */
	public void toggleDefaultButton(boolean isEditMode) {
		if (isEditMode) {
			makeDefault.setVisibility(View.VISIBLE);
			delete_button.setVisibility(View.VISIBLE);
			active.setCorners(CellView.CORNERS_STRAIGHT);
		} else {
			makeDefault.setVisibility(View.GONE);
			delete_button.setVisibility(View.GONE);
			active.setCorners(CellView.CORNERS_BOTTOM_ROUNDED);

		}

	}

	public void updatePermissions(boolean can_edit, boolean can_delete) {
		this.can_edit = can_edit;
		this.can_delete = can_delete;

	}

}
