/*
 * Answers a paired app's contact query with the local search results followed by the server
 * results not already found locally, and records every returned user for that app in a shared map.
 * Both searches block until their first emitted list. A blank query skips the server search.
 */
package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.android.api.SelrofenAPIResponses.GetContactsResponse
import com.selrofen.android.api.SelrofenAPIResponses.SelrofenAPIResponse
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.toSelrofenAPIUser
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
        val query = request.getContactsRequest.query
        // Known contacts first; a query also searches the server's directory.
        val results = apiContext.userLocalSearchRepository.submitQuery(query).blockingFirst().toMutableList()
        if (query.isNotBlank()) {
            apiContext.userServerSearchRepository.submitQuery(query).blockingFirst()
                .filter { found -> results.none { it.serverIDHash == found.serverIDHash } }
                .let { results.addAll(it) }
        }
        // Results are merged into the app's map, so users from earlier searches stay, and a
        // repeated hash is replaced by the newer result.
        SEARCHED_USERS.getOrPut(app.appInfo.packageName) { HashMap() }.putAll(results.associateBy { it.serverIDHash })
        Timber.i("Sending ${results.size} contacts to ${app.appInfo.packageName}")
        apiContext.sendResponse(app, SelrofenAPIResponse.newBuilder()
            .setIdentifier(request.identifier)
            .setGetContactsResponse(GetContactsResponse.newBuilder().addAllContacts(results.map { it.toSelrofenAPIUser() }))
            .build())
        return null
    }

    companion object {
        /**
         * The users a contact search found for each app (by package name), by server ID hash, so
         * later requests of that app can create or add them.
         */
        val SEARCHED_USERS = ConcurrentHashMap<String, HashMap<String, SearchResult>>()
    }
}
