/*
 * Abstract connection that subclasses implement through connect, isConnected, write and
 * disconnect, reporting lifecycle events through the on* methods. Each on* method forwards to a
 * replaceable callback field. Every callback defaults to a no-op, so an event raised before a
 * listener is assigned is silently dropped.
 */
package com.selrofen.networking.switchboard

abstract class ConnectionProvider {
    var onPreConnectCallback: () -> Unit = {}
    var onConnectCallback: () -> Unit = {}
    var onDataCallback: (data: ByteArray) -> Unit = {}
    var onDisconnectCallback: (code: Int) -> Unit = {}
    /**
     * Failure listeners receive an integer code together with the throwable that caused the
     * failure.
     */
    var onFailureCallback: (code: Int, throwable: Throwable) -> Unit = { _, _ -> }

    abstract fun connect()

    abstract fun isConnected(): Boolean

    /**
     * Returns a Boolean directly and also reports a Boolean status later through the callback.
     */
    abstract fun write(
        data: ByteArray,
        callback: (status: Boolean) -> Unit
    ): Boolean

    abstract fun disconnect()

    fun onPreConnect() {
        onPreConnectCallback()
    }

    fun onConnect() {
        onConnectCallback()
    }

    fun onData(data: ByteArray) {
        onDataCallback(data)
    }

    fun onDisconnect(code: Int) {
        onDisconnectCallback(code)
    }

    fun onFailure(code: Int, throwable: Throwable) {
        onFailureCallback(code, throwable)
    }

    companion object {
        /**
         * Close codes that callers can pass as the code argument of onDisconnect or onFailure.
         */
        const val SIGNAL_CLOSE_NORMAL = 1000
        const val SIGNAL_CLOSE_REBOOT = 1001
        const val SIGNAL_CLOSE_ERROR = 1008
    }
}
