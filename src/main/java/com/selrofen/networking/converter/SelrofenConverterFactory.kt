/*
 * Plugs into Retrofit so that each request and response body goes through a Selrofen converter
 * bound to the endpoint its type maps to. Both converter methods resolve that endpoint, fetch a
 * Gson adapter for the type and pass on the factory's Gson and optional cipher. Only request
 * converters also receive the session headers, which they need to fill session requests.
 */
package com.selrofen.networking.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.SessionHeaders
import com.selrofen.networking.SelrofenRestEndpoint

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Creates request and response converters, picking the SelrofenRestEndpoint whose request or response class
 * matches the converted type.
 */
internal class SelrofenConverterFactory private constructor(
    private val gson: Gson,
    private val sessionHeaders: SessionHeaders?,
    private val cipher: NetworkCipher? = null
) : Converter.Factory() {
    companion object {
        fun create(
            gson: Gson,
            sessionHeaders: SessionHeaders?,
            cipher: NetworkCipher? = null
        ): SelrofenConverterFactory = SelrofenConverterFactory(gson, sessionHeaders, cipher)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Neither converter method returns null, so Retrofit never falls through to a later
        // factory. A body type that matches no endpoint throws from the lookup below.
        val selrofenRestEndpoint = type.toSelrofenRestEndpoint()
        val adapter = gson.getAdapter(TypeToken.get(type))
        return SelrofenRequestConverter(
            cipher,
            sessionHeaders,
            gson,
            adapter,
            selrofenRestEndpoint
        )
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Responses are matched the same way as requests, so the response class must be listed on
        // some endpoint as its request or response class.
        val selrofenRestEndpoint = type.toSelrofenRestEndpoint()
        val adapter = gson.getAdapter(TypeToken.get(type))
        return SelrofenResponseConverter(
            cipher,
            gson,
            adapter,
            selrofenRestEndpoint
        )
    }

    /**
     * Scans the endpoints in declaration order, and the first one whose request or response class
     * name equals this type's name wins. If none match, first throws NoSuchElementException.
     */
    private fun Type.toSelrofenRestEndpoint(): SelrofenRestEndpoint {
        return SelrofenRestEndpoint.values().first { endpoint ->
            val type = this.toString().split(" ")[1]
            endpoint.requestClass == type ||
                endpoint.responseClass == type
        }
    }
}
