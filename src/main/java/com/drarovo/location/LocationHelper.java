/*
 * Connects to Google Play services' fused location provider and hands positions to a subclass
 * through onLocationChanged. The owner calls onCreate, which builds the geocoder and starts
 * connecting when Play services are usable, and later onDestroy, which stops updates and
 * disconnects. Once connected, onConnected checks for GPS hardware and a location permission, then
 * delivers the last known fix or, if there is none, starts periodic updates. Subclasses also
 * implement requestPermission, which checkPermission calls when a permission is missing.
 * decodeAddressFromLocation reverse-geocodes on a background task and relies on the geocoder set
 * in onCreate.
 */
package com.drarovo.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.sdk.async.AsyncExecutor;
import com.drarovo.sdk.util.LogService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;

public abstract class LocationHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final long CONNECTION_TIME_OUT_MS = 100;
    private static final String TAG = "LocationHelper";
    /**
     * Request codes sent with the Play services error dialog (1000) and the connection-failure
     * resolution (9000); their results arrive in the hosting Activity's onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Cast to Activity when Play services are unusable with a recoverable error and when a
     * connection failure has a resolution, so it must be an Activity whenever those paths can run.
     */
    private final Context context;
    /**
     * Null until onCreate finds Play services available; onDestroy and stopLocationUpdates check
     * for null and do nothing without a client.
     */
    private GoogleApiClient mApiClient;
    /**
     * Set in onCreate and read later by decodeAddressFromLocation from its background task.
     */
    private Geocoder geocoder;

    public LocationHelper(final Context context) {
        this.context = context;
    }

    /**
     * Requires both the generic location feature and GPS hardware; a device with network location
     * but no GPS gets false, which makes onConnected and requestLocationUpdates return without
     * doing anything.
     */
    private boolean checkGPSDevice(final Context context) {

        final PackageManager packageManager = context.getPackageManager();
        final boolean isLocationFeatureAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        final boolean isGPSEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        final boolean isGPSAvailable = (isLocationFeatureAvailable && isGPSEnabled);

        return isGPSAvailable;
    }

    /**
     * Returns true only when the permission is already granted; otherwise it asks the subclass to
     * request it and returns false, so the caller skips its work for this call.
     */
    private boolean checkPermission(final String permission) {

        // Verify that the permission has been granted.
        final int permissionCheck = ContextCompat.checkSelfPermission(context, permission);

        // Permission has not been granted and must be requested.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission(permission);

        } else {
            // Permission has already been granted
            LogService.log(TAG, "CAMERA permission has already been granted. Displaying camera preview.");

            return true;
        }

        return false;
    }

    /**
     * On a recoverable status it shows Play services' own error dialog, which needs context to be
     * an Activity; otherwise it shows a toast. Either way onCreate then builds no client.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int status =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Google Play services is available.");
            }
            return true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil
                        .getErrorDialog(status, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(context, "This device is not supported.", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Google Play services is unavailable.");
            }
            return false;
        }
    }

    /**
     * Reads Settings.Secure.LOCATION_MODE, where 0 is the off mode; a missing setting is logged
     * and leaves the mode at 0, so location counts as disabled.
     */
    private static boolean isLocationEnabled(final Context context) {
        int locationMode = 0;
        boolean onNow;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (final Settings.SettingNotFoundException e) {
            LogService.err(LocationHelper.class.getSimpleName(), e.getMessage(), e);
        }

        if (locationMode != 0) {
            onNow = true;
        } else {
            onNow = false;
        }
        return onNow;

    }

    private void showEnableLocationDialog() {
        // AlertDialog needs a live Activity window, so a non-Activity context or a finishing
        // Activity shows nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Location service not available.");
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {

                // Opens the system location-source settings screen, the dialog's only button.
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called by checkPermission with the missing permission name; the subclass decides how to ask
     * the user.
     */
    protected abstract void requestPermission(String permission);

    /**
     * Calls back only with the first address found; a null location, no results or any exception
     * (including a null geocoder when onCreate has not run) produce no callback, and exceptions
     * are only logged.
     */
    public void decodeAddressFromLocation(final Location location, final GeocoderCallback geocoderCallback) {
        if (location != null) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Asks for at most one address for the location's latitude and longitude.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location
                                .getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
                            geocoderCallback.onDone(addresses.get(0));
                        }

                    } catch (final Exception e) {
                        LogService.err(TAG, "an error occured while trying to get the zipcode : " + e
                                .getMessage());
                    }
                }
            });
        }

    }

    /**
     * Runs once the client connects. It stops early without GPS hardware or when neither fine nor
     * coarse location is granted, and the subclass then receives nothing.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (!checkGPSDevice(context)) {
            return;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getLastLocation can return null when no fix is cached, in which case periodic updates
        // are requested instead.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);

        LogService.log(TAG, "onConnected :( " + connectionHint + " ); mLastLocation = " + mLastLocation);

        if (mLastLocation != null) {
            onLocationChanged(mLastLocation);
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Called if the connection to Google Play services failed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogService.log(TAG, "onConnectionFailed");
        // With a resolution, Play services starts its own recovery screen from the Activity-cast
        // context; without one, the subclass receives onLocationChanged(null) and must handle a
        // null location.
        if (connectionResult.hasResolution()) {

            try {
                connectionResult.startResolutionForResult((Activity) context, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {

                LogService.err(TAG, "Exception while resolving connection error.", e);
            }
        } else {
            LogService.err(TAG, "Connection to Google Play services failed with error code " +
                    connectionResult.getErrorCode());
            onLocationChanged(null);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogService.log(TAG, "onConnectionSuspended");
    }

    public void onCreate(Bundle savedInstanceState) {

        // Created before the availability check, so reverse geocoding is possible even when no
        // client is built.
        geocoder = new Geocoder(context, Locale.getDefault());

        // Connect to Google Play services
        if (isGooglePlayServicesAvailable()) {
            mApiClient =
                    new GoogleApiClient.Builder(context)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
            // connect is asynchronous; onConnected or onConnectionFailed reports the outcome
            // later.
            mApiClient.connect();
        } else {
            Log.e(TAG, "Google Play services unavailable.");
        }
    }

    public void onDestroy() {
        if (mApiClient != null) {
            // Updates are removed before disconnecting because stopLocationUpdates does nothing
            // once the client is no longer connected.
            stopLocationUpdates();
            mApiClient.disconnect();
        }

    }

    /**
     * Needs GPS hardware, the fine-location permission and a connected client; if the permission
     * is missing, checkPermission starts a request and no updates are registered. Any exception is
     * logged, not thrown.
     */
    public void requestLocationUpdates() {
        try {

            if (checkGPSDevice(context)) {
                LogService.log(TAG, "requestLocationUpdates::mApiClient = " + mApiClient);
                if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) && mApiClient != null && mApiClient.isConnected()) {

                    final LocationRequest mRequest = new LocationRequest();
                    // interval, fastest interval, balanced power accuracy priority
                    mRequest.setInterval(20000L);
                    // Updates come about every 20 s but may arrive as often as every 5 s when
                    // locations are available sooner.
                    mRequest.setFastestInterval(5000L);
                    mRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, mRequest, this);

                    // Updates are registered even when system location is off; the warning is then
                    // shown only while the static flag in EntityDetailBaseFragment is false, and
                    // this class sets it but never clears it.
                    if (!isLocationEnabled(context) && !EntityDetailBaseFragment.SHOWN_LOCATION_WARNING) {

                        showEnableLocationDialog();
                        EntityDetailBaseFragment.SHOWN_LOCATION_WARNING = true;
                    }
                }
            }


        } catch (final Exception e) {
            LogService.err(TAG, "Exception while requesting location updates.", e);
        }
    }


    /**
     * Removes this listener only while connected; otherwise it does nothing.
     */
    public void stopLocationUpdates() {
        if (mApiClient != null && mApiClient.isConnected()) {
            LogService.log(TAG, "stopLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, this);
        }
    }


    /**
     * Receives the last known fix, each periodic update, and null when a connection fails without
     * a resolution.
     */
    @Override
    public abstract void onLocationChanged(Location location);

    public interface GeocoderCallback {

        /**
         * Called from the Runnable given to AsyncExecutor, always with a non-null address.
         */
        void onDone(Address locationResult);
    }
}
