/*
 * Keeps track of which conversations this client has asked the switchboard to stream typing
 * indicators for. It sends subscribe, unsubscribe and outgoing typing ping messages, and turns
 * received indicators and subscription responses into events on one Flowable. State is held in two
 * sets. pendingConvos holds convos that were requested but not yet answered, and subscribedConvos
 * holds confirmed ones; the two together are capped at 20. Two switchboard streams, attached in
 * init, change that state: received messages and echoes of sent subscribe messages. A LOGON
 * message or a feature change clears both sets and resubscribes every tracked convo.
 */
package com.selrofen.networking.subscription

import com.lanbetro.SelrofenCore
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.UserSource
import com.selrofen.activity.UserActivityFeatureListener
import com.selrofen.activity.UserActivityFeatureManager
import com.selrofen.activity.UserActivityType
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.ContentCase
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SourceToDomain
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SubscribeConversation
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SubscribeConversation.SubscribeAction
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SubscribeConversationResp.SubscribeResponseCode
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.TypingIndicatorMessage
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.TypingIndicatorSubscribeMessage
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.TypingIndicatorSubscribeResponse
import com.selrofen.util.SelrofenAppClock
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.min
import timber.log.Timber

/**
 * Registers itself as a feature listener at the end of init, so onFeatureChanged can fire as soon
 * as construction finishes. usernameHash is stamped as the uname of every outgoing typing ping.
 */
class SelrofenUserActivitySubscriptionManager(private val clock: SelrofenAppClock,
                                           private val usernameHash: String,
                                           private val switchboard: SwitchboardConnection,
                                           private val convoRepository: ConvoRepository,
                                           private val userActivityFeatureManager: UserActivityFeatureManager) : UserActivitySubscriptionManager, UserActivityFeatureListener {

    companion object {
        /**
         * The cap counts pending and subscribed convos together. It is enforced in
         * hasReachedMaxSubscriptions and performSubscribeAction, and it is reported to subscribers
         * in the configuration event.
         */
        private const val MAX_SUBSCRIBED_CONVOS = 20
        // If there is no expiration field for a typing indicator message, it will be implicitly expired in this many milliseconds
        private const val TI_IMPLICIT_EXPIRATION_MS = 2500
        /**
         * Only these content cases reach the dispatch in init. TYPING_INDICATOR and SUBSCRIBE_RESP
         * feed events, and LOGON triggers a full resubscribe.
         */
        private val SUBSCRIBED_SWITCHBOARD_RECV_MESSAGES = listOf(ContentCase.TYPING_INDICATOR,
                                                                  ContentCase.SUBSCRIBE_RESP,
                                                                  ContentCase.LOGON)
        /**
         * Only outgoing subscribe messages are observed, so local state changes after the packet
         * is handed to the switchboard.
         */
        private val SUBSCRIBED_SWITCHBOARD_SENT_MESSAGES = listOf(ContentCase.TYPING_INDICATOR_SUBSCRIBE)
    }

    /**
     * Concurrent sets are used because they are written from the io-scheduler stream callbacks as
     * well as from the public methods. A convo moves out of pendingConvos when any response for it
     * arrives, or when an unsubscribe for it is sent.
     */
    private val pendingConvos = CopyOnWriteArraySet<String>()
    private val subscribedConvos = CopyOnWriteArraySet<String>()
    /**
     * Not a replaying processor: subscribers only get events emitted after they attach.
     */
    private val userActivityEventsPublisher = PublishProcessor.create<SwitchboardSubscriptionEvent>()

    init {
        switchboard.rxDelegate.messageEvents()
            .subscribeOn(Schedulers.io())
            .filter { SUBSCRIBED_SWITCHBOARD_RECV_MESSAGES.contains(it.message.contentCase) }
            .subscribe {
                // The filter above already limits the content case, so the else branch only logs.
                when (it.message.contentCase) {
                    ContentCase.TYPING_INDICATOR -> processReceivedTypingIndicatorMessage(it.message.typingIndicator)
                    ContentCase.SUBSCRIBE_RESP -> processReceivedTypingIndicatorSubscribeResponse(it.message.subscribeResp)
                    // A logon resends subscription requests for everything currently tracked,
                    // pending or confirmed.
                    ContentCase.LOGON -> refreshAllSubscriptions()
                    else -> Timber.e("Received incorrect Switchboard receive event in Subscription Manager")
                }
            }
        switchboard.rxDelegate.sendEvents()
            .subscribeOn(Schedulers.io())
            .filter { SUBSCRIBED_SWITCHBOARD_SENT_MESSAGES.contains(it.first.contentCase) }
            .subscribe {
                // it.first is the sent SwitchboardMessage; only subscribe messages pass the
                // filter.
                if (it.first.contentCase == ContentCase.TYPING_INDICATOR_SUBSCRIBE) {
                    processSentTypingIndicatorSubscribeMessage(it.first.typingIndicatorSubscribe)
                } else {
                    Timber.e("Received incorrect Switchboard send event in Subscription Manager")
                }
            }
        // Register to receive when a feature change occurs
        userActivityFeatureManager.registerFeatureListener(this)
    }

    /**
     * Each time a subscriber attaches, pushes a SubscriptionConfigurationEvent into the processor.
     * It carries the cap (20) and the refreshTimeMs read from the feature config at that moment.
     */
    override val activityEvents: Flowable<SwitchboardSubscriptionEvent> = userActivityEventsPublisher.doOnSubscribe {
        userActivityEventsPublisher.onNext(SubscriptionConfigurationEvent(MAX_SUBSCRIBED_CONVOS, userActivityFeatureConfig.refreshTimeMs))
    }

    /**
     * Read from the feature manager on every access rather than cached, so config changes are seen
     * at once.
     */
    private val userActivityFeatureConfig: UserActivityFeatureConfig
        get() = userActivityFeatureManager.userActivityFeatureConfig

    // Refresh if features have changed
    override fun onFeatureChanged(updatedFeatureConfig: UserActivityFeatureConfig) {
        refreshAllSubscriptions()
    }

    /**
     * The sets must be cleared before resubscribing, because performSubscribeAction filters out
     * ids that are already tracked; otherwise nothing would be resent. Example: pending {a},
     * subscribed {b,c} gives convos [a,b,c]. Both sets are emptied, then all three are requested
     * again and become pending.
     */
    private fun refreshAllSubscriptions() {
        // Refresh subscriptions
        val convos = pendingConvos.toList() + subscribedConvos.toList()
        pendingConvos.clear()
        subscribedConvos.clear()
        subscribeUserActivity(convos)
    }

    private fun hasReachedMaxSubscriptions(): Boolean {
        // Pending requests take up slots, so 15 pending plus 5 subscribed already counts as full.
        return pendingConvos.size + subscribedConvos.size >= MAX_SUBSCRIBED_CONVOS
    }

    /**
     * A null id means "anything tracked at all". Pending convos count as subscribed in both
     * branches.
     */
    override fun isSubscribed(vGroupID: String?): Boolean {
        // If vGroupID is null, check if we have any outstanding subscriptions at all.  Otherwise, check to see if we have outstanding/subscribed to vGroupID
        return if (vGroupID == null) {
            pendingConvos.isNotEmpty() || subscribedConvos.isNotEmpty()
        } else {
            pendingConvos.contains(vGroupID) || subscribedConvos.contains(vGroupID)
        }
    }

    override fun canSubscribe(vGroupID: String?): Boolean {
        // Needs both the per-group feature flag and at least one free slot.
        return userActivityFeatureManager.isUserActivityIndicatorsEnabled(vGroupID) && !hasReachedMaxSubscriptions()
    }

    override fun subscribeUserActivity(vGroupIDs: List<String>): Boolean {
        return performSubscribeAction(vGroupIDs)
    }

    override fun unsubscribeUserActivity(vGroupIDs: List<String>?): Boolean {
        // A null or empty list becomes an unsubscribe-all message in toSubscriptionMessage.
        Timber.d("Unsubscribing from ${if (vGroupIDs.isNullOrEmpty()) "all convos" else vGroupIDs.joinToString(",")}")
        return performUnsubscribeAction(vGroupIDs)
    }

    override fun sendUserActivityPing(vGroupID: String, activity: UserActivityType): Boolean {
        // The global flag short-circuits before any repository lookup.
        if (!SelrofenCore.enableTypingIndicator) {
            return false
        }
        val convo = convoRepository.get(vGroupID)
        if (convo == null) {
            Timber.e("Unable to send activity ping, convo ${vGroupID} does not exist")
            return false
        }
        // Builds one SourceToDomain per participant. Source is left unset for UserSource.UNKNOWN,
        // and domain is left unset when null or blank.
        val groupSourceDomains = convo.getAllUsers().map {
            val source = it.user.userSource
            val domain = it.user.domain

            SourceToDomain.newBuilder().apply {
                if (source != UserSource.UNKNOWN) {
                    setSource(source.key)
                }
                if (!domain.isNullOrBlank()) {
                    setDomain(domain)
                }
            }.build()
        }
        if (groupSourceDomains.isEmpty()) {
            Timber.e("Trying to send a typing indicator in an empty conversation")
            return false
        }
        // toProto is called in the scope of UserActivityType; an activity that maps to UNKNOWN is
        // refused below.
        val typingIndicatorActivity = UserActivityType.run { activity.toProto() }
        if (typingIndicatorActivity == TypingIndicatorMessage.UserActivity.UNKNOWN) {
            Timber.e("Trying to send an unknown typing indicator activity type: ${typingIndicatorActivity.name}")
            return false
        }
        Timber.d("Sending user activity ping to $vGroupID")
        // The timestamp from the local clock is what receivers use for implicit expiry when no
        // expiration is set.
        val message = TypingIndicatorMessage.newBuilder()
            .setGroupId(vGroupID)
            .setUname(usernameHash)
            .setTimestamp(clock.millis)
            .setActivity(typingIndicatorActivity)
            .addAllGroupSourceDomain(groupSourceDomains)
            .build()

        // Pings use cachePacket = false, while subscription messages use true.
        return sendTypingIndicatorMessage(message)
    }

    /**
     * Checks run in this order: free slots, then new ids, then feature flags. Example: 5 pending,
     * 10 subscribed and 8 new ids gives availableSlots 5 and numSlots 5, so only the first 5 new
     * ids are sent. If the sets are already full, the method returns false even when every id is
     * already tracked.
     */
    private fun performSubscribeAction(vGroupIDs: List<String>): Boolean {
        val convos = pendingConvos.toSet()
        val subscribed = subscribedConvos.toSet()
        // Filter out pending/subscribed convos
        val subscribeList = vGroupIDs.filter { convo -> convos.contains(convo).not() && subscribed.contains(convo).not() }
        val availableSlots = MAX_SUBSCRIBED_CONVOS - (convos.size + subscribed.size)
        val numSlots = min(subscribeList.size, availableSlots)
        if (availableSlots <= 0) {
            Timber.i("Max subscriptions exceeded MAX: $MAX_SUBSCRIBED_CONVOS Pending: ${pendingConvos.size}, Subscribed: ${subscribedConvos.size}")
            return false
        }
        if (subscribeList.isEmpty()) {
            Timber.i("Already subscribed to all groupIds")
            return false
        }
        // Constrain list if it exceeds supported max subscriptions
        val convoSubscribeList = subscribeList.subList(0, numSlots)

        val config = userActivityFeatureConfig
        // The request is dropped only when both rooms and direct messages are disabled.
        if (!config.roomsEnabled && !config.directMessagesEnabled) {
            Timber.d("Not sending subscriptions as feature is disabled")
            return false
        }
        Timber.d("Subscribing to ${vGroupIDs.joinToString(",")}")
        val subscribeMessage = convoSubscribeList.toSubscriptionMessage(SubscribeAction.SUBSCRIBE_REQUEST)
        // The trimmed list is recorded as pending whether or not the send succeeded; the send
        // result is what gets returned.
        val subscribeSuccess = sendTypingIndicatorSubscribeMessage(subscribeMessage)
        // Track the requested convos as pending until a response arrives
        pendingConvos.addAll(convoSubscribeList)
        return subscribeSuccess
    }

    private fun performUnsubscribeAction(vGroupIDs: List<String>?): Boolean {
        // Nothing is removed here; local state changes when the send echo reaches
        // processSentTypingIndicatorSubscribeMessage.
        val unsubscribeMessage = vGroupIDs.toSubscriptionMessage(SubscribeAction.UNSUBSCRIBE_REQUEST)
        return sendTypingIndicatorSubscribeMessage(unsubscribeMessage)
    }

    /**
     * For subscribe, the list is added as is. For unsubscribe, a null or empty list sets
     * unsubscribeAll instead of listing ids.
     */
    private fun List<String>?.toSubscriptionMessage(action: SubscribeAction): TypingIndicatorSubscribeMessage {
        val subscribeConversations = this?.map { groupId -> SubscribeConversation.newBuilder()
            .setGroupId(groupId)
            .setAction(action)
            .build() }

        val indicatorSubscribeMessageBuilder = TypingIndicatorSubscribeMessage.newBuilder()
        if (action == SubscribeAction.UNSUBSCRIBE_REQUEST) {
            // We can set unsubscribe all if no groupIDs were provided, otherwise add all the individual ones
            if (subscribeConversations.isNullOrEmpty()) {
                indicatorSubscribeMessageBuilder.setUnsubscribeAll(true)
            } else {
                indicatorSubscribeMessageBuilder.addAllSubscriptionData(subscribeConversations)
            }
        } else {
            indicatorSubscribeMessageBuilder.addAllSubscriptionData(subscribeConversations)
        }
        return indicatorSubscribeMessageBuilder.build()
    }

    private fun sendTypingIndicatorSubscribeMessage(message: TypingIndicatorSubscribeMessage): Boolean {
        val switchboardMessage = SwitchboardMessage.newBuilder().setTypingIndicatorSubscribe(message).build()
        // The result only says whether the switchboard accepted the packet, not whether the server
        // answered.
        val result = switchboard.sendPacket(switchboardMessage, cachePacket = true)
        if (result) {
            Timber.d("Successfully queued typing indicator subscription message")
        } else {
            Timber.e("Failed to queue typing indicator subscription message")
        }
        return result
    }

    private fun processReceivedTypingIndicatorMessage(message: TypingIndicatorMessage) {
        // Both uname and groupId must be present and non-blank. The nested checks only pick which
        // field to log.
        if (!message.hasUname() || message.uname.isNullOrBlank() || !message.hasGroupId() || message.groupId.isNullOrBlank()) {
            Timber.e("Dropping typing indicator message because it's missing required data")
            if (!message.hasUname() || message.uname.isNullOrBlank()) Timber.e("Missing uname")
            else if (!message.hasGroupId() || message.groupId.isNullOrBlank()) Timber.e("Missing vGroupID")
            return
        }

        // Messages for pending convos pass too, since isSubscribed counts pending ids.
        if (!isSubscribed(message.groupId)) {
            // drop packets for convos we're not subscribed to
            Timber.d("Dropping unsubscribed typing indicator message")
            return
        }

        // If there is no expiration field, we use an implicit expiration of TI_IMPLICIT_EXPIRATION_MS since the `timestamp` field
        if (!message.hasExpiration() && clock.millis - message.timestamp > TI_IMPLICIT_EXPIRATION_MS) {
            // Example: timestamp 10000 and clock 12600 gives an age of 2600, which is over 2500,
            // so the message is dropped; at clock 12500 it would pass.
            Timber.e("Dropping implicitly expired typing indicator message. Clock: ${clock.millis}, Timestamp: ${message.timestamp}")
            return
        }

        // If there is an expiration field, implicit expiration does not apply
        if (message.hasExpiration() && message.expiration <= clock.millis) {
            Timber.e("Dropping explicitly expired typing indicator message")
            return
        }

        // An activity that maps to UNKNOWN is dropped.
        val activityType = UserActivityType.fromProto(message.activity)
        if (activityType == UserActivityType.UNKNOWN) {
            Timber.e("Dropping unknown typing indicator message")
            return
        }

        // Defensive check, make sure the convo actually exists
        convoRepository.get(message.groupId) ?: run {
            Timber.e("Dropping typing indicator message for unknown convo: ${message.groupId}")
            return
        }

        Timber.i("Received typing indicator ${message.activity.name} for ${message.uname} in ${message.groupId}")
        // Without an explicit field, expiration is timestamp plus 2500; for example, 10000 becomes
        // 12500. An explicit expiration equal to the current clock was already dropped above,
        // because that check uses <=.
        val expiration = if (message.hasExpiration()) message.expiration else message.timestamp + TI_IMPLICIT_EXPIRATION_MS

        userActivityEventsPublisher.onNext(
            UserActivityEvent(
                message.groupId,
                message.uname,
                activityType,
                message.timestamp,
                expiration
            )
        )
    }

    /**
     * Each entry is handled on its own, and entries with a blank groupId are skipped. Every other
     * entry leaves pending first, whatever its code.
     */
    private fun processReceivedTypingIndicatorSubscribeResponse(response: TypingIndicatorSubscribeResponse) {
        Timber.i("Received ${response.subscriptionDataCount} typing indicator subscription responses")
        response.subscriptionDataList.forEach { subscription ->
            if (subscription.groupId.isNullOrBlank()) {
                Timber.e("Received typing indicator subscribe response with no vGroupID: ${subscription.code.name}")
                return@forEach
            }
            Timber.i("Processing typing indicator subscription response ${subscription.code} for ${subscription.groupId}")
            // Remove the convo from the pending list since we got a response
            pendingConvos.remove(subscription.groupId)
            // Success codes move the convo into subscribedConvos. Unsubscribe, denial and over-cap
            // codes remove it. Each of those emits a SubscriptionChangeEvent. Other codes only
            // log, which leaves the convo untracked.
            when (subscription.code) {
                SubscribeResponseCode.SUBSCRIBE_SUCCESS,
                SubscribeResponseCode.ALREADY_SUBSCRIBED -> {
                    subscribedConvos.add(subscription.groupId)
                    userActivityEventsPublisher.onNext(SubscriptionChangeEvent(subscription.groupId, true))
                }
                SubscribeResponseCode.UNSUBSCRIBE_SUCCESS -> {
                    subscribedConvos.remove(subscription.groupId)
                    userActivityEventsPublisher.onNext(SubscriptionChangeEvent(subscription.groupId, false))
                }
                SubscribeResponseCode.DENIED,
                SubscribeResponseCode.EXCEEDED_MAX_SUBSCRIPTIONS -> {
                    Timber.e("Could not subscribe to ${subscription.groupId}")
                    subscribedConvos.remove(subscription.groupId)
                    userActivityEventsPublisher.onNext(SubscriptionChangeEvent(subscription.groupId, false))
                }
                else -> Timber.e("Received server typing indicator subscribe error: ${subscription.groupId} -> ${subscription.code.name}")
            }
        }
    }

    /**
     * Runs on the echo of a sent subscribe message. Unsubscribes take effect locally when sent,
     * without waiting for a response. Subscribe requests only log, since performSubscribeAction
     * already added them as pending.
     */
    private fun processSentTypingIndicatorSubscribeMessage(message: TypingIndicatorSubscribeMessage) {
        Timber.i("Sent typing indicator subscription message")
        // unsubscribeAll drops every tracked convo, pending and confirmed.
        if (message.unsubscribeAll) {
            pendingConvos.clear()
            subscribedConvos.clear()
        } else {
            message.subscriptionDataList.forEach { subscription ->
                when (subscription.action) {
                    SubscribeAction.SUBSCRIBE_REQUEST -> Timber.d("Sent subscription request for ${subscription.groupId}")
                    SubscribeAction.UNSUBSCRIBE_REQUEST -> {
                        Timber.d("Unsubscribed to ${subscription.groupId}")
                        pendingConvos.remove(subscription.groupId)
                        subscribedConvos.remove(subscription.groupId)
                    }
                    else -> return@forEach
                }
            }
        }
    }

    /**
     * Wraps the ping in a SwitchboardMessage and returns whether the switchboard queued it.
     */
    private fun sendTypingIndicatorMessage(message: TypingIndicatorMessage): Boolean {
        val switchboardMessage = SwitchboardMessage.newBuilder().setTypingIndicator(message).build()
        val result = switchboard.sendPacket(switchboardMessage, cachePacket = false)
        if (result) {
            Timber.i("Successfully queued typing indicator message")
        } else {
            Timber.e("Failed to queue typing indicator message")
        }
        return result
    }
}
