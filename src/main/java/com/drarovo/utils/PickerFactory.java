/*
 * Shows modal dialogs for choosing a date, a time, or both, each inflated from a layout and
 * reporting the choice to a one-method callback as a Calendar. Each method returns as soon as its
 * dialog is shown, and the callback runs later, on OK. Cancelling or dismissing never calls it.
 * The date and time dialogs use the standard OK and Cancel buttons, while the combined dialog
 * relies on an OK view inside its own layout and dismisses itself.
 */
package com.drarovo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.drarovo.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PickerFactory {

	final private static String TAG = "PickerFactory";

	public interface PickerDateSelected {
		void selectedDate(Calendar calendar);
	}

	public interface PickerTimeSelected {
		void selectedTime(Calendar calendar);
	}

	public interface PickerDateTimeSelected {
		void selectedDateTime(Calendar calendar);
	}

	static public AlertDialog myErrorAlertDialog;

	static public void showListMultipleChoisePicker(Context context, String[] items, String title, DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener) {

	}

	public static void datePicker(final Context context, final PickerDateSelected pickerDate) {
		// Starts from the current moment, and the OK handler overwrites only year, month and day,
		// so hour, minute, second and millisecond stay those of when the dialog opened.
		final Calendar calendar = Calendar.getInstance();
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.picker_date, null);
		final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.picker_date);

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			// Click-listener for the dialog buttons
			public void onClick(final DialogInterface dialog, final int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					// DatePicker months are zero-based like Calendar's, so they pass straight
					// through; for example, March 5 arrives as month 2.
					calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					pickerDate.selectedDate(calendar);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		};

		final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).setPositiveButton("OK", clickListener).setNegativeButton("Cancel", clickListener).setCancelable(true)
				.create();

		alertDialog.show();

	}

	public static void dateTimePicker(final Context context, final PickerDateTimeSelected pickerDateTime) {
		// A one-element array lets the anonymous click listener store the chosen time in
		// milliseconds even though the captured variable is final.
		final long[] time = new long[1];
		final View dialogView = View.inflate(context, R.layout.picker_date_time, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		dialogView.findViewById(R.id.date_time_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
				TimePicker tPicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

				// Built only from the pickers' values, so seconds and milliseconds are zero; with
				// no builder buttons, the dialog is dismissed by hand below.
				Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), tPicker.getCurrentHour(), tPicker.getCurrentMinute());
				pickerDateTime.selectedDateTime(calendar);

				time[0] = calendar.getTimeInMillis();
				alertDialog.dismiss();

			}

		});

		alertDialog.setView(dialogView);
		alertDialog.show();

	}

	public static void timePicker(final Context context, final PickerTimeSelected pickerTime) {
		final Calendar calendar = Calendar.getInstance();
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.picker_time, null);
		final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.picker_time);
		timePicker.setIs24HourView(true);

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			// Click-listener for the dialog buttons
			public void onClick(final DialogInterface dialog, final int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					// The date part is fixed at year 1, month index 2 and day 5, so only the
					// chosen hour and minute vary, while seconds and milliseconds keep the current
					// time.
					calendar.set(1, 2, 5, timePicker.getHour(), timePicker.getMinute());
					pickerTime.selectedTime(calendar);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		};

		final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).setPositiveButton("OK", clickListener).setNegativeButton("Cancel", clickListener).setCancelable(true)
				.create();

		alertDialog.show();

	}
}
