/*
 * Gives the add-members screen its presenter. build takes shared services from the app graph,
 * gives the presenter its own new cache and server search repositories, and exposes it through an
 * anonymous context object. Each build call makes a new presenter.
 */
package com.selrofen.enterprise.di

import com.lanbetro.search.CacheSearchResultRepository
import com.lanbetro.search.ServerSearchResultRepository
import com.selrofen.enterprise.chat.rooms.AddRoomMembersPresenter

/**
 * What AddRoomMembersFragment reads from the graph.
 */
interface AddRoomMembersContext {
    val addRoomMembersPresenter: AddRoomMembersPresenter
}

/**
 * Builds the add-members screen's presenter for room [vGroupID]; [moderatorsMode] picks moderators
 * instead of members.
 */
class AddRoomMembersModule(private val vGroupID: String, private val moderatorsMode: Boolean) :
    ContextModule<AddRoomMembersContext> {

    override fun build(appContext: SelrofenAppContext): AddRoomMembersContext {
        val presenter = AddRoomMembersPresenter(
            appContext.context,
            appContext.networkMonitor,
            CacheSearchResultRepository(),
            ServerSearchResultRepository(appContext.networkClient, appContext.sessionManager),
            appContext.convoRepository,
            appContext.sessionManager,
            vGroupID,
            moderatorsMode
        )
        return object : AddRoomMembersContext {
            // The presenter is made once per build, so every read of this property returns that
            // same instance.
            override val addRoomMembersPresenter = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext, vGroupID: String, moderatorsMode: Boolean) =
            AddRoomMembersModule(vGroupID, moderatorsMode)
    }
}
