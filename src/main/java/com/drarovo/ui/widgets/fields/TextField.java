/*
 * Free-text field whose EditText is watched by the field itself. Each user edit goes through
 * afterTextChanged to updateFieldValue, which stores the string in a TextFieldValue and marks the
 * field dirty. updateUIValue writes the value back into the EditText with propagation switched
 * off, so text set by code is not taken as a user edit. When the field is set up for barcode
 * scanning, a scanner icon opens the scanner, and the scanned text goes through updateFieldValue
 * and then updateUIValue.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.TextValidator;

public class TextField extends FieldView<String> implements TextWatcher
{
	EditText editText;

	ImageView scanner;

	private String value;
	/**
	 * False only while updateUIValue is writing the text.
	 */
	private boolean propagateChanges = true;

	/**
	 * Constructor
	 *
	 * @param context     source context
	 * @param fieldEntity the field entity
	 */
	TextField(Context context, IFieldEntity fieldEntity)
	{
		super(context, fieldEntity);
	}

	TextField(Context context, IFieldEntity fieldEntity, AttributeSet attrs)
	{
		super(context, fieldEntity, attrs);
	}

	TextField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle)
	{
		super(context, fieldEntity, attrs, defStyle);
	}

	public TextField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline)
	{
		super(context, fieldEntity, isActionField, multiline);
	}

	TextField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// implementation not needed
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// implementation not needed
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// Runs after every change, including clear and setText made by code.
		handleTextChange(editable.toString());
	}

	private void enableTextChangeListener(boolean enable)
	{
		this.propagateChanges = enable;
	}

	private void handleTextChange(String changedText)
	{
		// This guard keeps updateUIValue from feeding its own text back as an edit.
		if (!propagateChanges)
			return;

		updateFieldValue(changedText);
	}

	@Override
	protected void enableFields(boolean isEnable)
	{
		super.setEnabled(isEnable);
		editText.setEnabled(isEnable);
		editText.setTextColor(getTextFieldColor(isEnable));
		setPermissionBackground(isEnable);
		// The scanner icon is enabled or disabled only for barcode fields; scan-only fields also
		// pass the EditText to setFieldBarcodeScannerOnly.
		if (isFieldBarcodeScanner())
		{
			scanner.setEnabled(isEnable);

			if (isFieldScanOnly())
			{
				setFieldBarcodeScannerOnly(editText);
			}
		}
	}

	private void setBarcodeOnlyClickListener()
	{
		editText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogService.toast(getContext(), getContext().getString(R.string.must_use_barcode_scanner));
			}
		});
	}

	/**
	 * gives validator for checking if field is valid or not
	 */
	@Override
	public IFieldValidator getValidator()
	{
		return new TextValidator();
	}

	/**
	 * method check field value and returning value as string
	 */
	@Override
	public String getValueAsString()
	{
		// The raw text, or null when nothing has been set.
		return value;
	}

	@Override
	void initUI()
	{
		View textField = View.inflate(getContext(), R.layout.ifields_default_field, this);
		title = (TextView) textField.findViewById(R.id.title);
		editText = (EditText) textField.findViewById(R.id.field_edit_text);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The keyboard shows a Done action labelled "OK".
		editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);
		scanner = (ImageView) textField.findViewById(R.id.scanner);
	}

	@Override
	public void initializeFields()
	{
		createTitle(title);
		// The watcher is attached here, not in initUI, so text written before this call is not
		// propagated.
		editText.addTextChangedListener(this);

		//apply barcode scanner for this text field
		if (isFieldBarcodeScanner())
		{
			scanner.setVisibility(VISIBLE);
			scanner.setOnClickListener((v)->openScanner());
		}
	}

	@Override
	public void setMultiLineField()
	{
		super.setMultiLineField();
	}

	@Override
	public void updateElementsVisibility()
	{
		switch (getPermissionLevel())
		{
		case CAN_VIEW:
			enableFields(false);
			break;
		case CAN_EDIT:
			enableFields(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateScannedValue(String barcode)
	{
		// A null scan result is ignored.
		if(barcode == null)
			return;
		try
		{
			updateFieldValue(barcode);
			updateUIValue();
		}
		catch (NumberFormatException exc)
		{
			LogService.toast(getContext(), "Problems converting barcode to number");
		}
	}

	@Override
	public void updateUIValue()
	{
		// The flag goes off before the text is written and on afterwards; otherwise setText would
		// reach updateFieldValue and mark the field dirty again.
		enableTextChangeListener(false);
		if (value == null)
		{
			// A null value empties the text but leaves the visibility unchanged.
			editText.getText().clear();
		}
		else
		{
			editText.setVisibility(VISIBLE);
			editText.setText(value);
		}
		enableTextChangeListener(true);
	}

	@Override
	public String getValue()
	{
		return value;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public void updateFieldValue(String newValue)
	{
		value = newValue;

		// Creates the field value on first use; later calls update it in place.
		if (getFieldValue() == null)
			setFieldValue(new TextFieldValue(value), false);
		else
			getFieldValue().setValue(value);

		// Marks the field dirty even when the new text equals the old.
		setDirty(true);
	}
}
