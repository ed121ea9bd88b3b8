/*
 * Proxy states keyed by native integer codes; from() maps any unmatched code, such as 9, to
 * Unknown.
 */
package com.mireto.warpproxy

enum class WarpStatus(val value: Int) {
    Unknown(-1),
    Connecting(0),
    Connected(1),
    Disconnected(2),
    Stopped(3),
    NoNetwork(4),
    NoUdpConnection(5);

    companion object {
        fun from(v: Int): WarpStatus {
            return WarpStatus.values().firstOrNull { it.value == v } ?: WarpStatus.Unknown
        }
    }
}
