/*
 * Flow collector that turns each update action into dashboard items and an unread value through
 * the presenter, then pushes both to the view on the main dispatcher.
 */
package com.selrofen.enterprise.dashboard

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import timber.log.Timber

private class UpdateCollector(private val presenter: DashboardListPresenter) : FlowCollector<DashboardListPresenter.UpdateAction> {

    override suspend fun emit(value: DashboardListPresenter.UpdateAction) {
        val (dashboard, unread) = presenter.processUpdateAction(value)
        withContext(Dispatchers.Main) {
            // Skipped entirely when no view is attached.
            presenter.view?.also {
                Timber.i("Updated with ${dashboard.size}")
                it.onDashboardListUpdated(dashboard)
                it.updateUnreadIndicator(unread)
            }
        }
    }

}
