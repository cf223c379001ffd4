/*
 * A DateField that records the moment it is initialized. initializeFields stores now through
 * updateFieldValue and skips the parent's extra-details parsing, so no defaults or limits apply.
 * It also drops the tap listeners. The date is shown without colour coding, and setValue clears
 * the dirty flag so a loaded value replaces the stamp without counting as a change.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

import java.util.Calendar;
import java.util.Date;

public class DateStampField extends DateField {

	private boolean firstTime = true;

	public DateStampField(Context context, IFieldEntity fieldEntity) {
		super(context, fieldEntity);
	}

	public DateStampField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
		super(context, fieldEntity, isActionField, multiline);
	}

	public DateStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
	}

	public DateStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
		super(context, fieldEntity, attrs, defStyleAttr);
	}

	public DateStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
		super(context, fieldEntity, attrs);
	}

	// the date stamp field is always shown disabled.
	@Override
	public void enableFields(boolean enabled) {
		enabled = false;
		super.enableFields(enabled);
	}

	@Override
	void initUI() {
		super.initUI();
	}

	@Override
	public void initializeFields() {
		createTitle(title);

		// The stamp is marked dirty so the current time counts as the field's change.
		updateFieldValue(Calendar.getInstance().getTime());
		setDirty(true);
		// With both listeners cleared, tapping never reaches showDatePicker.
		title.setOnClickListener(null);
		textView.setOnClickListener(null);
	}

	@Override
	public void updateUIValue() {
		// Unlike DateField, no colour coding is computed.
		String date_format = UiTemplateData.getAllSettings().getSettings().getDateFormat();
        if (null == date) {
            textView.setText("");
        } else {
            textView.setText(ApandaFieldUtils.formatUIDate(date, date_format));
        }
	}

	/**
	 * {@inheritDoc} Also sets dirty field to false since setting value should
	 * happen before user change.
	 */
	@Override
	public void setValue(Date newDate) {
		super.setValue(newDate);
		setDirty(false);
	}
}
