/*
 * Builds a form field that shows a signature image and lets the user capture a new one through an
 * external editor. initUI inflates the layout, sizes the preview and label to a 3:2
 * width-to-height shape and shows any existing value; initializeFields makes the preview tappable.
 * A tap goes through openSignatureActivity, which checks enabled state and edit permission, then
 * asks a container's intent chooser to start an editor for this field's type and key. The result
 * returns through a callback into updateValue, which stores the string, loads it into the preview
 * with Glide, hides the placeholder label and marks the field dirty.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.TextValidator;
import com.bumptech.glide.Glide;

public class SignatureField extends FieldView<String> {

    public static final String SIGNATURE_FIELD_KEY = "signatureFieldKey";
    /**
     * Together these make each width one and a half times its height.
     */
    private static final int HEIGHT_RATIO = 2;
    private static final int WIDTH_RATIO = 3;
    private ImageView signaturePreview;
    private TextView signatureLabel;
    /**
     * Current signature string as handed to Glide; set by setValue, updateValue and
     * updateFieldValue.
     */
    private String value;
    private boolean propagateChanges = true;

    public SignatureField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public SignatureField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    public SignatureField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public SignatureField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SignatureField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public IFieldValidator getValidator() {
        return new TextValidator();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        // Unlike updateFieldValue, this path refreshes the preview image but leaves the
        // TextFieldValue model unchanged.
        updateValue(value);
    }

    @Override
    public String getValueAsString() {
        return this.value;
    }

    @Override
    void initUI() {
        View v = View.inflate(getContext(), R.layout.ifields_signature_field, this);
        title = (TextView) v.findViewById(R.id.title);
        signaturePreview = (ImageView) v.findViewById(R.id.signature_preview);
        signatureLabel = (TextView) v.findViewById(R.id.signature_label);
        setSize();
        // Only a non-null value is loaded, so an empty field keeps the label visible.
        if (getValue() != null) {
            updateSignaturePreview(getValue());
        }
    }

    @Override
    public void initializeFields() {
        createTitle(title);

        signaturePreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignatureActivity();
            }
        });
    }

    private void setSize() {
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) signaturePreview.getLayoutParams();
        int currentPreviewHeight = previewLayoutParams.height;
        // Integer math on the layout's pixel height, e.g. 101 * 3 / 2 = 303 / 2 = 151; this relies
        // on the layout giving a fixed height rather than a size constant.
        int newPreviewWidth = currentPreviewHeight * WIDTH_RATIO / HEIGHT_RATIO;
        previewLayoutParams.width = newPreviewWidth;
        signaturePreview.setLayoutParams(previewLayoutParams);

        RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams) signatureLabel.getLayoutParams();
        int currentLabelHeight = labelLayoutParams.height;
        int newLabelWidth = currentLabelHeight * WIDTH_RATIO / HEIGHT_RATIO;
        labelLayoutParams.width = newLabelWidth;
        signatureLabel.setLayoutParams(labelLayoutParams);
    }

    private void updateValue(String newValue) {
        value = newValue;
        updateSignaturePreview(newValue);
        setDirty(true);
    }

    private void updateSignaturePreview(String value) {
        // Glide loads asynchronously, so the image may appear after this method returns; the label
        // is hidden at once either way.
        Glide.with(getContext())
                .load(value)
                .into(signaturePreview);

        signatureLabel.setVisibility(GONE);
    }

    @Override
    public void updateElementsVisibility() {
        // As in the scanner field, levels other than CAN_EDIT and CAN_VIEW leave the current state
        // untouched.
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
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        if (enable) {
            setBackgroundEnabled();
        } else {
            setDisabledBackground();
            disableSignaturePreview();
        }
    }

    private void disableSignaturePreview() {
        signaturePreview.setBackgroundResource(R.drawable.shape_signature_disable_preview);
    }

    @Override
    public void updateUIValue() {

    }

    @Override
    public void updateFieldValue(String value) {
        // Writes the model without touching the preview, so the image changes only through
        // setValue or the editor callback.
        this.value = value;
        if (getFieldValue() == null) {
            setFieldValue(new TextFieldValue(this.value), false);
        } else {
            getFieldValue().setValue(this.value);
        }

        setDirty(true);
    }

    private void openSignatureActivity() {
        if (!isFieldEnabled()) {
            return;
        }
        // A null permission level passes this check; only a known level other than CAN_EDIT blocks
        // the editor.
        if (getPermissionLevel() != null &&
                (getPermissionLevel().compareTo(IFieldPermission.FieldPermissionLevel.CAN_EDIT) != 0)) {
            return;
        }
        try {
            // Both containers are checked independently, so when each has an intent chooser both
            // receive the request; either callback ends in updateValue.
            if (getContainer() != null && getContainer().hasIntentChooser() && getContainer().getIntentChooser() != null) {
                String fieldType = getFieldEntity().getType();
                getContainer().getIntentChooser().startIntent(fieldType, getFieldKey(), new IValueSetCallback<String>() {
                    @Override
                    public void setValue(String value) {
                        updateValue(value);
                    }
                });
            }

            if (getActionUIContainer() != null && getActionUIContainer().hasIntentChooser() && getActionUIContainer().getIntentChooser() != null) {
                String fieldType = getFieldEntity().getType();
                getActionUIContainer().getIntentChooser().startIntent(fieldType, getFieldKey(), new IValueSetCallback<String>() {
                    @Override
                    public void setValue(String value) {
                        updateValue(value);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception thrown while starting the editor is reported with a short toast
            // instead of propagating.
            MyToast.show(getContext(), "Cannot open signature editor.", Toast.LENGTH_SHORT);
        }
    }

}
