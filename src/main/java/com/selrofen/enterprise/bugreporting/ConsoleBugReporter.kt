/*
 * Writes breadcrumbs and reports to the Timber log instead of a remote service, and is always
 * enabled.
 */
package com.selrofen.enterprise.bugreporting

import com.selrofen.bugreporter.BugReporter
import com.selrofen.bugreporter.Severity
import timber.log.Timber

class ConsoleBugReporter : BugReporter {
    init {
        Timber.d("Initializing Console BugReporter")
    }

    override fun addBreadcrumb(crumb: String) {
        // A Timber tag applies only to the next log call, which is the crumb below.
        Timber.tag(javaClass.simpleName)
        Timber.d(crumb)
    }

    override fun report(throwable: Throwable, severity: Severity) {
        when (severity) {
            Severity.INFO -> Timber.i(throwable)
            Severity.WARNING -> Timber.w(throwable)
            Severity.ERROR -> Timber.e(throwable)
            // FATAL is logged at error level, the same as ERROR.
            Severity.FATAL -> Timber.e(throwable)
        }
    }

    override val isEnabled: Boolean
        get() = true
}
