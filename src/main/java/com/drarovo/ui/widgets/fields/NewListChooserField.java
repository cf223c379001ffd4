/*
 * Shows a chosen string with a tap target, while the choosing happens outside this view. The host
 * attaches its own handler through setClickListener and pushes the result back with
 * updateFieldValue or setValue. Incoming field values passed to setFieldValue are ignored, so
 * value only changes through those two setters.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.TextValidator;

/**
 * List chooser field
 */
public class NewListChooserField extends FieldView<String> {

    /**
     * Shown while editable and hidden for view-only access.
     */
    private ImageView rightArrow;

    private TextView textView;

    private String value;

    public NewListChooserField(Context context, IFieldEntity fieldDetailsDO) {
        super(context, fieldDetailsDO);
    }

    public NewListChooserField(Context context, IFieldEntity fieldDetailsDO, boolean isActionField, boolean multiline) {
        super(context, fieldDetailsDO, isActionField, multiline);
    }

    public NewListChooserField(Context context, IFieldEntity fieldDetailsDO, AttributeSet attrs) {
        super(context, fieldDetailsDO, attrs);
    }

    public NewListChooserField(Context context, IFieldEntity fieldDetailsDO, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldDetailsDO, attrs, defStyleAttr);
    }

    public NewListChooserField(Context context, IFieldEntity fieldDetailsDO, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldDetailsDO, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void enableFields(boolean enabled) {
        super.setEnabled(enabled);
        setPermissionBackground(enabled);
        textView.setTextColor(getTextFieldColor(enabled));
        if (enabled) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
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

    @SuppressLint("ClickableViewAccessibility")
    @Override
    void initUI() {
        View view = inflate(getContext(), R.layout.ifields_user_field, this);
        this.title = (TextView) view.findViewById(R.id.title);
        this.textView = (TextView) view.findViewById(R.id.field_text);
        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
    }

    /**
     * Applies multi-line layout at start-up. A value set before this call is rendered here;
     * otherwise the text stays as inflated.
     */
    @Override
    public void initializeFields() {
        createTitle(title);
        setMultiLineField();
        if (value != null) {
            updateUIValue();
        }
    }

    /**
     * One listener is shared by the title, arrow and text, so a tap anywhere on the row reaches
     * the host. The call must come after initUI, or these views are still null.
     */
    public void setClickListener(OnClickListener listener) {
        title.setOnClickListener(listener);
        rightArrow.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }

    @Override
    public void setFieldValue(IFieldValue value, boolean copyValues) {
    }

    /**
     * View-only access also clears the dirty flag. Other permission levels change nothing.
     */
    @Override
    public void updateElementsVisibility() {
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                this.enableFields(true);
                break;
            case CAN_VIEW:
                this.enableFields(false);
                setDirty(false);
                break;
        }
    }

    @Override
    public void updateUIValue() {
        if (value == null) {
            this.textView.setText("");
        } else {
            // Made visible explicitly whenever there is a value to show.
            textView.setVisibility(View.VISIBLE);
            this.textView.setText(value);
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
     * Stores and displays the choice. Unlike the other fields here, it does not mark the field
     * dirty or create a field value.
     */
    @Override
    public void updateFieldValue(String newValue) {
        this.value = newValue;
        updateUIValue();
    }

}
