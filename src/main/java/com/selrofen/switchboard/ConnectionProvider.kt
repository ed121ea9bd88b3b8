package com.selrofen.switchboard

/**
 * Base for a Switchboard transport. Subclasses report events through the on* methods, and
 * Switchboard swaps in the callbacks so each event is routed to it.
 */
abstract class ConnectionProvider {
    companion object {
        /**
         * Close codes passed to onDisconnect. Switchboard retries only on REBOOT and ERROR, and
         * ERROR retries with no delay.
         */
        const val SIGNAL_CLOSE_NORMAL = 1000
        const val SIGNAL_CLOSE_REBOOT = 1001
        const val SIGNAL_CLOSE_ERROR = 1008
    }

    /**
     * Each callback defaults to a no-op, so events fired before Switchboard installs its handlers
     * are dropped instead of throwing.
     */
    var onPreConnectCallback: () -> Unit = {}
    var onConnectCallback: () -> Unit = {}
    var onDataCallback: (data: ByteArray) -> Unit = {}
    var onDisconnectCallback: (code: Int) -> Unit = {}
    var onFailureCallback: (code: Int, throwable: Throwable) -> Unit = { _, _ -> }

    /**
     * This method is invoked right before attempting to connect to a Switchboard.
     */
    fun onPreConnect() {
        onPreConnectCallback()
    }

    /**
     * This method is invoked when a connection is made with a Switchboard.
     */
    fun onConnect() {
        onConnectCallback()
    }

    /**
     * This method is invoked when receiving data from a Switchboard.
     */
    fun onData(data: ByteArray) {
        onDataCallback(data)
    }

    /**
     * This method is invoked when the connection to a Switchboard is cleanly disconnected.
     */
    fun onDisconnect(code: Int) {
        onDisconnectCallback(code)
    }

    /**
     * This method is invoked when the connection to a Switchboard is abnormally disconnected.
     * It can also indicate that a connection attempt failed.
     */
    fun onFailure(code: Int, throwable: Throwable) {
        onFailureCallback(code, throwable)
    }

    /**
     * Checked by Switchboard.connect and by scheduled retries, so a retry never starts a second
     * connection while this returns true.
     */
    abstract fun isConnected(): Boolean
    abstract fun connect()
    abstract fun disconnect()

    /**
     * This method is invoked when encrypted data is sent to Switchboard service. After successfull processing a provided callback should be responded with a true if failed then false
     * Provided completion handler has an optional success Boolean.
     * The argument passed is true on completion, false otherwise.
     */
    abstract fun write(data: ByteArray, callback: (Boolean) -> Unit): Boolean
}
