/*
 * Base activity that gates camera use behind the runtime camera permission.
 * requestCameraPermission calls onCameraPermissionGranted at once if the permission is held;
 * otherwise it shows a dialog whose OK button requests it, unless the user has already denied it.
 * A grant result calls onCameraPermissionGranted only while the activity is resumed, which the
 * paused flag tracks through onPause and onResume.
 */
package com.drarovo.activities.belritra;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.drarovo.R;
import com.drarovo.fragments.navigation.PlaceholderFragmentNavigationActivity;

public abstract class CameraPermissionFragment extends PlaceholderFragmentNavigationActivity {

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final int CAMERA_PERMISSION_REQUEST = 0;
    /**
     * After a denial, no further dialog is shown until a later grant resets this flag; a new
     * activity instance starts over with it false.
     */
    private boolean permissionDeniedOnce = false;
    /**
     * Starts true, so a grant that arrives before onResume does not start the camera.
     */
    private boolean paused = true;

    protected boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(CameraPermissionFragment.this, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array, as from an interrupted request, counts as a denial.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                permissionDeniedOnce = false;
                // If the grant arrives while paused, the next requestCameraPermission call finds
                // the permission held and proceeds.
                if (!paused) {
                    onCameraPermissionGranted();
                }
            } else {
                permissionDeniedOnce = true;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestCameraPermission() {
        if (hasCameraPermission()) {
            onCameraPermissionGranted();
        } else if (!permissionDeniedOnce) {
            DialogInterface.OnClickListener onClickListener =
                    (dialog, whichButton) -> requestPermissions(new String[]{CAMERA_PERMISSION}, CAMERA_PERMISSION_REQUEST);

            new AlertDialog.Builder(CameraPermissionFragment.this)
                    .setTitle("Need camera permission")
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, onClickListener)
                    .show();
        }
    }

    public abstract void onCameraPermissionGranted();

}
