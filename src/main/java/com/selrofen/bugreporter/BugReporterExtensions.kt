package com.selrofen.bugreporter

/**
 * Reports this throwable to every enabled bug reporter.
 */
@JvmOverloads
fun Throwable.report(severity: Severity = Severity.INFO) = SelrofenBugReporter.report(this, severity)
