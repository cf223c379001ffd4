// Stand-in for the barcode SDK's CameraPosition.
package com.belritra.datacapture.core.source;

public enum CameraPosition {
    WORLD_FACING,
    USER_FACING
}
