/*
 * Numeric input field holding a BigDecimal, with per-field decimal places, optional zero padding
 * to a fixed width, barcode scanning and background color coding driven by the rules from
 * getListColorCoding. initUI builds the views and wires the text, editor-action and focus
 * listeners. initializeFields then reads "total_numeric_digits", "delimiter" and
 * "number_of_decimal_places" from the extra details into the DecimalFormat and the padding width
 * that updateUIValue uses. Typed text goes through the watcher into handleTextChange and
 * updateFieldValue, which also recolors the field; scanned values go through updateFieldValue and
 * then updateUIValue with propagateChanges off, so the written text is not parsed back.
 * onValueChangedListener fires on Done or focus loss only when the text differs from the last
 * snapshot.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.BigDecimalFieldValue;
import com.drarovo.sdk.data.gson.ColorCoding;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.utils.FieldUIUtils;
import com.drarovo.ui.widgets.fields.validators.NumberValidator;
import com.drarovo.utils.DialogFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;

public class NumericField extends FieldView<BigDecimal> {

    private ImageView scanner;

    private EditText editText;

    private int decimalNum = 1;

    /**
     * Cleared by updateUIValue while it writes text, so handleTextChange ignores those
     * programmatic edits.
     */
    private boolean propagateChanges = true;

    private String delimiter;

    /**
     * Target digit count for zero padding, taken from "total_numeric_digits"; 0 turns off both
     * adding and removing zeros.
     */
    private int numericLeadingZeros;

    private BigDecimal value;

    /**
     * Configured in initializeFields; until then it formats with its default pattern.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * Built for the default locale, so the decimal separator in formatted text follows the device
     * locale.
     */
    private final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();

    /**
     * Set on any focus change and reset in initializeFields; the decimal-places check runs only
     * once it is true, so values written before the user focuses the field are not trimmed.
     */
    private boolean userTouch = false;
    /**
     * before holds the text at focus gain or at the last notification; after holds the text it is
     * compared against.
     */
    private String before;
    private String after;

    /**
     * Allowed decimal places, default 2; held as a double because the extra details supply it as
     * one, and rounded wherever it is compared.
     */
    private double fractionDigits;

    /**
     * Checks every rule in order and keeps the last match, so later rules win over earlier ones;
     * no rules or no match yields an empty string.
     */
    private String colorToApplyOnField(double value) {
        String colorCode = "";
        if (getListColorCoding() == null || getListColorCoding().size() == 0) return colorCode;
        for (ColorCoding colorCoding : getListColorCoding()) {
            if (!(colorCalculationBasedOnCondition(colorCoding.getValue(), colorCoding.getColorCode(), value)).isEmpty()) {
                colorCode = colorCalculationBasedOnCondition(colorCoding.getValue(), colorCoding.getColorCode(), value);
            }
        }
        return colorCode;
    }


    /**
     * Each test reads the number embedded in condition and puts it on the left of the comparison:
     * for "< 5" and value 7 the first test, 5 < 7, holds and colorCode is returned. A condition
     * containing "<=" or ">=" also contains "<" or ">", so the single-character test runs on it
     * first. For "<=", a value of 0 also matches.
     */
    private String colorCalculationBasedOnCondition(String condition, String colorCode, double value) {

        if (condition.contains("<") && extractColorCodingDoubleValuefromString(condition) < value) {
            return colorCode;
        }
        if (condition.contains("<=") && (extractColorCodingDoubleValuefromString(condition) <= value || value == 0)) {
            return colorCode;
        }
        if (condition.contains("==") && value == extractColorCodingDoubleValuefromString(condition)) {
            return colorCode;
        }
        if (condition.contains(">") && extractColorCodingDoubleValuefromString(condition) > value) {
            return colorCode;
        }
        if (condition.contains(">=") && extractColorCodingDoubleValuefromString(condition) >= value) {
            return colorCode;
        }
        return "";
    }

    /**
     * Keeps only digits, dots and minus signs, e.g. ">= -10.5" gives -10.5. Text that leaves nothing parseable
     * yields 0.
     */
    private double extractColorCodingDoubleValuefromString(String value) {
        double colorCodingValue = 0;
        try {
            colorCodingValue = Double.parseDouble(value.replaceAll("[^0-9.-]", ""));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return colorCodingValue;
    }

    private void enableTextChangeListener(boolean propagateChanges) {
        this.propagateChanges = propagateChanges;
    }

    /**
     * Empty text stores null; other text must parse as a BigDecimal, e.g. "12.50". Text such as
     * "-" or "." alone throws NumberFormatException, which afterTextChanged catches and logs, so
     * the previous value stays while the field is still marked dirty.
     */
    private void handleTextChange(String text) {
        if (propagateChanges) {
            setDirty(true);
            if (text.length() > 0) {
                updateFieldValue(new BigDecimal(text));
            } else {
                updateFieldValue(null);
            }
        }
    }

    public NumericField(Context context, IFieldEntity entity) {
        super(context, entity);
    }

    public NumericField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
    }

    public NumericField(Context context, IFieldEntity entity, AttributeSet attrs) {
        super(context, entity, attrs);
    }

    public NumericField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr) {
        super(context, entity, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumericField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, entity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void changeBackgroundColor(String value) {
        // The color is replaced when a rule matches, otherwise it is cleared. The title color is
        // refreshed either way.
        if (!TextUtils.isEmpty(colorToApplyOnField(Double.parseDouble(value)))) {
            setColorCodingColor(colorToApplyOnField(Double.parseDouble(value)));
        } else {
            setColorCodingColor("");
        }
        setTitleColorBasedOnBackground();

    }

    @Override
    void initUI() {

        // The scanner layout supplies the title, the input and the scanner button that
        // initializeFields wires later.
        View root = inflate(getContext(), R.layout.ifields_scanner_field, this);
        title = (TextView) root.findViewById(R.id.title);
        editText = (EditText) root.findViewById(R.id.field_edit_text);
        scanner = (ImageView) root.findViewById(R.id.scanner);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText's current text rather than s; empty text skips the check.
                String strNumber = "";
                if (!TextUtils.isEmpty(editText.getText().toString()))
                    strNumber = editText.getText().toString();

                // Drop the last typed digit once the user exceeds the allowed decimal places
                if (checkifDecimal(strNumber)) {
                    if (userTouch) {
                        // Counts the characters after the first dot. With 2 places, "3.145" has 3,
                        // so the text becomes "3.14" and a dialog names the limit. The final
                        // character of the whole text is removed, and that setText runs this
                        // watcher again on the shorter text.
                        int numberOfDigits = strNumber.substring(strNumber.indexOf(".") + 1).length();
                        if (numberOfDigits > Math.round(fractionDigits)) {
                            editText.setText(removeLastChar(strNumber));
                            DialogFactory.numericFieldDecimalError(getContext(), "Field requires " + Math.round(fractionDigits) + " decimal places for value", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }

            }

            private boolean checkifDecimal(String strNumber) {
                if (strNumber.contains(".")) {
                    return true;
                }
                return false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    handleTextChange(editable.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogService.err("FieldView", e.getMessage());
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On Done, the listener fires only when the text differs from before, ignoring
                // case, and before then moves forward, so a second Done without edits does not
                // fire again. Returning true marks the action as handled, so the default Done
                // handling does not run.
                if (actionId == IME_ACTION_DONE) {
                    after = editText.getText().toString();
                    if (onValueChangedListener != null && !after.equalsIgnoreCase(before)) {
                        onValueChangedListener.onValueChanged();
                        before = after;
                    }
                    return true;
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Any focus change, gained or lost, turns on the decimal-places check for later
                // edits.
                userTouch = true;
                if (!hasFocus) {
                    after = editText.getText().toString();
                    if (onValueChangedListener != null && !after.equalsIgnoreCase(before)) {
                        onValueChangedListener.onValueChanged();
                        before = after;
                    }
                    // Padding runs after the change notification, and its setText passes through
                    // the watcher, where "00042" parses back to the same number, 42.
                    if (numericLeadingZeros > 0 && !TextUtils.isEmpty(after) && after.length() < numericLeadingZeros) {
                        addLeadingZeroes();
                    }
                } else {
                    // The snapshot is taken before zeros are stripped, so it holds the text as
                    // displayed, padding included.
                    before = editText.getText().toString();
                    if (numericLeadingZeros > 0) {
                        removeLeadingZeroes();
                    }
                }
            }
        });

        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setImeOptions(IME_ACTION_DONE);
        editText.setImeActionLabel("OK", IME_ACTION_DONE);

    }

    /**
     * Uses the integer part of the held value when set, otherwise parses the text as int, so the
     * text must then be an integer within int range. Padded fields get an
     * integer-only input type in initializeFields for this.
     */
    private void removeLeadingZeroes() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) return;

        int num = value != null ? value.intValue() : Integer.parseInt(text);

        // E.g. "00042" becomes "42"; with a held value of 42.7 the text becomes "42".
        editText.setText(num + "");
    }

    /**
     * Prefixes zeros until the text reaches numericLeadingZeros characters, counting every
     * character including a sign or dot; e.g. width 5 and "42" give "00042". Text already at or
     * over the width is left alone.
     */
    private void addLeadingZeroes() {

        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) return;
        final int length = text.length();
        if (length < numericLeadingZeros) {
            int num = numericLeadingZeros - text.length();
            StringBuilder zero = new StringBuilder();
            for (int i = 0; i < num; i++) {
                zero.append("0");
            }
            text = zero + text;
            editText.setText(text);
        }
    }

    @Override
    protected void enableFields(boolean enable) {
        // Sets the inherited enabled flag directly instead of calling setEnabled, then applies
        // background, input state and colors; the title color is recomputed because the background
        // may have changed.
        super.enabled = enable;
        setPermissionBackground(enable);
        editText.setEnabled(enable);
        editText.setTextColor(getTextFieldColor(enable));
        setTitleColorBasedOnBackground();
        if (isFieldBarcodeScanner()) {
            scanner.setEnabled(enable);
            // Scan-only fields get the extra restriction only while they are barcode fields.
            if (isFieldScanOnly()) setFieldBarcodeScannerOnly(editText);
        }
    }

    public int getDecimalNum() {
        return decimalNum;
    }

    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public void setMultiLineField() {
        // After the base setup, the row gets a minimum height, and both the title and the input
        // may wrap to 10 lines.
        super.setMultiLineField();
        ((RelativeLayout) title.getParent()).setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));

        title.setMaxLines(10);
        editText.setMaxLines(10);
        editText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        editText.setSingleLine(false);
    }

    @Override
    protected void setTitleColorBasedOnBackground() {
        super.setTitleColorBasedOnBackground();
        // The title color changes only while a color code is active: white over dark colors, gray
        // otherwise; without one, the base class color stands.
        if (!TextUtils.isEmpty(getColorCodingColor())) {
            if (FieldUIUtils.isColorDark(getColorCodingColor()))
                title.setTextColor(Color.WHITE);
            else {
                title.setTextColor(getResources().getColor(R.color.gray_1));
            }
        }
    }

    @Override
    public void updateElementsVisibility() {
        // Permission levels other than CAN_EDIT and CAN_VIEW leave the current state untouched.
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
    public void updateScannedValue(String scannedValue) {
        // Null scans are ignored. Text that is not a number throws in the BigDecimal constructor
        // before updateFieldValue runs, so value stays as it was and a toast is shown.
        if (scannedValue == null) return;
        try {
            updateFieldValue(new BigDecimal(scannedValue));
            updateUIValue();
        } catch (NumberFormatException e) {
            LogService.toast(getContext(), "Problems converting barcode to number");
        }
    }

    /**
     * With text already shown, the value is reformatted and the caret goes back to its old end
     * offset, capped at the new text length. When the text is empty, padded fields show the zero-padded integer and others the
     * formatted value.
     */
    @Override
    public void updateUIValue() {
        enableTextChangeListener(false);
        if (this.value == null) {
            editText.getText().clear();
        } else {
            if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
                // The selection end is saved because setText moves the caret; e.g. a caret at 4
                // with new text "12.50" stays at 4, while a caret at 9 is capped to 5.
                int startPos = editText.getSelectionEnd();
                editText.setText(decimalFormat.format(value));
                if (startPos > 0) editText.setSelection(Math.min(startPos, editText.getText().length()));
            } else if (numericLeadingZeros > 0) {
                if (value != null)
                    editText.setText(getNumberWithLeadingZeroes(value));
            } else editText.setText(decimalFormat.format(value));
            // Color coding is refreshed from the value's plain string form on every non-null
            // write.
            changeBackgroundColor(this.value.toString());
        }
        enableTextChangeListener(true);
    }

    private String getNumberWithLeadingZeroes(BigDecimal value) {
        if (value == null) return "";
        // When the number is already at or past the width, the count is zero or negative and no
        // zeros are added.
        String number = String.valueOf(value.intValue());
        int len = numericLeadingZeros - number.length();
        StringBuilder zero = new StringBuilder();
        for (int i = 0; i < len; i++) {
            zero.append("0");
        }
        number = zero + number;
        return number;
    }

    @Override
    public BigDecimal getValue() {
        return value;
    }

    @Override
    public void setValue(BigDecimal value) {
        this.value = value;
    }

    @Override
    public String getValueAsString() {
        // Returns null when there is no value; otherwise BigDecimal's own unformatted string, e.g.
        // "12.5" rather than "12.50".
        return value != null ? value.toString() : null;
    }

    @Override
    public void updateFieldValue(BigDecimal value) {
        this.value = value;
        // The first update wraps the value in a BigDecimalFieldValue, and later ones change that
        // object in place. A null value skips recoloring, so the last color code stays.
        if (getFieldValue() == null) {
            setFieldValue(new BigDecimalFieldValue(this.value), false);
        } else {
            getFieldValue().setValue(this.value);
        }
        if (value != null)
            changeBackgroundColor(value.toString());
        setDirty(true);
    }

    @Override
    public IFieldValidator getValidator() {
        // A fresh numeric validator on each call.
        return new NumberValidator();
    }

    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public void initializeFields() {
        // Reset so that defaults written before the first focus change are not trimmed to the
        // decimal places.
        userTouch = false;
        createTitle(title);
        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
            }
        });
        int leadingZeros = 0;
        try {
            // Extra-detail numbers are cast to Double; a value of another type throws
            // ClassCastException, caught below, which keeps the settings read so far and skips the
            // rest.
            Object totalNumericDigits = extraDetails != null ? extraDetails.get("total_numeric_digits") : null;
            if (extraDetails != null && totalNumericDigits != null) {
                leadingZeros = ((Double) totalNumericDigits).intValue();
            }
            numericLeadingZeros = leadingZeros;

            delimiter = extraDetails != null ? (String) extraDetails.get("delimiter") : null;
            if (delimiter == null) delimiter = ",";
            // E.g. delimiter "," and 2 places give "###,###.##"; 0 places leaves "###,###" with no
            // fraction part.
            String strType = "###" + delimiter + "###";
            fractionDigits = 2;
            if (extraDetails != null && extraDetails.get("number_of_decimal_places") != null) {
                fractionDigits = (double) extraDetails.get("number_of_decimal_places");

            }
            if (fractionDigits > 0) {
                strType += ".";
                // The loop bound is a double, so one # is added per whole place, e.g. two for 2.0.
                for (int i = 0; i < fractionDigits; i++) strType += "#";
            }
            decimalFormat.setDecimalSeparatorAlwaysShown(true);
            decimalFormat.setGroupingUsed(false);
            decimalFormat.applyPattern(strType);
            decimalFormat.setDecimalFormatSymbols(formatSymbols);
            // Minimum and maximum fraction digits are fixed to the same count, so every formatted
            // value shows exactly that many, e.g. 1234.5 with 2 places ends in 50.
            decimalFormat.setMaximumFractionDigits((int) fractionDigits);
            decimalFormat.setMinimumFractionDigits((int) fractionDigits);

            if (leadingZeros > 0) {
                // Padded fields drop the signed and decimal flags set in initUI, so
                // removeLeadingZeroes can parse the text as an int.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } catch (Exception e) {
            LogService.err("FieldView", "error in numeric field " + e.getMessage());
        }

        if (isFieldScanOnly()) {
            // Scan-only flag stored in the base class; enableFields applies the restriction
            // itself.
            allowOnlyScanOnField = true;

        }
        if (!isFieldBarcodeScanner()) {
            // Non-barcode fields hide the scanner button, even though its click listener is set
            // above.
            scanner.setVisibility(View.GONE);
        }

    }

    /**
     * Null and empty input come back unchanged; e.g. "3.145" gives "3.14".
     */
    public String removeLastChar(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }
}
