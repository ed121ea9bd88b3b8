/*
 * Declares the notification calls the messaging layer makes: server notices, login results, new
 * messages and replies, unread counts, incoming and background calls, found contacts, and
 * failed-message and critical upload errors. Several notify calls have cancel counterparts. Some
 * of these are scoped to a conversation or a single message, and others take no arguments.
 */
package com.selrofen.messaging

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.contacts.Contact
import com.selrofen.registration.LoginResult

interface NotificationManager {
    fun notifyServerMessage(message: String)

    fun notifyLoginCompleted(result: LoginResult)

    /**
     * Removes the login-related notices (the logged-out notification).
     */
    fun cancelLoginNotifications()

    /**
     * Removes the notifications posted while the app was away (messages, failed sends).
     */
    fun cancelExternalNotifications()

    fun notifyNewMessage(convo: SelrofenConvoInterface, message: SelrofenMessageInterface)

    fun addNewMessageReply(convo: SelrofenConvoInterface, message: SelrofenMessageInterface)

    /**
     * This overload is scoped by conversation and a timestamp, while the parameterless overload
     * below takes neither.
     */
    fun cancelNewMessages(convo: SelrofenConvoInterface, timestamp: Long)

    fun cancelNewMessages()

    fun cancelNewMessage(convo: SelrofenConvoInterface, message: SelrofenMessageInterface)

    fun cancelNewMessageReply(convo: SelrofenConvoInterface, message: SelrofenMessageInterface)

    fun updateMessageUnreadCount(unreadCount: Int)

    fun notifyIncomingCall(convo: SelrofenConvoInterface, caller: SelrofenUserInterface, version: Long)

    fun notifyContactsFound(contacts: List<Pair<Contact, SelrofenUserInterface?>>)

    fun cancelIncomingCall()

    fun notifyFailedMessageError(convo: SelrofenConvoInterface, message: SelrofenMessageInterface)

    fun notifyBackgroundCall(convo: SelrofenConvoInterface, eventID: String, startTime: Long, isInitiator: Boolean)

    fun cancelBackgroundCall()

    /**
     * Accepts any object as the event, so the parameter type places no constraint on what callers
     * pass.
     */
    fun notify(event: Any)

    fun notifyCriticalUploadError(lastSeenMSN: Long, currentMSN: Long)
}
