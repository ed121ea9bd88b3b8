// Stand-in for the Psiphon tunnel library (not served by any registry here). It has no Psiphon
// network behind it and does not tunnel: it runs a local SOCKS5 proxy on 127.0.0.1 that connects
// straight to the requested hosts, reports that port and the connection through the HostService,
// and says in a diagnostic notice that traffic is not tunnelled.
package ca.psiphon

import android.content.Context
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections

class PsiphonTunnel private constructor(private val hostService: HostService) {

    companion object {
        private const val CONNECT_TIMEOUT_MILLIS = 15_000

        @JvmStatic
        fun newPsiphonTunnel(hostService: HostService): PsiphonTunnel = PsiphonTunnel(hostService)
    }

    /** The callbacks and settings of the app that runs the tunnel. */
    interface HostService {
        val appName: String
        val context: Context
        val psiphonConfig: String
        val vpnService: Any?
        fun newVpnServiceBuilder(): Any?
        fun onDiagnosticMessage(message: String)
        fun onAvailableEgressRegions(regions: MutableList<String>)
        fun onSocksProxyPortInUse(port: Int)
        fun onHttpProxyPortInUse(port: Int)
        fun onListeningSocksProxyPort(port: Int)
        fun onListeningHttpProxyPort(port: Int)
        fun onUpstreamProxyError(message: String)
        fun onConnecting()
        fun onConnected()
        fun onHomepage(url: String)
        fun onClientAddress(address: String?)
        fun onClientRegion(region: String)
        fun onClientUpgradeDownloaded(filename: String)
        fun onClientIsLatestVersion()
        fun onSplitTunnelRegions(regions: MutableList<String>?)
        fun onUntunneledAddress(address: String)
        fun onBytesTransferred(sent: Long, received: Long)
        fun onStartedWaitingForNetworkConnectivity()
        fun onStoppedWaitingForNetworkConnectivity()
        fun onTrafficRateLimits(upstreamLimit: Long, downstreamLimit: Long)
        fun onApplicationParameters(parameters: Any?)
        fun onServerAlert(alertCode: String?, alertMessage: String?, alertDetails: MutableList<String>?)
        fun onActiveAuthorizationIDs(authorizations: MutableList<String>)
        fun onExiting()
    }

    private val openSockets: MutableSet<Closeable> = Collections.synchronizedSet(HashSet())

    @Volatile
    private var serverSocket: ServerSocket? = null

    /**
     * Opens the local SOCKS port on a background thread and reports it, then the connection.
     * The egress region argument has no meaning here.
     */
    @Synchronized
    fun startTunneling(egressRegion: String) {
        stop()
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        serverSocket = server
        // Unlike the Psiphon library, this stub never reads psiphonConfig, never reports an HTTP
        // proxy port, and calls onConnected as soon as the local SOCKS port listens rather than
        // after a tunnel to a server is up.
        Thread({
            hostService.onConnecting()
            hostService.onDiagnosticMessage("Stand-in tunnel: no Psiphon network, connections go direct")
            hostService.onListeningSocksProxyPort(server.localPort)
            hostService.onConnected()
            acceptLoop(server)
        }, "PsiphonTunnel-stand-in").apply { isDaemon = true }.start()
    }

    /** Closes the SOCKS port and every relayed connection. */
    @Synchronized
    fun stop() {
        serverSocket?.closeQuietly()
        serverSocket = null
        synchronized(openSockets) {
            openSockets.forEach { it.closeQuietly() }
            openSockets.clear()
        }
    }

    private fun acceptLoop(server: ServerSocket) {
        while (!server.isClosed) {
            val client = try {
                server.accept()
            } catch (e: IOException) {
                break
            }
            openSockets += client
            Thread({ serveClient(client) }, "PsiphonTunnel-client").apply { isDaemon = true }.start()
        }
    }

    /** SOCKS5 without authentication, CONNECT only. */
    private fun serveClient(client: Socket) {
        var target: Socket? = null
        try {
            val input = DataInputStream(client.getInputStream())
            val output = client.getOutputStream()

            if (input.readUnsignedByte() != 5) throw IOException("Not a SOCKS5 client")
            val methods = ByteArray(input.readUnsignedByte()).also { input.readFully(it) }
            if (methods.none { it.toInt() == 0 }) {
                output.write(byteArrayOf(5, 0xFF.toByte()))
                throw IOException("SOCKS client offers no unauthenticated method")
            }
            output.write(byteArrayOf(5, 0))

            if (input.readUnsignedByte() != 5) throw IOException("Bad SOCKS5 request")
            val command = input.readUnsignedByte()
            input.readUnsignedByte()
            val host = when (input.readUnsignedByte()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress
                3 -> String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) }, Charsets.US_ASCII)
                4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress
                else -> {
                    reply(output, 8)
                    throw IOException("Unsupported SOCKS address type")
                }
            }
            val port = input.readUnsignedShort()
            if (command != 1) {
                reply(output, 7)
                throw IOException("Unsupported SOCKS command $command")
            }

            val upstream = try {
                Socket().apply { connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS) }
            } catch (e: IOException) {
                reply(output, 4)
                throw e
            }
            target = upstream
            openSockets += upstream
            reply(output, 0)

            Thread({ pump(input, upstream.getOutputStream(), upstream) }, "PsiphonTunnel-relay")
                .apply { isDaemon = true }.start()
            pump(upstream.getInputStream(), output, client)
        } catch (e: IOException) {
            hostService.onDiagnosticMessage("Stand-in tunnel connection ended: ${e.message}")
        } finally {
            target?.let { openSockets -= it; it.closeQuietly() }
            openSockets -= client
            client.closeQuietly()
        }
    }

    private fun reply(output: OutputStream, status: Int) {
        output.write(byteArrayOf(5, status.toByte(), 0, 1, 0, 0, 0, 0, 0, 0))
        output.flush()
    }

    /** Copies until end of stream, then half-closes [to]'s socket output so the peer sees the end. */
    private fun pump(from: InputStream, to: OutputStream, toSocket: Socket) {
        val buffer = ByteArray(8192)
        try {
            while (true) {
                val read = from.read(buffer)
                if (read < 0) break
                to.write(buffer, 0, read)
                to.flush()
            }
            if (!toSocket.isClosed) toSocket.shutdownOutput()
        } catch (e: IOException) {
            toSocket.closeQuietly()
        }
    }

    private fun Closeable.closeQuietly() {
        try {
            close()
        } catch (e: IOException) {
        }
    }
}
