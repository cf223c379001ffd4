/*
 * Shows a read-only date-time stamp that records the moment the field is initialized.
 * initializeFields stores the current time, marks the field dirty and removes the click listeners,
 * and enableFields always disables the view. Loading a stored value through setValue replaces that
 * time and clears the dirty flag.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

import java.util.Calendar;
import java.util.Date;

public class DateTimeStampField extends DateField {
    private boolean firstTime = true;

    public DateTimeStampField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public DateTimeStampField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    public DateTimeStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public DateTimeStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public DateTimeStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setValue(Date date) {
        super.setValue(date);
        setDirty(false); // this is to avoid this field being marked as dirty
    }

    @Override
    public void initializeFields() {
        createTitle(title);

        // The current moment becomes the value, and the field is then explicitly marked dirty.
        updateFieldValue(Calendar.getInstance().getTime());
        setDirty(true);

        // Removing both listeners means no picker can open, whatever the permission level.
        title.setOnClickListener(null);
        textView.setOnClickListener(null);
    }

    @Override
    public void enableFields(boolean enable) {
        // Ignores the argument, so permission levels never make this field editable.
        super.enableFields(false);
    }

    @Override
    public void updateUIValue() {
        String dateFormat = UiTemplateData.getAllSettings().getSettings().getDateFormat();
        String timeFormat = UiTemplateData.getAllSettings().getSettings().getTimeFormat();

        // Null shows empty text; otherwise the settings date and time formats are joined by a
        // space.
        if (date == null) {
            textView.setText("");
            return;
        }
        String timeString = ApandaFieldUtils.formatUITime(date, timeFormat);
        String textViewValue = ApandaFieldUtils.formatUIDate(date, dateFormat) + " " + timeString;
        textView.setText(textViewValue);
    }

    @Override
    public String getValueAsString() {
        return date != null ? ApandaFieldUtils.formatDateTime(date) : null;
    }

    @Override
    void initUI() {
        super.initUI();
    }
}
