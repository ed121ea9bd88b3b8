/*
 * Of the three request cases it registers, only GETMESSAGESREQUEST is served, and the other two
 * return INVALID_REQUEST. For a known conversation it loads a page of messages from the session's
 * repository, converts each one for the API and answers with them under the conversation ID.
 */
package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.GetMessagesResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIMessage
import com.selrofen.session.Session
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import timber.log.Timber

/**
 * Reading, deleting and unlocking messages for paired apps.
 */
class GetMessagesModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    /**
     * Listing the delete and unlock cases routes them here, where they end with INVALID_REQUEST.
     */
    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.GETMESSAGESREQUEST.name,
        SelrofenAPIRequest.RequestCase.DELETEMESSAGEREQUEST.name,
        SelrofenAPIRequest.RequestCase.UNLOCKMESSAGEREQUEST.name)

    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        if (!request.hasGetMessagesRequest()) {
            // Deleting and unlocking carry no parameters yet (SelrofenAPIRequests.proto): refused.
            Timber.e("${request.requestCase.name} carries no parameters")
            return APIError.INVALID_REQUEST
        }
        val getMessages = request.getMessagesRequest
        // Checked first, so an unknown conversation ID gives an error rather than an empty list.
        if (!session.convoRepository.contains(getMessages.convoID)) {
            Timber.e("ConvoID is invalid")
            return APIError.INVALID_REQUEST
        }
        // A count of zero or less, for example a field left unset at 0, becomes
        // DEFAULT_MESSAGE_COUNT, which is 50.
        val count = if (getMessages.count > 0) getMessages.count else DEFAULT_MESSAGE_COUNT
        // A negative offset is raised to 0, so -5 reads from the start, and the call blocks until
        // the whole page has been collected.
        val messages = session.messageRepository.getMessages(getMessages.convoID, count, getMessages.offset.coerceAtLeast(0))
            .toList().blockingGet()
            .map { it.toSelrofenAPIMessage(apiContext.context, session.appClock, session.fileManager) }
        Timber.i("Sending ${messages.size} messages to ${app.appInfo.packageName}")
        apiContext.sendResponse(app, SelrofenAPIResponse.newBuilder()
            .setIdentifier(request.identifier)
            .setGetMessagesResponse(GetMessagesResponse.newBuilder()
                .setConvoID(getMessages.convoID)
                .addAllMessages(messages))
            .build())
        return null
    }

    companion object {
        /**
         * Messages sent when the request names no count.
         */
        private const val DEFAULT_MESSAGE_COUNT = 50

        /**
         * Only user content can be deleted through the API, not calls or control messages.
         */
        val DELETABLE_MESSAGE_CLASSES = setOf(
            SelrofenMsgClass.SELROFEN_MSGCLASS_TXT,
            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE,
            SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION
        )

        /**
         * A message still on its way out cannot be deleted.
         */
        val DELETABLE_SENT_STATES = setOf(
            SelrofenMessage.SentState.SENT,
            SelrofenMessage.SentState.UNSENT
        )
    }
}
