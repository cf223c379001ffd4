/*
 * Asks for Android runtime permissions on behalf of a screen and reports the outcome with
 * snackbars. Each check method returns true when a permission is already granted; otherwise
 * checkPermission calls requestPermission, which either shows a rationale snackbar whose OK button
 * requests it or requests it at once through the subclass's requestPermissions, with a request
 * code derived from the permission. The screen must pass its permission result to
 * onRequestPermissionsResult, which ignores unknown codes, shows a snackbar, and calls
 * onPermissonGranted on a grant. The never-ask-again checks pair a denied status with the
 * subclass's rationale answer.
 */
package com.drarovo.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.google.android.material.snackbar.Snackbar;

public abstract class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Request codes 0 to 5; isMyPermission accepts exactly these, and
     * getPERMISSION_FOR_REQUESTCODE maps each to the name shown in snackbars.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final int REQUEST_PHONE_CALL = 2;
    private static final int REQUEST_LOCATION = 3;
    private static final int REQUEST_STORAGE = 4;
    private static final int REQUEST_FINGERPRINT = 5;

    /**
     * Needs both the location feature and GPS hardware; requestPermission uses it to skip location
     * requests on devices without GPS.
     */
    private boolean checkGPSDevice(Context context) {

        PackageManager packageManager = context.getPackageManager();
        boolean isLocationFeatureAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        boolean isGPSEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        boolean isGPSAvailable = (isLocationFeatureAvailable && isGPSEnabled);

        return isGPSAvailable;

    }

    /**
     * Looks up the Snackbar's message TextView by the snackbar_text id and makes it white; each
     * snackbar in this class goes through it before show.
     */
    public static void setSnackTextColor(Snackbar snackbar){
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.drarovo.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }


    /**
     * A false result means a request has just been started, or silently skipped by
     * requestPermission, not necessarily a final denial.
     */
    private boolean checkPermission(View view, String permission) {

        LogService.log(TAG, "Checking permission.");

        // Verify that the permission has been granted.
        int permissionCheck = ContextCompat.checkSelfPermission(view.getContext(), permission);

        // Permission has not been granted and must be requested.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission(view, permission);
            return false;

        } else {
            // Permission has already been granted
            LogService.log(TAG, permission + " permission has already been granted.");
            return true;
        }
    }

    /**
     * The never-ask-again checks treat a denied permission with a false answer here as permanently
     * denied.
     */
    protected abstract boolean shouldShowRequestPermissionRationale(String permission);

    /**
     * Matching ignores case. All storage and media permissions share REQUEST_STORAGE, and an
     * unknown permission yields -1, which isMyPermission rejects.
     */
    private static int getREQUESTCODE_FOR_PERMISSION(String permission) {
        if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {

            return REQUEST_CAMERA;
        } else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {

            return REQUEST_RECORD_AUDIO;
        } else if (permission.equalsIgnoreCase(Manifest.permission.CALL_PHONE)) {
            return REQUEST_PHONE_CALL;

        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return REQUEST_LOCATION;

        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)
                || permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_IMAGES)
                || permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_VIDEO)
                || permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_AUDIO)) {
            return REQUEST_STORAGE;

        } else if (permission.equalsIgnoreCase(Manifest.permission.USE_FINGERPRINT)) {
            return REQUEST_FINGERPRINT;

        }
        return -1;
    }


    public boolean checkCameraPermission(View view) {
        return checkPermission(view, Manifest.permission.CAMERA);
    }

    public boolean checkFingerprintPermission(View view) {
        return checkPermission(view, Manifest.permission.USE_FINGERPRINT);
    }

    /**
     * True if either the microphone or (below Android 13) the write-storage permission is denied
     * with no rationale to show.
     */
    public boolean checkIfPermissionForAudioNotesIsDeniedWithNeverAskAgain(View view) {
        return ((ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
                && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
            || (!Utils.android13OrAbove()
                && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    /**
     * Denied status plus no rationale due is read as never-ask-again.
     */
    public boolean checkIfPermissionIsDeniedWithNeverAskAgain(Context context, final String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                && !shouldShowRequestPermissionRationale(permission);
    }

    public boolean checkIfStoragePermissionIsDeniedWithNeverAskAgain(Context context) {
        // From Android 10 on, write-storage is not checked and the answer is always false.
        if (Utils.android10OrAbove()) return false;

        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_DENIED)
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkMicrophonePermission(View view) {
        return checkPermission(view, Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkStoragePermission(View view) {
        // Because && short-circuits, a missing READ_MEDIA_IMAGES starts its request and returns
        // false without checking video or audio. Example: images granted, video denied, so video
        // is requested, audio is not checked, and the result is false.
        if (Utils.android13OrAbove()) {
            return checkPermission(view, Manifest.permission.READ_MEDIA_IMAGES)
                    && checkPermission(view, Manifest.permission.READ_MEDIA_VIDEO)
                    && checkPermission(view, Manifest.permission.READ_MEDIA_AUDIO);
        }

        // Android 10 to 12 need only read access.
        if (Utils.android10OrAbove()) {
            return checkPermission(view, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Below Android 10, write is checked first and read only once write is granted.
        return checkPermission(view, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkPermission(view, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * From Android 13 on, READ_MEDIA_IMAGES is checked instead of READ_EXTERNAL_STORAGE.
     */
    public boolean checkStoragePermissionForSignature(View view) {
        if (Utils.android13OrAbove()) {
            return checkPermission(view, Manifest.permission.READ_MEDIA_IMAGES);
        }

        if (Utils.android10OrAbove()) {
            return checkPermission(view, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return checkPermission(view, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkPermission(view, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // Receive the permissions request result
    public void onRequestPermissionsResult(final View view, int requestCode,
                                           final String[] permissions, final int[] grantResults) {

        // Request codes from other features, e.g., 1000, are ignored, so every result can be
        // passed in.
        if (!isMyPermission(requestCode)) {
            return;
        }

        // Only a single-result response is handled; an empty array, which arrives when the request
        // is cancelled, or a multi-permission response shows nothing.
        LogService.log(TAG, "Received response for " + getPERMISSION_FOR_REQUESTCODE(requestCode) + " permission request.");

        // Check if the only required permission has been granted
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted
            LogService.log(TAG, getPERMISSION_FOR_REQUESTCODE(requestCode) + " permission has now been granted.");
            // The message names the group from the request code, e.g., 4 gives "Storage" for any
            // storage or media permission.
            final Snackbar snackbar = Snackbar.make(view, view.getContext().getString(R.string.permision_available, getPERMISSION_FOR_REQUESTCODE(requestCode)), Snackbar.LENGTH_SHORT);
            setSnackTextColor(snackbar);
            snackbar.show();
            // The subclass is told after the snackbar appears, without being told which permission
            // was granted.
            onPermissonGranted();

        } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Denied with no rationale due is treated as never-ask-again, so the snackbar's OK
            // opens this app's details page in system settings, where the user can grant it by
            // hand.
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                // Permission was not granted and user has denied to show as pop-up.
                // Explain to go to Settings to grant permissions.
                final Snackbar snackbar = Snackbar.make(view, R.string.permissions_not_granted_retry, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Build intent that displays the App settings screen.
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI with the app's package name selects this
                                        // app's details screen.
                                        Uri uri = Uri.fromParts("package",
                                                v.getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        v.getContext().startActivity(intent);
                                    }
                                }
                        );
                setSnackTextColor(snackbar);
                snackbar.show();
            } else {

                // Permission was not granted and the user has denied the permission at least once.

                LogService.log(TAG, getPERMISSION_FOR_REQUESTCODE(requestCode) + " permission was NOT granted.");
                // A plain denial only informs; the next check call requests again, this time
                // through the rationale snackbar.
                final Snackbar snackbar = Snackbar.make(view, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT);
                setSnackTextColor(snackbar);
                snackbar.show();
            }

        }


    }

    /**
     * Does nothing for fine location without GPS hardware or for phone calls without telephony, so
     * the caller just sees false from the check.
     */
    public void requestPermission(final View view, String permission) {
        final PackageManager pm = view.getContext().getPackageManager();
        boolean isTelephonyAvailable = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                && !checkGPSDevice(view.getContext())) {
            return;
        }

        if (permission.equalsIgnoreCase(Manifest.permission.CALL_PHONE) && !isTelephonyAvailable) {
            return;
        }


        LogService.log(TAG, permission + " permission has NOT been granted. Requesting permission.");
        // With a rationale due, the request waits until the user taps OK on a snackbar that stays
        // until dismissed; otherwise it goes straight to the subclass.
        if (shouldShowRequestPermissionRationale(permission)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            final Snackbar snackbar = Snackbar.make(view, view.getContext().getString(R.string.permission_rationale, getPERMISSION_FOR_REQUESTCODE(getREQUESTCODE_FOR_PERMISSION(permission))), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        // permission is captured from the enclosing call, so the OK tap requests
                        // exactly the permission named in the snackbar.
                        @Override
                        public void onClick(View v) {
                            // Request the permission
                            requestPermissions(new String[]{permission}, getREQUESTCODE_FOR_PERMISSION(permission));
                        }
                    });
            setSnackTextColor(snackbar);
            snackbar.show();
        } else {
            // Permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{permission}, getREQUESTCODE_FOR_PERMISSION(permission));
        }
    }

    // Called when the requested permission has been granted
    protected abstract void onPermissonGranted();

    // Requests the given permissions with the given request code
    protected abstract void requestPermissions(String[] permissions, int requestCode);

    /**
     * Unknown codes match no case and return an empty string.
     */
    private static String getPERMISSION_FOR_REQUESTCODE(int REQUESTCODE) {
        String permission_name = "";
        switch (REQUESTCODE) {
            case REQUEST_CAMERA:
                permission_name = "Camera";
                break;
            case REQUEST_RECORD_AUDIO:
                permission_name = "Microphone";
                break;
            case REQUEST_PHONE_CALL:
                permission_name = "Phone";
                break;
            case REQUEST_LOCATION:
                permission_name = "Location";
                break;
            case REQUEST_STORAGE:
                permission_name = "Storage";
                break;
            case REQUEST_FINGERPRINT:
                permission_name = "Fingerprint";
                break;
        }
        return permission_name;
    }

    /**
     * Accepts only the six codes 0 to 5 defined in this class.
     */
    public boolean isMyPermission(int requestCode) {
        return requestCode == REQUEST_CAMERA
                || requestCode == REQUEST_RECORD_AUDIO
                || requestCode == REQUEST_PHONE_CALL
                || requestCode == REQUEST_LOCATION
                || requestCode == REQUEST_STORAGE
                || requestCode == REQUEST_FINGERPRINT;
    }
}
