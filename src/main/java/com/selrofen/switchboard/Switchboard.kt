/*
 * Routes a ConnectionProvider's callbacks through decryption, protobuf parsing and retry decisions
 * to delegate status updates, and sends messages by serializing then encrypting them. Failures and
 * reboot or error closes consume an attempt through validateRetry, and a successful connect resets
 * the count.
 */
package com.selrofen.switchboard

import com.selrofen.proto.SwitchboardProto
import timber.log.Timber

/**
 * Manages the Switchboard connection.
 */
class Switchboard(
    val connectionProvider: ConnectionProvider,
    val encryptionProvider: EncryptionProvider,
    val retryProvider: RetryProvider = RandomBackoffRetry(5)
) {

    var delegate: SwitchboardDelegate? = null

    // Whether Switchboard is currently connected
    val isConnected: Boolean
        get() = connectionProvider.isConnected()

    init {
        // Initialize connection provider listeners
        connectionProvider.onPreConnectCallback = {
            delegate?.onConnectionStatusChanged(this, ConnectionStatus.RECONNECTING)
        }
        // Because the count resets here, maxAttempts limits failures in a row: with 5, the sixth
        // consecutive retry is denied.
        connectionProvider.onConnectCallback = {
            delegate?.onConnectionStatusChanged(this, ConnectionStatus.CONNECTED)
            retryProvider.currentAttempt = 0
        }
        connectionProvider.onDataCallback = { data ->
            val decrypted = encryptionProvider.decrypt(data)
            val message = try {
                // Any parse exception becomes null, so a corrupt packet is logged and dropped
                // instead of reaching the delegate.
                SwitchboardProto.SwitchboardMessage.parseFrom(decrypted)
            } catch (e: Exception) {
                null
            }
            message?.let {
                delegate?.onReceiveMessage(this, it)
            } ?: Timber.e("Dropping corrupt Switchboard packet: $decrypted")
        }
        connectionProvider.onDisconnectCallback = onDisconnectCallback@{ code ->
            if (code == ConnectionProvider.SIGNAL_CLOSE_REBOOT || code == ConnectionProvider.SIGNAL_CLOSE_ERROR) {
                // Only reboot (1001) and error (1008) closes try to reconnect; any other code, or
                // a denied retry, ends in DISCONNECTED.
                if (retryProvider.validateRetry()) {
                    Timber.i("Retrying connection because we received a reboot signal: $code")
                    delegate?.onConnectionStatusChanged(this, ConnectionStatus.RECONNECTING)
                    // An error close retries with no delay; a reboot close waits the random
                    // backoff.
                    retryProvider.retry(connectionProvider, code == ConnectionProvider.SIGNAL_CLOSE_ERROR)
                    return@onDisconnectCallback
                }
            }
            delegate?.onConnectionStatusChanged(this, ConnectionStatus.DISCONNECTED)
        }
        // Every failure, including a failed connect attempt, tries a delayed retry while attempts
        // remain.
        connectionProvider.onFailureCallback = { _, _ ->
            if (retryProvider.validateRetry()) {
                delegate?.onConnectionStatusChanged(this, ConnectionStatus.RECONNECTING)
                retryProvider.retry(connectionProvider)
            } else {
                delegate?.onConnectionStatusChanged(this, ConnectionStatus.DISCONNECTED)
            }
        }
    }

    fun connect() {
        if (connectionProvider.isConnected()) {
            Timber.e("Disconnecting before creating new connection")
            disconnect()
        }
        Timber.i("Connecting to Switchboard")
        // Setting enabled also cancels any retry still pending from before.
        retryProvider.enabled = true
        connectionProvider.connect()
    }

    fun disconnect() {
        Timber.i("Disconnecting from Switchboard")
        // Disabled before closing so validateRetry denies any reconnect triggered by this close.
        retryProvider.enabled = false
        connectionProvider.disconnect()
    }

    @Throws(ProtocolBufferException::class)
    fun write(packet: SwitchboardProto.SwitchboardMessage, onComplete: (Boolean) -> Unit): Boolean {
        val rawData = packet.toByteArray()
        // A message whose fields are all defaults serializes to zero bytes, so it is rejected here
        // as a serialize failure.
        if (rawData.isEmpty()) {
            throw ProtocolBufferException(ProtocolExceptionType.SERIALIZE)
        }
        val encryptedPacket = encryptionProvider.encrypt(rawData)
        if (encryptedPacket.isEmpty()) {
            throw ProtocolBufferException(ProtocolExceptionType.SERIALIZE)
        }
        return connectionProvider.write(encryptedPacket, onComplete)
    }
}
