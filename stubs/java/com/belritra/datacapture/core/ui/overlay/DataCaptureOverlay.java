// Stand-in for the barcode SDK's DataCaptureOverlay.
package com.belritra.datacapture.core.ui.overlay;

public interface DataCaptureOverlay {
}
