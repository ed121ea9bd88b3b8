package com.selrofen.networking.proxy

import com.selrofen.networking.ProxyConfig

/**
 * Holds the current proxy config and hands out the proxy built from it.
 */
interface ProxyManager {
    /**
     * Sets the current [ProxyConfig] to use when constructing a new proxy
     *
     * @param proxyConfig the new proxy config
     */
    fun setProxyConfig(proxyConfig: ProxyConfig?)

    /**
     * Fetches the proxy, if one exists, constructing it if necessary from the current [ProxyConfig]
     *
     * @return the requested proxy
     */
    fun getProxy(): SelrofenProxy?
}
