package com.selrofen.crypto.fingerprint

/**
 * Receives the results of a fingerprint backend (FingerprintProxy). The message is the backend's
 * own text when it gives one.
 */
interface FingerprintListener {

    fun onReady()

    fun onSuccess()

    fun onFailure()

    fun onCancelled()

    fun onHelp(help: FingerprintHelp, message: CharSequence? = null)

    fun onError(error: FingerprintError, message: CharSequence? = null)
}
