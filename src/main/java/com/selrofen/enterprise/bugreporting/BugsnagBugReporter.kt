/*
 * Sends breadcrumbs and reported throwables to Bugsnag once initializeBugsnag has started the
 * client. That start is skipped whenever the proxy flag is set, because isEnabled is read from
 * that flag on each access. Exceptions thrown by addBreadcrumb or report are logged through Timber
 * rather than rethrown.
 */
package com.selrofen.enterprise.bugreporting

import android.content.Context
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.bugsnag.android.Severity as BugsnagSeverity
import com.selrofen.bugreporter.BugReporter
import com.selrofen.bugreporter.Severity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.networking.SelrofenProxyConfig
import timber.log.Timber

class BugsnagBugReporter(private val context: Context, private val apiKey: String) : BugReporter {

    fun initializeBugsnag() {
        // isEnabled is false exactly when the proxy is enabled, so under a proxy Bugsnag is never
        // started here.
        if (!isEnabled) {
            Timber.i("Bugsnag not initializing because proxy is enabled")
            return
        }

        Timber.i("Initializing Bugsnag BugReporter")

        // Alpha is checked before beta, so a build reporting both is tagged AWSAlpha; every other
        // build, production included, gets AWS.
        val releaseStage = when {
            BuildUtils.isAlphaVariant() -> "AWSAlpha"
            BuildUtils.isBetaVariant() -> "AWSBeta"
            else -> "AWS"
        }

        val config = Configuration(apiKey).apply {
            setReleaseStage(releaseStage)
            setMaxBreadcrumbs(50)
        }

        Bugsnag.init(context, config)
    }

    override val isEnabled: Boolean
        get() = !SelrofenProxyConfig.isProxyEnabled

    override fun addBreadcrumb(crumb: String) {
        try {
            Bugsnag.leaveBreadcrumb(crumb)
        } catch (exc: Exception) {
            Timber.e(exc)
        }
    }

    override fun report(throwable: Throwable, severity: Severity) {
        try {
            val bugsnagSeverity = when (severity) {
                Severity.INFO -> BugsnagSeverity.INFO
                Severity.WARNING -> BugsnagSeverity.WARNING
                Severity.ERROR -> BugsnagSeverity.ERROR
                // Bugsnag gets no separate fatal level here, so FATAL and ERROR arrive with the
                // same severity.
                Severity.FATAL -> BugsnagSeverity.ERROR
            }

            // Returning true from this callback lets the event be sent; false would drop it.
            Bugsnag.notify(throwable) {
                it.error.setSeverity(bugsnagSeverity)
                true
            }
        } catch (exc: Exception) {
            Timber.e(exc)
        }
    }
}
