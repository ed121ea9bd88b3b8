package com.selrofen.networking.converter

import com.selrofen.networking.model.SelrofenResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Lets API methods return SelrofenResult<T> (suspend functions) or Call<SelrofenResult<T>>: the
 * call is wrapped in SelrofenResultCall, so HTTP errors and failures arrive as SelrofenResult.Error
 * rather than as exceptions. Other return types are left to the next factory.
 */
class SelrofenResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != SelrofenResult::class.java || resultType !is ParameterizedType) {
            return null
        }
        return SelrofenResultCallAdapter<Any>(getParameterUpperBound(0, resultType))
    }

    private class SelrofenResultCallAdapter<T : Any>(
        private val successType: Type
    ) : CallAdapter<T, Call<SelrofenResult<T>>> {
        override fun responseType(): Type = successType

        override fun adapt(call: Call<T>): Call<SelrofenResult<T>> = SelrofenResultCall(call)
    }
}
