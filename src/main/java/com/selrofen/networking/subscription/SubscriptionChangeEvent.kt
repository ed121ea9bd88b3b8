/*
 * Carries a vGroupID together with a flag telling whether it is now subscribed.
 */
package com.selrofen.networking.subscription

data class SubscriptionChangeEvent(val vGroupID: String, val subscribed: Boolean): SwitchboardSubscriptionEvent()
