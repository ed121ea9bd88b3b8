/*
 * Keeps the app's websocket session with the Switchboard server and routes its traffic both ways.
 * A Switchboard is built from three parts: a connection provider that calls generateRequest for an
 * authenticated request, an encryption provider, and a random backoff retry. Its events reach this
 * class through rxDelegate. initialize() must run before connecting. It subscribes the connection
 * and message streams on one single-thread scheduler and batches download-completion acks.
 * Incoming messages are dispatched by content case to the process handlers. Outgoing packets go
 * through sendPacket, which queues failed cached writes in pendingMessages until the next
 * CONNECTED event. Logon, sync-end and connection events set isSynced, sessionPendingMessages and
 * needsFullKeyRotation, which the key-rotation logic reads.
 */
package com.selrofen.networking.websockets

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Base64

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.messaging.DownloadType
import com.lanbetro.networking.requests.GetContactBackupService
import com.lanbetro.networking.requests.NetworkManagementService
import com.lanbetro.repository.ConvoRepository
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.SelrofenRestService
import com.selrofen.networking.interceptors.UserSuspensionMonitor
import com.selrofen.networking.switchboard.ConnectionStatus
import com.selrofen.networking.switchboard.RandomBackoffRetry
import com.selrofen.networking.switchboard.RxSwitchboardDelegate
import com.selrofen.networking.switchboard.Switchboard
import com.selrofen.networking.switchboard.SwitchboardEvent
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.Alert
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.DeleteUser
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.DeviceAdd
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.DeviceAddVerification
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.DeviceSync
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.DownloadMessage
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.NetworkUpdate
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.NewSettings
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SyncEnd
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.Vgroup
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.LogoutEvent
import com.selrofen.registration.SSOMigrationEvent
import com.selrofen.registration.SSOTokenExpirationEvent
import com.selrofen.repository.MessageRepository
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.session.SessionManager

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

import kotlin.Triple

import okhttp3.Headers
import okhttp3.Request

import timber.log.Timber

class SwitchboardConnection(
        private val context: Context,
        cipher: SelrofenCipher,
        private val networkClient: NetworkClient,
        private val convoRepository: ConvoRepository,
        private val messageRepository: MessageRepository,
        private val sessionManager: SessionManager
) {

    /**
     * Header names sent on the websocket request that generateRequest builds.
     */
    companion object {
        private const val HEADER_TOKEN = "selrofen-auth-token"
        private const val HEADER_CORRELATION_ID = "selrofen-correlation-id"
        private const val HEADER_API_VERSION = "selrofen-api-version"
        private const val HEADER_PLATFORM = "selrofen-platform"
        private const val HEADER_PUSH_TOKEN = "selrofen-push-token"
        private const val HEADER_LAST_MESSAGE_ID = "selrofen-last-msg-id"
        private const val HEADER_APPID = "selrofen-appid"
        private const val HEADER_LEGACY_DOWNLOADS = "legacy-download"
        private const val HEADER_USERIDHASH = "selrofen-user"
        private const val HEADER_NETWORK_CODE = "selrofen-network-id"

        private const val HEADER_VALUE_API_VERSION = "2"
        private const val HEADER_VALUE_PLATFORM = "Android"
    }

    /**
     * The provider is given a function reference rather than a built Request, so each request it
     * asks for reflects the session, token and push token at that moment.
     */
    private val connectionProvider = WebSocketConnectionProvider(networkClient, ::generateRequest)
    private val encryptionProvider = SelrofenEncryptionProvider(cipher, sessionManager)
    private val retryProvider = RandomBackoffRetry(25)
    val rxDelegate = RxSwitchboardDelegate()
    private val switchboard = Switchboard(connectionProvider, encryptionProvider, retryProvider)
    /**
     * A single shared thread, so connection and message handlers run one at a time and in arrival
     * order.
     */
    private val scheduler = Schedulers.single()
    private var connectionBag = CompositeDisposable()
    /**
     * Filled by the write callback in sendPacket when a cached write fails, and drained on the
     * next CONNECTED event. It is a concurrent queue because sendPacket is not synchronized and
     * can be called from any thread.
     */
    private val pendingMessages = ConcurrentLinkedQueue<SwitchboardMessage>()
    /**
     * Each Triple holds the message, whether its download succeeded, and whether a decryption
     * error was seen. ackMessageDownloadFinished feeds it and initialize consumes it in batches.
     */
    private val messageCompletionEvents = PublishSubject.create<Triple<SelrofenMessageInterface, Boolean, Boolean>>()
    /**
     * Runs on the main looper, so delayed disconnects and re-logins execute on the main thread.
     */
    private val handler = Handler(context.mainLooper)
    /**
     * Set by connect and read by generateRequest. While it is empty, the push-token header is left
     * out.
     */
    private var pushToken: String = ""
    /**
     * Kept as one instance so removeCallbacks in connect, disconnect and
     * processDownloadMessagePacket can cancel the delayed disconnect posted at sync end.
     */
    private val disconnectRunnable = Runnable { this.disconnect() }
    /**
     * Posted after a random delay by processNewSettingsPacket once network permissions have
     * changed.
     */
    private val loginRunnable = Runnable {
        Timber.i("Logging in again after receiving new network permissions from Switchboard")
        SelrofenCore.coreContext.loginManager.login(LoginDetails()).subscribe()
    }
    /**
     * When this is false and the app is in the background, a sync end schedules a disconnect two
     * seconds later.
     */
    var allowBackgroundConnection = false
    /**
     * The setter sends DISABLED only on a true-to-false change, and sends ACTIVE whenever it is
     * set to true, even if it was already true. sendActivityEvent still drops either packet when
     * disconnected or when presence is turned off in config.
     */
    var enableUserPresence: Boolean = false
        set(value) {
            if (field && !value) {
                sendActivityEvent(SwitchboardMessage.Presence.Status.DISABLED)
            }
            field = value
            if (value) {
                sendActivityEvent(SwitchboardMessage.Presence.Status.ACTIVE)
            }
        }
    /**
     * Set true only at the end of a sync and reset by any connection event other than CONNECTED.
     * While it is false, a decryption error defers the full key rotation instead of rotating at
     * once.
     */
    @get:Synchronized
    var isSynced: Boolean = false
        private set
    /**
     * Set by onMessageCompletionEvent when a decryption error arrives mid-sync, and consumed and
     * cleared by processSyncEndPacket.
     */
    private var needsFullKeyRotation = false
    /**
     * Pending count announced in the logon response, reported in SyncEvents during download and
     * reset to 0 at sync end.
     */
    private var sessionPendingMessages = 0L

    /**
     * Wiring the delegate lets switchboard callbacks surface as the Rx streams that initialize
     * subscribes to.
     */
    init {
        switchboard.delegate = rxDelegate
        Timber.i("Creating SwitchboardConnection")
    }

    /**
     * Safe to call again: it disconnects a live session and replaces the disposable bag, so
     * earlier subscriptions stop and events are not handled twice.
     */
    fun initialize() {
        Timber.i("Initializing")

        if (isConnected()) {
            Timber.e("Disconnecting before initializing switchboard connection")
            disconnect()
        }

        // Ensure we use a fresh bag
        connectionBag.dispose()
        connectionBag = CompositeDisposable()

        // A stream error is reported to the bug reporter and ends that subscription; it stays
        // ended until initialize runs again.
        val connectionDisposable = rxDelegate.connectionEvents()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe({ onConnectionEvent(it) }, { exception -> SelrofenBugReporter.report(exception, Severity.ERROR) })
        val messageDisposable = rxDelegate.messageEvents()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe({ onMessageEvent(it) }, { exception -> SelrofenBugReporter.report(exception, Severity.ERROR) })
        val writeCompletionDisposable = messageCompletionEvents
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .buffer(2, TimeUnit.SECONDS, 10)
                .subscribe({ onMessageCompletionEvent(it) }, { exception -> SelrofenBugReporter.report(exception, Severity.ERROR) })
        connectionBag.addAll(
            connectionDisposable,
            messageDisposable,
            writeCompletionDisposable
        )

        // Started last, so the subscriptions above are in place before any connection event can
        // arrive.
        connectionProvider.initialize()
    }

    /**
     * Throws IllegalStateException when there is no active session or the switchboard token is
     * empty. The URL is the configured base URL plus the switchboard service path.
     */
    fun generateRequest(): Request {
        val session = sessionManager.activeSession ?: throw IllegalStateException("Unable to connect while logged out")
        if (session.switchboardAuthToken.isEmpty()) {
            throw IllegalStateException("Unable to connect without auth token")
        }

        val serverUrl = networkClient.config.server.baseURL + SelrofenRestService.SWITCHBOARD.path
        Timber.d("Generated new request for $serverUrl")
        val headersBuilder = Headers.Builder().apply {
            add(HEADER_PLATFORM, HEADER_VALUE_PLATFORM)
            add(HEADER_API_VERSION, HEADER_VALUE_API_VERSION)
            add(HEADER_LEGACY_DOWNLOADS, "false")
            add(HEADER_USERIDHASH, session.usernameHash)
            add(HEADER_APPID, session.appID)
            add(HEADER_CORRELATION_ID, session.sessionID.toString())
            add(HEADER_TOKEN, session.switchboardAuthToken)
            // The account's downloadMSN is sent as a string with each request.
            add(HEADER_LAST_MESSAGE_ID, session.account.downloadMSN.toString())

            // The optional push-token and network headers are added only when non-empty, so an
            // empty value never reaches the server.
            if (pushToken.isNotEmpty()) {
                add(HEADER_PUSH_TOKEN, pushToken)
            }

            if (session.settings.networkID.isNotEmpty()) {
                add(HEADER_NETWORK_CODE, session.settings.networkID)
            }
        }

        return Request.Builder().url(serverUrl).headers(headersBuilder.build()).build()
    }

    @Synchronized
    fun isConnected(): Boolean {
        return switchboard.isConnected()
    }

    /**
     * Returns early when already connected, so a new push token given then is not stored. It also
     * cancels any pending delayed disconnect before connecting.
     */
    @Synchronized
    fun connect(pushToken: String) {
        if (isConnected()) {
            Timber.e("Skipping Switchboard login because we're already connected")
            return
        }

        this.pushToken = pushToken
        handler.removeCallbacks(disconnectRunnable)
        Timber.i("Connecting to Switchboard")
        switchboard.connect()
    }

    @Synchronized
    fun disconnect() {
        Timber.i("Disconnecting from Switchboard")
        // Clears a pending delayed disconnect so it cannot fire again after this explicit one.
        handler.removeCallbacks(disconnectRunnable)
        switchboard.disconnect()
    }

    private fun processContactSyncPacket(contactSync: SwitchboardMessage.ContactSync) {
        // Contact sync packets are not processed
    }

    private fun processContactBackupPacket(contactBackup: SwitchboardMessage.ContactBackup) {
        GetContactBackupService.getContactBackup(context, -1, true, true)
    }

    /**
     * Reconciles read state per vgroup with local conversations; vgroups for unknown conversations
     * are skipped. Times are compared in microseconds: secs 100 with microSecs 250 becomes
     * 100_000_250. After the loop, the notification badge is recomputed from every cached
     * conversation.
     */
    private fun processDeviceSyncPacket(deviceSync: SwitchboardMessage.DeviceSync) {
        deviceSync.vgroupList.forEach { vgroup ->
            convoRepository[vgroup.vgroupId]?.let { convo ->
                val readTimeMicros = TimeUnit.SECONDS.toMicros(vgroup.readTime)
                val messageTimeMicros = TimeUnit.SECONDS.toMicros(vgroup.secs) + vgroup.microSecs
                val syncConvoTimestamp = convo.lastMessageReadTimestamp
                val convoReadTimestamp = convo.lastConvoReadTimestamp

                // A sync record older than what this device already knows is answered by sending
                // the local state back instead of applying it; the packet's later vgroups and the
                // unread-count and notification update below still run.
                if (messageTimeMicros < syncConvoTimestamp) { // If the new read status is older than the old ones then send an updated status
                    Timber.i("Sending updated read sync packet for ${convo.vGroupID} because messageTimestamp is older")
                    // The local microsecond timestamp is split back into seconds and a remainder.
                    // For example, 100_000_500 is sent as seconds 100 and usec 500, and the read
                    // time is truncated to whole seconds.
                    sendReadEvent(convo.vGroupID, TimeUnit.MICROSECONDS.toSeconds(convoReadTimestamp), TimeUnit.MICROSECONDS.toSeconds(syncConvoTimestamp), syncConvoTimestamp % TimeUnit.SECONDS.toMicros(1))
                    return@forEach // Skip this vgroup without marking its messages read
                }

                var updated = false
                // A strictly newer message time replaces both timestamps. If neither branch
                // matches, the vgroup causes no repository write, notification change or event.
                if (messageTimeMicros > syncConvoTimestamp) {
                    Timber.d("Updating both convo timestamps")
                    convo.lastMessageReadTimestamp = messageTimeMicros
                    convo.lastConvoReadTimestamp = readTimeMicros
                    updated = true
                } else if (readTimeMicros < convoReadTimestamp){
                    Timber.d("Updating convo read timestamp")
                    convo.lastConvoReadTimestamp = readTimeMicros
                    updated = true
                }

                if (updated) {
                    Timber.d("Marking messages as read")
                    // blockingGet holds the calling scheduler thread until the repository
                    // finishes. The returned count of newly read messages drives the unread
                    // decrement below.
                    val readCount = messageRepository.markAllMessagesRead(convo.vGroupID, vgroup.readTime, vgroup.secs, vgroup.microSecs).blockingGet().toInt()
                    // Mentions are recounted from the repository rather than decremented, because
                    // readCount does not say how many of them were mentions.
                    if (convo.unreadMentionMessageCount > 0) {
                        val mentionCount = messageRepository.getMentionMessagesCount(convo.vGroupID, true).blockingGet()
                        Timber.d("Updating convo unread mention message count: $mentionCount")
                        convo.unreadMentionMessageCount = mentionCount
                    }
                    if (convo.unreadMessageCount > 0) {
                        Timber.d("Updating convo unread message count")
                        // For example, 5 unread with readCount 3 leaves 2. The decrement is
                        // skipped when the count is already 0.
                        convo.unreadMessageCount -= readCount
                    }
                    convo.refreshLastUserVisibleMessage()
                    convoRepository.add(convo)

                    // Cancels this conversation's new-message notifications up to the synced
                    // message time.
                    SelrofenCore.getNotificationManager().cancelNewMessages(convo, messageTimeMicros)
                    SelrofenCore.postEvent(DeviceSyncEvent(convo.vGroupID))
                }
            }
        }

        // A total of 0 clears all new-message notifications; any other total updates the badge
        // count.
        val count = convoRepository.cache.sumBy({ c -> c.unreadMessageCount })
        val notificationManager = SelrofenCore.getNotificationManager()
        if (count == 0) {
            Timber.i("Cancelling new messages because unread count is 0")
            notificationManager.cancelNewMessages()
        } else {
            notificationManager.updateMessageUnreadCount(count)
        }
    }

    /**
     * Builds a DeviceSync with one vgroup plus the total cached unread count. It is sent with
     * caching on, so if the write fails it is re-sent after the next reconnect.
     */
    @Synchronized
    fun sendReadEvent(
        vGroupID: String,
        messageReadTime: Long,
        messageSeconds: Long,
        messageUsec: Long,
        senderIdHashList: ArrayList<String>? = null,
        messageTTL: Long? = null
    ) {
        Timber.i("Sending read event to switchboard")
        Timber.i("VGroupID: $vGroupID, readTime: $messageReadTime, messageSeconds: $messageSeconds, usec: $messageUsec")

        val packet = SwitchboardMessage.newBuilder()
        val deviceSync = DeviceSync.newBuilder()

        val vgroup = Vgroup.newBuilder()
        vgroup.vgroupId = vGroupID
        vgroup.readTime = messageReadTime
        vgroup.secs = messageSeconds
        vgroup.microSecs = messageUsec

        // Senders are added only for a non-empty list, and a TTL only when it is 0 or more, so a
        // TTL of -1 is left out.
        if (!senderIdHashList.isNullOrEmpty()) {
            vgroup.addAllSenderUname(senderIdHashList)
        }

        if (messageTTL != null && messageTTL >= 0) {
            vgroup.messageTtl = messageTTL
        }

        deviceSync.addVgroup(vgroup)

        val count = convoRepository.cache.asSequence().sumBy { it.unreadMessageCount }
        deviceSync.unreadMessageCount = count
        Timber.i("Setting unread count to ${deviceSync.unreadMessageCount}")

        packet.deviceSync = deviceSync.build()
        sendPacket(packet.build(), true)
    }

    /**
     * Presence is sent uncached and dropped while disconnected; onConnectionEvent sends the
     * current status again on each connect.
     */
    @Synchronized
    fun sendActivityEvent(status: SwitchboardMessage.Presence.Status) {
        if (!isConnected()) {
            Timber.e("Ignoring Presence event ${status.name}, not connected to Switchboard")
            return
        }

        if (!SelrofenConfig.isPresenceEnabled()) {
            Timber.e("Ignoring Presence event ${status.name}, admin has Presence turned off")
            return
        }

        val packet = SwitchboardMessage.Presence.newBuilder().setStatus(status).build()
        val protoMessage = SwitchboardMessage.newBuilder().setPresence(packet).build()

        Timber.i("Sending Presence activity packet: $status")
        sendPacket(protoMessage, false)
    }

    /**
     * Maps the kick code to an event. Both SSO codes mark the SSO session expired first, and
     * unlisted codes get a default suspension event. The event is both posted and handed to the
     * notification manager before the connection is closed.
     */
    private fun processKickUserPacket(kickUser: SwitchboardMessage.KickUser) {
        val event: Any = when (kickUser.code) {
            SwitchboardMessage.KickUser.KickCode.USER_SUSPENDED -> UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.USER_SUSPENDED)
            SwitchboardMessage.KickUser.KickCode.DEVICE_SUSPENDED -> UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.DEVICE_SUSPENDED)
            SwitchboardMessage.KickUser.KickCode.OIDC_LOGIN_FAILED -> {
                sessionManager.markSSOSessionExpired()
                SSOTokenExpirationEvent()
            }
            SwitchboardMessage.KickUser.KickCode.OIDC_NEED_MIGRATE -> {
                sessionManager.markSSOSessionExpired()
                SSOMigrationEvent()
            }
            SwitchboardMessage.KickUser.KickCode.PASSWORD_CHANGED -> UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.CHANGE_PASSWORD)
            SwitchboardMessage.KickUser.KickCode.AUTH_TOKEN_MISMATCH -> LogoutEvent()
            else -> UserSuspensionMonitor.Event()
        }
        SelrofenCore.postEvent(event)
        SelrofenCore.getNotificationManager().notify(event)
        disconnect()
    }

    /**
     * Posts a device-deleted suspension event with the flag set to true, then disconnects.
     */
    private fun processDeleteUserPacket(deleteUser: DeleteUser) {
        SelrofenCore.postEvent(UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.DEVICE_DELETED, true))
        disconnect()
    }

    /**
     * Acts only in compliance mode on a Pro build that is not Enterprise, with an active session.
     * Absent optional fields become false or null before they are passed on.
     */
    private fun processComplianceBotPacket(complianceBotInfo: SwitchboardMessage.ComplianceBot) {
        if (!SelrofenCore.isInComplianceMode() || !SelrofenCore.isPro() || SelrofenCore.isEnterprise()) {
            return
        }

        val session = sessionManager.activeSession ?: return

        val isComplianceBotEnabled = if (complianceBotInfo.hasIsComplianceBotEnabled()) complianceBotInfo.isComplianceBotEnabled else false
        val botName = if (complianceBotInfo.hasComplianceBotName()) complianceBotInfo.complianceBotName else null
        val complianceUname = if (complianceBotInfo.hasComplianceBotUname()) complianceBotInfo.complianceBotUname else null
        val keyStr = if (complianceBotInfo.hasComplianceBotKey()) complianceBotInfo.complianceBotKey else null

        session.dataRetentionUtil.updateComplianceBotInfo(isComplianceBotEnabled, botName, complianceUname, keyStr, session)
    }

    private fun processNewSettingsPacket(settings: NewSettings) {
        // The settings field is Base64-decoded and turned into a string with the platform default
        // charset. An empty result is ignored.
        val decodedSettings = String(Base64.decode(settings.settings, Base64.DEFAULT))
        if (!TextUtils.isEmpty(decodedSettings)) {
            val updated = sessionManager.updateNetworkPermissions(decodedSettings, false)
            if (updated) {
                // The range includes both ends, so the re-login waits 0 to 30 whole seconds; for
                // example, a pick of 12 gives 12000 ms. It is scheduled only when
                // updateNetworkPermissions reports a change.
                val delaySeconds = (0L..30L).random()
                val delayMillis = TimeUnit.SECONDS.toMillis(delaySeconds)
                Timber.i("New network permissions from Switchboard received, waiting $delayMillis ms until login")

                handler.postDelayed(loginRunnable, delayMillis)
            }
        }
    }

    private fun processNetworkUpdatePacket(networkUpdate: NetworkUpdate) {
        NetworkManagementService.refreshNetworkInfo(context)
    }

    private fun processDownloadMessagePacket(downloadMessage: DownloadMessage) {
        // Cancels a disconnect scheduled at sync end, so incoming downloads are not cut off by it.
        handler.removeCallbacks(disconnectRunnable)

        when (SelrofenCore.downloadType) {

            // Only synchronous download mode handles the packet here. Other modes ignore it, as
            // does a missing session or download manager.
            DownloadType.SYNCHRONOUS -> {
                val session = sessionManager.activeSession
                if (session == null) {
                    return
                }

                val manager = session.messageDownloadManager ?: return
                manager.downloadMessage(downloadMessage)
                val details = manager.messageDownloadDetails
                // A sticky SyncEvent lets late subscribers see progress: the pending total from
                // logon, the downloaded count and the average download time.
                SelrofenCore.postStickyEvent(SyncEvent(true, sessionPendingMessages, details.messagesDownloaded, details.averageDownloadTime))
            }

            else -> {
            }
        }
    }

    private fun processAlertPacket(alert: Alert) {
        SelrofenCore.getNotificationManager().notifyServerMessage(alert.text)
    }

    /**
     * The order matters: expired keys are deleted before rotation, the sync-finished event is
     * posted, and a full rotation deferred during sync runs before isSynced becomes true.
     */
    private fun processSyncEndPacket(syncEnd: SyncEnd) {
        val session = sessionManager.activeSession!!
        if (SelrofenCore.useUpdatedKeyPairLogic) {
            val keyPairFactory = session.keyPairFactory
            Timber.i("Deleting expired keys")
            keyPairFactory.deleteExpiredKeys()
            Timber.i("Rotating KeyPairs")
            keyPairFactory.rotateKeyPairs(0)
        }

        // A background session without background permission is closed two seconds after sync. A
        // later download packet or connect call cancels this.
        if (sessionManager.isBackground && !allowBackgroundConnection) {
            handler.postDelayed(disconnectRunnable, TimeUnit.SECONDS.toMillis(2))
        }

        sessionPendingMessages = 0

        SelrofenCore.postStickyEvent(SyncEvent(false))
        session.callManager.updateConvoCallStates()
        session.roomStateManager.processRoomRecoveryRequestQueue()

        if (needsFullKeyRotation) {
            session.keyPairFactory.rotateKeyPairs(0, true)
            needsFullKeyRotation = false
        }

        isSynced = true
    }

    private fun processDeviceAddPacket(deviceAdd: DeviceAdd) {
        // The new device's public key is passed only when the field is present and not blank;
        // otherwise null is passed.
        val request = DeviceAddEvent(!deviceAdd.hideRequest, deviceAdd.acceptMessageBackup, if (deviceAdd.hasNewDevicePubkey() && !deviceAdd.newDevicePubkey.isNullOrBlank()) deviceAdd.newDevicePubkey else null)
        SelrofenCore.getNotificationManager().notify(request)
    }

    private fun processDeviceVerificationPacket(deviceVerification: DeviceAddVerification) {
        SelrofenCore.getNotificationManager().notify(AtoEvent(deviceVerification.code, deviceVerification.hideRequest, deviceVerification.newDeviceType))
    }

    private fun processSendConfirmationPacket(sendMessageConfirmation: SwitchboardMessage.SendMessageConfirmation) {
        sessionManager.activeSession?.messageUploadManager?.onReceiveSendConfirmationPacket(sendMessageConfirmation)
    }

    /**
     * Returns the write's result, or false if write throws. A thrown write is not cached; only a
     * false result in the write callback with cachePacket set queues the packet for the next
     * connection.
     */
    fun sendPacket(packet: SwitchboardMessage, cachePacket: Boolean = true): Boolean {
        Timber.d("Sending Switchboard packet: ${packet.contentCase.name}")
        return try {
            switchboard.write(packet) {
                if (!it && cachePacket) {
                    Timber.i("Unable to send ${packet.contentCase.name} packet, caching until next reconnect")
                    pendingMessages.add(packet)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    /**
     * Only queues the ack. Key rotation happens later, per batch, in onMessageCompletionEvent.
     */
    fun ackMessageDownloadFinished(message: SelrofenMessageInterface, success: Boolean, sawDecryptionError: Boolean) {
        messageCompletionEvents.onNext(Triple(message, success, sawDecryptionError))
    }

    /**
     * On CONNECTED, the current presence status is sent first and then the queued packets. Every
     * other status marks the session as not synced.
     */
    private fun onConnectionEvent(event: SwitchboardEvent.Connection) {
        Timber.i("Got switchboard connection event: %s", event.connectionStatus.name)
        if (event.connectionStatus == ConnectionStatus.CONNECTED) {
            // Send both the queued packets and the updated Activity status
            Timber.d("Sending updated Activity packet")
            if (enableUserPresence) {
                val background = sessionManager.isBackground
                if (background) {
                    sendActivityEvent(SwitchboardMessage.Presence.Status.INACTIVE)
                } else if (!background) {
                    sendActivityEvent(SwitchboardMessage.Presence.Status.ACTIVE)
                }
            } else {
                sendActivityEvent(SwitchboardMessage.Presence.Status.DISABLED)
            }

            // Send normal packets
            Timber.d("Checking for pending packets to send")
            // Queued packets are re-sent with caching off, so one that fails again here is dropped
            // rather than queued again. Packets added while the loop runs are also sent by it.
            while (pendingMessages.isNotEmpty()) {
                sendPacket(pendingMessages.poll(), false)
            }
        } else {
            Timber.i("Setting Switchboard synced state to false")
            isSynced = false
        }
    }

    /**
     * Each known content case goes to its handler; anything else is logged and ignored.
     */
    private fun onMessageEvent(event: SwitchboardEvent.Message) {
        val message = event.message
        Timber.i("Got switchboard message: %s", message.contentCase.name)
        when (message.contentCase) {
            SwitchboardMessage.ContentCase.CONTACT_SYNC -> processContactSyncPacket(message.contactSync)
            SwitchboardMessage.ContentCase.CONTACT_BACKUP -> processContactBackupPacket(message.contactBackup)
            SwitchboardMessage.ContentCase.DEVICE_SYNC -> processDeviceSyncPacket(message.deviceSync)
            SwitchboardMessage.ContentCase.KICK_USER -> processKickUserPacket(message.kickUser)
            SwitchboardMessage.ContentCase.DELETE_USER -> processDeleteUserPacket(message.deleteUser)
            SwitchboardMessage.ContentCase.NEW_SETTINGS -> processNewSettingsPacket(message.newSettings)
            SwitchboardMessage.ContentCase.NETWORK_UPDATE -> processNetworkUpdatePacket(message.networkUpdate)
            SwitchboardMessage.ContentCase.DOWNLOAD_MESSAGE -> processDownloadMessagePacket(message.downloadMessage)
            SwitchboardMessage.ContentCase.ALERT -> processAlertPacket(message.alert)
            SwitchboardMessage.ContentCase.SYNC_END -> processSyncEndPacket(message.syncEnd)
            SwitchboardMessage.ContentCase.DEVICE_ADD -> processDeviceAddPacket(message.deviceAdd)
            SwitchboardMessage.ContentCase.DEVICE_VERIFICATION -> processDeviceVerificationPacket(message.deviceVerification)
            SwitchboardMessage.ContentCase.SEND_CONFIRMATION -> processSendConfirmationPacket(message.sendConfirmation)
            SwitchboardMessage.ContentCase.COMPLIANCE_BOT -> processComplianceBotPacket(message.complianceBot)
            SwitchboardMessage.ContentCase.LOGON -> processLogonPacket(message.logon)
            else -> Timber.d("Ignoring packet: ${message.contentCase}")
        }
    }

    /**
     * A true response clears download statistics, passes the logon to the upload manager and
     * records the announced pending count. A false response closes the connection.
     */
    private fun processLogonPacket(logon: SwitchboardMessage.Logon) {
        if (logon.response) {
            sessionManager.activeSession?.let {
                it.messageDownloadManager.clearMessageDownloadDetails()
                it.messageUploadManager.onReceiveLogonPacket(logon)
            }

            if (logon.hasPendingMessagesCount()) {
                Timber.i("Posting pending message sync event with ${logon.pendingMessagesCount} messages")
                sessionPendingMessages = logon.pendingMessagesCount
                SelrofenCore.postStickyEvent(SyncEvent(true, sessionPendingMessages))
            }
        } else {
            Timber.e("Disconnecting because of failed login")
            disconnect()
        }
    }

    /**
     * Skipped when logged out or when the batch is empty. A decryption error before sync ends only
     * flags a full rotation for processSyncEndPacket, and that batch is not rotated. Otherwise one
     * key per ack is rotated; for example, a synced batch of 10 with one error calls
     * rotateKeyPairs(10, true).
     */
    private fun onMessageCompletionEvent(events: List<Triple<SelrofenMessageInterface, Boolean, Boolean>>) {
        if (sessionManager.isLoggedIn && events.isNotEmpty()) {
            val sawDecryptionError = events.any { it.third }
            if (sawDecryptionError) {
                // Schedule a full key rotation for when we get our sync end packet.
                if (!isSynced) {
                    Timber.i("Queueing full key rotation after decryption error during syncing")
                    needsFullKeyRotation = true
                    return
                }
            }
            Timber.i("Rotating ${events.size} message keys. Saw decryption error: $sawDecryptionError")
            sessionManager.activeSession?.keyPairFactory?.rotateKeyPairs(events.size, sawDecryptionError)
        }
    }
}
