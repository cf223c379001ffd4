/*
 * Builds, once at class load, a table from every laserline viewfinder style to the disabled-color
 * choices offered for it, each pairing an Android color int with a string resource id for its
 * label. Each list starts with the disabled color that a new viewfinder of that style reports,
 * followed by shared blue, red and transparent entries. The constructor is private, so callers can
 * only pick from these lists or DEFAULT.
 */
package com.drarovo.utils.belritra;

import android.graphics.Color;

import com.drarovo.R;
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinder;
import com.belritra.datacapture.core.ui.viewfinder.LaserlineViewfinderStyle;

import java.util.HashMap;
import java.util.Map;

public class LaserlineDisabledColor {
    private static final Map<LaserlineViewfinderStyle, LaserlineDisabledColor[]> map = new HashMap<>();

    /**
     * Read from a viewfinder built without a style, so it belongs to no single style's list.
     */
    public static final LaserlineDisabledColor DEFAULT = new LaserlineDisabledColor(new LaserlineViewfinder().getDisabledColor(), R.string._default);

    static {
        final LaserlineViewfinderStyle[] styles = LaserlineViewfinderStyle.values();
        final LaserlineDisabledColor blue = new LaserlineDisabledColor(Color.BLUE, R.string.blue);
        final LaserlineDisabledColor red = new LaserlineDisabledColor(Color.RED, R.string.red);
        final LaserlineDisabledColor transparent = new LaserlineDisabledColor(Color.TRANSPARENT, R.string.transparent);

        for (LaserlineViewfinderStyle style : styles) {
            LaserlineViewfinder viewfinder = new LaserlineViewfinder(style);
            map.put(style, new LaserlineDisabledColor[]{
                    new LaserlineDisabledColor(viewfinder.getDisabledColor(), R.string._default),
                    blue, red, transparent});
        }
    }

    public static LaserlineDisabledColor[] getAllForStyle(LaserlineViewfinderStyle style) {
        return map.get(style);
    }

    public static LaserlineDisabledColor getDefaultForStyle(LaserlineViewfinderStyle style) {
        LaserlineDisabledColor[] colors = getAllForStyle(style);
        // Index 0 is always the style's own default because the static block puts it first; a null
        // style finds no list, and this line then throws NullPointerException.
        return colors[0];
    }

    public final int color;
    public final int displayName;

    private LaserlineDisabledColor(int color, int displayName) {
        this.color = color;
        this.displayName = displayName;
    }
}
