package com.selrofen.bugreporter

/**
 * A single crash or log backend that SelrofenBugReporter can fan calls out to.
 */
interface BugReporter {

    val isEnabled: Boolean

    fun addBreadcrumb(crumb: String)

    fun report(throwable: Throwable, severity: Severity)
}
