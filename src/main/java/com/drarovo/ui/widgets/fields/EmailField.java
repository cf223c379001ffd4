/*
 * A text field for email addresses that supplies an email validator, trims the value it reports,
 * and adds an icon that hands the typed address to the device's mail apps. initUI builds the
 * layout and wires the icon to sendEmail, which checks that the text is present and valid before
 * starting a chooser.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.validators.EmailValidator;

public class EmailField extends TextField {
    public EmailField(Context context, IFieldEntity fieldObject) {
        super(context, fieldObject);
    }

    public EmailField(Context context, IFieldEntity fieldObject, boolean isActionField, boolean multiline) {
        super(context, fieldObject, isActionField, multiline);
    }

    public EmailField(Context context, IFieldEntity fieldObject, AttributeSet attrs) {
        super(context, fieldObject, attrs);
    }

    public EmailField(Context context, IFieldEntity fieldObject, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldObject, attrs, defStyleAttr);
    }

    public EmailField(Context context, IFieldEntity fieldObject, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldObject, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public IFieldValidator getValidator() {
        return new EmailValidator();
    }

    @Override
    public String getValueAsString() {
        String emailValue = super.getValueAsString();
        return emailValue != null && !emailValue.isEmpty() ? emailValue.trim() : emailValue;
    }

    @Override
    void initUI() {
        View v = View.inflate(getContext(), R.layout.ifields_email_fields, this);
        ImageView emailImage = v.findViewById(R.id.email_img);
        emailImage.setImageResource(R.drawable.ic_action_email);

        title = v.findViewById(R.id.title);
        editText = v.findViewById(R.id.field_edit_text);
        // The keyboard's action key is the Done action, labelled "OK".
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);

        emailImage.setOnClickListener(view -> EmailField.this.sendEmail());
    }

    /**
     * Sends an Email to the mentioined User
     */
    private void sendEmail() {

        // Empty text and an invalid address each show a toast and send nothing; getValidator
        // creates a new EmailValidator on every call.
        if (TextUtils.isEmpty(editText.getText().toString())){
            LogService.toast(getContext() , getContext().getString(R.string.the_field_is_empty));
        } else if (!getValidator().isValid(editText.getText().toString())){
            LogService.toast(getContext() , getContext().getString(R.string.the_email_is_not_valid));
        } else {
            // A SENDTO intent with a mailto URI carrying the address, wrapped in a chooser so the
            // user picks the mail app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", editText.getText().toString(), null));
            getContext().startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    }

    @Override
    public String toString() {
        // Returns the raw, untrimmed text, or an empty string before initUI has created the box.
        if (editText != null)
            return editText.getText().toString();
        return "";
    }


}
