/*
 * Wraps a single red-styled "Delete" CellButton, centered horizontally with a 20dp top margin. The
 * id and click listener are forwarded to the inner button, so a tap on the wrapper outside the
 * button does nothing.
 */
package com.drarovo.ui.widgets.cellwidgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;

public class DeleteCellButton extends RelativeLayout {

	private static final String TAG = DeleteCellButton.class.getSimpleName();
	private final CellButton delete;

	public DeleteCellButton(Context context) {
		super(context);

		delete = new CellButton(context, "Delete", R.drawable.selector_delete_cellbutton);

		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		float density = context.getResources().getDisplayMetrics().density;
		LogService.log(TAG, "density : " + density);
		// For example, 20dp at density 1.5 gives 30px.
		int margin_top = (int) (20 * density);
		LogService.log(TAG, "margin_top : " + margin_top);
		centerParams.topMargin = margin_top;
		centerParams.addRule(CENTER_HORIZONTAL);

		addView(delete, centerParams);
	}

	@Override
	public void setId(int id) {
		// The wrapper itself keeps no id; a lookup by this id finds the inner button.
		delete.setId(id);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		delete.setClickable(true);
		delete.setOnClickListener(l);
	}
}
