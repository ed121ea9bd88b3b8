/*
 * Callable that forwards any throwable it receives to the bug reporter.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.bugreporter.SelrofenBugReporter

private object ErrorReporter : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        SelrofenBugReporter.report(throwable)
    }

}
