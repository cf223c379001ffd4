/*
 * A form field holding one User, chosen from UsersActivity and stored in the field value as a
 * ReferenceId that carries only the user's id. The title, the text and the arrow each open the
 * chooser. A selection goes through updateFieldValue, which updates the User, the ReferenceId and
 * the text and marks the field dirty. Stored data enters through setFieldValue. It rebuilds a User
 * from the ReferenceId's id and display name without marking the field dirty. The display-type
 * setting decides whether the user's email or name is shown.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.activities.users.UsersActivity;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.UserValidator;
import com.drarovo.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApUserField is a class extending the FieldView and can be used
 * to represent the 'user' field for an asset.
 */
public class ApUserField extends FieldView<User> {

    private User value;
    private TextView textView;
    private ImageView rightArrow;
    /**
     * Only the first selected user is kept; a null or empty selection clears the field. Styling is
     * then reapplied with the inherited enabled state.
     */
    private final UsersActivity.UserSelectCallback userSelectCallback = new UsersActivity.UserSelectCallback() {

        @Override
        public void onUsersSelected(User... users) {
            if (users != null && users.length > 0) {
                updateFieldValue(users[0]);
            } else {
                updateFieldValue(null);
            }
            enableFields(enabled);
        }

        @Override
        public void onUsersRemoved(User... users) {
        }
    };

    public ApUserField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    public ApUserField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public ApUserField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle) {
        super(context, fieldEntity, attrs, defStyle);
    }

    public ApUserField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public ApUserField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    /**
     * The ReferenceId holds just the id, so the display name is not written back; null when no
     * user is set.
     */
    private ReferenceId getReferenceId() {
        if (value == null) {
            return null;
        }
        ReferenceId refid = new ReferenceId();
        refid.id = value.getId();
        return refid;
    }

    /**
     * creates an intent to be able to pick a User from a list of Users
     * this is done by creating a chooser using the {@link UsersActivity}
     */
    private void startUserChooser() {
        Intent intent = new Intent(getContext(), UsersActivity.class);
        // The callback is handed to UsersActivity through a static setter before the activity
        // starts.
        UsersActivity.setUserSelectCallback(userSelectCallback);
        // The filter extra is added only when there are ids to filter by.
        if (filteredListIds != null && !filteredListIds.isEmpty()) {
            intent.putStringArrayListExtra("FILTERED_LIST", new ArrayList<String>(filteredListIds));
        }
        Util.scanForActivity(getContext()).startActivity(intent);
    }

    @Override
    protected void enableFields(boolean enabled) {
        super.setEnabled(enabled);
        // The background colour depends on the user id, so it is applied only when a user is set.
        if (value != null) {
            changeBackgroundColor(value.getId());
        }
        setPermissionBackground(enabled);
        textView.setTextColor(getTextFieldColor(enabled));
        // The arrow, a hint that the field can be tapped, is shown only when editing is allowed.
        if (enabled) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }
    }

    /**
     * @return the full name of the User contained
     * within the field
     */
    @Override
    public String getUiValue() {
        User user = value;
        return user != null ? user.getFullName() : null;
    }

    @Override
    public IFieldValidator getValidator() {
        return new UserValidator();
    }

    /**
     * @return the {@link String} value of the RefId of the User contained
     * within the field
     */
    @Override
    public String getValueAsString() {
        return value != null ? value.getId() : null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void initUI() {
        View v = inflate(getContext(), R.layout.ifields_user_field, this);
        title = (TextView) v.findViewById(R.id.title);
        textView = (TextView) v.findViewById(R.id.field_text);
        rightArrow = (ImageView) v.findViewById(R.id.right_arrow);
    }

    @Override
    public void initializeFields() {
        createTitle(title);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserChooser();
            }
        });
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserChooser();
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserChooser();
            }
        });
        setMultiLineField();
        // A value set through setValue before initialization is shown now.
        if (value != null) {
            updateUIValue();
        }
    }


    @Override
    public void setFieldValue(IFieldValue value, boolean updateValueTag) {
        //if value is null, return immediately
        if (value == null) {
            return;
        }
        this.fieldValue = value;
        // The stored value must be a ReferenceId, or this cast throws ClassCastException.
        ReferenceId ref = (ReferenceId) value.getValue();

        //if no previous value for the value is found and the
        //UserId generated from the ReferenceId is not null,
        // set the value using the display Type
        if (this.value == null && ref != null && ref.id != null) {
            // Without settings no User is built, so updateUIValue below sees a null value and
            // blanks the text.
            if (UiTemplateData.getAllSettings() != null) {
                // The display name goes into the email or the full name, matching the slot
                // updateUIValue reads for that setting.
                if (UiTemplateData.getAllSettings().getSettings().getUserFieldDisplayType().equalsIgnoreCase("email")) {
                    User usr = new User();
                    usr.setId(ref.id);
                    usr.setEmail(ref.displayName);
                    this.value = usr;
                } else {
                    User user = new User();
                    user.setId(ref.id);
                    user.setFullName(ref.displayName);
                    this.value = user;
                }
            }
            updateUIValue();
        } else if (this.value != null && ref != null && ref.id != null) {
            updateUIValue();
        }
        // Loading stored data never counts as a user edit.
        setDirty(false);
    }

    @Override
    public void updateElementsVisibility() {
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                // A view-only field is also marked clean, so it is not reported as edited.
                setDirty(false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the User contained within the field, as e-mail
     * or display name depending on the display type setting
     */
    @Override
    public void updateUIValue() {
        if (value == null) {
            textView.setText("");
        } else {
            // If settings are null and a user is set, the text is left as it was.
            if (UiTemplateData.getAllSettings() != null) {
                if (UiTemplateData.getAllSettings().getSettings().getUserFieldDisplayType().equalsIgnoreCase("email")) {
                    textView.setVisibility(VISIBLE);
                    textView.setText(value.getEmail());
                } else {
                    String displayName = value.getFullName();
                    try {
                        // An id that is a JSON object with display_name overrides the full name.
                        // Example: an id like {"id":"u1","display_name":"Front desk"} shows Front
                        // desk. A plain id like "u1" throws JSONException, and the full name
                        // stays.
                        if (!value.getId().isEmpty()) {
                            JSONObject valueRefId = new JSONObject(value.getId());
                            if (valueRefId.has("display_name")) {
                                displayName = valueRefId.getString("display_name");
                            }
                        }
                    } catch (JSONException e) {
                        // the id is not JSON, keep the full name
                    }
                    textView.setVisibility(VISIBLE);
                    textView.setText(displayName);
                }
            }
        }
    }

    @Override
    public User getValue() {
        return value;
    }

    @Override
    public void setValue(User value) {
        // Only assigns the User; the field value, the text and the dirty flag are untouched.
        this.value = value;
    }

    /**
     * Sets the User of the field, stores its reference id
     * in the field value and marks the field as dirty
     */
    @Override
    public void updateFieldValue(User value) {
        this.value = value;
        // On first use setFieldValue is called. Since this.value is already set, it only redraws,
        // and it clears the dirty flag. setDirty(true) comes last so the edit still counts. A null
        // user yields a null ReferenceId, so setFieldValue skips both branches.
        if (getFieldValue() == null) {
            setFieldValue(new ReferenceIdFieldValue(getReferenceId()), false);
        } else {
            getFieldValue().setValue(getReferenceId());
        }
        updateUIValue();
        setDirty(true);
    }
}
