package com.selrofen.enterprise.util

import com.selrofen.enterprise.BuildConfig

/**
 * Build switches read from BuildConfig.
 */
object BuildConfigUtils {

    /**
     * Whether invite codes and company IDs carry a region code that picks the server.
     */
    @JvmStatic
    fun isMultiRegionEnabled(): Boolean = BuildConfig.MULTI_REGION_ENABLED
}
