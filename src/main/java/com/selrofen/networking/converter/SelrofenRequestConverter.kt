/*
 * Turns a SelrofenRequest into an OkHttp body. First, convert checks the type and copies session
 * fields onto session requests. Next, it writes JSON through the Gson adapter. Finally, it builds
 * an encrypted form or multipart body when a cipher is set, or a raw JSON or multipart body when
 * none is. The companion's public generateRequestBody overloads let callers that already hold a
 * cipher, or already-encrypted values, build the same body layout.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SessionHeaders
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.networking.model.SelrofenRequest
import com.selrofen.networking.model.SelrofenSessionRequest

import java.io.OutputStreamWriter
import java.nio.charset.Charset

import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Converter

import timber.log.Timber

/**
 * Converter for "request" objects sent over the network to the Selrofen Rest API.
 * Serializes the request using the given TypeAdapter, adds session headers where needed,
 * encrypts the data with the NetworkCipher when one is set, and creates a form, multipart
 * or JSON request body.
 */
internal class SelrofenRequestConverter<T>(
    private val cipher: NetworkCipher? = null,
    private val sessionHeaders: SessionHeaders?,
    private val gson: Gson,
    private val typeAdapter: TypeAdapter<T>,
    private val endpoint: SelrofenRestEndpoint
) : Converter<T, RequestBody> {
    companion object {
        private val MEDIA_TYPE_APPLICATION_JSON = "application/json".toMediaTypeOrNull()
        private val MEDIA_TYPE_OCTET_STREAM = "application/octet-stream".toMediaTypeOrNull()
        private val MEDIA_TYPE_PLAIN_TEXT = "text/plain".toMediaTypeOrNull()
        /**
         * These are the default field names; the directory endpoints swap them for "id" and
         * "encrypted" in generateRequestBody below.
         */
        private const val PARAM_JSON_ID = "json_id"
        private const val PARAM_JSON_SECURE = "json_secure"

        /**
         * Encrypts the JSON for the given endpoint and pairs it with that endpoint's JSON id.
         * DIRECTORY_INDEX and DIRECTORY_SEARCH send them as id/encrypted, while every other
         * endpoint sends them as json_id/json_secure.
         */
        fun generateRequestBody(
            cipher: NetworkCipher,
            endpoint: SelrofenRestEndpoint,
            json: String,
            file: ByteArray? = null,
            forceMultiPart: Boolean = false
        ): RequestBody {
            val jsonIdParam = when (endpoint) {
                SelrofenRestEndpoint.DIRECTORY_INDEX, SelrofenRestEndpoint.DIRECTORY_SEARCH -> "id"
                else -> PARAM_JSON_ID
            }

            val jsonSecureParam = when (endpoint) {
                SelrofenRestEndpoint.DIRECTORY_INDEX, SelrofenRestEndpoint.DIRECTORY_SEARCH -> "encrypted"
                else -> PARAM_JSON_SECURE
            }

            val jsonSecure = cipher.cipher(endpoint, json)
            return generateRequestBody(
                jsonIdParam, cipher.getJsonID(endpoint),
                jsonSecureParam, jsonSecure, file, forceMultiPart
            )
        }

        /**
         * Generates a RequestBody for a "pre-encrypted" network request.
         */
        fun generateRequestBody(jsonID: String, jsonSecure: String, file: ByteArray? = null): RequestBody {
            // Always uses the default field names and never forces multipart, so it yields a form
            // body unless a file is given.
            return generateRequestBody(PARAM_JSON_ID, jsonID, PARAM_JSON_SECURE, jsonSecure, file)
        }

        /**
         * Generates a RequestBody for a "raw" network request.
         */
        private fun generateRawRequestBody(json: String, file: ByteArray? = null, forceMultiPart: Boolean = false): RequestBody {
            // A plain JSON body is used whenever there is no file, even when multipart is forced.
            return if (file == null) {
                RequestBody.create(MEDIA_TYPE_APPLICATION_JSON, json)
            } else {
                // With a file, the JSON goes in a single part named json_secure with no id part,
                // unlike the encrypted multipart layout.
                val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(PARAM_JSON_SECURE, null, RequestBody.create(MEDIA_TYPE_APPLICATION_JSON, json))

                // The file part is named blob, carries a literal filename of null and is marked
                // binary, the same as in the encrypted multipart layout.
                val headers = headersOf(
                    HEADER_CONTENT_DISPOSITION, "form-data; name=\"blob\"; filename=\"null\"",
                    HEADER_CONTENT_TRANSFER_ENCODING, "binary"
                )

                // The file part follows the JSON; a request without a file was sent as JSON above.
                if (file != null) {
                    multipartBuilder.addPart(headers, RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file))
                }

                multipartBuilder.build()
            }
        }

        private fun generateRequestBody(
            jsonIDParam: String,
            jsonID: String,
            jsonSecureParam: String,
            jsonSecure: String,
            file: ByteArray? = null,
            forceMultiPart: Boolean = false
        ): RequestBody {
            // A form body is chosen only when multipart is not forced and there is no file. For
            // example, forceMultiPart = true with file = null yields a multipart body holding just
            // the id and secure text parts.
            return if (!forceMultiPart && file == null) {
                FormBody.Builder()
                    .add(jsonIDParam, jsonID)
                    .add(jsonSecureParam, jsonSecure)
                    .build()
            } else {
                val multipartBuilder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(jsonIDParam, null, RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, jsonID))
                    .addFormDataPart(jsonSecureParam, null, RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, jsonSecure))

                val headers = headersOf(
                    HEADER_CONTENT_DISPOSITION, "form-data; name=\"blob\"; filename=\"null\"",
                    HEADER_CONTENT_TRANSFER_ENCODING, "binary"
                )

                if (file != null) {
                    // The file, when present, is always the last part, after the id and secure
                    // parts.
                    multipartBuilder.addPart(headers, RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file))
                }

                multipartBuilder.build()
            }
        }

        private val CHARSET_UTF_8 = Charset.forName("UTF-8")
        private const val HEADER_CONTENT_DISPOSITION = "Content-Disposition"
        private const val HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding"
    }

    override fun convert(value: T): RequestBody {
        // Only SelrofenRequest values are accepted, because the body builders read file and
        // useMultiPart from them; other values fail before any serialization.
        if (value !is SelrofenRequest) throw IllegalArgumentException("Invalid request object")
        // Session fields are assigned on the request object itself before serializing, so they end
        // up inside the JSON, and the caller's object is changed.
        if (value is SelrofenSessionRequest) {
            Timber.d("Adding session headers to request")
            value.addSessionHeaders()
        }
        val jsonData = convertRequest(value)
        // An empty serialization counts as a failure rather than being sent as an empty body.
        if (jsonData.isEmpty()) throw IllegalStateException("Unable to convert request data")
        // With a cipher, the JSON is encrypted into the form or multipart layout. Without one, it
        // is sent unencrypted, and the raw builder chooses JSON or multipart by the presence of a
        // file alone.
        return cipher?.let {
            generateRequestBody(
                it,
                endpoint,
                jsonData,
                value.file,
                value.useMultiPart
            )
        } ?: generateRawRequestBody(jsonData, value.file, value.useMultiPart)
    }

    private fun SelrofenSessionRequest.addSessionHeaders() {
        // A session request made while no SessionHeaders were supplied to the factory fails here
        // instead of being sent without session fields.
        if (sessionHeaders == null) throw IllegalArgumentException("Missing SessionHeaders")
        userID = sessionHeaders.userID
        appID = sessionHeaders.appID
        deviceID = sessionHeaders.deviceID
        sessionID = sessionHeaders.sessionID
    }

    private fun convertRequest(value: T): String {
        val buffer = Buffer()
        // The JSON is written into an in-memory Buffer through a UTF-8 writer. Closing the
        // JsonWriter via use also closes and flushes the OutputStreamWriter, without which bytes
        // could stay buffered and the string would come out cut short.
        val jsonWriter = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), CHARSET_UTF_8))
        jsonWriter.use { typeAdapter.write(it, value) }

        // readUtf8 drains the whole buffer into one string.
        return buffer.readUtf8()
    }
}
