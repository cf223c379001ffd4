package com.drarovo.ui.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Date picker dialog that opens on the "year", "month" (0-based) and "day" arguments and reports
 * the chosen date to the callback set with setCallBack.
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
        onDateSet = onDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), onDateSet, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
