/*
 * Shows a map with one draggable marker at the device's location, and reports chosen locations to
 * the hosting context when that context implements LocationCallback. Once the view exists it asks
 * for the map; onMapReady stores the map, sets it up and starts monitoring, and onResume starts
 * monitoring again only after the map is set. Events from locationManager.monitorLocation are
 * sorted by type: updates move the marker and the camera, toggles lead to the system
 * location-settings prompt or a dialog, and missing permissions lead to a request or a settings
 * dialog. Dragging the marker pauses monitoring and reports the dropped point instead, and
 * resetMapMarker resumes it. Two flags stop the same prompts from being shown again and again.
 */
package com.selrofen.enterprise.location

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionFragment
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.helpers.PermissionManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

class LocationFragment : ValidSessionFragment(), OnMapReadyCallback, GoogleMap.OnMarkerDragListener {
    /**
     * Set when a permission request is denied and cleared on return from the app settings screen;
     * while it is true, startMonitoring does nothing.
     */
    private var rejectedPermission = false
    /**
     * Becomes true only when a launched settings request had status RESOLUTION_REQUIRED; after
     * that, toggle events skip the prompt and go to the enabled/disabled handling.
     */
    private var sawGoogleLocationPrompt = false
    private lateinit var googleMap: GoogleMap
    /**
     * Stays null unless the attached context implements LocationCallback, and then every
     * notification is skipped.
     */
    private var callback: LocationCallback? = null
    var lastSeenLocation: Location? = null
        private set
    /**
     * Not null and not disposed means monitoring is active, and startMonitoring uses this to avoid
     * subscribing twice.
     */
    private var locationDisposable: Disposable? = null
    val locationManager: LocationManager
        get() = App.appContext.locationManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.googleMapFragment) as SupportMapFragment).getMapAsync(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LocationCallback) {
            callback = context
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume can run before onMapReady, and processLocationUpdate needs googleMap, so until
        // then monitoring is left for onMapReady to start.
        if (::googleMap.isInitialized) {
            startMonitoring()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.d("Received permission result with requestCode $requestCode and grantResults ${grantResults.joinToString()}")
        when (requestCode) {
            REQUEST_PERMISSION_LOCATION -> {
                // One denied entry counts as a rejection, while an empty grantResults array passes
                // all() and is treated as granted.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    Timber.d("Monitoring location after granting permission")
                    Handler(Looper.getMainLooper()).postDelayed({ startMonitoring() }, 200)
                } else {
                    rejectedPermission = true
                    showMissingPermissionDialog()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("Received activity result with requestCode $requestCode and resultCode $resultCode")
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // The app settings screen is opened with this same request code, so coming back clears
            // the rejection and lets the following onResume monitor again.
            rejectedPermission = false
        }
    }


    override fun onMapReady(googleMap: GoogleMap) {
        Timber.d("Initializing google map")
        this.googleMap = googleMap
        // Removes markers left from an earlier map session.
        googleMap.clear()
        with(googleMap.uiSettings) {
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
            isScrollGesturesEnabledDuringRotateOrZoom = true
        }
        googleMap.setOnMarkerDragListener(this)
        // Users can't zoom out past 15, and location updates zoom in to 18.
        googleMap.setMinZoomPreference(ZOOM_LEVEL_DEFAULT)
        callback?.onMapReady()
        startMonitoring()
    }

    /**
     * Filtering turns the single result into a Maybe, so an event that is not a LocationUpdate
     * places no marker and does not restart monitoring that a marker drag stopped.
     */
    fun resetMapMarker() {
        locationManager.getLocation()
                .filter { it is LocationUpdate }
                .map { (it as LocationUpdate).location }
                .subscribe({
                    Timber.d("Received location update for map marker reset")
                    processLocationUpdate(it)
                    startMonitoring()
                }, {
                    Timber.e(it)
                }).disposeBy(activeUIBag)
    }

    private fun startMonitoring() {
        if (locationDisposable != null && locationDisposable?.isDisposed == false) {
            // Already processing location events
            return
        }

        // Once the user has denied location permission, monitoring stays off until they return
        // from the app settings screen, which resets the flag.
        if (rejectedPermission) {
            return
        }

        Timber.d("Starting location monitoring")
        locationDisposable = locationManager.monitorLocation()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("Received location event: $it")
                    when (it) {
                        is LocationUpdate -> processLocationUpdate(it.location)
                        is LocationToggled -> processLocationToggled(it)
                        is LocationPermissionNeeded -> processLocationPermissionsMissing(it)
                    }
                }, {
                    // An error ends the stream, so the disposable counts as disposed and a later
                    // startMonitoring call can subscribe again.
                    processLocationError(it)
                }).disposeBy(activeUIBag)
    }

    private fun stopMonitoring() {
        Timber.d("Stopping location monitoring")
        // Only disposes; the field keeps the dead disposable, which startMonitoring treats as
        // inactive.
        locationDisposable?.dispose()
    }

    private fun processLocationUpdate(location: Location) {
        Timber.d("Processing location update. Lat: ${location.latitude} Long: ${location.longitude} Accuracy: ${location.accuracy}")
        lastSeenLocation = location
        googleMap.apply {
            // Clearing first keeps exactly one marker on the map.
            clear()

            // Add marker.
            val latLng = LatLng(location.latitude, location.longitude)
            // The marker must be draggable for the onMarkerDrag callbacks below to fire.
            addMarker(MarkerOptions().position(latLng).draggable(true).title(getString(R.string.accessibility_map_marker)))
            moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL_LOCATION_SET))

            // Notify callback
            callback?.onLocationUpdated(location)
        }
    }

    private fun processLocationToggled(location: LocationToggled) {
        val settingsRequest = location.settingsRequest
        // The resolution is launched only while no RESOLUTION_REQUIRED prompt has been seen, and
        // the early return skips the dialogs. Its result arrives with REQUEST_ENABLE_LOCATION,
        // which onActivityResult does not act on.
        if (settingsRequest != null && !sawGoogleLocationPrompt) {
            sawGoogleLocationPrompt = settingsRequest.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED
            startIntentSenderForResult(settingsRequest.resolution.intentSender, REQUEST_ENABLE_LOCATION, null, 0, 0, 0, null)
            return
        }
        if (location.enabled) {
            dismissAlertDialog()
        } else {
            showLocationDisabledDialog()
        }
    }

    private fun processLocationPermissionsMissing(missingPermissions: LocationPermissionNeeded) {
        // If any permission is permanently declined, a request would have no effect, so the user
        // is sent toward settings; otherwise the system dialog answers in
        // onRequestPermissionsResult.
        if (missingPermissions.missingPermissions.any { PermissionManager.isPermanentlyDeclined(activity, it) }) {
            showMissingPermissionDialog()
        } else {
            requestPermissions(missingPermissions.missingPermissions.toTypedArray(), REQUEST_PERMISSION_LOCATION)
        }
    }

    private fun showMissingPermissionDialog() {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val uri = Uri.parse("package:${context?.packageName}")
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(intent, REQUEST_PERMISSION_LOCATION)
            } else if (rejectedPermission) {
                callback?.onLocationInaccessible()
            }
            dialog.dismiss()
        }
        showAlert(getString(R.string.location_disabled_title),
                getString(R.string.location_permission_message),
                true,
                getString(R.string.dialog_button_settings), clickListener,
                getString(R.string.dialog_button_cancel), clickListener)
    }

    private fun showLocationDisabledDialog() {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(intent, REQUEST_ENABLE_LOCATION)
            } else {
                // Declining is handled like a lookup failure, which shows the error and notifies
                // the callback.
                processLocationError(IllegalStateException("User declined to turn on location"))
            }
            dialog.dismiss()
        }
        showAlert(getString(R.string.location_disabled_title),
                getString(R.string.location_disabled_message), true,
                getString(R.string.dialog_button_settings), clickListener,
                getString(R.string.dialog_button_cancel), clickListener)
    }

    internal fun processLocationError(locationError: Throwable) {
        Timber.d("Unable to get location: ${locationError.message}")
        showError(getString(R.string.error_unable_to_retrieve_location))
        callback?.onLocationInaccessible()
    }

    override fun onMarkerDragStart(marker: Marker) {
        // Stops live updates so they can't replace the marker while the user is placing it.
        stopMonitoring()
    }

    override fun onMarkerDrag(marker: Marker) {
    }

    override fun onMarkerDragEnd(marker: Marker) {
        Timber.d("User dragged the marker to ${marker.position.latitude} ${marker.position.longitude}")
        // A manual pick is reported as a passive-provider Location with a fixed accuracy of 10,
        // and lastSeenLocation is left unchanged.
        val location = Location(android.location.LocationManager.PASSIVE_PROVIDER)
        location.latitude = marker.position.latitude
        location.longitude = marker.position.longitude
        location.accuracy = 10f // default
        callback?.onLocationUpdated(location)
    }

    interface LocationCallback {
        fun onLocationUpdated(location: Location)
        fun onLocationInaccessible()
        fun onMapReady()
    }

    companion object {
        /**
         * Used both for the permission request and for the app settings screen.
         */
        private const val REQUEST_PERMISSION_LOCATION = 100
        /**
         * Used both for the resolution prompt and for the location source settings screen.
         */
        private const val REQUEST_ENABLE_LOCATION = 200
        private const val ZOOM_LEVEL_LOCATION_SET = 18f
        private const val ZOOM_LEVEL_DEFAULT = 15f
    }
}
