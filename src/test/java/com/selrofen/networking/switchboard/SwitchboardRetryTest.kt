/*
 * Drives a Switchboard over a fake socket to check when a closed or failed connection is retried.
 * The test triggers each close or failure itself through Socket, which flips open and calls the
 * ConnectionProvider callbacks directly. connects counts every connect the Switchboard makes,
 * including retries, and status() reads the current status from the delegate. Because retries may
 * happen on another thread, awaitConnects polls instead of checking at once.
 */
package com.selrofen.networking.switchboard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The socket side of SwitchboardConnection: its Switchboard with RandomBackoffRetry, over a
 * connection whose socket the test closes.
 */
@RunWith(RobolectricTestRunner::class)
class SwitchboardRetryTest {

    private class Socket : ConnectionProvider() {
        @Volatile var connects = 0
        var open = false
        /**
         * connects is raised only after onConnect returns, so awaitConnects sees a connection only
         * once the Switchboard has been told about it.
         */
        override fun connect() { open = true; onConnect(); connects++ }
        override fun isConnected() = open
        /**
         * Writes report false at once; neither test sends data.
         */
        override fun write(data: ByteArray, callback: (status: Boolean) -> Unit) = false
        override fun disconnect() { if (open) close(ConnectionProvider.SIGNAL_CLOSE_NORMAL) }
        fun close(code: Int) { open = false; onDisconnect(code) }
        fun fail() { open = false; onFailure(0, RuntimeException("reset")) }
    }

    private val socket = Socket()
    /**
     * Two attempts: after the second failure currentAttempt is expected at 2, and the third
     * failure finds none left.
     */
    private val retry = RandomBackoffRetry(2)
    private val delegate = RxSwitchboardDelegate()
    private val switchboard = Switchboard(socket, object : EncryptionProvider {
        override fun encrypt(data: ByteArray) = data
        override fun decrypt(data: ByteArray) = data
    }, retry).also { it.delegate = delegate }

    /**
     * blockingFirst takes the first value the status stream emits, which the assertions treat as
     * the current status.
     */
    private fun status() = delegate.status().blockingFirst()

    private fun awaitConnects(n: Int) {
        val end = System.currentTimeMillis() + 5000
        while (socket.connects < n && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(n, socket.connects)
    }

    @Test
    fun closedSocketIsRetriedUntilAttemptsRunOut() {
        switchboard.connect()
        assertEquals(ConnectionStatus.CONNECTED, status())

        // A restart close (1008) reconnects at once; a connect resets the attempt count.
        socket.close(ConnectionProvider.SIGNAL_CLOSE_ERROR)
        awaitConnects(2)
        assertEquals(0, retry.currentAttempt)

        // Failures use up the attempts; the last one ends DISCONNECTED without a retry.
        socket.fail()
        assertEquals(ConnectionStatus.RECONNECTING, status())
        socket.fail()
        assertEquals(2, retry.currentAttempt)
        socket.fail()
        assertEquals(ConnectionStatus.DISCONNECTED, status())
        switchboard.disconnect()
    }

    @Test
    fun normalCloseOrDisconnectDoesNotRetry() {
        switchboard.connect()
        socket.close(ConnectionProvider.SIGNAL_CLOSE_NORMAL)
        assertEquals(ConnectionStatus.DISCONNECTED, status())
        assertEquals(0, retry.currentAttempt)

        // After disconnect, even a reboot-code close must not reconnect: the 200 ms sleep gives
        // any retry time to run, yet connects stays at the two explicit connects and retry is
        // expected to be disabled.
        switchboard.connect()
        switchboard.disconnect()
        socket.close(ConnectionProvider.SIGNAL_CLOSE_REBOOT)
        Thread.sleep(200)
        assertEquals(2, socket.connects)
        assertEquals(ConnectionStatus.DISCONNECTED, status())
        assertTrue(!retry.enabled)
    }
}
