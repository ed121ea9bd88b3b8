/*
 * A fingerprint backend is initialized, started with a listener and stopped, and Support reports
 * whether a device can use it.
 */
package com.selrofen.crypto.fingerprint.proxy

import android.content.Context
import com.selrofen.crypto.fingerprint.FingerprintListener

interface FingerprintProxy {

    fun initialize(): Boolean

    fun startListening(listener: FingerprintListener)

    fun stopListening()

    interface Support {

        fun isSupported(context: Context): Boolean
    }
}
