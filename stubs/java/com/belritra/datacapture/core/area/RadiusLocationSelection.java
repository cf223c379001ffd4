// Stand-in for the barcode SDK's RadiusLocationSelection.
package com.belritra.datacapture.core.area;

import com.belritra.datacapture.core.common.geometry.FloatWithUnit;

public class RadiusLocationSelection implements LocationSelection {
    private final FloatWithUnit radius;

    /**
     * The radius is only stored; nothing limits scanning by it, as the SDK does.
     */
    public RadiusLocationSelection(FloatWithUnit radius) {
        this.radius = radius;
    }
}
