/*
 * Base activity that sets the screen orientation policy on creation and owns a PermissionHelper
 * wired to the activity's own permission request and rationale methods. The helper reports a grant
 * through onPermissonGranted, which subclasses may override. Results from the system go to the
 * helper when it claims the request code, and otherwise to the default handling.
 */
package com.drarovo.activities.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.drarovo.R;
import com.drarovo.permission.PermissionHelper;
import com.drarovo.utils.Util;

public class PermissionSupportActivity extends androidx.fragment.app.FragmentActivity {

    private PermissionHelper permissionHelper;

    /**
     * Sets the activity screen orientation to fit the device,
     * but on tablets set up to always follow device's automatic rotation.
     */
    private void handleOrientation() {
        // Devices flagged by the screen_large resource follow the sensor in every rotation. All
        // others get the unspecified orientation and so the system default.
        if (getResources().getBoolean(R.bool.screen_large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleOrientation();

        // Created after the orientation is set, and until this runs getPermissionHelper returns
        // null.
        permissionHelper = new PermissionHelper() {
            @Override
            protected void requestPermissions(String[] permissions, int requestCode) {
                PermissionSupportActivity.this.requestPermissions(permissions, requestCode);
            }

            @Override
            protected boolean shouldShowRequestPermissionRationale(String permission) {
                return PermissionSupportActivity.this.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            public void onPermissonGranted() {
                // Forwards the helper's callback to the activity; subclasses may override it.
                PermissionSupportActivity.this.onPermissonGranted();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, any result that still arrives falls through to the default handler below.
        permissionHelper = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null && permissionHelper.isMyPermission(requestCode)) {
            permissionHelper.onRequestPermissionsResult(Util.getFocusView(this), requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Invoked when permission has been granted. */
    protected void onPermissonGranted() {
    }
}
