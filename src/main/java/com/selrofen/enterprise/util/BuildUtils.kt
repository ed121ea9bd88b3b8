/*
 * Answers build-identity questions from the application ID with any ".debug" text removed: the
 * government build is matched by a prefix, the alpha and beta variants by a suffix, and production
 * is whatever is neither. The flavor label is derived from the same suffix checks, the remaining
 * build-kind answers are fixed values, and logBuildInfo writes device and package details at info
 * level.
 */
package com.selrofen.enterprise.util

import android.os.Build
import com.selrofen.enterprise.BuildConfig
import timber.log.Timber

object BuildUtils : SelrofenBuildUtils {

    private const val BUILD_GOV = "com.amazon.awswickrgov"
    private const val BUILD_ONPREM = "com.selrofen.onprem"
    private const val VARIANT_ALPHA = "alpha"
    private const val VARIANT_BETA = "beta"

    /**
     * Get the application ID without the .debug flag
     */
    override fun getApplicationID(): String = BuildConfig.APPLICATION_ID.replace(".debug", "")

    /**
     * This is a prefix match, so a government ID that also ends in a variant suffix counts as both
     * government and that variant.
     */
    override fun isGovBuild(): Boolean = getApplicationID().startsWith(BUILD_GOV)

    override fun isAlphaVariant(): Boolean = getApplicationID().endsWith(VARIANT_ALPHA)

    override fun isBetaVariant(): Boolean = getApplicationID().endsWith(VARIANT_BETA)

    /**
     * Production is not named anywhere; any ID that ends in neither "alpha" nor "beta" counts,
     * including a government ID.
     */
    override fun isProductionVariant(): Boolean = !isAlphaVariant() && !isBetaVariant()

    /**
     * Gets the app's flavor text. Will return an empty string for production builds
     */
    override fun getBuildFlavorText(): String {
        isProductionVariant()
        return when {
            // An ID ending in "beta" gives "Beta", one ending in "alpha" gives "Alpha", and any
            // other ID gives the empty production label.
            isBetaVariant() -> "Beta"
            isAlphaVariant() -> "Alpha"
            else -> ""
        }
    }

    /**
     * Helper to display device info in logs for debugging purposes
     */
    override fun logBuildInfo() {
        Timber.i("Device model: ${Build.MANUFACTURER} ${Build.MODEL}")
        Timber.i("Device OS: ${Build.DISPLAY}")
        Timber.i("Android version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        Timber.i("Android security patch: ${Build.VERSION.SECURITY_PATCH}")
        Timber.i("Selrofen package name: ${BuildConfig.APPLICATION_ID}")
        Timber.i("Selrofen app version: ${BuildConfig.VERSION_CODE}")
    }

    /**
     * These four answers are constants and never consult the application ID.
     */
    override fun isAWSBuild(): Boolean = true

    override fun isEnterpriseBuild(): Boolean = false

    override fun isMessengerBuild(): Boolean = false

    override fun isOnPremBuild(): Boolean = false
}
