/*
 * Bundles the server, cipher, session headers, OkHttp interceptors, optional authenticator and
 * connect, read and write timeouts into one value. Any timeout not given defaults to 15 seconds.
 */
@file:JvmName("NetworkConfigurationKt")

package com.selrofen.networking

import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor

data class NetworkConfiguration @JvmOverloads constructor(
    val server: Server,
    val networkCipher: NetworkCipher,
    val sessionHeaders: SessionHeaders,
    val interceptors: ArrayList<Interceptor> = ArrayList(),
    val networkInterceptors: ArrayList<Interceptor> = ArrayList(),
    val authenticator: Authenticator? = null,
    val connectTimeout : Pair<Long, TimeUnit> = Pair(DEFAULT_CONNECT_TIMEOUT, DEFAULT_TIMEOUT_TIMEUNIT),
    val readTimeout : Pair<Long, TimeUnit> = Pair(DEFAULT_READ_TIMEOUT, DEFAULT_TIMEOUT_TIMEUNIT),
    val writeTimeout : Pair<Long, TimeUnit> = Pair(DEFAULT_WRITE_TIMEOUT, DEFAULT_TIMEOUT_TIMEUNIT),
)

const val DEFAULT_CONNECT_TIMEOUT : Long = 15
const val DEFAULT_READ_TIMEOUT : Long = 15
const val DEFAULT_WRITE_TIMEOUT : Long = 15
val DEFAULT_TIMEOUT_TIMEUNIT = TimeUnit.SECONDS
