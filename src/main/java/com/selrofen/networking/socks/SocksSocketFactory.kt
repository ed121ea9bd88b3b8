/*
 * Gives every socket OkHttp opens the shared SOCKS Proxy: each createSocket overload starts from a
 * fresh SocksSocket, binds locally if asked, then connects. String hosts are sent unresolved.
 * InetAddress destinations reach connect, which swaps the placeholder address for an unresolved
 * name.
 */
package com.selrofen.networking.socks

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.SocketAddress
import javax.net.SocketFactory

/**
 * Makes sockets that connect through the SOCKS proxy at proxyAddress. A destination that SocksDNS
 * stood in for is passed to the proxy by name (unresolved), so the proxy resolves it.
 */
class SocksSocketFactory(private val proxyAddress: SocketAddress) : SocketFactory() {

    private val proxy = Proxy(Proxy.Type.SOCKS, proxyAddress)

    override fun createSocket(): Socket = SocksSocket(proxy)

    override fun createSocket(host: String, port: Int): Socket =
        createSocket().apply { connect(InetSocketAddress.createUnresolved(host, port)) }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        createSocket().apply {
            // The local address must be bound before connect. Only the destination is left
            // unresolved.
            bind(InetSocketAddress(localHost, localPort))
            connect(InetSocketAddress.createUnresolved(host, port))
        }

    override fun createSocket(host: InetAddress, port: Int): Socket =
        createSocket().apply { connect(InetSocketAddress(host, port)) }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        createSocket().apply {
            bind(InetSocketAddress(localAddress, localPort))
            connect(InetSocketAddress(address, port))
        }

    private class SocksSocket(proxy: Proxy) : Socket(proxy) {
        override fun connect(endpoint: SocketAddress, timeout: Int) {
            // Both connect overloads route through toProxyEndpoint, so a caller that passes a
            // timeout gets the same name swap.
            super.connect(toProxyEndpoint(endpoint), timeout)
        }

        override fun connect(endpoint: SocketAddress) {
            super.connect(toProxyEndpoint(endpoint))
        }

        private fun toProxyEndpoint(endpoint: SocketAddress): SocketAddress {
            if (endpoint is InetSocketAddress && !endpoint.isUnresolved && SocksDNS.isPlaceholder(endpoint.address)) {
                // For example, the SocksDNS result for host.test with port 443 becomes unresolved
                // host.test:443, and the proxy receives the name instead of 0.0.0.0.
                return InetSocketAddress.createUnresolved(endpoint.address.hostName, endpoint.port)
            }
            return endpoint
        }
    }
}
