/*
 * A text field for an address with a map button. Tapping the button opens the typed text as a
 * query in a map web search through an ACTION_VIEW intent. If the field is empty, a toast is shown
 * instead. If the intent cannot be started, the exception is caught and the user is told to
 * install the maps app.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

public class AddressField extends TextField {

    public AddressField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    public AddressField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public AddressField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle) {
        super(context, fieldEntity, attrs, defStyle);
    }

    public AddressField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public AddressField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    private void showMap() {

        if (TextUtils.isEmpty(editText.getText())) {
            LogService.toast(getContext(), getContext().getString(R.string.the_field_is_empty));
            return;
        }
        // Uri.encode escapes spaces, commas and other reserved characters so the whole address
        // stays one query value.
        String maps = "http://maps.google.co.in/maps?q=" + Uri.encode(editText.getText().toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(maps));
        // Throws if no activity handles the URL; the caller's catch turns that into a toast.
        getContext().startActivity(intent);
    }

    @Override
    void initUI() {
        View v = inflate(getContext(), R.layout.ifields_address_field, this);
        title = (TextView) v.findViewById(R.id.title);
        editText = (EditText) v.findViewById(R.id.field_edit_text);
        // Replaces the inherited IME action with Done and labels the key "OK".
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);
        editText.setLinkTextColor(getContext().getResources().getColor(R.color.blue));
        v.findViewById(R.id.address_link_img)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Catches any exception from building or launching the intent, not only a
                        // missing handler.
                        try {
                            showMap();
                        } catch (Exception e) {
                            LogService.toast(getContext(), "Please make sure you have google maps installed!");
                        }
                    }
                });
    }
}
