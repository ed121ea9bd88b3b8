package com.selrofen.networking.interceptors

import com.google.gson.Gson
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SelrofenHttpError
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.networking.model.SelrofenResult
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import timber.log.Timber

/**
 * Turns an unsuccessful HTTP response into an IOException whose cause is a SelrofenHttpException
 * with the status and the server's error code and message (read as plain JSON, or as JSON under the
 * session cipher; defaults when the body is neither).
 *
 * 401 and 403 pass through unchanged, so the client's authenticator and the callers that look at
 * those codes still see the response; so do the errors of an API method answered as a SelrofenResult
 * (SelrofenResultCall, the meetings service's), which reads the status from the response itself.
 */
class SelrofenHttpExceptionInterceptor(
    private val cipher: NetworkCipher?,
    private val gson: Gson
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful || response.code in PASS_THROUGH_CODES || readsStatus(chain.request())) {
            return response
        }

        val bytes = response.use { it.body?.bytes() } ?: ByteArray(0)
        val error = parseError(bytes)
        Timber.e("Server returned http error ${response.code} (${error.errorCode})")
        val exception = SelrofenHttpException(response.code, error)
        throw IOException("HTTP ${response.code} ${error.errorMessage}", exception)
    }

    private fun readsStatus(request: Request): Boolean {
        val method = request.tag(Invocation::class.java)?.method() ?: return false
        return (method.genericParameterTypes + method.genericReturnType).any { SelrofenResult::class.java.name in it.toString() }
    }

    private fun parseError(bytes: ByteArray): SelrofenHttpError {
        if (bytes.isEmpty()) return SelrofenHttpError()
        fromJson(String(bytes))?.let { return it }
        val deciphered = try {
            cipher?.decipherSession(bytes)
        } catch (e: Exception) {
            null
        }
        return deciphered?.let { fromJson(String(it)) } ?: SelrofenHttpError()
    }

    private fun fromJson(json: String): SelrofenHttpError? = try {
        gson.fromJson(json, SelrofenHttpError::class.java)
    } catch (e: Exception) {
        null
    }

    companion object {
        private val PASS_THROUGH_CODES = setOf(401, 403)
    }
}
