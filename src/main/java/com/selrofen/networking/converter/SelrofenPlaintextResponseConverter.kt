/*
 * Turns a raw response body into an instance of the requested plaintext model. Short bodies are
 * first checked as numeric API codes, then a new instance is built with its no-argument
 * constructor and the raw bytes are stored reflectively in the superclass field named data.
 */
package com.selrofen.networking.converter

import com.selrofen.networking.SelrofenAPIException
import okhttp3.ResponseBody
import retrofit2.Converter
import timber.log.Timber

class SelrofenPlaintextResponseConverter<T> constructor(private val clazz: Class<T>) : Converter<ResponseBody, T> {

    override fun convert(response: ResponseBody): T? {
        val bytes = response.bytes()
        response.close()

        // Example: "0" passes and is stored as the model's data, while "7" throws
        // SelrofenAPIException(7). Non-numeric short bodies make toInt throw
        // NumberFormatException.
        if (bytes.size <= 2) {
            // Selrofen APIs return simple API error codes using plaintext
            val apiCode = String(bytes).toInt()
            if (apiCode != 0) {
                Timber.e("Server returned apiCode error: $apiCode")
                throw SelrofenAPIException(apiCode)
            }
        }

        return generateSelrofenResponse(bytes)
    }

    private fun generateSelrofenResponse(bytes: ByteArray): T {
        // Class.constructors lists only public constructors, so first throws
        // NoSuchElementException when there is no public no-argument one.
        val constructor = clazz.constructors.first { it.parameterCount == 0 }
        val model = constructor.newInstance() as T
        // The field is looked up on the direct superclass, matching the factory's check that this
        // superclass is SelrofenPlaintextResponse.
        val field = clazz.superclass.getDeclaredField("data")
        field.isAccessible = true
        field.set(model, bytes)
        return model
    }
}
