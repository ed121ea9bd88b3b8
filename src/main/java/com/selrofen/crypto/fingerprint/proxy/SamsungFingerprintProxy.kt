/*
 * Adapts the Samsung Pass fingerprint SDK to the FingerprintProxy interface and turns identify
 * callbacks into FingerprintListener calls. initialize must succeed before startListening, which
 * holds the listener weakly and starts identification. Each attempt ends with onFinished, which
 * carries a result code, and with onCompleted. For retryable results a new attempt is scheduled
 * only after both have arrived. stopListening clears the flags, cancels any pending restart, drops
 * the listener and cancels identification.
 */
package com.selrofen.crypto.fingerprint.proxy

import android.content.Context

import com.samsung.android.sdk.pass.Spass
import com.samsung.android.sdk.pass.SpassFingerprint
import com.selrofen.crypto.fingerprint.FingerprintError
import com.selrofen.crypto.fingerprint.FingerprintHelp
import com.selrofen.crypto.fingerprint.FingerprintListener
import com.selrofen.crypto.fingerprint.delay

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import timber.log.Timber

class SamsungFingerprintProxy(
    private val context: Context
) : FingerprintProxy, SpassFingerprint.IdentifyListener {
    companion object : FingerprintProxy.Support {
        /**
         * Reports support only if the SDK initializes, the feature check passes and at least one
         * finger is registered; any exception gives false.
         */
        override fun isSupported(context: Context): Boolean {
            try {
                val spass = Spass()
                spass.initialize(context)
                if (spass.isFeatureEnabled(0)) {
                    return SpassFingerprint(context).hasRegisteredFinger()
                }
            } catch (e: Exception) {
                Timber.e("Unable to detect Samsung fingerprint support: %s", e.message)
            }
            return false
        }
    }

    private var spass: Spass? = null
    /**
     * Set only by a successful initialize, so calling startListening or stopListening before that
     * throws on first access.
     */
    private lateinit var spassFingerprint: SpassFingerprint
    private var fingerprintListener: WeakReference<FingerprintListener>? = null
    private var restartDisposable: Disposable? = null

    /**
     * The three restart flags are reset on each start and on stop; a restart needs all three set.
     */
    private var needsRestart = false
    private var sawFinished = false
    private var sawCompleted = false

    override fun initialize(): Boolean {
        Timber.d("Initializing Samsung fingerprint auth module")
        try {
            spass = Spass().also {
                it.initialize(context)
            }
            // If Spass initialization throws, this line is skipped and the method returns false.
            spassFingerprint = SpassFingerprint(context)
            return true
        } catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    override fun startListening(listener: FingerprintListener) {
        Timber.d("Starting Samsung fingerprint auth")

        // A weak reference does not keep the listener alive; once it is collected, callbacks are
        // silently dropped.
        fingerprintListener = WeakReference(listener)
        start()
    }

    override fun stopListening() {
        Timber.d("Stopping Samsung fingerprint auth")

        needsRestart = false
        sawFinished = false
        sawCompleted = false
        // Disposing here stops an already scheduled delay from restarting identification after the
        // caller has stopped.
        restartDisposable?.dispose()

        fingerprintListener?.clear()
        fingerprintListener = null

        try {
            spassFingerprint.cancelIdentify()
        } catch (e: Exception) {
            // ignore exception generated when cancelling auth
        }
    }

    override fun onReady() {
        Timber.d("Samsung fingerprint ready")
        fingerprintListener?.get()?.onReady()
    }

    override fun onStarted() {
        Timber.d("Samsung fingerprint started")
        // Also reported as onReady, so a listener can receive onReady more than once per attempt,
        // because start() reports it too.
        fingerprintListener?.get()?.onReady()
    }

    override fun onFinished(resultCode: Int) {
        Timber.i("Samsung fingerprint resultCode: %d", resultCode)

        sawFinished = true

        // Only the failure, timeout and quality branches set needsRestart. The success, cancel,
        // denial and fallback branches notify the listener but never schedule a retry.
        when (resultCode) {
            0 -> {
                Timber.d("Samsung fingerprint auth success")
                fingerprintListener?.get()?.onSuccess()
                restartIfNecessary()
            }
            16 -> {
                Timber.d("Samsung fingerprint auth failed")
                fingerprintListener?.get()?.onFailure()
                // For example, onFinished(16) sets sawFinished and needsRestart, but nothing is
                // scheduled until onCompleted sets sawCompleted; that call then schedules start()
                // through delay(500).
                needsRestart = true
                restartIfNecessary()
            }
            4 -> {
                Timber.d("Samsung fingerprint auth timed out")
                fingerprintListener?.get()?.onHelp(FingerprintHelp.TIMED_OUT)
                needsRestart = true
                restartIfNecessary()
            }
            12 -> {
                Timber.d("Samsung fingerprint auth quality failed")
                fingerprintListener?.get()?.onHelp(FingerprintHelp.DIRTY_LENS)
                needsRestart = true
                restartIfNecessary()
            }
            8, 13 -> {
                Timber.d("Samsung fingerprint cancelled")
                fingerprintListener?.get()?.onCancelled()
                restartIfNecessary()
            }
            51 -> {
                Timber.d("Samsung fingerprint auth denied")
                fingerprintListener?.get()?.onError(FingerprintError.TOO_MANY_ATTEMPTS)
                restartIfNecessary()
            }
            else -> {
                Timber.d("Samsung fingerprint auth fatal error")
                fingerprintListener?.get()?.onError(FingerprintError.UNKNOWN)
                restartIfNecessary()
            }
        }
    }

    override fun onCompleted() {
        Timber.d("Samsung fingerprint completed")
        sawCompleted = true
        restartIfNecessary()
    }

    private fun start() {
        needsRestart = false
        sawFinished = false
        sawCompleted = false
        spassFingerprint.setIntendedFingerprintIndex(null)
        spassFingerprint.startIdentify(this)
        // The listener is told it is ready right after identification begins, without waiting for
        // the SDK's own ready callback.
        fingerprintListener?.get()?.onReady()
    }

    private fun restartIfNecessary() {
        // A pending restart is disposed on every call, so at most one is ever scheduled. The check
        // passes whichever of onFinished and onCompleted arrives second.
        restartDisposable?.dispose()

        if (sawFinished && sawCompleted && needsRestart) {
            restartDisposable = delay(500) {
                Timber.d("Restarting Samsung fingerprint auth")
                start()
            }
        }
    }
}
