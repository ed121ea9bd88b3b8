/*
 * Carries the subscription limit and the user-activity refresh interval, given in milliseconds.
 */
package com.selrofen.networking.subscription

data class SubscriptionConfigurationEvent(
    val maxAllowedSubscriptions: Int,
    val userActivityRefreshIntervalMs: Long,
) : SwitchboardSubscriptionEvent()
