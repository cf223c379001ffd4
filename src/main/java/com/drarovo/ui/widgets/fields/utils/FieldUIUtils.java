/*
 * Static helpers for field widgets: dp and px conversion using the display density, two
 * dark-colour tests on a colour string, and a visibility check against a field's filter object
 * ids.
 */
package com.drarovo.ui.widgets.fields.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.drarovo.sdk.data.interfaces.IField;

public class FieldUIUtils {
  protected static final String TAG = "FieldUIUtils";

  public static float dpFromPx(Context context, float px) {
    // For example, 30px at density 1.5 gives 20dp.
    return px / context.getResources().getDisplayMetrics().density;
  }

  public static boolean isColorDark(String colorString) {
    if (TextUtils.isEmpty(colorString)) {
      return false;
    }
    // If parsing fails, color stays 0, which has luminance 0 and so counts as dark.
    int color = 0;
    try {
      color = Color.parseColor(colorString);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Only near-black colours pass; mid greys with luminance 0.2 or more count as light.
    return ColorUtils.calculateLuminance(color) < 0.2;
  }

  public static boolean isColorDarkOld(String colorString) {
    if (TextUtils.isEmpty(colorString)) {
      return false;
    }
    int color = 0;
    try {
      color = Color.parseColor(colorString);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Weighted brightness scaled to 0..1, then inverted; pure red gives 1 - 0.299 = 0.701, so it
    // counts as dark.
    double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    if (darkness < 0.5) {
      return false; // It's a light color
    } else {
      return true; // It's a dark color
    }
  }

  public static boolean isVisible(IField field, String filterEntityObjectId) {
    // Without a filter object id the field is hidden, whatever ids it lists.
    if (filterEntityObjectId == null) {
      return false;
    }
    for (String id : field.getShowOnFilterEntityObjectIds()) {
      // compareTo returns 0 only for equal strings, so this is an exact, case-sensitive match.
      if (filterEntityObjectId.compareTo(id) == 0) {
        return true;
      }
    }
    return false;
  }

  public static float pxFromDp(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }
}
