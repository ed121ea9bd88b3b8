/*
 * Serves a paired app's file download request. It finds the message by numeric ID and checks that
 * it belongs to the named conversation and is a file message. It then has the session's file
 * manager fetch the file and answers with the converted message. Lookup failures return
 * INVALID_REQUEST and a failed download returns INTERNAL_ERROR, which the manager sends back.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.selrofen.SelrofenMsgClass
import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.MessageUpdateResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIMessage
import com.selrofen.enterprise.util.fileMeta
import com.selrofen.session.Session

import timber.log.Timber

/**
 * File downloads for paired apps.
 */
class FileManagerModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.FILEDOWNLOADREQUEST.name)

    /**
     * Downloads the file of the message (if it is not on the device yet) and answers with the
     * message, whose file then carries the share uri of its decrypted copy.
     */
    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        val download = request.fileDownloadRequest
        // A non-numeric messageID, for example "abc", becomes null and gives INVALID_REQUEST
        // without any lookup; the lookup itself blocks this coroutine's thread.
        val message = download.messageID.toIntOrNull()
            ?.let { session.messageRepository.getMessage(it).blockingGet().value }
            ?.takeIf { it.vGroupId == download.convoID && it.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE }
            ?: run {
                Timber.e("No file message ${download.messageID} in ${download.convoID}")
                return APIError.INVALID_REQUEST
            }
        val fileMeta = message.fileMeta
        // A false result ends the request, so the app gets INTERNAL_ERROR and no message.
        if (!session.fileManager.downloadFile(message.sender, fileMeta.guid, fileMeta.fileHash, fileMeta.domain, fileMeta.size)) {
            Timber.e("Unable to download file ${fileMeta.guid}")
            return APIError.INTERNAL_ERROR
        }
        apiContext.sendResponse(app, SelrofenAPIResponse.newBuilder()
            .setIdentifier(request.identifier)
            .setMessageUpdateResponse(MessageUpdateResponse.newBuilder()
                .setConvoID(message.vGroupId)
                .setMessage(message.toSelrofenAPIMessage(apiContext.context, session.appClock, session.fileManager)))
            .build())
        return null
    }
}
