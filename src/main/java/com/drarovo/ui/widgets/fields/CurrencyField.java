/*
 * Edits a money amount as a BigDecimal, keeping a local value in step with the stored field value
 * and tinting the field by color-coding rules. Typed text flows from the text watcher into
 * handleTextChange and then updateFieldValue, which creates or updates the BigDecimalFieldValue
 * and marks the field dirty. updateUIValue goes the other way: it writes the local value into the
 * edit text with propagateChanges off, so that write is not stored again. Pressing Done or losing
 * focus notifies onValueChangedListener only when the text differs from the last snapshot. initUI
 * must run before initializeFields, since it assigns title and editText.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.BigDecimalFieldValue;
import com.drarovo.sdk.data.gson.ColorCoding;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.utils.FieldUIUtils;
import com.drarovo.ui.widgets.fields.validators.NumberValidator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CurrencyField extends FieldView<BigDecimal> {

    /**
     * When false, afterTextChanged leaves the value alone; updateUIValue turns it off around its
     * own setText.
     */
    private boolean propagateChanges = true;
    private EditText editText;
    private BigDecimal value, previous;
    /**
     * before holds the text from when focus was gained, or the last text that was reported. after
     * holds the text at the latest Done or focus loss. The listener fires only when the two
     * differ, ignoring case.
     */
    private String before,after;


    private void enableTextChangeListener(boolean enable) {
        propagateChanges = enable;
    }

    public CurrencyField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public CurrencyField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public CurrencyField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public CurrencyField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public CurrencyField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }


    @Override
    protected void changeBackgroundColor (String value){
        // value must be plain numeric text, since Double.parseDouble throws on anything else.
        // updateUIValue passes value.toString().
        double number = Double.parseDouble(value);
        // The first matching rule's color is applied, and an empty result sets an empty coloring
        // color, replacing any earlier tint. colorToApplyOnField runs twice here with the same
        // input and gives the same result both times.
        if(!TextUtils.isEmpty(colorToApplyOnField(number))) {
            setColorCodingColor(colorToApplyOnField(number));
        } else {
            setColorCodingColor("");
        }
    }

    /**
     * Keeps only digits and dots before parsing, so "<=5.5" gives 5.5 and a minus sign is dropped,
     * so ">-3" gives 3.0. Text that still fails to parse, such as "1.2.3", is logged and yields 0.
     */
    private double extractColorCodingDoubleValuefromString(String value) {

        double number = 0;
        try {
            number = Double.parseDouble(value.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Removes every occurrence of operator, which replaceAll reads as a regex. "<5" with operator
     * "<" gives 5.0. Text that still fails to parse yields 0.
     */
    private double extractColorCodingDoubleValuefromString(String value,String operator) {

        double number = 0;
        try {
            number = Double.parseDouble(value.replaceAll(operator, ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Goes through the rules in list order and keeps the first non-empty color; later rules are
     * still visited but not evaluated. No rules, or none matching, gives an empty string. Example:
     * rules ">=100" with code A and then ">=50" with code B give A for 120 and B for 60.
     */
    private String colorToApplyOnField(double value) {
        String colorToBeUsed = "";
        if (!CollectionUtils.isNullOrEmpty(getListColorCoding())) {
            for (ColorCoding colorObj : getListColorCoding()) {
                if(TextUtils.isEmpty(colorToBeUsed))
                {
                    colorToBeUsed = colorCalculationBasedOnCondition(colorObj.getValue(), colorObj.getColorCode(), value);
                }

            }
        }
        return colorToBeUsed;
    }

    /**
     * Checks run in sequence and each one may overwrite the color but never clears it. A "<=" or
     * ">=" condition skips the "<" or ">" check. "==" compares doubles exactly.
     */
    private String colorCalculationBasedOnCondition(String colorCondition, String colorCode, double value) {

        // Example: condition ">=10" with value 12 skips the ">" check because the text contains
        // ">=". It then strips ">=" to get 10 and returns colorCode, since 12 >= 10. A condition
        // with no operator matches none of the checks and returns an empty string.
        String color = "";
        if (colorCondition.contains("<") && !colorCondition.contains("<=")) {
            if (value < extractColorCodingDoubleValuefromString(colorCondition , "<")) {
                color = colorCode;
            }
        }
        if (colorCondition.contains("<=")) {
            if (value <= extractColorCodingDoubleValuefromString(colorCondition , "<=")) {
                color = colorCode;
            }
        }
        if (colorCondition.contains("==")) {
            if ((value == (extractColorCodingDoubleValuefromString(colorCondition , "==")))) {
                color = colorCode;
            }
        }
        if (colorCondition.contains(">") && !colorCondition.contains(">=")) {
            if (value > extractColorCodingDoubleValuefromString(colorCondition , ">")) {
                color = colorCode;
            }
        }
        if (colorCondition.contains(">=")) {
            if (value >= extractColorCodingDoubleValuefromString(colorCondition , ">=")) {
                color = colorCode;
            }
        }

        return color;
    }

    @Override
    protected void createTitle(TextView titleView) {

        titleView.setMaxWidth((int) (Util.getScreenWidthInPx(getContext()) * 0.50F));

        // The symbol from preferences is the default, and a "currency_symbol" entry in the extra
        // details replaces it. If the lookup or cast throws, the default stays. If the entry is
        // null, the empty check below falls back to the preference symbol again.
        String currencyTitle = PersistentUtil.getCurrencySymbol(getContext());
        String titleName;


        try {
            currencyTitle = (String) getFieldEntity().getExtraDetails().get("currency_symbol");
        } catch (Exception e) {
        }

        // Multiline fields prefer the "long_name" extra, falling back to the entity name when it
        // is null or cannot be read, and switch the layout to multiline.
        if (multiline) {
            try {
                titleName = (String) getFieldEntity().getExtraDetails().get("long_name");
                if (titleName == null) {
                    titleName = getFieldEntity().getName();
                }
            } catch (Exception e) {
                titleName = getFieldEntity().getName();
            }
            setMultiLineField();
        } else {
            titleName = getFieldEntity().getName();
        }

        // The title is the name followed by a space and the symbol, so name "Price" with symbol
        // "$" gives "Price $".
        if (TextUtils.isEmpty(currencyTitle))
            currencyTitle = titleName + " " + PersistentUtil.getCurrencySymbol(getContext());
        else
            currencyTitle = titleName + " " + currencyTitle;

        // Required fields get the REQUIRED span style; titleVal keeps the plain composed text
        // either way.
        if (getFieldEntity().getIsRequired()) {


            titleView.setText(getSpannableString(SpanStyle.REQUIRED, currencyTitle));
        } else {
            titleView.setText(currencyTitle);
        }

        titleVal = currencyTitle;
    }

    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        setPermissionBackground(enable);
        setTitleColorBasedOnBackground();
        editText.setEnabled(enable);
        editText.setTextColor(getTextFieldColor(enable));
    }

    @Override
    public IFieldValidator getValidator() {
        return new NumberValidator();
    }

    @Override
    public String getValueAsString() {
        return value != null ? value.toString() : null;
    }

    @Override
    void initUI() {
        View v = inflate(getContext(), R.layout.ifields_default_field, this);
        title = (TextView) v.findViewById(R.id.title);
        editText = (EditText) v.findViewById(R.id.field_edit_text);
        // Accepts signed decimal input, so text such as "-12.5" reaches the watcher. A lone "-" or
        // "." can also be typed, and it fails to parse in handleTextChange.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done compares the current text with before, ignoring case. Only a change fires
                // onValueChangedListener and moves before forward, and only then is the action
                // consumed; returning false lets the default Done handling run. If before is still
                // null, equalsIgnoreCase returns false and the listener fires.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    after = editText.getText().toString();
                        if(onValueChangedListener!=null) {
                            if(!after.equalsIgnoreCase(before)) {
                                onValueChangedListener.onValueChanged();
                                before=after;
                                return true;
                            }
                        }
                    return false;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus applies the same change check as Done. Gaining focus copies the
                // current text into before, so edits made while focused are compared against it.
                if (!hasFocus) {
                    after = editText.getText().toString();
                    if(onValueChangedListener!=null) {
                        if(!after.equalsIgnoreCase(before)) {
                            onValueChangedListener.onValueChanged();
                            before=after;
                        }
                    }
                }else {
                    before=editText.getText().toString();
                }
            }

        });

    }

    @Override
    public void initializeFields() {
        // createTitle reads the title view, so initUI must already have run.
        createTitle(title);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleTextChange(s.toString());
            }
        });
    }

    /**
     * Runs after every edit once initializeFields has added the watcher. Empty text stores null.
     * Text that BigDecimal cannot parse, such as a lone "-" while typing, is logged and leaves
     * both value and the field value as they were.
     */
    private void handleTextChange(String val) {
        if (propagateChanges) {
            if (val.length() > 0) {
                try {

                    updateFieldValue(new BigDecimal(val));
                } catch (Exception e) {
                    LogService.err("FieldView", "Could not parse long in currency field " + e.getMessage());
                }
            } else {
                updateFieldValue(null);
            }
        }
    }

    @Override
    public void setMultiLine() {
        super.setMultiLine();
        editText.setMinimumWidth((int) getResources().getDimension(R.dimen.fv_height));
        editText.setMaxLines(3);
        // The box grows up to three lines.
        editText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        editText.setSingleLine(false);
    }

    @Override
    public void updateElementsVisibility() {
        // Permission levels other than CAN_VIEW and CAN_EDIT leave the enabled state unchanged.
        switch (getPermissionLevel()) {
            case CAN_VIEW:
                enableFields(false);
                break;
            case CAN_EDIT:
                enableFields(true);
                break;
        }
    }

    @Override
    protected void setTitleColorBasedOnBackground() {
        // When a coloring color is set, the title color chosen by super is replaced: white on dark
        // colors, gray_1 on light ones. Without one, super's choice stands.
        super.setTitleColorBasedOnBackground();
        if (!TextUtils.isEmpty(getColorCodingColor())) {
            if (FieldUIUtils.isColorDark(getColorCodingColor())) {
                title.setTextColor(Color.WHITE);
            } else {
                title.setTextColor(getResources().getColor(R.color.gray_1));
            }
        }
    }

    /**
     * Updates the underlying field value and also sets the local value
     *
     * @param v the new value
     */
    @Override
    public void updateFieldValue(BigDecimal v) {
        // Creates the field value on the first non-null value. A null value with no field value
        // yet still marks the field dirty. A null value with an existing field value clears the
        // stored value and marks the field dirty.
        value = v;
        if (getFieldValue() == null) {
            if (v != null) {
                setFieldValue(new BigDecimalFieldValue(value), false);
            }
        } else {
            if (getFieldValue() == null) {
                setFieldValue(new BigDecimalFieldValue(), false);
            }
            if (v == null) {
                getFieldValue().setValue(null);
                setDirty(true);
                return;
            }
            getFieldValue().setValue(value);
        }
        setDirty(true);
    }

    /**
     * Updates the UI value
     */
    @Override
    public void updateUIValue() {
        // propagateChanges is off while the text is written, so the watcher does not parse it back
        // into updateFieldValue and mark the field dirty. A null value clears the text but keeps
        // the last tint, since changeBackgroundColor runs only for non-null values.
        enableTextChangeListener(false);
        if (value == null) {
            editText.getText().clear();
        } else {
            editText.setText(value.toString());
            changeBackgroundColor(value.toString());
        }
        enableTextChangeListener(true);
        setTitleColorBasedOnBackground();
    }

    /**
     * Gets the value
     *
     * @return the value
     */
    @Override
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Sets the new value
     *
     * @param value the new value
     */
    @Override
    public void setValue(BigDecimal value) {
        // CEILING rounds toward positive infinity at two decimals, so 12.341 becomes 12.35 and
        // -12.341 becomes -12.34. Only the local value changes; updateFieldValue and updateUIValue
        // carry it to the field value and the edit text.
        if (value != null) {
            this.value = value.setScale(2, RoundingMode.CEILING);
        } else {
            this.value = value;
        }
    }
}
