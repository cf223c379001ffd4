// Stand-in for the barcode SDK's PointWithUnit.
package com.belritra.datacapture.core.common.geometry;

public class PointWithUnit {
    private final FloatWithUnit x;
    private final FloatWithUnit y;

    public PointWithUnit(FloatWithUnit x, FloatWithUnit y) {
        this.x = x;
        this.y = y;
    }
}
