/*
 * Turns a flat list of calendar objects into one RecyclerView row per day of a month and reports
 * taps back to a listener. setData or the full constructor sorts the objects by start and then end
 * date. It then buckets them into per-day lists with groupObjects, using the start and end dates
 * of CalendarObjectParams. onBindViewHolder draws each day's number, weekday and one coloured text
 * row per object. Params must be supplied through setData, clear or the full constructor before
 * any day is bound, because grouping and binding both parse the params start date.
 */
package com.drarovo.ui.calendar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.utils.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarRecyclerAdapter extends RecyclerView.Adapter {

	/**
	 * Holds the four views of a list_item_calendar row; onCreateViewHolder assigns them after
	 * inflating, not this constructor.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout calendarDayNrContainer;
		TextView calendarDayNr;
		TextView calendarDayName;
		LinearLayout calendarRowsContainer;

		ItemViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * onDaySelected receives the zero-based row position, and onEntityObjectSelected receives the
	 * object whose text row was tapped.
	 */
	public interface ICalendarObjSelected {
		public void onDaySelected(int day);

		public void onEntityObjectSelected(CalendarObject calendarObject);
	}

	private final Context context;
	/**
	 * One list per day of the displayed month, where index 0 is day 1; an object spanning several
	 * days is added to each of those days' lists.
	 */
	private ArrayList<List<CalendarObject>> objList;
	private CalendarObjectParams calendarObjectParams;
	private ICalendarObjSelected iCalendarObjSelected;

	public CalendarRecyclerAdapter(Context ctx, CalendarObjectParams params, List<CalendarObject> objLst) {
		context = ctx;
		calendarObjectParams = params;
		sortObjectsByDate(objLst);
		objList = groupObjects(objLst);
	}

	/**
	 * Starts with no day lists and no params, so getItemCount is 0 and nothing is bound until
	 * setData or clear provides params.
	 */
	public CalendarRecyclerAdapter(Context ctx) {
		context = ctx;
		objList = new ArrayList<List<CalendarObject>>();
	}

	private TextView buildCalendarRow(final CalendarObject calObj) {
		TextView calRow = new TextView(context);
		calRow.setText(calObj.getEntityObject().getDisplayName());
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
		// each object needs valid text and background colours.
		calRow.setTextColor(Color.parseColor(calObj.getTextColor()));
		calRow.setBackgroundColor(Color.parseColor(calObj.getBgColor()));
		float displayDpi = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
		int padding = Math.round(context.getResources().getDimension(R.dimen.calendar_row_padding));
		calRow.setPadding(padding, padding, padding, padding);
		MarginLayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 1 pixel bottom margin leaves a visible gap between stacked rows of the same day.
		params.setMargins(0, 0, 0, 1);
		calRow.setLayoutParams(params);
		calRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCalendarObjectClicked(calObj);
			}
		});

		return calRow;
	}

	/**
	 * Day numbers come from Calendar.DAY_OF_MONTH, so they map directly to list index day minus
	 * one.
	 */
	private ArrayList<List<CalendarObject>> groupObjects(List<CalendarObject> objLst) {
		Calendar instance = Calendar.getInstance();

		Date startDate = DateUtil.getDate(calendarObjectParams.getStartDate(), "yyyy-MM-dd");
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		Date endDate = DateUtil.getDate(calendarObjectParams.getEndDate(), "yyyy-MM-dd");
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);

		Date date = DateUtil.getDate(calendarObjectParams.getStartDate(), "yyyy-MM-dd");
		instance.setTime(date);
		// For example, a start date of 2024-02-01 gives 29, so 29 empty day lists are created even
		// when objLst is null or empty.
		int maxDays = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<List<CalendarObject>> objList = new ArrayList<List<CalendarObject>>(maxDays);
		for (int i = 0; i < maxDays; i++) {
			objList.add(new ArrayList<CalendarObject>());
		}

		if ((objLst != null) && !objLst.isEmpty()) {
			for (int i = 0; i < objLst.size(); i++) {
				CalendarObject calObj = objLst.get(i);

				Date startObjDate = DateUtil.getDate(calObj.getStartDate(), "yyyy-MM-dd");
				instance.setTime(startObjDate);
				int dayStart = instance.get(Calendar.DAY_OF_MONTH);
				int objStartMonth = instance.get(Calendar.MONTH);
				int objStartYear = instance.get(Calendar.YEAR);

				Date endObjDate = DateUtil.getDate(calObj.getEndDate(), "yyyy-MM-dd");
				instance.setTime(endObjDate);
				int dayEnd = instance.get(Calendar.DAY_OF_MONTH);

				// clamp objects spanning outside the displayed month to its first / last day
				if ((startCal.get(Calendar.MONTH) > objStartMonth) || (startCal.get(Calendar.YEAR) > objStartYear)) {
					dayStart = 1;
				}

				if ((endCal.get(Calendar.MONTH) < instance.get(Calendar.MONTH)) || (endCal.get(Calendar.YEAR) < instance.get(Calendar.YEAR))) {
					dayEnd = maxDays;
				}

				// Example: for February 2024 and an object from 2024-01-30 to 2024-02-03, January
				// precedes February so dayStart becomes 1, dayEnd stays 3, and the object lands in
				// lists 0, 1 and 2.
				for (int j = dayStart; j <= dayEnd; j++) {
					try {
						if ((objList.size() >= j - 1)) {
							objList.get(j - 1).add(calObj);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.e("Out of Bound error", "The index you have entered is invalid");
					} catch (Exception e) {
						Log.e("Error", "Something went wrong");
					}
				}
			}
		}

		return objList;
	}

	@Override
	public int getItemCount() {
		return objList.size();
	}

	private void onCalendarDayClicked(int day) {
		if (iCalendarObjSelected != null) {
			iCalendarObjSelected.onDaySelected(day);
		}
	}

	private void onCalendarObjectClicked(CalendarObject calendarObject) {
		if (iCalendarObjSelected != null) {
			iCalendarObjSelected.onEntityObjectSelected(calendarObject);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindViewHolder((ItemViewHolder) holder, position);
	}

	/**
	 * Rebuilds empty day lists for the month of the new params, so every day row still appears,
	 * just with no entries.
	 */
	public void clear(CalendarObjectParams params) {
		objList.clear();
		calendarObjectParams = params;
		objList = groupObjects(null);
		notifyDataSetChanged();
	}

	/**
	 * Sorting before grouping keeps each day's entries in start-date then end-date order, because
	 * objects are appended in list order.
	 */
	public void setData(CalendarObjectParams params, List<CalendarObject> objLst) {
		calendarObjectParams = params;
		sortObjectsByDate(objLst);
		objList = groupObjects(objLst);
		notifyDataSetChanged();
	}

	public void onBindViewHolder(ItemViewHolder holder, final int position) {
		List<CalendarObject> lst = objList.get(position);
		Calendar cal = Calendar.getInstance();
		Date date = DateUtil.getDate(calendarObjectParams.getStartDate(), "yyyy-MM-dd");
		cal.setTime(date);
		// Moves the start date to this row's day so the weekday name matches it; position 0 is day
		// 1.
		cal.set(Calendar.DAY_OF_MONTH, position + 1);

		holder.calendarDayNr.setText((position + 1) + "");
		holder.calendarDayNrContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the zero-based position; the listener adds 1 to get the day of month.
				onCalendarDayClicked(position);
			}
		});
		holder.calendarDayName.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase());
		// Views are recycled, so rows from a previously bound day must be removed before adding
		// this day's rows.
		holder.calendarRowsContainer.removeAllViews();
		if ((lst != null) && (lst.size() > 0)) {
			for (int i = 0; i < lst.size(); i++) {
				CalendarObject calObj = lst.get(i);
				holder.calendarRowsContainer.addView(buildCalendarRow(calObj));
			}
		}

		// With two or more entries, the day-number column stretches to the full row height;
		// otherwise it wraps its content.
		if (holder.calendarRowsContainer.getChildCount() >= 2) {
			holder.calendarDayNrContainer.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			holder.calendarDayNrContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_calendar, parent, false);
		ItemViewHolder vHolder = new ItemViewHolder(view);
		vHolder.calendarDayNr = (TextView) view.findViewById(R.id.calendar_row_day_nr);
		vHolder.calendarDayName = (TextView) view.findViewById(R.id.calendar_row_day);
		vHolder.calendarRowsContainer = (LinearLayout) view.findViewById(R.id.calendar_row_container);
		vHolder.calendarDayNrContainer = (RelativeLayout) view.findViewById(R.id.calendar_day_nr_container);
		return vHolder;
	}

	public void setiCalendarObjSelected(ICalendarObjSelected iCalendarObjSelected) {
		this.iCalendarObjSelected = iCalendarObjSelected;
	}

	/**
	 * Sorts the caller's list in place; a null or empty list is returned untouched.
	 */
	private void sortObjectsByDate(List<CalendarObject> objLst) {
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if ((objLst == null) || objLst.isEmpty()) {
			return;
		}
		Collections.sort(objLst, new Comparator<CalendarObject>() {

			@Override
			public int compare(CalendarObject lhs, CalendarObject rhs) {
				// Each date defaults to the current time, so a side whose string throws
				// ParseException compares as now.
				Date lhs_sd = new Date();
				Date rhs_sd = new Date();
				Date lhs_ed = new Date();
				Date rhs_ed = new Date();

				try {
					lhs_sd = dateFormat.parse(lhs.getStartDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					rhs_sd = dateFormat.parse(rhs.getStartDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					lhs_ed = dateFormat.parse(lhs.getEndDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					rhs_ed = dateFormat.parse(rhs.getEndDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Ties on start date fall back to the end date, so the object ending earlier comes
				// first.
				int startDif = lhs_sd.compareTo(rhs_sd);
				int endDif = lhs_ed.compareTo(rhs_ed);

				if (startDif != 0) {
					return lhs_sd.compareTo(rhs_sd);
				}

				return endDif;
			}
		});
	}
}
