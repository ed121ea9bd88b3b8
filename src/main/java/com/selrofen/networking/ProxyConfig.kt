package com.selrofen.networking

/**
 * Base class for proxy configurations.
 */
sealed class ProxyConfig
