/*
 * Gives a conversation list screen its presenter and two shared services. build makes a presenter
 * over the convo repository that reports to view, and the returned context also carries that
 * repository and the active session's room state manager.
 */
package com.selrofen.enterprise.di

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.selrofen.enterprise.dashboard.BaseDashboardListPresenter

/**
 * Builds a conversation list screen's presenter over [convos], reporting to [view].
 */
class DashboardListModule(
    private val convos: ArrayList<SelrofenConvoInterface>,
    private val view: BaseDashboardListPresenter.View
) : ContextModule<DashboardListContext> {

    override fun build(appContext: SelrofenAppContext): DashboardListContext {
        val presenter = BaseDashboardListPresenter(appContext.context, appContext.convoRepository, view)
        return object : DashboardListContext {
            override val convoRepository = appContext.convoRepository
            // Evaluated once when build runs. If no session is active at that moment, the value
            // stays null even after a later login.
            override val secureRoomManager = appContext.sessionManager.activeSession?.roomStateManager
            override val legacyDashboardPresenter = presenter
        }
    }

    companion object {
        fun create(
            appContext: SelrofenAppContext,
            convos: ArrayList<SelrofenConvoInterface>,
            view: BaseDashboardListPresenter.View
        ) = DashboardListModule(convos, view)
    }
}
