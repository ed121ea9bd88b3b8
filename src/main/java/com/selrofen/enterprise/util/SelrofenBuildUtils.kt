/*
 * Declares queries about the running build: its application ID, its flavor text, a set of yes/no
 * variant checks, and a call that logs build information.
 */
package com.selrofen.enterprise.util

interface SelrofenBuildUtils {

    fun getApplicationID(): String

    fun getBuildFlavorText(): String

    fun isMessengerBuild(): Boolean

    fun isAlphaVariant(): Boolean

    fun isBetaVariant(): Boolean

    fun isProductionVariant(): Boolean

    fun isEnterpriseBuild(): Boolean

    fun isOnPremBuild(): Boolean

    fun isAWSBuild(): Boolean

    fun isGovBuild(): Boolean

    fun logBuildInfo()
}
