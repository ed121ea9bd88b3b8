/*
 * The three connection states a Switchboard reports to its delegate.
 */
package com.selrofen.switchboard

enum class ConnectionStatus {
    CONNECTED,
    RECONNECTING,
    DISCONNECTED
}
