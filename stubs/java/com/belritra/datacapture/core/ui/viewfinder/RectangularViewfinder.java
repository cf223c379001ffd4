// Stand-in for the barcode SDK's RectangularViewfinder: holds its style and colour.
package com.belritra.datacapture.core.ui.viewfinder;

import android.graphics.Color;

public class RectangularViewfinder implements Viewfinder {
    private final RectangularViewfinderStyle style;
    private int color = Color.WHITE;

    public RectangularViewfinder() {
        this(RectangularViewfinderStyle.LEGACY);
    }

    public RectangularViewfinder(RectangularViewfinderStyle style) {
        this.style = style;
    }

    public int getColor() {
        return color;
    }
}
