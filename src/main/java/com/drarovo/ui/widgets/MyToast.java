/*
 * Shows a custom toast built from the blue_toast layout, with the text placed in its textView1.
 * show centres it on screen and showTop pins it near the top edge. Both methods keep no state,
 * inflate a new layout on each call, and hand duration straight to Toast.setDuration.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;

public class MyToast {
    public static void show(Context context, String text, int duration) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the layout_* attributes on the layout's root are not applied.
        View toastLayout = inflater.inflate(R.layout.blue_toast, null);
        TextView t1 = toastLayout.findViewById(R.id.textView1);
        t1.setText(text);

        Toast toast = new Toast(context);
        toast.setView(toastLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showTop(Context context, String text, int duration) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View toastLayout = inflater.inflate(R.layout.blue_toast, null);
        TextView t1 = toastLayout.findViewById(R.id.textView1);
        t1.setText(text);

        Toast toast = new Toast(context);
        toast.setView(toastLayout);
        // Top edge, centred horizontally, with a 10-pixel downward offset.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
        toast.setDuration(duration);
        toast.show();
    }
}
