/*
 * Tightens the default auth handler with server config: API access needs both the parent's
 * approval and the config's enabled flag, and a package must also be in the config's allow list.
 */
package com.selrofen.enterprise.api

import com.lanbetro.config.SelrofenConfig

/**
 * This builds on [SelrofenAPIBuildConfigAuthHandler] by checking against contents in a [com.lanbetro.config.SelrofenConfig].
 */
public class SelrofenAPIServerConfigAuthHandler(private val config: SelrofenConfig) : SelrofenAPIBuildConfigAuthHandler() {

    override fun isEnabled(): Boolean {
        if (!super.isEnabled()) return false
        return config.isSelrofenAPIEnabled
    }

    override fun isAllowed(packageName: String): Boolean {
        if (!super.isAllowed(packageName)) return false
        return packageName in config.selrofenAPIAllowList
    }
}
