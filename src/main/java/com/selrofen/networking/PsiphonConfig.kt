/*
 * Carries a raw configuration string and a debug flag as a ProxyConfig subtype.
 */
package com.selrofen.networking

data class PsiphonConfig(
    val config: String,
    val debugMode: Boolean
) : ProxyConfig()
