/*
 * Shows a single-choice list as a searchable spinner and keeps the choice in step with the form's
 * field value. The options come from the field entity with a blank entry put in front. A choice
 * made by tap, by the "default_value" extra detail or by a stored ReferenceId is kept as the
 * item's string in selectedValue and selectedIdx. updateFieldValue then wraps that string as a
 * ReferenceId display name, writes it into the field value and refreshes the spinner text. initUI
 * must run before any lookup, because it fills spinnerItems.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.ui.SearchableSpinner;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.listfield.ListFieldMapper;
import com.drarovo.ui.widgets.fields.listfield.ListFieldSpinnerUtil;
import com.drarovo.ui.widgets.fields.validators.ListValueValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListField<T> extends FieldView<T> {
    private T selectedValue;
    /**
     * Position in spinnerItems, so 0 is the blank entry and -1 means nothing is selected.
     */
    private int selectedIdx = -1;
    private ListFieldMapper<String> valueMapper;
    private String[] spinnerItems;
    private SearchableSpinner spinner;
    private boolean multiSelect;
    private boolean checkFlag;

    public ListField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public ListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public ListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public ListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public ListField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    /**
     * Returns the first index whose text equals item ignoring case, or -1; the blank entry at 0
     * matches an empty item.
     */
    private int getItemPosition(String item) {
        int ret = -1;
        for (int i = 0; i < spinnerItems.length; i++) {
            if (item.compareToIgnoreCase(spinnerItems[i]) == 0) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Builds the list and also stores it in spinnerItems, shifting every option by one: options A
     * and B give "", "A", "B", so A sits at position 1.
     */
    private String[] getSpinnerItems() {
        String[] list = ListFieldSpinnerUtil.getSpinnerItems(getFieldEntity().getListOptionsArray());
        spinnerItems = new String[list.length + 1];
        spinnerItems[0] = "";
        for (int i = 1; i < spinnerItems.length; i++) {
            spinnerItems[i] = list[i - 1];
        }
        return spinnerItems;
    }

    private void initSpinner() {
        spinner.setAdapter(Arrays.asList(getSpinnerItems()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked string itself is stored, so T is expected to hold strings here.
                selectedValue = (T) spinnerItems[position];
                selectedIdx = position;
                updateFieldValue(selectedValue);
                updateUIValue();
                // Reapplies the enabled state so the background and text colour follow the new
                // value.
                enableFields(enabled);
                spinner.dismissDialog();
            }
        });

        // Restores a position chosen before the adapter was set.
        if (selectedIdx >= 0) {
            spinner.setSelection(selectedIdx);
        }
    }

    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);

        // The background colour depends on the chosen text.
        if (selectedValue != null) {
            changeBackgroundColor(selectedValue.toString());
        }

        setPermissionBackground(enable);

        spinner.setEnabled(enable);

        // Recolours the first child's text to match the enabled state, if the spinner has a child.
        if (spinner.getChildCount() > 0) {
            spinner.getChildAt(0).setTextColor(getTextFieldColor(enable));
        }
    }

    public T getSelectedValue() {
        return selectedValue;
    }

    @Override
    public IFieldValidator getValidator() {
        return new ListValueValidator();
    }

    @Override
    public T getValue() {
        return selectedValue;
    }

    @Override
    public String getValueAsString() {
        // Casts the selection to String; values set from the spinner or from setDefaultValue are
        // strings.
        return (String) selectedValue;
    }

    public ListFieldMapper<T> getValueMapper() {
        return (ListFieldMapper<T>) valueMapper;
    }

    @Override
    void initUI() {
        View view = inflate(getContext(), R.layout.ifields_select_field, this);
        title = (TextView) view.findViewById(R.id.title);
        spinner = (SearchableSpinner) view.findViewById(R.id.spinner);
        // The default mapper shows "value is null" for a null input and passes other strings
        // through unchanged.
        valueMapper = s -> {
            if (s == null) {
                return "value is null";
            }
            return s;
        };

        // Runs after the spinner is bound, because it sets the spinner's adapter and listener.
        initSpinner();
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        setDefaultValue();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public void setDefaultValue() {
        // The default may be stored as a list or as a single string; the cast to List throws for a
        // string, and the catch wraps it in a one-item list. Only the first entry is used and it
        // is matched ignoring case, so a default of "high" selects the item "High" and stores that
        // spelling.
        if (getExtraDetails() != null && getExtraDetails().size() != 0 && getExtraDetails().containsKey("default_value")) {
            List defaultValueList = null;
            if (getExtraDetails() != null && getExtraDetails().get("default_value") != null) {
                try {
                    defaultValueList = (List) getExtraDetails().get("default_value");
                } catch (Exception ex) {
                    // the default value is stored as a single string instead of a list
                    String defaultValue = (String) getExtraDetails().get("default_value");
                    defaultValueList = new ArrayList();
                    defaultValueList.add(defaultValue);
                }
            }

            if (defaultValueList == null || defaultValueList.isEmpty() || defaultValueList.get(0) == null || ((String) defaultValueList.get(0)).isEmpty()) {
                return;
            }

            int itemPosition = getItemPosition((String) defaultValueList.get(0));
            // A default that is not among the options leaves the selection unchanged.
            if (itemPosition < 0) {
                return;
            }
            selectedValue = (T) spinnerItems[itemPosition];
            selectedIdx = itemPosition;
            updateFieldValue(selectedValue);
        }
    }

    @Override
    public void setFieldValue(IFieldValue fieldValue, boolean notifyListener) {
        this.fieldValue = fieldValue;
        // A null value leaves the current selection as it is.
        if (fieldValue == null)
            return;
        ReferenceId value = (ReferenceId) fieldValue.getValue();
        if (value != null) {
            // The index becomes -1 when the name is not an option, but the name is still kept as
            // the value below.
            selectedIdx = getItemPosition(value.displayName);
        } else {
            selectedValue = null;
            selectedIdx = -1;
            spinner.setText("");
        }
        // selectedValue is only assigned in the call below, which refreshes the text again with
        // it.
        updateUIValue();
        if (value != null) {
            updateFieldValue(selectedValue = (T)value.displayName);
        }
        setDirty(true);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedValue(T selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    public void setValue(T selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setValueMapper(ListFieldMapper<T> valueMapper) {
        this.valueMapper = (ListFieldMapper<String>) valueMapper;
    }

    @Override
    public void updateElementsVisibility() {
        // Other permission levels leave the enabled state unchanged.
        switch (getPermissionLevel()) {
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
    public void updateFieldValue(T value) {
        selectedValue = value;
        // Only the display name is set on the reference; its id stays unset.
        ReferenceId referenceId = new ReferenceId();
        referenceId.displayName = (String) selectedValue;
        if (getFieldValue() == null) {
            // setFieldValue stores the new value and, since the reference is non-null, calls back
            // into this method with the same name.
            setFieldValue(new ReferenceIdFieldValue(referenceId), false);
        } else {
            getFieldValue().setValue(referenceId);
        }
        updateUIValue();
        setDirty(true);
    }

    @Override
    public void updateUIValue() {
        // A null selection leaves the old text in place; setFieldValue clears it explicitly.
        if (selectedValue != null) {
            spinner.setText(selectedValue.toString());
        }
    }
}
