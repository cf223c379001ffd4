/*
 * Adjusts every intent the file picker starts for a result: it accepts any type but is filtered to
 * application and plain-text MIME types, with read and write URI grants. If launching fails, a
 * short toast is shown instead.
 */
package com.drarovo.utils;

import android.content.Intent;
import android.widget.Toast;

import com.drarovo.ui.widgets.MyToast;

import dk.nodes.filepicker.FilePickerActivity;

public class MyFilePicker extends FilePickerActivity {
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // A wildcard type is set so that EXTRA_MIME_TYPES can narrow the choice across several
            // types.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/plain"});
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            super.startActivityForResult(intent, requestCode);
        } catch (Throwable t) {
            MyToast.show(this, "Cannot open file.", Toast.LENGTH_SHORT);
        }
    }
}
