/*
 * Phone-number variant of TextField that swaps in its own layout, a phone keypad, live number
 * formatting and a call button. The button is shown only when the device reports the telephony
 * feature. A tap then runs callNumber, which asks for confirmation and starts the call with the
 * field's text.
 */
package com.drarovo.ui.widgets.fields;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.utils.DialogFactory;

import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;

public class PhoneField extends TextField {

    private void callNumber() {
        // Empty text stops here with a toast, before any dialog is shown.
        if (TextUtils.isEmpty(editText.getText())) {
            LogService.toast(getContext(), getContext().getString(R.string.the_field_is_empty));
            return;
        }
        DialogFactory.showCallConfirm(getContext(),editText.getText().toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The call starts and the dialog closes only when checkPermission grants
                // CALL_PHONE; otherwise the dialog stays open. ACTION_CALL places the call
                // directly rather than opening the dialer.
                if(checkPermission(Manifest.permission.CALL_PHONE)) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The tel URI is built from the text as displayed, separators included, and
                    // fromParts encodes it.
                    intent.setData(Uri.fromParts("tel", editText.getText().toString(), null));
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public PhoneField(Context context, IFieldEntity entity) {
        super(context, entity);
    }

    public PhoneField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
    }

    public PhoneField(Context context, IFieldEntity entity, AttributeSet attrs) {
        super(context, entity, attrs);
    }

    public PhoneField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr) {
        super(context, entity, attrs, defStyleAttr);
    }

    public PhoneField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, entity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void initUI() {
        View root = inflate(getContext(), R.layout.ifields_phone_field, this);
        title = (TextView) root.findViewById(R.id.title);
        editText = (EditText) root.findViewById(R.id.field_edit_text);
        editText.setImeOptions(IME_ACTION_DONE);
        editText.setImeActionLabel("OK", IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Formats the digits as they are typed, following the numbering rules of the device
        // locale.
        editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Checked once here; the click handler reuses the captured flag, so a hidden button never
        // starts a call.
        final boolean hasTelephonyCalling = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasTelephonyCalling) {
            root.findViewById(R.id.call_img).setVisibility(VISIBLE);
        } else {
            root.findViewById(R.id.call_img).setVisibility(GONE);
        }
        root.findViewById(R.id.call_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasTelephonyCalling)
                    callNumber();
            }
        });
    }
}
