/*
 * Starts the Sentry Android SDK in initializeSentry, then forwards breadcrumbs and throwables to
 * the static Sentry API. The environment name follows the build variant. ANR reporting depends on
 * the API level and on the variant. A SOCKS proxy from the network client is applied when one is
 * returned. Exceptions during setup are logged. The breadcrumb and report calls have no catch.
 */
package com.selrofen.enterprise.bugreporting

import android.content.Context
import android.os.Build
import com.selrofen.bugreporter.BugReporter
import com.selrofen.bugreporter.Severity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.networking.NetworkClient
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import java.net.Proxy
import timber.log.Timber

class SentryBugReporter(
    private val context: Context,
    private val networkClient: NetworkClient
) : BugReporter {

    fun initializeSentry() {
        try {
            Timber.i("Initializing Sentry BugReporter")
            // All options are assigned in the callback that init runs before the SDK starts.
            SentryAndroid.init(context) { options ->
                options.apply {
                    dsn =
                        "https://SENTRY_PUBLIC_KEY@SENTRY_ORG.ingest.us.sentry.io/SENTRY_PROJECT_ID"
                    environment = setEnvironment()
                    // Screen interactions become breadcrumbs automatically, while screenshots are
                    // never attached to events.
                    isEnableUserInteractionBreadcrumbs = true
                    isAttachScreenshot = false
                    // At most 20 breadcrumbs are kept.
                    maxBreadcrumbs = 20

                    // ANR detection is turned on only on Android 11 (API 30) and newer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        isAnrEnabled = true
                    }

                    // Non-production builds also report ANRs while debugging and attach the stuck
                    // thread's dump.
                    if (!BuildUtils.isProductionVariant()) {
                        isAnrReportInDebug = true
                        isAttachAnrThreadDump = true
                    }

                    // Route Sentry traffic through the configured SOCKS proxy, if any
                    val proxyInfo = networkClient.getProxy()
                    if (proxyInfo != null) {
                        // The port is passed as text, e.g. socksPort 1080 becomes "1080". With no
                        // proxy info, the option stays unset.
                        proxy = SentryOptions.Proxy(
                            proxyInfo.hostname,
                            proxyInfo.socksPort.toString(),
                            Proxy.Type.SOCKS
                        )
                    }

                    isEnabled = true
                }
            }
        } catch (exc: Exception) {
            Timber.e(exc)
        }
    }

    /**
     * Uses the same variant order as the Bugsnag release stage, so both services label a build
     * alike.
     */
    private fun setEnvironment(): String {
        return when {
            BuildUtils.isAlphaVariant() -> "AWSAlpha"
            BuildUtils.isBetaVariant() -> "AWSBeta"
            else -> "AWS"
        }
    }

    override fun addBreadcrumb(crumb: String) {
        Sentry.addBreadcrumb(crumb)
    }

    override fun report(throwable: Throwable, severity: Severity) {
        // Unlike Bugsnag, each severity maps to its own Sentry level, FATAL included.
        val sentrySeverity = when (severity) {
            Severity.INFO -> SentryLevel.INFO
            Severity.WARNING -> SentryLevel.WARNING
            Severity.ERROR -> SentryLevel.ERROR
            Severity.FATAL -> SentryLevel.FATAL
        }

        // The scope callback sets the level for this single capture.
        Sentry.captureException(throwable) {
            it.level = sentrySeverity
        }
    }

    override val isEnabled: Boolean
        get() = true
}
