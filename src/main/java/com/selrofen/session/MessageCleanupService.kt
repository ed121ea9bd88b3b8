/*
 * Deletes expired messages on a timer, then updates each affected conversation's last visible
 * message and unread counters in the repository. start builds an RxJava interval subscription on
 * the computation scheduler, firing every 15 minutes in background mode and every 5 seconds
 * otherwise; stop disposes it. Setting isBackground rebuilds the timer at the new rate.
 */
package com.selrofen.session

import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMessage

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Handles periodic cleanup of expired messages, updating convo metadata
 */
class MessageCleanupService(private val convoRepository: ConvoRepository) {
    /**
     * Holds the current timer subscription. start disposes any earlier one before replacing it, so
     * repeated starts don't stack timers.
     */
    private var disposable: Disposable? = null

    var isBackground: Boolean = true
        set(value) {
            Timber.i("Updating isBackground to $value")
            field = value
            // Restarts only if start had created a subscription, so the new interval takes effect
            // without starting a service that was never started.
            val wasRunning = disposable != null
            stop()
            if (wasRunning) {
                start()
            }
        }

    fun start() {
        Timber.i("Starting Message Cleanup Service. isBackground: $isBackground")
        val flowable = if (isBackground) {
            Flowable.interval(15, TimeUnit.MINUTES)
        } else {
            Flowable.interval(5, TimeUnit.SECONDS)
        }

        disposable?.dispose()
        // Ticks that arrive while a sweep is still running are dropped instead of queued.
        disposable = flowable
            .onBackpressureDrop()
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .map {
                SelrofenMessage.deleteExpiredMessages(null)
            }
            .flatMapIterable { it.map { (convoId, deleteStats) -> CleanupResult(convoId, deleteStats[0], deleteStats[1], deleteStats[2]) } }
            .filter { it.deletedCount > 0 }
            .subscribe(
                { cleanupResult -> processCleanupResult(cleanupResult) },
                { e -> Timber.e(e) }
            )
    }

    private fun processCleanupResult(result: CleanupResult) {
        // A result for a conversation the repository doesn't have is dropped without changes.
        val wci = convoRepository.get(result.vGroupID) ?: return

        Timber.i("Processing cleanup result: $result")

        if (result.deletedCount > 0) {
            // If at least one message was deleted, refresh the last displayed message
            wci.refreshLastUserVisibleMessage()
        }

        // Both counters drop by the deleted amounts, for example 5 unread minus 2 deleted leaves
        // 3. Mentions are adjusted only when some unread message was deleted.
        if (result.deletedUnreadCount > 0) {
            wci.unreadMentionMessageCount = wci.unreadMentionMessageCount - result.deletedUnreadMentionCount
            wci.unreadMessageCount = wci.unreadMessageCount - result.deletedUnreadCount
        }

        convoRepository.add(wci)
    }

    fun stop() {
        Timber.i("Stopping Message Cleanup Service")
        disposable?.dispose()
    }

    private data class CleanupResult(val vGroupID: String, val deletedCount: Int, val deletedUnreadCount: Int, val deletedUnreadMentionCount: Int)
}
