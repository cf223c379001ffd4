// Stand-in for the barcode SDK's FocusGesture.
package com.belritra.datacapture.core.ui.gesture;

public interface FocusGesture {
}
