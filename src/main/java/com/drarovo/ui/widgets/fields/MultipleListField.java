/*
 * Shows a multiple-choice list field: a text view lists the chosen options, and tapping it opens a
 * checkbox dialog over the entity's list options. Two forms of the selection are kept in step:
 * values holds the chosen option strings, and selectedValues holds their positions in the option
 * list, rebuilt from values by initializeSelectedValues. The dialog edits selectedValues directly.
 * OK turns those positions back into strings through updateFieldValue, while cancelling restores
 * the positions held when the dialog opened. initUI must run before initializeFields, which
 * creates selectedValues and applies any default, and both must run before the dialog is shown.
 */
package com.drarovo.ui.widgets.fields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.StringArrayFieldValue;
import com.drarovo.sdk.data.dto.StringArray;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.MultiValueValidator;
import com.drarovo.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Multiple Selection list field
 */
public class MultipleListField extends FieldView<StringArray> implements View.OnClickListener {
    /**
     * Placed between quoted entries by getValueAsString, never after the last one.
     */
    private static final char SEPERATPOR = ',';

    // check list field vars
    private AlertDialog selectDialog;

    /**
     * Indexes into the entity's list options. It stays null until initializeFields runs. Each
     * entry is a valid index because it comes from getItemPosition (only results above -1 are
     * added) or from a dialog row.
     */
    private List<Integer> selectedValues;

    private TextView selectView;

    // values
    private StringArray values;

    private ImageView rightArrow;

    public MultipleListField(Context context, IFieldEntity fieldDo) {
        super(context, fieldDo);
    }

    public MultipleListField(Context context, IFieldEntity fieldDo, boolean isActionField, boolean multiline) {
        super(context, fieldDo, isActionField, multiline);
    }

    public MultipleListField(Context context, IFieldEntity fieldDo, AttributeSet attrs) {
        super(context, fieldDo, attrs);
    }

    public MultipleListField(Context context, IFieldEntity fieldDo, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldDo, attrs, defStyleAttr);
    }

    public MultipleListField(Context context, IFieldEntity fieldDo, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldDo, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the checkbox state for the dialog, one flag per option. For example, options [A, B,
     * C] with selectedValues [2, 0] give [true, false, true].
     */
    private boolean[] getCheckedValues() {
        boolean result[] = new boolean[getFieldEntity().getListOptions()
                .size()];
        for (int i = 0; i < selectedValues.size(); i++) {
            result[selectedValues.get(i)] = true;
        }
        return result;
    }

    /**
     * Linear scan for an exact string match. If an option appears twice, the first index wins; -1
     * means the value is not among the options.
     */
    private int getItemPosition(String value) {
        List items = getFieldEntity()
                .getListOptions();
        for (int i = 0; i < items.size(); i++) {
            if (((String) items.get(i)).compareTo(value) == 0) {
                return i;
            }
        }
        return -1;

    }

    private String[] getSpinnerItems() {
        return (String[]) getFieldEntity().getListOptions().toArray(new String[]{});
    }

    /**
     * Maps positions back to option strings in list order, which follows the order the boxes were
     * ticked. Ticking C and then A yields [C, A], not [A, C].
     */
    private StringArray getValues(List<Integer> values) {
        StringArray result = new StringArray();
        for (Integer value : values) {
            result.add((String) getFieldEntity().getListOptions()
                    .get(value));
        }
        return result;
    }

    /**
     * Returns early if it is called before initializeFields has created the list. Callers must
     * ensure values is non-null. Values that match no option are dropped silently.
     */
    private void initializeSelectedValues() {
        if (selectedValues == null) {
            return;
        }
        selectedValues.clear();
        Iterator<String> iter = values.iterator();
        while (iter.hasNext()) {
            String value = iter.next();
            int position = getItemPosition(value);
            if (position > -1) {
                selectedValues.add(position);
            }
        }
    }

    /**
     * Applies the extra detail "default_value" only when it is a non-empty list. The value is
     * stored directly and then mirrored into the positions and the text, without marking the field
     * dirty.
     */
    private void setDefaulValue() {
        if (CollectionUtils.isNullOrEmpty(extraDetails)) {
            return;
        }
        // check the field has default value
        if (!extraDetails.containsKey("default_value")) {
            return;
        }
        if (extraDetails.get("default_value") != null) {
            List<String> values = (List<String>) extraDetails.get("default_value");
            System.err.println("values" + values);
            if (values != null && values.size() > 0) {
                setValue(new StringArray(values));
                initializeSelectedValues();
                updateUIValue();
            }
        }
    }

    private void showDialog() {
        // Copy of the positions as they were when the dialog opened, used by the cancel listener
        // to undo unconfirmed ticks.
        final List<Integer> previousValues = new ArrayList<Integer>(selectedValues);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getFieldEntity().getName())
                .setMultiChoiceItems(getSpinnerItems(), getCheckedValues(),
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    // The contains check keeps each position at most once, even if
                                    // the same row is reported as checked twice.
                                    if (!selectedValues.contains(which)) {
                                        selectedValues.add(which);
                                    }
                                } else if (selectedValues.contains(which)) {
                                    // Boxing with Integer.valueOf selects List.remove(Object),
                                    // which removes the matching position; a plain int would
                                    // remove by index instead.
                                    selectedValues.remove(Integer.valueOf(which));
                                }
                            }
                        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK commits the selection. dismiss does not fire the cancel
                        // listener, so the ticked positions survive.
                        updateFieldValue(getValues(selectedValues));
                        selectDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectDialog.cancel();
                    }
                });
        selectDialog = builder.create();
        // Fires for the Cancel button and for back or outside-touch cancellation, resetting
        // selectedValues to the snapshot.
        selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectedValues.clear();
                selectedValues.addAll(previousValues);
            }
        });
        selectDialog.show();
    }

    @Override
    protected void enableFields(boolean enabled) {
        super.setEnabled(enabled);
        setPermissionBackground(enabled);
        selectView.setEnabled(enabled);
        selectView.setTextColor(getTextFieldColor(enabled));
        // The arrow appears only while the field is editable, as a cue that it can be tapped.
        if (enabled) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public IFieldValidator getValidator() {
        return new MultiValueValidator();
    }

    @Override
    public String getValueAsString() {
        // Produces a bracketed list of quoted entries, for example ["A","B"] for values A and B,
        // or [] when empty. It returns null when no values are set.
        if (values != null) {
            StringBuilder sb = new StringBuilder();
            int size = values.size();
            for (int i = 0; i < size; i++) {
                sb.append("\"");
                sb.append(values.get(i));
                sb.append("\"");
                if (i < size - 1) {
                    sb.append(SEPERATPOR);
                }
            }
            return "[" + sb + "]";
        } else {
            return null;
        }
    }

    @Override
    void initUI() {
        View view = inflate(getContext(), R.layout.ifields_multi_field,
                this);
        this.title = (TextView) view.findViewById(R.id.title);
        this.selectView = (TextView) view.findViewById(R.id.multi_text);
        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
    }

    /**
     * createTitle and the click listener need the views from initUI. The default is applied last
     * because initializeSelectedValues needs the list created here.
     */
    @Override
    public void initializeFields() {
        createTitle(title);
        // initialize the values
        selectedValues = new ArrayList<Integer>();
        selectView.setOnClickListener(this);
        // set the default value for the field
        setDefaulValue();
    }

    @Override
    public void onClick(View v) {
        // Registered only on selectView, so any tap on the text opens a new dialog.
        showDialog();
    }

    @Override
    public void setFieldValue(IFieldValue value, boolean copyValues) {
        this.fieldValue = value;

        // A null field value resets values to a one-element array holding an empty string.
        if (fieldValue == null) {
            this.values = new StringArray();
            values.add("");
        }
        // A field value with a null payload leaves the current values unchanged.
        if (value != null && value.getValue() != null) {
            this.values = (StringArray) value.getValue();
        }
        if (values != null) {
            initializeSelectedValues();
        }
        // When copyValues is false, the text is not refreshed; updateFieldValue refreshes it
        // itself.
        if (copyValues) {
            updateUIValue();
        }
    }

    @Override
    public void setMultiLine() {
        super.setMultiLine();
        // Assumes the title sits directly in a RelativeLayout. The text may then wrap to three
        // lines.
        RelativeLayout parentLayout = (RelativeLayout) this.title.getParent();
        parentLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));
        selectView.setMaxLines(3);
        selectView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        selectView.setSingleLine(false);
    }

    @Override
    public void updateElementsVisibility() {
        // Permission levels other than these two leave the current enabled state as it is.
        switch (getPermissionLevel()) {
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
        if (this.values == null) {
            this.selectView.setText("");
        } else {
            String selectedValues = this.values.toString();
            // Drops the first and last characters of the array's string form, so this display
            // relies on that form having one enclosing character on each side.
            this.selectView.setText(selectedValues.substring(1, selectedValues.length() - 1));
        }
    }

    @Override
    public StringArray getValue() {
        return values;
    }

    @Override
    public void setValue(StringArray v) {
        // Sets only the strings. Positions and text are not updated, so callers such as
        // setDefaulValue follow this with initializeSelectedValues and updateUIValue.
        this.values = v;
    }

    @Override
    public void updateFieldValue(StringArray newValue) {
        // Wraps the new array in a StringArrayFieldValue the first time, and after that writes
        // into the existing one. It then refreshes the positions and the text and marks the field
        // dirty.
        this.values = newValue;
        if (getFieldValue() == null) {
            setFieldValue(new StringArrayFieldValue(values), false);
        } else {
            getFieldValue().setValue(this.values);
        }
        initializeSelectedValues();
        updateUIValue();
        setDirty(true);
    }


}
