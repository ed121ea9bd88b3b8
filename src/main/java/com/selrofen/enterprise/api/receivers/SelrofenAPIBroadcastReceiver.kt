/*
 * Dispatches each incoming broadcast by its action. Pairing goes to the handler's pairing path,
 * requests and calls share the request path, and the manager action opens the API screen. Any
 * other action is only logged. The handler is the app's API manager, reached through the
 * application context.
 */
package com.selrofen.enterprise.api.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selrofen.android.api.SelrofenAPI
import com.selrofen.enterprise.App
import com.selrofen.enterprise.api.ui.SelrofenAPIActivity
import timber.log.Timber

/**
 * Takes the broadcasts of other apps (pairing, requests, calls, opening the API manager) and hands
 * them to the app's [SelrofenAPIBroadcastHandler].
 */
class SelrofenAPIBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val handler: SelrofenAPIBroadcastHandler = (context.applicationContext as App).selrofenContext.apiManager
        when (intent.action) {
            SelrofenAPI.INTENT_ACTION_PAIR_APP -> handler.handlePairingRequest(intent)
            SelrofenAPI.INTENT_ACTION_REQUEST, SelrofenAPI.INTENT_ACTION_CALL -> handler.handleAPIRequest(intent)
            // NEW_TASK is needed because a receiver's context is not an activity.
            SelrofenAPI.INTENT_ACTION_LAUNCH_API_MANAGER -> context.startActivity(
                Intent(context, SelrofenAPIActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            else -> Timber.e("Unknown API action ${intent.action}")
        }
    }
}
