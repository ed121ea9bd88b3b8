/*
 * Connects a ConnectionProvider to an optional delegate. Incoming bytes are decrypted and parsed
 * into SwitchboardMessage, and outgoing messages are serialized and encrypted before sending.
 * Every connection change is reported as a ConnectionStatus. Pre-connect and retryable drops
 * report RECONNECTING, and retries run only while retryProvider.validateRetry() allows. connect()
 * and disconnect() switch retryProvider.enabled on and off. While delegate is null, no status or
 * message reaches anyone.
 */
package com.selrofen.networking.switchboard

import com.selrofen.networking.switchboard.ProtocolExceptionType.SERIALIZE
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import timber.log.Timber

class Switchboard(
    val connectionProvider: ConnectionProvider,
    val encryptionProvider: EncryptionProvider,
    val retryProvider: RetryProvider = RandomBackoffRetry(5))
{
    var delegate: SwitchboardDelegate? = null

    init {
        connectionProvider.onPreConnectCallback = {
            delegate?.onConnectionStatusChanged(this, ConnectionStatus.RECONNECTING)
        }

        connectionProvider.onConnectCallback = {
            delegate?.onConnectionStatusChanged(this, ConnectionStatus.CONNECTED)
            retryProvider.currentAttempt = 0
        }

        connectionProvider.onDataCallback = { data ->
            val decryptedData = encryptionProvider.decrypt(data)
            val packet = try {
                // A parse failure becomes null, so it reaches the logging branch instead of
                // throwing out of the data callback.
                SwitchboardMessage.parseFrom(decryptedData)
            } catch (e: Exception) {
                null
            }
            packet?.let { delegate?.onReceiveMessage(this, it) } ?: run {
                Timber.e("Dropping corrupt Switchboard packet: $decryptedData")
            }
        }

        connectionProvider.onDisconnectCallback = { code ->
            when (code) {
                // Only the reboot and error close codes try to reconnect. For the error code, true
                // is passed as retry's second argument.
                ConnectionProvider.SIGNAL_CLOSE_REBOOT, ConnectionProvider.SIGNAL_CLOSE_ERROR -> {
                    if (retryProvider.validateRetry()) {
                        Timber.i("Retrying connection because we received a reboot signal: $code")
                        delegate?.onConnectionStatusChanged(this, ConnectionStatus.RECONNECTING)
                        retryProvider.retry(connectionProvider, code == ConnectionProvider.SIGNAL_CLOSE_ERROR)
                    } else {
                        delegate?.onConnectionStatusChanged(this, ConnectionStatus.DISCONNECTED)
                    }
                }
                else -> {
                    delegate?.onConnectionStatusChanged(this, ConnectionStatus.DISCONNECTED)
                }
            }
        }

        // Any failure counts as retryable, and retry gets its default second argument.
        connectionProvider.onFailureCallback = { _, _ ->
            if (retryProvider.validateRetry()) {
                delegate?.onConnectionStatusChanged(this, ConnectionStatus.RECONNECTING)
                retryProvider.retry(connectionProvider)
            } else {
                delegate?.onConnectionStatusChanged(this, ConnectionStatus.DISCONNECTED)
            }
        }
    }

    fun isConnected(): Boolean {
        return connectionProvider.isConnected()
    }

    fun connect() {
        if (isConnected()) {
            Timber.e("Disconnecting before creating new connection")
            // This disconnect turns retries off, and the next lines turn them back on before
            // connecting.
            disconnect()
        }
        Timber.i("Connecting to Switchboard")
        retryProvider.enabled = true
        connectionProvider.connect()
    }

    fun disconnect() {
        Timber.i("Disconnecting from Switchboard")
        retryProvider.enabled = false
        connectionProvider.disconnect()
    }

    /**
     * Serializes and then encrypts the packet, and throws SERIALIZE if either step yields no
     * bytes. A message with every field left at its default serializes to empty bytes. onComplete
     * is passed straight to the provider. The delegate hears onSendMessage only when the
     * provider's write returns true.
     */
    @Throws(ProtocolBufferException::class)
    fun write(packet: SwitchboardMessage, onComplete: (Boolean) -> Unit): Boolean {
        val data = packet.toByteArray()
        if (data.isEmpty()) {
            throw ProtocolBufferException(SERIALIZE)
        }
        val encryptedData = encryptionProvider.encrypt(data)
        if (encryptedData.isEmpty()) {
            throw ProtocolBufferException(SERIALIZE)
        }
        val result = connectionProvider.write(encryptedData, onComplete)
        if (result) {
            delegate?.onSendMessage(this, packet)
        }
        return result
    }
}
