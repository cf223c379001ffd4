// Stand-in for the barcode SDK's ZoomGesture.
package com.belritra.datacapture.core.ui.gesture;

public interface ZoomGesture {
}
