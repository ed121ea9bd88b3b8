/*
 * Gives the room info screen its presenter. build passes the shared context, convo repository and
 * session manager with the room id, and wraps the result in an anonymous context. Each build makes
 * a new presenter.
 */
package com.selrofen.enterprise.di

import com.selrofen.enterprise.chat.rooms.SecureRoomInfoPresenter

/**
 * What SecureRoomInfoFragment reads from the graph.
 */
interface SecureRoomInfoContext {
    val infoPresenter: SecureRoomInfoPresenter
}

/**
 * Builds the room info presenter for room [vGroupID].
 */
class SecureRoomInfoModule(private val vGroupID: String) : ContextModule<SecureRoomInfoContext> {

    override fun build(appContext: SelrofenAppContext): SecureRoomInfoContext {
        val presenter = SecureRoomInfoPresenter(
            appContext.context,
            appContext.convoRepository,
            appContext.sessionManager,
            vGroupID
        )
        return object : SecureRoomInfoContext {
            // Holds the presenter made in this build, so every read returns that same instance.
            override val infoPresenter = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext, vGroupID: String) = SecureRoomInfoModule(vGroupID)
    }
}
