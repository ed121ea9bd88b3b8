package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects.APIError
import com.selrofen.android.api.SelrofenAPIRequests.SelrofenAPIRequest
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session

import timber.log.Timber

/**
 * Starting calls for paired apps.
 */
class CallModule(apiContext: SelrofenAPIContext, session: Session) : SelrofenAPIModule(apiContext, session) {

    override val requests: List<String> = listOf(SelrofenAPIRequest.RequestCase.CALLREQUEST.name)

    override suspend fun processRequest(app: SelrofenAPIConnection, request: SelrofenAPIRequest): APIError? {
        Timber.i("Processing request ${request.requestCase.name}")
        // The request messages of this module carry no fields yet (SelrofenAPIRequests.proto), so
        // there is nothing to act on: the request is refused.
        Timber.e("${request.requestCase.name} carries no parameters")
        return APIError.INVALID_REQUEST
    }
}
