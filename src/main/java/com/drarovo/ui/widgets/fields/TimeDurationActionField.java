/*
 * A text-entry field keeps its string value in a private field and mirrors it into a
 * TextFieldValue held by the base class. Each edit reaches afterTextChanged, which forwards to
 * updateFieldValue only while propagateChanges is true. updateUIValue turns that flag off while it
 * writes the stored value back into the EditText, so its own writes do not loop back. Scanner
 * results go through updateScannedValue, which stores the value and then redraws. initUI must run
 * before initializeFields and enableFields, because both use the editText and scanner views that
 * initUI assigns.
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

public class TimeDurationActionField extends FieldView<String> implements TextWatcher {

    EditText editText;
    ImageView scanner;
    private String value;

    /**
     * Starts true so that user typing updates the value. It is false only while updateUIValue
     * writes into editText.
     */
    private boolean propagateChanges = true;

    TimeDurationActionField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, entity, attrs, defStyleAttr, defStyleRes);
    }

    TimeDurationActionField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr) {
        super(context, entity, attrs, defStyleAttr);
    }

    TimeDurationActionField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    TimeDurationActionField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public TimeDurationActionField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
    }

    // =============================================================================================
    //     TextWatcher Listener Methods
    // =============================================================================================

    private void enableTextChangeListener(boolean enableTextChangeListener) {

        propagateChanges = enableTextChangeListener;

    }

    /**
     * Receives the full text after every edit. When propagateChanges is false, the change came
     * from updateUIValue and is dropped, so showing a loaded value neither rebuilds the field
     * value nor marks the field dirty.
     */
    private void handleTextChange(String value) {

        if (propagateChanges) {
            updateFieldValue(value);
        }

    }

    /**
     * Only shows a toast naming the scanner when the edit text is tapped. It does not stop the
     * text from being edited.
     */
    private void setBarcodeOnlyClickListener() {

        // Tell the user that the value can only come from the barcode scanner
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LogService.toast(getContext(), getContext().getString(R.string.must_use_barcode_scanner));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The only TextWatcher callback here that acts. It passes the whole current text, not just the
     * changed span.
     */
    @Override
    public void afterTextChanged(Editable s) {

        handleTextChange(s.toString());

    }

    /**
     * The scanner is touched only for barcode-scanner fields. For scan-only fields,
     * setFieldBarcodeScannerOnly is applied to the edit text on both enable and disable.
     */
    @Override
    protected void enableFields(boolean enabled) {

        super.setEnabled(enabled);

        editText.setEnabled(enabled);

        editText.setTextColor(getTextFieldColor(enabled));
        this.setPermissionBackground(enabled);


        if (isFieldBarcodeScanner()) {

            scanner.setEnabled(enabled);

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

        //title, edittext
        View convertView = View.inflate(getContext(), R.layout.ifields_default_field, this);

        this.title = (TextView) convertView.findViewById(R.id.title);

        editText = (EditText) convertView.findViewById(R.id.field_edit_text);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);

        // Looked up for every field, but initializeFields makes it visible and clickable only for
        // barcode-scanner fields.
        scanner = (ImageView) convertView.findViewById(R.id.scanner);

    }

    @Override
    public void initializeFields() {

        createTitle(title);
        // Until this runs, user edits never reach updateFieldValue.
        editText.addTextChangedListener(this);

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

        // CAN_EDIT enables the field and CAN_VIEW disables it. Any other permission level leaves
        // the enabled state as it was.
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
    public void updateScannedValue(String barcode) {
        // A null scan returns with the stored value, field value and dirty flag unchanged.
        if(barcode == null){
            return; // we are not updating value in this case
        }
        try {
            updateFieldValue(barcode);
            // Redrawing happens with propagateChanges off, so the setText below does not call
            // updateFieldValue a second time for the same barcode.
            updateUIValue();
        } catch (NumberFormatException ex) {
            LogService.toast(getContext(), "Problems converting barcode to number");
        }
    }

    @Override
    public void updateUIValue() {

        // For example, a scan of "42" stores "42", then this writes "42" into editText.
        // afterTextChanged fires but handleTextChange ignores it, and the flag is restored
        // afterwards.
        enableTextChangeListener(false);
        if (this.value == null) {
            this.editText.getText().clear();
        } else {
            // The edit text is made visible before its text is set. The null branch only clears
            // the text and leaves visibility as it is.
            editText.setVisibility(VISIBLE);
            editText.setText(value);
        }
        enableTextChangeListener(true);
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Only stores the string. The field value object, the text shown and the dirty flag stay as
     * they are until updateUIValue or updateFieldValue runs.
     */
    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void updateFieldValue(String value) {
        this.value = value;

        // The first change creates a TextFieldValue, passing false for fromDB. Later
        // changes mutate the existing object.
        if (getFieldValue() == null) {
            setFieldValue(new TextFieldValue(this.value), false);
        } else {
            getFieldValue().setValue(this.value);
        }

        // Every call marks the field dirty, even if the new text equals the old.
        setDirty(true);
    }
}
