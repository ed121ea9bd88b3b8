/*
 * Handles the broadcast built by getIntent. The conversation ID travels as an extra; on receipt,
 * the app-wide location manager stops live location for that conversation, and any failure is only
 * logged.
 */
package com.selrofen.enterprise.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selrofen.enterprise.App
import timber.log.Timber

/**
 * Stops the live location of a conversation when its scheduled stop alarm fires.
 */
class StopLiveLocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the conversation ID is ignored.
        val vGroupID = intent.getStringExtra(EXTRA_VGROUP_ID) ?: return
        Timber.d("Stopping live location in $vGroupID")
        App.appContext.locationManager.stopLiveLocation(vGroupID)
            .subscribe({}, { Timber.e(it) })
    }

    companion object {
        private const val EXTRA_VGROUP_ID = "vGroupID"

        fun getIntent(context: Context, vGroupID: String): Intent =
            Intent(context, StopLiveLocationReceiver::class.java).putExtra(EXTRA_VGROUP_ID, vGroupID)
    }
}
