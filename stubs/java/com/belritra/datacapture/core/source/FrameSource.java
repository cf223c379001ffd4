// Stand-in for the barcode SDK's FrameSource: something that can be switched on and off.
package com.belritra.datacapture.core.source;

public interface FrameSource {
    void switchToDesiredState(FrameSourceState state);
}
