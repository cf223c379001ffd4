/*
 * Numeric-keyboard text field whose value is kept as a plain String, wrapped in a TextFieldValue
 * for the shared field model. initUI must run before initializeFields, which registers the view
 * itself as the text watcher, shows the scanner button for barcode fields and applies any
 * "default_value" from the extra details. Typed text flows from afterTextChanged to
 * handleTextChange and then updateFieldValue. Scanned or default values go through
 * updateScannedValue, which also writes them back into the EditText via updateUIValue; the
 * propagateChanges flag keeps that write from re-entering the typed-text path.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.TextValidator;

import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;

public class NumericCreateRecordsField extends FieldView<String> implements TextWatcher {

    private EditText editText;

    private ImageView scanner;

    /**
     * Current value exactly as typed or scanned, with no numeric parsing, so "007" stays "007".
     */
    private String value;

    /**
     * Gate read by handleTextChange; it is false only while updateUIValue runs, so programmatic
     * setText calls are not stored a second time through the watcher.
     */
    private boolean propagateChanges = true;

    private void enableTextChangeListener(boolean propagateChanges) {
        this.propagateChanges = propagateChanges;
    }

    private void setBarcodeOnlyClickListener() {
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogService.toast(getContext(), getContext().getString(R.string.must_use_barcode_scanner));
            }
        });
    }

    /**
     * Typed text is stored verbatim; empty text stores "" rather than null.
     */
    private void handleTextChange(String text) {
        if (propagateChanges) {
            updateFieldValue(text.toString());
        }
    }

    public NumericCreateRecordsField(Context context, IFieldEntity entity) {
        super(context, entity);
    }

    public NumericCreateRecordsField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);

    }

    public NumericCreateRecordsField(Context context, IFieldEntity entity, AttributeSet attrs) {
        super(context, entity, attrs);
    }

    public NumericCreateRecordsField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr) {
        super(context, entity, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumericCreateRecordsField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, entity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void initUI() {
        // Reuses the default field layout; the number input type limits the soft keyboard to
        // digits, and the Done action is labelled OK.
        View root = inflate(getContext(), R.layout.ifields_default_field, this);
        title = (TextView) root.findViewById(R.id.title);
        editText = (EditText) root.findViewById(R.id.field_edit_text);
        editText.setImeOptions(IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeActionLabel("OK", IME_ACTION_DONE);
        scanner = (ImageView) root.findViewById(R.id.scanner);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The only watcher callback in use: it sees the final text after each edit.
        handleTextChange(s.toString());
    }

    @Override
    protected void enableFields(boolean enable) {
        // Called from updateElementsVisibility; the scanner button follows the same enabled state,
        // and scan-only fields are further restricted through setFieldBarcodeScannerOnly.
        super.setEnabled(enable);
        editText.setEnabled(enable);
        editText.setTextColor(getTextFieldColor(enable));
        setPermissionBackground(enable);
        if (isFieldBarcodeScanner()) {
            scanner.setEnabled(enable);
            if (isFieldScanOnly()) setFieldBarcodeScannerOnly(editText);
        }

    }

    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
    }

    @Override
    public void updateElementsVisibility() {
        // Permission levels other than CAN_EDIT and CAN_VIEW leave the current enabled state
        // untouched.
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                break;
        }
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
    public String getValueAsString() {
        return value;
    }

    @Override
    public IFieldValidator getValidator() {
        // A fresh validator on each call, applying text rules rather than numeric ones.
        return new TextValidator();
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        // The watcher is added here rather than in initUI, so typing has no effect on the value
        // until initializeFields has run.
        editText.addTextChangedListener(this);
        if (isFieldBarcodeScanner()) {
            scanner.setVisibility(VISIBLE);
            scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openScanner();
                }
            });
        }
        if (getExtraDetails() != null && getExtraDetails().get("default_value") != null) {
            Object defaultValue = getExtraDetails().get("default_value");
            // A Double default is truncated to its integer part, e.g. 12.7 becomes "12"; any other
            // type is stored through toString.
            if (defaultValue instanceof Double) {
                updateScannedValue((((Double) defaultValue).intValue()) + "");
            } else {
                updateScannedValue(defaultValue.toString());
            }
            // A default counts as a change, so the field starts dirty.
            setDirty(true);
        }
    }

    @Override
    public void updateScannedValue(String scannedValue) {
        // A null scan is ignored and leaves both value and text unchanged.
        if (scannedValue == null) return;
        try {
            updateFieldValue(scannedValue);
            updateUIValue();
        } catch (NumberFormatException e) {
            LogService.toast(getContext(), "Problems converting barcode to number");
        }
    }

    @Override
    public void updateUIValue() {
        // Propagation is off while setText runs; otherwise the watcher would call updateFieldValue
        // again with the same text.
        enableTextChangeListener(false);
        if (value == null) {
            editText.getText().clear();
        } else {
            editText.setVisibility(View.VISIBLE);
            editText.setText(value);
        }
        enableTextChangeListener(true);
    }

    @Override
    public void updateFieldValue(String value) {
        this.value = value;
        // The first update creates the TextFieldValue, and later ones change it in place, so
        // anything holding that object sees the new value.
        if (getFieldValue() == null) {
            setFieldValue(new TextFieldValue(this.value), false);
        } else {
            getFieldValue().setValue(this.value);
        }
        setDirty(true);
    }
}
