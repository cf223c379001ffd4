/*
 * A TextField variant adds a link icon that opens the typed text in a browser through an
 * ACTION_VIEW intent. initUI inflates the URL layout, sets a web-text input type and wires the
 * icon to goToUrl. initializeFields hides the scanner for non-barcode fields and pins the icon to
 * the right edge in its place. For barcode fields it wires the scanner, and scan-only fields get a
 * disabled edit text. Scanned barcodes are stored as plain text.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

public class UrlField extends TextField {

    private ImageView urlImage;

    /**
     * Reads the text live from editText rather than the stored value. Empty text and text that
     * fails Patterns.WEB_URL each show a toast and return without launching anything.
     */
    private void goToUrl() {

        final String url = editText.getText().toString();

        if (TextUtils.isEmpty(editText.getText())) {
            LogService.toast(getContext(), getContext().getString(R.string.the_field_is_empty));
            return;
        } else if (!Patterns.WEB_URL.matcher(url).matches()) {
            LogService.toast(getContext(), getContext().getString(R.string.the_url_is_not_valid));
            return;
        }

        String realUrl = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
        getContext().startActivity(intent);
    }

    public UrlField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public UrlField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
    }

    public UrlField(Context context, IFieldEntity entity, AttributeSet attrs) {
        super(context, entity, attrs);
    }

    public UrlField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr) {
        super(context, entity, attrs, defStyleAttr);
    }

    public UrlField(Context context, IFieldEntity entity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, entity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void initUI() {

        //title, edittext
        View convertView = View.inflate(getContext(), R.layout.ifields_url_field, this);

        this.title = (TextView) convertView.findViewById(R.id.title);

        editText = (EditText) convertView.findViewById(R.id.field_edit_text);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        scanner = (ImageView) convertView.findViewById(R.id.scanner);

        editText.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);

        //url img
        urlImage = (ImageView) convertView.findViewById(R.id.website_link_img);

        // The web-edit variation asks the keyboard for a URL-friendly layout while keeping plain
        // text entry.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);

        // The same view as urlImage, looked up again to attach the click handler.
        convertView.findViewById(R.id.website_link_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl();
            }
        });
    }

    @Override
    public void initializeFields() {
        super.initializeFields();

        if (!isFieldBarcodeScanner()) {

            scanner.setVisibility(View.GONE);

            // Since scanner is no longer there we make this relative to parent's right side
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) urlImage.getLayoutParams();
            // Adds a rule to the existing layout params and keeps the others, so the icon moves to
            // the right edge where the scanner was.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            urlImage.setLayoutParams(params);

        } else {

            // Scan-only fields disable typing, but the link icon stays clickable.
            if (isFieldScanOnly()) {
                // The field has only barcode scanning, so the text field only supported by barcode inputs
                editText.setEnabled(false);
            }


            scanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openScanner();
                }
            });
        }
    }

    @Override
    public void updateScannedValue(String barcode) {
        // A null barcode leaves the value and text unchanged.
        if (barcode == null) {
            return; // we are not updating value in this case
        }
        try {
            updateFieldValue(barcode);
            updateUIValue();
        } catch (NumberFormatException ex) {
            LogService.toast(getContext(), "Problems converting barcode to number");
        }
    }
}
