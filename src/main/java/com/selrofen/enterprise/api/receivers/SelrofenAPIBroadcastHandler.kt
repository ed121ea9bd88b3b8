package com.selrofen.enterprise.api.receivers

import android.content.Intent

/**
 * Defines the interface used by the Selrofen API receivers to hand off an intent after to registered broadcast
 * listeners.
 */
interface SelrofenAPIBroadcastHandler {

    /**
     * Handle a pairing request triggered by another app via its unique package name. When this gets called
     * it should open the pairing workflow for this app to finish pairing.
     * @param intent The intent that started this request.
     */
    fun handlePairingRequest(intent: Intent)

    /**
     * Handle an API request. When this gets called it should redirect the user to the proper fragment that
     * handles that request, completing the request.
     * @param intent The intent that started this request.
     */
    fun handleAPIRequest(intent: Intent)

}
