// Stand-in for the barcode SDK's SwipeToZoom: holds its listeners.
package com.belritra.datacapture.core.ui.gesture;

import java.util.ArrayList;
import java.util.List;

public class SwipeToZoom implements ZoomGesture {
    /**
     * Listeners are only stored and never called, since no swipe is detected here, unlike the
     * SDK's gesture.
     */
    private final List<ZoomGestureListener> listeners = new ArrayList<>();

    public void addListener(ZoomGestureListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ZoomGestureListener listener) {
        listeners.remove(listener);
    }
}
