// Stand-in for the barcode SDK's LaserlineViewfinderStyle.
package com.belritra.datacapture.core.ui.viewfinder;

public enum LaserlineViewfinderStyle {
    LEGACY,
    ANIMATED
}
