/*
 * Abstract fragment base that runs camera permission requests and hands other permission requests
 * to a PermissionHelper. The helper is created in onCreate, cleared in onDestroy, and forwards its
 * requests and rationale checks back to this fragment. Permission results go first to the helper
 * if it claims the request code, then to the camera branch for code 0, and otherwise to the
 * framework. The paused flag, updated in onResume and onPause, makes a camera grant trigger
 * onCameraPermissionGranted only while the fragment is resumed.
 */
package com.drarovo.fragments.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.permission.PermissionHelper;

public abstract class PermissionFragment extends Fragment {
    protected static final String TAG = "PermissionFragment";

    private static final int CAMERA_PERMISSION_REQUEST = 0;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    private PermissionHelper permissionHelper;
    /**
     * Set by a denied camera result. While true, requestCameraPermission shows nothing, and only a
     * granted result for code 0 clears it.
     */
    private boolean permissionDeniedOnce = false;
    /**
     * Starts true and is false only between onResume and onPause.
     */
    private boolean paused = true;


    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public abstract void onCameraPermissionGranted();

    protected boolean hasCameraPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(getContext(), CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper() {
            @Override
            protected boolean shouldShowRequestPermissionRationale(String permission) {
                return PermissionFragment.this.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            protected void requestPermissions(String[] permissions, int requestCode) {
                // Requests are dropped when the fragment is not added, since the framework call
                // needs an attached fragment.
                if (PermissionFragment.this.isAdded()) {
                    PermissionFragment.this.requestPermissions(permissions, requestCode);
                }
            }

            @Override
            public void onPermissonGranted() {
                PermissionFragment.this.onPermissonGranted();
            }
        };
    }

    /**
     * Empty hook reached through the helper's grant callback; the spelling matches the helper's
     * method.
     */
    protected void onPermissonGranted() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        permissionHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper is asked first, so a helper that claims code 0 keeps the camera branch from
        // running.
        if (permissionHelper.isMyPermission(requestCode)) {
            permissionHelper.onRequestPermissionsResult(getView(), requestCode, permissions, grantResults);
        } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, as when a request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDeniedOnce = false;
                // A grant that arrives while paused is still recorded, but the subclass callback
                // is not called.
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
        if (!hasCameraPermission()) {
            if (!permissionDeniedOnce) {
                DialogInterface.OnClickListener requestPermission = (dialog, which) ->
                        requestPermissions(new String[]{ CAMERA_PERMISSION },
                                CAMERA_PERMISSION_REQUEST);
                new AlertDialog.Builder(getContext())
                        .setTitle("Need camera permission")
                        .setMessage(R.string.no_camera_permission)
                        .setPositiveButton(R.string.ok, requestPermission)
                        .show();
            }
        } else {
            onCameraPermissionGranted();
        }
    }
}
