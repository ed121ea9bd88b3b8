@file:JvmName("NetworkConfigurationKt")

package com.selrofen.networking

import java.util.concurrent.TimeUnit

/**
 * Connect, read and write timeouts share one default, 15 in DEFAULT_TIMEOUT_TIMEUNIT (seconds).
 */
const val DEFAULT_CONNECT_TIMEOUT : Long = 15
const val DEFAULT_READ_TIMEOUT : Long = 15
const val DEFAULT_WRITE_TIMEOUT : Long = 15
val DEFAULT_TIMEOUT_TIMEUNIT = TimeUnit.SECONDS
