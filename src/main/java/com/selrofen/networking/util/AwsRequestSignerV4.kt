package com.selrofen.networking.util

import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Headers
import okhttp3.Request

/**
 * Signs requests with AWS Signature Version 4 (HMAC-SHA256): builds the canonical request from the
 * method, path, query, headers and payload hash, signs the string to sign with the key derived from
 * the secret key, date, region and service, and adds the Authorization header.
 *
 * The date signed is the request's X-Amz-Date header, set by generateHeaders (or by the caller); a
 * request without one gets the current time. The Host header signed is the request URL's host.
 */
class AwsRequestSignerV4(
    private val host: String,
    private val accessKey: String,
    private val secretKey: String,
    region: String? = null
) : AwsRequestSigner {

    private val region: String = if (region.isNullOrBlank()) AwsRequestSigner.AWS_REGION_DEFAULT else region

    companion object {
        const val ALGORITHM = "AWS4-HMAC-SHA256"
        const val TERMINATOR = "aws4_request"
        const val HEADER_AUTHORIZATION = "Authorization"
        const val HEADER_HOST = "Host"
        const val HEADER_DATE = "X-Amz-Date"
        const val HEADER_CONTENT_SHA256 = "X-Amz-Content-Sha256"
        const val HEADER_CONTENT_TYPE = "Content-Type"
        const val HEADER_TARGET = "X-Amz-Target"
        const val HEADER_SECURITY_TOKEN = "X-Amz-Security-Token"
        private const val HMAC_SHA256 = "HmacSHA256"
        private const val UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~"

        private fun timestamp(date: Date): String = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(date)

        private fun hmac(key: ByteArray, data: String): ByteArray = Mac.getInstance(HMAC_SHA256).run {
            init(SecretKeySpec(key, HMAC_SHA256))
            doFinal(data.toByteArray(Charsets.UTF_8))
        }

        private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

        /**
         * RFC 3986 encoding as SigV4 wants it: unreserved characters stay, every other byte becomes
         * %XX in upper case (so a space is %20, never +).
         */
        internal fun uriEncode(value: String): String {
            val out = StringBuilder()
            for (byte in value.toByteArray(Charsets.UTF_8)) {
                val c = (byte.toInt() and 0xff).toChar()
                if (UNRESERVED.indexOf(c) >= 0) out.append(c) else out.append("%%%02X".format(byte.toInt() and 0xff))
            }
            return out.toString()
        }
    }

    /**
     * Headers to set on a request before signing it; the null arguments are left out.
     */
    override fun generateHeaders(
        payloadHash: String?,
        contentType: String?,
        target: String?,
        securityToken: String?
    ): Headers = Headers.Builder().apply {
        add(HEADER_HOST, host.substringAfter("://").substringBefore("/"))
        add(HEADER_DATE, timestamp(Date()))
        payloadHash?.let { add(HEADER_CONTENT_SHA256, it) }
        contentType?.let { add(HEADER_CONTENT_TYPE, it) }
        target?.let { add(HEADER_TARGET, it) }
        securityToken?.let { add(HEADER_SECURITY_TOKEN, it) }
    }.build()

    @Throws(UnsupportedEncodingException::class)
    override fun signRequest(request: Request, payloadHash: String, service: String): Request {
        val url = request.url
        val hostHeader = if (url.port == okhttp3.HttpUrl.defaultPort(url.scheme)) url.host else "${url.host}:${url.port}"
        val amzDate = request.header(HEADER_DATE) ?: timestamp(Date())
        val toSign = request.newBuilder()
            .header(HEADER_HOST, hostHeader)
            .header(HEADER_DATE, amzDate)
            .removeHeader(HEADER_AUTHORIZATION)
            .build()

        // Header names in lower case, sorted; values trimmed with inner runs of spaces collapsed,
        // repeated headers joined by commas.
        val canonicalHeaderMap = sortedMapOf<String, MutableList<String>>()
        for ((name, value) in toSign.headers) {
            canonicalHeaderMap.getOrPut(name.lowercase(Locale.US)) { mutableListOf() }
                .add(value.trim().replace(Regex(" +"), " "))
        }
        val canonicalHeaders = canonicalHeaderMap.entries.joinToString("") { "${it.key}:${it.value.joinToString(",")}\n" }
        val signedHeaders = canonicalHeaderMap.keys.joinToString(";")

        // S3 signs the path as sent; other services encode each segment once more.
        val path = url.encodedPath.ifEmpty { "/" }
        val canonicalUri = if (service == AwsRequestSigner.AWS_SERVICE_S3) {
            path
        } else {
            path.split("/").joinToString("/") { uriEncode(it) }
        }

        val canonicalQuery = (0 until url.querySize)
            .map { uriEncode(url.queryParameterName(it)) to uriEncode(url.queryParameterValue(it) ?: "") }
            .sortedWith(compareBy({ it.first }, { it.second }))
            .joinToString("&") { "${it.first}=${it.second}" }

        val canonicalRequest = listOf(
            toSign.method,
            canonicalUri,
            canonicalQuery,
            canonicalHeaders,
            signedHeaders,
            payloadHash
        ).joinToString("\n")

        val dateStamp = amzDate.substring(0, 8)
        val scope = "$dateStamp/$region/$service/$TERMINATOR"
        val stringToSign = listOf(
            ALGORITHM,
            amzDate,
            scope,
            hex(sha256(canonicalRequest))
        ).joinToString("\n")

        val signature = hex(hmac(signingKey(dateStamp, service), stringToSign))
        val authorization = "$ALGORITHM Credential=$accessKey/$scope, SignedHeaders=$signedHeaders, Signature=$signature"
        return toSign.newBuilder().header(HEADER_AUTHORIZATION, authorization).build()
    }

    /**
     * kSigning = HMAC(HMAC(HMAC(HMAC("AWS4" + secret, date), region), service), "aws4_request").
     */
    internal fun signingKey(dateStamp: String, service: String): ByteArray {
        val dateKey = hmac("AWS4$secretKey".toByteArray(Charsets.UTF_8), dateStamp)
        val regionKey = hmac(dateKey, region)
        val serviceKey = hmac(regionKey, service)
        return hmac(serviceKey, TERMINATOR)
    }
}
