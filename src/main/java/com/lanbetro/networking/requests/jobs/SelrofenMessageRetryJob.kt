/*
 * Resends messages marked unsent-but-retryable once the switchboard connection is up, then records
 * how many such messages each conversation still holds. runJob first checks the background-retry
 * flag, then waits up to five minutes for a CONNECTED status before calling resendMessages.
 * resendMessages resends every retryable message of the active session, waits for the upload
 * manager to report the last one, re-reads what is still unsent and passes that list to
 * cleanUpConversations. The companion decides which messages warrant a retry and registers the job
 * with JobScheduler under JOB_ID.
 */
package com.lanbetro.networking.requests.jobs

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.networking.requests.SelrofenJobService
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMessage
import com.selrofen.di.SelrofenCoreContext
import com.selrofen.networking.switchboard.ConnectionStatus
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.repository.MessageRepository
import com.selrofen.session.SessionManager

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

class SelrofenMessageRetryJob(
    private val coreContext: SelrofenCoreContext,
    private val sessionManager: SessionManager,
    private val switchboardConnection: SwitchboardConnection,
    private val conversationRepository: ConvoRepository
) : SelrofenJob(JOB_ID) {

    /**
     * Resolved through coreContext on every access, not held by the job.
     */
    private val messageRepository: MessageRepository
        get() = coreContext.messageRepository

    override suspend fun runJob(params: JobParameters?): Boolean {
        if (!SelrofenCore.enableBackgroundRetry) {
            Timber.i("BackgroundRetry is disabled")
            // Disabled retry returns false, unlike the connection timeout below, which returns
            // true.
            return false
        }

        return if (!switchboardConnection.isConnected()) {
            Timber.d("Switchboard is not connected, waiting for connection change")
            var switchboardObserverJob: Job? = null
            // Waits up to five minutes for the switchboard to report CONNECTED
            val isConnected = withTimeoutOrNull(TimeUnit.MINUTES.toMillis(5)) {
                // The async child belongs to the timeout scope, so the block only reaches true
                // after first sees CONNECTED; if five minutes pass first, the child is cancelled
                // and the block yields null, which becomes false.
                switchboardObserverJob = async {
                    switchboardConnection.rxDelegate.status()
                        .asFlow()
                        .first { it == ConnectionStatus.CONNECTED }
                }
                true
            } ?: false

            switchboardObserverJob?.cancel()

            if (!isConnected) {
                Timber.e("Failed to connect to switchboard")
                // True is returned when the switchboard never connected within the wait.
                return true
            }
            Timber.d("Switchboard is connected: ${switchboardConnection.isConnected()}")
            resendMessages()
        } else {
            Timber.d("Switchboard is already connected")
            resendMessages()
        }
    }

    private suspend fun resendMessages(): Boolean {
        Timber.d("Starting resendMessages")

        val session = sessionManager.activeSession
            ?: return false.also {
                Timber.e("No active session")
            }

        // blockingGet holds the current thread until the repository stream completes and is
        // gathered into a list.
        val unsentMessages = session.messageRepository.getUnsentRetryableMessages().toList().blockingGet()
        if (unsentMessages.isEmpty()) {
            Timber.i("There are no unsent messages")
            // With an empty list, every conversation flagged as retrying gets its count reset to
            // zero.
            cleanUpConversations(unsentMessages)
            return false
        }
        Timber.d("Found ${unsentMessages.size} unsentMessages")

        // Only the last message's id is watched, so its resend result is treated as the end of the
        // whole batch.
        val lastPendingMessage = unsentMessages.last()

        unsentMessages.forEach {
            session.messageUploadManager.resendMessage(it.vGroupId, it.id)
        }
        Timber.d("Finished resending")

        Timber.d("Waiting for processingMessages")
        // Suspends with no timeout until an upload-state pair carries the last message's id as
        // resendMessageID.
        session.messageUploadManager.uploadState
            .first { it.second.resendMessageID == lastPendingMessage.id }
        Timber.d("Upload manager has indicated it has finished uploading")

        // Re-read after uploading, so the count reflects only messages that still failed.
        val remainingUnsentMessage = messageRepository.getUnsentRetryableMessages().toList().blockingGet()
        cleanUpConversations(remainingUnsentMessage)

        Timber.d("There are ${remainingUnsentMessage.size} unsent messages, returning ${remainingUnsentMessage.isNotEmpty()}")
        // True while any retryable message remains unsent.
        return remainingUnsentMessage.isNotEmpty()
    }

    /**
     * Conversations flagged as retrying start at zero, then each remaining message adds one to its
     * own conversation. Example: cache flags A and B, remaining messages are in A, A and C, giving
     * A=2, B=0, C=1.
     */
    private fun cleanUpConversations(remainingUnsentMessage: List<SelrofenMessageInterface>) {
        val countOfConversationsAndUnsentMessages = HashMap<String, Int>()

        val conversationsOfUnsentMessages = remainingUnsentMessage
            .map { it.vGroupId }

        conversationRepository
            .getCache()
            .filter { it.isRetryingMessages }
            .forEach { countOfConversationsAndUnsentMessages[it.vGroupID] = 0 }

        conversationsOfUnsentMessages.forEach {
            countOfConversationsAndUnsentMessages[it] = countOfConversationsAndUnsentMessages.getOrDefault(it, 0) + 1
        }

        // Conversations missing from the repository are skipped; the rest are re-added with their
        // new count.
        countOfConversationsAndUnsentMessages.keys.forEach { vGroupId ->
            conversationRepository[vGroupId]?.let { wci ->
                wci.retryableMessagesCount = countOfConversationsAndUnsentMessages.getOrDefault(vGroupId, 0)
                conversationRepository.add(wci)
            }
        }
    }

    companion object {
        const val JOB_ID = 1301

        /**
         * True only for UNSENT_RETRYABLE messages.
         */
        fun shouldScheduleRetry(selrofenMessage: SelrofenMessageInterface) =
            selrofenMessage.sentState == SelrofenMessage.SentState.UNSENT_RETRYABLE

        fun schedule(context: Context, jobScheduler: JobScheduler): JobInfo {
            Timber.i("Scheduling new MessageRetry job")
            // Persisted and needing any network; on Android 12 (S) and later it is also requested
            // as expedited. The scheduler's result code is ignored and the built JobInfo is
            // returned.
            val jobInfo = JobInfo.Builder(JOB_ID, ComponentName(context, SelrofenJobService::class.java))
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setExpedited(true)
                    }
                }
                .build()
            jobScheduler.schedule(jobInfo)
            return jobInfo
        }
    }
}
