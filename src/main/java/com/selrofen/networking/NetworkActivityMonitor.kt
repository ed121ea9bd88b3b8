package com.selrofen.networking

/**
 * Registers and unregisters NetworkActivityListener callbacks; NetworkClient inherits both of
 * these methods.
 */
interface NetworkActivityMonitor {
    fun addActivityMonitor(monitor: NetworkActivityListener)
    fun removeActivityMonitor(monitor: NetworkActivityListener)
}
