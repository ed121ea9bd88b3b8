package com.selrofen.analytics

/**
 * Logs an event to every enabled analytics backend.
 */
@JvmOverloads
fun logEvent(event: String, metaInfo: HashMap<String, String>? = null) = SelrofenAnalytics.logEvent(event, metaInfo)
