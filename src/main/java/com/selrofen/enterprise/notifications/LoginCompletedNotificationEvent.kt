/*
 * Notification event that carries the result of a completed login.
 */
package com.selrofen.enterprise.notifications

import com.selrofen.registration.LoginResult

data class LoginCompletedNotificationEvent(val loginResult: LoginResult) : NotificationEvent()
