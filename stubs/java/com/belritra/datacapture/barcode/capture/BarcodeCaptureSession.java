// Stand-in for the barcode SDK's BarcodeCaptureSession: holds the barcodes newly recognized in a frame.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeCaptureSession {
    private final List<Barcode> newlyRecognizedBarcodes;

    public BarcodeCaptureSession(List<Barcode> newlyRecognizedBarcodes) {
        this.newlyRecognizedBarcodes = new ArrayList<>(newlyRecognizedBarcodes);
    }

    public List<Barcode> getNewlyRecognizedBarcodes() {
        return newlyRecognizedBarcodes;
    }
}
