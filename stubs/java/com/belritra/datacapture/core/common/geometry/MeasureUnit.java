// Stand-in for the barcode SDK's MeasureUnit.
package com.belritra.datacapture.core.common.geometry;

public enum MeasureUnit {
    DIP,
    PIXEL,
    FRACTION
}
