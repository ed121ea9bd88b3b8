package com.selrofen.networking

import android.net.NetworkInfo
import io.reactivex.rxjava3.core.Flowable

/**
 * Monitors the Network status
 */
interface NetworkStatusMonitor {

    /**
     * Returns the current network status
     */
    val status: NetworkStatus

    /**
     * Returns true if currently connected
     */
    val isConnected: Boolean

    /**
     * Returns the current wifi connectivity status.
     */
    val isWifiConnected: Boolean

    /**
     * Returns true if currently connecting
     */
    val isConnecting: Boolean

    /**
     * Returns true if currently disconnected
     */
    val isDisconnected: Boolean

    /**
     * Rx observable status
     */
    val rx : Flowable<NetworkStatus>

    /**
     * Returns the [NetworkInfo]
     */
    val info: NetworkInfo?
}
