/*
 * Maps every rectangular viewfinder style to a three-entry list of enabled-color options, built
 * once in the static block, each pairing an Android color int with a string resource id for its
 * label. The first entry is the color that a new viewfinder of that style reports through
 * getColor; blue and bblack follow, and every list shares those two instances. Outside code cannot
 * construct more, so choices come only from these lists or DEFAULT.
 */
package com.drarovo.utils.belritra;

import android.graphics.Color;

import com.drarovo.R;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinderStyle;

import java.util.HashMap;
import java.util.Map;

public class RectangularEnabledColor {
    private static final Map<RectangularViewfinderStyle, RectangularEnabledColor[]> map = new HashMap<>();

    /**
     * Read from a viewfinder built without a style argument, so it is independent of the table.
     */
    public static final RectangularEnabledColor DEFAULT = new RectangularEnabledColor(new RectangularViewfinder().getColor(), R.string._default);

    static {
        final RectangularViewfinderStyle[] styles = RectangularViewfinderStyle.values();
        final RectangularEnabledColor blue = new RectangularEnabledColor(Color.BLUE, R.string.blue);
        final RectangularEnabledColor bblack = new RectangularEnabledColor(Color.BLACK, R.string.black);

        for (RectangularViewfinderStyle style : styles) {
            RectangularViewfinder viewfinder = new RectangularViewfinder(style);
            map.put(style, new RectangularEnabledColor[]{
                    new RectangularEnabledColor(viewfinder.getColor(), R.string._default),
                    blue, bblack});
        }
    }

    public static RectangularEnabledColor[] getAllForStyle(RectangularViewfinderStyle style) {
        return map.get(style);
    }

    public static RectangularEnabledColor getDefaultForStyle(RectangularViewfinderStyle style) {
        RectangularEnabledColor[] colors = getAllForStyle(style);
        // Always the style's own default, since the static block stores it at index 0.
        return colors[0];
    }

    public final int color;
    public final int displayName;

    private RectangularEnabledColor(int color, int displayName) {
        this.color = color;
        this.displayName = displayName;
    }
}
