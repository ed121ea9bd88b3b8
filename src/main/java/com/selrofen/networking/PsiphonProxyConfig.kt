/*
 * ProxyConfig variant carrying a Psiphon config string and a debug flag.
 */
package com.selrofen.networking

data class PsiphonProxyConfig(val config: String, val debugMode: Boolean = false) : ProxyConfig()
