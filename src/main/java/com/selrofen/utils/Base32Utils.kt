package com.selrofen.utils

/**
 * Crockford alphabet, not RFC 4648; decode only with fromBase32.
 */
fun ByteArray.toBase32String(): String = CrockfordBase32.encode(this)

fun String.fromBase32(): ByteArray = CrockfordBase32.decode(this)

/**
 * Static-style access to the Base32 helpers above, for callers in Java and Kotlin that name the
 * class.
 */
object Base32Utils {
    @JvmStatic
    fun toBase32String(bytes: ByteArray): String = bytes.toBase32String()

    @JvmStatic
    fun fromBase32(string: String): ByteArray = string.fromBase32()
}
