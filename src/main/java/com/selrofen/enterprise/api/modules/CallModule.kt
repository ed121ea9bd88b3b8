/*
 * Handles a paired app's call request: it looks up the named conversation, joins the
 * conversation's newest active call or starts a new one, launches the call screen and answers with
 * a success response. It runs on the API's executor with the session it was built for, and an
 * unknown conversation ID is reported as INVALID_REQUEST.
 */
package com.selrofen.enterprise.api.modules

import android.content.Intent
import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.android.api.SelrofenAPIResponses.SuccessResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.util.call
import com.selrofen.session.Session

import timber.log.Timber

/**
 * Starting calls for paired apps.
 */
class CallModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.CALLREQUEST.name)

    /**
     * Opens the call screen of the conversation as the app's call button does: it joins the
     * conversation's ongoing call or starts a new one with its members.
     */
    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        val convo = session.convoRepository.get(request.callRequest.convoID) ?: run {
            Timber.e("ConvoID is invalid")
            return APIError.INVALID_REQUEST
        }
        // The newest active call decides the path, and when there is one, its event ID selects the
        // call to join.
        val activeCall = session.callManager.getNewestActiveCallMessage(convo.vGroupID)
        val intent = if (activeCall != null) {
            CallActivity.intentForJoinCall(apiContext.context, convo.vGroupID, activeCall.call.summary.eventID)
        } else {
            CallActivity.intentForNewCall(apiContext.context, convo.vGroupID)
        }
        // Started with NEW_TASK because the manager's context need not be an activity.
        apiContext.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        apiContext.sendResponse(app, SelrofenAPIResponse.newBuilder()
            .setIdentifier(request.identifier)
            .setSuccessResponse(SuccessResponse.getDefaultInstance())
            .build())
        // Null tells the manager that no error is to be sent, since the response went out above.
        return null
    }
}
