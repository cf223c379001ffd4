/*
 * Fills a static table, once when the class loads, that maps each laserline viewfinder style to
 * the enabled-color options for that style, with each option holding an Android color int and a
 * string resource id naming it. A list opens with the enabled color that a freshly built
 * viewfinder of the style reports, then the red, blue and white instances that every list shares.
 * Only this class can create instances, so callers choose from these lists or DEFAULT.
 */
package com.drarovo.utils.belritra;

import android.graphics.Color;

import com.drarovo.R;
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinder;
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinderStyle;

import java.util.HashMap;
import java.util.Map;

public class LaserlineEnabledColor {
    private static final Map<LaserlineViewfinderStyle, LaserlineEnabledColor[]> map = new HashMap<>();

    /**
     * Comes from a viewfinder built with no style argument, so it matches no particular list
     * entry.
     */
    public static final LaserlineEnabledColor DEFAULT = new LaserlineEnabledColor(new LaserlineViewfinder().getEnabledColor(), R.string._default);

    static {
        final LaserlineViewfinderStyle[] styles = LaserlineViewfinderStyle.values();
        final LaserlineEnabledColor red = new LaserlineEnabledColor(Color.RED, R.string.red);
        final LaserlineEnabledColor blue = new LaserlineEnabledColor(Color.BLUE, R.string.blue);
        final LaserlineEnabledColor white = new LaserlineEnabledColor(Color.WHITE, R.string.white);

        for (LaserlineViewfinderStyle style : styles) {
            LaserlineViewfinder viewfinder = new LaserlineViewfinder(style);
            map.put(style, new LaserlineEnabledColor[]{
                    new LaserlineEnabledColor(viewfinder.getEnabledColor(), R.string._default),
                    red, blue, white});
        }
    }

    public static LaserlineEnabledColor[] getAllForStyle(LaserlineViewfinderStyle style) {
        // Returns the stored array itself, so a caller that writes into it changes what later
        // calls see.
        return map.get(style);
    }

    public static LaserlineEnabledColor getDefaultForStyle(LaserlineViewfinderStyle style) {
        LaserlineEnabledColor[] colors = getAllForStyle(style);
        return colors[0];
    }

    public final int color;
    public final int displayName;

    private LaserlineEnabledColor(int color, int displayName) {
        this.color = color;
        this.displayName = displayName;
    }
}
