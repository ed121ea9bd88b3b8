/*
 * Three states a connection can be in, including reconnecting.
 */
package com.selrofen.networking.switchboard

enum class ConnectionStatus {
    CONNECTED,
    RECONNECTING,
    DISCONNECTED
}
