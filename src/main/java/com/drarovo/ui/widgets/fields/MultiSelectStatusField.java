/*
 * Lets the user pick several statuses in a checkbox dialog and keeps them as a list of status ids.
 * The committed ids live in multipleSelectedIds, while selectedValues holds the dialog's checked
 * positions in statusList; initializeSelectedValues turns ids into positions and OK turns
 * positions back into ids. Stored values are strings like ["id1","id2"], which updateFieldValue
 * parses and getValueAsString produces. The label shows the selected statuses' names once
 * statusList is loaded, and refreshUI fills it in then.
 */
package com.drarovo.ui.widgets.fields;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.drarovo.R;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.StringArray;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSelectStatusField extends StatusField {
    private AlertDialog selectDialog;
    /**
     * Positions into statusList, edited live while the dialog is open; null until
     * initializeFields.
     */
    private List<Integer> selectedValues;
    /**
     * Committed ids, which may name statuses that are not loaded.
     */
    private StringArray multipleSelectedIds;
    
    public MultiSelectStatusField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public MultiSelectStatusField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public MultiSelectStatusField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public MultiSelectStatusField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public MultiSelectStatusField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    /**
     * One flag per status for the dialog; needs selectedValues to exist and every position to be
     * below statusList.size().
     */
    private boolean[] getCheckedValues() {
        if (statusList == null) {
            return null;
        }

        boolean[] checkedValues = new boolean[statusList.size()];
        for (int i = 0; i < selectedValues.size(); i++) {
            checkedValues[selectedValues.get(i)] = true;
        }
        return checkedValues;
    }

    /**
     * Case-insensitive id search that returns -1 when the id is absent.
     */
    private int getItemPosition(String value) {
        int ret = -1;
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i).getId().equalsIgnoreCase(value)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Keeps the order of the positions, which is the order the boxes were checked: positions 2
     * then 0 give the id of status 2 and then of status 0.
     */
    private StringArray getMultiValues(List<Integer> positions) {
        final StringArray ret = new StringArray();
        for (int pos : positions) {
            ret.add(statusList.get(pos).getId());
        }

        return ret;
    }

    /**
     * Rebuilds positions from the ids, dropping ids not in statusList. It does nothing before
     * initializeFields creates the list or before the statuses are loaded; refreshUI runs it then.
     */
    private void initializeSelectedValues() {
        if (selectedValues == null || statusList == null) {
            return;
        }

        selectedValues.clear();
        for (String id : multipleSelectedIds) {
            int pos = getItemPosition(id);
            if (pos > -1) {
                selectedValues.add(pos);
            }
        }
    }


    private void updateMultiFieldValue(StringArray multipleSelectedValues) {
        multipleSelectedIds = multipleSelectedValues;
        if (statusList != null) {
            final StringBuilder result = new StringBuilder();
            // Names follow statusList order rather than selection order, and ids with no loaded
            // status are left out of the label.
            for (Status status : statusList) {
                if (multipleSelectedValues.contains(status.getId())) {
                    result.append(status.getName());
                    result.append(", ");
                }
            }

            String condition = "";
            // Drops the trailing ", ": "Open, Closed, " becomes "Open, Closed"; no match leaves an
            // empty label.
            if (result.length() > 2) {
                condition = result.substring(0, result.length() - 2);
            }
            selectOptions.setText(condition);
        }
        // Any change of ids counts as an edit; callers that only load values restore the old flag.
        setDirty(true);
    }



    /**
     * Returns the first status whose id matches ignoring case, or null when none matches or
     * statuses are not loaded.
     */
    protected Status getStatusById(String id) {
        if (statusList == null) {
            return null;
        }

        for (Status status : statusList) {
            if (status.getId().equalsIgnoreCase(id)) {
                return status;
            }
        }

        return null;
    }

    /**
     * Lists only ids that match a loaded status, quoted and wrapped in parentheses: ids a and b
     * give ("a","b"). Returns an empty string when none match, including before statuses load, and
     * null when no ids are committed.
     */
    public String getValueAsConcatenatedString() {
        if (multipleSelectedIds != null) {
            StringBuilder ret = new StringBuilder();
            int size = multipleSelectedIds.size();
            for (int i = 0; i < size; i++) {
                if (getStatusById(multipleSelectedIds.get(i)) != null) {
                    if (ret.length() > 0) {
                        ret.append(",");
                    }
                    ret.append("\"").append(multipleSelectedIds.get(i)).append("\"");
                }
            }
            return ret.length() > 0 ? "(" + ret + ")": "";
        }
        return null;
    }

    /**
     * Quotes every committed id, matched or not, in the array form updateFieldValue parses: ids a
     * and b give ["a","b"], and an empty list gives [].
     */
    @Override
    public String getValueAsString() {
        if (multipleSelectedIds != null) {
            final StringBuilder ret = new StringBuilder();
            int size = multipleSelectedIds.size();
            for (int i = 0; i < size; i++) {
                ret.append("\"").append(multipleSelectedIds.get(i)).append("\"");
                if (i < size - 1) {
                    ret.append(",");
                }
            }
            return "[" + ret + "]";
        }
        return null;
    }

    @Override
    public void initializeFields() {
        super.initializeFields();
        // Created after the superclass setup, so initializeSelectedValues does nothing before this
        // point.
        selectedValues = new ArrayList<>();
    }

    @Override
    protected void refreshUI() {
        if (multipleSelectedIds != null) {
            // The label and ids are set first because initializeSelectedValues reads
            // multipleSelectedIds. Showing the loaded statuses does not count as an edit.
            boolean wasDirty = isDirty;
            updateMultiFieldValue(multipleSelectedIds);
            initializeSelectedValues();
            setDirty(wasDirty);
        }
    }

    @Override
    protected void showDialogOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getFieldEntity().getName())
                .setMultiChoiceItems(getOptionList(), getCheckedValues(), (dialogInterface, position, isChecked) -> {
                    if (isChecked) {
                        if (!selectedValues.contains(position)) {
                            selectedValues.add(position);
                        }
                    } else if (selectedValues.contains(position)) {
                        // The Integer cast makes remove drop the position by value instead of
                        // removing the element at that index.
                        selectedValues.remove((Integer) position);
                    }
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Commits the checked positions as ids and refreshes the label.
                    updateMultiFieldValue(getMultiValues(selectedValues));
                    selectDialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> selectDialog.cancel());

        // The Cancel button calls cancel(), so it reaches the same cancel listener as the back
        // key.
        selectDialog = builder.create();
        // Cancel and back drop the changes.
        selectDialog.setOnCancelListener(dialog -> {
            if (multipleSelectedIds != null) {
                // Restores the checked positions from the committed ids.
                initializeSelectedValues();
            } else {
                selectedValues.clear();
            }
        });
        selectDialog.show();
    }

    @Override
    public void setFieldValue(IFieldValue abstractFieldValue, boolean fromDB) {
        ReferenceId stored = abstractFieldValue == null ? null : (ReferenceId) abstractFieldValue.getValue();
        // A stored value's id lists its statuses, ["id1","id2"], and matches no single status
        // (StatusField would drop it for the first or default status): updateFieldValue reads it.
        if (stored != null && stored.id != null && stored.id.contains("[")) {
            // As in StatusField, loading a value does not count as an edit.
            boolean wasDirty = this.isDirty;
            updateFieldValue(new Status(stored.id, stored.displayName));
            setDirty(wasDirty);
        } else {
            super.setFieldValue(abstractFieldValue, fromDB);
        }
    }

    @Override
    public void updateFieldValue(Status status) {
        // a multi-select value arrives as a JSON-like array of ids, e.g. ["id1","id2"]
        if (status != null && !TextUtils.isEmpty(status.getId()) && status.getId().contains("[")) {
            // Strips the outer brackets, then all quotes, then splits on commas: ["id1","id2"]
            // becomes id1 and id2. Spaces are kept, so ["a", "b"] yields " b", which matches no
            // status, and [] yields one empty id.
            String id = status.getId().substring(1, status.getId().length() - 1);
            id = id.replaceAll("\"", "");
            String[] values = id.split(",");
            List<String> listValues = Arrays.asList(values);
            StringArray multiValues = new StringArray(listValues);
            updateMultiFieldValue(multiValues);
            // Rebuilds positions only once statuses are loaded and initializeFields has run.
            initializeSelectedValues();
        }
        else {
            super.updateFieldValue(status);
        }

        // Marks dirty on both paths; setFieldValue restores the earlier flag when it is only
        // loading a value.
        setDirty(true);
    }
}
