// Stand-in for the barcode SDK's ZoomGestureListener.
package com.belritra.datacapture.core.ui.gesture;

public interface ZoomGestureListener {
    void onZoomInGesture(ZoomGesture zoomGesture);

    void onZoomOutGesture(ZoomGesture zoomGesture);
}
