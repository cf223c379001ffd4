/*
 * Shows a single on/off switch as a form field and keeps its state as the string "true" or
 * "false". The state is held in a local copy and in the field value object inherited from
 * FieldView, and updateFieldValue writes both. initUI must run before initializeFields, because
 * initializeFields and most other methods use the switch and title that initUI finds.
 * initializeFields applies any "default_value" from the extra details, then attaches the listener
 * that copies each toggle into the value. enableFields and updateElementsVisibility apply enabled
 * state and background colours from the current value and permission level.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.utils.FieldUIUtils;
import com.drarovo.ui.widgets.fields.validators.YesNoValidator;

import java.util.List;
import java.util.Map;

public class YesNoField extends FieldView<String> {
    /**
     * The value as written by updateFieldValue or setValue; null until one of them runs.
     */
    private String value;
    private SwitchCompat switchBtn;
    /**
     * Stored by setOnClickListener and called from the switch's check-change listener, not from a
     * click on the view.
     */
    private View.OnClickListener click;

    public YesNoField(Context context, IFieldEntity entity) {
        super(context, entity);
    }

    public YesNoField(Context context, IFieldEntity iField, boolean isActionField, boolean multiline) {
        super(context, iField, isActionField, multiline);
    }

    public YesNoField(Context context, IFieldEntity entity, AttributeSet attrs) {
        super(context, entity, attrs);
    }

    public YesNoField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr) {
        super(context, entity, attrs, defStyleAttr);
    }

    public YesNoField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, entity, attrs, defStyleAttr, defStyleRes);
    }

    // Used when inflated from XML: backed by an editable, unnamed placeholder entity
    public YesNoField(Context context, AttributeSet attrs) {
        super(context, new IFieldEntity() {
            @Override
            public Object getEntity() {
                return null;
            }

            @Override
            public Map<String, Object> getExtraDetails() {
                return null;
            }

            @Override
            public String getId() {
                return null;
            }

            @Override
            public boolean getIsEditable() {
                return true;
            }

            @Override
            public Boolean getIsFiltered() {
                return null;
            }

            @Override
            public boolean getIsRequired() {
                return false;
            }

            @Override
            public String getKey() {
                return null;
            }

            @Override
            public List<String> getListOptions() {
                return null;
            }

            @Override
            public String getListOptionsArray() {
                return null;
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getSourceEntityId() {
                return null;
            }

            @Override
            public String getType() {
                return null;
            }

            @Override
            public void setEntity(Object entity) {}
        }, attrs);
        // Runs only after the superclass constructor has returned, so multiline is not yet read
        // from XML while that constructor runs.
        setAttrs(context, attrs);
    }

    private void setAttrs(Context context, AttributeSet attrs) {
        // Only the multiline attribute is read, and it defaults to false when absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.YesNoFieldAttr);
        for (int i = 0; i < ta.getIndexCount(); i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                // Other attributes are ignored.
                case R.styleable.YesNoFieldAttr_multiline:
                    multiline = ta.getBoolean(attr, false);
            }
        }
        // Returns the TypedArray to the framework pool; it must not be read after this call.
        ta.recycle();
    }

    @Override
    void initUI() {
        // Inflates the layout into this view and caches its title and switch for the other
        // methods.
        final View view = inflate(getContext(), R.layout.ifields_yesno_field, this);
        title = view.findViewById(R.id.title);
        switchBtn = view.findViewById(R.id.fv_yes_no_switch);
    }

    @Override
    protected TextView getTitleTextView() {
        return this.title;
    }

    @Override
    public void enableFields(boolean enable) {
        super.setEnabled(enable);
        // Maps the value to the key for changeBackgroundColor: "true" in any case gives "yes", and
        // any other non-null value gives "no"; a null value leaves the background colour
        // unchanged.
        if (value != null)
            changeBackgroundColor(value.equalsIgnoreCase("true") ? "yes" : "no");
        switchBtn.setEnabled(enable);
        setPermissionBackground(enable);
        // Title colour is chosen after both background calls have run.
        setTitleColorBasedOnBackground();
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        // Only when default_value is present: "yes" in any case checks the switch and stores
        // "true", and any other value stores "false" without touching the switch. Either way the
        // field is marked dirty. The value must be a String or the cast throws.
        if (getExtraDetails() != null && getExtraDetails().get("default_value") != null) {
            if (((String) getExtraDetails().get("default_value")).equalsIgnoreCase("yes")) {
                switchBtn.setChecked(true);
                updateFieldValue(String.valueOf(true));
            } else {
                updateFieldValue(String.valueOf(false));
            }
            setDirty(true);
        }
        // Attached after the default is applied, so the default above neither calls the click
        // listener nor runs updateFieldValue a second time.
        switchBtn.setOnCheckedChangeListener((compoundButton, b) -> {
            // The stored listener runs before the new value is saved, so it still sees the old
            // value through getValue.
            if(click!=null)click.onClick(compoundButton);
            updateFieldValue(String.valueOf(b));
            enableFields(enabled);
        });
    }

    @Override
    public void updateElementsVisibility() {
        // Levels other than CAN_EDIT and CAN_VIEW leave the current enabled state as it is.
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
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String val) {
        // Sets only the local copy, unlike updateFieldValue, which also updates the field value
        // object, the switch and the dirty flag.
        this.value = val;
    }

    @Override
    public String getValueAsString() {
        return value;
    }

    @Override
    public void updateFieldValue(String fieldValue) {
        // update the value in field for switch btn
        this.value = fieldValue;
        //set the value to the field
        if (getFieldValue() == null) {
            // The first update creates the TextFieldValue; later updates change it in place.
            setFieldValue(new TextFieldValue(this.value), false);
        } else {
            getFieldValue().setValue(this.value);
        }
        updateUIValue();

        // Marks the field dirty even when the new value equals the old one.
        setDirty(true);
    }

    @Override
    public void updateUIValue() {
        if (value == null) {
            return;
        }
        // Boolean.parseBoolean returns true only for "true" in any case, so "yes" or "1" leaves
        // the switch unchecked. No listener fires when the state is already equal.
        switchBtn.setChecked(Boolean.parseBoolean(value));
    }

    @Override
    public IFieldValidator getValidator() {
        // A new validator is created on every call.
        return new YesNoValidator();
    }

    public void setSwitchBtnId(int id) {
        // Guarded because switchBtn stays null until initUI has run.
        if (switchBtn != null) switchBtn.setId(id);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    protected void setTitleColorBasedOnBackground() {
        // Runs the parent's colouring first so that this choice overrides it; with no
        // colour-coding colour the parent's result stands.
        super.setTitleColorBasedOnBackground();
        if (!TextUtils.isEmpty(getColorCodingColor())) {
            if (FieldUIUtils.isColorDark(getColorCodingColor())) {
                title.setTextColor(Color.WHITE);
            } else {
                title.setTextColor(getResources().getColor(R.color.gray_1));
            }
        }
    }

    public boolean isChecked() {
        return switchBtn.isChecked();
    }

    public void setChecked(boolean checked) {
        this.switchBtn.setChecked(checked);
    }

    public void setCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        // A CompoundButton holds one check-change listener, so this replaces the one from
        // initializeFields, and toggles then no longer update the value or call the stored click
        // listener.
        if (switchBtn != null) this.switchBtn.setOnCheckedChangeListener(checkChangeListener);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        // Overrides the View method without calling super, so taps on the view itself do not reach
        // this listener.
        this.click = onClickListener;
    }
}
