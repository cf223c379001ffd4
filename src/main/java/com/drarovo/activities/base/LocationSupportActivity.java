/*
 * Adds a location helper to the permission base activity and forwards its connection and location
 * callbacks to two abstract hooks that each subclass must implement. onCreate first runs the
 * parent's setup. It then builds the location helper and a second PermissionHelper, which this
 * class keeps and returns from getPermissionHelper in place of the one the parent creates.
 * Permission results whose request code this helper claims are handled by it. All other results
 * fall through to the parent's handling.
 */
package com.drarovo.activities.base;

import android.location.Location;
import android.os.Bundle;

import com.drarovo.location.LocationHelper;
import com.drarovo.permission.PermissionHelper;
import com.drarovo.utils.Util;

public abstract class LocationSupportActivity extends PermissionSupportActivity {

    private LocationHelper locationHelper;
    private PermissionHelper permissionHelper;

    public LocationHelper getLocationHelper(){
        return locationHelper;
    }

    @Override
    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationHelper = new LocationHelper(this) {
            @Override
            public void onConnected(Bundle dataBundle) {
                // The helper's own onConnected runs first, and only then the subclass hook.
                super.onConnected(dataBundle);
                LocationSupportActivity.this.onConnected(dataBundle);
            }

            @Override
            public void requestPermission(String permission) {

            }

            @Override
            public void onLocationChanged(Location location) {
                LocationSupportActivity.this.onLocationChanged(location);
            }
        };
        // This must follow the construction above, since the field is null until then. It passes
        // the activity's saved state on to the helper.
        locationHelper.onCreate(savedInstanceState);

        permissionHelper = new PermissionHelper() {
            @Override
            protected void requestPermissions(String[] permissions, int requestCode) {
                LocationSupportActivity.this.requestPermissions(permissions, requestCode);
            }

            @Override
            protected boolean shouldShowRequestPermissionRationale(String permission) {
                return LocationSupportActivity.this.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            public void onPermissonGranted() {
                // Forwards the helper's callback to the activity; subclasses may override it.
                LocationSupportActivity.this.onPermissonGranted();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this class's helper is cleared here. Once it is null, every later permission result
        // goes to the parent's handler.
        permissionHelper = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result is taken here only while this helper exists and recognises the request code.
        // The focused view is passed along with it.
        if (permissionHelper != null && permissionHelper.isMyPermission(requestCode)) {
            permissionHelper.onRequestPermissionsResult(Util.getFocusView(this), requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected abstract void onConnected(Bundle dataBundle);
    protected abstract void onLocationChanged(Location location);
    /** Invoked when permission has been granted. */
    protected void onPermissonGranted() {
    }
}
