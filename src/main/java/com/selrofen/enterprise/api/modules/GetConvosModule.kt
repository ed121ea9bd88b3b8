/*
 * Answers a conversation-list request from a connected app. It gathers direct, group and room
 * conversations from the session's repository, narrows them by type and name query, orders them
 * newest first and optionally cuts out one page. Each result is then converted to the API form and
 * sent back through the API context. processRequest hands only requests carrying the get-convos
 * payload to processGetConvoListAction, and the response reuses the request's identifier so the
 * app can match it.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.GetConvosRequest
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.GetConvosResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIConvo
import com.selrofen.session.Session

import timber.log.Timber

class GetConvosModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.GETCONVOSREQUEST.name)

    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest) : APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        return when {
            request.hasGetConvosRequest() -> {
                processGetConvoListAction(app, request.identifier, request.getConvosRequest)
            }
            else -> {
                // Any request without the get-convos payload yields this error, and no response is
                // sent.
                APIError.INTERNAL_ERROR
            }
        }
    }

    private fun processGetConvoListAction(app: SelrofenAPIConnection, identifier: String, request: GetConvosRequest): APIError? {
        val unsortedConvos: List<SelrofenConvoInterface> = mutableListOf<SelrofenConvoInterface>().apply {
            // An empty types list means no type filter, so all three lists are added; otherwise
            // only the listed types are added.
            if (request.typesList.isEmpty() || request.typesList.contains(SelrofenAPIObjects.SelrofenConvo.ConvoType.DM)) {
                addAll(session.convoRepository.privateChatList)
            }
            if (request.typesList.isEmpty() || request.typesList.contains(SelrofenAPIObjects.SelrofenConvo.ConvoType.GROUP)) {
                addAll(session.convoRepository.groupConversationsList)
            }
            if (request.typesList.isEmpty() || request.typesList.contains(SelrofenAPIObjects.SelrofenConvo.ConvoType.ROOM)) {
                addAll(session.convoRepository.secureRoomList)
            }
        }
        // A null or empty query keeps every convo; otherwise the name must contain the query,
        // ignoring case.
        val filteredConvos = unsortedConvos.filter { convo ->
            request.query.isNullOrEmpty() || convo.name.contains(request.query!!, ignoreCase = true)
        }
        val sortedConvos = filteredConvos.sortedByDescending { it.lastUpdateTimestamp }
        // Paging applies only when both count (above zero) and offset (zero or more) are set;
        // otherwise the whole sorted list is returned. With offset 10, count 5 and 12 convos,
        // toIndex is 12 and two convos are returned; with offset 20, toIndex 12 is not above it,
        // so the list is empty.
        val finalList = if (request.hasCount() && request.count > 0 && request.hasOffset() && request.offset >= 0) {
            val toIndex = minOf(request.offset + request.count, sortedConvos.size)
            if (toIndex > request.offset && sortedConvos.isNotEmpty()) {
                sortedConvos.subList(request.offset, toIndex)
            } else {
                emptyList()
            }
        } else {
            sortedConvos
        }
        val convos = finalList.map { it.toSelrofenAPIConvo(apiContext.context, session.appClock, session.callManager, session.fileManager) }
        Timber.i("Sending ${convos.size} convos to ${app.appInfo.packageName}")
        val response = GetConvosResponse.newBuilder()
            .addAllConvos(convos).build()
        val selrofenAPIResponse = SelrofenAPIResponse.newBuilder()
            .setIdentifier(identifier)
            .setGetConvosResponse(response).build()
        this.apiContext.sendResponse(app, selrofenAPIResponse)
        // Null tells the caller the request succeeded and a response has already been sent.
        return null
    }
}
