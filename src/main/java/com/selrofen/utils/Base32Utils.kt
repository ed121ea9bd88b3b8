@file:JvmName("Base32Utils")

package com.selrofen.utils

/**
 * Crockford alphabet, not RFC 4648; decode only with fromBase32.
 */
fun ByteArray.toBase32String(): String = CrockfordBase32.encode(this)

fun String.fromBase32(): ByteArray = CrockfordBase32.decode(this)
