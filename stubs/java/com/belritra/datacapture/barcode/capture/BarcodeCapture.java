// Stand-in for the barcode SDK's BarcodeCapture: holds its settings and listeners; with no licence and no frames it never reports a scan.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.source.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class BarcodeCapture {
    private final DataCaptureContext dataCaptureContext;
    private final BarcodeCaptureFeedback feedback = new BarcodeCaptureFeedback();
    private final List<BarcodeCaptureListener> listeners = new ArrayList<>();
    private BarcodeCaptureSettings settings;
    private boolean enabled = true;

    private BarcodeCapture(DataCaptureContext dataCaptureContext, BarcodeCaptureSettings settings) {
        this.dataCaptureContext = dataCaptureContext;
        this.settings = settings;
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext dataCaptureContext, BarcodeCaptureSettings settings) {
        return new BarcodeCapture(dataCaptureContext, settings);
    }

    public static CameraSettings createRecommendedCameraSettings() {
        return new CameraSettings();
    }

    public void applySettings(BarcodeCaptureSettings settings, Runnable whenDone) {
        this.settings = settings;
        if (whenDone != null) {
            whenDone.run();
        }
    }

    public BarcodeCaptureFeedback getFeedback() {
        return feedback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Listeners are kept but never called here, unlike the SDK, which calls onBarcodeScanned for
     * recognized codes; setEnabled only stores its flag.
     */
    public void addListener(BarcodeCaptureListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BarcodeCaptureListener listener) {
        listeners.remove(listener);
    }
}
