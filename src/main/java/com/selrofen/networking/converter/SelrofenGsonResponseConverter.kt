/*
 * Reads the whole response body, turns it into JSON text and parses it with the Gson type adapter.
 * Bodies of two bytes or fewer are taken as a bare numeric API code and wrapped as an apiCode
 * object. Longer bodies are deciphered for the endpoint when a cipher is present and used as they
 * are otherwise. The parse must consume the entire document, and afterwards only the listed
 * endpoints turn a non-zero apiCode into SelrofenAPIException.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.networking.model.SelrofenResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import retrofit2.Converter
import timber.log.Timber

class SelrofenGsonResponseConverter<T> constructor(
    private val cipher: NetworkCipher?,
    private val gson: Gson,
    private val typeAdapter: TypeAdapter<T>,
    private val endpoint: SelrofenRestEndpoint
) : Converter<ResponseBody, T> {

    /**
     * The bytes are read in full and the original body is closed, so all later work uses the
     * in-memory copy.
     */
    override fun convert(response: ResponseBody): T? {
        val bytes = response.bytes()
        response.close()

        // Example: the body "12" becomes {"apiCode": 12}, while a three-byte "100" takes the
        // decipher branch instead. An empty body, or one that is not digits, makes toInt throw
        // NumberFormatException.
        val json = if (bytes.size <= 2) {
            // Errors from the service endpoint will not be in the format of an encrypted SelrofenJSON payload
            String(bytes).toInt().let {
                Timber.d("Server returned apiCode: $it")
                "{\"apiCode\": $it}"
            }
        } else {
            // decipher receives the endpoint as well as the bytes, and its result is read back as
            // text.
            cipher?.run { String(decipher(endpoint, bytes)) } ?: String(bytes)
        }

        // Wrapping the string in a ResponseBody supplies the character stream that Gson's
        // JsonReader needs.
        val body = ResponseBody.create(MEDIA_TYPE_PLAIN_TEXT, json)
        val jsonReader = gson.newJsonReader(body.charStream())
        val value = typeAdapter.read(jsonReader)
        body.close()

        // Rejects trailing content after the first value. For example, two JSON objects back to
        // back parse the first and then fail here.
        if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
            throw IllegalStateException("Unable to consume entire JSON response")
        }

        validateResponse(endpoint, value)

        return value
    }

    /**
     * Only the listed endpoints turn a non-zero apiCode into SelrofenAPIException; the rest return
     * the value and leave apiCode for the caller to check.
     */
    private fun validateResponse(endpoint: SelrofenRestEndpoint, value: T) {
        // A value that is not a SelrofenResponse passes unchecked even for a listed endpoint.
        when (endpoint) {
            SelrofenRestEndpoint.CHECK_ACCOUNT,
            SelrofenRestEndpoint.CREATE_PRO_NETWORK,
            SelrofenRestEndpoint.CREATE_ACCOUNT,
            SelrofenRestEndpoint.ADD_DEVICE,
            SelrofenRestEndpoint.RESET_ACCOUNT,
            SelrofenRestEndpoint.GET_OPEN_ID_CONNECT_INFO,
            SelrofenRestEndpoint.PROVISION_SSO_USER,
            SelrofenRestEndpoint.ID_CONNECT_OPT_OUT,
            SelrofenRestEndpoint.IS_EMAIL_VERIFIED,
            SelrofenRestEndpoint.GET_NETWORK_CONFIG,
            SelrofenRestEndpoint.GET_QUICK_RESPONSES,
            SelrofenRestEndpoint.PUSH_NEW_DEVICE,
            SelrofenRestEndpoint.ATO_UPDATE,
            SelrofenRestEndpoint.GET_USER_INFO,
            SelrofenRestEndpoint.GET_USER_V2_INFO,
            SelrofenRestEndpoint.DO_SSO_LOGOUT,
            SelrofenRestEndpoint.START_CALL,
            SelrofenRestEndpoint.GET_CALL_STATUS,
            SelrofenRestEndpoint.GET_APP_CONFIG,
            SelrofenRestEndpoint.SUSPEND_DEVICE,
            SelrofenRestEndpoint.TERMINATE_ACCOUNT,
            SelrofenRestEndpoint.MANAGE_EXTERNAL_ID_CONNECTION,
            SelrofenRestEndpoint.CONFIRM_EXTERNAL_ID_CONNECTION,
            SelrofenRestEndpoint.GET_SELF_DEVICES,
            SelrofenRestEndpoint.GET_ADMIN_CONSOLE_TOKEN,
            SelrofenRestEndpoint.GET_CONVO_BACKUP_REQUEST,
            SelrofenRestEndpoint.SET_CONVO_BACKUP_REQUEST,
            SelrofenRestEndpoint.GET_CONTACT_BACKUP_REQUEST,
            SelrofenRestEndpoint.SET_CONTACT_BACKUP_REQUEST,
            SelrofenRestEndpoint.GET_ROOM_STATE_BACKUP,
            SelrofenRestEndpoint.GET_ROOM_STATE,
            SelrofenRestEndpoint.REGISTER_CHIME_PROFILE -> {
                if (value is SelrofenResponse && value.apiCode != 0) {
                    Timber.e("Server returned api error code: ${value.apiCode}")
                    throw SelrofenAPIException(value.apiCode)
                }
            }
            else -> { /* NOOP */
            }
        }
    }

    companion object {
        /**
         * toMediaTypeOrNull returns null rather than throwing if the string cannot be parsed.
         */
        private val MEDIA_TYPE_PLAIN_TEXT = "text/plain".toMediaTypeOrNull()
    }

}
