/*
 * Events about an API connection, each carrying the affected app.
 */
package com.selrofen.enterprise.api

import com.selrofen.enterprise.api.connections.ApprovedAPIConnection
import com.selrofen.enterprise.api.connections.PendingAPIConnection
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection

/**
 * The private constructor and sealed modifier limit events to the four nested subclasses, so a
 * when over them can be exhaustive.
 */
sealed class SelrofenAPIEvent private constructor(val app: SelrofenAPIConnection) {

    class PairingRequest(app: PendingAPIConnection) : SelrofenAPIEvent(app)
    class ConnectionApproved(app: ApprovedAPIConnection) : SelrofenAPIEvent(app)
    class ConnectionRemoved(app: SelrofenAPIConnection) : SelrofenAPIEvent(app)
    class ConnectionUpdated(app: SelrofenAPIConnection) : SelrofenAPIEvent(app)
}
