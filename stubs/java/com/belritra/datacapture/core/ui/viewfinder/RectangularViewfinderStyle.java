// Stand-in for the barcode SDK's RectangularViewfinderStyle.
package com.belritra.datacapture.core.ui.viewfinder;

public enum RectangularViewfinderStyle {
    LEGACY,
    ROUNDED,
    SQUARE
}
