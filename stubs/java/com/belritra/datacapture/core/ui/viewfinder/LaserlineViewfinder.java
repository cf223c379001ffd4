// Stand-in for the barcode SDK's LaserlineViewfinder: holds its style and colours.
package com.belritra.datacapture.core.ui.viewfinder;

import android.graphics.Color;

public class LaserlineViewfinder implements Viewfinder {
    private final LaserlineViewfinderStyle style;
    private int enabledColor = Color.WHITE;
    private int disabledColor = Color.GRAY;

    public LaserlineViewfinder() {
        this(LaserlineViewfinderStyle.LEGACY);
    }

    public LaserlineViewfinder(LaserlineViewfinderStyle style) {
        this.style = style;
    }

    public int getEnabledColor() {
        return enabledColor;
    }

    public int getDisabledColor() {
        return disabledColor;
    }
}
