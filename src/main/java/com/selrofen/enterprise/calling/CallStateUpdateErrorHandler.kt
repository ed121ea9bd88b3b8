/*
 * Handles a failed call-state update by logging the throwable through Timber, then reporting it to
 * SelrofenBugReporter.
 */
package com.selrofen.enterprise.calling

import com.selrofen.bugreporter.SelrofenBugReporter
import timber.log.Timber

internal object CallStateUpdateErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error)
        SelrofenBugReporter.report(error)
    }
}
