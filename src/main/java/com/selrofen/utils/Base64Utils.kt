/*
 * Converts between bytes or UTF-8 strings and Base64 text. The standard alphabet uses Android's
 * `Base64` with no line breaks. The URL-safe variant uses `java.util.Base64`. The object offers
 * the same conversions as static methods.
 */
package com.selrofen.utils

import android.util.Base64

/**
 * `NO_WRAP` keeps the output on one line, with no newline breaks inserted into long output.
 */
fun ByteArray.toBase64(): ByteArray = Base64.encode(this, Base64.NO_WRAP)
fun ByteArray.toBase64String(): String = toBase64().toString(Charsets.UTF_8)
fun String.toBase64(): ByteArray = this.toByteArray(Charsets.UTF_8).toBase64()
fun String.toBase64String(): String = this.toByteArray(Charsets.UTF_8).toBase64() .toString(Charsets.UTF_8)

/**
 * Android's decoder throws `IllegalArgumentException` on input that isn't valid Base64.
 */
fun ByteArray.fromBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
fun String.fromBase64(): ByteArray = this.toByteArray(Charsets.UTF_8).fromBase64()


/**
 * The URL encoder writes '-' and '_' in place of '+' and '/' and keeps '=' padding, so its output
 * can differ from `toBase64String` for the same bytes.
 */
fun ByteArray.toBase64Url(): String = java.util.Base64.getUrlEncoder().encodeToString(this)
/**
 * The URL decoder throws `IllegalArgumentException` on characters outside the URL-safe alphabet,
 * such as '+' or '/'.
 */
fun String.fromBase64Url(): ByteArray = java.util.Base64.getUrlDecoder().decode(this.toByteArray(Charsets.UTF_8))

/**
 * Static-style access to the Base64 helpers above, for callers in Java and Kotlin that name the
 * class.
 */
object Base64Utils {
    @JvmStatic
    fun toBase64(bytes: ByteArray): ByteArray = bytes.toBase64()

    @JvmStatic
    fun toBase64String(bytes: ByteArray): String = bytes.toBase64String()

    @JvmStatic
    fun toBase64String(string: String): String = string.toBase64String()

    @JvmStatic
    fun fromBase64(bytes: ByteArray): ByteArray = bytes.fromBase64()

    @JvmStatic
    fun fromBase64(string: String): ByteArray = string.fromBase64()

    @JvmStatic
    fun toBase64Url(bytes: ByteArray): String = bytes.toBase64Url()

    @JvmStatic
    fun fromBase64Url(string: String): ByteArray = string.fromBase64Url()
}
