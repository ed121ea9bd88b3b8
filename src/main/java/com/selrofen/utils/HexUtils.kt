/*
 * Converts bytes to lowercase hex text and back. The `String` forms first turn the string into its
 * UTF-8 bytes. Decoding reads two characters per byte.
 */
package com.selrofen.utils

private const val HEX_CHARS = "0123456789abcdef"

fun ByteArray.toHex(): ByteArray {
    return this.toHexString().toByteArray()
}

fun ByteArray.toHexString(): String {
    val result = StringBuffer()

    forEach {
        val octet = it.toInt()
        // Masking before the shift keeps the index within 0..15 despite sign extension: byte -1
        // gives octet -1, and -1 and 0xF0 is 0xF0, which shifts to 15, so the character is 'f'.
        val firstIndex = (octet and 0xF0).ushr(4)
        val secondIndex = octet and 0x0F
        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
    }

    return result.toString()
}

/**
 * Returns the ASCII bytes of the hex text, so "A" becomes the bytes of "41".
 */
fun String.toHex(): ByteArray = this.toByteArray().toHex()

fun String.toHexString(): String = this.toByteArray().toHexString()

fun ByteArray.fromHex(): ByteArray = String(this).fromHex()

fun String.fromHex(): ByteArray {
    // Odd-length input returns an empty array instead of throwing.
    if (this.length % 2 != 0) {
        return ByteArray(0)
    }
    val data = ByteArray(this.length / 2)
    for (i in 0 until this.length step 2) {
        // Uppercase is accepted: "Ab" gives (10 shl 4) + 11 = 171, which is stored as byte -85.
        data[i / 2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(this[i + 1], 16)).toByte()
    }
    return data
}

/**
 * Static-style access to the hex helpers above, for callers in Java and Kotlin that name the class.
 */
object HexUtils {
    @JvmStatic
    fun toHex(bytes: ByteArray): ByteArray = bytes.toHex()

    @JvmStatic
    fun toHexString(bytes: ByteArray): String = bytes.toHexString()

    @JvmStatic
    fun toHexString(string: String): String = string.toHexString()

    @JvmStatic
    fun fromHex(bytes: ByteArray): ByteArray = bytes.fromHex()

    @JvmStatic
    fun fromHex(string: String): ByteArray = string.fromHex()
}
