/*
 * A time-of-day field is shown as read-only text and edited through a 24-hour TimePickerDialog
 * that opens from the title or the text. cal carries the last picked or set moment. The picker
 * starts from it, and onTimeSet changes only its hour and minute before handing cal.getTime() to
 * updateFieldValue. updateFieldValue keeps the Date, creates or updates a TimeZoneFieldValue,
 * redraws with the configured time format and sets the dirty flag. Unlike the dialog built in
 * TimeField, this one has no clear button, so a picked time can only be replaced with another.
 */
package com.drarovo.ui.widgets.fields;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarovo.R;
import com.drarovo.core.fields.values.TimeZoneFieldValue;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.DateValidator;

import java.util.Calendar;
import java.util.Date;

public class TimeZoneField extends FieldView<Date> {

    /**
     * Needed by showDatePicker to create the dialog.
     */
    private Context context;
    private TextView textView;
    /**
     * Null shows as empty text and makes getValueAsString return null.
     */
    private Date date;

    /**
     * Holds the last picked or set time and seeds the picker. Every constructor below assigns cal
     * and context.
     */
    private Calendar cal;
    private ImageView rightArrow;

    public TimeZoneField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
        // cal starts at the current moment, which is what the first picker shows when no value has
        // been set.
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeZoneField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeZoneField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeZoneField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeZoneField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
        cal = Calendar.getInstance();
        this.context = context;
    }

    // =============================================================================================
    //     Time Listener
    // =============================================================================================

    /**
     * Listener for when the time is set
     */
    private final TimePickerDialog.OnTimeSetListener timePicker = new TimePickerDialog.OnTimeSetListener() {
        // The date part and the seconds of cal are kept. For example, 08:05:10 with 17:45 chosen
        // becomes 17:45:10 on the same day.
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);

            // getTime hands back a new Date, so the stored value does not follow later edits to
            // cal.
            updateFieldValue(cal.getTime());
        }
    };

    // =============================================================================================
    //     Date picker
    // =============================================================================================

    private void showDatePicker() {

        // Disabled fields open no dialog and keep their value.
        if (!isFieldEnabled()) {
            return; // not to show date picker dialog not to change value in case of disabled field
        }

        // The last argument true selects the 24-hour picker, whatever format the text is displayed
        // in.
        TimePickerDialog dialog = new TimePickerDialog(context, timePicker,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
        );

        dialog.show();
    }

    /**
     * Clicks still arrive while disabled, and showDatePicker rejects them. Only the arrow and the
     * colours change here.
     */
    @Override
    protected void enableFields(boolean enabled) {

        super.setEnabled(enabled);
        this.setPermissionBackground(enabled);

        textView.setTextColor(getTextFieldColor(enabled));
        if (enabled) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }

    }

    @Override
    public IFieldValidator getValidator() {
        return new DateValidator();
    }

    @Override
    public String getValueAsString() {
        // Formats with formatTime, not the user-facing format that updateUIValue applies.
        return this.date != null ? ApandaFieldUtils.formatTime(date) : null;
    }

    @Override
    void initUI() {

        // Same text-view layout as a read-only display, with no keyboard entry.
        View convertView = View.inflate(getContext(), R.layout.ifields_textview_field, this);

        this.title = (TextView) convertView.findViewById(R.id.title);
        textView = (TextView) convertView.findViewById(R.id.field_text);
        rightArrow = (ImageView) convertView.findViewById(R.id.right_arrow);
    }

    @Override
    public void initializeFields() {

        createTitle(title);

        // Allow time picker dialog to appear on clicking the field value or title
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    @Override
    public void setFieldValue(IFieldValue fieldValue, boolean fromDB) {
        super.setFieldValue(fieldValue, fromDB);
    }

    @Override
    public void setMultiLineField() {

        // Allows up to three wrapped lines and gives the title's parent a minimum height of
        // fv_height.
        super.setMultiLineField();
        View titleParentView = (View) title.getParent();
        titleParentView.setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));

        textView.setMaxLines(3);
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setSingleLine(false);

    }

    @Override
    public void updateElementsVisibility() {

        // Only CAN_EDIT and CAN_VIEW change the view. Any other level keeps the current state.
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                break;
            default:
                // nothing to do yet
                break;
        }
    }

    @Override
    public void updateUIValue() {

        // Read on each redraw from the global settings.
        String timeFormat = UiTemplateData.getAllSettings().getSettings().getTimeFormat();
        if (date == null) {
            this.textView.setText("");
        } else {
            // Display time in the configured time format
            String formattedHours = ApandaFieldUtils.formatUITime(date,timeFormat);
            this.textView.setText(formattedHours);
        }
    }

    @Override
    public Date getValue() {
        return this.date;
    }

    @Override
    public void setValue(Date value) {
        // Re-seeds cal only for a non-null value, so after setValue(null) the picker still opens
        // at the previous time. No redraw or dirty flag.
        this.date = value;
        if (date != null) {
            this.cal.setTime(date);
        }
    }

    @Override
    public void updateFieldValue(Date value) {
        this.date = value;

        // The first change creates a TimeZoneFieldValue with fromDB false. Later changes
        // update it in place.
        if (getFieldValue() == null) {
            setFieldValue(new TimeZoneFieldValue(this.date), false);
        } else {
            getFieldValue().setValue(this.date);
        }

        // Redraws first, then flags the change, so the text matches the value as soon as the field
        // is dirty.
        updateUIValue();
        setDirty(true);
    }
}
