package com.selrofen.enterprise.api.modules

import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.session.Session

/**
 * One feature of the API: handles the request cases named in [requests] (RequestCase names) and
 * the event classes named in [events] (class names), for one session.
 */
abstract class SelrofenAPIModule(protected val apiContext: SelrofenAPIContext, protected val session: Session) {

    abstract val requests: List<String>

    open val events: List<String> = emptyList()

    /**
     * Returns null on success (the module has sent its response), or the error to send back.
     */
    abstract suspend fun processRequest(
        app: SelrofenAPIConnection,
        request: SelrofenAPIRequests.SelrofenAPIRequest
    ): SelrofenAPIObjects.APIError?

    /**
     * Returns true when the event led to a response.
     */
    open suspend fun processEvent(event: Any): Boolean = false
}
