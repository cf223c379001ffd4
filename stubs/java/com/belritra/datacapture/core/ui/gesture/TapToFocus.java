// Stand-in for the barcode SDK's TapToFocus.
package com.belritra.datacapture.core.ui.gesture;

public class TapToFocus implements FocusGesture {
}
