package com.drarovo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.drarovo.R;
import com.drarovo.constants.ScanResult;
import com.drarovo.fragments.navigation.PlaceholderFragmentNavigationActivity;
import com.drarovo.permission.PermissionHelper;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.PersistentUtil;
import com.google.android.material.snackbar.Snackbar;
import com.belritra.recognition.k;

import d.c.a.c_2;
import d.c.a.h;
import d.c.a.i;
import d.c.a.j;

import java.util.Iterator;

/**
 * Camera scanner screen. The first decoded code is sent back twice: as a ScanResult posted on the
 * event bus, and as an activity result under SCANNED_BARCODE. Then the activity finishes.
 */
public class BelritraBarcodeActivity extends PlaceholderFragmentNavigationActivity {

    public static final String SCANNED_BARCODE = "Barcode";
    public static final String SCAN_TYPE = "scan_type";
    private static final String TAG = BelritraBarcodeActivity.class.getSimpleName();
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * onRequestPermissionsResult handles only this request code and passes every other code to
     * super.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Stays null until the camera permission is granted and initializeAndStartBarcodeScanning
     * runs, so lifecycle methods check it before use.
     */
    protected d.c.a.a mBarcodePicker;
    protected HeaderMenu mHeaderMenu;

    /**
     * Read from the SCAN_TYPE extra and copied into every ScanResult. It is 0 when the intent
     * carries no extras or no such key.
     */
    protected int scanType;

    /**
     * Only the first code of a session is used and any further codes are ignored. A session with
     * no codes produces no result.
     */
    private void barcodeScanned(h session) {
        mBarcodePicker.a();
        Iterator<com.belritra.recognition.a> it = session.a().iterator();
        if (it.hasNext()) {
            com.belritra.recognition.a code = it.next();
            final String rawData = code.c();
            String cleanData = "";
            try {
                cleanData = rawData.replaceAll("\\P{Print}", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The anonymous Runnable can capture only effectively final locals, hence this copy.
            final String finalCleanData = cleanData;
            // onResult calls setResult and finish, so it is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onResult(finalCleanData);
                }
            });
        }
    }

    /**
     * Requests the camera permission, showing a SnackBar with the rationale when needed
     */
    private void requestCameraPermission() {
        LogService.log(TAG, "Camera permission is not granted. Requesting permission");
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // When this check is false, the request is sent at once and no snackbar is shown.
        if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            androidx.core.app.ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = view -> androidx.core.app.ActivityCompat.requestPermissions(thisActivity, permissions,
                RC_HANDLE_CAMERA_PERM);

        // -2: indefinite duration
        Snackbar snackbar = Snackbar.make(findViewById(R.id.preview_frame_overlay), R.string.permission_camera_rationale,
                -2);
        // The OK button repeats the same request with the same code, so its outcome also reaches
        // onRequestPermissionsResult.
        snackbar.setAction(R.string.ok, listener);
        PermissionHelper.setSnackTextColor(snackbar);
        snackbar.show();
    }

    protected void initHeader() {
        mHeaderMenu = findViewById(R.id.header_menu);
        mHeaderMenu.setTitle(getString(R.string.scanner));
        mHeaderMenu.config(HeaderMenu.Config_EmptyAndCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back action takes the same path as the system back button, which
                // stops the scanner before finishing.
                onBackPressed();
            }
        });
    }

    /**
     * Must run only once the camera permission is granted. It is called from onCreate or from
     * onRequestPermissionsResult.
     */
    public void initializeAndStartBarcodeScanning() {
        i scanSettings = i.q();
        // This same list is applied to every symbology in the loop and to the one configured right
        // after it. The ean8 entry gets its own list.
        short[] symbologies = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
        // enable following symobologies
        for (int symbology : com.belritra.recognition.a.F) {
            scanSettings.a(symbology, true);
            scanSettings.d(true);
            scanSettings.b(symbology).a(symbologies);
            scanSettings.b(symbology).a(true);
        }
        scanSettings.a(true);
        scanSettings.b(true);
        k utc = scanSettings.b(com.belritra.recognition.a.l);
        utc.a(true);
        utc.a(symbologies);
        scanSettings.a(com.belritra.recognition.a.i, true);
        scanSettings.a(com.belritra.recognition.a.l, true);
        scanSettings.a(com.belritra.recognition.a.D, true);
        scanSettings.a(com.belritra.recognition.a.C, true);
        k ean8 = scanSettings.b(com.belritra.recognition.a.i);
        ean8.a(new short[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20});
        ean8.a(true);
        scanSettings.c(0);
        scanSettings.a("sharp_symbol_count_check_enabled", false);
        scanSettings.a(0.5f, 0.5f);
        scanSettings.e(2);
        scanSettings.d(1000);

        if (!d.c.a.a.e()) {
            // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE. It is set before the picker is
            // created.
            setRequestedOrientation(0);
        }

        mBarcodePicker = new d.c.a.a(this, scanSettings);
        ((FrameLayout) findViewById(R.id.belritra_scanner)).addView(mBarcodePicker);
        // Every scan session goes to barcodeScanned.
        mBarcodePicker.setOnScanListener(new c_2() {
            @Override
            public void didScan(h session) {
                barcodeScanned(session);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does nothing to the scanner when the picker was never created, because
        // stopBarcodeScanner checks for null.
        this.stopBarcodeScanner();
        finish();
    }

    /**
     * Sets up the scanner screen and starts scanning if the camera permission is granted.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j.a("YOUR_BELRITRA_LICENSE_KEY");
        setContentView(getContentView());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when SCAN_TYPE is missing.
            this.scanType = bundle.getInt(SCAN_TYPE);
        }
        // If the permission is not yet granted, the picker is created later, in
        // onRequestPermissionsResult.
        int rc = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            initializeAndStartBarcodeScanning();
        } else {
            requestCameraPermission();
        }
        ToggleButton cameraGlashBtn = findViewById(R.id.camera_glash_toggle_btn);
        if (cameraGlashBtn != null) {
            // Before the picker exists, mBarcodePicker is null. The resulting exception is caught,
            // so the toggle then has no effect.
            cameraGlashBtn.setOnCheckedChangeListener((compoundButton, b) -> {
                try {
                    mBarcodePicker.a(b);
                } catch (Exception ignored) {
                }
            });
        }
        initHeader();
    }

    @Override
    public void onPause() {
        // Stops the scanner before the superclass pause runs.
        this.stopBarcodeScanner();
        super.onPause();
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted, and it is handled like a
        // denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            initializeAndStartBarcodeScanning();
            if (mBarcodePicker != null) {
                // Same call that startBarcodeScanner makes, issued directly because the picker was
                // only just created.
                mBarcodePicker.c();
                return;
            }
        }

        LogService.err(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? Integer.valueOf(grantResults[0]) :
                "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Without the camera the screen cannot scan, so confirming the dialog closes it.
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need camera permission")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * Called when a barcode was scanned. Posts the scan result and sets the intent result.
     *
     * @param resultString Parameters to be returned to calling activity as result.
     */
    protected void onResult(String resultString) {
        ScanResult res = new ScanResult(this.scanType, resultString);
        // The bus event is posted before finish, so subscribers receive it while this activity
        // still exists.
        org.greenrobot.eventbus.EventBus.getDefault().post(res);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(SCANNED_BARCODE, resultString);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mBarcodePicker != null) {
            this.startBarcodeScanner();
            // Passes the stored default to the same call the flash toggle uses. Every resume
            // therefore resets the flash to the saved setting.
            this.mBarcodePicker.a(PersistentUtil.getBarcodeDefaultFlashlight(this));
        }
    }

    protected void startBarcodeScanner() {
        if (this.mBarcodePicker != null) {
            this.mBarcodePicker.c();
        }
    }

    protected void stopBarcodeScanner() {
        if (this.mBarcodePicker != null) {
            this.mBarcodePicker.d();
        }
    }

    /**
     * Subclasses may supply another layout. It must still contain belritra_scanner,
     * preview_frame_overlay and header_menu, which are used without null checks. The flash toggle
     * is optional.
     */
    protected int getContentView() {
        return R.layout.belritra_layout;
    }
}
