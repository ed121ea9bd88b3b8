/*
 * Declares read-only identifiers that an implementing session object must expose.
 */
package com.selrofen.networking

interface SessionHeaders {
    val appID: String
    val sessionID: Long
    val userID: String
    val deviceID: String
}
