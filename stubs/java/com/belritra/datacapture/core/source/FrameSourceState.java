// Stand-in for the barcode SDK's FrameSourceState.
package com.belritra.datacapture.core.source;

public enum FrameSourceState {
    ON,
    OFF
}
