package com.selrofen.enterprise.notifications

/**
 * A notification the app posts: the id and tag it is posted and cancelled under, and the built
 * system notification.
 */
interface Notification {
    val id: Int
    val tag: String
    val notification: android.app.Notification
}
