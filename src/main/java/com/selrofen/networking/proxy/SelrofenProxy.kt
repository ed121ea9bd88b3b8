package com.selrofen.networking.proxy

import java.net.Proxy

/**
 * Selrofen proxy interface
 */
interface SelrofenProxy {
    /** Hostname */
    val hostname: String

    /** Socks proxy port */
    val socksPort: Int

    /** Whether the proxy is initialized */
    val initialized: Boolean

    /** The socks proxy */
    val socksProxy: Proxy

    /**
     * Stops and deallocates proxy and resources
     */
    fun deallocate()

    /**
     * Restarts the proxy if it goes into a bad state
     */
    fun restartIfNecessary()

    /**
     * Proxies listen on loopback only, so the SOCKS port is reachable solely from this device.
     */
    companion object {
        /** 127.0.0.1 */
        const val DEFAULT_PROXY_HOSTNAME = "127.0.0.1"
    }
}
