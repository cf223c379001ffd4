// Stand-in for the barcode SDK's BarcodeCaptureOverlay: holds its capture, viewfinder and guide setting.
package com.belritra.datacapture.barcode.ui.overlay;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay;
import com.belritra.datacapture.core.ui.viewfinder.Viewfinder;

public class BarcodeCaptureOverlay implements DataCaptureOverlay {
    private final BarcodeCapture barcodeCapture;
    private Viewfinder viewfinder;
    private boolean shouldShowScanAreaGuides;

    private BarcodeCaptureOverlay(BarcodeCapture barcodeCapture) {
        this.barcodeCapture = barcodeCapture;
    }

    /** A non-null view gets the overlay added. */
    public static BarcodeCaptureOverlay newInstance(BarcodeCapture barcodeCapture, DataCaptureView view) {
        BarcodeCaptureOverlay overlay = new BarcodeCaptureOverlay(barcodeCapture);
        if (view != null) {
            view.addOverlay(overlay);
        }
        return overlay;
    }

    /**
     * The viewfinder and guide flag are only stored and nothing is drawn, unlike the SDK overlay,
     * which draws them over the preview.
     */
    public void setViewfinder(Viewfinder viewfinder) {
        this.viewfinder = viewfinder;
    }

    public void setShouldShowScanAreaGuides(boolean show) {
        shouldShowScanAreaGuides = show;
    }
}
