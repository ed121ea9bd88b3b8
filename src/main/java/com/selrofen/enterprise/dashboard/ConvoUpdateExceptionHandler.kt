package com.selrofen.enterprise.dashboard

import android.util.Log
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.util.BuildUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Reports exceptions thrown by the conversation update coroutine of [DashboardListPresenter]
 * and, outside production builds, shows them in a crash dialog.
 */
class ConvoUpdateExceptionHandler(key: CoroutineExceptionHandler.Key,
                                  private val presenter: DashboardListPresenter) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

    /**
     * @param context CoroutineContext in which the exception was thrown
     * @param throwable The exception that was thrown
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        // Always reported; the stack trace dialog is added only in non-production builds, and only
        // while a view is attached.
        SelrofenBugReporter.report(throwable)
        if (!BuildUtils.isProductionVariant()) {
            presenter.view?.showCrashDialog(Log.getStackTraceString(throwable))
        }
    }
}
