package com.selrofen.calling.connection

/**
 * Status for a [com.selrofen.calling.connection.CallState] object.
 */
enum class CallStatus {
    /**
     * CONNECTING is the only status that CallState requires without a default, so every state is
     * built with an explicit status.
     */
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED
}
