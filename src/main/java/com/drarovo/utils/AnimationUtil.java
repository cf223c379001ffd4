/*
 * Shows or hides a view at once by switching its visibility to VISIBLE or GONE; the height and
 * duration arguments are ignored.
 */
package com.drarovo.utils;

import android.view.View;

public class AnimationUtil {

	public static void collapse(View v) {
        // TODO ANIMATE
        v.setVisibility(View.GONE);
	}

    public static void expand(View v) {
        // TODO ANIMATE
        v.setVisibility(View.VISIBLE);
    }

	public static void expand(View v, int height, int duration) {

        // TODO ANIMATE
        v.setVisibility(View.VISIBLE);
	}
}
