package com.selrofen.enterprise.api

import android.content.Context
import android.content.IntentFilter
import com.selrofen.android.api.SelrofenAPI
import com.selrofen.android.api.SelrofenAPIResponseReceiver
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.android.api.createAppInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An example of the other side of the external API: what another app does to use this app. It
 * asks to pair, confirms an approved pairing with the key it was given, seals its requests with
 * that key (SelrofenAPI) and keeps the responses it receives (the SelrofenAPIResponseReceiver
 * decodes them).
 */
class ExampleAPIClient(private val targetApp: String) : SelrofenAPIResponseReceiver() {

    /** The key the app gave at pairing; null until the pairing was approved. */
    @Volatile var key: ByteArray? = null

    val responses = CopyOnWriteArrayList<SelrofenAPIResponses.SelrofenAPIResponse>()
    val internalErrors = CopyOnWriteArrayList<SelrofenAPIInternalError>()

    override fun getEncryptionKey(): ByteArray? = key

    /** Starts listening for the app's responses and asks it to pair. */
    fun pair(context: Context) {
        context.registerReceiver(this, IntentFilter(SelrofenAPI.INTENT_ACTION_RESPONSE), Context.RECEIVER_EXPORTED)
        SelrofenAPI.setTargetApp(targetApp)
        val appInfo = createAppInfo(PACKAGE_NAME, "Example client", "Reads and sends messages", ByteArray(0))
        context.sendBroadcast(SelrofenAPI.createPairingIntent(appInfo, "pair"))
    }

    override fun onSelrofenAPIResponseReceived(context: Context, response: SelrofenAPIResponses.SelrofenAPIResponse) {
        responses.add(response)
    }

    override fun onPairingResponseReceived(context: Context, identifier: String, response: SelrofenAPIResponses.PairingResponse) {
        val newKey = response.encryptionKey.toByteArray()
        key = newKey
        context.sendBroadcast(SelrofenAPI.createPairingAckIntent(PACKAGE_NAME, newKey, "ack"))
    }

    override fun onInternalError(error: SelrofenAPIInternalError) {
        internalErrors.add(error)
    }

    companion object {
        const val PACKAGE_NAME = "com.example.selrofenclient"
    }
}
