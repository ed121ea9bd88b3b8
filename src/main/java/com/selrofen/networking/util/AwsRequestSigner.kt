/*
 * Contract for signing OkHttp requests for AWS services, with S3, Translate and default-region
 * constants for callers.
 */
package com.selrofen.networking.util

import java.io.UnsupportedEncodingException
import okhttp3.Headers
import okhttp3.Request

interface AwsRequestSigner {
    companion object {
        const val AWS_SERVICE_S3 = "s3"
        const val AWS_SERVICE_TRANSLATE = "translate"
        const val AWS_REGION_DEFAULT = "us-east-1"
    }

    @Throws(UnsupportedEncodingException::class)
    fun signRequest(request: Request, payloadHash: String, service: String): Request

    /**
     * All four values default to null, so callers supply only those they have.
     */
    fun generateHeaders(
        payloadHash: String? = null,
        contentType: String? = null,
        target: String? = null,
        securityToken: String? = null
    ): Headers
}
