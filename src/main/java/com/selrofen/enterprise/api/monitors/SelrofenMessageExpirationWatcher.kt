/*
 * Each second, checks that the conversation still exists in the repository and asks the handler to
 * delete its expired messages. If the returned map is non-empty, it refreshes that conversation's
 * last user-visible message.
 */
package com.selrofen.enterprise.api.monitors

import com.lanbetro.repository.ConvoRepository

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Monitors conversation and updates the vGroups last visible message when messages expire
 */
class SelrofenMessageExpirationWatcher(private val convoRepository: ConvoRepository, private val convoID : String, private val expirationHandler: SelrofenMessageExpirationHandler) : CoroutineTimer(1, TimeUnit.SECONDS) {
    override suspend fun onTimerTick() {
        // A missing convo only logs and skips this tick, and the timer keeps running.
        if (!convoRepository.contains(convoID)) {
            Timber.e("Convo $convoID was deleted")
            return
        }

        val expiredMessages = expirationHandler.deleteExpiredMessages(convoID)

        if (expiredMessages.isNotEmpty()) {
            Timber.i("Expired ${expiredMessages.size} messages")
            val convo = convoRepository.get(convoID)
            convo?.refreshLastUserVisibleMessage()
        }
    }
}
