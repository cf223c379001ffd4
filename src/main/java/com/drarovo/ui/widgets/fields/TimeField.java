/*
 * A time-of-day field is shown as read-only text. Tapping the title or the text opens a 24-hour
 * TimePickerDialog seeded from cal. Picking a time writes the hour and minute into cal and passes
 * cal.getTime() to updateFieldValue. That call stores the Date, creates or updates the
 * TimeFieldValue, redraws with the configured time format and marks the field dirty. The dialog's
 * "Clear Time" button sends null through the same path. setValue stores a Date and re-seeds cal,
 * but it neither redraws nor marks the field dirty.
 */
package com.drarovo.ui.widgets.fields;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarovo.R;
import com.drarovo.core.fields.values.TimeFieldValue;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.DateValidator;

import java.util.Calendar;
import java.util.Date;

public class TimeField extends FieldView<Date> {

    /**
     * Kept so that showDatePicker can build the dialog.
     */
    private Context context;
    private TextView textView;
    /**
     * The current value. Null means no time: it is shown as empty text, and getValueAsString
     * returns null.
     */
    private Date date;

    /**
     * Seeds the picker with the last known time. Every constructor below assigns cal and context.
     */
    private Calendar cal;
    private ImageView rightArrow;

    public TimeField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
        // Calendar.getInstance gives the current time, so until a value is set the picker opens at
        // now.
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
        cal = Calendar.getInstance();
        this.context = context;
    }

    public TimeField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
        cal = Calendar.getInstance();
        this.context = context;
    }

    // =============================================================================================
    //     TimePicker Listener
    // =============================================================================================

    /**
     * Listener for when the time is set
     */
    private final TimePickerDialog.OnTimeSetListener timePicker = new TimePickerDialog.OnTimeSetListener() {
        // Only HOUR_OF_DAY and MINUTE are replaced, and the date, seconds and milliseconds stay
        // from cal. For example, cal at 09:15:42 with 14:30 picked gives 14:30:42 on the same day.
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);

            // Calendar.getTime returns a new Date, so later changes to cal do not change the
            // stored value.
            updateFieldValue(cal.getTime());
        }
    };

    // =============================================================================================
    //     Date picker
    // =============================================================================================

    private void showDatePicker() {

        // On a disabled field no dialog appears, so the value cannot change through a click.
        if (!isFieldEnabled()) {
            return; // not to show date picker dialog not to change value in case of disabled field
        }

        // The same dialog is used for setting/changing time and clearing time
        TimePickerDialog dialog = new TimePickerDialog(context, timePicker,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
        );

        // Clearing goes through updateFieldValue(null) but leaves cal as it was, so reopening the
        // picker starts at the last time.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear Time", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateFieldValue(null);
            }
        });

        dialog.show();
    }

    /**
     * The click listeners stay attached when the field is disabled. Only the arrow is hidden, and
     * showDatePicker does its own isFieldEnabled check.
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
        // Uses formatTime with no format setting, unlike updateUIValue, so this string can differ
        // from what the user sees.
        return this.date != null ? ApandaFieldUtils.formatTime(date) : null;
    }

    /**
     * The layout has no editable text, so the value changes only through the picker or
     * setValue/updateFieldValue.
     */
    @Override
    void initUI() {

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

    /**
     * Only delegates to FieldView, with no time-specific handling.
     */
    @Override
    public void setFieldValue(IFieldValue fieldValue, boolean fromDB) {
        super.setFieldValue(fieldValue, fromDB);
    }

    @Override
    public void setMultiLineField() {

        // Lets the value wrap to at most three lines and keeps the title row at least fv_height
        // tall.
        super.setMultiLineField();
        View titleParentView = (View) title.getParent();
        titleParentView.setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));

        textView.setMaxLines(3);
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setSingleLine(false);

    }

    @Override
    public void updateElementsVisibility() {

        // CAN_EDIT shows the arrow and full colour, and CAN_VIEW hides it. Other levels change
        // nothing.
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

        // The time format is read from the global settings on every redraw, so a changed setting
        // shows on the next update.
        String timeFormat = UiTemplateData.getAllSettings().getSettings().getTimeFormat();
        if (date == null) {
            this.textView.setText("");
        } else {
            // Display time in the configured time format
            String formattedHours = ApandaFieldUtils.formatUITime(date, timeFormat);
            this.textView.setText(formattedHours);
        }
    }

    @Override
    public Date getValue() {
        return this.date;
    }

    @Override
    public void setValue(Date value) {
        this.date = value;
        // Keeps cal in step with a non-null value so the next picker opens at this time. The field
        // value object, the text and the dirty flag are not touched.
        if (date != null) {
            this.cal.setTime(date);
        }
    }

    @Override
    public void updateFieldValue(Date value) {
        this.date = value;

        // The first change creates a TimeFieldValue, passing false for fromDB. Later
        // changes mutate the existing object.
        if (getFieldValue() == null) {
            setFieldValue(new TimeFieldValue(this.date), false);
        } else {
            getFieldValue().setValue(this.date);
        }

        // The redraw comes before the dirty flag is set. A null value clears the text.
        updateUIValue();
        setDirty(true);
    }
}
