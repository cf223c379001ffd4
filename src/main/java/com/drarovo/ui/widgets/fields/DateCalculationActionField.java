/*
 * Edits a free-text string value that can also be filled from a barcode scanner. Typed text
 * reaches updateFieldValue through the class's own TextWatcher methods and handleTextChange, which
 * creates or updates a TextFieldValue and marks the field dirty. updateUIValue writes the local
 * value back into the edit text with propagateChanges off, so the watcher skips that write. When
 * isFieldBarcodeScanner is true, initializeFields shows the scanner icon and wires it to
 * openScanner, and updateScannedValue stores and displays the result. initUI must run before
 * initializeFields and enableFields, since it assigns editText and scanner.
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

public class DateCalculationActionField extends FieldView<String> implements TextWatcher {

    EditText editText;
    ImageView scanner;

    private boolean propagateChanges = true;
    private String value;

    private void enableTextChangeListener(boolean enable) {
        propagateChanges = enable;
    }

    DateCalculationActionField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    DateCalculationActionField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    DateCalculationActionField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    DateCalculationActionField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public DateCalculationActionField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }


    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        editText.setEnabled(enable);
        editText.setTextColor(getTextFieldColor(enable));
        setPermissionBackground(enable);
        // Scanner fields enable the icon along with the field. Scan-only fields also pass editText
        // to setFieldBarcodeScannerOnly on every call, whether enabling or disabling.
        if (isFieldBarcodeScanner()) {
            scanner.setEnabled(enable);
           if (isFieldScanOnly()) {
               setFieldBarcodeScannerOnly(editText);
            }
        }
    }

    @Override
    public IFieldValidator getValidator() {
        return new TextValidator();
    }

    @Override
    public String getValueAsString() {
        return value;
    }

    @Override
    void initUI() {
        View v = inflate(getContext(), R.layout.ifields_default_field, this);
        title = (TextView) v.findViewById(R.id.title);
        editText = (EditText) v.findViewById(R.id.field_edit_text);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);
        scanner = (ImageView) v.findViewById(R.id.scanner);
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        editText.addTextChangedListener(this);

        // The scanner icon is shown and wired only for barcode fields; otherwise it keeps the
        // visibility set by the layout.
        if (isFieldBarcodeScanner()) {
            scanner.setVisibility(View.VISIBLE);

            scanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openScanner();
                }
            });
        }
    }

    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
    }

    @Override
    public void updateElementsVisibility() {
        switch (getPermissionLevel()) {
            case CAN_VIEW:
                enableFields(false);
                break;
            case CAN_EDIT:
                enableFields(true);
                break;
        }
    }

    /**
     * if object type field is a barcode, this function
     * should be called to update the value.
     *
     * @param barcode the scanned barcode
     */
    @Override
    public void updateScannedValue(String barcode) {
        // A null result is ignored, so it does not clear the current value. Otherwise the barcode
        // is stored as text, which marks the field dirty, and is then shown with propagateChanges
        // off, so the watcher does not store it twice.
        if (barcode == null) {
            return;
        }
        try {
            updateFieldValue(barcode);
            updateUIValue();
        } catch (NumberFormatException e) {
            LogService.toast(getContext(), "Problems converting barcode to number");
        }
    }

    @Override
    public void updateUIValue() {
        enableTextChangeListener(false);

        // A null value clears the text without changing visibility; a non-null value also makes
        // the edit text visible.
        if (value == null) {
            editText.getText().clear();
        } else {
            editText.setVisibility(VISIBLE);
            editText.setText(value.toString());
        }
        enableTextChangeListener(true);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void updateFieldValue(String s) {
        value = s;
        // Unlike the currency field, a TextFieldValue is created even for null. Text cleared by
        // the user arrives from the watcher as an empty string, not null.
        if (getFieldValue() == null) {
            setFieldValue(new TextFieldValue(value), false);
        } else {
            getFieldValue().setValue(value);
        }
        setDirty(true);
    }

    private void handleTextChange(String text) {
        if (propagateChanges) {
            updateFieldValue(text);
        }
    }

    private void setBarcodeOnlyClickListener() {
        // Each tap on the edit text shows the must_use_barcode_scanner message as a toast.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogService.toast(DateCalculationActionField.this.getContext(), DateCalculationActionField.this.getContext().getString(R.string.must_use_barcode_scanner));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires after every edit, including programmatic ones; handleTextChange drops those made
        // while propagateChanges is false.
        handleTextChange(s.toString());
    }
}
