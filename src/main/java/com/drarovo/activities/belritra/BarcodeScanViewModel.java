package com.drarovo.activities.belritra;

import androidx.lifecycle.ViewModel;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.FrameSourceState;
import com.drarovo.utils.belritra.BelritraSettingsManager;

import java.util.List;

/**
 * Scanning state shared by the scanner screens. It listens to the shared BarcodeCapture for as
 * long as it lives and hands the first newly recognized barcode of each scan to the screen's
 * Listener.
 */
public class BarcodeScanViewModel extends ViewModel implements BarcodeCaptureListener {
    private final BelritraSettingsManager settings = BelritraSettingsManager.getCurrentSettings();
    private Listener listener;

    public BarcodeScanViewModel() {
        settings.getBarcodeCapture().addListener(this);
    }

    public BelritraSettingsManager getCurrentSettings() {
        return settings;
    }

    /**
     * With a null listener, scanned barcodes are dropped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void resumeScanning() {
        settings.getBarcodeCapture().setEnabled(true);
    }

    public void pauseScanning() {
        settings.getBarcodeCapture().setEnabled(false);
    }

    /**
     * Turns the camera on; there is none to turn on when the device has no camera.
     */
    public void startFrameSource() {
        if (settings.getCamera() != null) {
            settings.getCamera().switchToDesiredState(FrameSourceState.ON);
        }
    }

    public void stopFrameSource() {
        if (settings.getCamera() != null) {
            settings.getCamera().switchToDesiredState(FrameSourceState.OFF);
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData) {
        List<Barcode> barcodes = session.getNewlyRecognizedBarcodes();
        if (listener != null && !barcodes.isEmpty()) {
            listener.showDialog(barcodes.get(0));
        }
    }

    @Override
    protected void onCleared() {
        settings.getBarcodeCapture().removeListener(this);
    }

    public interface Listener {
        void showDialog(Barcode barcode);
    }
}
