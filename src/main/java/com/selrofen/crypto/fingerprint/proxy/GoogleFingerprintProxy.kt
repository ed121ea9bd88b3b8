/*
 * Implements the fingerprint proxy on FingerprintManagerCompat and acts as its own authentication
 * callback. startListening reads fields that only a successful initialize sets, so calling it
 * without one throws on the lateinit access. startListening keeps the listener weakly, starts
 * authentication with a fresh CancellationSignal and reports onReady. The callbacks forward
 * results to the listener, and help or failure also schedule a delayed onReady. stopListening
 * drops the listener, cancels the signal and cancels any pending delayed call.
 */
package com.selrofen.crypto.fingerprint.proxy

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.selrofen.crypto.fingerprint.FingerprintError
import com.selrofen.crypto.fingerprint.FingerprintHelp
import com.selrofen.crypto.fingerprint.FingerprintListener
import com.selrofen.crypto.fingerprint.KeyManager
import com.selrofen.crypto.fingerprint.RESTART_DELAY
import com.selrofen.crypto.fingerprint.delay
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import timber.log.Timber

class GoogleFingerprintProxy(
    private val context: Context
) : FingerprintManagerCompat.AuthenticationCallback(), FingerprintProxy {

    private lateinit var fingerprintManager: FingerprintManagerCompat
    private lateinit var cryptoObject: FingerprintManagerCompat.CryptoObject
    private lateinit var keyManager: KeyManager

    /**
     * Held weakly so the proxy does not keep the listener alive. Each callback goes through get()
     * and does nothing once the reference is cleared or collected.
     */
    private var fingerprintListener: WeakReference<FingerprintListener>? = null
    private var cancellationSignal: CancellationSignal? = null
    /**
     * The pending delayed onReady from reset. It is disposed before a new one is stored and on
     * stop, so at most one is pending.
     */
    private var restartDisposable: Disposable? = null

    override fun initialize(): Boolean {
        Timber.d("Initializing Google fingerprint auth module")
        try {
            keyManager = KeyManager()
            fingerprintManager = FingerprintManagerCompat.from(context)
            // If createCipher throws, cryptoObject stays unset and false is returned, but
            // keyManager and fingerprintManager may already be assigned.
            cryptoObject = FingerprintManagerCompat.CryptoObject(keyManager.createCipher())
            return true
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
    }

    override fun startListening(listener: FingerprintListener) {
        Timber.d("Starting Google fingerprint auth")
        this.fingerprintListener = WeakReference(listener)
        this.cancellationSignal = CancellationSignal()
        // Flags are 0 and the Handler is null. This object receives every authentication callback.
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null)
        // onReady is sent right after authenticate returns.
        fingerprintListener?.get()?.onReady()
    }

    override fun stopListening() {
        Timber.d("Stopping Google fingerprint auth")
        fingerprintListener?.clear()
        fingerprintListener = null
        cancellationSignal?.cancel()
        cancellationSignal = null
        // Disposing here stops a scheduled onReady from reaching the next listener.
        restartDisposable?.dispose()
        restartDisposable = null
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        Timber.i("Google fingerprint auth succeeded")
        fingerprintListener?.get()?.onSuccess()
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        Timber.i("Google fingerprint auth help %d: %s", helpMsgId, helpString)
        when (helpMsgId) {
            // Help id 2 maps to DIRTY_LENS and 5 to TOO_FAST. Any other id is passed as UNKNOWN,
            // together with the system text.
            2 ->
                fingerprintListener?.get()?.onHelp(FingerprintHelp.DIRTY_LENS, helpString)
            5 ->
                fingerprintListener?.get()?.onHelp(FingerprintHelp.TOO_FAST, helpString)
            else -> fingerprintListener?.get()?.onHelp(FingerprintHelp.UNKNOWN, helpString)
        }
        // restart with a short delay
        reset()
    }

    override fun onAuthenticationFailed() {
        Timber.i("Google fingerprint auth failed")
        fingerprintListener?.get()?.onFailure()
        // restart with a short delay
        reset()
    }

    /**
     * Unlike help and failure, an error schedules no reset.
     */
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        Timber.i("Google fingerprint auth error %d: %s", errMsgId, errString)
        when (errMsgId) {
            // canceled
            5 ->
                fingerprintListener?.get()?.onCancelled()
            // locked out
            7 ->
                fingerprintListener?.get()?.onError(FingerprintError.TOO_MANY_ATTEMPTS, errString)
            else -> fingerprintListener?.get()?.onError(FingerprintError.UNKNOWN, errString)
        }
    }

    private fun reset() {
        restartDisposable?.dispose()
        // After RESTART_DELAY (500 ms) only onReady is sent again. authenticate is not called
        // here.
        restartDisposable = delay(RESTART_DELAY) {
            Timber.d("Resetting Google fingerprint auth")
            fingerprintListener?.get()?.onReady()
        }
    }

    companion object : FingerprintProxy.Support {

        override fun isSupported(context: Context): Boolean {
            // Context.checkSelfPermission and the platform fingerprint API need API 23, so older
            // devices report no support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false
            }

            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Timber.d("Fingerprint permission is missing")
                return false
            }

            try {
                // If the service is null or not a KeyguardManager, the check falls through to
                // false.
                val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                if (keyguardManager != null) {
                    if (!keyguardManager.isKeyguardSecure) {
                        return false
                    }
                    val fingerprintManager = FingerprintManagerCompat.from(context)
                    // Both are required: a sensor without any enrolled fingerprint reports no
                    // support.
                    return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
                }
            } catch (e: Exception) {
                // Any exception while probing is logged and treated as unsupported.
                Timber.e("Unable to detect Google fingerprint support: %s", e.message)
            }

            return false
        }
    }
}
