/*
 * Keeps at most one conversation subscription per paired app package and pushes convo and message
 * updates to that app over its API connection. processRequest hands a subscribe or unsubscribe
 * request to processSubscriptionRequest, then replies with whether the package is now subscribed
 * and to which convo. activeSubscriptions is the shared state, keyed by package name. Each entry
 * holds the identifier of the subscribing request, which tags every later update, and the
 * background monitors started for its convo. processEvent routes session events to handlers that
 * walk all subscriptions and send matching updates, and a convo repository listener registered in
 * init feeds sendConvoUpdates.
 */
package com.selrofen.enterprise.api.modules

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.messaging.MessageDeleteEvent
import com.lanbetro.messaging.MessageDownloadManager
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.android.api.SelrofenAPIObjects
import com.selrofen.android.api.SelrofenAPIRequests
import com.selrofen.android.api.SelrofenAPIResponses
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.api.monitors.BackgroundTimer
import com.selrofen.enterprise.api.monitors.UserStatusRefresher
import com.selrofen.enterprise.api.monitors.SelrofenMessageExpirationHandler
import com.selrofen.enterprise.api.monitors.SelrofenMessageExpirationWatcher
import com.selrofen.enterprise.api.toSelrofenAPIConvo
import com.selrofen.enterprise.api.toSelrofenAPIMessage
import com.selrofen.session.Session
import com.selrofen.session.events.MessageUpdateEvent
import com.selrofen.session.events.UserUpdateEvent
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

class SubscriptionModule(apiContext: SelrofenAPIContext, session: Session) :
    SelrofenAPIModule(apiContext, session) {

    /**
     * One subscribing package. identifier is the identifier of the subscribe request and is set on
     * every pushed update for this package. An empty or blank convoID gets no monitors; any other
     * convoID gets an expiration watcher and a user status refresher.
     */
    private data class Subscription(
            val packageName: String,
            val identifier: String,
            val convoID: String,
            val monitors: List<BackgroundTimer> = emptyList()
    )

    /**
     * Keyed by package name, so a new subscribe from the same package replaces the old entry. The
     * concurrent map lets the update loops iterate while entries are added or removed, without
     * ConcurrentModificationException.
     */
    private val activeSubscriptions = ConcurrentHashMap<String, Subscription>()

    /**
     * This module only claims subscription requests.
     */
    override val requests = listOf(SelrofenAPIRequests.SelrofenAPIRequest.RequestCase.SUBSCRIPTIONREQUEST.name)

    /**
     * Class names of the events this module takes; each one has its own branch in processEvent's
     * when.
     */
    override val events = listOf(
            MessageDownloadManager.Event::class.java.name,
            UploadMessageService.Event::class.java.name,
            MessageUpdateEvent::class.java.name,
            MessageDeleteEvent::class.java.name,
            UserUpdateEvent::class.java.name,
            SelrofenConfig.Event::class.java.name
    )

    init {
        /**
         * Registered once at construction. Every convo change reported by the repository is pushed
         * through sendConvoUpdates to the matching subscribers.
         */
        session.convoRepository.addEventListener(ConvoUpdateListener { sendConvoUpdates(it) })
    }

    override suspend fun processRequest(
        app: SelrofenAPIConnection,
        request: SelrofenAPIRequests.SelrofenAPIRequest
    ): SelrofenAPIObjects.APIError? {
        // A request routed here without a subscription payload gets an error and no response.
        if (!request.hasSubscriptionRequest())
            return SelrofenAPIObjects.APIError.INTERNAL_ERROR

        val subscriptionRequest = request.subscriptionRequest
        Timber.i("Processing subscription update for ${app.appInfo.packageName}")
        // Any validation error returns before a response is built, so a rejected request gets no
        // SubscriptionResponse.
        val error = processSubscriptionRequest(app, request.identifier, subscriptionRequest)
        if (error != null) return error

        Timber.i("Sending subscription update response to ${app.appInfo.packageName}")
        // The reply reports the state after processing, not the request. For example,
        // unsubscribing from convo "b" while subscribed to "a" leaves "a" active, and the reply
        // says subscribed with convoID "a".
        val activeSubscription = activeSubscriptions[app.appInfo.packageName]
        val activeSubscriptionConvoID = activeSubscription?.convoID

        val response = SelrofenAPIResponses.SubscriptionResponse.newBuilder()
                .also {
                    // An empty convoID is still non-null, so an all-convo subscription is reported
                    // as subscribed with that empty ID.
                    if (activeSubscriptionConvoID != null) {
                        it.subscribed = true
                        it.convoID = activeSubscriptionConvoID
                    } else {
                        it.subscribed = false
                    }
                }
                .build()

        // The response carries the request's identifier so the app can match it to its request.
        val wrapper = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                .setIdentifier(request.identifier)
                .setSubscriptionResponse(response)
                .build()

        apiContext.sendResponse(app, wrapper)
        return null
    }

    /**
     * Applies a subscribe or unsubscribe for the calling package and returns null on success. A
     * subscribe always replaces the package's current subscription. An unsubscribe only takes
     * effect when its convoID equals the active one.
     */
    private fun processSubscriptionRequest(
        app: SelrofenAPIConnection,
        identifier: String,
        request: SelrofenAPIRequests.SubscriptionRequest
    ): SelrofenAPIObjects.APIError? {
        val packageName = app.appInfo.packageName

        // Check if convo ID is provided
        if (!request.hasConvoID()) {
            Timber.e("ConvoID is required")
            return SelrofenAPIObjects.APIError.INVALID_REQUEST
        }

        if (request.subscribe) {
            // If the empty string is NOT provided check if there is a valid ID
            if (request.convoID != "" && !session.convoRepository.contains(request.convoID)) {
                Timber.e("ConvoID is invalid")
                return SelrofenAPIObjects.APIError.INVALID_REQUEST
            }

            // Clean up existing subscription
            if (activeSubscriptions.containsKey(packageName)) {
                Timber.i("Removing existing subscription for convoID: ${request.convoID}")
                // The old monitors are stopped before the new ones start, so two sets of monitors
                // never run for the same package.
                activeSubscriptions.remove(packageName)?.monitors?.forEach { monitor ->
                    monitor.stop()
                }
            }

            Timber.i("Adding convo subscription for $packageName for convoID: ${request.convoID}")

            // Blank IDs get no monitors, because the expiration watcher and the status refresher
            // are both tied to one concrete convo.
            val subscription = if (request.convoID.isNullOrBlank()) {
                Subscription(packageName, identifier, request.convoID)
            } else {
                val messageExpirationWatcher = SelrofenMessageExpirationWatcher(
                    convoRepository = session.convoRepository,
                    convoID = request.convoID,
                    expirationHandler = SelrofenMessageExpirationHandler(SelrofenMessage::deleteExpiredMessages)
                )

                val userStatusRefresher = UserStatusRefresher(
                    context = session.context,
                    userStatusManager = session.userStatusManager,
                    convoRepository = session.convoRepository,
                    convoID = request.convoID
                )

                Subscription(
                        packageName,
                        identifier,
                        request.convoID,
                        listOf(messageExpirationWatcher, userStatusRefresher)
                )
            }

            // The entry is stored before its monitors start, so updates raised from then on
            // already see the new subscription.
            activeSubscriptions[packageName] = subscription
            subscription.monitors.forEach { monitor ->
                monitor.start()
            }

            // Clean up decrypted files
            session.fileManager.cleanupDecryptedFiles(immediate = true)
        } else {
            // A convoID that differs from the active one, or a package with no subscription, is
            // treated as success and nothing is removed.
            val existingSubscription = activeSubscriptions[packageName]
            if (existingSubscription != null && existingSubscription.convoID == request.convoID) {
                if (!removeSubscription(existingSubscription))
                    return SelrofenAPIObjects.APIError.INTERNAL_ERROR
            }
        }

        return null
    }

    // Can be called from outside the SubscriptionModule
    internal fun sendConvoUpdates(convo: SelrofenConvoInterface? = null) {
        // Any convo change lands here through the listener registered in init.
        Timber.d("Checking if we need to send any updates for ${convo?.vGroupID}")

        // Reads the application's active session rather than the module's session field. With no
        // active session, nothing is sent.
        val session = App.appContext.sessionManager.activeSession ?: return
        val callManager = session.callManager

        // Each subscription is checked on its own, so one package without a connection does not
        // block updates to the others.
        activeSubscriptions.forEach { (_, subscription) ->
            val subscriptionPackage = subscription.packageName
            val subscriptionID = subscription.identifier
            val subscriptionConvo = subscription.convoID

            // Skips only this subscription; the package's entry stays in the map.
            val connection = apiContext.connectionManager.getConnection(subscriptionPackage) ?: run {
                Timber.e("Paired app could not be found")
                return@forEach
            }

            // When convo is null (the default), the loop sends nothing.
            if (convo != null) {
                // An empty subscription convo matches every convo. For example, a change to convo
                // "x" goes to subscriptions for "" and "x", but not to one for "y".
                if (subscriptionConvo == "" || subscriptionConvo == convo.vGroupID) {
                    Timber.i("Sending convo update for $subscriptionConvo to $subscriptionPackage")

                    val response = SelrofenAPIResponses.ConvoUpdateResponse.newBuilder()
                            .setConvo(
                                    convo.toSelrofenAPIConvo(
                                            apiContext.context,
                                            session.appClock,
                                            callManager,
                                            session.fileManager
                                    )
                            )
                            .build()

                    val wrapper = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                            .setIdentifier(subscriptionID)
                            .setConvoUpdateResponse(response)
                            .build()

                    apiContext.sendResponse(connection, wrapper)
                }
            }
        }
    }

    /**
     * Returns the handler's result. Handlers return false when an event is ignored or filtered,
     * and unknown event types also give false.
     */
    override suspend fun processEvent(event: Any): Boolean {
        return when (event) {
            is MessageDownloadManager.Event -> processMessageDownloadEvent(event)
            is UploadMessageService.Event -> processMessageUploadEvent(event)
            is MessageUpdateEvent -> processMessageUpdateEvent(event)
            is MessageDeleteEvent -> processMessageDeleteEvent(event)
            is UserUpdateEvent -> processUserUpdateEvent(event)
            is SelrofenConfig.Event -> processSelrofenConfigEvent(event)
            else -> {
                Timber.e("Invalid event received: ${event.javaClass.name}")
                false
            }
        }
    }

    /**
     * Only a successful download with a non-null message produces an update.
     */
    private fun processMessageDownloadEvent(event: MessageDownloadManager.Event): Boolean {
        if (event.success) {
            val message = event.message
            if (message != null) return sendMessageUpdates(message)
        }
        return false
    }

    private fun processMessageUploadEvent(event: UploadMessageService.Event): Boolean {
        // Only successful uploads in the SAVE state send the outbox message as an update; other
        // states return false.
        if (event.success && event.state == UploadState.SAVE)
            return sendMessageUpdates(event.outbox)
        return false
    }

    private fun processMessageUpdateEvent(event: MessageUpdateEvent): Boolean {
        return sendMessageUpdates(event.message)
    }

    private fun processMessageDeleteEvent(event: MessageDeleteEvent): Boolean {
        return sendMessageUpdates(event.message)
    }

    /**
     * Re-sends the whole convo to each subscriber whose convo contains the updated user.
     */
    private fun processUserUpdateEvent(event: UserUpdateEvent): Boolean {
        val callManager = session.callManager

        activeSubscriptions.forEach { (_, subscription) ->
            val subscriptionPackage = subscription.packageName
            val subscriptionID = subscription.identifier
            val subscriptionConvo = subscription.convoID

            val connection = apiContext.connectionManager.getConnection(subscriptionPackage) ?: run {
                Timber.e("Paired app could not be found")
                return@forEach
            }

            // Ignore profile updates for everyone
            if (subscriptionConvo != "") {
                // A subscribed convo that is no longer in the repository is logged and skipped.
                val convo = session.convoRepository.get(subscriptionConvo)
                if (convo == null) {
                    Timber.e("Unable to find convo")
                    return@forEach
                }

                // Membership is looked up by the user's serverIdHash; users outside the convo
                // trigger nothing.
                if (convo.getUser(event.user.serverIdHash) != null) {
                    Timber.i("Sending convo update for $subscriptionConvo because user ${event.user.serverIdHash} was updated")

                    val response = SelrofenAPIResponses.ConvoUpdateResponse.newBuilder()
                            .setConvo(
                                    convo.toSelrofenAPIConvo(
                                            apiContext.context,
                                            session.appClock,
                                            callManager,
                                            session.fileManager
                                    )
                            )
                            .build()

                    val wrapper = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                            .setIdentifier(subscriptionID)
                            .setConvoUpdateResponse(response)
                            .build()

                    apiContext.sendResponse(connection, wrapper)
                }
            }
        }

        // Returns true even when no update was sent.
        return true
    }

    /**
     * Runs after a config change and drops the subscriptions of packages the auth handler no
     * longer allows.
     */
    private fun processSelrofenConfigEvent(event: SelrofenConfig.Event): Boolean {
        Timber.i("Checking selrofen config event")

        if (!event.success) {
            return false
        }

        var error = false
        // Entries are removed while values is being iterated. The concurrent map allows this, and
        // later entries are still visited.
        activeSubscriptions.values.forEach { subscription ->
            if (!apiContext.authHandler.isAllowed(subscription.packageName)) {
                Timber.e("Removing ${subscription.packageName} active subscription because it is no longer allowed")
                if (!removeSubscription(subscription)) error = true
            }
        }

        // Any failed removal makes the whole event report false, but the remaining removals still
        // run.
        if (error) return false

        return true
    }

    companion object {
        /**
         * Message types that sendMessageUpdates never forwards; an update for any of them returns
         * false before any subscription is checked.
         */
        private val INVALID_MSG_TYPES = listOf(
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTH,
                SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE,
                SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETEMESSAGE,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MESSAGEATTRIBUTEMESSAGE,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYPRIVATEPROPERTY,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_DELETEROOM,
                SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_SYNCDELETECONVO,
                SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED
        )
    }

    /**
     * Pushes one message to every subscription whose convo ID equals the message's vGroupId. It
     * returns false only for filtered types, so it returns true even when nobody matched.
     */
    private fun sendMessageUpdates(message: SelrofenMessageInterface): Boolean {
        Timber.d("Checking if we need to send a message update for message ${message.id} in ${message.vGroupId}")

        // Don't send updates for certain message types
        if (INVALID_MSG_TYPES.contains(message.messageType)) {
            Timber.d("Ignoring message update for ${message.messageType}")
            return false
        }

        activeSubscriptions.forEach { (_, subscription) ->
            val subscriptionPackage = subscription.packageName
            val subscriptionID = subscription.identifier
            val subscriptionConvo = subscription.convoID

            val connection = apiContext.connectionManager.getConnection(subscriptionPackage) ?: run {
                Timber.e("Paired app could not be found")
                return@forEach
            }

            // Only exact matches are sent here; unlike sendConvoUpdates, there is no empty-ID
            // wildcard.
            if (message.vGroupId == subscriptionConvo) {
                // The unlock path runs only when the message is neither deleted nor read and the
                // unlock setting is on. Otherwise the event's message object is sent as it is.
                val possiblyUnlockedMessage = if (message.isDeleted || message.isRead || !session.settings.isUnlockMessagesEnabled) {
                    message
                } else {
                    // Unlock the message and retrieve from DB to ensure update is sent
                    Timber.i("Unlocking message before sending update")
                    // Marks the message read at the current app clock time, with a sync event.
                    // isLatest is false.
                    session.messageRepository.markMessageRead(message, session.appClock.currentTime, isLatest = false, sendSyncEvent = true)
                    // Re-reads the stored message by srvMsgID so the update carries its state
                    // after marking it read. blockingGet blocks the calling thread until the
                    // repository answers.
                    val unlockedMessage = session.messageRepository.getMessage(message.srvMsgID).blockingGet().value
                    if (unlockedMessage != null) {
                        val convo = session.convoRepository.get(unlockedMessage.vGroupId)
                        // Refreshes the convo's last user-visible message after the read state
                        // changes.
                        convo?.refreshLastUserVisibleMessage()
                    }
                    unlockedMessage
                }

                // When the re-read message is null, a bug report is filed and this subscriber gets
                // no update.
                if (possiblyUnlockedMessage != null) {
                    Timber.i("Sending message update to $subscriptionPackage for message ${possiblyUnlockedMessage.id} in convo ${possiblyUnlockedMessage.vGroupId}")

                    val response = SelrofenAPIResponses.MessageUpdateResponse.newBuilder()
                            .setConvoID(possiblyUnlockedMessage.vGroupId)
                            .setMessage(
                                    possiblyUnlockedMessage.toSelrofenAPIMessage(
                                            apiContext.context,
                                            session.appClock,
                                            session.fileManager
                                    )
                            )
                            .build()

                    val wrapper = SelrofenAPIResponses.SelrofenAPIResponse.newBuilder()
                            .setIdentifier(subscriptionID)
                            .setMessageUpdateResponse(response)
                            .build()

                    apiContext.sendResponse(connection, wrapper)
                } else {
                    SelrofenBugReporter.report(Exception("Unlocked API message was null"))
                }
            }
        }

        return true
    }

    /**
     * Removes the entry by package name, stops its monitors and cleans up decrypted files at once.
     * It always returns true.
     */
    private fun removeSubscription(subscription: Subscription): Boolean {
        Timber.i("Removing convo subscription for ${subscription.packageName} for convoID: ${subscription.convoID}")

        activeSubscriptions.remove(subscription.packageName)
        subscription.monitors.forEach { it.stop() }
        session.fileManager.cleanupDecryptedFiles(immediate = true)

        return true
    }
}
