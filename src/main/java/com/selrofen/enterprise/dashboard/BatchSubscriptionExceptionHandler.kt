/*
 * Logs each uncaught coroutine exception as a Timber error and does nothing more.
 */
package com.selrofen.enterprise.dashboard

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * Callers pass CoroutineExceptionHandler.Key so coroutines can find this handler in their context.
 */
class BatchSubscriptionExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e("UserActivitySubscriptionBatch $exception")
    }
}
