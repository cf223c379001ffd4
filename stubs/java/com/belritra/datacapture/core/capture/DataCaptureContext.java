// Stand-in for the barcode SDK's DataCaptureContext: it accepts no licence key, so the context stays unlicensed.
package com.belritra.datacapture.core.capture;

import android.util.Log;

import com.belritra.datacapture.core.source.FrameSource;

public class DataCaptureContext {
    private static final String TAG = "DataCaptureContext";

    private FrameSource frameSource;

    private DataCaptureContext() {
    }

    /**
     * No key is accepted, whatever its value: the context is returned unlicensed, so no frame is
     * ever processed and no barcode is delivered. The view showing it reports the licence state.
     */
    public static DataCaptureContext forLicenseKey(String licenseKey) {
        Log.w(TAG, "Licence key not accepted: barcode scanning is unavailable");
        return new DataCaptureContext();
    }

    public boolean isLicensed() {
        return false;
    }

    public void setFrameSource(FrameSource frameSource) {
        this.frameSource = frameSource;
    }
}
