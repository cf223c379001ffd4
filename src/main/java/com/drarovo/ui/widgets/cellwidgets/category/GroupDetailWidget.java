/*
 * Builds a scrollable group edit form with a name cell and a bar-code cell that can be filled from
 * the device scanner, followed by a delete button when deletion was allowed at construction. The
 * scan hand-off goes through the static HomeActivity.scanResultHandler: a tap installs a one-shot
 * callback, then asks the hosting context to open the scanner, and the callback writes the result
 * into the bar-code cell. clearFields, setEnabled and toggleDefaultButton act on the cells kept in
 * fields.
 */
package com.drarovo.ui.widgets.cellwidgets.category;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.cellwidgets.AbstractDetailWidget;
import com.drarovo.ui.widgets.cellwidgets.DeleteCellButton;
import com.drarovo.utils.Util;

public class GroupDetailWidget extends AbstractDetailWidget {
	private static final String TAG = "GroupDetailWidget";
	private final float density;
	private CellView name, barCode;
	private boolean can_delete;
	private DeleteCellButton delete_button;

	/**
	 * density and can_delete are set before buildView, which reads both.
	 */
	private GroupDetailWidget(Context context, View.OnClickListener listener, boolean can_edit, boolean can_delete) {
		density = context.getResources().getDisplayMetrics().density;
		this.can_delete = can_delete;
		view = buildView(context, listener);
	}

	private View buildView(final Context ctx, View.OnClickListener listener) {
		ScrollView scroller = new ScrollView(ctx);
		scroller.setVerticalScrollBarEnabled(false);

		LinearLayout content = new LinearLayout(ctx);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density));

		name = new CellView(ctx, true, CellView.TYPE_TEXT, CellView.CORNERS_TOP_ROUNDED);
		name.setTitle("Name");
		content.addView(name);

		content.addView(Util.getDivider(ctx, density), params);
		// Bar code is the last cell in the stack, so it takes the bottom-rounded corners.
		barCode = new CellView(ctx, false, CellView.TYPE_TEXT, CellView.CORNERS_BOTTOM_ROUNDED);
		barCode.setTitle("Bar code");
		barCode.setInputLines(1);
		barCode.setIsBarcode(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The context must be a SlidingFragmentNavigator; any exception here, such as a
				// failed cast, is caught and logged.
				try {
					// receive the scanned code into the bar code cell
					HomeActivity.scanResultHandler = new HomeActivity.ScannedResult() {
						@Override
						public void onFinishedScan(String result) {
							barCode.setValue(result);
							// The handler clears itself after the first result, so a later scan
							// does not write into this cell.
							HomeActivity.scanResultHandler = null;
						}
					};
					((SlidingFragmentNavigator) ctx).openScanner(7);
				} catch (Exception e) {
					LogService.log(TAG, "error setting scan resulkt in cell " + e.getMessage());
				}
			}
		});
		content.addView(barCode);

		content.addView(Util.getDivider(ctx, density), params);

		delete_button = new DeleteCellButton(ctx);
		delete_button.setOnClickListener(listener);
		delete_button.setId(R.id.Delete_Group);
		if (can_delete) {
			content.addView(delete_button, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		scroller.addView(content);

		return scroller;
	}

	@Override
	public void clearFields() {
		name.setValue("");
		barCode.setValue("");
	}

	public void setEnabled(boolean isEnabled) {
		name.setEnabled(isEnabled);
		barCode.setEnabled(isEnabled);
	}

	/**
	 * Only the delete button depends on edit mode in this form; it is hidden with GONE outside
	 * edit mode.
	 */
	public void toggleDefaultButton(boolean isEditMode) {
		if (isEditMode) {
			delete_button.setVisibility(View.VISIBLE);
		} else {
			delete_button.setVisibility(View.GONE);
		}
	}

	public void updatePermissions(boolean can_delete) {
		this.can_delete = can_delete;

	}

}
