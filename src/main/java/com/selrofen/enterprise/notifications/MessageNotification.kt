package com.selrofen.enterprise.notifications

/**
 * A message summary notification whose count changes as messages arrive or are read.
 */
interface MessageNotification {
    fun updateUnreadCount(unreadCount: Int)
}
