/*
 * Queues users whose profiles need refreshing and fetches each profile from the server in a
 * background job, copying the name, contact fields, bot flag and picture into the cached user.
 * refreshUserProfile adds a user's server ID hash to the shared pendingUsers map and starts the
 * job. onHandleWork drains that map through updateUserProfile, which fetches the profile, passes
 * it to applyProfile and then publishes the hash on userProfileEvents. All companion state is
 * shared across calls, and the running flag stops a second enqueue while a drain loop is active.
 */
package com.selrofen.networking.requests

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.JobIntentService

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenAPIException
import com.selrofen.networking.model.GetUserProfileRequest
import com.selrofen.networking.model.GetUserProfileResponse
import com.selrofen.session.SessionManager
import com.selrofen.util.isValidComplianceBot

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.concurrent.ConcurrentHashMap

import timber.log.Timber

class RefreshUserProfileService : JobIntentService() {
    companion object {
        private const val JOB_ID = 1050
        /**
         * Caps the queue: once 100 hashes are pending, further users are dropped rather than
         * queued, but the job is still started for the users already waiting.
         */
        private const val MAX_CONCURRENT_USERS = 100
        /**
         * True only while onHandleWork drains the queue, and startServiceIfNecessary enqueues
         * nothing while it is set. Hashes added during that time can be picked up by the running
         * loop.
         */
        private var running = false
        private val pendingUsers = ConcurrentHashMap<String, String>()
        private val userProfileEvents: PublishSubject<String> = PublishSubject.create()

        @JvmStatic
        fun userProfileEvents(): Observable<String> = userProfileEvents.share()

        @JvmStatic
        @JvmOverloads
        fun refreshUserProfile(context: Context, user: SelrofenUserInterface, force: Boolean = false) {
            // In enterprise and pro builds compliance bots are reported and skipped. In any other
            // case they go on to the normal checks.
            if (user.isValidComplianceBot()) {
                if (SelrofenCore.isEnterprise()) {
                    SelrofenBugReporter.report(Exception("Ignoring enterprise compliance bot profile refresh"))
                    return
                }

                if (SelrofenCore.isPro()) {
                    SelrofenBugReporter.report(Exception("Ignoring pro compliance bot profile refresh"))
                    return
                }
            }

            // Without force, a user whose flag is already cleared is not queued, but the job is
            // still started to drain anything already pending.
            if (!force && !user.needsProfileUpdate) {
                startServiceIfNecessary(context)
                return
            }

            if (pendingUsers.size >= MAX_CONCURRENT_USERS) {
                Timber.w("Skipping profile refresh for ${user.serverIdHash} because there are too many pending users")
                startServiceIfNecessary(context)
                return
            }

            // contains checks map values. Each value equals its key, so this asks whether the hash
            // is already queued, and a repeated request leaves a single entry.
            if (!pendingUsers.contains(user.serverIdHash)) {
                Timber.i("Queuing profile update for user ${user.serverIdHash}")
                pendingUsers[user.serverIdHash] = user.serverIdHash
            }

            startServiceIfNecessary(context)
        }

        private fun startServiceIfNecessary(context: Context) {
            // Nothing is enqueued when the queue is empty, so calls for users that need no update
            // start no work.
            if (pendingUsers.isEmpty() || running) return

            Timber.i("Queuing profile update service because ${pendingUsers.size} updates are pending")
            enqueueWork(
                context,
                RefreshUserProfileService::class.java,
                JOB_ID,
                Intent(context, RefreshUserProfileService::class.java)
            )
        }
    }

    private val sessionManager: SessionManager by lazy { SelrofenCore.coreContext.sessionManager }
    private val networkClient: NetworkClient by lazy { SelrofenCore.coreContext.networkClient }

    override fun onHandleWork(intent: Intent) {
        // When the app is backgrounded or not logged in, the whole queue is dropped. Those users
        // keep needsProfileUpdate set, so a later refreshUserProfile call queues them again.
        if (sessionManager.isBackground) {
            Timber.e("Skipping refresh user profile check because app is backgrounded")
            pendingUsers.clear()
            return
        }

        val activeSession = sessionManager.activeSession
        if (activeSession == null || !activeSession.completedServerLogin) {
            Timber.e("Session is missing or hasn't logged in yet")
            pendingUsers.clear()
            return
        }

        running = true
        // Each hash is removed only after its update returns, whether it succeeded or failed. A
        // failed user therefore leaves the queue too and relies on its flag to be queued again.
        val iterator = pendingUsers.values.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            updateUserProfile(next)
            iterator.remove()
        }
        running = false
    }

    private fun updateUserProfile(serverIDHash: String) {
        val user = SelrofenUser.getUserWithServerIDHash(serverIDHash)
        if (user == null) {
            Timber.e("Unable to find user $serverIDHash in cache")
            return
        }

        val request = GetUserProfileRequest(
            idHash = user.serverIdHash,
            lastUpdateTimestamp = 0L
        )

        val response: GetUserProfileResponse = try {
            Timber.d("Updating profile for ${user.userAlias}")
            Timber.i("Updating profile for ${user.serverIdHash}")
            // blockingGet makes the call synchronous on the job's worker thread, so users are
            // fetched one at a time.
            networkClient.selrofenRestAPI.getUserProfile(request).blockingGet()
        } catch (error: Exception) {
            // The API exception may arrive wrapped, so the cause is checked first, with the error
            // itself as the fallback.
            val cause = error.cause ?: error
            if (cause is SelrofenAPIException) {
                Timber.e("Server returned an error for user ${user.serverIdHash}: ApiCode: ${cause.apiCode}")
                when (cause.apiCode) {
                    // For api codes 2, 3 and 20 the flag is cleared, so the user is not queued
                    // again without force. Other codes and non-API failures leave it set for a
                    // later attempt.
                    2, 3, 20 -> {
                        user.setNeedsProfileUpdate(false)
                    }
                    else -> {}
                }
            } else {
                SelrofenBugReporter.report(error)
            }
            return
        }

        Timber.i("Processing profile response for user ${user.serverIdHash}")
        applyProfile(user, response)
        userProfileEvents.onNext(serverIDHash)
    }

    private fun applyProfile(user: SelrofenUserInterface, profile: GetUserProfileResponse) {
        // The name is rebuilt from its nonblank parts joined by spaces. For example, first Ann, no
        // middle and last Lee give "Ann Lee". If both first and last are blank, the existing name
        // is kept.
        if (profile.firstName.isNotBlank() || profile.lastName.isNotBlank()) {
            Timber.d("Setting ${user.userAlias} username")

            val buffer = StringBuffer()
            if (profile.firstName.isNotBlank()) {
                buffer.append(profile.firstName)
            }

            if (profile.middleName?.isNotBlank() == true) {
                buffer.append(" ").append(profile.middleName)
            }

            if (profile.lastName.isNotBlank()) {
                buffer.append(" ").append(profile.lastName)
            }

            user.userName = buffer.toString()
        }

        // A null or empty network ID, country code or phone number leaves the stored value
        // unchanged rather than clearing it.
        if (profile.networkID.isNullOrEmpty()
                .not()
        ) {
            Timber.d("Setting networkID for ${user.userAlias} to ${profile.networkID}")
            user.networkID = profile.networkID
        }
        if (profile.countryCode.isNullOrEmpty().not()) {
            Timber.d("Setting countryCode for ${user.userAlias} to ${profile.countryCode}")
            user.countryCode = profile.countryCode
        }

        if (profile.phoneNumber.isNullOrEmpty().not()) {
            Timber.d("Setting phoneNumber for ${user.userAlias} to ${profile.phoneNumber}")
            user.phoneNumber = profile.phoneNumber
        }

        val profileImageBytes = profile.profileImageBytes
        // Unlike the text fields, a missing or empty image clears the stored picture.
        if (profileImageBytes == null || profileImageBytes.isEmpty()) {
            user.setUserImage(null)
        } else {
            Timber.d("Setting ${user.userAlias} profile image")
            Timber.d("Profile image length: %s", profileImageBytes.size)

            var decodedImage: Bitmap? = null
            try {
                // decodeByteArray returns null for bytes it cannot decode, so undecodable data
                // also ends with the picture cleared.
                decodedImage = BitmapFactory.decodeByteArray(profile.profileImageBytes, 0, profileImageBytes.size)
            } catch (error: Exception) {
                Timber.e(error)
                SelrofenBugReporter.report(Exception("Unable to process user profile image for ${user.serverIdHash}", error), Severity.WARNING)
            }
            user.setUserImage(decodedImage)
        }

        user.setIsBot(profile.isBot)
        // The flag is cleared and the user saved only after every field has been set.
        user.setNeedsProfileUpdate(false)
        user.save()
    }
}
