package com.selrofen.enterprise.base

import com.selrofen.enterprise.util.BuildUtils

/**
 * A [BaseActivity] that can be shown when the user has no valid session
 */
abstract class InvalidSessionActivity : BaseActivity() {
    /**
     * Screenshots are allowed on every non-production variant and blocked in production.
     */
    override val enableScreenshots: Boolean = !BuildUtils.isProductionVariant()
}
