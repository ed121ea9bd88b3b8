/*
 * The three connection states reported through NetworkStatusMonitor.
 */
package com.selrofen.networking

enum class NetworkStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED

}
