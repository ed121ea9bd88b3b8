/*
 * Gives the switchboard a connection over an OkHttp WebSocket and turns the socket's callbacks
 * into onConnect, onData, onDisconnect and onFailure events. initialize must run before connect,
 * because it builds the client that connect uses. Only callbacks from the socket stored at that
 * moment are acted on, so a replaced socket cannot change the connected flag. Data travels in
 * binary frames, and text frames are ignored.
 */
package com.selrofen.networking.websockets

import com.lanbetro.SelrofenCore
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.switchboard.ConnectionProvider
import com.selrofen.registration.LoginDetails
import com.selrofen.util.logNetworkError
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import timber.log.Timber

class WebSocketConnectionProvider(private val networkClient: NetworkClient, private val requestGenerator: () -> Request) :
    ConnectionProvider() {
    private lateinit var httpClient: OkHttpClient
    private var socket: WebSocket? = null
    private var connected = false
    /**
     * One listener is shared by every socket this provider opens, and isCurrent filters out events
     * from older sockets.
     */
    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            bytes?.let { onData(it.toByteArray()) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Timber.e("Socket is being closed, reason: %d %s", code, reason ?: "")
            // Answers the server's close with the same code, so the close handshake can finish and
            // onClosed follows.
            webSocket.close(code, reason)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Timber.e("Socket was closed, reason: %d %s", code, reason ?: "")
            if (!isCurrent(webSocket)) return
            connected = false
            onDisconnect(code)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Timber.d("Connected to socket")
            if (!isCurrent(webSocket)) return
            connected = true
            onConnect()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // A failure that happens before any HTTP response arrives, such as a refused
            // connection, reports code 0.
            val code = response?.code ?: 0
            logNetworkError(t)
            Timber.e("Socket failed, reason: ${t.javaClass}, code: $code")
            if (!isCurrent(webSocket)) return
            connected = false
            onFailure(response?.code ?: 0, t)
        }
    }

    fun initialize() {
        if (isConnected()) {
            Timber.e("Disconnecting before initializing connection provider")
            disconnect()
        }
        // A read timeout of 0 turns the timeout off, since the socket may stay idle for long
        // periods; pings every 15 seconds keep the link alive and expose a dead one.
        httpClient = networkClient.httpClient.newBuilder()
            .readTimeout(0, TimeUnit.SECONDS)
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
    }

    private fun isCurrent(webSocket: WebSocket) = synchronized(this) { webSocket === socket }

    override fun isConnected(): Boolean {
        // Needs both a socket and an onOpen, so a socket that is still handshaking counts as not
        // connected.
        return socket != null && connected
    }

    override fun connect() {
        if (isConnected()) {
            Timber.e("Disconnecting before connecting again")
            disconnect()
        }
        try {
            // Drops any earlier socket without a close handshake before a new one replaces it.
            socket?.cancel()
            connected = false
            onPreConnect()
            // The socket is stored under the lock that isCurrent takes, so a callback that
            // arrives before newWebSocket returns waits for it instead of being dropped.
            synchronized(this) { socket = httpClient.newWebSocket(requestGenerator(), listener) }
        } catch (e: Exception) {
            // Building the request or the socket failed, so the server login is marked incomplete
            // and a new login is started without waiting for its result.
            Timber.e(e)
            Timber.e("Scheduling new login because switchboard request could not be generated")
            SelrofenCore.coreContext.sessionManager.markServerLoginCompleted(false)
            SelrofenCore.coreContext.loginManager.login(LoginDetails()).subscribe()
        }
    }

    override fun write(data: ByteArray, callback: (Boolean) -> Unit): Boolean {
        // send only queues the frame, so true means it was accepted for sending, not that it was
        // delivered; with no socket, the write reports false.
        val result = socket?.send(data.toByteString(0, data.size)) ?: false
        callback(result)
        return result
    }

    override fun disconnect() {
        // Without a socket, or when close is refused, no onClosed callback will follow
        val didDisconnect = socket?.close(SIGNAL_CLOSE_NORMAL, null) ?: false
        if (!didDisconnect) {
            connected = false
            onDisconnect(SIGNAL_CLOSE_NORMAL)
        }
    }
}
