package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import timber.log.Timber

/**
 * Reading, deleting and unlocking messages for paired apps.
 */
class GetMessagesModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.GETMESSAGESREQUEST.name,
        SelrofenAPIRequest.RequestCase.DELETEMESSAGEREQUEST.name,
        SelrofenAPIRequest.RequestCase.UNLOCKMESSAGEREQUEST.name)

    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        // The request messages of this module carry no fields yet (SelrofenAPIRequests.proto), so
        // there is nothing to act on: the request is refused.
        Timber.e("${request.requestCase.name} carries no parameters")
        return APIError.INVALID_REQUEST
    }

    companion object {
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
