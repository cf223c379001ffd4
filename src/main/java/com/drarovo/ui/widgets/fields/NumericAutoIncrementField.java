/*
 * Shows a number that the user cannot type into: the edit text is disabled whatever permission
 * applies. A value can arrive through setValue before initializeFields, through updateFieldValue,
 * or from a barcode scan via updateScannedValue. Scanned input is stored as a string and marks the
 * field dirty. getValueAsString formats the stored string as a locale-grouped number, giving null
 * when it does not parse.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Read only the auto increment numbers
 *
 */
public class NumericAutoIncrementField extends FieldView<String> {

    private EditText editText;

    /**
     * Scan button; hidden in initializeFields unless the field is a barcode scanner field.
     */
    private ImageView scanner;

    // values
    private String value;

    public NumericAutoIncrementField(Context context,
                                     IFieldEntity fieldDo) {
        super(context, fieldDo);
    }

    public NumericAutoIncrementField(Context context, IFieldEntity fieldDo, boolean isActionField, boolean multiline) {
        super(context, fieldDo, isActionField, multiline);
    }

    public NumericAutoIncrementField(Context context, IFieldEntity fieldDo, AttributeSet attrs) {
        super(context, fieldDo, attrs);
    }

    public NumericAutoIncrementField(Context context, IFieldEntity fieldDo, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldDo, attrs, defStyleAttr);
    }

    public NumericAutoIncrementField(Context context, IFieldEntity fieldDo, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldDo, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Ignores the argument for the text box, which is always disabled with the disabled background
     * and colour; only the view's own enabled flag follows the argument.
     */
    @Override
    protected void enableFields(boolean enabled) {
        super.setEnabled(enabled);
        setPermissionBackground(false);
        this.editText.setEnabled(false);
        this.editText.setTextColor(getTextFieldColor(false));
    }

    @Override
    public IFieldValidator getValidator() {
        return null;
    }

    @Override
    public String getValueAsString() {
        try {
            // BigDecimal parses the string and the default-locale NumberFormat renders it. For
            // example, "1234567" becomes "1,234,567" under an English locale. A non-numeric string
            // throws, is logged, and returns null.
            return this.value != null ? NumberFormat.getInstance().format(
                    new BigDecimal(this.value)) : null;
        } catch (Exception e) {
            LogService.err("FieldView", e.getMessage());
            return null;
        }
    }

    @Override
    void initUI() {
        View view = inflate(getContext(),
                R.layout.ifields_scanner_field, this);
        this.title = (TextView) view.findViewById(R.id.title);
        this.scanner = (ImageView) view.findViewById(R.id.scanner);
        this.editText = (EditText) view.findViewById(R.id.field_edit_text);
        // Numeric keyboard, although the text box is disabled in every state that enableFields
        // sets.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        // Shows a value that was set before initialisation.
        if (getValue() != null) {
            editText.setText(getValue());
        }
        this.scanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
        // Scan-only fields are marked so and disabled at once, before any permission update.
        if (isFieldScanOnly()) {
            allowOnlyScanOnField = true;
            enableFields(false);
        }
        // hide the scanner button based on the field
        if (!isFieldBarcodeScanner()) {
            scanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMultiLineField() {
        super.setMultiLineField();

        RelativeLayout parentLayout = (RelativeLayout) this.title.getParent();
        parentLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));
        editText.setMaxLines(3);
        editText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        editText.setSingleLine(false);
    }

    @Override
    public void updateElementsVisibility() {
        // Both permission levels disable editing, so even edit access leaves the number read-only.
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                this.enableFields(false);
                break;
            case CAN_VIEW:
                this.enableFields(false);
                break;
        }
    }

    @Override
    public void updateScannedValue(String scanValue) {
        // A null scan is ignored and leaves the current value in place.
        if (scanValue == null) {
            return;
        }
        try {
            // The scanned text is stored as-is without numeric parsing, then shown in the text
            // box.
            updateFieldValue(scanValue);
            updateUIValue();
        } catch (NumberFormatException e) {
            LogService.toast(getContext(),
                    "Problems converting barcode to number");
        }

    }

    @Override
    public void updateUIValue() {
        if (this.value == null) {
            this.editText.getText().clear();
        } else {
            this.editText.setText(value);
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String v) {
        this.value = v;
    }

    /**
     * Creates a TextFieldValue on first use and updates it after that; every call marks the field
     * dirty.
     */
    @Override
    public void updateFieldValue(String newValue) {
        this.value = newValue;
        if (getFieldValue() == null) {
            setFieldValue(new TextFieldValue(this.value), false);
        } else {
            getFieldValue().setValue(this.value);
        }
        setDirty(true);
    }

}
