/*
 * Passes breadcrumbs and error reports on to every registered reporter, checking each one's
 * isEnabled at call time, and counts as enabled if any reporter is.
 */
package com.selrofen.bugreporter

@Suppress("unused")
object SelrofenBugReporter {

    private val activeReporters = ArrayList<BugReporter>()

    @JvmStatic
    fun use(vararg reporters: BugReporter) {
        // Appends without removing duplicates, so a reporter registered twice receives every call
        // twice.
        activeReporters.addAll(reporters)
    }

    @JvmStatic
    fun isEnabled(): Boolean = activeReporters.any { it.isEnabled }

    @JvmStatic
    fun addBreadcrumb(crumb: String) {
        activeReporters.forEach { reporter ->
            if (reporter.isEnabled) {
                reporter.addBreadcrumb(crumb)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun report(throwable: Throwable, severity: Severity = Severity.INFO) {
        activeReporters.forEach { reporter ->
            if (reporter.isEnabled) {
                reporter.report(throwable, severity)
            }
        }
    }
}
