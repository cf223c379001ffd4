/*
 * Builds a text-entry form field with a scan button. initUI inflates the layout and binds the
 * title, edit text and scanner icon, and initializeFields then wires the text watcher, IME action
 * and scan click, so initUI must run first. Typed text reaches the model through afterTextChanged,
 * which calls updateFieldValue to create or update a TextFieldValue and mark the field dirty.
 * Values going the other way, such as a scan result, are written into the edit text by
 * updateUIValue with propagateChanges lowered, so that write does not loop back into a second
 * model update.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.ScannedValueValidator;

public class ScannerField<T> extends FieldView<String> implements TextWatcher {

    private static final String MOBILE_SCAN_ONLY = "mobile_scan_only";
    private EditText editText;
    private ImageView scanner;
    /**
     * Staging copy written by setValue and updateFieldValue and shown by updateUIValue; getValue
     * reads the edit text instead.
     */
    private String value;
    /**
     * Lowered only for the span of updateUIValue, so text changes made from code skip
     * handleTextChange.
     */
    private boolean propagateChanges = true;

    public ScannerField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public ScannerField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    public ScannerField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public ScannerField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScannerField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public IFieldValidator getValidator() {
        return new ScannedValueValidator();
    }

    @Override
    void initUI() {
        View v = View.inflate(getContext(), R.layout.ifields_scanner_field, this);
        title = (TextView) v.findViewById(R.id.title);
        editText = (EditText) v.findViewById(R.id.field_edit_text);
        scanner = (ImageView) v.findViewById(R.id.scanner);
    }


    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
        editText.setMaxLines(3);
        editText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        editText.setSingleLine(false);
    }


    @Override
    public void initializeFields() {
        createTitle(title);
        //set the field value
        editText.setText(getValue() != null ? getValue() : "");

        editText.addTextChangedListener(this);
        // The keyboard's action key is labelled OK and acts as done.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);

        scanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the inherited enabled flag is false.
                if (enabled) {
                    openScanner();
                }
            }
        });

        // In scan-only mode the edit text is disabled and allowOnlyScanOnField is set, leaving the
        // scanner button as the way to enter a value; enableFields consults the same flag later.
        if (isFieldScanOnly()) {
            try {
                allowOnlyScanOnField = true;
                editText.setEnabled(false);
            } catch (Exception e) {
                LogService.err("FieldView", "error reading key getExtraDetails().get(isFieldScanOnly) , maybe answer is not boolean");
            }
        }
    }

    @Override
    public void updateElementsVisibility() {
        // Only CAN_EDIT and CAN_VIEW change the widgets; any other level leaves their enabled
        // state as it is.
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                break;
        }
    }

    private void enableTextChangeListener(boolean enable) {
        propagateChanges = enable;
    }

    @Override
    protected void updateScannedValue(String value) {
        // Model first, then display: updateUIValue writes the same text with propagation off, so
        // afterTextChanged does not repeat the update.
        updateFieldValue(value);
        updateUIValue();
    }

    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        setPermissionBackground(enable);
        editText.setEnabled(enable);
        editText.setTextColor(getTextFieldColor(enable));

        if (isFieldBarcodeScanner()) {
            scanner.setEnabled(enable);
            if (allowOnlyScanOnField) {
                setFieldBarcodeScannerOnly(editText);
            }
        }

        scanner.setEnabled(enable);
    }

    @Override
    public void updateUIValue() {
        enableTextChangeListener(false);
        // A null value empties the existing Editable in place.
        if (value == null) {
            editText.getText().clear();
        } else {
            editText.setText(value);
        }
        enableTextChangeListener(true);
    }

    @Override
    public String getValueAsString() {
        return editText.getText().toString();
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void updateFieldValue(String text) {
        value = text;
        // The first change creates the TextFieldValue; later changes set the value on that same
        // instance.
        if (getFieldValue() == null) {
            setFieldValue(new TextFieldValue(value), false);
        } else {
            getFieldValue().setValue(value);
        }

        setDirty(true);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        handleTextChange(editable.toString());
    }

    private void handleTextChange(String text) {
        // While updateUIValue is writing, the change is dropped, so text set from code neither
        // updates the model nor marks the field dirty.
        if (propagateChanges) {
            updateFieldValue(text);
        }
    }
}
