/*
 * Wraps the warp_proxy native library for free or paid registration, key-pair generation, and
 * starting, restarting and stopping the proxy. Registration, start, restart and stop first pass
 * guard(), which reports Disconnected and does nothing else when the library failed to load.
 * Native calls receive this object plus the name of a private callback, which logs and forwards to
 * the open hooks a subclass overrides. start stores port, size and a native handle that restart
 * and stop need, and stop clears the handle.
 */
package com.mireto.warpproxy

import java.io.File

import timber.log.Timber

abstract class WarpProxy {

    /**
     * Receives what a WarpProxy reports: the outcome of a registration (the registration JSON on
     * success) and each status change.
     */
    interface Helper {
        fun onWarpRegistrationComplete(success: Boolean, registration: String)
        fun onWarpStatusUpdated(status: WarpStatus)
    }

    /**
     * Null means native logging is never enabled; read only when the proxy starts.
     */
    private var logFile: File? = null
    /**
     * Native proxy handle; 0 means not running, set by startWarpProxy and reset by stop.
     */
    private var warpHandle: Long = 0
    private var desiredPort = DEFAULT_PORT
    private var desiredSize = DEFAULT_SIZE
    private var logLevel: LogLevel = LogLevel.Info
    /**
     * Set when the native library fails to load; non-null makes isSupported false and guard()
     * reject calls.
     */
    private var fatalException: Throwable? = null

    init {
        // A load failure is caught as Throwable, so construction still succeeds and the instance
        // reports unsupported.
        try {
            System.loadLibrary("warp_proxy")
        }
        catch (t: Throwable) {
            timber.log.Timber.e(t)
            this.fatalException = t
        }
    }

    val isSupported: Boolean
        get() = this.fatalException == null

    private fun guard(): Boolean {
        if (this.fatalException != null) {
            timber.log.Timber.e("Unable to start WarpProxy, library could not be initialized: ${fatalException!!.message}")
            // Emitting Disconnected gives listeners a final state instead of no reply.
            onWarpStatusUpdated(WarpStatus.Disconnected)
            return false
        }

        return true
    }

    fun setLogFile(file: File) {
        Timber.d("Setting log file path to ${file.path}")
        logFile = file
    }

    fun setLogLevel(logLevel: LogLevel) {
        Timber.i("Setting Warp log level to ${logLevel.name}")
        this.logLevel = logLevel
    }

    @Synchronized
    fun registerFree() {
        if(!guard()) return

        Timber.i("Starting Warp registration")
        startWarpRegistration()
    }

    @Synchronized
    fun registerPaid(registrationID: String, keyPair: String, apiToken: String) {
        if (!guard()) return

        Timber.i("Starting Warp pre registration")
        Timber.d("Registration ID: ${registrationID}")
        Timber.d("Registration Token: [redacted]")
        startWarpPreRegistration(registrationID, keyPair, apiToken)
    }

    // Start Warp with given parameters
    @Synchronized
    fun start(registration: String, port: Int = DEFAULT_PORT, size: Int = DEFAULT_SIZE) {
        if (!guard()) return

        // Stored after guard() so restart reuses them; e.g. start(reg) leaves port 40000 and size
        // 1048576.
        desiredPort = port
        desiredSize = size

        Timber.i("Starting Warp")
        startWarpProxy(registration)
    }

    fun generateWarpKeyPair(): String = nativeGenerateKeyPair()

    /**
     * No-op hooks for subclasses; guard(), stop and a failed start also call onWarpStatusUpdated
     * directly.
     */
    open fun onWarpRegistrationComplete(success: Boolean, registration: String){}
    open fun onWarpStatusUpdated(status: WarpStatus) {}

    // Synchronized internal methods
    @Synchronized
    private fun startWarpRegistration() {
        if (!guard()) return

        Timber.i("Starting warp registration")
        // The callback name must match the private method below exactly; renaming that method
        // breaks delivery of the result.
        nativeStartWarpRegistration(this, "onWarpRegistrationCompleteInternal")
    }

    @Synchronized
    private fun startWarpPreRegistration(registrationID: String, keyPair: String, apiToken: String) {
        if (!guard()) return

        Timber.i("Starting warp pre-registration")
        nativeUseWarpRegistration(this, "onWarpPreRegistrationCompleteInternal", registrationID, keyPair, apiToken)
    }

    @Synchronized
    private fun startWarpProxy(registration: String) {
        if (!guard()) return

        logFile?.let {
            // Enabled before the proxy starts, so the log file and level must be set before start.
            nativeEnableLogging(it.absolutePath, logLevel.value)
        }

        Timber.d("Starting warp proxy on port $desiredPort with size $desiredSize")
        warpHandle = nativeStartWarpProxy(this, "onWarpStatusUpdatedInternal", registration, desiredPort, desiredSize)

        // A zero handle means native start failed; listeners get Disconnected and restart and stop
        // stay refused.
        if (warpHandle == 0.toLong()) {
            Timber.e("WarpProxy was unable to start")
            onWarpStatusUpdated(WarpStatus.Disconnected)
        }
    }

    @Synchronized
    fun restart() {
        if (!guard()) return

        // Restart and stop need a live handle; before a successful start they only log an error.
        if (warpHandle == 0.toLong()) {
            Timber.e("WarpProxy was not started yet")
            return
        }

        Timber.i("Restarting WarpProxy")
        nativeRestartWarpProxy(warpHandle, desiredPort, desiredSize)
    }

    @Synchronized
    fun stop() {
        if (!guard()) return

        if (warpHandle == 0.toLong()) {
            Timber.e("WarpProxy was not started yet")
            return
        }

        Timber.i("Stopping WarpProxy")
        nativeStopWarpProxy(warpHandle)
        // Cleared so a repeated stop or restart is refused instead of reusing a stale handle.
        warpHandle = 0.toLong()
        onWarpStatusUpdated(WarpStatus.Disconnected)
    }

    private fun onWarpPreRegistrationCompleteInternal(success: Boolean, info: String) {
        Timber.i("Finished pre-registering WarpProxy. Success: $success")
        Timber.d("Warp info string: $info")

        // Paid and free registration end in the same hook, so a subclass cannot tell them apart.
        this.onWarpRegistrationComplete(success, info)
    }

    private fun onWarpRegistrationCompleteInternal(success: Boolean, info: String) {
        Timber.i("Finished registering WarpProxy. Success: $success")
        Timber.d("Warp info string: $info")

        this.onWarpRegistrationComplete(success, info)
    }

    private fun onWarpStatusUpdatedInternal(status: Int, info: String) {
        val warpStatus = WarpStatus.from(status)

        Timber.i("WarpProxy internal status updated to ${warpStatus.name}")
        Timber.d("Warp info: $info")

        // Codes outside WarpStatus, e.g. 7, map to Unknown and are reported as Disconnected; 1
        // passes through as Connected.
        if (warpStatus == WarpStatus.Unknown) {
            Timber.e("Received unknown warp status: $status")
            onWarpStatusUpdated(WarpStatus.Disconnected)
        } else {
            onWarpStatusUpdated(warpStatus)
        }
    }

    // Native methods
    private external fun nativeEnableLogging(logPath: String, logLevel: Int): Boolean
    private external fun nativeGenerateKeyPair(): String
    private external fun nativeStartWarpRegistration(obj: WarpProxy, callbackName: String)
    private external fun nativeUseWarpRegistration(obj: WarpProxy, callbackName: String, registrationID: String, keyPairJson: String, jwtToken: String): Boolean
    private external fun nativeStartWarpProxy(obj: WarpProxy, callbackName: String, registration: String, port: Int, size: Int): Long
    private external fun nativeRestartWarpProxy(warpHandle: Long, port: Int, size: Int)
    private external fun nativeStopWarpProxy(warpHandle: Long)

    companion object {
        private const val DEFAULT_PORT = 40000
        private const val DEFAULT_SIZE = 1024*1024
    }
}
