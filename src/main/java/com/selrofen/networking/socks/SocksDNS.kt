package com.selrofen.networking.socks

import java.net.InetAddress
import okhttp3.Dns

/**
 * Resolves no names on the device: each host name becomes a placeholder address (0.0.0.0) that
 * keeps the name, and SocksSocketFactory's sockets hand the name to the SOCKS proxy, so the name is
 * resolved at the far end of the tunnel and no DNS query leaves the device.
 */
class SocksDNS : Dns {
    override fun lookup(hostname: String): List<InetAddress> =
        listOf(InetAddress.getByAddress(hostname, PLACEHOLDER_ADDRESS))

    companion object {
        internal val PLACEHOLDER_ADDRESS = byteArrayOf(0, 0, 0, 0)

        /**
         * True for the addresses SocksDNS hands out.
         */
        internal fun isPlaceholder(address: InetAddress?): Boolean =
            address != null && address.address.contentEquals(PLACEHOLDER_ADDRESS)
    }
}
