/*
 * Holds flags that turn on activity for direct messages and for rooms, and a refresh period that
 * defaults to 10,000 ms.
 */
package com.selrofen.networking.subscription

import java.util.concurrent.TimeUnit

data class UserActivityFeatureConfig(
    val directMessagesEnabled: Boolean = false,
    val roomsEnabled: Boolean = false,
    val refreshTimeMs: Long = TimeUnit.SECONDS.toMillis(10L),
)
