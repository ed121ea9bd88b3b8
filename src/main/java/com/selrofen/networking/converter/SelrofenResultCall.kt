/*
 * Adapts a Retrofit Call<T> into a Call<SelrofenResult<T>>, delegating cancellation, cloning,
 * request and timeout to the wrapped call. In enqueue, a 2xx response becomes Success with its
 * body and status code. A non-2xx response becomes Error carrying an HttpException and the code,
 * and a transport failure becomes Error wrapping the throwable in a RuntimeException. enqueue
 * therefore reports every outcome through onResponse and never calls onFailure.
 */
package com.selrofen.networking.converter

import com.selrofen.networking.model.SelrofenResult
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Wraps a call so HTTP errors and network failures come back as SelrofenResult.Error inside a
 * successful Response, instead of being passed to onFailure.
 */
internal class SelrofenResultCall<T : Any>(private val delegate: Call<T>) : Call<SelrofenResult<T>> {

    override fun enqueue(callback: Callback<SelrofenResult<T>>) {
        delegate.enqueue(object : Callback<T> {
            // Status codes are kept in both branches so callers can inspect them through the
            // wrapped Response or the Error.
            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback.onResponse(
                    this@SelrofenResultCall,
                    if (response.isSuccessful) {
                        // A successful response with no body (such as 204 or 205) carries Unit.
                        Response.success(response.code(), SelrofenResult.Success(response.body() ?: Unit as T))
                    } else {
                        val httpException = HttpException(response)
                        Response.success(SelrofenResult.Error(httpException, response.code()))
                    }
                )
            }

            // Failures have no HTTP response, so this Error is built without a status code.
            override fun onFailure(call: Call<T>, t: Throwable) {
                callback.onResponse(
                    this@SelrofenResultCall,
                    Response.success(SelrofenResult.Error(RuntimeException(t.localizedMessage, t)))
                )
            }
        })
    }

    override fun isExecuted(): Boolean = delegate.isExecuted

    /**
     * Unlike enqueue, nothing is wrapped here: exceptions from delegate.execute propagate, and a
     * null body makes the !! throw.
     */
    override fun execute(): Response<SelrofenResult<T>> =
        Response.success(SelrofenResult.Success(delegate.execute().body()!!))

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    /**
     * A Call runs only once, so a retry needs a clone of the delegate wrapped in a fresh adapter.
     */
    override fun clone(): Call<SelrofenResult<T>> =
        SelrofenResultCall(delegate.clone())

    override fun request(): Request =
        delegate.request()

    override fun timeout(): Timeout =
        delegate.timeout()
}
