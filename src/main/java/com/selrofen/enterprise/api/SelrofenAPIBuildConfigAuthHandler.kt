package com.selrofen.enterprise.api

/**
 * The default [SelrofenAPIAuthHandler]. This handler simply always allows API access.
 */
public open class SelrofenAPIBuildConfigAuthHandler : SelrofenAPIAuthHandler {
    /**
     * Always true, so subclasses calling super only narrow access.
     */
    override fun isEnabled(): Boolean = true

    override fun isAllowed(packageName: String): Boolean = true
}
