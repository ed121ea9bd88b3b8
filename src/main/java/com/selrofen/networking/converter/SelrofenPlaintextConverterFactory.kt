/*
 * Retrofit converter factory that hands SelrofenPlaintextResponseConverter any response type whose
 * direct superclass is SelrofenPlaintextResponse. For other types it returns null so Retrofit
 * tries the next factory, and create simply builds an instance for Retrofit setup.
 */
package com.selrofen.networking.converter

import com.selrofen.networking.model.SelrofenPlaintextResponse
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class SelrofenPlaintextConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        val clazz = getRawType(type) as Class<Any>
        // Only handles types whose direct superclass is SelrofenPlaintextResponse; a deeper subclass
        // falls through to other factories.
        if (getRawType(type).superclass != SelrofenPlaintextResponse::class.java) return null
        return SelrofenPlaintextResponseConverter(clazz)
    }

    companion object {

        fun create(): SelrofenPlaintextConverterFactory {
            return SelrofenPlaintextConverterFactory()
        }

    }
}
