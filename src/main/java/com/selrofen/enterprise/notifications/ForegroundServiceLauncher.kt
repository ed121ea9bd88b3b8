package com.selrofen.enterprise.notifications

import android.app.Service
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

/**
 * Starts and stops a foreground service so that a stop asked for before the service has come up
 * is carried out once it has (a started foreground service must call startForeground first).
 */
class ForegroundServiceLauncher(private val serviceClass: Class<out Service>) {

    private var isStarting = false
    private var stopRequested = false

    @Synchronized
    fun startService(context: Context) {
        isStarting = true
        stopRequested = false
        ContextCompat.startForegroundService(context, Intent(context, serviceClass))
    }

    @Synchronized
    fun stopService(context: Context) {
        if (isStarting) {
            // Stopped in onServiceCreated, after the service went to the foreground.
            stopRequested = true
        } else {
            context.stopService(Intent(context, serviceClass))
        }
    }

    /**
     * Called by the service from onCreate and from onStartCommand.
     */
    @Synchronized
    fun onServiceCreated(service: Service) {
        isStarting = false
        if (stopRequested) {
            stopRequested = false
            service.stopSelf()
        }
    }
}
