package com.selrofen.messaging

import com.selrofen.proto.SwitchboardProto.SwitchboardMessage

/**
 * Wraps up data for encrypted outgoing messages.
 * @property payload encrypted message data
 * @property key key used to encrypt payload
 * @property recipients app IDs the message should be delivered to
 * @property outboxes outbox app IDs the message should be sent to
 * @property isLocal true if this is [LOCAL_MESSAGE]
 */
class EncryptedMessage(
    val payload: ByteArray,
    val key: ByteArray,
    val recipients: List<SwitchboardMessage.AppTarget>,
    val outboxes: List<SwitchboardMessage.AppTarget>
) {
    /**
     * Compares against the shared LOCAL_MESSAGE instance. The class does not override equals, so
     * this is a reference check, and a new message built from empty arrays is not local.
     */
    val isLocal: Boolean
        get() = this == LOCAL_MESSAGE

    companion object {
        private val LOCAL_PAYLOAD = ByteArray(0)
        private val LOCAL_KEY = ByteArray(0)
        private val LOCAL_TARGETS = emptyList<SwitchboardMessage.AppTarget>()

        /**
         * A single marker instance with an empty payload, an empty key and no targets. isLocal
         * relies on this exact object.
         */
        val LOCAL_MESSAGE = EncryptedMessage(LOCAL_PAYLOAD, LOCAL_KEY, LOCAL_TARGETS, LOCAL_TARGETS)
    }
}
