/*
 * Handles a paired app's send-message request. It looks up the conversation and rejects an unknown
 * ID or blank text with INVALID_REQUEST. It then hands the trimmed text to the upload service,
 * addressed with the conversation's group, members, expiration and burn-on-read settings. Finally
 * it answers the app with the conversation's ID.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.android.api.SelrofenAPIResponses.SendMessageResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session

import timber.log.Timber

/**
 * Sending messages for paired apps.
 */
class SendMessageModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.SENDMESSAGEREQUEST.name)

    /**
     * The text is sent as the conversation screen sends it (to all its members, with its timers);
     * the response tells the app it is on its way, the message itself reaches a subscriber as a
     * message update.
     */
    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        val sendMessage = request.sendMessageRequest
        val convo = session.convoRepository.get(sendMessage.convoID) ?: run {
            Timber.e("ConvoID is invalid")
            return APIError.INVALID_REQUEST
        }
        // Trimming comes first, so text of only whitespace counts as empty, and "  hi " is sent as
        // "hi".
        val text = sendMessage.text.trim()
        if (text.isEmpty()) {
            Timber.e("Unable to send message: Message body is empty")
            return APIError.INVALID_REQUEST
        }
        // Every send setting is copied from the stored conversation, so the app cannot choose
        // recipients or timers itself.
        val uploadInfo = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setRecipients(convo.allUsers)
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()
        // No mentions are passed (empty list), and the text goes out with the fixed
        // MARKDOWN_VERSION of 1.
        UploadMessageService.sendTextMessage(apiContext.context, uploadInfo, text, emptyList(), MARKDOWN_VERSION)
        // The response carries the request's identifier so the app can pair it with its request.
        apiContext.sendResponse(app, SelrofenAPIResponse.newBuilder()
            .setIdentifier(request.identifier)
            .setSendMessageResponse(SendMessageResponse.newBuilder().setConvoID(convo.vGroupID))
            .build())
        // Null reports success to the caller; both error returns above happen before anything is
        // sent.
        return null
    }

    companion object {
        private const val MARKDOWN_VERSION = 1L
    }
}
