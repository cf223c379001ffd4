// Stand-in for the barcode SDK's BarcodeCaptureFeedback: holds the success feedback.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.common.feedback.Feedback;
import com.belritra.datacapture.core.common.feedback.Sound;
import com.belritra.datacapture.core.common.feedback.Vibration;

public class BarcodeCaptureFeedback {
    private Feedback success = new Feedback(new Vibration(), Sound.defaultSound());

    public Feedback getSuccess() {
        return success;
    }

    public void setSuccess(Feedback success) {
        this.success = success;
    }
}
