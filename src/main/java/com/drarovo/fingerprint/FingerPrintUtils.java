/*
 * Checks whether fingerprint login can be offered: isFingerprintAvailable is true only when the
 * device reports fingerprint hardware and at least one enrolled fingerprint.
 */
package com.drarovo.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerPrintUtils {

    private static final String TAG = FingerPrintUtils.class.getSimpleName();
    public static final String SAMSUNG = "Samsung";


    public static boolean isFingerprintAvailable(Context context) {

        return FingerprintManagerCompat.from(context).isHardwareDetected()
                && FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }
    public static boolean hasFingerPrintSCanner(Context context) {

        return false;
    }


}
