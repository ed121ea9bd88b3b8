package com.selrofen.networking

/**
 * A single-method callback; as a fun interface, it can be written as a lambda.
 */
fun interface NetworkActivityListener {
    fun onNetworkActivity()
}
