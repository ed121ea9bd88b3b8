package com.selrofen.calling

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.NPLCrypto
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenHashHelper
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.calling.connection.Call
import com.selrofen.calling.connection.CallState
import com.selrofen.calling.connection.CallStatus
import com.selrofen.calling.participant.Participant
import com.selrofen.networking.NetworkClient
import com.selrofen.networking.model.CallDomain
import com.selrofen.networking.model.DoSSOReauthRequest
import com.selrofen.networking.model.DoSSOReauthResponse
import com.selrofen.networking.model.GetCallStatusRequest
import com.selrofen.networking.model.StartCallRequest
import com.selrofen.networking.model.StartCallResponse
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.disposeBy
import com.selrofen.util.isEmpty
import com.selrofen.util.logNetworkError
import com.selrofen.util.parseDomain
import com.selrofen.util.toCallingCerts
import com.selrofen.util.toRoomType
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class SelrofenCallManagerImpl(
    private val context: Context,
    private val appClock: SelrofenAppClock,
    private val networkClient: NetworkClient,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val session: Session
) : PopcornCallManager(context), SelrofenCallManager {
    private data class CallInfo(
        val msgId: String,
        val eventID: String,
        val sentVGroupId: String,
        val isHost: Boolean,
        val domain: String?
    )

    companion object {
        private const val MAX_CALL_RATING_COUNT = 5
        private const val PREF_KEY_CALL_RATING_ATTEMPTS = "callRatingAttempts"
        private const val PREF_KEY_CALL_RATING_LAST_SHOWN_TIME = "callRatingLastShownTime"
        private const val RINGER_TIMEOUT_SECONDS = 30L
        private val CALL_RATING_TIMEOUT_IN_SECONDS = TimeUnit.DAYS.toSeconds(7)

        private const val PAGE_CALL_STATUS_SYNC = 10
    }

    private var activeCallInfo: ActiveCallInfo? = null
    private var activeCallListener: SelrofenCallEventListener? = null
    private var pendingCallInfo: PendingCallInfo? = null

    // Ringers
    private var outgoingRingerMediaPlayer: MediaPlayer? = null
    private val ringerHandler = Handler(Looper.getMainLooper())

    // Manual Host Addresses
    private var manualHostAddress: String? = null
    private var manualHostV6Address: String? = null

    private var previousVideoMuted = true

    init {
        Timber.i("Initializing SelrofenCallManager")

        SelrofenCore.eventBus.register(this)
    }

    /**
     * Returns the information about the incoming call.
     *
     * @return The pending call, null if this value does not exist.
     */
    override fun getPendingCallInfo(): PendingCallInfo? {
        return this.pendingCallInfo
    }

    /**
     * Returns the information about the active call.
     *
     * @return The active call, null if there is no active call.
     */
    override fun getActiveCallInfo(): ActiveCallInfo? {
        return this.activeCallInfo
    }

    /**
     * Tells the manager to use different host values than the ones given by the server.
     */
    override fun setManualHostValues(hostAddress: String?, hostV6Address: String?) {
        this.manualHostAddress = hostAddress
        this.manualHostV6Address = hostV6Address
    }


    override fun getManualHostValues(): Pair<String?, String?> {
        return Pair(manualHostAddress, manualHostV6Address)
    }

    /**
     * Returns whether the user has a pending call or not.
     *
     * @return True if the user has a pending call, false otherwise.
     */
    override fun hasPendingCall(): Boolean {
        val pendingCallInfo = getPendingCallInfo()
        return pendingCallInfo != null
    }

    /**
     * Checks to see if the user can join a call. If the user cannot join a call, the method
     * returns the [CallError] explaining why the user cannot join a call.
     *
     * @return The reason they cannot join a call.
     */
    private fun canJoinCall(): CallError {
        if (!isCallingSupported()) {
            Timber.e("Calling is not supported")
            return CallError.UNSUPPORTED
        }

        if (isOnCall()) {
            Timber.e("User is already on a Selrofen call")
            return CallError.USER_ON_CALL
        } else if (isOnTelephonyCall()) {
            Timber.e("User is already on a Telephony call")
            return CallError.USER_ON_PHONE_CALL
        } else if (isOnExternalVoipCall()) {
            Timber.e("User is already on a Voip call")
            return CallError.USER_ON_VOIP_CALL
        } else if (isShuttingDown()) {
            Timber.e("Call is still shutting down")
            return CallError.PREVIOUS_CALL_ENDING
        }

        return CallError.NO_ERROR
    }

    /**
     * Answers the incoming call
     *
     * @param useTCPCalling Whether to use TCP or UDP for the call.
     * @param audioOnly Whether this is an audio-only call or not.
     * @param startWithAudio Whether to start with the audio stream on.
     * @param startWithVideo Whether to start with the video stream on.
     *
     * @return [CallError.MISSED_CALL] if the pending call cannot be found, [CallError.NO_ERROR] if
     * the call did not fail.
     */
    override fun answerPendingCall(
        useTCPCalling: Boolean,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean
    ): CallError {
        Timber.d("Answering pending call")

        ringerHandler.removeCallbacks(incomingCallTimeoutTask)
        SelrofenCore.getNotificationManager().cancelIncomingCall()

        // Cancel the call if we don't have any info about this call
        val info = getPendingCallInfo() ?: return CallError.MISSED_CALL

        this.pendingCallInfo = null
        sendCallDismissMessage(info.vGroupID, info.messageID)

        return joinCall(
            info.vGroupID,
            info.eventID,
            info.messageID,
            info.initiator,
            false,
            true,
            info.isInvite,
            info.domain,
            info.isFederated,
            info.hostAddress,
            info.hostV6Address,
            info.tcpPort,
            info.callKey,
            info.certs,
            useTCPCalling,
            audioOnly,
            startWithAudio,
            startWithVideo,
            info.hostVGroupId
        )
    }

    /**
     * Ignores the incoming call
     *
     * @return [CallError.UNKNOWN_ERROR] if there is no pending call, otherwise [CallError.NO_ERROR]
     */
    override fun ignorePendingCall(): CallError {
        Timber.d("Ignoring pending call")

        ringerHandler.removeCallbacks(incomingCallTimeoutTask)
        SelrofenCore.getNotificationManager().cancelIncomingCall()

        val pendingCallInfo = getPendingCallInfo() ?: return CallError.UNKNOWN_ERROR
        this.pendingCallInfo = null
        sendCallDismissMessage(pendingCallInfo.vGroupID, pendingCallInfo.messageID)

        return CallError.NO_ERROR
    }

    /**
     * Rejects the incoming call.
     *
     * @return [CallError.UNKNOWN_ERROR] if there is no pending call, otherwise [CallError.NO_ERROR]
     */
    override fun rejectPendingCall(): CallError {
        Timber.i("Rejecting pending call")

        ringerHandler.removeCallbacks(incomingCallTimeoutTask)
        SelrofenCore.getNotificationManager().cancelIncomingCall()

        val info = getPendingCallInfo() ?: return CallError.UNKNOWN_ERROR
        this.pendingCallInfo = null
        sendCallDismissMessage(info.vGroupID, info.messageID)

        return CallError.NO_ERROR
    }

    /**
     * Completely starts a new call from the beginning.
     *
     * @param vGroupID The vGroupID of the convo to start this call in.
     * @param participants The particpants that should be invited to the call.
     * @param useTCPCalling Whether this call should use TCP or UDP.
     * @param audioOnly Whether this call should be an audio-only call or not.
     * @param startWithAudio Whether to start with the audio stream on.
     * @param startWithVideo Whether to start with the video stream on.
     *
     * @return The [CallError] after calling.
     */
    override fun startNewCall(
        vGroupID: String,
        participants: List<String>,
        useTCPCalling: Boolean,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean
    ): CallError {
        val state = canJoinCall()
        if (state != CallError.NO_ERROR) {
            return state
        }

        return if (session.isSSO) {
            if (!doSSOReauth()) {
                Timber.e("SSO reauth failed")
                CallError.SSO_REAUTH
            } else {
                performStartNewCall(
                    vGroupID,
                    participants,
                    useTCPCalling,
                    audioOnly,
                    startWithAudio,
                    startWithVideo
                )
            }
        } else {
            performStartNewCall(
                vGroupID,
                participants,
                useTCPCalling,
                audioOnly,
                startWithAudio,
                startWithVideo
            )
        }
    }

    private fun performStartNewCall(
        vGroupID: String,
        participants: List<String>,
        useTCPCalling: Boolean,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean
    ): CallError {
        val request: StartCallRequest
        try {
            activeCallListener?.onCallConnecting()
            request = StartCallRequest(participants, vGroupID)
        } catch (e: Exception) {
            SelrofenBugReporter.report(e)
            Timber.e(e)
            return CallError.UNKNOWN_ERROR
        }

        val response: StartCallResponse
        try {
            response = if (session.callApiVersion >= 3) {
                networkClient.selrofenRestAPI.startCall(request).blockingGet()
            } else {
                networkClient.selrofenRestAPI.startCallLegacy(request).blockingGet()
            }
        } catch (e: Exception) {
            Timber.e("Failed to reach the server")
            e.logNetworkError()

            return CallError.NETWORK_ERROR
        }

        try {
            if (response.apiCode != 0) {
                Timber.e("Server returned an error: ${response.apiCode}")

                return CallError.NETWORK_ERROR
            }

            Timber.i("Call is federated: ${response.isFederated}")

            val domain = if (response.domain != null) {
                Timber.i("Using server given domain")
                Timber.d("Using server given domain: ${response.domain}")

                response.domain
            } else {
                Timber.i("Using local domain")
                Timber.d("Using local domain: ${session.user?.parseDomain()}")

                session.user?.parseDomain()
            }

            val hostAddress = manualHostAddress ?: response.state.host
            val hostV6Address = manualHostV6Address ?: response.state.hostV6 ?: ""

            // Local certs should be used first, then the server provided ones
            val certs = ArrayList(networkClient.config.server.certificates)
            Timber.i("Using ${certs.size} local certs")

            if (!response.certificate.isNullOrEmpty()) {
                Timber.i("Using server given cert for this call")
                certs.add(response.certificate!!)
            }

            if (response.certificates != null && response.certificates!!.isNotEmpty()) {
                Timber.i("Using server given certs for this call")
                certs.addAll(response.certificates!!)
            }

            val eventId = response.state.eventID
            val initiator = session.usernameHash
            val isFederated = response.isFederated
            val tcpPort = response.state.tcpPort

            return joinCall(
                vGroupID,
                eventId,
                null,
                initiator,
                true,
                false,
                false,
                domain,
                isFederated,
                hostAddress,
                hostV6Address,
                tcpPort,
                null,
                certs,
                useTCPCalling,
                audioOnly,
                startWithAudio,
                startWithVideo,
                hostVGroupId = vGroupID
            ).also { error ->
                if (error == CallError.NO_ERROR) {
                    val eventName = context.getString(R.string.countly_room_start_call)
                    SelrofenAnalytics.startTrackedEvent(eventName)
                }
            }
        } catch (e: Exception) {
            SelrofenBugReporter.report(e)
            Timber.e(e)

            return CallError.UNKNOWN_ERROR
        }
    }

    /**
     * Joins an existing call.
     *
     * @param vGroupID The vGroupID of the convo to join this call in.
     * @param eventID The eventID of the call to join.
     * @param useTCPCalling Whether this call should use TCP or UDP.
     * @param audioOnly Whether this call should be an audio-only call or not.
     * @param startWithAudio Whether to start with the audio stream on.
     * @param startWithVideo Whether to start with the video stream on.
     *
     * @return The [CallError] after calling.
     */
    override fun joinExistingCall(
        vGroupID: String,
        eventID: String,
        useTCPCalling: Boolean,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean
    ): CallError {
        val state = canJoinCall()
        if (state != CallError.NO_ERROR) {
            return state
        }

        // Check to see if user is joining a pending call
        if (eventID == getPendingCallInfo()?.eventID) {

            ringerHandler.removeCallbacks(incomingCallTimeoutTask)

            return answerPendingCall(useTCPCalling, audioOnly, startWithAudio, startWithVideo)
        } else {
            // User is joining an existing call

            // Find the message of the existing call
            val message: SelrofenMessageInterface
            try {
                message = messageRepository.getActiveCallMessages(vGroupID, eventID, false)
                    .firstOrError().blockingGet()
            } catch (e: Exception) {
                Timber.e(e)

                return CallError.UNKNOWN_ERROR
            }
            if (message == null) {
                Timber.e("Message does not exist")

                return CallError.UNKNOWN_ERROR
            }

            // Parse the message to see if it has a call message
            var isJoiningOwnCall = false
            try {
                val messageBody = MessageProto.MessageBody.parseFrom(message.messagePayload)
                if (messageBody.hasCallmessage()) {
                    val callMessage = messageBody.callmessage

                    if (callMessage.hasStartInfo()) {
                        val callStart = callMessage.startInfo

                        // The call is our own call if we sent it and it is not a re-invite.
                        if (message.sender.isSelf()) {
                            val hasInviteMsgID = callStart.hasInviteMsgId()

                            isJoiningOwnCall = !hasInviteMsgID
                        }

                        return joinCall(
                            message.vGroupId,
                            callStart.eventID,
                            message.srvMsgID,
                            message.sender.serverIdHash,
                            isJoiningOwnCall,
                            true,
                            callStart.hasInviteMsgId(),
                            callStart.domain,
                            callStart.isFederated,
                            callStart.hostIP,
                            callStart.hostipvSix,
                            callStart.tcpPort,
                            callStart.meetingKey.toByteArray(),
                            callStart.certificatesList,
                            useTCPCalling,
                            audioOnly,
                            startWithAudio,
                            startWithVideo,
                            hostVGroupId = callStart.vGroupID
                        ).also { error ->
                            if (error == CallError.NO_ERROR) {
                                val eventName = context.getString(R.string.countly_room_join_call)
                                SelrofenAnalytics.logEvent(eventName)
                            }
                        }
                    } else {
                        Timber.e("Message does not contain call start info")
                    }
                } else {
                    Timber.e("Message does not contain call info")
                }
            } catch (e: Exception) {
                Timber.e(e)

                return CallError.UNKNOWN_ERROR
            }

            return CallError.UNKNOWN_ERROR
        }
    }

    /**
     * Starts the connection to the calling server and joins the corresponding call channel.
     *
     * @param vGroupID The vGroupID of the convo representing this call.
     * @param eventID The eventID for the new call.
     * @param messageID The messageID (of the call start message) for the call.
     * @param initiator The user who started the call.
     * @param startedCall Whether this user started this call.
     * @param joinedCall Whether this user joined this call instead of rejecting it or ignoring it.
     * @param isInvite Whether this user was invited to this call or not.
     * @param domain The domain of this call's server.
     * @param isFederated Whether this call is federated or not.
     * @param hostAddress The primary(ipv4) address of the host calling server.
     * @param hostV6Address The secondary(ipv6) address of the host calling server. May be empty
     * if the host has no ipv6 address.
     * @param serverTcpPort The tcp port of the host.
     * @param callKey The pre-generated call key for hosting the call.
     * @param certs The list of certs to use to connect to the calling server.
     * @param forceTCPCalling Whether this call should use TCP or UDP.
     * @param audioOnly Whether this call should be an audio-only call or not.
     * @param startWithAudio Whether to start with the audio stream on.
     * @param startWithVideo Whether to start with the video stream on.
     * @param hostVGroupId The vGroupID of the convo hosting the call.
     *
     * @return The [CallError] after joining.
     */
    private fun joinCall(
        vGroupID: String,
        eventID: String,
        messageID: String?,
        initiator: String?,
        startedCall: Boolean,
        joinedCall: Boolean,
        isInvite: Boolean,
        domain: String?,
        isFederated: Boolean,
        hostAddress: String,
        hostV6Address: String,
        serverTcpPort: Int?,
        callKey: ByteArray?,
        certs: List<String>,
        forceTCPCalling: Boolean,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean,
        hostVGroupId: String?
    ): CallError {
        val state = canJoinCall()
        if (state != CallError.NO_ERROR) {
            return state
        }

        return if (!startedCall && session.isSSO) {
            if (!doSSOReauth()) {
                Timber.e("SSO reauth failed")
                CallError.SSO_REAUTH
            } else {
                performJoinCall(
                    vGroupID,
                    eventID,
                    messageID,
                    initiator,
                    startedCall,
                    joinedCall,
                    isInvite,
                    domain,
                    isFederated,
                    hostAddress,
                    hostV6Address,
                    serverTcpPort,
                    callKey,
                    certs,
                    forceTCPCalling,
                    audioOnly,
                    startWithAudio,
                    startWithVideo,
                    hostVGroupId
                )
            }
        } else {
            performJoinCall(
                vGroupID,
                eventID,
                messageID,
                initiator,
                startedCall,
                joinedCall,
                isInvite,
                domain,
                isFederated,
                hostAddress,
                hostV6Address,
                serverTcpPort,
                callKey,
                certs,
                forceTCPCalling,
                audioOnly,
                startWithAudio,
                startWithVideo,
                hostVGroupId
            )
        }
    }

    private fun performJoinCall(
        vGroupID: String,
        eventID: String,
        messageID: String?,
        initiator: String?,
        startedCall: Boolean,
        joinedCall: Boolean,
        isInvite: Boolean,
        domain: String?,
        isFederated: Boolean,
        hostAddress: String,
        hostV6Address: String,
        serverTcpPort: Int?,
        callKey: ByteArray?,
        certs: List<String>,
        useTCPCalling: Boolean,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean,
        hostVGroupId: String?
    ): CallError {
        try {
            NPLCrypto.initializeCall()

            // Reuse the provided call key, otherwise generate a new one
            val callKey = callKey ?: NPLCrypto.genKey()

            val callingCerts: List<String>
            if (certs.isNotEmpty()) {
                // Certs were already provided by the server.
                callingCerts = certs.toCallingCerts().distinct()
                Timber.i("Using ${callingCerts.size} provided calling certs")
            } else {
                // Fall back to the locally configured certs.
                callingCerts =
                    networkClient.config.server.certificates.toCallingCerts().distinct()
                Timber.i("Using ${callingCerts.size} local calling certs because none were provided")
            }

            // Log the certs
            for ((index, cert) in callingCerts.withIndex()) {
                Timber.d("Caching cert $index: $cert")
            }

            this.activeCallInfo = ActiveCallInfo(
                vGroupID,
                hostVGroupId,
                eventID,
                startedCall,
                joinedCall,
                domain,
                isFederated,
                hostAddress,
                hostV6Address,
                serverTcpPort,
                callKey,
                callingCerts,
                messageID ?: "",
                isInvite
            )

            val serverConfig = SelrofenCore.getDeviceConfig()
            val availableCallingServerList = serverConfig.availableCallingServerList
            val networkID = session.settings.networkID
            val userID = session.usernameHash
            val username = session.username.toByteArray()
            val encodedContactData = NPLCrypto.encodeContactData(username, callKey)
            val encryptDataPtr = NPLCrypto.encryptDataPtr()
            val decryptDataPtr = NPLCrypto.decryptDataPtr()
            val isProxied = networkClient.getProxy() != null
            val proxyPort = networkClient.getProxy()?.socksPort ?: -1

            val armPtr = SelrofenCallEncryptionHelper(callKey)

            // Determine whether the app should use a random calling server to route this call
            val useCallingServerList =
                !isFederated && availableCallingServerList.isNotEmpty()

            val randomizedHostAddress = if (useCallingServerList) {
                val randomIP = availableCallingServerList.random()
                val randomAddress = "$randomIP:${hostAddress.split(":")[1]}"
                Timber.d("Overriding call address with proxy server $randomAddress")

                randomAddress
            } else {
                hostAddress
            }

            // Cannot use IPv6 calling servers if we are using an IP
            val randomizedHostV6AddressString =
                if (useCallingServerList) {
                    ""
                } else {
                    hostV6Address
                }

            // Combine the local and the provided certs
            val allCerts = ArrayList<String>()
            allCerts.addAll(networkClient.config.server.certificates.toCallingCerts())
            allCerts.addAll(callingCerts)
            val uniqueCerts = allCerts.distinct()
            Timber.i("Connecting with ${uniqueCerts.size} local and provided calling certs")

            Timber.i("Joining call $eventID")
            Timber.d("Joining call at $randomizedHostAddress / $randomizedHostV6AddressString")
            val error = joinCall(
                eventID,
                initiator.orEmpty(),
                startedCall,
                randomizedHostAddress,
                randomizedHostV6AddressString,
                serverTcpPort,
                uniqueCerts,
                networkID,
                userID,
                encodedContactData,
                audioOnly,
                startWithAudio,
                startWithVideo,
                armPtr,
                encryptDataPtr,
                decryptDataPtr,
                isProxied,
                proxyPort,
                false,
                useTCPCalling
            )

            if (error == CallError.NO_ERROR) {
                // If the user initialized the call, then we already placed it into a connecting state
                if (!startedCall) {
                    activeCallListener?.onCallConnecting()
                }
            } else {
                Timber.e("Unable to start call")

                NPLCrypto.endCall()
                this.activeCallInfo = null

                return error
            }
        } catch (e: Exception) {
            Timber.e(e)

            return CallError.UNKNOWN_ERROR
        }

        return CallError.NO_ERROR
    }

    private fun doSSOReauth(): Boolean {
        val response: DoSSOReauthResponse
        try {
            response = networkClient.selrofenRestAPI.doSSOReauth(DoSSOReauthRequest()).blockingGet()
        } catch (e: Exception) {
            e.logNetworkError()

            // A failed network request is not treated as a failed reauth
            return true
        }

        return !(response.apiCode == SelrofenAPICode.SSO_TOKEN_EXPIRED ||
                response.apiCode == SelrofenAPICode.SSO_TOKENS_INVALID)
    }

    /**
     * Disconnects from the voice/video call, or ends it if this user is the host or the call
     * is a 1:1 call with no one else in it.
     *
     * @param quickDisconnect
     */
    override fun disconnectFromActiveCall(quickDisconnect: Boolean) {
        // No call to disconnect from
        val call = getActiveCall() ?: return

        val state = call.state
        val callInfo = getActiveCallInfo()!!
        val isGroupCall =
            callInfo.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT

        // If this user is no the only one in the call, then they should leave the call. If they
        // are the host but they are the only one in the call, then the call should be ended.
        if (state.initiator == state.userID || (isGroupCall && state.participants.size <= 2)) {
            Timber.i("Ending active call")
            getActiveCall()?.endCall(quickDisconnect)
        } else {
            Timber.i("Disconnecting from active call")
            getActiveCall()?.disconnect(quickDisconnect)
        }
    }

    /**
     * Attaches an activity to this class, so that the activity can react accordingly to events
     * broadcasted by this class.
     *
     * @param listener The listener to notify of call events.
     */
    override fun setActiveCallEventListener(listener: SelrofenCallEventListener?) {
        val activityChanged = this.activeCallListener != listener
        this.activeCallListener = listener

        // If listener was changed, update to latest state
        val activeCall = getActiveCall()
        if (activeCall != null && activityChanged) {
            Timber.i("Updating listener's connection state")

            when (activeCall.state.status) {
                CallStatus.CONNECTING -> activeCallListener?.onCallConnecting()
                CallStatus.CONNECTED -> activeCallListener?.onCallConnected(activeCall.state)
                CallStatus.DISCONNECTED -> activeCallListener?.onCallDisconnected(activeCall.state)
                CallStatus.RECONNECTING -> activeCallListener?.onCallReconnecting(activeCall.state)
                else -> {
                }
            }
            activeCallListener?.onCallStateUpdated(activeCall.state)
        }
    }

    /**
     * Attemps to invite a list of users to a convo call.
     *
     * @param userIDHashes The list of user hashes to invite.
     * @param vGroupID The vGroupID of the convo to send the invite in. If this value matches
     * the active call's vGroupID, then the app treats this as a realtime invite.
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun inviteUsersToConversationCall(
        userIDHashes: List<String>,
        vGroupID: String
    ) {
        if (vGroupID.isNotBlank() && userIDHashes.isNotEmpty()) {
            if (isOnCall() && getActiveCallInfo()?.hostVGroupId == vGroupID) {
                inviteUsersToConnectedCall(userIDHashes)
            } else {
                val callMessages = getActiveCallMessages(vGroupID)
                val activeMessage = callMessages.minByOrNull { it.fullTimestampMicros() }
                if (activeMessage == null) {
                    Timber.d("No active call message found for the convo<$vGroupID> to invite user")
                    return
                }

                val messageBody = MessageProto.MessageBody.parseFrom(activeMessage.messagePayload)
                val startInfo = messageBody.callmessage.startInfo
                val srvMsgId = activeMessage.srvMsgID
                val eventID = startInfo.eventID
                val sessionID = startInfo.meetingKey
                val domain = startInfo.domain
                val isFederated = startInfo.isFederated
                val hostAddress = startInfo.hostIP
                val hostV6Address = startInfo.hostipvSix
                val serverCerts = startInfo.certificatesList
                val hostVGroupId = startInfo.vGroupID

                // If this user is connected to a call for the convo, then add to
                // the call directly
                if (isOnCall() && getActiveCallInfo()?.eventID == startInfo.eventID) {
                    inviteUsersToConnectedCall(userIDHashes)
                    return
                }

                // Otherwise send a message to notify the other devices of the invited users
                val invitedUsers = sendInviteToCallMessages(
                    srvMsgId,
                    eventID,
                    sessionID,
                    domain,
                    isFederated,
                    hostAddress,
                    hostV6Address,
                    serverCerts,
                    hostVGroupId,
                    userIDHashes
                )

                Timber.d("Invited ${invitedUsers.joinToString(",")} to the active convo call<${activeMessage.srvMsgID}")
            }
        }
    }

    /**
     * Attemps to invite a list of users to the actively connected call.
     *
     * Sends invite messages for the active call and notifies the connected call of the
     * invited users.
     *
     * @param userIDHashes The user hashes to invite to the call. The contacts MUST be string hashes
     * in the form of [SelrofenUser.getServerIDHash] or will be ignored by the calling server.
     */
    override fun inviteUsersToConnectedCall(
        userIDHashes: List<String>
    ) {
        if (!isOnCall()) {
            return
        }

        val activeCallInfo = getActiveCallInfo() ?: return

        // Send a new call start message with all the invited users in it
        val messageID = activeCallInfo.messageID
        val eventID = activeCallInfo.eventID
        val sessionID = ByteString.copyFrom(activeCallInfo.callKey)
        val domain = activeCallInfo.domain
        val isFederated = activeCallInfo.isFederated
        val hostAddress = activeCallInfo.hostAddress
        val hostV6Address = activeCallInfo.hostV6Address
        val serverCerts = activeCallInfo.certs
        val hostVGroupId = activeCallInfo.hostVGroupId

        // Send an updated invite message
        val invitedUsers = sendInviteToCallMessages(
            messageID,
            eventID,
            sessionID,
            domain,
            isFederated,
            hostAddress,
            hostV6Address,
            serverCerts,
            hostVGroupId,
            userIDHashes
        )

        Timber.d("Invited ${invitedUsers.joinToString(",")} to the connected call")

        // Notify the the local call object that the users were invited, encrypting each
        // username with the active call's key.
        val encryptedUsers = invitedUsers.map { username ->
            NPLCrypto.encodeContactData(
                username.toByteArray(),
                activeCallInfo.callKey
            )
        }

        val activeCall = getActiveCall()
        activeCall?.notifyParticipantInvited(encryptedUsers)

        // Update known users
        for (user in userIDHashes) {
            if (!activeCallInfo.addedUsers.contains(user)) {
                activeCallInfo.addedUsers.add(user)
            }
        }

        val eventName = context.getString(R.string.countly_invited_user_to_call)
        SelrofenAnalytics.logEvent(eventName)
    }

    /**
     * Appends local data to the call once the server informs us of the call's participants.
     *
     * @param call The call that successfully started to connect to the calling server.
     */
    override fun onCallConnected(call: Call, didReconnect: Boolean) {
        super.onCallConnected(call, didReconnect)

        Timber.d("Call connected with state: ${call.state}")

        // Create a message for the connected call if the user started the call and did not
        // join it, unless this is a reconnect
        if (getActiveCallInfo()!!.startedCall &&
            !getActiveCallInfo()!!.joinedCall &&
            !didReconnect
        ) {
            sendCallStartMessage(getActiveCallInfo()!!.vGroupID)
        }

        // Inform the user that they are on an active call
        SelrofenCore.getNotificationManager().notifyBackgroundCall(
            convoRepository.get(getActiveCallInfo()!!.vGroupID)!!,
            call.state.eventID,
            call.state.startTime,
            call.state.initiator == call.state.userID
        )

        // Start the outgoing ringer if this user started a chat call and they are the only ones
        // in the call
        if (!getActiveCallInfo()!!.isInvite &&
            getActiveCallInfo()!!.roomType ==
            SelrofenConvo.RoomType.PRIVATE_CHAT
        ) {
            if (getActiveCallInfo()!!.startedCall &&
                !getActiveCallInfo()!!.joinedCall
            ) {
                startOutgoingRinger()
            }

            // Start the timer for the outgoing call. Cancel if the user joins
            Timber.i("Starting outgoing call timeout task")
            ringerHandler.postDelayed(
                outgoingChatCallTimeoutTask,
                TimeUnit.SECONDS.toMillis(RINGER_TIMEOUT_SECONDS)
            )
        }

        activeCallListener?.onCallConnected(call.state)
    }

    /**
     * Notifies the app that the call's state was modified.
     *
     * @param state The new state of the call.
     */
    override fun onCallStateUpdated(state: CallState, previousState: CallState) {
        if (getActiveCallInfo() == null) {
            return
        }

        // Cancel outgoing ringer if the other user joined
        if (getActiveCallInfo()!!.roomType ==
            SelrofenConvo.RoomType.PRIVATE_CHAT && state.participants.size >= 2
        ) {
            Timber.i("Cancelling call timeout task because user joined")

            stopOutgoingRinger()

            ringerHandler.removeCallbacks(outgoingChatCallTimeoutTask)
        }

        if (previousState.status != CallStatus.RECONNECTING && state.status == CallStatus.RECONNECTING) {
            Timber.i("Transitioning to reconnecting state")

            // Call is now try to reconnect
            activeCallListener?.onCallReconnecting(state)
        }

        if (previousState.status == CallStatus.RECONNECTING && state.status == CallStatus.CONNECTED) {
            Timber.i("Transitioning back to connected state")

            // Call has reconnected
            activeCallListener?.onCallConnected(state)
        }

        if (state.selfParticipant != null) {
            if (previousVideoMuted && !state.selfParticipant!!.isVideoMuted) {
                val eventName = context.getString(R.string.countly_video_chat)
                SelrofenAnalytics.startTrackedEvent(eventName)
            } else if (!previousVideoMuted && state.selfParticipant!!.isVideoMuted) {
                val eventName = context.getString(R.string.countly_video_chat)
                SelrofenAnalytics.stopTrackedEvent(eventName)
            }

            previousVideoMuted = state.selfParticipant!!.isVideoMuted
        }

        activeCallListener?.onCallStateUpdated(state)
    }

    override fun onCallDisconnected(
        call: Call,
        callError: CallError,
        endedBySelf: Boolean,
        endedExternally: Boolean
    ) {
        super.onCallDisconnected(call, callError, endedBySelf, endedExternally)

        Timber.d("Call disconnected with error: ${callError.name} and state: ${call.state}")

        val chatCall = getActiveCallInfo()!!.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT
        if (getActiveCallInfo()!!.callTimedOut) {
            // If the call timed out, then the call history should be marked as missed
            Timber.i("Call timed out, sending missed call message")
            sendCallEndedMessage(
                getActiveCallInfo()!!.vGroupID,
                0,
                getActiveCallInfo()!!.messageID,
                getActiveCallInfo()!!.eventID,
                MessageProto.MessageBody.CallMessage.CallStatus.MISSED
            )
        } else if (endedBySelf && (call.state.userID == call.state.initiator || chatCall)) {
            // If the user ended the call and is the host, or if this was a chat call, send a
            // call ended message

            Timber.d("Call was ended by user, sending completed call message")

            val duration = TimeUnit.MILLISECONDS.toSeconds(call.state.duration)

            sendCallEndedMessage(
                getActiveCallInfo()!!.vGroupID,
                duration,
                getActiveCallInfo()!!.messageID,
                getActiveCallInfo()!!.eventID,
                MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED
            )
        }

        if (!previousVideoMuted) {
            val eventName = context.getString(R.string.countly_video_chat)
            SelrofenAnalytics.stopTrackedEvent(eventName)
        }

        val eventName = context.getString(R.string.countly_room_start_call)
        SelrofenAnalytics.stopTrackedEvent(eventName)

        val userIsHost = call.state.userID == call.state.initiator
        val callingWasDisabled = userIsHost && isCallingDisabledByAdmin()

        if (callingWasDisabled) {
            activeCallListener?.onAdminDisabledCalling()
        } else {
            if (getActiveCallInfo()!!.callTimedOut) {
                activeCallListener?.onCallMissed(call.state)
            } else if (endedExternally) {
                activeCallListener?.onCallEnded(call.state, callError)
            } else {
                activeCallListener?.onCallDisconnected(call.state, callError)
            }
        }

        releaseCall(call, callError, endedExternally || (endedBySelf && userIsHost))
    }

    private fun isCallingDisabledByAdmin(): Boolean {
        if (!SelrofenConfig.canStartCall()) {
            return true
        } else if (!SelrofenConfig.canStart1To1Call() &&
            getActiveCallInfo()?.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT
        ) {
            return true
        } else if (!SelrofenConfig.canStartRoomCall() &&
            getActiveCallInfo()?.roomType == SelrofenConvo.RoomType.SECURE_ROOM
        ) {
            return true
        } else if (!SelrofenConfig.canStartGroupCall() &&
            getActiveCallInfo()?.roomType == SelrofenConvo.RoomType.GROUP_CONVERSATION
        ) {
            return true
        }

        return false
    }

    override fun onCallFailed(call: Call, callError: CallError) {
        super.onCallFailed(call, callError)

        Timber.d("Call failed because of ${callError.name} with state: ${call.state}")

        if (!previousVideoMuted) {
            val eventName = context.getString(R.string.countly_video_chat)
            SelrofenAnalytics.stopTrackedEvent(eventName)
        }

        val eventName = context.getString(R.string.countly_room_start_call)
        SelrofenAnalytics.stopTrackedEvent(eventName)

        // Send a completed call message if this user is the host, or if this was a chat call
        // this user was not invited to
        val invite = getActiveCallInfo()!!.isInvite
        val chatCall = getActiveCallInfo()!!.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT
        if (call.state.userID == call.state.initiator || (!invite && chatCall)) {
            val duration = TimeUnit.MILLISECONDS.toSeconds(call.state.duration)

            sendCallEndedMessage(
                getActiveCallInfo()!!.vGroupID,
                duration,
                getActiveCallInfo()!!.messageID,
                getActiveCallInfo()!!.eventID,
                MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED
            )
        }

        activeCallListener?.onCallFailed(callError)

        releaseCall(call, callError, false)
    }

    override fun onAudioInitFailed(ex: Exception) {
        activeCallListener?.onAudioInitError(ex)
    }

    override fun onAudioPlayerFailed(ex: Exception) {
        activeCallListener?.onAudioPlayerError(ex)
    }

    override fun onVideoInitFailed(ex: Exception) {
        activeCallListener?.onVideoInitError(ex)
    }

    /**
     * Release all the resources that were allocated to this call.
     *
     * @param call The disconnected call.
     * @param endedByHost Whether the call was ended by the host.
     */
    private fun releaseCall(
        call: Call,
        error: CallError,
        endedByHost: Boolean
    ) {
        Timber.d("Releasing call resources")

        stopOutgoingRinger()

        // Clear out resources
        NPLCrypto.endCall()
        val vGroupID = getActiveCallInfo()?.vGroupID ?: ""
        this.activeCallInfo = null
        this.activeCallListener = null

        // Cancel any timeout tasks if needed
        ringerHandler.removeCallbacks(incomingCallTimeoutTask)
        ringerHandler.removeCallbacks(outgoingChatCallTimeoutTask)

        // Clear out notifications related to call
        SelrofenCore.getNotificationManager().cancelBackgroundCall()

        val userIsHost = call.state.initiator == session.usernameHash

        if (!vGroupID.isEmpty()) {
            val convo = convoRepository.get(vGroupID)
            if (convo != null) {
                val hostLeftGroupCall = !convo.isPrivateChat && endedByHost && !userIsHost
                val showCallDialog = canShowCallRatingDialog(context, error)

                // Post a "top-level" event that a call has ended so that a dialog can be shown
                if (showCallDialog || hostLeftGroupCall) {
                    SelrofenCore.postStickyEvent(
                        SelrofenCallManager.CallDialogEvent(
                            showCallDialog,
                            hostLeftGroupCall
                        )
                    )
                }
            }
        }

        // Post an event to let other parts of the app know that the call ended
        SelrofenCore.postStickyEvent(
            SelrofenCallManager.CallEndEvent(
                call.state.eventID,
                error,
                endedByHost,
                userIsHost
            )
        )
    }

    override fun onUserAudioForceMutedByHost() {
        activeCallListener?.onAudioForceMutedByHost()
    }

    override fun onUserVideoForceMutedByHost() {
        activeCallListener?.onVideoForceMutedByHost()
    }

    /**
     * Invoked when this user is notified of a user invited the call.
     *
     * @param userID The user who invited the user(s) to the call.
     */
    override fun onUsersInvitedToCall(
        userID: String,
        invitedUsernamesEncrypted: List<ByteArray>
    ) {
        val inviter = SelrofenUser.getUserWithServerIDHash(userID) ?: return

        // Decode the invited users and get their user IDs to the internal data
        val invitedUsernames = invitedUsernamesEncrypted.map { username ->
            val decoded = NPLCrypto.decodeContactData(
                username,
                getActiveCallInfo()!!.callKey
            )

            String(decoded)
        }

        for (username in invitedUsernames) {
            // The decoded user is a user alias
            val sanitizedUserHash = SelrofenHashHelper.getServerHash(username)

            // Add the invited users if they don't exist yet
            if (!getActiveCallInfo()!!.addedUsers.contains(sanitizedUserHash)) {
                getActiveCallInfo()!!.addedUsers.add(sanitizedUserHash)
            }

            Timber.d("$username invited to the call by $userID")
        }

        if (activeCallListener != null) {
            activeCallListener?.onUsersInvited(inviter.primaryName, invitedUsernames)
        }
    }

    override fun getCallUser(participant: Participant): SelrofenUserInterface {
        return getOrCreateUser(participant)
    }

    /**
     * Finds the user of the participant, creating and saving a new user from the participant's
     * encrypted username if none exists.
     */
    private fun getOrCreateUser(participant: Participant): SelrofenUserInterface {
        var user = SelrofenUser.getUserWithServerIDHash(participant.userID)
        if (user == null) {
            val decoded = NPLCrypto.decodeContactData(
                participant.encryptedUsername,
                getActiveCallInfo()!!.callKey
            )
            val username = String(decoded)

            Timber.i("Creating new user from user ID ${participant.userID}")
            user = SelrofenUser.createUserFromInfo(participant.userID, username)!!
            user.save()
            Timber.d("Created new user with user ID ${participant.userID} and alias ${user.userAlias}")
        }

        return user
    }

    /**
     * Notifies the app that a pending call timed out, and the user isn't able to answer it anymore.
     */
    private val incomingCallTimeoutTask = Runnable {
        onIncomingCallTimeout()
    }

    /**
     * Notifies the app that a DM call wasn't answered.
     */
    private val outgoingChatCallTimeoutTask = Runnable {
        onOutgoingChatCallTimeout()
    }

    /**
     * Notifies the app that a pending call timed out, and the user isn't able to answer it anymore.
     * Ignore the call fromt hat point forward.
     */
    private fun onIncomingCallTimeout() {
        Timber.i("Incoming call timed out, ignoring")

        ignorePendingCall()
    }

    /**
     * Notifies the app that a DM call wasn't answered in time and should be treated as missed.
     *
     * Only users that initialized the call will be able to trigger this event.
     */
    private fun onOutgoingChatCallTimeout() {
        stopOutgoingRinger()

        // If user is not the initiator or if DM call was answered, then do nothing
        if (getActiveCallInfo()?.startedCall != true ||
            (getActiveCall()?.state?.participants?.size ?: 0) >= 2 ||
            getActiveCallInfo()?.roomType != SelrofenConvo.RoomType.PRIVATE_CHAT
        ) {
            return
        }

        Timber.i("Outgoing 1:1 call timed out, treating call as missed")

        // Mark the call as timed out so that it is treated as a missed call on disconnect
        getActiveCallInfo()?.let {
            activeCallInfo = it.copy(
                callTimedOut = true
            )
        }

        // End the call, since no one has joined in yet
        disconnectFromActiveCall()
    }

    /**
     * Sends the call start message for the active call to the convo.
     *
     * @param vGroupID The vGroupID of the convo to send the call start message in.
     */
    private fun sendCallStartMessage(vGroupID: String) {
        val activeCallInfo = getActiveCallInfo() ?: return
        val callKey = activeCallInfo.callKey ?: return
        if (getActiveCall() == null) {
            return
        }
        val convo = convoRepository.get(vGroupID) ?: return

        Timber.i("Sending call start message")

        val callStartBuilder = MessageProto.MessageBody.CallMessage.CallStart.newBuilder()
            .setVersion(2)
            .setStatus(MessageProto.MessageBody.CallMessage.CallStatus.START)
            .setEventID(activeCallInfo.eventID)
            .setMeetingKey(ByteString.copyFrom(callKey))
            .setHostIP(activeCallInfo.hostAddress)
            .setHostipvSix(activeCallInfo.hostV6Address)
            .addAllCertificates(activeCallInfo.certs)
            .setVGroupID(vGroupID)
            .setIsFederated(activeCallInfo.isFederated)

        activeCallInfo.domain?.let { callStartBuilder.setDomain(it) }
        activeCallInfo.tcpPort?.let { callStartBuilder.setTcpPort(it) }

        val message = MessageProto.MessageBody.CallMessage.newBuilder()
            .setStartInfo(callStartBuilder.build())
            .build()

        val params = UploadMessageParams.Builder()
            .setvGroupID(vGroupID)
            .setTtl(convo.ttl)
            .setRecipients(convo.allUsers)
            .build()
        UploadMessageService.sendCallMessage(context, convo, params, message)
    }

    /**
     * Sends an silence message back to the caller.
     */
    private fun sendCallDismissMessage(vGroupID: String, messageID: String?) {
        val convo = convoRepository.get(vGroupID) ?: return

        Timber.d("Sending call dismiss message")

        // Cancel the call for all notified devices.
        val silentRing = MessageProto.MessageBody.CallMessage.SilentRing.newBuilder()
            .setMsgID(messageID)
            .build()

        // Make a new call message with this silence ring update
        val message = MessageProto.MessageBody.CallMessage.newBuilder()
            .setSyncCall(silentRing)
            .build()

        // Send the message inside of the same convo to the user's own devices
        val params = UploadMessageParams.Builder()
            .setvGroupID(vGroupID)
            .setTtl(convo.ttl)
            .setRecipients(listOf(convo.selfUser))
            .build()
        UploadMessageService.sendCallMessage(context, convo, params, message)
    }

    /**
     * Invokes the start call queues to create/update the call message for a room/group convo call.
     * The proto uses the same [MessageProto.MessageBody.CallMessage.CallStart] format
     * from the start call message.
     *
     * @param messageID The message ID of the original start call message.
     * @param eventID The event ID of the call.
     * @param sessionID The session ID of the call.
     * @param domain If federated the domain associated with the call
     * @param isFederated True if the call is federated
     * @param hostAddress The host IPv4 address
     * @param hostV6Address The host IPv6 address
     * @param hostVGroupId The host vgroup id, set on the invite if it is not blank.
     * @param userIds The user IDs to invite to the room/group convo call.
     *
     * @return The aliases of the invited users.
     */
    private fun sendInviteToCallMessages(
        messageID: String?,
        eventID: String,
        sessionID: ByteString,
        domain: String?,
        isFederated: Boolean,
        hostAddress: String,
        hostV6Address: String,
        serverCerts: List<String>,
        hostVGroupId: String?,
        userIds: List<String>
    ): List<String> {
        val convo = if (hostVGroupId != null) convoRepository.get(hostVGroupId) else null

        // Users that are already in the group convo are invited directly in that convo
        val invites = kotlin.collections.ArrayList<SelrofenUser>()
        val invitedUsers = kotlin.collections.ArrayList<String>()

        // Create a template call start message
        val callStartBuilder = MessageProto.MessageBody.CallMessage.CallStart.newBuilder()
            .setVersion(2)
            .setStatus(MessageProto.MessageBody.CallMessage.CallStatus.START)
            .setEventID(eventID)
            .setMeetingKey(sessionID)
            .setHostIP(hostAddress)
            .setHostipvSix(hostV6Address)
            .setInviteMsgId(messageID)
            .addAllCertificates(serverCerts)
            .setIsFederated(isFederated)

        if (hostVGroupId != null && hostVGroupId.isNotBlank()) {
            callStartBuilder.setVGroupID(hostVGroupId)
        }

        if (domain != null) {
            callStartBuilder.setDomain(domain)
        }

        val callStart = callStartBuilder.build()

        // Send the session ID to each user via a private 1:1 convo
        for (userHash in userIds) {
            val user = SelrofenUser.getUserWithServerIDHash(userHash)
            if (user == null) {
                Timber.d("Failed to send invite to user: $userHash")

                continue
            }

            invitedUsers.add(user.getUserAlias())

            // If this is a group call, see if this user is in the group already. Of that is the
            // case, then we do not need to send a private call invite
            if (convo != null &&
                !convo.isPrivateChat &&
                convo.allUsers?.any { it.serverIDHash == userHash } == true
            ) {
                invites.add(user)
            } else {
                sendPrivateCallInvite(callStart, user)
            }
        }

        // Check to see if we can invite users directly
        if (invites.isNotEmpty()) {
            sendDirectGroupCallInvite(callStart, convo!!, invites)
        }

        return invitedUsers
    }

    private fun sendPrivateCallInvite(
        callStart: MessageProto.MessageBody.CallMessage.CallStart,
        recipient: SelrofenUser
    ) {
        Timber.d("Sending call invite message via private convo to ${recipient.userIDHash} with start message ID: ${callStart.inviteMsgId}")

        val vGroupID =
            SelrofenConvo.getVGroupIDForUser(
                recipient,
                SelrofenConvo.RoomType.PRIVATE_CHAT
            )

        // Reuse or create a copy of the convo if none was found
        val convo = convoRepository.get(vGroupID)
            ?: SelrofenConvo.createOneToOneConvo(recipient).also { convoRepository.add(it) }

        // Send the call message invite to the user
        val message = MessageProto.MessageBody.CallMessage.newBuilder()
            .setStartInfo(callStart)
            .build()

        UploadMessageService.sendCallMessage(
            context, convo,
            UploadMessageParams.Builder()
                .setvGroupID(vGroupID)
                .setTtl(convo.ttl)
                .setRecipients(convo.allUsers)
                .build(), message
        )
    }

    private fun sendDirectGroupCallInvite(
        callStart: MessageProto.MessageBody.CallMessage.CallStart,
        convo: SelrofenConvoInterface,
        recipients: List<SelrofenUserInterface>
    ) {
        // Find the corresponding users in the group
        val convoUsers = arrayListOf<SelrofenConvoUser>()
        for (user in recipients) {
            convo.allUsers.find { convoUser ->
                convoUser.serverIDHash == user.serverIdHash
            }?.let {
                convoUsers.add(it)
            }
        }

        for (user in convoUsers) {
            Timber.d("Sending call invite message via room/group convo to ${user.serverIDHash} with start message ID: ${callStart.inviteMsgId}")
        }

        val message = MessageProto.MessageBody.CallMessage.newBuilder()
            .setStartInfo(callStart)
            .build()

        UploadMessageService.sendCallMessage(
            context, convo,
            UploadMessageParams.Builder()
                .setvGroupID(convo.vGroupID)
                .setTtl(convo.ttl)
                .setRecipients(convoUsers)
                .build(), message
        )
    }

    /**
     * Invokes the start call queues to create/update the call message for the convo.
     * The proto uses the [MessageProto.MessageBody.CallMessage.CallSummary]
     * rather than [MessageProto.MessageBody.CallMessage.CallStart] like in [sendCallStartMessage].
     *
     * @param vGroupID The vGroupID of the convo that is the current host for this call.
     * @param duration The time in seconds that the call took place.
     * @param messageID The ID of the call start message of the call.
     * @param eventId The call event ID of this call.
     * @param callStatus The status to send in the call summary.
     * @param selfUserOnly If true the call end only gets sent to self.
     */
    private fun sendCallEndedMessage(
        vGroupID: String,
        duration: Long,
        messageID: String?,
        eventId: String?,
        callStatus: MessageProto.MessageBody.CallMessage.CallStatus,
        selfUserOnly: Boolean = false
    ) {
        val convo = convoRepository.get(vGroupID) ?: return
        val uniqueRecipients = HashSet<String>()
        uniqueRecipients.addAll(convo.allUsers.map { it.getServerIDHash() })

        val activeMessages = messageRepository.getActiveCallMessages(null, eventId, false)
            .toList()
            .blockingGet()

        Timber.i("Sending call ended message with status ${callStatus.name} and start messageID ${getActiveCallInfo()?.messageID}")

        val callSummary = MessageProto.MessageBody.CallMessage.CallSummary.newBuilder()
            .setStatus(callStatus)
            .setCallDuration(duration)
            .setMsgID(messageID)
            .setEventID(eventId)
            .build()

        // Make a new call message with this callSummary update
        val message = MessageProto.MessageBody.CallMessage.newBuilder()
            .setSummary(callSummary)
            .build()

        // Send the message inside of the same thread to ensure that all the receiving devices see it
        val recipients = if (selfUserOnly) listOf(convo.selfUser) else convo.allUsers

        val params = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setTtl(convo.ttl)
            .setRecipients(recipients)
            .build()
        UploadMessageService.sendCallMessage(context, convo, params, message)

        // Close out invite messages
        for (msg in activeMessages) {
            if (msg.srvMsgID == messageID || msg.vGroupId == vGroupID) {
                continue
            }

            val roomType = msg.vGroupId.toRoomType()
            if (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                val pmChat = convoRepository.get(msg.vGroupId) ?: continue
                val remoteUser = pmChat.oneToOneUser ?: continue

                uniqueRecipients.add(remoteUser.getServerIDHash())
                Timber.i("Sending call_end to invited user via DM: ${remoteUser.getServerIDHash()}")

                val dmCallSummary = MessageProto.MessageBody.CallMessage.CallSummary.newBuilder()
                    .setStatus(callStatus)
                    .setCallDuration(duration)
                    .setMsgID(msg.srvMsgID)
                    .setEventID(eventId)
                    .build()

                val message = MessageProto.MessageBody.CallMessage.newBuilder()
                    .setSummary(dmCallSummary)
                    .build()

                val params = UploadMessageParams.Builder()
                    .setvGroupID(pmChat.vGroupID)
                    .setTtl(pmChat.ttl)
                    .setRecipients(listOf(remoteUser))
                    .build()
                UploadMessageService.sendCallMessage(context, pmChat, params, message)
            }
        }

        // Check to see if any new participants were added to the call via re-invite. If so, then
        // the call ended message should be sent to them during private chat
        getActiveCallInfo()?.let { info ->
            for (userHash in info.addedUsers) {
                if (uniqueRecipients.contains(userHash)) {
                    continue
                }

                // If we're sending a call ended message for self user only, we only want to
                // handle case of call ended message for self user.
                if (!selfUserOnly || userHash == session.usernameHash) {
                    val user = SelrofenUser.getUserWithServerIDHash(userHash)
                    uniqueRecipients.add(userHash)

                    if (user == null) {
                        Timber.e("Unable to find user $userHash to send call_end message to invited user during the active call")

                        continue
                    }

                    val vGroupID = SelrofenConvo.getVGroupIDForUser(
                        user, SelrofenConvo.RoomType.PRIVATE_CHAT
                    )

                    // Reuse or create a copy of the convo if none was found
                    val convo = convoRepository.get(vGroupID) ?: run {
                        Timber.i("Creating new convo for user")

                        SelrofenConvo.createOneToOneConvo(user).also { convoRepository.add(it) }
                    }

                    Timber.i("Sending call_end to invited user during the active call: $userHash")
                    UploadMessageService.sendCallMessage(
                        context, convo,
                        UploadMessageParams.Builder()
                            .setvGroupID(convo.vGroupID)
                            .setTtl(convo.ttl)
                            .setRecipients(listOf(convo.oneToOneUser))
                            .build(), message
                    )
                }
            }
        }
    }

    /**
     * Attempts to find an existing active call that has the given event ID.
     *
     * @param vGroupdID The vgroup ID to lookup for.
     * @param eventID The call message with matching event ID.
     * @param ignoreMsgID The message ID to ignore during the search.
     */
    private fun getActiveCallMessageByEventId(
        vGroupdID: String,
        eventID: String,
        ignoreMsgID: String? = null
    ): SelrofenMessageInterface? {
        return try {
            messageRepository.getActiveCallMessages(vGroupdID, eventID, false)
                .filter { msg ->
                    msg.srvMsgID != ignoreMsgID &&
                            isActiveCallForConvo(msg, vGroupdID, false) &&
                            getCallMessageEventId(msg) == eventID
                }
                .blockingFirst()
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Processes an incoming call start message.
     *
     * @param convo The conversation that this call start message is being sent in.
     * @param message The message object associated to this start call info field.
     * @param callMessage The proto for the call message.
     */
    override fun processIncomingCallMessage(
        convo: SelrofenConvoInterface,
        message: SelrofenMessageInterface,
        callMessage: MessageProto.MessageBody.CallMessage
    ) {
        val msg = message
        if (callMessage.hasStartInfo()) {
            Timber.d("Processing incoming call start message")

            // Check if we have a reference to the re-invited call message already
            var reInviteMessage: SelrofenMessageInterface? = null
            if (convo.hasOngoingCall()) {
                val callMessageStart = callMessage.startInfo
                if (callMessageStart.hasInviteMsgId() &&
                    !callMessageStart.inviteMsgId.isNullOrBlank() &&
                    message.isInbox
                ) {
                    reInviteMessage = getActiveCallMessageByEventId(
                        convo.vGroupID,
                        callMessageStart.eventID,
                        msg.srvMsgID
                    )

                    if (reInviteMessage != null) {
                        Timber.i("Deleting incoming re-invite call message since we already have the original call message")

                        // Since the original call message has already been processed, then we delete
                        // the incoming one
                        msg.delete()
                        SelrofenCore.postEvent(
                            UploadMessageService.Event(
                                UploadState.DELETE,
                                true,
                                msg.vGroupId,
                                msg
                            )
                        )

                        // Re-evaluate the last visible message
                        convo.refreshLastUserVisibleMessage()
                        convoRepository.add(convo)
                    }
                }
            }

            // Keep track of which convos have group calls in them
            var isRoomInvite = false
            val roomVGroupId = if (callMessage.startInfo.hasVGroupID() &&
                !callMessage.startInfo.vGroupID.isNullOrBlank()
            ) {
                callMessage.startInfo.vGroupID
            } else {
                null
            }

            val roomVGroupIdConvo = if (roomVGroupId != null) {
                convoRepository.get(roomVGroupId)
            } else {
                null
            }

            roomVGroupIdConvo?.let {
                // This is a room/group call invite, so we mark the call as ongoing
                it.setHasOngoingCall(true)
                convoRepository.add(it)

                isRoomInvite = roomVGroupId == convo.vGroupID
            }

            // Setup the convo doing
            if (!isRoomInvite) {
                convo.setHasOngoingCall(true)
            }

            convoRepository.add(convo)

            // Ignore pending call if one is already in progress
            if (getPendingCallInfo() != null) {
                Timber.i("Ignoring incoming call because one is already pending")

                return
            } else if (convo.isSyncing()) {
                Timber.i("Ignoring incoming call because convo is still syncing")

                return
            }

            // Ignore outdated messages. If the client was disconnected or offline, then old call
            // start messages should be ignored.
            if (appClock.currentTime - message.msgTimestamp >=
                RINGER_TIMEOUT_SECONDS
            ) {
                Timber.i("Message is too old, ignoring")

                return
            }

            if (msg.isInbox) {
                Timber.i("Processing incoming call start inbox. isReInvite: ${reInviteMessage != null} ")
                // The invite start contains the original message ID
                // Track original call message ID since we'll be ignoring that message anyway
                if (callMessage.hasStartInfo()) {
                    if (callMessage.startInfo.hasInviteMsgId() &&
                        !callMessage.startInfo.inviteMsgId
                            .isNullOrEmpty() && reInviteMessage == null
                    ) {
                        msg.srvMsgID = callMessage.startInfo.inviteMsgId
                        msg.save()
                    }
                }

                // Always use the lowest order call message we can find for the pending call info
                val targetCallMessage = reInviteMessage ?: msg

                // If this is a normal room/group invite, then we use normal pending call info because other
                // normal code paths use that to know if a convo has an ongoing Call
                this.pendingCallInfo = PendingCallInfo(
                    convo.vGroupID,
                    roomVGroupId,
                    callMessage.startInfo.eventID,
                    msg.sender.serverIdHash,
                    callMessage.startInfo.domain,
                    callMessage.startInfo.isFederated,
                    callMessage.startInfo.hostIP,
                    callMessage.startInfo.hostipvSix ?: "",
                    callMessage.startInfo.tcpPort,
                    callMessage.startInfo.meetingKey.toByteArray(),
                    callMessage.startInfo.certificatesList,
                    if (callMessage.startInfo.hasVersion()) callMessage.startInfo.version.toInt() else 1,
                    targetCallMessage.srvMsgID,
                    callMessage.startInfo.hasInviteMsgId()
                )

                // Also post a call notification
                SelrofenCore.getNotificationManager()
                    .notifyIncomingCall(convo, targetCallMessage.sender, callMessage.startInfo.version)

                // Start the callback task to dismiss the pending call
                ringerHandler.postDelayed(
                    incomingCallTimeoutTask,
                    TimeUnit.SECONDS.toMillis(RINGER_TIMEOUT_SECONDS)
                )
            } else {
                Timber.i("Processing incoming call start outbox")

                // Only cancel ringer if the users are the same for our own devices if the vGroupID still match
                val pendingCallInfo = getPendingCallInfo()
                val vgroupIDConvoMatch = convo.vGroupID == pendingCallInfo?.vGroupID
                if (vgroupIDConvoMatch) {
                    Timber.i("Cancelling pending call")

                    SelrofenCore.getNotificationManager().cancelIncomingCall()
                }
            }
        } else if (callMessage.hasSyncCall()) {
            // If a sync_call field is present, then we treat it the same way as a callSummary
            Timber.i("Processing incoming call silence message")

            // Only cancel ringer if the users are the same for our own devices if the vGroupID still match
            val pendingCallInfo = getPendingCallInfo()
            val vgroupIDConvoMatch = convo.vGroupID == pendingCallInfo?.vGroupID
            if (vgroupIDConvoMatch) {
                Timber.i("Cancelling pending call")

                SelrofenCore.getNotificationManager().cancelIncomingCall()

                this.pendingCallInfo = null
            }

            // Delete the call message without updating the convo
            msg.delete()
        } else if (callMessage.hasSummary()) {
            // Summary call messages can contain statistical and other info
            Timber.i("Processing incoming call summary message")

            // If the call summary matches the pending call, then the call was made somewhere else.
            // Cancel the pending call if so
            val callSummary = callMessage.summary
            var summaryMatchesPendingCall = false

            if (callSummary.hasEventID() &&
                callSummary.eventID == getPendingCallInfo()?.eventID
            ) {
                summaryMatchesPendingCall = true
            } else if (callSummary.hasMsgID() &&
                callSummary.msgID == getPendingCallInfo()?.messageID
            ) {
                summaryMatchesPendingCall = true
            }

            if (summaryMatchesPendingCall) {
                Timber.i("Cancelling pending call")

                SelrofenCore.getNotificationManager().cancelIncomingCall()
                ringerHandler.removeCallbacks(incomingCallTimeoutTask)
                ringerHandler.removeCallbacks(outgoingChatCallTimeoutTask)

                this.pendingCallInfo = null
            }

            // If this user is on the call hosted in this convo that the summary ends, then
            // they should leave the call.
            if (isOnCall() && getActiveCallInfo()!!.hostVGroupId == convo.vGroupID
            ) {
                if (callMessage.summary.eventID == getActiveCallInfo()!!
                        .eventID
                ) {
                    Timber.i("Disconnecting from active call")

                    val userEndedBySelf =
                        msg.sender.serverIdHash == getActiveCall()?.state?.initiator
                    getActiveCall()?.disconnect(false, userEndedBySelf)
                }
            }

            // The call summary may have chunks of information, and the newest one will likely have everything
            val callMessageRecord = messageRepository.getMessage(callSummary.msgID)
                .blockingGet().value

            // The newest call messagePayload should contain all the info, the client may have
            // to concatenate the past messages to piece together all the call info
            val eventId = callSummary.eventID.takeIf { !it.isNullOrBlank() }
                ?: callMessageRecord?.let { getCallMessageEventId(it) }
            if (!eventId.isNullOrBlank()) {
                val callDuration = callSummary.callDuration
                val callStatus = callSummary.status
                updateCallMessageSummary(
                    eventId,
                    msg,
                    callDuration,
                    callStatus
                )
            } else if (callMessageRecord != null) {
                // Without an event ID, copy the summary payload onto the original call message
                callMessageRecord.messagePayload = msg.messagePayload
                callMessageRecord.changeMade()
                callMessageRecord.save()
                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.SAVE,
                        true,
                        callMessageRecord.vGroupId,
                        callMessageRecord
                    )
                )
            }

            // Delete the call message
            msg.delete()
            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.DELETE,
                    true,
                    msg.vGroupId,
                    msg
                )
            )

            // After a call ends, we need to refresh the last visible message as well as the convo state
            convo.refreshLastUserVisibleMessage()

            // Need to use convo since this could be a group convo
            val hasCall = hasOngoingCall(convo.vGroupID, false)
            convo.setHasOngoingCall(hasCall)
            Timber.i("Updated convo ${convo.vGroupID} has ongoing call to $hasCall")

            convoRepository.add(convo)
        }
    }

    /**
     * Processes an outgoing call start message after it has sent.
     *
     * @param success True if the message was sent successfully.
     * @param convo The conversation that this call start message is being sent in.
     * @param message The message object associated to this start call info field.
     * @param callMessage The proto call message.
     */
    override fun processOutgoingCallMessage(
        success: Boolean,
        convo: SelrofenConvoInterface,
        message: SelrofenMessageInterface,
        callMessage: MessageProto.MessageBody.CallMessage
    ) {
        if (!success) {
            Timber.i("Failed to send call message in ${convo.vGroupID}. IsCallEnd: ${callMessage.hasSummary()}")

            if (callMessage.hasSyncCall()) {
                // If a sync_call field is present, then we treat it the same way as a callSummary
                // Delete the call message without updating the convo
                message.delete()

                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.DELETE,
                        true,
                        message.vGroupId,
                        message
                    )
                )
            } else if (callMessage.hasSummary() && callMessage.summary?.msgID != message.srvMsgID) {
                message.delete()

                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.DELETE,
                        true,
                        message.vGroupId,
                        message
                    )
                )

                // After a call ends, we need to refresh the last visible message as well as the convo state
                convo.refreshLastUserVisibleMessage()
            }

            return
        }

        if (callMessage.hasStartInfo()) {
            Timber.i("Processing outgoing call start message")

            val activeVGroupID = getActiveCallInfo()?.vGroupID
            val hostVGroupID = if (callMessage.getStartInfo().hasVGroupID() &&
                !callMessage.getStartInfo().getVGroupID().isNullOrBlank()
            ) {
                callMessage.getStartInfo().getVGroupID()
            } else {
                null
            }

            val isActiveCallMessage = if (!hostVGroupID.isNullOrBlank()) {
                hostVGroupID == activeVGroupID
            } else {
                message.vGroupId == activeVGroupID
            }

            // Set the messageID for the active call since they were the one who started this call
            if (isActiveCallMessage && !callMessage.startInfo.hasInviteMsgId()) {
                activeCallInfo = getActiveCallInfo()?.copy(messageID = message.srvMsgID)

                var callDoing = false
                val hostConvo = if (hostVGroupID != null) convoRepository.get(hostVGroupID) else null
                if (hostConvo != null) {
                    callDoing = hostVGroupID == convo.vGroupID
                    hostConvo.setHasOngoingCall(true)
                    convoRepository.add(hostConvo)
                }

                // Setup the convo doing call state
                if (!callDoing) {
                    convo.setHasOngoingCall(true)
                }
            }

            // If this was an invite in an incremental start call, then we hide this new message
            // since we already have a reference to the original message
            if (callMessage.startInfo.hasInviteMsgId() &&
                !callMessage.startInfo.inviteMsgId
                    .isNullOrBlank() &&
                getActiveCallMessageByEventId(
                    convo.vGroupID,
                    callMessage.startInfo.eventID,
                    message.srvMsgID
                ) != null
            ) {
                Timber.i("Hiding the new call message since we already one shown")

                message.setHidden(true)
                message.save()

                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.SAVE,
                        true,
                        message.vGroupId,
                        message
                    )
                )

                // Refresh the last visible message since this one is now hidden
                convo.refreshLastUserVisibleMessage()
            }

            convoRepository.add(convo)
        } else if (callMessage.hasSyncCall()) {
            // If a sync_call field is present, then we treat it the same way as a callSummary
            Timber.i("Processing outgoing call silence message")

            // Delete the call message without updating the convo
            message.delete()

            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.DELETE,
                    true,
                    message.vGroupId,
                    message
                )
            )
        } else if (callMessage.hasSummary()) {
            // After a call ends, we need to refresh the last visible message as well as the convo state
            Timber.i("Processing outgoing call summary message")

            // We know the message ID of the message that started the call, so we find this
            // call message and edit it.
            val callMessageRecord = messageRepository.getMessage(callMessage.summary.msgID)
                .blockingGet().value

            // The newest call messagePayload should contain all the info, the client may have
            // to concatenate the past messages to piece together all the call info
            val eventId = callMessage.summary.eventID.takeIf { !it.isNullOrBlank() }
                ?: callMessageRecord?.let { getCallMessageEventId(it) }
            if (!eventId.isNullOrBlank()) {
                val callDuration = callMessage.summary.callDuration
                val callStatus = callMessage.summary.status

                // Only update the messages if we know the relation to the summary ID
                updateCallMessageSummary(
                    eventId,
                    message,
                    callDuration,
                    callStatus
                )
            } else if (callMessageRecord != null) {
                // Without an event ID, copy the summary payload onto the original call message
                callMessageRecord.messagePayload = message.messagePayload
                callMessageRecord.changeMade()
                callMessageRecord.save()

                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.SAVE,
                        true,
                        callMessageRecord.vGroupId,
                        callMessageRecord
                    )
                )
            }

            // Delete the sync message since it's already been sent, we should not clutter
            // the display with info that is already displayed in every active call info
            if (callMessageRecord != null) {
                message.delete()

                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.DELETE,
                        true,
                        message.vGroupId,
                        message
                    )
                )

                // If this sync message ended up be being hidden to display call summary message, then we
                // should delete it since it's already been merged
                if (callMessageRecord.isHidden) {
                    callMessageRecord.delete()

                    SelrofenCore.postEvent(
                        UploadMessageService.Event(
                            UploadState.DELETE,
                            true,
                            callMessageRecord.vGroupId,
                            callMessageRecord
                        )
                    )
                }
            }

            // After a call ends, we need to refresh the last visible message as well as the convo state
            convo.refreshLastUserVisibleMessage()

            // Need to use convo since this could be a group convo
            val hasCall = hasOngoingCall(convo.vGroupID, false)
            convo.setHasOngoingCall(hasCall)
            Timber.i("Updated convo ${convo.vGroupID} has ongoing call to $hasCall")

            convoRepository.add(convo)
        }
    }

    /**
     * Updates the convo states (Call state) for all convos.
     */
    override fun updateConvoCallStates() {
        Single.just(convoRepository)
            .subscribeOn(Schedulers.computation())
            .subscribe(
                { convos ->
                    updateConvoCallStates(convos)
                },
                {
                    SelrofenBugReporter.report(it, Severity.WARNING)
                }
            ).disposeBy(session.rxBag)
    }

    private fun updateConvoCallStates(convoRepository: ConvoRepository) {
        Timber.d("Updating convo call states")

        // Sync up all active call messages regardless of room type
        refreshAllActiveCallMessages()

        // Loop through all the convos and update their call state
        val convoCache = convoRepository.getCache()
        for (convo in convoCache) {
            val convoCallState = convo.hasOngoingCall()
            if (convo.hasOngoingCall()) {
                Timber.d("Refreshing convo ongoing call state")

                convo.setHasOngoingCall(hasOngoingCall(convo.vGroupID))
            }

            var convoUpdated = convoCallState != convo.hasOngoingCall()

            // If the last visible is a call message, we'll update it
            val lastUserVisibleMessage = convo.lastUserVisibleMessage
            if (lastUserVisibleMessage?.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
                convo.refreshLastUserVisibleMessage()
            }
            convoUpdated = convoUpdated ||
                    lastUserVisibleMessage?.srvMsgID !=
                    convo.lastUserVisibleMessage?.srvMsgID

            if (convoUpdated) {
                convoRepository.add(convo)
            }
        }
    }

    /**
     * Sets the given event ID on the call summary of the payload if the summary has no event
     * ID or a blank one.
     *
     * @return The updated payload, or the original payload if it has no call summary.
     */
    private fun fixLegacyCallSummary(eventId: String, messagePayload: ByteArray): ByteArray {
        val messageBody = MessageProto.MessageBody.parseFrom(messagePayload).toBuilder()
        if (messageBody.hasCallmessage() && messageBody.callmessage.hasSummary()) {
            val callSummary = messageBody.callmessage.summary.toBuilder()
            if (callSummary.hasEventID()) {
                if (callSummary.eventID.isNullOrBlank()) {
                    callSummary.setEventID(eventId)
                }
            } else {
                callSummary.setEventID(eventId)
            }

            messageBody.setCallmessage(messageBody.callmessage.toBuilder().setSummary(callSummary.build()).build())
            return messageBody.build().toByteArray()
        }

        return messagePayload
    }

    /**
     * An update call summary method, that updates all the call statuses that are found
     * for the same event ID.
     */
    private fun updateCallMessageSummary(
        eventId: String,
        updateMessage: SelrofenMessageInterface,
        callDuration: Long,
        callStatus: MessageProto.MessageBody.CallMessage.CallStatus
    ) {
        updateMessage.getMessagePayload()?.let { payload ->
            if (payload.isNotEmpty()) {
                val partialPayload = fixLegacyCallSummary(eventId, payload)
                val roomType = updateMessage.vGroupId.toRoomType()
                val isPrivateChat = roomType == SelrofenConvo.RoomType.PRIVATE_CHAT

                // Update all messages that matches the event ID, except the update message itself
                val messages = messageRepository.getActiveCallMessages(null, eventId, true)
                    .filter { msg -> updateMessage.id != msg.id }
                    .toList()
                    .blockingGet()

                Timber.d("Found a total of ${messages.size} call messages for eventId: $eventId")
                val updatedConvos = HashMap<String, SelrofenConvoInterface>()
                for (msg in messages) {
                    try {
                        val pendingMessageBody = MessageProto.MessageBody.parseFrom(msg.messagePayload)

                        // From a 1:1 convo, invite messages in other convos are only updated if the call was completed
                        val partialSummaryMsg = pendingMessageBody.hasCallmessage() &&
                                pendingMessageBody.callmessage.hasStartInfo() &&
                                !pendingMessageBody.callmessage.startInfo.inviteMsgId.isNullOrBlank()

                        if (!isPrivateChat ||
                            callStatus == MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED ||
                            !partialSummaryMsg ||
                            updateMessage.vGroupId == msg.vGroupId
                        ) {
                            Timber.d("Closing call message: ${msg.srvMsgID} with status: ${callStatus.name}")
                            msg.messagePayload = partialPayload
                            msg.changeMade()
                            msg.save()

                            SelrofenCore.postEvent(
                                UploadMessageService.Event(
                                    UploadState.SAVE,
                                    true,
                                    msg.vGroupId,
                                    msg
                                )
                            )

                            // After a call ends, we need to refresh the last visible message as well as the convo state
                            convoRepository.get(msg.vGroupId)?.let {
                                updatedConvos[it.vGroupID] = it
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }

                // Need to refresh all affected convos in one call
                updatedConvos.forEach { (_, convo) ->
                    val hasCall = hasOngoingCall(convo.vGroupID, false)
                    Timber.i("Updating convo ${convo.vGroupID} has ongoing call to $hasCall")

                    convo.setHasOngoingCall(hasCall)
                    convo.refreshLastUserVisibleMessage()
                    convoRepository.add(convo)
                }
            }
        }
    }

    /**
     * Ensures that the [convo] does not have an ongoing call state if one was not found during
     * a sync operation.
     *
     * @param convo The convo to update
     *
     * @return Success of the operation.
     */
    override fun refreshConvoCallState(
        convo: SelrofenConvoInterface,
        forceOnlyConvoMessages: Boolean,
    ): Boolean {
        if (!session.completedServerLogin) {
            Timber.w("Server login has not completed yet")

            return false
        }

        Timber.d("Refreshing convo call state: ${convo.vGroupID}")

        // Refresh all the active call messages for the convo and allow concrete
        // convo overrides. Otherwise, we let the closed convo checker sort it out for us.
        refreshAllActiveCallMessages(convo.vGroupID, forceOnlyConvoMessages)

        // Update the call state of the message if it has an ongoing call
        if (convo.hasOngoingCall()) {
            convo.setHasOngoingCall(hasOngoingCall(convo.vGroupID, forceOnlyConvoMessages))
        }

        // If the last visible is a call message, we'll update it
        if (convo.lastUserVisibleMessage?.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            convo.refreshLastUserVisibleMessage()
        }

        convoRepository.add(convo)

        return true
    }

    /**
     * Marks the local call message as ended by replacing its payload with a call summary.
     *
     * @param messageID The ID of the call start message of the call.
     * @param eventId The call event ID of this call.
     */
    private fun closeLocalCall(
        messageID: String, eventId: String, callDuration: Long,
        callStatus: MessageProto.MessageBody.CallMessage.CallStatus
    ) {
        val msg = messageRepository.getMessage(messageID)
            .blockingGet().value

        if (msg == null) {
            return
        }

        Timber.d("Closing local call message $messageID with status: ${callStatus.name}")

        // Store the new messagePayload
        val callSummary = MessageProto.MessageBody.CallMessage.CallSummary.newBuilder()
            .setStatus(callStatus)
            .setCallDuration(callDuration)
            .setMsgID(messageID)
            .setEventID(eventId)
            .build()

        // Make a new call message with this callSummary update
        val callMessageTemplate =
            MessageProto.MessageBody.CallMessage.newBuilder()
                .setSummary(callSummary)
                .build()

        val messageBodyTemplate = MessageProto.MessageBody.newBuilder()
            .setCallmessage(callMessageTemplate)
            .build()

        msg.messagePayload = messageBodyTemplate.toByteArray()
        msg.changeMade()

        if (!msg.save()) {
            Timber.e("Unable to save message ${msg.srvMsgID}")
        }
        SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, true, msg.vGroupId, msg))

        // Update the convo so that the the call message is shown correctly
        val convo = convoRepository.get(msg.vGroupId) ?: return
        if (convo.lastUserVisibleMessage?.srvMsgID == messageID) {
            convo.refreshLastUserVisibleMessage()
            convoRepository.add(convo)
        }
    }

    /**
     * Syncs up all the possible active call messages across all convos. Marks messages as ended if
     * status response indicates that the corresponding call should be ended.
     *
     * @param vGroupID The vGroupID of the convo doing the sync. If set to null, the sync
     * operation is done for all convos.
     */
    private fun refreshAllActiveCallMessages(
        vGroupID: String? = null,
        forceOnlyConvoMessages: Boolean = false,
    ) {
        Timber.i("Refreshing all active call messages for convo: ${vGroupID ?: "ANY"}")

        // Refresh the active call states of all messages (May have missed the message update
        // while we were offline/not open the app).
        val activeMessages = if (!vGroupID.isNullOrBlank() && forceOnlyConvoMessages) {
            // Only find messages for the specific convo
            messageRepository.getActiveCallMessages(vGroupID, null, true)
        } else {
            messageRepository.getActiveCallMessages(null, null, true)
        }
        val myHash = session.usernameHash

        val convoActiveCalls = HashMap<String, ArrayList<CallInfo>>()
        activeMessages.blockingForEach { message ->
            refreshAllActiveCallMessagesEntry(myHash, convoActiveCalls, message)
        }

        if (convoActiveCalls.isEmpty()) {
            Timber.d("Found no active call message that needs to be refresh for convo: ${vGroupID ?: "ALL"}")

            return
        }

        // Check the server for any existing calls that matches the above records
        var activeCallCount = 0
        for (msgs in convoActiveCalls.values) {
            activeCallCount += msgs.size
        }
        Timber.d("Found a total of $activeCallCount active call messages in ${vGroupID ?: "a total of ${convoActiveCalls.keys.size}"} convos that needs to be refresh.")

        // We pass in the list of vgroupIds, to get the status of provided ids
        val callStatus = HashMap<String, String>()
        val vGroupIdList = convoActiveCalls.keys
        val chunkVGroupIds = vGroupIdList.chunked(PAGE_CALL_STATUS_SYNC)

        for (chunk in chunkVGroupIds) {
            Timber.d("Fetching Call Status for the following vGroupIds: ${chunk.joinToString(",")}")
            try {
                val response = if (session.callApiVersion < 3) {
                    networkClient.selrofenRestAPI.getCallStatusLegacy(GetCallStatusRequest(chunk))
                        .subscribeOn(Schedulers.io())
                        .blockingGet()
                } else {
                    GetCallStatusRequest(
                        domains = chunk.flatMap { vGroupId ->
                            convoActiveCalls[vGroupId]!!.map { callInfo ->
                                CallDomain(vGroupId, callInfo.domain)
                            }
                        }
                    ).let { request ->
                        networkClient.selrofenRestAPI.getCallStatus(request)
                            .subscribeOn(Schedulers.io())
                            .blockingGet()
                    }
                }

                for (vGroupId in chunk) {
                    val eventId =
                        response.meetings.find { it.vGroupId == vGroupId && it.active }?.eventId
                            ?: ""
                    callStatus[vGroupId] = eventId
                }
            } catch (ex: Exception) {
                Timber.e("Failed to get call status for the following vGroupIds: ${chunk.joinToString(",")}")

                ex.logNetworkError()
            }
        }

        // Sync messages
        for (convoCallInfo in convoActiveCalls) {
            val vGroupID = convoCallInfo.key
            if (callStatus.containsKey(vGroupID)) {
                val eventId = callStatus[vGroupID]
                for (callInfo in convoCallInfo.value) {
                    val msgId = callInfo.msgId
                    val eventID = callInfo.eventID
                    val sentVGroupId = callInfo.sentVGroupId
                    val isHost = callInfo.isHost
                    val isExpiredOrCompleted = eventId.isNullOrBlank() || eventId != eventID

                    if (isHost && isExpiredOrCompleted) {
                        Timber.d("Sending end-call message for $msgId as the host")
                        this.sendCallEndedMessage(
                            sentVGroupId,
                            0,
                            msgId,
                            eventID,
                            MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED
                        )
                    } else if (isExpiredOrCompleted) {
                        Timber.d("Closing the call locally for $msgId")
                        this.closeLocalCall(msgId, eventID, 0, MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED)
                    }

                    // Cancel the pending call if it matches the ended call
                    val pendingCallInfo = getPendingCallInfo()
                    if (isExpiredOrCompleted && pendingCallInfo != null &&
                        pendingCallInfo.eventID == eventID
                    ) {
                        Timber.d("Ignoring pending call")

                        ringerHandler.removeCallbacks(incomingCallTimeoutTask)
                        SelrofenCore.getNotificationManager().cancelIncomingCall()

                        sendCallDismissMessage(pendingCallInfo.vGroupID, pendingCallInfo.messageID)

                        this.pendingCallInfo = null
                    }
                }
            }
        }
    }

    /**
     * Process a single active call message in preparation for refreshing all active call messages.
     *
     * If messages does not meet the criteria marked as `ended` by setting a new call summary.
     *
     * @param myHash The hash of current user.
     * @param convoActiveCalls An in-out map tracking and collecting multiple messages matching to
     * one vgroup ID.
     * @param message The message to process.
     */
    private fun refreshAllActiveCallMessagesEntry(
        myHash: String,
        convoActiveCalls: HashMap<String, ArrayList<CallInfo>>,
        message: SelrofenMessageInterface
    ) {
        try {
            val messageBody = MessageProto.MessageBody.parseFrom(message.messagePayload)
            if (messageBody.hasCallmessage()) {
                val callMsg = messageBody.callmessage

                // Call start messages with an event ID and a host vGroupID are collected so that
                // their status can be checked with the server.
                val hasEventID = callMsg.hasStartInfo() &&
                        callMsg.startInfo.hasEventID() &&
                        callMsg.startInfo.hasVGroupID() &&
                        !callMsg.startInfo.vGroupID.isNullOrBlank()

                if (hasEventID) {
                    val startInfo = messageBody.callmessage.startInfo
                    // You are the host if you sent the call start message and it is not a call invite.
                    val isHost = message.sender.serverIdHash == myHash && startInfo.inviteMsgId.isNullOrBlank()
                    val vGroupID = startInfo.vGroupID
                    val eventID = startInfo.eventID

                    val activeCallMsgs = convoActiveCalls.getOrPut(vGroupID) { arrayListOf() }
                    activeCallMsgs.add(
                        CallInfo(
                            message.srvMsgID,
                            eventID,
                            message.vGroupId,
                            isHost,
                            startInfo.domain
                        )
                    )

                    suppress {
                        val msgBody = MessageProto.MessageBody.parseFrom(message.messagePayload)
                        val callMsg = msgBody.callmessage
                        Timber.d("Adding ${message.srvMsgID} as active call: ${callMsg.startInfo.eventID}")
                    }
                } else if (callMsg.hasStartInfo() && callMsg.startInfo.hasVGroupID()) {
                    Timber.e("Updating expired/old call start message ${message.srvMsgID}")
                    closeLocalCall(
                        message.srvMsgID,
                        callMsg.startInfo.eventID,
                        0,
                        MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED
                    )
                } else if (!callMsg.hasStartInfo()) {
                    // If the message is not a call start message, then the client will set it to
                    // the correct state
                    Timber.e("Updating non-start call message that has an event ID ${message.srvMsgID}")
                    message.changeMade()
                    message.save()
                }
            } else {
                Timber.e("Found unexpected message ${message.srvMsgID} with type ${message.messageType}")
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * Returns the event ID of the given call message, taken from its start info or its summary.
     *
     * @return The event id of the call message, otherwise null.
     */
    private fun getCallMessageEventId(message: SelrofenMessageInterface): String? {
        try {
            val messageBody = MessageProto.MessageBody.parseFrom(message.messagePayload)
            if (messageBody.hasCallmessage()) {
                if (messageBody.callmessage.hasStartInfo() && messageBody.callmessage.startInfo.hasEventID()) {
                    return messageBody.callmessage.startInfo.eventID
                } else if (messageBody.callmessage.hasSummary() && messageBody.callmessage.summary.hasEventID()) {
                    return messageBody.callmessage.summary.eventID
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to check on message<${message.srvMsgID}> from ${message.vGroupId}")
        }

        return null
    }

    /**
     * Gets all the active call related messages for the convo.
     *
     * @param vGroupID The convo to get all the active call related messages.
     * @param forceOnlyConvoMessages Set to true to override assumptions that we don't need to
     * filter by the provided [vGroupID]. We can assume that for 1:1 convos, but not for
     * group convos.
     *
     * @return The list of messages related to the ongoing calls for the convo with [vGroupID]
     * sorted by timestamp.
     */
    override fun getActiveCallMessages(
        vGroupID: String,
        forceOnlyConvoMessages: Boolean
    ): List<SelrofenMessageInterface> {
        val messages = if (!forceOnlyConvoMessages) {
            // Load all messages when we don't know the room type
            messageRepository.getActiveCallMessages(null, null, false)
                .toList()
                .blockingGet()
        } else {
            // Load only messages matching our convo only
            messageRepository.getActiveCallMessages(vGroupID, null, false)
                .toList()
                .blockingGet()
        }


        return messages.filter { message -> this.isActiveCallForConvo(message, vGroupID, false) }
            .sortedBy { it.fullTimestampMicros() }
    }

    /**
     * Returns whether the convo with [vGroupID] has an ongoing call.
     *
     * @param vGroupID The vGroupID of the conversation to check.
     * @param forceOnlyConvoMessages Set to true to override assumptions that we don't need to
     * filter by the provided [vGroupID]. We can assume that for 1:1 convos, but not for
     * group convos.
     *
     * @return True if an active call message was found for the convo, false otherwise.
     */
    private fun hasOngoingCall(vGroupID: String, forceOnlyConvoMessages: Boolean = false): Boolean {
        val messages = if (!forceOnlyConvoMessages) {
            // Load all messages when we don't know the room type
            messageRepository.getActiveCallMessages(null, null, false)
                .toList()
                .blockingGet()
        } else {
            // Load only messages matching our convo only
            messageRepository.getActiveCallMessages(vGroupID, null, false)
                .toList()
                .blockingGet()
        }
        Timber.d("Found ${messages.size} active call messages for $vGroupID before filtering")

        // A call is active if and only if messages matches the vGroupID and is an actual call
        messages.forEach { message ->
            val isActiveCall = isActiveCallForConvo(message, vGroupID, false)
            if (isActiveCall) {
                suppress {
                    val msgBody = MessageProto.MessageBody.parseFrom(message.messagePayload)
                    Timber.d("Found ${message.srvMsgID} as active call: ${msgBody.callmessage.startInfo.eventID}")
                }
                return true
            }
        }

        return false
    }

    /**
     * Checks to see if the message match conditions to be considered an active call message.
     *
     * @param message The message to check.
     * @param ignoreInvites Set to true if you want to ignore any message that is ID on a
     * `START` message from re-inviting someone to the call.
     * @param vGroupID The vGroupID of the conversation that fetched this message.
     */
    private fun isActiveCallForConvo(
        message: SelrofenMessageInterface,
        vGroupID: String,
        ignoreInvites: Boolean = false
    ): Boolean {
        try {
            val roomType = message.vGroupId.toRoomType()
            val isPrivateChat = roomType == SelrofenConvo.RoomType.PRIVATE_CHAT

            // For group convos, the message must have been sent in the convo
            if (!isPrivateChat && message.vGroupId != vGroupID) {
                return false
            }

            // Messages without a payload are not active calls
            if (message.getMessagePayload().isEmpty()) {
                return false
            }

            // Check for groups calls
            val messageBody = MessageProto.MessageBody.parseFrom(message.messagePayload)

            if (messageBody.hasCallmessage() && messageBody.callmessage.hasStartInfo()) {
                // Ignore invites if we only want to check for original call
                if (ignoreInvites && messageBody.callmessage.startInfo.hasInviteMsgId()) {
                    val isInvite =
                        !messageBody.callmessage.startInfo.inviteMsgId.isNullOrBlank()

                    if (isInvite) {
                        return false
                    }
                }

                if (messageBody.callmessage.startInfo.hasVGroupID() &&
                    messageBody.callmessage.startInfo.vGroupID == vGroupID
                ) {
                    return true
                }

                Timber.d("Falling back to vgroupid check for: ${message.srvMsgID}")
                return message.vGroupId == vGroupID
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to check on message<${message.srvMsgID}> from ${message.vGroupId}")

            return false
        }

        return false
    }

    /**
     * Starts ringing until an operation stops the ringer.
     */
    private fun startOutgoingRinger() {
        Timber.i("Starting outgoing ringer")

        stopOutgoingRinger()

        outgoingRingerMediaPlayer = MediaPlayer
            .create(context, R.raw.outgoing_ringtone)
            .also { mediaPlayer ->
                mediaPlayer.isLooping = true
                mediaPlayer.setVolume(100.0f, 100.0f)
                mediaPlayer.start()
            }
    }

    /**
     * Stops any ringing if it exists.
     */
    private fun stopOutgoingRinger() {
        if (outgoingRingerMediaPlayer != null) {
            Timber.i("Silencing outgoing ringer")

            suppress { outgoingRingerMediaPlayer?.stop() }
            suppress { outgoingRingerMediaPlayer?.reset() }
            suppress { outgoingRingerMediaPlayer?.release() }

            outgoingRingerMediaPlayer = null
        }
    }

    @Subscribe
    internal fun onSelrofenNetworkConfigUpdated(event: SelrofenConfig.Event) {
        if (!event.success) {
            return
        }

        Timber.i("Received network config update event")

        if (!isOnCall()) {
            return
        }

        // If calling was disabled, then the user should drop the active call
        if (isCallingDisabledByAdmin()) {
            Timber.i("Disconnecting from call because admin disabled calling")

            disconnectFromActiveCall()
        } else if (!SelrofenConfig.canStartVideo() && getActiveCall()
                ?.state?.selfParticipant?.isVideoMuted == false
        ) {
            Timber.i("Stopping video stream because admin disabled video")

            getActiveCall()?.stopVideoStream()

            activeCallListener?.onAdminDisabledVideo()
        }
    }

    override fun getNewestActiveCallMessage(vGroupID: String, includeInvites: Boolean
    ): SelrofenMessageInterface? {
        val messages = if (vGroupID.toRoomType() != SelrofenConvo.RoomType.PRIVATE_CHAT) {
            messageRepository.getActiveCallMessages(null, null, false)
        } else {
            messageRepository.getActiveCallMessages(vGroupID, null, false)
        }

        return try {
            messages.filter { message ->
                isActiveCallForConvo(message, vGroupID, !includeInvites)
            }.blockingFirst()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the time remaining on the call rating dialog cooldown timer.
     *
     * @param context The context used to read the preferences.
     *
     * @return Time until the call rating dialog can be shown again, 0 if it can be shown now.
     */
    private fun getCallRatingDialogTimeRemaining(context: Context): Long {
        val defaultSharedPreferencesHelper =
            SharedPreferencesHelper.getDefaultSharedPreferences(
                context
            )

        val previousCallRatingTimestamp = defaultSharedPreferencesHelper.getLong(
            PREF_KEY_CALL_RATING_LAST_SHOWN_TIME, 0
        )

        val currentTime = session.appClock.currentTime
        val secondsSinceLastPrompt = currentTime - previousCallRatingTimestamp

        val timeRemaining = CALL_RATING_TIMEOUT_IN_SECONDS - secondsSinceLastPrompt
        return if (timeRemaining <= 0) {
            0
        } else {
            timeRemaining
        }
    }

    /**
     * Sets the timer for the call rating dialog cooldown timer.
     *
     * @param context The context used to write the preferences.
     */
    private fun setCallRatingDialogLastShownTime(context: Context) {
        val defaultSharedPreferencesHelper =
            SharedPreferencesHelper.getDefaultSharedPreferences(
                context
            )

        defaultSharedPreferencesHelper.edit()
            .putLong(
                PREF_KEY_CALL_RATING_LAST_SHOWN_TIME,
                session.appClock.currentTime
            )
            .apply()
    }

    /**
     * Returns the number of times the call rating dialog was not shown since it was last shown.
     *
     * @param context The context used to read the preferences.
     *
     * @return The number of skipped call rating attempts.
     */
    private fun getCallRatingDialogAttempts(context: Context): Int {
        val defaultSharedPreferencesHelper =
            SharedPreferencesHelper.getDefaultSharedPreferences(
                context
            )

        return defaultSharedPreferencesHelper.getInt(PREF_KEY_CALL_RATING_ATTEMPTS, 0)
    }

    /**
     * Sets the number of times the call rating dialog was not shown since it was last shown.
     *
     * @param context The context used to write the preferences.
     * @param attempts The number of skipped call rating attempts.
     */
    private fun setCallRatingDialogAttempts(attempts: Int, context: Context) {
        val defaultSharedPreferencesHelper =
            SharedPreferencesHelper.getDefaultSharedPreferences(
                context
            )

        defaultSharedPreferencesHelper.edit()
            .putInt(PREF_KEY_CALL_RATING_ATTEMPTS, attempts)
            .apply()
    }

    /**
     * Determines whether to show the call rating dialog to the user.
     *
     * The dialog is shown once 7 days have passed since it was last shown, or once
     * [MAX_CALL_RATING_COUNT] attempts were skipped.
     *
     * @param context The context used to access the preferences.
     * @param error The error tha ended this call.
     *
     * @return True if the call rating dialog can be presented ot the user, false otherwise.
     */
    private fun canShowCallRatingDialog(context: Context?, error: CallError): Boolean {
        if (context == null) {
            return false
        }

        // If joined from another device, just end call without popping rating dialog
        if (error == CallError.JOINED_FROM_OTHER_DEVICE) {
            return false
        }

        // Check that clients is able to show rating
        val alwaysShowCallRating = SelrofenCore.alwaysShowCallRatingDialog
        if (alwaysShowCallRating) {
            return true
        }

        val callRatingTimeRemaining = getCallRatingDialogTimeRemaining(context)
        var callRatingAttempts = getCallRatingDialogAttempts(context)
        if (callRatingTimeRemaining != 0L && callRatingAttempts < MAX_CALL_RATING_COUNT) {
            callRatingAttempts++

            Timber.d("Updating call rating attempts to $callRatingAttempts")
            setCallRatingDialogAttempts(callRatingAttempts, context)

            return false
        } else {
            setCallRatingDialogAttempts(0, context)
            setCallRatingDialogLastShownTime(context)

            return true
        }
    }
}
