/*
 * Supplies Retrofit converters that encode request bodies and decode response bodies with the
 * given Gson. Each converter gets the Gson adapter for the declared type, the endpoint derived
 * from that type and the optional cipher, and request converters also get the optional session
 * headers. Both methods return a converter for every type, so Retrofit does not consult factories
 * registered after this one for bodies.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SessionHeaders
import com.selrofen.networking.toSelrofenRestEndpoint
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

internal class SelrofenGsonConverterFactory private constructor(
    private val gson: Gson,
    private val sessionHeaders: SessionHeaders?,
    private val cipher: NetworkCipher?
) : Converter.Factory() {

    companion object {
        fun create(gson: Gson, sessionHeaders: SessionHeaders? = null, cipher: NetworkCipher? = null) =
            SelrofenGsonConverterFactory(gson, sessionHeaders, cipher)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val endpoint = type.toSelrofenRestEndpoint()
        // The unchecked cast to TypeToken<Any> lets one converter class serve whatever type
        // Retrofit asks for.
        return SelrofenGsonRequestConverter<Any>(
            cipher, sessionHeaders, gson, gson.getAdapter(TypeToken.get(type) as TypeToken<Any>), endpoint
        )
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {

        return SelrofenGsonResponseConverter<Any>(
            cipher, gson, gson.getAdapter(TypeToken.get(type) as TypeToken<Any>), type.toSelrofenRestEndpoint()
        )
    }

}
