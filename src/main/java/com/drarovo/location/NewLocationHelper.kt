/*
 * Base class that asks the fused location provider for a short burst of location fixes and passes
 * each one to the subclass. startLocationUpdates checks the device features and the fine-location
 * permission, then builds a balanced-power request and checks the device's location settings. It
 * registers the callback only when that check succeeds; on a resolvable failure it opens the
 * system dialog under REQUEST_CHECK_SETTINGS. The callback kept in mLocationCallback is shared
 * with stopLocationUpdates, which removes it, so stop has an effect only after a start has created
 * a callback.
 */
package com.drarovo.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.drarovo.sdk.util.LogService
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

abstract class NewLocationHelper {
    /**
     * Each start that passes the permission check replaces this, so stop removes only the most
     * recently created callback.
     */
    private var mLocationCallback: LocationCallback? = null
    private var mCurrentLocation: Location? = null
    /**
     * Values are in milliseconds: about 20 seconds between fixes is preferred, and fixes never
     * come faster than every 5 seconds.
     */
    private val UPDATE_INTERVAL: Long = 20000
    private val FASTEST_INTERVAL: Long = 5000
    /**
     * After this many deliveries the provider ends the request by itself, so updates stop after at
     * most 5 fixes even if stop is never called.
     */
    private val NUM_UPDATES = 5

    companion object {
        private val TAG = NewLocationHelper::class.java.simpleName
        /**
         * The activity gets the settings dialog's result under this request code.
         */
        protected const val REQUEST_CHECK_SETTINGS = 1
    }

    abstract fun onLocationChanged(location: Location?)
    /**
     * Called when the permission is missing; the start attempt ends there, so start has to be
     * called again once permission is granted.
     */
    abstract fun requestPermission(strPermission: String)
    private fun buildLocationSettingsRequest(locationRequest: LocationRequest): LocationSettingsRequest? {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        return builder.build()
    }

    /**
     * Returns true only when the permission is granted; a false result means requestPermission has
     * already been called.
     */
    private fun checkPermission(context: Context, strPermission: String): Boolean {
        return if (ContextCompat.checkSelfPermission(context, strPermission) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(strPermission)
            false
        } else {
            LogService.log(
                TAG,
                "LOCATION permission has already been granted."
            )
            true
        }
    }

    private fun createLocationCallback() {
        mLocationCallback = object : LocationCallback() {
            // A result can hold several locations; only the newest is kept and forwarded.
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                mCurrentLocation = locationResult.lastLocation
                onLocationChanged(mCurrentLocation)
            }
        }
    }

    private fun createLocationRequest(): LocationRequest? {
        val locationRequest = LocationRequest()
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        locationRequest.setInterval(UPDATE_INTERVAL)
        locationRequest.setFastestInterval(FASTEST_INTERVAL)
        locationRequest.setNumUpdates(NUM_UPDATES)
        return locationRequest
    }

    /**
     * activity must be non-null. Devices without both the location and GPS features get no updates
     * and no permission request.
     */
    fun startLocationUpdates(activity: Activity?) {
        val packageManager = activity!!.packageManager
        val isLocationPermissionDevice =
            packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
        val isGpsDevice = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        if (isLocationPermissionDevice && isGpsDevice) {
            if (checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val mSettingsClient = LocationServices.getSettingsClient(activity)
                val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
                // The callback is created before the settings check so that it exists when the
                // success listener runs.
                createLocationCallback()
                val mLocationRequest = createLocationRequest()
                val mLocationRequestBuilder = buildLocationSettingsRequest(mLocationRequest!!)
                // The check runs asynchronously; listeners tied to the activity are removed when
                // it stops, so a late result is dropped.
                val locationSettingsRequest = mSettingsClient.checkLocationSettings(mLocationRequestBuilder!!)
                locationSettingsRequest
                    .addOnSuccessListener(activity, OnSuccessListener { locationSettingsResponse ->
                        val looper = Looper.myLooper()
                        // The success listener runs on the main thread, so this is the main looper
                        // and onLocationChanged is delivered there.
                        if (looper != null) {
                            if (mLocationCallback != null) {
                                mFusedLocationClient.requestLocationUpdates(
                                    mLocationRequest, mLocationCallback!!, looper
                                )
                            }
                        }
                    })
                    .addOnFailureListener(activity, OnFailureListener { e ->
                        when ((e as ApiException).statusCode) {
                            // Let the user fix the settings; the result comes back to the activity
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                Log.i(
                                    TAG,
                                    "Location settings are not satisfied. Attempting to upgrade location settings "
                                )
                                try {
                                    // The dialog only changes settings; once the user accepts,
                                    // updates do not start until start is called again.
                                    val resolvableApiException = e as ResolvableApiException
                                    resolvableApiException.startResolutionForResult(
                                        activity, REQUEST_CHECK_SETTINGS
                                    )
                                } catch (sie: IntentSender.SendIntentException) {
                                    Log.i(TAG, "PendingIntent unable to execute request.")
                                }
                            }
                            // A dialog cannot fix this case, so it is only logged and no updates
                            // are requested.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                val errorMessage =
                                    "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings."
                                Log.e(TAG, errorMessage)
                            }
                        }
                    })
            }
        }
    }

    /**
     * context must be non-null; the same feature check as start means nothing was registered on
     * devices that lack those features.
     */
    fun stopLocationUpdates(context: Context?) {
        val packageManager = context!!.packageManager
        val isLocationPermissionDevice =
            packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
        val isGpsDevice = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        if (isLocationPermissionDevice && isGpsDevice) {
            if (mLocationCallback == null) return
            if (mLocationCallback != null) {
                // Removal matches by callback instance, so it must be the same object that was
                // passed to requestLocationUpdates.
                val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                mFusedLocationClient.removeLocationUpdates(mLocationCallback!!)
            }
        }
    }
}
