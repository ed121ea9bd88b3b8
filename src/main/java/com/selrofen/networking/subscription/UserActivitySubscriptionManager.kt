/*
 * Declares the contract for subscribing to user activity by vGroupID, sending activity pings and
 * emitting the results as a Flowable of sealed subscription events. Each operation reports success
 * as a Boolean, and the optional vGroupID arguments default to null.
 */
package com.selrofen.networking.subscription

import com.selrofen.activity.UserActivityType

import io.reactivex.rxjava3.core.Flowable

interface UserActivitySubscriptionManager {
    val activityEvents: Flowable<SwitchboardSubscriptionEvent>
    fun subscribeUserActivity(vGroupIDs: List<String>): Boolean
    fun unsubscribeUserActivity(vGroupIDs: List<String>? = null): Boolean
    fun sendUserActivityPing(vGroupID: String, activity: UserActivityType): Boolean
    fun canSubscribe(vGroupID: String? = null): Boolean
    fun isSubscribed(vGroupID: String? = null): Boolean
}
