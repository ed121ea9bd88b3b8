package com.selrofen.enterprise.notifications

/**
 * Events the notification layer posts on the event bus for the screens in the foreground.
 */
sealed class NotificationEvent
