/*
 * A full-width popup, as tall as its content, that shows itself at the bottom of the screen as
 * soon as it is built. It slides in with the input-method animation, takes focus, and closes when
 * touched outside.
 */
package com.drarovo.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovo.R;

public class OptionsPopup extends PopupWindow {

    public OptionsPopup(View contentView) {
        this(contentView, null);
    }

    public OptionsPopup(View contentView, String popupTitle) {
        super(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);

        // A null or empty title leaves popup_title unchanged. A non-empty title requires
        // contentView to contain that view.
        if (popupTitle != null && popupTitle.length() > 0) {
            TextView title = (TextView) contentView.findViewById(R.id.popup_title);
            title.setText(popupTitle);
        }

        setAnimationStyle(android.R.style.Animation_InputMethod);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(contentView.getResources()));

        // Anchors through contentView itself at offset 0,0, so callers need no separate show call
        // after construction.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

}
