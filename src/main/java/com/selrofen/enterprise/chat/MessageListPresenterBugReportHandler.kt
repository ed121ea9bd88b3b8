/*
 * Error callback that forwards every Throwable it receives to SelrofenBugReporter.report.
 */
package com.selrofen.enterprise.chat

import com.selrofen.bugreporter.SelrofenBugReporter

internal object MessageListPresenterBugReportHandler : (Throwable) -> Unit {
  override fun invoke(error: Throwable) = SelrofenBugReporter.report(error)
}
