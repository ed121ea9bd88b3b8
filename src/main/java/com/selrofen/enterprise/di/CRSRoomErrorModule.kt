/*
 * Gives the room error screen its presenter. build passes the room id along with the shared convo
 * repository and session manager, and wraps the result in an anonymous context. Each build makes a
 * new presenter.
 */
package com.selrofen.enterprise.di

import com.selrofen.enterprise.chat.rooms.CRSRoomErrorPresenter

/**
 * What CRSRoomErrorFragment reads from the graph.
 */
interface CRSRoomErrorContext {
    val crsRoomErrorPresenter: CRSRoomErrorPresenter
}

/**
 * Builds the room-state error screen's presenter for room [vGroupID].
 */
class CRSRoomErrorModule(private val vGroupID: String) : ContextModule<CRSRoomErrorContext> {

    override fun build(appContext: SelrofenAppContext): CRSRoomErrorContext {
        val presenter = CRSRoomErrorPresenter(vGroupID, appContext.convoRepository, appContext.sessionManager)
        return object : CRSRoomErrorContext {
            override val crsRoomErrorPresenter = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext, vGroupID: String) = CRSRoomErrorModule(vGroupID)
    }
}
