/*
 * Handles message-notification acknowledgements from connected apps and cancels the matching
 * pending notification through the API context. It returns null on success and an APIError when
 * the request is malformed.
 */
package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session
import timber.log.Timber

class NotificationModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests = listOf(SelrofenAPIRequests.SelrofenAPIRequest.RequestCase.MESSAGENOTIFICATIONACKREQUEST.name)

    override suspend fun processRequest(
        app: SelrofenAPIConnection, request: SelrofenAPIRequests.SelrofenAPIRequest
    ): SelrofenAPIObjects.APIError? {

        Timber.i("Processing request $request")
        // A request routed here without the acknowledgement payload is treated as INTERNAL_ERROR.
        if (!request.hasMessageNotificationAckRequest()) {
            return SelrofenAPIObjects.APIError.INTERNAL_ERROR
        }

        val notifAckRequest = request.messageNotificationAckRequest
        // Both IDs must be present and non-blank; if either is missing or blank, INVALID_REQUEST
        // is returned and nothing is cancelled.
        if (!notifAckRequest.hasConvoID() || notifAckRequest.convoID.isNullOrBlank() || !notifAckRequest.hasMessageID() || notifAckRequest.messageID.isNullOrBlank()) {
            Timber.e("Missing convoID or messageID")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        val convoID = notifAckRequest.convoID
        val messageID = notifAckRequest.messageID

        Timber.i("Cancelling pending notification for message $messageID in convo $convoID")
        // Cancellation is keyed on both the convo ID and the message ID.
        apiContext.cancelPendingMessageNotification(convoID, messageID)
        return null
    }

}
