/*
 * Wraps the platform location manager in a Flowable of LocationEvent. Each subscription first
 * checks permissions, then picks the enabled GPS and network providers and reports whether
 * location is on. It then sends the freshest cached fix and registers one listener for live
 * updates until the subscriber cancels. If the subscriber falls behind, only the newest
 * undelivered event is kept.
 */
package com.selrofen.enterprise.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.os.Looper
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import android.location.LocationManager as SystemLocationManager

/**
 * Locations from the platform's location manager (GPS and network providers).
 */
open class AndroidLocationProvider(private val context: Context) : LocationProvider {

    /**
     * Fine and coarse location, checked one by one. isPermissionEnabled compares the number
     * missing against this list's size, so it fails only when both are missing.
     */
    private val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun missingPermissions(context: Context) = permissions.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Either permission is enough (coarse or fine location).
     */
    override fun isPermissionEnabled(context: Context): Boolean = missingPermissions(context).size < permissions.size

    @SuppressLint("MissingPermission")
    override fun getLocationUpdates(interval: Long, distance: Float): Flowable<LocationEvent> {
        return Flowable.create({ emitter ->
            if (!isPermissionEnabled(context)) {
                // Without either permission, the subscriber gets the list of missing permissions
                // and the stream ends before any location call is made.
                emitter.onNext(LocationPermissionNeeded(missingPermissions(context)))
                emitter.onComplete()
                return@create
            }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as SystemLocationManager
            val providers = listOf(SystemLocationManager.GPS_PROVIDER, SystemLocationManager.NETWORK_PROVIDER)
                .filter { manager.isProviderEnabled(it) }
            // With both providers off, only LocationToggled(false) is sent and no listener is
            // registered.
            if (providers.isEmpty()) {
                emitter.onNext(LocationToggled(false))
                return@create
            }
            emitter.onNext(LocationToggled(true))
            // Of the providers' cached fixes, the one with the latest time is sent at once, so the
            // subscriber has a position before the first live update. If nothing is cached,
            // nothing is sent here.
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let {
                emitter.onNext(LocationUpdate(it))
            }
            val listener = LocationListener { emitter.onNext(LocationUpdate(it)) }
            // One listener serves both providers, and its callbacks run on the main looper.
            // Cancelling the subscription removes it from both providers.
            providers.forEach { manager.requestLocationUpdates(it, interval, distance, listener, Looper.getMainLooper()) }
            emitter.setCancellable { manager.removeUpdates(listener) }
        }, BackpressureStrategy.LATEST)
    }
}
