/*
 * Exposes the current typing indicator config, registration for listeners to its changes, and an
 * enabled check that takes an optional convo ID.
 */
package com.selrofen.activity

import com.selrofen.networking.subscription.UserActivityFeatureConfig

interface UserActivityFeatureManager {

    val userActivityFeatureConfig: UserActivityFeatureConfig

    fun registerFeatureListener(listener: UserActivityFeatureListener)

    fun unregisterFeatureListener(listener: UserActivityFeatureListener)

    fun isUserActivityIndicatorsEnabled(vGroupID: String? = null): Boolean

}
