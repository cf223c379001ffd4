// Stand-in for the legacy barcode picker SDK's licence class (d.c.a.j): it accepts no key.
package d.c.a;

import android.util.Log;

public class j {
    private static final String TAG = "BarcodeLicence";

    /** No key is accepted, whatever its value, so the picker never scans. */
    public static void a(String appKey) {
        Log.w(TAG, "Licence key not accepted: barcode scanning is unavailable");
    }

    static boolean isLicensed() {
        return false;
    }
}
