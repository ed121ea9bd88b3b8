/*
 * Turns a raw Retrofit response body into a typed value for one endpoint. It reads all the bytes
 * and treats a body of at most two bytes as a number, which it wraps in a JSON object as apiCode.
 * Any longer body is run through the optional cipher, falling back to the raw text. The resulting
 * text is parsed by the supplied Gson type adapter, which must consume the whole document. For a
 * fixed set of endpoints, a parsed SelrofenResponse with a nonzero apiCode becomes a
 * SelrofenAPIException instead of being returned.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.networking.model.SelrofenResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import retrofit2.Converter
import timber.log.Timber
import java.io.IOException

/**
 * Custom response converter that handles Selrofen API responses
 */
class SelrofenResponseConverter<T>(
    private val cipher: NetworkCipher?,
    private val gson: Gson,
    private val typeAdapter: TypeAdapter<T>,
    private val endpoint: SelrofenRestEndpoint
) : Converter<ResponseBody, T> {

    companion object {
        /**
         * Content type of the rebuilt body; because it names no charset, charStream falls back to
         * UTF-8 when Gson reads it.
         */
        private val MEDIA_TYPE_PLAIN_TEXT = "text/plain".toMediaTypeOrNull()
    }

    @Throws(IOException::class)
    override fun convert(response: ResponseBody): T {
        val responseData = response.bytes()
        if (responseData != null) {
            // If server returns a small response then it is likely a simple numeric code
            // representing an error code. Need to try to parse value into number and create
            // a response object directly.
            val dataString: String
            // A body such as "42" has two bytes, so it becomes {"apiCode": 42}; a short body that
            // is not digits, or an empty one, makes toInt throw NumberFormatException.
            if (responseData.size <= 2) {
                val apiCode = String(responseData).toInt()
                Timber.d("Server returned apiCode: $apiCode")
                dataString = "{\"apiCode\": $apiCode}"
            } else {
                // Get decrypted data (if any)
                val decryptedResponseData = cipher?.decipher(endpoint, responseData)
                // Null means there is no cipher or decipher returned null, so the raw bytes are
                // decoded as UTF-8 text instead.
                dataString = if (decryptedResponseData == null) {
                    String(responseData)
                } else {
                    String(decryptedResponseData)
                }
            }

            val responseBody = ResponseBody.create(MEDIA_TYPE_PLAIN_TEXT, dataString)

            val jsonReader = gson.newJsonReader(responseBody.charStream())
            val value = typeAdapter.read(jsonReader)
            responseBody.close()
            // After one value is read, any further top-level token, as in a body holding two JSON
            // objects, leaves peek short of END_DOCUMENT and fails the call.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw IllegalStateException("Unable to consume entire JSON response")
            }

            // Check to see if we have to throw
            val throwException = when (endpoint) {
                SelrofenRestEndpoint.CHECK_ACCOUNT -> true
                SelrofenRestEndpoint.CREATE_PRO_NETWORK -> true
                SelrofenRestEndpoint.CREATE_ACCOUNT -> true
                SelrofenRestEndpoint.ADD_DEVICE -> true
                SelrofenRestEndpoint.RESET_ACCOUNT -> true
                SelrofenRestEndpoint.GET_OPEN_ID_CONNECT_INFO -> true
                SelrofenRestEndpoint.PROVISION_SSO_USER -> true
                SelrofenRestEndpoint.ID_CONNECT_OPT_OUT -> true
                SelrofenRestEndpoint.IS_EMAIL_VERIFIED -> true
                SelrofenRestEndpoint.GET_NETWORK_CONFIG -> true
                SelrofenRestEndpoint.GET_QUICK_RESPONSES -> true
                SelrofenRestEndpoint.PUSH_NEW_DEVICE -> true
                SelrofenRestEndpoint.ATO_UPDATE -> true
                SelrofenRestEndpoint.GET_USER_INFO -> true
                SelrofenRestEndpoint.DO_SSO_LOGOUT -> true
                SelrofenRestEndpoint.START_CALL -> true
                SelrofenRestEndpoint.GET_CALL_STATUS -> true
                SelrofenRestEndpoint.GET_APP_CONFIG -> true
                SelrofenRestEndpoint.SUSPEND_DEVICE -> true
                SelrofenRestEndpoint.TERMINATE_ACCOUNT -> true
                SelrofenRestEndpoint.MANAGE_EXTERNAL_ID_CONNECTION -> true
                SelrofenRestEndpoint.CONFIRM_EXTERNAL_ID_CONNECTION -> true
                SelrofenRestEndpoint.GET_SELF_DEVICES -> true
                SelrofenRestEndpoint.GET_ADMIN_CONSOLE_TOKEN -> true
                else -> false
            }

            Timber.d("Throwing exception: $throwException")

            // Throw if there is an error code and endpoint expects an error code response
            // otherwise let caller handle undefined error codes
            return if (throwException && value is SelrofenResponse && value.apiCode != 0) {
                Timber.e("Server returned error code: ${value.apiCode}")
                throw SelrofenAPIException(value.apiCode)
            } else {
                value
            }
        } else {
            response.close()
            throw IllegalStateException("Response has no data")
        }
    }
}
