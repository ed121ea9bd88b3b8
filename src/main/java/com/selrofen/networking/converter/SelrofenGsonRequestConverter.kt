/*
 * Serializes a request object to JSON with the Gson type adapter, first copying the session
 * identity fields into session requests, then builds the OkHttp body from that JSON. With a
 * cipher, the JSON is encrypted and sent next to the endpoint's JSON id, either as two form fields
 * or as multipart when a file is attached or multipart is forced. Without a cipher it goes out as
 * raw JSON, or as a JSON part plus a file part. convert is the entry point. The public
 * generateRequestBody overloads in the companion can also build the encrypted body directly, and
 * session headers must be supplied whenever a session request is converted.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SessionHeaders
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.networking.model.SelrofenRequest
import com.selrofen.networking.model.SelrofenSessionRequest
import com.selrofen.networking.util.MEDIA_TYPE_APPLICATION_JSON
import com.selrofen.networking.util.MEDIA_TYPE_OCTET_STREAM
import com.selrofen.networking.util.MEDIA_TYPE_PLAIN_TEXT
import java.nio.charset.Charset
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import timber.log.Timber

/**
 * Turns a SelrofenRequest into an HTTP body. When a cipher is given the JSON is sent encrypted as
 * form or multipart fields; otherwise it is sent as raw JSON.
 */
class SelrofenGsonRequestConverter<T> constructor(
    private val cipher: NetworkCipher? = null,
    private val sessionHeaders: SessionHeaders?,
    private val gson: Gson,
    private val typeAdapter: TypeAdapter<T>,
    private val endpoint: SelrofenRestEndpoint
) : Converter<T, RequestBody> {

    /**
     * Order matters: the session fields are set before serialization, so they appear in the JSON
     * and, when a cipher is used, inside the encrypted payload.
     */
    override fun convert(value: T): RequestBody {
        // Rejecting anything that is not a SelrofenRequest here is what lets the later code read
        // file and useMultiPart from value.
        if (value !is SelrofenRequest) {
            throw IllegalArgumentException("Invalid request object")
        }

        if (value is SelrofenSessionRequest) {
            Timber.d("Adding session headers to request")
            addSessionHeaders(value)
        }

        val json = convertRequest(value)

        // A write that produced no characters at all is treated as a failed conversion rather than
        // sent as an empty body.
        if (json.isEmpty()) {
            throw IllegalStateException("Unable to convert request data")
        }

        // generateRequestBody returns a non-null body, so the fallback after the elvis runs only
        // when cipher is null.
        return cipher?.run { generateRequestBody(this, endpoint, json, value.file, value.useMultiPart) } ?: run {
            generateRawRequestBody(json, value.file, value.useMultiPart)
        }
    }

    /**
     * The four identity fields are written onto the caller's request object itself. A converter
     * built without SessionHeaders throws here for any session request.
     */
    private fun addSessionHeaders(value: SelrofenSessionRequest) {
        if (sessionHeaders == null) throw IllegalArgumentException("Missing SessionHeaders")

        value.userID = sessionHeaders.userID
        value.appID = sessionHeaders.appID
        value.deviceID = sessionHeaders.deviceID
        value.sessionID = sessionHeaders.sessionID
    }

    /**
     * `use` closes the writer, which flushes its buffered characters into the okio Buffer before
     * readUtf8. Reading before the close could miss output still held in the writer.
     */
    private fun convertRequest(value: T): String {
        val buffer = Buffer()
        gson.newJsonWriter(buffer.outputStream().writer(CHARSET_UTF_8)).use {
            typeAdapter.write(it, value)
        }
        return buffer.readUtf8()
    }

    companion object {
        private val CHARSET_UTF_8 = Charset.forName("UTF-8")

        private const val HEADER_CONTENT_DISPOSITION = "Content-Disposition"
        private const val HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding"

        private const val PARAM_JSON_ID = "json_id"
        private const val PARAM_JSON_SECURE = "json_secure"

        /**
         * Uses the default field names json_id and json_secure for callers that already hold an id
         * and ciphertext. Multipart is used only when a file is passed.
         */
        fun generateRequestBody(jsonID: String, jsonSecure: String, file: ByteArray? = null): RequestBody {
            return generateRequestBody(
                PARAM_JSON_ID,
                jsonID,
                PARAM_JSON_SECURE,
                jsonSecure,
                file = file
            )
        }

        /**
         * Example: for DIRECTORY_SEARCH or DIRECTORY_INDEX the fields are named "id" and
         * "encrypted"; for every other endpoint they are "json_id" and "json_secure". The
         * ciphertext comes from cipher.cipher(endpoint, json) and the id from
         * cipher.getJsonID(endpoint).
         */
        fun generateRequestBody(
            cipher: NetworkCipher,
            endpoint: SelrofenRestEndpoint,
            json: String,
            file: ByteArray? = null,
            forceMultiPart: Boolean = false
        ): RequestBody {
            val paramJsonId = when (endpoint) {
                SelrofenRestEndpoint.DIRECTORY_SEARCH, SelrofenRestEndpoint.DIRECTORY_INDEX -> "id"
                else -> PARAM_JSON_ID
            }
            val paramJsonSecure = when (endpoint) {
                SelrofenRestEndpoint.DIRECTORY_SEARCH, SelrofenRestEndpoint.DIRECTORY_INDEX -> "encrypted"
                else -> PARAM_JSON_SECURE
            }
            val jsonSecure = cipher.cipher(endpoint, json)
            return generateRequestBody(
                paramJsonId,
                cipher.getJsonID(endpoint),
                paramJsonSecure,
                jsonSecure,
                file,
                forceMultiPart
            )
        }

        @Suppress("SameParameterValue")
        private fun generateRequestBody(
            jsonIDParam: String,
            jsonID: String,
            jsonSecureParam: String,
            jsonSecure: String,
            file: ByteArray? = null,
            forceMultiPart: Boolean = false
        ): RequestBody {
            // Attachments force multipart requests
            if (!forceMultiPart && file == null) {
                // No file and no forcing gives a URL-encoded form body with exactly the two
                // fields.
                return FormBody.Builder()
                    .add(jsonIDParam, jsonID)
                    .add(jsonSecureParam, jsonSecure)
                    .build()
            }

            // The file part is named "blob" and carries the literal filename "null".
            val fileHeaders = headersOf(
                HEADER_CONTENT_DISPOSITION, "form-data; name=\"blob\"; filename=\"null\"",
                HEADER_CONTENT_TRANSFER_ENCODING, "binary"
            )

            // Parts are added in a fixed order: the id, then the ciphertext, then the file if one
            // is present. With forceMultiPart and no file, only the two text parts are sent.
            val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(jsonIDParam, null, RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, jsonID))
                .addFormDataPart(jsonSecureParam, null, RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, jsonSecure))

            if (file != null) {
                builder.addPart(fileHeaders, RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file))
            }
            return builder.build()
        }

        /**
         * Without a file this sends plain JSON, even with forceMultiPart. In the multipart case the JSON
         * goes in the json_secure part, followed by the file part.
         */
        private fun generateRawRequestBody(
            json: String,
            file: ByteArray? = null,
            forceMultiPart: Boolean = false
        ): RequestBody {
            // Attachments force multipart requests
            if (file == null) {
                // A file-less request becomes a bare application/json body, whatever
                // forceMultiPart says.
                return RequestBody.create(MEDIA_TYPE_APPLICATION_JSON, json)
            }

            val fileHeaders = headersOf(
                HEADER_CONTENT_DISPOSITION, "form-data; name=\"blob\"; filename=\"null\"",
                HEADER_CONTENT_TRANSFER_ENCODING, "binary"
            )

            // Unlike the encrypted multipart body, this one has no id part, only the JSON under
            // json_secure.
            val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(PARAM_JSON_SECURE, null, RequestBody.create(MEDIA_TYPE_APPLICATION_JSON, json))

            // The file part follows the JSON; a request without a file was sent as JSON above.
            if (file != null) {
                builder.addPart(fileHeaders, RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file))
            }
            return builder.build()
        }
    }
}
