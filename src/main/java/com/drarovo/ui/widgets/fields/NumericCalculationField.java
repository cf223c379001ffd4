/*
 * Holds a number that the user types, copying each edit straight into the field value through a
 * TextWatcher. Text written by updateUIValue switches off that copying for the duration via the
 * propagateChanges flag, so setting text from code does not mark the field dirty. Editing is
 * allowed only with edit permission and no description. The Done action on the keyboard hides it.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.TextValidator;
import com.drarovo.utils.Util;

/**
 * Numeric calculation field.
 *
 */
public class NumericCalculationField extends FieldView<String> implements TextWatcher {

    private EditText editText;

    // values
    private String value;

    /**
     * False only while updateUIValue writes text, so programmatic changes are not fed back into
     * updateFieldValue.
     */
    private boolean propagateChanges = true;

    public NumericCalculationField(Context context, IFieldEntity fieldDo) {
        super(context, fieldDo);
    }

    public NumericCalculationField(Context context, IFieldEntity fieldDo, boolean isActionField, boolean multiline) {
        super(context, fieldDo, isActionField, multiline);
    }

    public NumericCalculationField(Context context, IFieldEntity fieldDo, AttributeSet attrs) {
        super(context, fieldDo, attrs);
    }

    public NumericCalculationField(Context context, IFieldEntity fieldDo, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldDo, attrs, defStyleAttr);
    }

    public NumericCalculationField(Context context, IFieldEntity fieldDo, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldDo, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Receives the whole current text, so clearing the box by hand stores an empty string, not
        // null.
        handleTextChange(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void enableFields(boolean enabled) {
        super.setEnabled(enabled);
        // A non-null description makes the field read-only even with edit permission. The text
        // colour below always uses the disabled colour.
        enabled = description == null && enabled;
        setPermissionBackground(enabled);
        this.editText.setEnabled(enabled);
        this.editText.setTextColor(getTextFieldColor(false));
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
        View view = inflate(getContext(),
                R.layout.ifields_default_field, this);
        this.title = (TextView) view.findViewById(R.id.title);
        this.editText = (EditText) view.findViewById(R.id.field_edit_text);
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        // The watcher is added here, so text set before this point is not copied into the value.
        editText.addTextChangedListener(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is consumed after hiding the keyboard; other actions are returned as
                // unhandled so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Util.hideSoftKeyboard(getContext());
                    return true;
                }
                return false;
            }
        });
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
        // Permission levels other than these two leave the enabled state as it is.
        switch (this.getPermissionLevel()) {
            case CAN_EDIT:
                this.enableFields(true);
                break;
            case CAN_VIEW:
                this.enableFields(false);
                break;
        }
    }

    @Override
    public void updateUIValue() {
        // Switching propagation off stops the TextWatcher from storing this programmatic text and
        // marking the field dirty. The order matters: off, write, then on again.
        enableTextChangeListener(false);
        if (value == null) {
            this.editText.getText().clear();
        } else {
            editText.setText(value);
        }
        enableTextChangeListener(true);
    }

    /**
     * Enables or disables propagation of text changes to the field value.
     */
    private void enableTextChangeListener(boolean enable) {
        this.propagateChanges = enable;
    }

    private void handleTextChange(String change) {
        if (propagateChanges) {
            updateFieldValue(change);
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
     * Stores the text exactly as typed, without numeric parsing. It creates a TextFieldValue on
     * first use and marks the field dirty on every change.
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
