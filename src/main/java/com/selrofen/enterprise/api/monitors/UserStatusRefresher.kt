/*
 * Keeps a conversation's member statuses and profiles current. Every minute it asks the status
 * manager to refresh all members of the convo. From construction it also subscribes to the
 * manager's observed responses and refreshes the profile of any user whose response reports a
 * changed profile. The subscription lasts until stop, which disposes it before stopping the timer,
 * and a missing convo also triggers stop.
 */
package com.selrofen.enterprise.api.monitors

import android.content.Context

import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.networking.requests.RefreshUserProfileService
import com.selrofen.status.UserStatusManager

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Refresh all users in a convo
 */
class UserStatusRefresher(private val context : Context, private val userStatusManager: UserStatusManager, private val convoRepository: ConvoRepository, private val convoID : String) : CoroutineTimer(1, TimeUnit.MINUTES)  {
    private val subscription: Disposable

    init {
        val observable = userStatusManager.observe().subscribeOn(Schedulers.io())
        // Subscribes at construction, before start is called, so profile refreshes can happen even
        // while the timer is not started.
        subscription = observable.subscribe { response ->
            response.forEach {
                if (it.response.hasProfileChanged) {
                    refreshUserProfile(it.response.serverIDHash)
                }
            }
        }
    }

    override fun stop() {
        subscription.dispose()
        super.stop()
    }

    override suspend fun onTimerTick() {
        val convo = convoRepository.get(convoID)
        if (convo == null) {
            Timber.e("Convo was deleted")
            stop()
            return
        }

        val members = convo.allUsers.map { it.user }

        Timber.i("Attempting to auto refresh all users in ${convo.vGroupID}")
        userStatusManager.refreshUsers(members, false)
    }


    private fun refreshUserProfile(userID : String) {
        Timber.i("Refreshing user profile for $userID")
        val user = SelrofenUser.getUserWithServerIDHash(userID)
        // Unknown server ID hashes are logged and skipped.
        if (user == null) {
            Timber.e("User $userID does not exist")
            return
        }
        RefreshUserProfileService.refreshUserProfile(context, user, false)
    }
}
