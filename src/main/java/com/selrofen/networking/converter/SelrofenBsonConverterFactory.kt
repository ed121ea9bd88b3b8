package com.selrofen.networking.converter

import com.selrofen.networking.NetworkCipher
import com.selrofen.networking.model.SelrofenBSONResponse
import com.selrofen.networking.toSelrofenRestEndpoint
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

internal class SelrofenBsonConverterFactory(
    private val cipher: NetworkCipher?
) : Converter.Factory() {

    companion object {
        fun create(cipher: NetworkCipher?) = SelrofenBsonConverterFactory(cipher)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val rawType = getRawType(type)
        // Only direct subclasses match; a type two levels below SelrofenBSONResponse returns null and
        // falls through to the next converter factory.
        if (rawType.superclass == SelrofenBSONResponse::class.java) {
            return SelrofenBsonResponseConverter(cipher, type.toSelrofenRestEndpoint(), rawType)
        }
        // Returning null lets Retrofit try the converter factories registered after this one.
        return null
    }

}
