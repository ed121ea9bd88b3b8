/*
 * Holds a base URL plus an optional debug flag, certificate strings, revocation checking and
 * proxy. Each of these defaults to off or empty.
 */
package com.selrofen.networking

data class Server @JvmOverloads constructor(val baseURL: String,
             val debugMode : Boolean = false,
             val certificates: List<String> = emptyList(),
             val useCertRevocationChecking : Boolean = false,
             val proxyConfig: ProxyConfig? = null)
