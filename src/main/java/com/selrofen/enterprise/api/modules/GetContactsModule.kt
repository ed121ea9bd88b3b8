package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session
import com.selrofen.search.SearchResult
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * Contact search for paired apps.
 */
class GetContactsModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.GETCONTACTSREQUEST.name)

    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        // The request messages of this module carry no fields yet (SelrofenAPIRequests.proto), so
        // there is nothing to act on: the request is refused.
        Timber.e("${request.requestCase.name} carries no parameters")
        return APIError.INVALID_REQUEST
    }

    companion object {
        /**
         * The users a contact search found for each app (by package name), by server ID hash, so
         * later requests of that app can create or add them.
         */
        val SEARCHED_USERS = ConcurrentHashMap<String, HashMap<String, SearchResult>>()
    }
}
