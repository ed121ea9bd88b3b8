package com.selrofen.networking.util

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import timber.log.Timber

/** Media types of the request and response bodies the converters build. */
val MEDIA_TYPE_APPLICATION_JSON: MediaType = "application/json; charset=utf-8".toMediaType()
val MEDIA_TYPE_OCTET_STREAM: MediaType = "application/octet-stream".toMediaType()
val MEDIA_TYPE_PLAIN_TEXT: MediaType = "text/plain; charset=utf-8".toMediaType()

private const val SHA_256 = "SHA-256"
private const val FILE_BUFFER_SIZE = 8192

/**
 * SHA-256 digest of the UTF-8 bytes of the text, e.g. of "" for a request with no body.
 */
fun sha256(text: String): ByteArray = text.toByteArray(Charsets.UTF_8).sha256()

/**
 * SHA-256 digest of the UTF-8 bytes of this string.
 */
@JvmName("sha256Of")
fun String.sha256(): ByteArray = toByteArray(Charsets.UTF_8).sha256()

fun ByteArray.sha256(): ByteArray = MessageDigest.getInstance(SHA_256).digest(this)

/**
 * SHA-256 digest of the file's contents, read in chunks so large files are not held in memory.
 */
fun File.sha256(): ByteArray {
    val digest = MessageDigest.getInstance(SHA_256)
    inputStream().use { input ->
        val buffer = ByteArray(FILE_BUFFER_SIZE)
        var count = input.read(buffer)
        while (count >= 0) {
            digest.update(buffer, 0, count)
            count = input.read(buffer)
        }
    }
    return digest.digest()
}

/**
 * Appends the suffix unless the string already ends with it, e.g. "a/b".appendWith("/") gives "a/b/"
 * and "a/b/".appendWith("/") stays "a/b/".
 */
fun String.appendWith(suffix: String): String = if (endsWith(suffix)) this else this + suffix

/**
 * The host part of a URL, e.g. "files.example.com" for "https://files.example.com:443/a?b"; an empty
 * string when the URL has no host or cannot be parsed.
 */
fun host(url: String): String = try {
    URI(url.trim()).host ?: ""
} catch (e: Exception) {
    Timber.e("Unable to parse host of URL")
    ""
}

/**
 * Reads a certificate given as base64 DER (the PEM body, with or without its BEGIN/END lines and
 * line breaks). Returns null when the text is not a valid X.509 certificate.
 */
fun String.asX509Certificate(): X509Certificate? {
    val body = replace(Regex("-----(BEGIN|END)[^-]*-----"), "").replace(Regex("\\s"), "")
    if (body.isEmpty()) return null
    return try {
        val der = Base64.decode(body, Base64.DEFAULT)
        CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(der)) as? X509Certificate
    } catch (e: Exception) {
        Timber.e("Unable to read certificate: ${e.message}")
        null
    }
}
