/*
 * Builds and manages a scrollable category edit form: name, description, special-insurance and
 * active cells stacked with thin dividers, then a Make Default button and, if deletion was allowed
 * at construction, a delete button. Both buttons report to the one listener passed in and are told
 * apart by their fixed ids. The view is built once in the constructor; clearFields, setEnabled and
 * toggleDefaultButton then act on the same cell instances kept in fields.
 */
package com.drarovo.ui.widgets.cellwidgets.category;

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

public class CategoryDetailWidget extends AbstractDetailWidget {
	private final float density;
	private CellView name, description, specialInsurance;
	private CellView active;

	private CellButton makeDefault;
	private boolean can_delete;
	private DeleteCellButton delete_button;
	private View default_divider;

	/**
	 * density and can_delete must be set before buildView runs, since it reads density for divider
	 * heights and can_delete to decide whether the delete button is attached.
	 */
	public CategoryDetailWidget(Context context, View.OnClickListener ocl, boolean can_edit, boolean can_delete) {
		density = context.getResources().getDisplayMetrics().density;
		this.can_delete = can_delete;
		view = buildView(context, ocl);
	}

	private View buildView(Context context, View.OnClickListener ocl) {
		ScrollView scroller = new ScrollView(context);
		scroller.setVerticalScrollBarEnabled(false);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// One layout shared by every divider: full width, 2 dp tall, truncated to whole pixels,
		// e.g. density 1.5 gives 3 px and 1.75 gives 3.5, cut to 3.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density));

		name = new CellView(context, true, CellView.TYPE_TEXT, CellView.CORNERS_TOP_ROUNDED);
		name.setTitle("Name");
		content.addView(name);

		content.addView(Util.getDivider(context, density), params);

		description = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
		description.setTitle("Description");
		description.setInputLines(7);
		content.addView(description);

		content.addView(Util.getDivider(context, density), params);

		specialInsurance = new CellView(context, false, CellView.TYPE_TOGGLE, CellView.CORNERS_STRAIGHT, true);
		specialInsurance.setTitle("Special Insurance");
		content.addView(specialInsurance);

		content.addView(Util.getDivider(context, density), params);

		active = new CellView(context, false, CellView.TYPE_TOGGLE, CellView.CORNERS_STRAIGHT, true);
		active.setTitle("Active");
		content.addView(active);

		makeDefault = new CellButton(context, "Make Default");
		makeDefault.setId(R.id.MakeDefault_Category);
		makeDefault.setOnClickListener(ocl);
		content.addView(makeDefault);

		delete_button = new DeleteCellButton(context);
		delete_button.setOnClickListener(ocl);
		delete_button.setId(R.id.Delete_Category);
		// The delete button is created and wired in every case, so toggleDefaultButton never meets
		// a null field, but it joins the layout only when deletion was allowed here.
		if (this.can_delete) {
			content.addView(delete_button, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		scroller.addView(content);
		return scroller;
	}

	@Override
	public void clearFields() {
		// Resets to new-record defaults: empty text, special insurance off, active on.
		name.setValue("");
		description.setValue("");
		specialInsurance.setChecked(false);
		active.setChecked(true);
	}

	public void setEnabled(boolean isEnabled) {
		name.setEnabled(isEnabled);
		description.setEnabled(isEnabled);
		specialInsurance.setEnabled(isEnabled);
		active.setEnabled(isEnabled);
		makeDefault.setEnabled(isEnabled);
	}

	/**
	 * Outside edit mode both buttons are GONE and active becomes the last visible cell, so its
	 * bottom corners are rounded; in edit mode the buttons sit below it and its corners go
	 * straight.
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

	public void updatePermissions(boolean is_edit_mode, boolean can_delete) {
		this.can_delete = can_delete;

	}

}
