/*
 * Emits a single refresh update action into the receiving flow collector.
 */
package com.selrofen.enterprise.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<DashboardListPresenter.UpdateAction>.emitRefreshAction() {
    emit(DashboardListPresenter.UpdateAction(DashboardListPresenter.UpdateAction.Action.REFRESH))
}
