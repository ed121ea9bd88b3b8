/*
 * Tracks typing-style activity of users in conversations and sends the local user's own activity
 * pings. Events from the subscription manager update a map of per-convo indicators. A 500 ms timer
 * resends pings and expires stale indicators. Successfully downloaded text or file-share messages
 * clear their sender's indicator. Listener and focus changes ask for a debounced refresh, which
 * starts the timer, subscribes the focused convo, or unsubscribes everything. Listeners receive a
 * convo-level active flag, or a per-user activity type where null means cleared.
 */
package com.selrofen.activity

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.networking.subscription.SubscriptionChangeEvent
import com.selrofen.networking.subscription.SubscriptionConfigurationEvent
import com.selrofen.networking.subscription.SwitchboardSubscriptionEvent
import com.selrofen.networking.subscription.UserActivityEvent
import com.selrofen.networking.subscription.UserActivityFeatureConfig
import com.selrofen.networking.subscription.UserActivitySubscriptionManager
import com.selrofen.util.ConvoRepositoryCallback
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.update
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Feature queries are delegated to userActivityFeatureManager. The instance registers itself with
 * the message download manager during construction, so it receives message events for its whole
 * lifetime.
 */
class SelrofenUserActivityManager(
        private val clock: SelrofenAppClock,
        private val userActivitySubscriptionManager: UserActivitySubscriptionManager,
        private val convoRepository: ConvoRepository,
        private val userActivityFeatureManager: UserActivityFeatureManager,
        messageDownloadManager: MessageDownloadManager
) : UserActivityManager, UserActivityFeatureManager by userActivityFeatureManager,
        MessageDownloadManager.MessageEventListener {

    /**
     * The focused convo is the only one the refresh pass subscribes on its own; every other entry
     * comes from updateConvoSubscriptions.
     */
    private var focusedConvoID: String? = null

    /**
     * Keeping track of the type of message we sent in ping.
     */
    private var lastSentIndicator: UserActivityType? = null

    /**
     * Time in millis.
     */
    private var lastSentTime: Long = 0

    /**
     * Time in millis.
     */
    private var userActivityExpirationTime: Long = 0

    /**
     * This to keep track of where are we sending ping to.
     */
    private var lastSentVGroupId: String? = null

    /**
     * Default configuration used until a configuration event replaces it. When pings are resent,
     * its refresh interval is floored at MIN_USER_ACTIVITY_REFRESH_INTERVAL_MS.
     */
    private var subscriptionConfig: SubscriptionConfigurationEvent = SubscriptionConfigurationEvent(20, USER_ACTIVITY_EXPIRATION_MS.toLong())

    /**
     * Added to the repository whenever a refresh runs with a focused convo, and removed when
     * everything is unsubscribed. A null convo, or a change to a convo that is not subscribed,
     * asks for another refresh.
     */
    private val convoRepositoryCallback = ConvoRepositoryCallback {
        refreshIfConvoActive(it)
    }

    /**
     * The emitted value is ignored; only the timing of the signals matters.
     */
    private val refreshSubject = PublishProcessor.create<Boolean>()

    /**
     * Keyed by vGroupID. Entries come from subscription-change and activity events and are removed
     * by the timer pass once the convo has no live indicators or is no longer subscribed.
     */
    private val subscribedConvos = ConcurrentHashMap<String, ConvoActivityIndicator>()
    private val convoActivityListeners = CopyOnWriteArraySet<ConvoActivityListener>()
    /**
     * An entry is dropped when its listener set empties, so an empty map means no per-user
     * listeners at all, which the refresh pass relies on.
     */
    private val userActivityListeners = HashMap<String, CopyOnWriteArraySet<UserActivityListener>>()
    /**
     * Null or disposed means the timer is not running; the refresh pass restarts it in either
     * case.
     */
    private var activityTimer: Disposable? = null

    init {
        Timber.i("Initializing User Activity Manager")
        // Only the three handled event kinds have an effect; any other event is logged and
        // dropped.
        userActivitySubscriptionManager.activityEvents.subscribeOn(Schedulers.computation())
                .subscribe {
                    Timber.d("Received subscription event: $it")

                    when (it) {
                        is SubscriptionConfigurationEvent -> processSubscriptionConfigurationEvent(it)
                        is SubscriptionChangeEvent -> processSubscriptionChangeEvent(it)
                        is UserActivityEvent -> processUserActivityEvent(it)
                    }
                }

        // A burst of listener or focus changes within 500 ms produces a single
        // refreshSubscriptionsInternal call. onBackpressureLatest keeps only the newest pending
        // signal.
        refreshSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .subscribe { refreshSubscriptionsInternal() }

        messageDownloadManager.registerMessageEventListener(this)
    }

    override fun setFocusedConvo(vGroupID: String) {
        // Refocusing the same convo is ignored, so no refresh is requested.
        if (focusedConvoID == vGroupID) {
            return
        }

        focusedConvoID = vGroupID

        refreshSubscriptions()
    }

    override fun clearFocusedConvo() {
        focusedConvoID = null

        refreshSubscriptions()
    }

    override fun updateConvoSubscriptions(subscribes: List<String>, unsubscribes: List<String>) {
        // Unsubscribes are sent before subscribes, and an empty list produces no call to the
        // subscription manager.
        if (unsubscribes.isNotEmpty()) userActivitySubscriptionManager.unsubscribeUserActivity(unsubscribes)
        if (subscribes.isNotEmpty()) userActivitySubscriptionManager.subscribeUserActivity(subscribes)
    }

    override fun addConvoActivityListener(listener: ConvoActivityListener) {
        convoActivityListeners.add(listener)

        refreshSubscriptions()
    }

    override fun removeConvoActivityListener(listener: ConvoActivityListener) {
        convoActivityListeners.remove(listener)

        refreshSubscriptions()
    }

    override fun addUserActivityListener(vGroupID: String, listener: UserActivityListener) {
        // The set is created on first use for a convo and removed again by
        // removeUserActivityListener when it empties.
        val listenerList = userActivityListeners[vGroupID]
                ?: CopyOnWriteArraySet<UserActivityListener>().also {
                    userActivityListeners[vGroupID] = it
                }
        listenerList.add(listener)

        refreshSubscriptions()
    }

    override fun removeUserActivityListener(vGroupID: String, listener: UserActivityListener) {
        userActivityListeners[vGroupID]?.let {
            it.remove(listener)
            if (it.isEmpty()) userActivityListeners.remove(vGroupID)
        }

        refreshSubscriptions()
    }

    override fun isConvoActive(vGroupID: String): Boolean {
        // True only while the convo's latest indicator has not expired. An unknown convo gives
        // false.
        return subscribedConvos[vGroupID]?.let { it.lastIndicatorExpireTime > clock.millis } ?: false
    }

    override fun getUserActivity(vGroupID: String, userID: String): UserActivityType? {
        return subscribedConvos[vGroupID]?.let {
            // Returns null for an unknown convo, an unknown user, or an indicator whose expireTime
            // has passed, even if the timer has not removed it yet.
            it.users.firstOrNull { activity -> activity.userID == userID && activity.expireTime > clock.millis }?.type
        }
    }

    override fun sendUserActivity(vGroupID: String, type: UserActivityType) {
        // With the typing indicator disabled globally, nothing is sent and no tracking state
        // changes.
        if(!SelrofenCore.enableTypingIndicator) {
            return
        }

        val convo = convoRepository.get(vGroupID) ?: run {
            Timber.e("Convo does not exist, unable to send activity update")
            return
        }

        // The ping is skipped, with no state change, when the convo cannot be subscribed.
        if(!userActivitySubscriptionManager.canSubscribe(convo.vGroupID)) {
            Timber.d("Ignoring ping since we can't subscribe to the convo")
            return
        }

        // Each call extends the sending window to USER_ACTIVITY_EXPIRATION_MS from now.
        userActivityExpirationTime = clock.millis + USER_ACTIVITY_EXPIRATION_MS

        // Send immediately if there is change in activity or vGroupId.
        if (lastSentIndicator != type || lastSentVGroupId != vGroupID) {
            // Resetting clears the previous convo's tracking; the ping that follows records the
            // new type, convo and send time.
            clearCurrentIndicators()
            sendTypingIndicatorMessagePing(vGroupID, type)
            return
        }

        // With the same type and convo, a ping is only resent once the refresh interval has
        // elapsed since the last one.
        sendTypingIndicatorPingIfNeeded(clock.currentTime)
    }

    /**
     * Reset tracking for typing or composing indicators.
     */
    private fun clearCurrentIndicators() {
        lastSentIndicator = null
        lastSentTime = 0
        lastSentVGroupId = null
        userActivityExpirationTime = 0
    }

    private fun processSubscriptionConfigurationEvent(it: SubscriptionConfigurationEvent) {
        subscriptionConfig = it
    }

    /**
     * A subscribe installs a fresh, empty indicator, replacing any existing one. An unsubscribe
     * notifies listeners only if the convo had activity, but leaves the entry in place for the
     * timer pass to drop because it is no longer subscribed.
     */
    private fun processSubscriptionChangeEvent(event: SubscriptionChangeEvent) {
        if (event.subscribed) {
            val roomType = SelrofenConvo.getRoomTypeForVGroupID(event.vGroupID)
            subscribedConvos[event.vGroupID] = ConvoActivityIndicator(event.vGroupID, roomType)
        } else {
            subscribedConvos[event.vGroupID]?.let { activity ->
                if(activity.hasActivity()) {
                    activity.users.forEach {
                        // Each user with an indicator is reported to that convo's listeners as
                        // cleared, with a null type.
                        userActivityListeners[event.vGroupID]?.forEach { listener -> listener.onUserActivityChanged(it.userID, null) }
                    }
                    convoActivityListeners.forEach { it.onConvoActivityChanged(event.vGroupID, false) }
                }
            }
        }
    }

    private fun processUserActivityEvent(event: UserActivityEvent) {
        // Events for convos missing from the repository are dropped.
        val convo = convoRepository.get(event.vGroupID) ?: return

        val activityIndicator = UserActivityIndicator(event.userID, event.type, event.timestamp, event.expiration)

        subscribedConvos.update(convo.vGroupID, ConvoActivityIndicator(convo.vGroupID, convo.roomType)) {
            // The user's earlier indicator is filtered out before adding the new one, so the set
            // holds at most one indicator per user. The new one also becomes the convo's latest.
            val users = it.users.filter { activity -> activity.userID != event.userID }.toMutableSet()
            users.add(activityIndicator)

            it.copy(users = users, lastUserTypingIndicator = activityIndicator)
        }

        // Convo listeners are told the convo is active on every activity event, even when the
        // user's type is unchanged.
        convoActivityListeners.forEach { it.onConvoActivityChanged(convo.vGroupID, true) }
        userActivityListeners[convo.vGroupID]?.forEach { listener -> listener.onUserActivityChanged(event.userID, event.type) }
    }

    /**
     * Clears one user's indicator in a convo. That convo's per-user listeners are told the user is
     * cleared even if no indicator was stored.
     */
    private fun removeUserActivityIndicator(groupID: String, userID: String) {
        val convo = convoRepository.get(groupID) ?: return

        subscribedConvos.update(convo.vGroupID, ConvoActivityIndicator(convo.vGroupID, convo.roomType)) {
            val users = it.users.filter { activity -> activity.userID != userID }.toMutableSet()

            // When the sender of the latest indicator is removed, the remaining indicator with the
            // furthest expiration takes its place.
            val typingIndicator = if (it.lastUserTypingIndicator?.userID == userID) {
                users.maxByOrNull { activity -> activity.expireTime }
            } else {
                it.lastUserTypingIndicator
            }

            val lastActivityUpdate = it.copy(users = users, lastUserTypingIndicator = typingIndicator)

            // Convo listeners hear about the change only when the latest indicator moves to
            // another user or to none; removing a non-latest user stays silent at the convo level.
            if (typingIndicator != it.lastUserTypingIndicator) {
                convoActivityListeners.forEach { it.onConvoActivityChanged(convo.vGroupID, isConvoActive(groupID)) }
            }

            lastActivityUpdate
        }

        userActivityListeners[convo.vGroupID]?.forEach { listener -> listener.onUserActivityChanged(userID, null) }
    }

    /**
     * While running, this interval drives both periodic ping resends and the expiry of received
     * indicators; no timer runs while the typing indicator is globally disabled.
     */
    private fun startTimer() {
        if(!SelrofenCore.enableTypingIndicator) {
            return
        }

        activityTimer = Observable.interval(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { Timber.i("Starting user activity interval") }
                .subscribe {
                    val currentTime = clock.millis

                    sendTypingIndicatorPingIfNeeded(currentTime)

                    // Remove inactive typing indicators.
                    removeInactiveTypingIndicators(currentTime)
                }
    }

    /**
     * Called only when every subscription is dropped; the next refresh that gets past the
     * unsubscribe check restarts the timer.
     */
    private fun stopTimer() {
        activityTimer?.dispose()
        activityTimer = null
    }

    private fun refreshSubscriptions() {
        if(!SelrofenCore.enableTypingIndicator) {
            return
        }

        // Calls only queue a signal; the work runs after the debounce in
        // refreshSubscriptionsInternal.
        refreshSubject.onNext(true)
    }

    private fun refreshSubscriptionsInternal() {
        // Early out if no one cares.
        if (this.convoActivityListeners.isEmpty() && this.userActivityListeners.isEmpty() && this.subscribedConvos.isEmpty()) {
            return
        }

        // No longer care about the event, unsubscribe.
        if(!isUserActivityIndicatorsEnabled() && !subscribedConvos.isEmpty() || !this.subscribedConvos.isEmpty() && this.convoActivityListeners.isEmpty() && this.userActivityListeners.isEmpty()) {
            Timber.i("Unsubscribing from all user activity")
            stopTimer()
            convoRepository.removeEventListener(convoRepositoryCallback)
            if(userActivitySubscriptionManager.isSubscribed()) {
                userActivitySubscriptionManager.unsubscribeUserActivity()
            }
            return
        }

        // The check is true both when the timer is null and when it has been disposed.
        if(this.activityTimer?.isDisposed != false) {
            startTimer()
        }

        // The focused convo (the one on screen) is subscribed while it can be; a repository change
        // of a convo not subscribed refreshes again.
        focusedConvoID?.let { vGroupID ->
            convoRepository.addEventListener(convoRepositoryCallback)
            if (!userActivitySubscriptionManager.isSubscribed(vGroupID) && userActivitySubscriptionManager.canSubscribe(vGroupID)) {
                userActivitySubscriptionManager.subscribeUserActivity(listOf(vGroupID))
            }
        }
    }

    /**
     * Each tracked convo is dropped whole if unsubscribed or its latest indicator expired;
     * otherwise its expired users are split out. A subscribed convo with no indicators at all also
     * ends up inactive. Example: users A expiring at 1000 and B at 3000, with currentTime 2000 and
     * the convo not expired as a whole, keep B, and A's listeners get null.
     */
    private fun removeInactiveTypingIndicators(currentTime: Long) {
        val inactiveConvos = HashSet<String>()
        val inactiveUsers = HashMap<String, List<String>>()

        val updateConvos = HashMap<String, Set<UserActivityIndicator>>()

        for ((key, convo) in subscribedConvos) {
            // Drop convos we are no longer subscribed to.
            if(!userActivitySubscriptionManager.isSubscribed(key)) {
                Timber.d("Convo no longer subscribe: ${key}")
                inactiveConvos.add(key)
                inactiveUsers[key] = convo.users.map { it.userID }
                continue
            }

            // Whole convo activity has expired.
            if(convo.hasActivity() && convo.lastIndicatorExpireTime < currentTime) {
                Timber.d("Convo expire time: ${convo.lastIndicatorExpireTime}")
                Timber.d("Convo current time: $currentTime")
                Timber.d("Convo diff time: ${currentTime - convo.lastIndicatorExpireTime}")
                inactiveConvos.add(key)
                inactiveUsers[key] = convo.users.map { it.userID }
                continue
            }

            val currentActiveUsers = HashSet<UserActivityIndicator>()
            val currentInactiveUsers = ArrayList<String>()

            convo.users.forEach {
                if(it.expireTime < currentTime) {
                    currentInactiveUsers.add(it.userID)
                } else {
                    currentActiveUsers.add(it)
                }
            }

            inactiveUsers[key] = currentInactiveUsers

            if(currentActiveUsers.isEmpty()) {
                inactiveConvos.add(key)
            } else {
                updateConvos[convo.vGroupID] = currentActiveUsers
            }
        }

        // Surviving users are written back before the inactive convos are removed.
        updateConvos.forEach { (convoID, users) ->
            subscribedConvos.update(convoID) { it.copy(users = users) }
        }

        if (inactiveConvos.isNotEmpty()) {
            Timber.d("Total convo becoming inactive: ${inactiveConvos.size}")
        }

        // Each inactive convo loses its entry, and convo listeners are told it is no longer
        // active.
        inactiveConvos.forEach { vGroupID ->
            subscribedConvos.remove(vGroupID)
            convoActivityListeners.forEach { it.onConvoActivityChanged(vGroupID, false) }
        }

        // Per-user listeners get a null type for each user that went inactive, including every
        // user of a dropped convo.
        for ((groupID, userIDs) in inactiveUsers) {
            if (userIDs.isNotEmpty()) {
                Timber.d("Total users in convo[$groupID] becoming inactive: ${userIDs.size}")

                subscribedConvos.update(groupID) { it.copy(users = it.users.filter { user -> !userIDs.contains(user.userID) }.toSet()) }
                userActivityListeners[groupID]?.let { listeners ->
                    listeners.forEach {
                        userIDs.forEach { user ->
                            it.onUserActivityChanged(user, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Resends the last ping while the sending window lasts. Example: with a configured interval of
     * 800 the 1000 ms floor applies, so with lastSentTime 5000 a currentTime of 5900 sends nothing
     * and 6000 sends. Once the window lapses, tracking is reset, which stops further resends.
     */
    private fun sendTypingIndicatorPingIfNeeded(currentTime: Long) {
        // Check if possible to send a ping.
        val vGroupId = lastSentVGroupId ?: return
        val type = lastSentIndicator ?: return

        if(userActivityExpirationTime <= currentTime) {
            clearCurrentIndicators()
            return
        }

        val diffTime = currentTime - lastSentTime
        if (diffTime > 0 && diffTime >= max(subscriptionConfig.userActivityRefreshIntervalMs, MIN_USER_ACTIVITY_REFRESH_INTERVAL_MS)) {
            sendTypingIndicatorMessagePing(vGroupId, type)
        }
    }

    /**
     * Records what was sent and when; both the resend check and sendUserActivity compare against
     * these values.
     */
    private fun sendTypingIndicatorMessagePing(vGroupID: String, type: UserActivityType) {
        lastSentIndicator = type
        lastSentVGroupId = vGroupID
        lastSentTime = clock.millis
        userActivitySubscriptionManager.sendUserActivityPing(vGroupID, type)
    }

    private fun refreshIfConvoActive(convo: SelrofenConvoInterface?) {
        // Despite its name, this refreshes when the convo is null or not yet subscribed, so a
        // focused convo that becomes subscribable gets picked up.
        if(convo == null || !userActivitySubscriptionManager.isSubscribed(convo.vGroupID)) {
            refreshSubscriptions()
        }
    }

    override fun onMessageEvent(event: MessageDownloadManager.Event) {
        // Only successful downloads count. A text or file-share message from a user clears that
        // user's activity indicator in its convo; other message types are ignored.
        if(event.success) {
            // Check message type.
            when (event.message.messageType) {
                SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE,
                SelrofenMsgType.SELROFEN_MSGTYPE_TXT -> {
                    val vGroupId = event.message.vGroupId
                    val senderId = event.message.sender.serverIdHash

                    removeUserActivityIndicator(vGroupId, senderId)
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Floor for the ping resend interval, in milliseconds.
         */
        private const val MIN_USER_ACTIVITY_REFRESH_INTERVAL_MS = 1000L
        /**
         * Length in milliseconds of the sending window each sendUserActivity call sets; it also
         * seeds the default configuration.
         */
        private const val USER_ACTIVITY_EXPIRATION_MS = 2500
    }

}
