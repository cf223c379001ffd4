/*
 * Lays out the field views of an entity form inside an outside ViewGroup, one horizontal row per
 * field with a delete button before it. The constructor registers the object as its own add and
 * remove listener, so onAddFieldView and onRemoveFieldView place and drop the rows. Rows always
 * hold the delete button at index 0 and the field at index 1, and removal relies on that order.
 * Callers read the entered values back as maps from field key to raw value string or to UI text.
 */
package com.drarovo.ui.filter.widgets;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarovo.R;
import com.drarovo.core.containers.EntityContainerChanges;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.ui.widgets.containers.AbstractEntityUIContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewAddListener;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewRemoveListener;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.utils.FieldUIUtils;

import java.util.HashMap;
import java.util.Map;

public class FilterFieldContainer extends AbstractEntityUIContainer<EntityObject> implements IFieldViewAddListener, IFieldViewRemoveListener, View.OnClickListener {


    private final ViewGroup fieldUIContainer;
    private final View.OnClickListener deleteClickListener;

    private static final String TAG = "FilterFieldContainer";


    /**
     * container receives the rows; deleteClickListener is set on every delete button, and the
     * button's tag holds its FieldView.
     */
    public FilterFieldContainer(Context context, ViewGroup container, View.OnClickListener deleteClickListener) {
        super(context);
        this.fieldUIContainer = container;
        this.deleteClickListener = deleteClickListener;

        setAddFieldViewListener(this);
        setRemoveFieldViewListener(this);

    }

    /**
     * Fields are removed from the base container first, then any rows left in the outside
     * ViewGroup are dropped.
     */
    public void clearLayout() {
        if (this.fieldUIContainer != null) {
            this.removeAllFields();
        }
        fieldUIContainer.removeAllViews();
    }


    private void populateFieldValues() {


    }

    @Override
    public void applyChanges(EntityContainerChanges changes) {

    }

    @Override
    public IFieldValue getExternalFieldValue(String fieldId) {

        return null;
    }
    /**
     * Returns null when no field has this id or reading its value throws; the error is logged, not
     * raised.
     */
    @Override
    public String getFieldValueAsString(String fieldId) {
        String value = null;
        try {
            IFieldValue fieldValue = getFieldViews().get(fieldId).getFieldValue();
            value = fieldValue.getValueAsString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * Keys are field entity keys, not ids, so two fields sharing a key leave one entry, whichever
     * HashMap iteration reaches last.
     */
    public Map<String, String> getFieldUiValuesAsString() {
        Map<String, String> fieldValues = new HashMap<String, String>();

        for (FieldView f : getFieldViews().values()) {
            fieldValues.put(f.getFieldEntity().getKey(), f.getUiValue());
        }

        return fieldValues;
    }
    /**
     * Every field is included, even when its value string is empty or null.
     */
    public Map<String, String> getFieldValuesAsString(boolean excludeEmptyMultiFields) {
        Map<String, String> fieldValues = new HashMap<String, String>();

        for (FieldView f : getFieldViews().values()) {
            fieldValues.put(f.getFieldEntity().getKey(), f.getValueAsString());
        }

        return fieldValues;
    }


    @Override
    protected void updateActionsVisibility(String actionId) {

    }



    @Override
    public void runAction(Action action, MoveFocusCallback moveFocusCallback) {

    }

    @Override
    public View getView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void setExternalFieldValue(IFieldValue fieldValue) {
    }

    @Override
    public void setFieldValueChangedListener(String id, String fId, IFieldValueChanged listner) {

    }


    @Override
    public void populateFieldValues(Scan scan) {

    }

    @Override
    public void onValueChanged(EntityObject entityObject) {
        populateFieldValues();
    }

    @Override
    public void onAddFieldView(FieldView field) {
        // A view can have only one parent, so the old row is emptied and taken out of the container
        // before the field is put into a new one. The old parent is taken to be the LinearLayout row built here.
        if (field.getParent() != null) {
            LinearLayout oldRow = (LinearLayout) field.getParent();
            oldRow.removeAllViews();
            this.fieldUIContainer.removeView(oldRow);
        }


        // The field wraps its width and fills the row's height; the row centres the button and
        // field vertically.
        field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout l = new LinearLayout(getContext());
        l.setGravity(Gravity.CENTER_VERTICAL);
        l.setOrientation(LinearLayout.HORIZONTAL);

        ImageButton delete = new ImageButton(getContext());
        // The delete button is a 50dp square, converted to pixels so it keeps its size on any
        // screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) FieldUIUtils.pxFromDp(getContext
                (), 50f), (int) FieldUIUtils.pxFromDp(getContext(), 50f));
        delete.setLayoutParams(lp);
        delete.setImageResource(R.drawable.icon_minus);
        delete.setBackgroundColor(getContext().getResources().getColor(R.color
                .general_filter_header_color));
        delete.setScaleType(ImageView.ScaleType.CENTER);
        delete.setOnClickListener(deleteClickListener);
        // The tag lets the shared delete listener find which field the pressed button belongs to.
        delete.setTag(field);


        field.setBackgroundColor(getContext().getResources().getColor(R.color.general_filter_header_color));


        // The button is added before the field, so the field sits at index 1, where
        // onRemoveFieldView looks for it.
        l.addView(delete);
        l.addView(field);
        this.fieldUIContainer.addView(l);
    }

    @Override
    public void onRemoveFieldView(FieldView field) {
        View itemToRemove = null;
        // Each child is cast to a row whose index 1 holds a FieldView, the shape onAddFieldView
        // builds. Rows are matched by field entity id, and only the first match is removed.
        for (int i = 0; i < fieldUIContainer.getChildCount(); i++) {
           LinearLayout l = (LinearLayout) fieldUIContainer.getChildAt(i);

            FieldView f = (FieldView) l.getChildAt(1);
            if (f.getFieldEntity().getId().equals(field.getFieldEntity().getId())) {
                itemToRemove = fieldUIContainer.getChildAt(i);
                break;
            }
        }
        // With no matching row the container is left unchanged.
        if (itemToRemove != null)
            fieldUIContainer.removeView(itemToRemove);
    }

    @Override
    public void onClick(View v) {

    }
}
