/*
 * Reports that one user showed an activity of a given type in a vGroupID, with timestamp and
 * expiration values.
 */
package com.selrofen.networking.subscription

import com.selrofen.activity.UserActivityType

data class UserActivityEvent(
    val vGroupID: String,
    val userID: String,
    val type: UserActivityType,
    val timestamp: Long,
    val expiration: Long,
) : SwitchboardSubscriptionEvent()
