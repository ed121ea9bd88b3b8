/*
 * Sealed base for the subscription events, so that when-expressions over them can be exhaustive.
 */
package com.selrofen.networking.subscription

sealed class SwitchboardSubscriptionEvent
