package com.selrofen.status

import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.model.RefreshUserStatusRequest
import com.selrofen.networking.model.RefreshUserStatusResponse
import com.selrofen.networking.model.UserStatusRequest
import com.selrofen.session.Session
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.getComplianceBotID
import com.selrofen.util.logNetworkError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The UserStatusManager provides functionality for refreshing user status changes. User status responses
 * are observed using the [observe] method.
 */
interface UserStatusManager {
    companion object {
        private val MIN_REFRESH_INTERVAL = TimeUnit.MINUTES.toSeconds(1)
        private val DEFAULT_REFRESH_INTERVAL = TimeUnit.MINUTES.toSeconds(30)

        fun create(session: Session, appClock: SelrofenAppClock, userStatusApplier: UserStatusApplier, networkClient: NetworkClient) : UserStatusManager {
            return Impl(session, appClock, userStatusApplier, networkClient)
        }
    }

    fun setRefreshInterval(timeUnit: TimeUnit, interval: Long)

    /**
     * Check to see if the manager has any pending user changes
     */
    fun hasChanges(userIDHash: String? = null) : Boolean

    /**
     * Get all the changes for the list of user(s). If null is passed in, return all changes for all users
     */
    fun getChanges(users: List<SelrofenUserInterface>? = null) : List<UserStatus>

    /**
     * Refresh a list of (or a single) selrofen user
     * @param users list of users to refresh
     * @param autoApplyUpdates whether to apply the status updates automatically and skip user interaction
     * @param forceRefresh whether to force the refresh regardless of when users were previously refreshed
     * @param async whether to perform this operation in the background
     * @param refreshServerIfMissing if true, refreshes non-federated inactive users using the validator and then refreshes the users again
     * @param onComplete called when the refresh has finished processing. If async is true, this is called on the main thread
     */
    fun refreshUsers(users: List<SelrofenUserInterface>, autoApplyUpdates: Boolean, forceRefresh: Boolean = false, async: Boolean = true, refreshServerIfMissing: Boolean = false, onComplete: (List<UserStatus>) -> Unit = {})

    /**
     * Refresh list of users with a missing network ID
     * @param onComplete called for each chunk of users when its refresh has finished processing
     */
    fun refreshOutdatedUsers(onComplete: (List<UserStatus>) -> Unit = {})

    /**
     * Accept the user change
     * @param userStatus the user status change to accept
     * @param onComplete execution block called when the user status is done being processed
     */
    fun acceptUserChange(userStatus: UserStatus, onComplete: (Boolean) -> Unit)

    /**
     * Reject the user change
     * @param userStatus the user status change to reject
     * @param onComplete execution block called when the user status is done being processed
     */
    fun rejectUserChange(userStatus: UserStatus, onComplete: (Boolean) -> Unit)

    /**
     * Reject the user change
     * @param serverIDHash the server ID hash of the user being rejected
     * @param onComplete execution block called when the user status is done being processed
     */
    fun rejectUserChange(serverIDHash: String, onComplete: (Boolean) -> Unit)

    /**
     * Data observable containing the responses
     */
    fun observe() : Observable<List<UserStatus>>

    /**
     * Get a list of all current pending changes
     */
    fun getChanges() : List<UserStatus>

    /**
     * Get users who have switched network IDs
     */
    fun getSwitchedNetworkUsers() : List<UserStatus>

    /**
     * Get a list of inactive users
     */
    fun getInactiveUsers() : List<UserStatus>

    class Impl(
            private val session: Session,
            private val appClock: SelrofenAppClock,
            internal val userStatusApplier: UserStatusApplier,
            private val networkClient: NetworkClient
    ) : UserStatusManager {
        private val publishSubject = PublishSubject.create<List<UserStatus>>()

        // Refresh interval in seconds
        private var refreshInterval : Long = DEFAULT_REFRESH_INTERVAL
        // Keyed by server ID hash, so a newer status for the same user replaces the older one.
        val pendingChanges : ConcurrentHashMap<String, UserStatus> = ConcurrentHashMap()

        /**
         * @inherit
         */
        override fun getChanges(): List<UserStatus> {
            return pendingChanges.map { it.value }
        }

        /**
         * @inherit
         */
        override fun getInactiveUsers(): List<UserStatus> {
            return pendingChanges.filter { !it.value.response.isActive }.map { it.value }
        }

        /**
         * @inherit
         */
        override fun getSwitchedNetworkUsers(): List<UserStatus> {
            return pendingChanges.filter {
                // An active user is counted as switched when the pending response's network ID
                // differs from the cached user's current one.
                it.value.response.isActive && it.value.response.networkID != SelrofenUser.getUserWithServerIDHash(it.value.response.serverIDHash).networkID
            }.map { it.value }
        }

        /**
         * @inherit
         */
        override fun observe() : Observable<List<UserStatus>> {
            // share() gives subscribers one multicast stream. Because it is a PublishSubject, late
            // subscribers receive only later emissions.
            return publishSubject.share()
        }

        /**
         * @inherit
         */
        override fun setRefreshInterval(timeUnit: TimeUnit, interval: Long) {
            timeUnit.toSeconds(interval).let {
                // Intervals below one minute are silently ignored, and the previous value is kept.
                if (it >= MIN_REFRESH_INTERVAL) {
                    refreshInterval = it
                }
            }
        }

        /**
         * @inherit
         */
        override fun hasChanges(userIDHash: String?): Boolean {
            return if (userIDHash == null) {
                pendingChanges.isNotEmpty()
            } else {
                pendingChanges.containsKey(userIDHash)
            }
        }

        /**
         * @inherit
         */
        override fun getChanges(users: List<SelrofenUserInterface>?): List<UserStatus> {
            // Users without a pending change are dropped. A null list returns every pending
            // change.
            return users?.mapNotNull {
                pendingChanges[it.serverIdHash]
            } ?: pendingChanges.map { it.value }
        }

        /**
         * @inherit
         */
        override fun refreshUsers(users: List<SelrofenUserInterface>, autoApplyUpdates: Boolean, forceRefresh: Boolean, async: Boolean, refreshServerIfMissing : Boolean, onComplete: (List<UserStatus>) -> Unit) {
            // Filter out users who have been recently refreshed, unless a forced refresh was requested
            // Always filter out compliance bot
            val usersToRefresh = users.filter { forceRefresh ||  (appClock.currentTime - refreshInterval) >= it.lastRefreshTime } .filter { getComplianceBotID() != it.serverIdHash }

            // In the case where all users were filtered out, return a cached list of user statuses back to the callback
            if (usersToRefresh.isEmpty()) {
                Timber.w("All users have been refreshed recently, returning cached values")
                // Cached statuses are looked up for the original users, not the filtered list, so
                // the callback and the subject still get whatever is pending for them.
                val statuses = getChanges(users)
                publishSubject.onNext(statuses)
                onComplete(statuses)
                return
            }

            Timber.d("Refreshing users: ${usersToRefresh.joinToString { it.userAlias }}")

            val userStatusRequests = usersToRefresh.map {
                // A last-refresh time of -1 asks for every status, whatever was seen before;
                // otherwise the request carries the user's own lastRefreshTime.
                UserStatusRequest(it.serverIdHash, if(forceRefresh) -1 else it.lastRefreshTime)
            }

            // This time is captured before the request goes out, so every UserStatus built from
            // the response carries the time the request was sent, not the time the response
            // arrived.
            val now = appClock.currentTime

            networkClient.selrofenRestAPI.refreshUserStatus(RefreshUserStatusRequest(userStatusRequests)).also { observable ->
                if (async) {
                    observable.observeOn(Schedulers.io()).subscribe({
                        Timber.d("Received refresh status response: $it")
                        // A non-zero apiCode, like a network error, only logs. onComplete is not
                        // called and nothing is emitted.
                        if (it.apiCode == 0) {
                            Timber.i("Successfully refreshed users")
                            if(refreshServerIfMissing){
                                refreshNonFederatedInactiveUsersIfNecessary(usersToRefresh, it)
                                Timber.i("Refreshing users again after validator returned")
                                // The nested call passes async = false, so it blocks the current
                                // thread; refreshServerIfMissing falls back to its default of
                                // false, so this recursion runs only once.
                                refreshUsers(users,autoApplyUpdates,forceRefresh,false, onComplete = { statuses ->
                                    Single.just(statuses).observeOn(AndroidSchedulers.mainThread()).subscribe({
                                        onComplete(it)
                                    },{
                                        Timber.e(it)
                                    })
                                })
                                return@subscribe
                            }
                            Timber.d("Processing user status responses")
                            it.userStatusResponses.map { UserStatus(it, now) }.forEach {
                                processRefreshedUser(it, autoApplyUpdates)
                            }
                            // Only statuses that ended up pending are returned; auto-applied users
                            // are not in pendingChanges, so with autoApplyUpdates this list may be
                            // empty.
                            getChanges(usersToRefresh).also {
                                publishSubject.onNext(it)
                                // The callback is moved to the main thread, while the subject
                                // above emits on the io thread.
                                Single.just(it).observeOn(AndroidSchedulers.mainThread()).subscribe({
                                    onComplete(it)
                                },{
                                    Timber.e(it)
                                })
                            }

                        } else {
                            Timber.e("Error while refreshing users. APICode: ${it.apiCode}")
                        }
                    }, {
                        it.logNetworkError()
                    })
                } else {
                    try {
                        val result = observable.blockingGet()

                        // As in the async path, a failed API code or an exception leaves
                        // onComplete uncalled.
                        if (result.apiCode == 0) {
                            Timber.i("Successfully refreshed users")
                            if(refreshServerIfMissing){
                                refreshNonFederatedInactiveUsersIfNecessary(usersToRefresh, result)
                                Timber.i("Refreshing users again after validator returned")
                                // Same single-level re-entry as the async path: the retry runs
                                // synchronously, and the default refreshServerIfMissing of false
                                // stops any further recursion.
                                refreshUsers(users,autoApplyUpdates,forceRefresh,false, onComplete = onComplete)
                                return
                            }
                            result.userStatusResponses.map { UserStatus(it, now) }.forEach {
                                processRefreshedUser(it, autoApplyUpdates)
                            }
                            getChanges(usersToRefresh).also {
                                publishSubject.onNext(it)
                                onComplete(it)
                            }

                        } else {
                            Timber.e("Error while refreshing users. APICode: ${result.apiCode}")
                        }
                    } catch (e: Exception) {
                        e.logNetworkError()
                    }
                }
            }
        }

        /**
         * @inherit
         */
        override fun refreshOutdatedUsers(onComplete: (List<UserStatus>) -> Unit) {
            // Users with a null or empty networkID count as outdated. The compliance bot is always
            // excluded.
            val outdatedUsers = SelrofenUser.getUserCacheList().filter { user -> user.networkID.isNullOrEmpty() &&  getComplianceBotID() != user.serverIdHash }
            Timber.i("Refreshing ${outdatedUsers.size} users with missing networkID")
            // Users are sent in chunks of at most 100, so 250 users make three requests, of 100,
            // 100 and 50. Each chunk forces a refresh, auto-applies and runs asynchronously, so
            // onComplete may run once per chunk, in any order.
            outdatedUsers.chunked(100).forEachIndexed { index, chunk ->
                Timber.d("Refreshing outdated users in chunk $index")
                refreshUsers(chunk, true, true, onComplete = onComplete)
            }
        }

        /**
         * @inherit
         */
        override fun acceptUserChange(userStatus: UserStatus, onComplete: (Boolean) -> Unit) {
            // The apply step runs on io, and the entry is removed and the callback run on the main
            // thread. On error, only a log entry is written and onComplete is never called.
            Single.just(userStatus).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map { userStatusApplier.applyStatusChange(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                Timber.i("Accepted user status change. Success: $it")
                pendingChanges.remove(userStatus.response.serverIDHash)
                onComplete(it)
            },{
                Timber.e(it)
            })
        }

        /**
         * @inherit
         */
        override fun rejectUserChange(userStatus: UserStatus, onComplete : (Boolean) -> Unit) {
            // The change is applied first. The reject step runs only if the apply succeeded; a
            // failed apply goes straight to onComplete(false).
            acceptUserChange(userStatus) {
                if (!it) {
                    onComplete(it)
                    return@acceptUserChange
                }
                Single.just(userStatus).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map { userStatusApplier.rejectStatusChange(it.response.serverIDHash) }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    Timber.i("Rejected user status change. Success: $it")
                    pendingChanges.remove(userStatus.response.serverIDHash)
                    onComplete(it)
                },{
                    it.printStackTrace()
                })
            }
        }

        /**
         * @inherit
         */
        override fun rejectUserChange(serverIDHash: String, onComplete: (Boolean) -> Unit) {
            // The pending entry is removed only on success. If the reject throws, the entry stays
            // and onComplete is not called.
            Single.just(serverIDHash).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map { userStatusApplier.rejectStatusChange(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                Timber.i("Rejected user status change. Success: $it")
                pendingChanges.remove(serverIDHash)
                onComplete(it)
            },{
                it.printStackTrace()
            })
        }

        /**
         * Handle processing the refreshed user status
         */
        private fun processRefreshedUser(userStatus: UserStatus, autoApplyUpdates : Boolean) {
            val refreshedUser = userStatus.response
            val user = SelrofenUser.getUserWithServerIDHash(refreshedUser.serverIDHash)

            if(!user.isSelf()){
                if(!refreshedUser.isActive){
                    Timber.w("User ${refreshedUser.serverIDHash} is no longer active")
                }else if(refreshedUser.hasKeyChanged) {
                    Timber.w("User ${refreshedUser.serverIDHash} has had their key changed")
                }
            }

            // The bot flag is only ever raised, never cleared, from a server response.
            if (user.isBot == false && refreshedUser.isBot == true) {
                user.setIsBot(refreshedUser.isBot)
            }

            // Bots are always unblocked here, whatever the server returned.
            if (user.isBot == true && user.isBlocked) {
                    user.setBlocked(false)
            }


            // A change counts as needing approval if the key changed, the account is inactive, or
            // the network ID differs from the locally stored one.
            val needsApproval = refreshedUser.hasKeyChanged || !refreshedUser.isActive || refreshedUser.networkID != user.networkID

            Timber.i("Processing updates for user ${refreshedUser.serverIDHash}. needsApproval: $needsApproval, hasPendingChanges: ${userStatusApplier.hasPendingChanges(userStatus)}")
            // Changes are held for the user to approve only when autoApplyUpdates is off and the
            // user is neither this account nor a bot. Everything else is applied at once.
            if (!autoApplyUpdates && needsApproval && !user.isSelf() && !user.isBot) {
                pendingChanges[refreshedUser.serverIDHash] = userStatus
                Timber.i("Status change for user ${refreshedUser.serverIDHash} is pending approval")
            } else {
                // Apply user without approval
                if (userStatusApplier.applyStatusChange(userStatus)) {
                    Timber.i("Auto applied user status change for ${user.serverIdHash}")
                }
            }
        }

        private fun refreshNonFederatedInactiveUsersIfNecessary(usersBeingRefreshed:List<SelrofenUserInterface>, response:RefreshUserStatusResponse){
            val inactiveNonFederatedUserIDs = response.userStatusResponses.filter {
                it.isNonFederated && !it.isActive
            }.map{
                it.serverIDHash
            }

            if(inactiveNonFederatedUserIDs.isEmpty()){
                return
            }

            // The refresh returned non-federated users who are no longer active
            Timber.i("Refreshing non-federated inactive users using the validator")
            // Refresh the user using the validator
            val potentialInvalidNonFederatedUsers = usersBeingRefreshed.filter { inactiveNonFederatedUserIDs.contains(it.serverIdHash) }
            try {
                // Validator failures are logged and swallowed, so the caller goes on to the second
                // refresh regardless.
                SelrofenUserValidator.refreshUsers(potentialInvalidNonFederatedUsers)
            } catch (e:Exception){
                Timber.e("Validator refresh failed")
                e.logNetworkError()
            }
        }
    }
}
