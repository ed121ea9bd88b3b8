package com.selrofen.enterprise.di

import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.repository.ConvoRepository
import com.selrofen.enterprise.dashboard.BaseDashboardListPresenter

/**
 * What the conversation list screens (BaseDashboardListFragment) read from the graph.
 */
interface DashboardListContext {
    val convoRepository: ConvoRepository

    /**
     * The active session's room state manager; null while no one is logged in.
     */
    val secureRoomManager: SecureRoomManager?
    val legacyDashboardPresenter: BaseDashboardListPresenter
}
