/*
 * Shows a date and time as read-only text. The value lives in date, and cal tracks it, providing
 * the start day for the date picker and the base that a picked day is built on. initializeFields
 * takes cal's current time as the value and marks the field dirty. Text is formatted with the date
 * and time formats from the template settings.
 */
package com.drarovo.ui.widgets.fields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.DateFieldValue;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.DateValidator;

import java.util.Calendar;
import java.util.Date;

/**
 * CreatedAtField is a class extending the FieldView and can be used
 * to represent the 'createdAt' field for an asset
 */

public class CreatedAtField extends FieldView<Date> {

    private TextView textView;
    /**
     * Holds now until setValue moves it. A pick changes only year, month and day, so the time of
     * day is kept. Example: 14:30 on the 3rd, then picking the 10th, gives the 10th at 14:30.
     */
    private Calendar cal;
    private Context context;
    private Date date;
    private ImageView rightArrow;
    private final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateFieldValue(cal.getTime());
        }
    };

    public CreatedAtField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
        cal = Calendar.getInstance();
    }

    CreatedAtField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
        this.context = context;
        cal = Calendar.getInstance();
    }

    CreatedAtField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle) {
        super(context, fieldEntity, attrs, defStyle);
        this.context = context;
        cal = Calendar.getInstance();
    }

    CreatedAtField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        cal = Calendar.getInstance();
    }

    CreatedAtField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
        this.context = context;
        cal = Calendar.getInstance();
    }

    private void showDatePicker() {
        // Equivalent to !isActionField() || isFieldEnabled(): only a disabled action field refuses
        // to open the picker.
        if (!isActionField() || (isActionField() && isFieldEnabled())) {
            new DatePickerDialog(context, datePicker, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                    .get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @Override
    protected void enableFields(boolean enable) {
        // Whatever the argument, the text and background use the non-editable style and the arrow
        // is hidden.
        super.setEnabled(enable);
        setPermissionBackground(false);
        textView.setTextColor(getTextFieldColor(false));
        rightArrow.setVisibility(GONE);
    }

    @Override
    public IFieldValidator getValidator() {
        return new DateValidator();
    }

    @Override
    public String getValueAsString() {
        // The stored string comes from ApandaFieldUtils.formatDate, not from the on-screen
        // settings format; null when no date is set.
        return date != null ? ApandaFieldUtils.formatDate(date) : null;
    }

    @Override
    void initUI() {
        View v = inflate(getContext(), R.layout.ifields_textview_field, this);
        title = (TextView) v.findViewById(R.id.title);
        textView = (TextView) v.findViewById(R.id.field_text);
        rightArrow = (ImageView) v.findViewById(R.id.right_arrow);
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Uses the current time, or the date already given to setValue since that moved cal.
        // Either way it is stored and the field is marked dirty.
        updateFieldValue(cal.getTime());
    }


    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
        // Allows wrapping to at most three lines, with the height following the content.
        textView.setMaxLines(3);
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setSingleLine(false);
    }

    @Override
    public void updateElementsVisibility() {
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateUIValue() {
        // The settings must be non-null here; unlike ApUserField there is no check. The text is
        // the formatted date, a space, then the formatted time.
        String dateFormat = UiTemplateData.getAllSettings().getSettings().getDateFormat();
        String timeFormat = UiTemplateData.getAllSettings().getSettings().getTimeFormat();
        if (date == null) {
            textView.setText("");
        } else {
            String formatUITime = ApandaFieldUtils.formatUITime(date, timeFormat);
            textView.setText(ApandaFieldUtils.formatUIDate(date, dateFormat) + " " + formatUITime);
        }
    }

    @Override
    public Date getValue() {
        return date;
    }

    @Override
    public void setValue(Date value) {
        // Does not redraw or mark the field dirty; that is done by updateFieldValue.
        date = value;
        // cal is moved to a non-null value so the picker opens on that day.
        if (value != null) {
            cal.setTime(value);
        }
    }

    @Override
    public void updateFieldValue(Date value) {
        UiTemplateData.getAllSettings().getSettings().getDateFormat();
        date = value;
        // The field value is created on first use and updated in place afterwards. The dirty flag
        // is set last, after the text is redrawn.
        if (getFieldValue() == null) {
            setFieldValue(new DateFieldValue(value), false);
        } else {
            getFieldValue().setValue(value);
        }
        updateUIValue();
        setDirty(true);
    }
}
