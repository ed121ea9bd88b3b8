package com.selrofen.enterprise.notifications

/**
 * An account-takeover verification to show (or, with hideRequest, to close).
 */
data class AtoVerifyNotificationEvent(val code: String, val hideRequest: Boolean) : NotificationEvent()
