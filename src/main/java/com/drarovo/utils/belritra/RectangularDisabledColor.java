/*
 * Builds a static table, when the class loads, that gives each rectangular viewfinder style its
 * list of disabled-color options, each holding an Android color int and a string resource id for
 * its label. A list begins with the color that a new viewfinder of the style reports through
 * getColor, followed by the black and white instances that all lists share. The private
 * constructor restricts callers to these lists and DEFAULT.
 */
package com.drarovo.utils.belritra;

import android.graphics.Color;

import com.drarovo.R;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinderStyle;

import java.util.HashMap;
import java.util.Map;

public class RectangularDisabledColor {
    private static final Map<RectangularViewfinderStyle, RectangularDisabledColor[]> map = new HashMap<>();

    /**
     * Taken from a viewfinder built with no style, so it does not depend on any style.
     */
    public static final RectangularDisabledColor DEFAULT = new RectangularDisabledColor(new RectangularViewfinder().getColor(), R.string._default);

    static {
        final RectangularViewfinderStyle[] styles = RectangularViewfinderStyle.values();
        final RectangularDisabledColor black = new RectangularDisabledColor(Color.BLACK, R.string.black);
        final RectangularDisabledColor white = new RectangularDisabledColor(Color.WHITE, R.string.white);

        for (RectangularViewfinderStyle style : styles) {
            RectangularViewfinder viewfinder = new RectangularViewfinder(style);
            map.put(style, new RectangularDisabledColor[]{
                    new RectangularDisabledColor(viewfinder.getColor(), R.string._default),
                    black, white});
        }
    }

    public static RectangularDisabledColor[] getAllForStyle(RectangularViewfinderStyle style) {
        return map.get(style);
    }

    public static RectangularDisabledColor getDefaultForStyle(RectangularViewfinderStyle style) {
        RectangularDisabledColor[] colors = getAllForStyle(style);
        // Position 0 holds the style's own default, as the static block adds it first; a null
        // style yields a null array, so this line throws.
        return colors[0];
    }

    public final int color;
    public final int displayName;

    private RectangularDisabledColor(int color, int displayName) {
        this.color = color;
        this.displayName = displayName;
    }
}
