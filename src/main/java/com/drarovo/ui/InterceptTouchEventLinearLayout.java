/*
 * A LinearLayout for a detail form that can switch between editable and read-only states and can
 * take touches away from its children. The enable and disable methods collect every leaf view
 * below the layout through getAllChildren. They set each view's enabled, clickable and focusable
 * flags and its text color, and several enable paths also flash a ripple on the affected views.
 * When interception is on, a gesture detector decides per gesture whether the layout takes it,
 * letting taps on the call, address, website and email icons through to those icons.
 */
package com.drarovo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.drarovo.R;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class InterceptTouchEventLinearLayout extends LinearLayout {

	private boolean interceptTouchEvents;

	/**
	 * Shared by all intercepted events; its onDown result decides whether a new gesture is taken
	 * from the children.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new MyGestureListener());

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Looked up on every down event; an icon missing from the layout is null and simply
			// counts as not hit.
			ImageView callIcon = (ImageView) findViewById(R.id.call_img);
			ImageView addressIcon = (ImageView) findViewById(R.id.address_link_img);
			ImageView websiteIcon = (ImageView) findViewById(R.id.website_link_img);
			ImageView emailIcon = (ImageView) findViewById(R.id.email_img);

			// Raw screen coordinates, matching the on-screen location that isPointInsideView
			// compares against.
			float xCoord = e.getRawX();
			float yCoord = e.getRawY();

			// returns true (intercept) unless the touch lands on one of the action icons
			return !(isPointInsideView(xCoord, yCoord, emailIcon)
					|| isPointInsideView(xCoord, yCoord, callIcon)
					|| isPointInsideView(xCoord, yCoord, addressIcon)
					|| isPointInsideView(xCoord, yCoord, websiteIcon));
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Do nothing when we detect long press.
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}

	private Long startClickTime =  0L;

	public InterceptTouchEventLinearLayout(Context context) {
		super(context);
	}

	public InterceptTouchEventLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptTouchEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InterceptTouchEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setInterceptTouchEvents(boolean interceptTouchEvents) {
		this.interceptTouchEvents = interceptTouchEvents;
	}

	/**
	 * Views whose id is in viewIds are left as they are. Every other leaf view is disabled and
	 * made unclickable but keeps its focusability, and except for switches it keeps its text
	 * color.
	 */
	public void disableFieldsExcept(List<Integer> viewIds) {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		for (View view : children) {
			if (!viewIds.contains(view.getId())) {
				view.setEnabled(false);
				view.setClickable(false);
				if (view instanceof SwitchCompat) {
					((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
				}
			}
		}
	}



	public void disableAllFieldsWithColor() {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		for (View view : children) {
			view.setEnabled(false);
			// SwitchCompat is itself a TextView, so a switch first gets gray_5 here and then
			// gray_0 from the next check; the order of the two checks sets its final color.
			if (view instanceof TextView) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_5));
			}
			if (view instanceof SwitchCompat) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}
		}
	}

	public void disableAllFields() {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		for (View view : children) {
			view.setEnabled(false);
			view.setClickable(false);
			view.setFocusable(false);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_5));
			}

			if (view instanceof SwitchCompat) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}
		}
	}

	public void enableAllFields() {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		for(View view : children) {
			view.setEnabled(true);
			view.setClickable(true);
			view.setFocusable(true);


			// SwitchCompat and every other Button subclass are skipped, so they get no ripple.
			if(!(view instanceof Button) ) {
				//For adding ripple animation
				view.postDelayed(() -> {
					addRippleEffect(view);
					view.postDelayed(() -> {
						view.setPressed(false);
					}, 500);
				}, 500);

			}

			if (view instanceof TextView) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}

			if (view instanceof SwitchCompat) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}
		}
	}

	/**
	 * Unlike enableAllFields, clickability is not restored and no ripple is shown.
	 */
	public void enableAllFieldsWithColor() {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		for(View view : children) {
			view.setEnabled(true);
			view.setFocusable(true);

			if (view instanceof TextView) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}

			if (view instanceof SwitchCompat) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}
		}
	}

	/**
	 * Resolves the theme attribute to a drawable resource id, following references because
	 * resolveRefs is true. Pressing the view then starts that drawable's pressed-state animation.
	 */
	private void addRippleEffect(View view){
		TypedValue outValue = new TypedValue();
		getContext().getTheme()
				.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		view.setBackgroundResource(outValue.resourceId);
		view.setPressed(true);
	}

	/**
	 * Turns on only the views whose id is in viewIds, flashes a ripple on each, and makes text
	 * views black and bold; views not listed keep their state.
	 */
	public void enableFields(List<Integer> viewIds) {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		for (View view : children) {
			if (viewIds.contains(view.getId())) {
				view.setEnabled(true);
				view.setClickable(true);
				view.setFocusable(true);
				view.postDelayed(() -> {

					addRippleEffect(view);
					view.postDelayed(() -> {
						view.setPressed(false);
					}, 500);
				}, 500);

				if (view instanceof TextView) {
					((TextView) view).setTextColor(getResources().getColor(R.color.black));
					((TextView) view).setTypeface(Typeface.DEFAULT_BOLD);
				}

				if (view instanceof SwitchCompat) {
					((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
				}
			}
		}
	}

	/**
	 * Turns the call, address and website icons back on, but not the email icon. All three must
	 * exist in the layout, because getId is called on each lookup result.
	 */
	public void enableFieldButton() {
		List<View> children = getAllChildren(InterceptTouchEventLinearLayout.this);
		ImageView callIcon = (ImageView) findViewById(R.id.call_img);
		ImageView addressIcon = (ImageView) findViewById(R.id.address_link_img);
		ImageView websiteIcon = (ImageView) findViewById(R.id.website_link_img);
		for (View view : children) {
			if (view.getId() == callIcon.getId() || view.getId() == addressIcon.getId() || view.getId() == websiteIcon.getId()) {
				view.setEnabled(true);
				view.setClickable(true);
				view.setFocusable(true);
				view.postDelayed(() -> {

					addRippleEffect(view);
					view.postDelayed(() -> {
						view.setPressed(false);
					}, 500);
				}, 500);

			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setTypeface(Typeface.DEFAULT_BOLD);
			}

			if (view instanceof SwitchCompat) {
				((TextView) view).setTextColor(getResources().getColor(R.color.gray_0));
			}
		}
		}
	}

	/**
	 * Collects leaf views depth-first in child order, and ViewGroups themselves are not added. A
	 * ChipGroup contributes nothing, neither itself nor its chips, so chips keep their state
	 * through every enable and disable method. For a layout holding a TextView and a LinearLayout
	 * with two buttons, the result is [TextView, button1, button2].
	 */
	private List<View> getAllChildren(View v) {
		if (!(v instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			return viewArrayList;
		}
		ArrayList<View> result = new ArrayList<>();
		ViewGroup viewGroup = (ViewGroup) v;
		if(viewGroup instanceof ChipGroup)
			return result;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			List<View> viewArrayList = new ArrayList<View>();
			View child = viewGroup.getChildAt(i);
			viewArrayList.addAll(getAllChildren(child));
			result.addAll(viewArrayList);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With interception off, this expression reduces to the plain LinearLayout decision.
		if (!interceptTouchEvents) {
			return interceptTouchEvents || super.onInterceptTouchEvent(event);
		}

		// For a down event the result comes from onDown, so a press outside the four icons is
		// claimed by this layout and goes to its own onTouchEvent instead of the touched child.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Compares screen coordinates with strict bounds, so edge pixels count as outside. For a view
	 * at (100, 200) of size 50 by 40, x must lie strictly between 100 and 150 and y strictly
	 * between 200 and 240.
	 */
	private boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		if (view != null) {
			view.getLocationOnScreen(location);
			int viewX = location[0];
			int viewY = location[1];

			// point is inside view bounds
			return ((x > viewX && x < (viewX + view.getWidth())) &&
					(y > viewY && y < (viewY + view.getHeight())));
		} else {
			return false;
		}
	}
}
