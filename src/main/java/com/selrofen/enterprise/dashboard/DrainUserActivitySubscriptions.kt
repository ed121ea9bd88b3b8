/*
 * Waits the batch delay, then hands pending unsubscribes and after them pending subscribes to the
 * active session's subscription manager.
 */
package com.selrofen.enterprise.dashboard

import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun drainUserActivitySubscriptions(batcher: DashboardListPresenter.UserActivitySubscriptionBatcher, presenter: DashboardListPresenter) {
    delay(DashboardListPresenter.SUBSCRIPTION_BATCH_DELAY_MS)
    if (batcher.batchedUnsubscribes.isNotEmpty()) {
        // The set is copied and replaced before the call, so later additions start a new batch;
        // with no active session the copied entries are dropped.
        val list = ArrayList(batcher.batchedUnsubscribes)
        batcher.batchedUnsubscribes = LinkedHashSet()
        Timber.d("Unsubscribing from ${list.size} conversations")
        presenter.sessionManager.activeSession?.userActivitySubscriptionManager?.unsubscribeUserActivity(list)
    }
    if (batcher.batchedSubscribes.isNotEmpty()) {
        val list = ArrayList(batcher.batchedSubscribes)
        //Cheap clear.
        batcher.batchedSubscribes = LinkedHashSet()
        Timber.d("Subscribing to ${list.size} conversations")
        presenter.sessionManager.activeSession?.userActivitySubscriptionManager?.subscribeUserActivity(list)
    }
}
