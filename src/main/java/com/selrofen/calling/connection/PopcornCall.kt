/*
 * Runs one media call over a PopcornNetwork connection and serves as the listener for that
 * network's connection, packet, monitor, audio and video callbacks, and for the local audio and
 * video helpers. connect() configures the network and opens the connection.
 * onConnectionEstablished sends a join request, the accepted response fixes the hub address, and a
 * USER_STATUS join for the own user ID creates the self participant, publishes its streams and
 * marks the call CONNECTED. Every change goes through the state setter, which notifies the
 * CallStatusListener and emits on stateUpdates, so participant fields changed in place are
 * published by assigning state to itself. Public commands are posted to a private HandlerThread,
 * and onConnectionClosed either reconnects or tears that thread down and reports the end.
 */
package com.selrofen.calling.connection

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import com.google.protobuf.ByteString
import com.quavaria.spin.api.popcorn.NPLMonitorEvent
import com.quavaria.spin.api.popcorn.NetChannels
import com.quavaria.spin.api.popcorn.PopcornEncryptionHelper
import com.quavaria.spin.api.popcorn.PopcornNetwork
import com.quavaria.spin.api.popcorn.SpinPopcornNetwork
import com.quavaria.spin.api.popcorn.listeners.PopcornAudioListener
import com.quavaria.spin.api.popcorn.listeners.PopcornConnectionListener
import com.quavaria.spin.api.popcorn.listeners.PopcornMonitorEventListener
import com.quavaria.spin.api.popcorn.listeners.PopcornPacketListener
import com.quavaria.spin.api.popcorn.listeners.PopcornVideoListener
import com.quavaria.spin.api.popcorn.protocol.Protocol
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.calling.CallError
import com.selrofen.calling.CallUtils
import com.selrofen.calling.TAG
import com.selrofen.calling.VERBOSE_LOGGING
import com.selrofen.calling.isChromeOS
import com.selrofen.calling.sanitizeStreamID
import com.selrofen.calling.toCallError
import com.selrofen.calling.media.audio.AECType
import com.selrofen.calling.media.audio.AudioFormat
import com.selrofen.calling.media.audio.AudioMode
import com.selrofen.calling.media.audio.AudioNotifier
import com.selrofen.calling.media.audio.AudioPlayer
import com.selrofen.calling.media.audio.AudioSource
import com.selrofen.calling.media.audio.AudioStreamer
import com.selrofen.calling.media.audio.MicAudioSource
import com.selrofen.calling.media.video.CameraVideoSource
import com.selrofen.calling.media.video.IVideoPlayer
import com.selrofen.calling.media.video.VideoPlayer
import com.selrofen.calling.media.video.VideoStreamer
import com.selrofen.calling.participant.Participant
import com.selrofen.calling.participant.PopcornParticipant
import com.selrofen.calling.participant.SelfPopcornParticipant

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

/**
 * The constructor only records configuration, builds the initial CONNECTING state and starts the
 * task thread; no network work happens until connect() is called. encryptPtr and decryptPtr are
 * handed unchanged to the network's hub encryption. The transport, logging and echo-cancellation
 * flags are read in connect(), and the start flags are read when the self user joins.
 */
class PopcornCall(
    private val context: Context,
    private val audioManager: AudioManager,
    private val audioFormat: AudioFormat,
    private val aecType: AECType,
    private var callStatusListener: CallStatusListener?,

    private val callEventID: String,
    initiator: String,
    private val isHost: Boolean,
    private val callHost: String,
    private val callHostV6: String,
    private val tcpPort: Int?,
    private val callCertificates: List<String>,
    isAudioOnly: Boolean,

    private val userID: String,
    private val encryptedUsername: ByteArray,
    private val networkCode: String,
    private val sendMetadata: Boolean,

    private val useOpenGL: Boolean,
    private val showFPS: Boolean,
    private val enableVideoStats: Boolean,
    private val enableBandwidthLogging: Boolean,

    private val enableSquareCroppedVideo: Boolean,
    private val videoBackgroundColor: Int,
    private var startWithAudio: Boolean,
    private var startWithVideo: Boolean,
    private var enableParticipantLeaveNotification: Boolean,
    private val enableHostSpeakerPhone: Boolean,

    private val useProxy: Boolean,
    private val proxyPort: Int,
    private val useProxyUDP: Boolean,
    private val useTCPCalling: Boolean,

    private val encryptionHelper: PopcornEncryptionHelper,
    private val encryptPtr: Long,
    private val decryptPtr: Long
) : Call, PopcornConnectionListener, PopcornPacketListener, PopcornMonitorEventListener, PopcornAudioListener, PopcornVideoListener, AudioStreamer.Callback,
    AudioPlayer.Callback, VideoStreamer.Callback, IVideoPlayer.VideoVisibilityListener {

    // Only used to compare the current thread with the main thread. The checks in the callbacks
    // log an error but keep running; they do not reject the call.
    private val mainLooper = Looper.getMainLooper()!!

    // Parsed once from callHost. Its "host:port" form is the default target of every sendPacket
    // and closeConnection, and its host name is combined with the port from the accepted response
    // to build hubAddress.
    private val roomAddress = CallUtils.parseInetSocketAddress(callHost)
    // Keyed by the first six characters of a user ID and holding the full ID, filled when a new
    // user joins; for a full ID "abcdef123" the key is "abcdef". Connection status entries look up
    // their userid here, so an entry only reaches a participant when its userid equals such a
    // prefix.
    private val userIDMap = HashMap<String, String>()
    // Alias for the mutable map inside the current state, not a copy, so writes through it change
    // the published state object without notifying anyone until state is reassigned.
    private val participants
        get() = state.participants

    // User IDs that may become the active speaker. Both the initial marking on join and
    // ActiveSpeaker monitor events ignore users that are not in this list.
    private val availableSpeakers = ArrayList<String>()
    // Pending delayed pause or resume of a remote video stream, per user. onVideoPlayerVisible
    // disposes the previous entry before storing a new one, so only the latest visibility change
    // for a user takes effect.
    private val videoMuteMap = HashMap<String, Disposable>()

    // Set when disconnect() runs before the network object exists. connect() then reports the
    // disconnect instead of connecting, and an ACCEPTED response repeats the disconnect on the
    // task thread.
    private var disconnectedEarly = false
    // Set by endCall. It is passed to the listener on disconnect and makes reconnect() return
    // without doing anything.
    private var endedBySelf = false
    // Set when the call is ended externally, either by an END_CALL packet or by endCall. It is
    // passed to the listener and also blocks reconnect().
    private var callWasEnded = false
    // Decides when the network object is destroyed during final teardown: when false it is
    // destroyed before the listener hears of the end, when true only afterwards.
    private var quickDisconnect = false

    // Tells the next onConnectionClosed to reconnect rather than end the call; only reconnect()
    // sets it to true.
    private var reconnectOnClose = AtomicBoolean(false)
    // Number of reconnects made in the current sequence. Setting it to MAX_RECONNECT_ATTEMPT stops
    // further requested reconnects; it returns to 0 on a fresh connect and when the self user
    // joins again.
    private var reconnectAttempt = AtomicInteger(0)

    // Passed to onCallDisconnected. Each disconnect() call overwrites it, so the reason from a
    // BYE_CLIENT packet survives only if no later disconnect replaces it.
    private var disconnectError = CallError.NO_ERROR
    // Filled from a REJECTED connection response. When the call ends without ever being CONNECTED,
    // failureErrorMessage is converted to the CallError given to onCallFailed; a null or empty
    // message gives UNKNOWN_ERROR.
    private var failureErrorCode: Int? = null
    private var failureErrorMessage: String? = null

    // Replays the latest state to new subscribers. It holds no value until the first assignment to
    // state, because the initial value below is stored directly in stateValue.
    override val stateUpdates = BehaviorProcessor.create<CallState>()

    // Starting state before connect(): CONNECTING, with the constructor's call identity.
    // Participants, start time and audio mode keep whatever defaults CallState declares.
    private var stateValue: CallState = CallState(
        status = CallStatus.CONNECTING,
        audioOnlyMode = isAudioOnly,
        startedCall = isHost,
        initiator = initiator,
        eventID = callEventID,
        userID = userID,
        host = callHost,
        hostV6 = callHostV6,
        tcpPort = tcpPort,
    )
    // The setter runs on every assignment, even when the same object is assigned again. It first
    // calls onCallStateUpdated with the new and previous value and then emits on stateUpdates.
    // That is why `state = state` follows in-place participant changes: it is the only way those
    // changes reach observers.
    override var state: CallState
        get() = stateValue
        private set(value) {
            val prev = stateValue
            stateValue = value
            callStatusListener?.onCallStateUpdated(value, prev)
            stateUpdates.onNext(stateValue)
        }

    // Created by connect() and replaced on each reconnect. Most methods dereference it with !!, so
    // they require connect() to have run first.
    private var popcorn: PopcornNetwork? = null
    private var audioSource: AudioSource? = null
    // Set from the ACCEPTED response. Publishing the self streams and formatting remote stream IDs
    // dereference it, so both require that response to have arrived.
    private var hubAddress: InetSocketAddress? = null
    // Plays an asset when a participant leaves. It is created together with the self participant
    // when notifications are enabled, or by updateParticipantLeaveNotifier, and released on final
    // teardown.
    private var participantLeaveNotifier: AudioNotifier? = null

    init {
        Timber.d("Initializing new call with eventID $callEventID and host $callHost")
    }

    // Serial executor for commands and teardown. Final teardown quits the thread and nulls both
    // fields; after that, taskHandler?.post calls drop their work silently.
    private var taskHandlerThread: HandlerThread? = HandlerThread(TAG).apply { start() }
    private var taskHandler: Handler? = taskHandlerThread?.looper?.let { Handler(it) }

    // Builds the "host:port" key the network uses for connections and streams; for example, host
    // name h and port 7000 give "h:7000".
    private fun toFormattedAddress(address: InetSocketAddress): String {
        return "${address.hostName}:${address.port}"
    }

    // Runs the blocking connect on an RxJava io thread and returns at once. The subscription is
    // not kept, so there is nothing to cancel and no error handler here.
    override fun connect() {
        Completable.fromRunnable {
            connect(reconnecting = false)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Blocking function that initializes the popcorn network and creates a connection to
     * the call host. This should be called from a background thread to prevent locking
     * up the main thread.
     *
     * @param reconnecting Flag indicating if we are trying to reconnect
     */
    private fun connect(reconnecting: Boolean) {
        // disconnect() ran before the network object existed. Instead of connecting, this releases
        // audio focus, stops the task thread and reports the disconnect with the flags
        // disconnect() recorded. Clearing callStatusListener afterwards keeps any later path from
        // reporting the end a second time.
        if (disconnectedEarly) {
            Timber.w("Call was already disconnected before we could connect!")
            taskHandler?.removeCallbacksAndMessages(null)
            releaseAudioFocus()
            taskHandlerThread?.quitSafely()
            taskHandlerThread = null
            taskHandler = null

            callStatusListener?.onCallDisconnected(this, disconnectError, endedBySelf, callWasEnded)
            callStatusListener = null
            return
        }

        // Only logs; the blocking work below still runs on whatever thread called it.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (reconnecting) {
            Timber.i("Reconnecting to call")
        } else {
            Timber.i("Connecting to call")
            // A fresh connect starts a new reconnect sequence. A reconnect keeps the counter so
            // that onConnectionClosed can stop after MAX_RECONNECT_ATTEMPT tries.
            reconnectOnClose.set(false)
            reconnectAttempt.set(0)
        }

        // A new microphone source and a new network object are made on every run, including
        // reconnects, because the previous network object was destroyed by releasePopcorn before
        // connect(true) is called.
        audioSource = MicAudioSource()
        popcorn = SpinPopcornNetwork().apply {
            enableLog(true)
        }
        // All properties are set before establishConnection below. The encryption references, the
        // helper and the user ID come first, followed by the optional diagnostic flags.
        popcorn!!.apply {
            hubSetEncryptionRefs(encryptPtr, decryptPtr)
            hubEnableEncryption(true)
            setEncryptionHelper(encryptionHelper)
            setUserId(userID)
            setCommandLineProperty("disable-scrambling", null)
            if (enableVideoStats) {
                Timber.i("Enabling outgoing video stats")
                setCommandLineProperty("videoOverlayStat", null)
            }
            if (enableBandwidthLogging) {
                Timber.i("Enabling bandwidth logging")
                setCommandLineProperty("bw-log", null)
            }
            if (VERBOSE_LOGGING) {
                Timber.i("Enabling non-production logging")
                setCommandLineProperty("nonProduction", null)
            }
            // Transport choice. A proxy makes SOCKS the only path through proxyPort, using the UDP
            // variant when useProxyUDP is set. TCP calling makes TLS the only path. Otherwise TLS
            // is set only as the fallback. An explicit tcpPort then sets the fallback port in any
            // of these cases.
            if (useProxy) {
                Timber.i("Using proxy to connect to calls. Using UDP: $useProxyUDP")
                if (useProxyUDP) {
                    setPortProperty("fallbackProtocol", "socks_udp")
                } else {
                    setPortProperty("fallbackProtocol", "socks")
                }
                setPortProperty("useFallbackOnly", 1)
                setPortProperty("fallbackProxyPort", proxyPort)
            } else if (useTCPCalling){
                Timber.i("Using TCP to connect to calls")
                setPortProperty("fallbackProtocol", "tls")
                setPortProperty("useFallbackOnly", 1)
            } else {
                setPortProperty("fallbackProtocol", "tls")
            }
            if (tcpPort != null ) {
                Timber.d("Setting TCP port to $tcpPort")
                setPortProperty("fallbackPort", tcpPort)
            }

            // Check AEC settings
            when (aecType) {
                // With DEFAULT, software echo cancellation is added only when the microphone
                // source reports no built-in canceller: AEC on ChromeOS and AECM elsewhere. OS
                // adds no property. AEC and AECM set their property whatever the device offers.
                AECType.DEFAULT -> {
                    if (!audioSource!!.hasEchoCancellation()) {
                        Timber.w("Device does not have built in AEC. isBlacklisted: ${AudioSource.isAECBlacklisted()}")
                        if (context.isChromeOS()) {
                            Timber.i("Enabling AEC as fallback")
                            setCommandLineProperty("enableAec", "")
                        } else {
                            Timber.i("Enabling AECM as fallback")
                            setCommandLineProperty("enableAecm", "")
                        }
                    } else {
                        Timber.i("Using default OS AEC")
                    }
                }
                AECType.OS -> {
                    Timber.i("Force enabling OS AEC")
                }
                AECType.AEC -> {
                    Timber.i("Force enabling AEC")
                    setCommandLineProperty("enableAec", "")
                }
                AECType.AECM -> {
                    Timber.i("Force enabling AECM")
                    setCommandLineProperty("enableAecm", "")
                }
            }


            // Listeners are registered last, once configuration is complete. onConnectionClosed
            // clears them again before the object is destroyed.
            addConnectionListener(this@PopcornCall)
            addPacketListener(this@PopcornCall)
            addMonitorEventListener(this@PopcornCall)
            addAudioListener(this@PopcornCall)
            addVideoListener(this@PopcornCall)
        }

        val connectionStatus = if (reconnecting) CallStatus.RECONNECTING else CallStatus.CONNECTING

        // The status is published before the blocking establishConnection call, so observers see
        // CONNECTING or RECONNECTING while it waits.
        state = state.copy(status = connectionStatus)

        // The audio route is chosen only on the first connect, so a reconnect keeps the user's
        // current route. The order is Bluetooth headset, then wired headset, then speaker when
        // enableHostSpeakerPhone is set, otherwise NORMAL. setAudioMode only posts the change, so
        // it runs later on the task thread.
        if (!reconnecting) {
            if (hasBluetoothHeadsetConnected()) {
                setAudioMode(AudioMode.BLUETOOTH)
            } else if (hasWiredHeadsetConnected()) {
                setAudioMode(AudioMode.HEADSET)
            } else if(enableHostSpeakerPhone) {
                setAudioMode(AudioMode.SPEAKER)
            } else {
                setAudioMode(AudioMode.NORMAL)
            }
        }

        // Blocks until the attempt finishes. A failure goes straight to onConnectionClosed with
        // reconnecting false, so inside a reconnect sequence the counter decides what follows.
        // reconnect() at count 0 leads to attempt 1; if that fails, 1 < 2 gives attempt 2; if that
        // also fails, 2 is not below 2, and the call ends with onCallFailed because it is no
        // longer CONNECTED.
        val establishSuccess = popcorn!!.establishConnection(callHost, callHostV6, callCertificates.toTypedArray())
        Timber.i("Done establishing connection. success = $establishSuccess")
        if (!establishSuccess) {
            onConnectionClosed(callHost, false)
        }
    }

    // Public entry point; no error reason is attached.
    override fun disconnect(quickDisconnect: Boolean, endedExternally: Boolean) {
        disconnect(quickDisconnect, endedExternally, CallError.NO_ERROR)
    }

    // Records the reason and flags, stops any reconnect by pushing the counter to the maximum,
    // then asks the network to close. The teardown and the listener report happen later in
    // onConnectionClosed. If the network object does not exist yet, only disconnectedEarly is set,
    // and connect() or the ACCEPTED handler finishes the job.
    private fun disconnect(quickDisconnect: Boolean, endedExternally: Boolean, callError: CallError) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        this.quickDisconnect = quickDisconnect
        this.disconnectError = callError
        reconnectOnClose.set(false)
        reconnectAttempt.set(MAX_RECONNECT_ATTEMPT)

        if (endedExternally) {
            callWasEnded = true
            Timber.i("Call was ended externally, disconnecting from $callEventID with quickDisconnect: $quickDisconnect")
        } else {
            Timber.i("Disconnecting from call $callEventID with quickDisconnect: $quickDisconnect")
        }
        if (popcorn == null) {
            Timber.e("Popcorn is not initialized, scheduling disconnect for later")
            disconnectedEarly = true
            return
        }

        popcorn!!.closeConnection(toFormattedAddress(roomAddress))
    }

    // Called once the transport is up; the call is not joined yet. The request sent here is
    // answered by a CONNECTION_RESPONSE packet, and the call becomes CONNECTED only when the self
    // user's USER_STATUS join arrives.
    override fun onConnectionEstablished(address: String) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Connection to call $callEventID established")

        // Any status other than the two connecting ones is pulled back to CONNECTING. RECONNECTING
        // is kept, so the join handler can tell a rejoin from a first join.
        if (state.status != CallStatus.CONNECTING && state.status != CallStatus.RECONNECTING) {
            state = state.copy(status = CallStatus.CONNECTING)
        }
        Timber.i("Requesting to join connected call")

        // The user ID fills both uid fields. The name field is sent empty, and the encrypted user
        // name is attached as bytes.
        val requestBuilder = Protocol.ConnectionRequest.newBuilder()
            .setEventId(callEventID)
            .setUid(userID)
            .setUserid(userID)
            .setName("")
            .setInfo(networkCode)
            .setEncryptedUserName(ByteString.copyFrom(encryptedUsername))
            .setRole(512)
            .setMeetingHost(isHost)
            .setStatus(0)

        // The app version is sent as four numbers: the first three dot-separated parts of
        // versionName, then versionCode modulo 100. For versionName "3.14.2" and versionCode
        // 3140215 this adds 3, 14, 2 and 15. If versionName is missing or has fewer than three
        // parts, an exception is thrown before any add, so the request goes out without an app
        // version.
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val version = pInfo.versionName.split(".")
            val major = CallUtils.safeParseInt(version[0])
            val minor = CallUtils.safeParseInt(version[1])
            val patch = CallUtils.safeParseInt(version[2])
            val build = pInfo.versionCode % 100
            requestBuilder.addAppVersion(major)
            requestBuilder.addAppVersion(minor)
            requestBuilder.addAppVersion(patch)
            requestBuilder.addAppVersion(build)
        } catch (ex: Exception) {
            Timber.e(ex)
        }

        // Major, minor and build number of the network library are sent, plus its revision string
        // only when present.
        requestBuilder.addLibNplVersion(popcorn!!.libNplMajorVersion)
        requestBuilder.addLibNplVersion(popcorn!!.libNplMinorVersion)
        requestBuilder.addLibNplVersion(popcorn!!.libNplBuildNumber)
        if (popcorn!!.libNplRevision != null) requestBuilder.setLibNplRev(popcorn!!.libNplRevision)

        // Device details are sent only when sendMetadata is set. The network type is left out when
        // CallUtils returns null.
        if (sendMetadata) {
            requestBuilder.setOs("Android")
            requestBuilder.setOsVersion(Build.VERSION.RELEASE)
            requestBuilder.setDeviceName(Build.MODEL)
            val networkType = CallUtils.getNetworkType(context)
            if (networkType != null) {
                requestBuilder.setNetworkConnection(networkType)
            }
        }

        val packet = requestBuilder
            .build()
            .toByteArray()

        // The answer comes back as a CONNECTION_RESPONSE through onPacketReceived.
        sendPacket(NetChannels.SERVICE, Protocol.MessageType.CONNECTION_REQUEST, packet)
    }

    // Only logged; per-user congestion is handled through SenderCongestion monitor events.
    override fun onConnectionCongested(address: String) {
        Timber.i("$address has become congested")
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
    }

    // Only a CONNECTED call that has not been ended or cancelled can start a reconnect, and only
    // while attempts remain. It sets reconnectOnClose and closes the connection, so
    // onConnectionClosed reconnects instead of ending the call.
    override fun reconnect() {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (state.status != CallStatus.CONNECTED || disconnectedEarly || callWasEnded || endedBySelf) {
            Timber.e("Ignoring reconnect() since we already we already connecting or ended the call!")
            return
        }

        if (reconnectAttempt.get() >= MAX_RECONNECT_ATTEMPT) {
            Timber.e("We max out on the reconnect attempts")
            return
        }

        Timber.i("Trying to reconnect the call")
        if (popcorn == null) {
            Timber.e("Popcorn is not initialized, so ignoring reconnect call")
            return
        }
        reconnectOnClose.set(true)
        state = state.copy(status = CallStatus.RECONNECTING)
        popcorn!!.closeConnection(toFormattedAddress(roomAddress))
    }

    // Central teardown for every closed connection, whether it was caused by disconnect(),
    // reconnect(), a failed establish or the network itself. It decides between reconnecting and
    // ending, releases all participants at once, and posts the rest of the cleanup to the task
    // thread.
    override fun onConnectionClosed(address: String, reconnecting: Boolean) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        val connected = state.status == CallStatus.CONNECTED
        // The network's own reconnecting flag forces a reconnect. Otherwise a reconnect happens
        // only when reconnect() asked for one and fewer than MAX_RECONNECT_ATTEMPT reconnects have
        // been made.
        val reconnect = reconnecting || (reconnectOnClose.get() && reconnectAttempt.get() < MAX_RECONNECT_ATTEMPT)
        if (reconnect) {
            Timber.d("Connection to call at $address is reconnecting")
            Timber.i("Connection to call $callEventID is reconnecting")
            state = state.copy(status = CallStatus.RECONNECTING)
        } else {
            if (connected) {
                Timber.d("Connection to call at $address was closed")
                Timber.i("Connection to call $callEventID was closed")
            } else {
                Timber.d("Connection to call at $address failed to connect")
                Timber.e("Connection to call $callEventID failed to connect")
            }
            // Duration counts from the first CONNECTED time. A call connected at startTime
            // 1,000,000 ms and closed at 1,600,000 ms reports 600,000; a call that never connected
            // reports 0.
            val connectedDuration = if (connected) System.currentTimeMillis() - state.startTime else 0L
            reconnectOnClose.set(false)
            reconnectAttempt.set(MAX_RECONNECT_ATTEMPT)
            state = state.copy(status = CallStatus.DISCONNECTED, duration = connectedDuration)
        }

        Timber.i("Releasing call resources")
        // Listeners are cleared first, so no callback reaches this object while participants are
        // released. The participant map is emptied, so a rejoin starts from scratch.
        popcorn!!.clearListeners()
        for (participant in state.participants.values) {
            releaseAll(participant)
        }
        state.participants.clear()

        // The remaining cleanup runs on the task thread. removeCallbacksAndMessages, called inside
        // that task, drops any commands still queued behind it.
        taskHandler!!.post {
            taskHandler?.removeCallbacksAndMessages(null)
            audioManager.isSpeakerphoneOn = false
            releaseAudioFocus()
            // The object must be destroyed before a reconnect because connect(true) builds a new
            // one. With quickDisconnect on a final end, the destroy is deferred until after the
            // listener has been told.
            if (reconnect || !quickDisconnect) {
                releasePopcorn()
            }

            if (reconnect) {
                Timber.i("Reconnecting to current call ${state.eventID}")
                reconnectAttempt.incrementAndGet()
                // connect(true) blocks the task thread until the new attempt finishes, so commands
                // posted meanwhile wait.
                connect(true)
            } else {
                // Final end: the task thread and the leave notifier are released. The listener
                // gets onCallDisconnected if the call had been CONNECTED and onCallFailed
                // otherwise, and is then cleared.
                taskHandlerThread?.quitSafely()
                taskHandlerThread = null
                taskHandler = null

                participantLeaveNotifier?.release()
                participantLeaveNotifier = null

                if (connected) {
                    callStatusListener?.onCallDisconnected(this, disconnectError, endedBySelf, callWasEnded)
                } else {
                    val failureError = if (failureErrorMessage.isNullOrEmpty()) CallError.UNKNOWN_ERROR else failureErrorMessage!!.toCallError()
                    callStatusListener?.onCallFailed(this, failureError)
                }

                if (quickDisconnect) {
                    releasePopcorn()
                }
                callStatusListener = null
            }

            // Requests garbage collection after each teardown or reconnect.
            System.gc()
        }

    }

    private fun releasePopcorn() {
        // Destroys the network object, tells the listener the resources are gone, and blocks
        // further requested reconnects.
        Timber.i("Releasing popcorn resources")
        val startTime = System.currentTimeMillis()
        popcorn!!.destroy()
        callStatusListener?.onCallReleased(this)
        reconnectOnClose.set(false)
        reconnectAttempt.set(MAX_RECONNECT_ATTEMPT)
        Timber.d("Finished releasing popcorn resources in ${System.currentTimeMillis() - startTime}ms")
    }


    // Incoming call audio goes to the self participant's player. Packets that arrive before the
    // self user has joined are dropped. While the user is on hold, each packet is held about 10 ms
    // on the callback thread before it is pushed.
    override fun onAudioReceived(data: ByteArray?) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        data ?: run {
            Timber.e("Received null audio packet")
            return
        }
        if (state.selfParticipant == null) {
            Timber.e("User has not joined yet")
            return
        }

        if (state.selfParticipant != null && state.selfParticipant!!.isOnHold) {
            // Sleep briefly while the user is on hold
            try {
                Thread.sleep(10)
            } catch (ex: Exception) {
                // Do nothing
            }
        }

        state.selfParticipant?.audioPlayer?.push(data)
    }

    // Remote frames are drawn with the size and angle last reported here. Events for unknown users
    // or the self user are ignored.
    override fun onVideoFormatChanged(userID: String, width: Int, height: Int, angle: Int) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (userID == this.userID) {
            Timber.d("Ignoring video format change event for self user")
            return
        }

        val remoteParticipant = state.participants[userID] ?: return
        if (remoteParticipant !is PopcornParticipant) return

        Timber.i("$userID video format changed to ${width}x$height@$angle")
        remoteParticipant.videoPlayer.configure(width, height, angle)
    }

    // Drops frames for unknown users and the self user, and drops every frame in audio-only mode.
    // The first frame from a user, or the first after a SenderCongestion event, republishes state.
    override fun onVideoReceived(userID: String, data: ByteArray?) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (state.audioOnlyMode) {
            Timber.d("Ignoring video packet for $userID because the call is in audio only mode")
            return
        }
        if (userID == this.userID) {
            Timber.d("Ignoring video packet for self user")
            return
        }
        data ?: run {
            Timber.e("Received null video packet")
            return
        }

        val remoteParticipant = state.participants[userID] ?: return
        if (remoteParticipant !is PopcornParticipant) return

        var readyToDraw = false
        if (!remoteParticipant.hasVideoFrame) {
            remoteParticipant.hasVideoFrame = true
            readyToDraw = true
        }

        if (remoteParticipant.isCongested) {
            remoteParticipant.isCongested = false
            readyToDraw = true
        }

        if (readyToDraw) {
            state = state
        }

        // The player's frame buffer is reused and reallocated only when the packet size changes.
        // For example, 1000-byte packets after 800-byte ones allocate once and are then copied
        // into the same array.
        if (remoteParticipant.videoPlayer.frame.size != data.size) {
            remoteParticipant.videoPlayer.frame = ByteArray(data.size)
        }
        System.arraycopy(
            data, 0,
            remoteParticipant.videoPlayer.frame, 0,
            data.size
        )

        // TODO Benchmark wrapping the byte array against reading from a stream
        remoteParticipant.videoPlayer.push(ByteBuffer.wrap(remoteParticipant.videoPlayer.frame))
    }

    // A remote user's pause or resume of their own video. It updates the flag, refreshes the
    // player and republishes state.
    override fun onVideoPauseEvent(userID: String, isPaused: Boolean) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (userID == this.userID) {
            Timber.w("Ignoring video pause event for self user")
            return
        }

        Timber.i("Processing video pause event from $userID. Paused: $isPaused")
        val remoteParticipant = state.participants[userID] ?: return
        if (remoteParticipant !is PopcornParticipant) return

        handleVideoPause(remoteParticipant, isPaused, true)
    }

    // Maps the packet ID to a message type and dispatches on it; IDs with no matching type are
    // dropped silently. Parse errors and any exception thrown by a handler are caught and only
    // logged, so one bad packet does not stop the connection.
    override fun onPacketReceived(address: String, packetID: Int, data: ByteArray?) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (data == null) {
            Timber.e("Received null $packetID packet")
            return
        }

        val type = Protocol.MessageType.valueOf(packetID) ?: return
        Timber.i("Processing incoming ${type.name} packet")

        try {
            when (type) {
                Protocol.MessageType.CONNECTION_RESPONSE -> {
                    val msg = Protocol.ConnectionResponse.parseFrom(data) ?: return
                    processConnectionResponsePacket(msg)
                }
                Protocol.MessageType.CONNECTION_STATUS -> {
                    val msg = Protocol.ConnectionStatus.parseFrom(data) ?: return
                    processConnectionStatusPacket(msg)
                }
                Protocol.MessageType.AV_SUBSCRIBE_COMMAND -> {
                    val msg = Protocol.SubscribeCommand.parseFrom(data)
                    processSubscribePacket(msg)
                }
                Protocol.MessageType.AV_UNSUBSCRIBE_COMMAND -> {
                    val msg = Protocol.UnsubscribeCommand.parseFrom(data)
                    processUnsubscribePacket(msg)
                }
                Protocol.MessageType.USER_STATUS -> {
                    val msg = Protocol.UserList.parseFrom(data)
                    processUserStatusPacket(msg)
                }
                Protocol.MessageType.ADD_TO_CALL_NOTIFICATION -> {
                    val msg = Protocol.AddToCallNotification.parseFrom(data)
                    processAddToCallPacket(msg)
                }
                Protocol.MessageType.BYE_CLIENT -> {
                    val msg = Protocol.ByeMessage.parseFrom(data)
                    processByeClientPacket(msg)
                }
                Protocol.MessageType.END_CALL -> {
                    val msg = Protocol.EndCall.parseFrom(data) ?: return
                    processEndCallPacket(msg)
                }
                else -> Timber.e("Unknown protocol message: ${type.name}")
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    // ACCEPTED builds the hub address from the room host and the port in hubAddr, ignoring the
    // host part of hubAddr. For example, room host h and hubAddr "x:7000" give "h:7000". REJECTED
    // stores the error and disconnects; because the call never reached CONNECTED,
    // onConnectionClosed reports it through onCallFailed.
    private fun processConnectionResponsePacket(message: Protocol.ConnectionResponse) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Processing connection response packet with answer ${message.answer}")

        when (message.answer) {
            Protocol.ConnectionResponse.Answer.ACCEPTED -> {
                Timber.i("Successfully connected to call ${state.eventID}")

                val address = InetSocketAddress.createUnresolved(roomAddress.hostName, CallUtils.parseInetSocketAddress(message.hubAddr).port)
                hubAddress = address

                // A disconnect requested while the call was still connecting is carried out now
                // that the call has been accepted, on the task thread.
                if (disconnectedEarly) {
                    taskHandler?.post {
                        Timber.i("Call was disconnected early, performing disconnect")
                        disconnect(quickDisconnect = false, endedExternally = false)
                    }
                    return
                }

                // Nothing else happens here; the self participant is created when its USER_STATUS
                // join arrives.
                Timber.i("Waiting for participant to be created")
                requestAudioFocus()
            }
            Protocol.ConnectionResponse.Answer.REJECTED -> {
                failureErrorCode = message.errorCode
                failureErrorMessage = message.error
                Timber.i("Rejected from call ${state.eventID} with error $failureErrorCode $failureErrorMessage")
                disconnect(quickDisconnect = false, endedExternally = false)
            }
            else -> Timber.e("Unknown protocol answer: ${message.answer.name}")
        }
    }

    // Updates the upload and download bars of each known participant, using 4 when a field is
    // absent. Latency and drop figures are logged, with -1 for missing values. State is
    // republished only when some participant's bar value changed.
    private fun processConnectionStatusPacket(message: Protocol.ConnectionStatus) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (message.usersCount == 0) {
            Timber.d("Connection status packet has no data")
            return
        }

        var updated = false
        message.usersList.forEach {
            val participant = if (userIDMap[it.userid] == null) null else state.participants[userIDMap[it.userid]]
            if (participant != null) {
                val newUploadBandwidth = if (it.hasUpBars()) it.upBars.number else 4
                val newDownloadBandwidth = if (it.hasDownBars()) it.downBars.number else 4
                // Once one participant has changed, later participants are not compared, but their
                // values are still written.
                if (!updated) {
                    updated = participant.uploadBandwidth != newUploadBandwidth || participant.downloadBandwidth != newDownloadBandwidth
                }

                participant.uploadBandwidth = newUploadBandwidth
                participant.downloadBandwidth = newDownloadBandwidth
                Timber.i("User connection status updated for ${userIDMap[it.userid]}: ${participant.uploadBandwidth} upload / ${participant.downloadBandwidth} download")

                if (it.hasUpStatus()) {
                    val upStatus = it.upStatus
                    Timber.i("${userIDMap[it.userid]} upload connection status (minLat/maxLat/jit/aDrops/vDrops/nDrops/eDrops): " +
                            "(%d/%d/%d/%d/%d/%d/%d)",
                        if (upStatus.hasMinLatency()) upStatus.minLatency else -1,
                        if (upStatus.hasMaxLatency()) upStatus.maxLatency else -1,
                        if (upStatus.hasJitter()) upStatus.jitter else -1,
                        if (upStatus.hasAudioDrops()) upStatus.audioDrops else -1,
                        if (upStatus.hasVideoDrops()) upStatus.videoDrops else -1,
                        if (upStatus.hasNetwDrops()) upStatus.netwDrops else -1,
                        if (upStatus.hasEventDrops()) upStatus.eventDrops else -1
                    )
                }

                if (it.hasDownStatus()) {
                    val downStatus = it.downStatus
                    Timber.i("${userIDMap[it.userid]} download connection status (minLat/maxLat/jit/aDrops/vDrops/nDrops/eDrops): " +
                            "(%d/%d/%d/%d/%d/%d/%d)",
                        if (downStatus.hasMinLatency()) downStatus.minLatency else -1,
                        if (downStatus.hasMaxLatency()) downStatus.maxLatency else -1,
                        if (downStatus.hasJitter()) downStatus.jitter else -1,
                        if (downStatus.hasAudioDrops()) downStatus.audioDrops else -1,
                        if (downStatus.hasVideoDrops()) downStatus.videoDrops else -1,
                        if (downStatus.hasNetwDrops()) downStatus.netwDrops else -1,
                        if (downStatus.hasEventDrops()) downStatus.eventDrops else -1
                    )
                }
            }
        }

        if(updated) state = state
    }

    // Records a remote stream as "hubHost:hubPort/streamPart" and subscribes to it. A video stream
    // ID is stored even in audio-only mode, so setAudioOnlyMode(false) can subscribe later.
    // Messages for the self user or unknown users are ignored.
    private fun processSubscribePacket(message: Protocol.SubscribeCommand) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (message.userId == userID) {
            Timber.e("Ignoring subscribe event for self user")
            return
        }

        val formattedStreamID = "${toFormattedAddress(hubAddress!!)}/${CallUtils.stripHubAddress(message.streamId)}"
        val remoteParticipant = state.participants[message.userId] ?: return
        if (remoteParticipant !is PopcornParticipant) return

        when (message.type) {
            Protocol.StreamType.AUDIO -> {
                remoteParticipant.audioStreamID = formattedStreamID
                subscribeAudioStream(remoteParticipant, true)
            }
            Protocol.StreamType.VIDEO -> {
                remoteParticipant.videoStreamID = formattedStreamID
                if (!state.audioOnlyMode) {
                    subscribeVideoStream(remoteParticipant, true)
                } else {
                    Timber.i("Ignoring video stream subscription because call is audio only")
                }
            }
            else -> Timber.e("Unknown protocol message: ${message.type.name}")
        }
    }

    private fun processUnsubscribePacket(message: Protocol.UnsubscribeCommand) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        // Built the same way as in processSubscribePacket, so it can be compared with the stored
        // IDs.
        val streamID = "${toFormattedAddress(hubAddress!!)}/${CallUtils.stripHubAddress(message.streamId)}"

        Timber.i("Processing unsubscribe packet for stream ID ${streamID.sanitizeStreamID()}")

        // If the audio/video stream IDs match then we unsubscribe regardless of message type
        val audioMatch = state.participants.values.filterIsInstance<PopcornParticipant>()
            .firstOrNull { it.audioStreamID == streamID }
        if (audioMatch != null) {
            subscribeAudioStream(audioMatch, false)
        }

        val videoMatch = state.participants.values.filterIsInstance<PopcornParticipant>()
            .firstOrNull { it.videoStreamID == streamID }
        if (videoMatch != null) {
            subscribeVideoStream(videoMatch, false)
        }
    }

    // Each entry is dispatched by its action; entries without an action are skipped.
    private fun processUserStatusPacket(message: Protocol.UserList) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        message.sessionsList?.forEach {
            if (it.hasAction()) {
                when (it.action) {
                    Protocol.UserStatus.Action.JOIN -> processUserStatusJoinPacket(it)
                    Protocol.UserStatus.Action.LEAVE -> processUserStatusLeavePacket(it)
                    Protocol.UserStatus.Action.STATUS -> processUserStatusStatusPacket(it)
                    else -> Timber.e("Unknown user status protocol: ${it.action.name}")
                }
            }
        }
    }

    // Handles a user entering the call, the self user included. A new user gets a participant
    // object and a prefix entry in userIDMap. Then its flags are applied, speaker eligibility and
    // marking are decided, and the map and state are updated. For the self user this is where the
    // call becomes CONNECTED and local audio, video and stats start.
    private fun processUserStatusJoinPacket(message: Protocol.UserStatus) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Processing user status join packet for ${message.userid}")

        // A join flagged as meeting host changes the initiator, which later decides host-only
        // rights and speaker eligibility.
        if (message.hasMeetingHost() && message.meetingHost) {
            Timber.i("Updating initiator to ${message.userid}")
            state = state.copy(initiator = message.userid)
        }

        val participant = if (participants.containsKey(message.userid)) {
            participants[message.userid]!!
        } else {
            val participant = createNewParticipant(message.userid, message.encryptedUserName.toByteArray())
            // A user ID shorter than six characters throws here. onPacketReceived catches the
            // exception, so that participant is not added to the map.
            userIDMap[message.userid.substring(0, 6)] = message.userid
            participant
        }

        val isSelfUser = participant is SelfPopcornParticipant

        // allowedToPublish is true when the message omits it.
        if (isSelfUser) {
            (participant as SelfPopcornParticipant).allowedToPublish = if (message.hasAllowedToPublish()) message.allowedToPublish else true
        } else if (participant is PopcornParticipant) {
            if (message.hasAudioMuted()) {
                Timber.i("Joined user audioMuted state: ${message.audioMuted}")
                participant.isAudioMuted = message.audioMuted
            }

            if (message.hasVideoMuted()) {
                Timber.i("Joined user videoMuted state: ${message.videoMuted}")
                participant.isVideoMuted = message.videoMuted
                refreshVideoPlayerState(participant)
            }

            if (message.hasOnHold()) {
                Timber.i("Joined user onHold state: ${message.onHold}")
                participant.isOnHold = message.onHold
            }

            if (message.hasScreenShared()) {
                Timber.i("Joined user screenShared state: ${message.screenShared}")
                participant.isScreensharing = message.screenShared
                refreshVideoPlayerState(participant)
            }
        }

        // The self participant is taken from state, or is this participant when the self user is
        // the one joining.
        val selfParticipant = if (state.selfParticipant != null) state.selfParticipant else if (isSelfUser) participant as SelfPopcornParticipant else null
        // Eligibility is decided for remote users only once the self user exists: every remote
        // user when the self user may publish, otherwise only the initiator. A remote user who
        // joined before the self user is not added to the list here.
        if (selfParticipant != null && !isSelfUser) {
            if (selfParticipant.allowedToPublish) {
                Timber.i("Adding user ${participant.userID} as available active speaker")
                availableSpeakers.add(participant.userID)
            } else if (participant.userID == state.initiator) {
                Timber.i("Adding user ${participant.userID} as available active speaker because they're host")
                availableSpeakers.add(participant.userID)
            }
        }
        val hasActiveSpeaker = participants.values.isNotEmpty() && participants.values.any { it.isActiveSpeaker }

        var markAsActiveSpeaker = false
        // An eligible initiator is marked active. Any other eligible user is marked when only the
        // self user is in the map, or when nobody is active yet. Marking does not clear the flag
        // on other users.
        if (availableSpeakers.contains(participant.userID) && !isSelfUser) {
            if (participant.userID == state.initiator) {
                Timber.i("Marking host user ${participant.userID} as active speaker")
                markAsActiveSpeaker = true
            } else if (participants.size == 1 && state.selfParticipant != null && participant.userID != userID) {
                Timber.i("Marking first non-self user ${participant.userID} as initial active speaker")
                markAsActiveSpeaker = true
            } else if (!hasActiveSpeaker) {
                Timber.i("Marking first user ${participant.userID} as initial active speaker")
                markAsActiveSpeaker = true
            }
        }
        if (markAsActiveSpeaker) {
            participant.isActiveSpeaker = true
            participant.lastActiveSpeakerTime = System.currentTimeMillis()
        }

        // Inserted or overwritten under the user's own ID. For remote users, the republish below
        // is what makes the change reach observers.
        participants[participant.userID] = participant
        val reconnecting = state.status == CallStatus.RECONNECTING
        // startTime is set only on the first connection, so the duration reported at the end spans
        // any reconnects. The counters are reset so that a later drop can reconnect again.
        if (isSelfUser) {
            if (reconnecting) {
                state = state.copy(status = CallStatus.CONNECTED)
            } else {
                state = state.copy(status = CallStatus.CONNECTED, startTime = System.currentTimeMillis())
            }
            reconnectOnClose.set(false)
            reconnectAttempt.set(0)
            callStatusListener?.onCallConnected(this, reconnecting)
        } else {
            state = state
        }

        // The player starts first. Audio starts only when the user may publish, startWithAudio is
        // set and the message explicitly reports the user as not muted; otherwise stopAudioStream
        // sends a mute. Video starts when the user may publish, startWithVideo is set and the call
        // is not audio-only.
        if (isSelfUser) {
            Timber.i("Starting audio player")
            val selfUser = participant as SelfPopcornParticipant
            selfUser.audioPlayer.start()

            if (selfUser.allowedToPublish && startWithAudio && message.hasAudioMuted() && !message.audioMuted) {
                Timber.i("Starting with self user audio enabled")
                startAudioStream()
            } else {
                Timber.i("Starting with self user audio disabled")
                stopAudioStream()
            }

            if (selfUser.allowedToPublish && startWithVideo && !state.audioOnlyMode) {
                Timber.i("Starting with self user video enabled")
                startVideoStream()
            } else {
                Timber.i("Starting with self user video disabled")
                stopVideoStream()
            }

            // Posted, so the stats request is sent after the audio and video commands queued
            // above.
            taskHandler?.post {
                subscribeToStatUpdates(enableVideoStats)
            }
        }
    }

    // Unknown users are ignored. For a known user, its streams are released, state is republished,
    // and the leave sound plays if a notifier exists.
    private fun processUserStatusLeavePacket(message: Protocol.UserStatus) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Processing user status leave packet for ${message.userid}")

        val participant = state.participants.remove(message.userid)
        if (participant != null) {
            releaseAll(participant)
        } else {
            return
        }

        state = state
        participantLeaveNotifier?.run()
    }

    // A userid of "all" marks a host-wide mute. Any other userid updates that user's flags from
    // whichever fields are present.
    private fun processUserStatusStatusPacket(message: Protocol.UserStatus) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Processing user status status packet for ${message.userid}")

        if (message.userid == "all") {
            val self = state.participants[state.userID] ?: return

            // The host does not force-mute itself. Every user other than the self user and the
            // initiator is marked muted; for video this goes through handleVideoPause, so remote
            // players stop.
            if (message.hasAudioMutedByHost() && message.audioMutedByHost) {
                if (state.initiator != state.userID) {
                    Timber.i("Force muting self audio")
                    applyForceAudioMuted(message, self)
                }

                Timber.i("Force muting all participants audio except the host")
                state.participants.values.forEach {
                    if (it.userID != state.userID && it.userID != state.initiator) {
                        it.isAudioMuted = true
                    }
                }
            }

            if (message.hasVideoMutedByHost() && message.videoMutedByHost) {
                if (state.initiator != state.userID) {
                    Timber.i("Force muting self video")
                    applyForceVideoMuted(message, self)
                }

                Timber.i("Force muting all participants video except the host")
                state.participants.values.forEach {
                    if (it.userID != state.userID && it.userID != state.initiator) {
                        handleVideoPause(it, true, false)
                    }
                }
            }
        } else {
            val participant = participants[message.userid] ?: return

            if (message.hasAudioMuted()) {
                // immediatelyUpdateState is false because state is republished once at the end.
                handleAudioPause(participant, message.audioMuted, false)
            }

            if (message.hasVideoMuted()) {
                handleVideoPause(participant, message.videoMuted, false)
            }

            if (message.hasOnHold()) {
                Timber.i("Updating ${message.userid} onHold state to ${message.onHold}")
                participant.isOnHold = message.onHold
            }

            if (message.hasScreenShared()) {
                Timber.i("Updating ${message.userid} screenShared state to ${message.screenShared}")
                participant.isScreensharing = message.screenShared
            }

            if (message.hasAudioMutedByHost() && message.audioMutedByHost) {
                applyForceAudioMuted(message, participant)
            }

            if (message.hasVideoMutedByHost() && message.videoMutedByHost) {
                applyForceVideoMuted(message, participant)
            }
        }
        state = state
    }

    // Forces the mute whatever the current state, and clears the auto-mute flag so that ending a
    // hold does not unmute. For the self user it also stops the microphone streamer and informs
    // the listener.
    private fun applyForceAudioMuted(status: Protocol.UserStatus, participant: Participant) {
        Timber.i("Updating ${status.userid} force audio mute state to true")

        participant.isAudioMuted = true
        participant.didAutoMuteAudio = false

        if (participant is SelfPopcornParticipant) {
            participant.waitingForAudioMuteAction = false
            if (status.audioMutedByHost) {
                participant.audioStreamer.stop()
                callStatusListener?.onUserAudioForceMutedByHost()
            }
        }
    }

    // Same as applyForceAudioMuted for video; a remote user's player is refreshed so their video
    // stops.
    private fun applyForceVideoMuted(status: Protocol.UserStatus, participant: Participant) {
        Timber.i("Updating ${status.userid} force video mute state to true")

        participant.isVideoMuted = true

        if (participant is SelfPopcornParticipant) {
            participant.waitingForVideoMuteAction = false
            if (status.videoMutedByHost) {
                participant.videoStreamer.stop()
                callStatusListener?.onUserVideoForceMutedByHost()
            }
        } else if (participant is PopcornParticipant) {
            refreshVideoPlayerState(participant)
        }
    }

    // Received invitations are passed to the listener as encrypted name bytes; an empty list is
    // ignored.
    private fun processAddToCallPacket(message: Protocol.AddToCallNotification) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Processing add to call packet from ${message.inviterUserId}")

        if (message.encryptedInviteeUserNamesList.isNullOrEmpty()) {
            Timber.e("Add to call packet has no invitees, ignoring")
            return
        }

        callStatusListener?.onUsersInvitedToCall(message.inviterUserId, message.encryptedInviteeUserNamesList.map { it.toByteArray() })
    }

    private fun processByeClientPacket(message: Protocol.ByeMessage) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")

        // The bye reason becomes the disconnect error. The call is not marked as ended externally.
        val callError = message.reason.toCallError()
        Timber.i("Processing bye client packet with reason: ${message.reason.name} ${message.reason.number}, call error: ${callError.name}")
        disconnect(quickDisconnect = false, endedExternally = false, callError = callError)
    }

    private fun processEndCallPacket(message: Protocol.EndCall) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Processing end call packet")
        // END_CALL marks the call as ended externally.
        disconnect(quickDisconnect = false, endedExternally = true)
    }

    override fun onMonitorEvent(userID: String, eventID: Int, isAudio: Boolean) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        // Unknown event IDs give a null event, which falls into the last branch and is only
        // logged. Pause and unpause apply to video only.
        val event = NPLMonitorEvent.values().firstOrNull { it.value == eventID }
        if (event != null) {
            Timber.i("Received ${if (isAudio) "audio" else "video"} monitor event ${event.name} from $userID")
        }

        when (event) {
            NPLMonitorEvent.EventPause -> {
                if (!isAudio) {
                    participants[userID]?.let {
                        handleVideoPause(it, paused = true, immediatelyUpdateState = true)
                    }
                }
            }
            NPLMonitorEvent.EventUnpause -> {
                if (!isAudio) {
                    participants[userID]?.let {
                        handleVideoPause(it, paused = false, immediatelyUpdateState = true)
                    }
                }
            }
            NPLMonitorEvent.ActiveSpeaker -> {
                if (isAudio) {
                    // The active speaker is exclusive: the named user is marked and everyone else
                    // is cleared. Events that name the local stream, the own user ID or an
                    // ineligible user are ignored.
                    if (userID != MONITOR_SELF_USER_ID && userID != this.userID && availableSpeakers.contains(userID)) {
                        Timber.i("Updating active speaker to $userID")
                        for (participant in participants.values) {
                            participant.isActiveSpeaker = participant.userID == userID
                            if (participant.isActiveSpeaker) {
                                participant.lastActiveSpeakerTime = System.currentTimeMillis()
                            }
                        }
                        state = state
                    } else {
                        Timber.i("Ignoring active speaker event with userID: $userID")
                    }
                }
            }
            // A congested user stays flagged until its next video frame arrives in
            // onVideoReceived. Repeated events while the user is flagged do not republish.
            NPLMonitorEvent.SenderCongestion -> {
                val participant = participants[userID]
                if (participant != null && !participant.isCongested) {
                    Timber.i("Marking $userID as congested")
                    participant.isCongested = true
                    state = state
                }
            }
            else -> Timber.e("Unknown monitor event: ${event?.name}")
        }
    }

    // Applies an audio mute or unmute to one participant. When the participant already has the
    // requested state, the call only clears the self participant's waitingForAudioMuteAction flag
    // if it is set; otherwise it is ignored, unless the mute came from going on hold. Example:
    // stopAudioStream mutes locally, sets the flag and sends MUTE_AUDIO, so a following muted
    // status only clears the flag.
    private fun handleAudioPause(participant: Participant, paused: Boolean, immediatelyUpdateState: Boolean) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (participant.isAudioMuted == paused) {
            if (participant is SelfPopcornParticipant) {
                if (participant.waitingForAudioMuteAction) {
                    Timber.i("Resetting self participant waiting for audio mute flag")
                    participant.waitingForAudioMuteAction = false
                    return
                }
            }

            if (!participant.didAutoMuteAudio) {
                Timber.w("Ignoring duplicate audio pause event for ${participant.userID}")
                return
            }
        }

        // Pausing audio but queuing it to resume when user is no longer on hold
        if (!paused && state.selfParticipant?.isOnHold == true) {
            Timber.w("User is on hold, flagging audio for future start")
            participant.didAutoMuteAudio = true
        } else {
            // Processing audioPause event
            Timber.i("Updating ${participant.userID} audioMuted state to $paused and didAutoMuteAudio to false")
            participant.isAudioMuted = paused
            participant.didAutoMuteAudio = false

            // Only the self participant owns a microphone streamer; remote participants only
            // change flags.
            if (participant is SelfPopcornParticipant) {
                participant.waitingForAudioMuteAction = false
                if (paused) {
                    participant.audioStreamer.stop()
                } else {
                    participant.audioStreamer.start()
                }
            }
        }

        if (immediatelyUpdateState) {
            state = state
        }
    }

    // Same pattern as handleAudioPause for video, without the hold handling. A matching state with
    // waitingForVideoMuteAction set on the self user only clears that flag. Otherwise the flag is
    // applied, the self camera streamer is started or stopped, or a remote player is refreshed.
    private fun handleVideoPause(participant: Participant, paused: Boolean, immediatelyUpdateState: Boolean) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (participant.isVideoMuted == paused && (participant is SelfPopcornParticipant)) {
            if (participant.waitingForVideoMuteAction) {
                Timber.i("Resetting self participant waiting for video mute flag")
                participant.waitingForVideoMuteAction = false
                return
            }
        }

        Timber.i("Updating ${participant.userID} videoMuted state to $paused")
        participant.isVideoMuted = paused

        if (participant is SelfPopcornParticipant) {
            participant.waitingForVideoMuteAction = false
            if (participant.isVideoMuted) {
                participant.videoStreamer.stop()
            } else {
                participant.videoStreamer.start()
            }
        } else if (participant is PopcornParticipant) {
            refreshVideoPlayerState(participant)
        }

        if (immediatelyUpdateState) {
            state = state
        }
    }


    // True when an output device of the built-in earpiece type exists.
    private fun hasEarpieceSupport(): Boolean {
        return audioManager
            .getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .any { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
    }

    // Applies a route on the task thread. The system mode is MODE_NORMAL while speakerphone and
    // Bluetooth SCO change, then goes back to MODE_IN_COMMUNICATION. During the switch
    // state.audioMode still holds the previous route, which decides whether SCO must be stopped or
    // the microphone source reset.
    override fun setAudioMode(audioMode: AudioMode) {
        Timber.i("Scheduling audio mode change from ${state.audioMode.name} to ${audioMode.name}")

        taskHandler?.post {
            // Special handling if the user is in "NORMAL" mode and their phone doesn't support earpiece mode
            if (audioMode == AudioMode.NORMAL && !hasEarpieceSupport()) {
                Timber.i("There no earpiece support so falling back to speaker mode")
                setAudioMode(AudioMode.SPEAKER)
                return@post
            } else {
                Timber.i("Updating audio mode from ${state.audioMode.name} to ${audioMode.name}")
            }

            // Re-applying the same mode is allowed; it is only logged.
            if (state.audioMode == audioMode) {
                Timber.w("Audio mode is already set to ${audioMode.name}")
            }

            Timber.i("Setting audioManager mode temporarily to NORMAL")
            audioManager.mode = AudioManager.MODE_NORMAL

            when (audioMode) {
                AudioMode.NORMAL -> {
                    if (audioManager.isSpeakerphoneOn) {
                        Timber.i("Turning speakerphone off")
                        audioManager.isSpeakerphoneOn = false
                    }
                    if (state.audioMode == AudioMode.BLUETOOTH) {
                        Timber.i("Disabling bluetooth audio")
                        audioManager.isBluetoothScoOn = false
                        audioManager.stopBluetoothSco()
                    }
                    if (state.audioMode == AudioMode.HEADSET && state.selfParticipant != null) {
                        Timber.i("Resetting mic audio source because of audio mode change")
                        state.selfParticipant?.audioStreamer?.resetSource()
                    }
                }
                AudioMode.SPEAKER -> {
                    Timber.i("Setting speakerphone on")
                    audioManager.isSpeakerphoneOn = true
                    if (state.audioMode == AudioMode.BLUETOOTH) {
                        Timber.i("Disabling bluetooth audio")
                        audioManager.isBluetoothScoOn = false
                        audioManager.stopBluetoothSco()
                    }
                    if (state.audioMode == AudioMode.HEADSET && state.selfParticipant != null) {
                        Timber.i("Resetting mic audio source because of audio mode change")
                        state.selfParticipant?.audioStreamer?.resetSource()
                    }
                }
                AudioMode.HEADSET -> {
                    if (audioManager.isSpeakerphoneOn) {
                        Timber.i("Turning speakerphone off")
                        audioManager.isSpeakerphoneOn = false
                    }
                    if (state.audioMode == AudioMode.BLUETOOTH) {
                        Timber.i("Disabling bluetooth audio")
                        audioManager.isBluetoothScoOn = false
                        audioManager.stopBluetoothSco()
                    }
                    if (state.selfParticipant != null) {
                        Timber.i("Resetting mic audio source because of audio mode change")
                        state.selfParticipant?.audioStreamer?.resetSource()
                    }
                }
                AudioMode.BLUETOOTH -> {
                    if (audioManager.isSpeakerphoneOn) {
                        Timber.i("Turning speakerphone off")
                        audioManager.isSpeakerphoneOn = false
                    }
                    if (!audioManager.isBluetoothScoOn) {
                        Timber.i("Turning bluetooth sco on")
                        audioManager.isBluetoothScoOn = true
                        audioManager.startBluetoothSco()
                    } else {
                        Timber.w("Bluetooth sco is already enabled")
                    }
                    if (state.selfParticipant != null) {
                        Timber.i("Resetting mic audio source because of audio mode change")
                        state.selfParticipant?.audioStreamer?.resetSource()
                    }
                }
                else -> {} // Do nothing
            }

            Timber.i("Setting audioManager mode back to IN_COMMUNICATION")
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

            // The new route is published only after the system settings change, and audio focus is
            // then requested again.
            state = state.copy(audioMode = audioMode)

            // Request the focus again
            requestAudioFocus()
        }
    }

    // With a wired headset only HEADSET is offered. Otherwise BLUETOOTH is offered when a headset
    // is connected, plus NORMAL and SPEAKER. NORMAL is listed even without an earpiece, since
    // setAudioMode turns it into SPEAKER.
    override fun getAvailableAudioModes(): List<AudioMode> {
        val availableModes = ArrayList<AudioMode>()

        if (hasWiredHeadsetConnected()) {
            availableModes.add(AudioMode.HEADSET)
        } else {
            if (hasBluetoothHeadsetConnected()) {
                availableModes.add(AudioMode.BLUETOOTH)
            }
            availableModes.add(AudioMode.NORMAL)
            availableModes.add(AudioMode.SPEAKER)
        }

        return availableModes
    }

    override fun setAudioOnlyMode(enableAudioOnlyMode: Boolean) {
        // Switches audio-only mode on the task thread; a request matching the current mode is
        // ignored. The new mode is published before any stream changes.
        taskHandler?.post {
            if (enableAudioOnlyMode == state.audioOnlyMode) {
                Timber.e("Audio only mode is already set to ${state.audioOnlyMode}")
                return@post
            }

            Timber.i("Setting audio only mode to $enableAudioOnlyMode")
            state = state.copy(audioOnlyMode = enableAudioOnlyMode)
            // Stops the self user's video synchronously, since this already runs on the task
            // thread, then unpublishes its stream, or publishes it again when leaving audio-only
            // mode. Each remote user's video is unsubscribed or subscribed again.
            for (participant in participants) {
                if (participant.value is SelfPopcornParticipant) {
                    if (enableAudioOnlyMode && !participant.value.isVideoMuted) {
                        stopVideoStream(async = false)
                    }
                    publishVideoStream(participant.value as SelfPopcornParticipant, !enableAudioOnlyMode)
                } else if (participant.value is PopcornParticipant) {
                    subscribeVideoStream(participant.value as PopcornParticipant, !enableAudioOnlyMode)
                }
            }

            state = state
        }
    }

    // Unmutes the microphone. The checks run both before posting and inside the task because the
    // self participant can disappear in between. The task resumes the network's audio, updates the
    // local flags, sets the waiting flag for the following status, and sends UNMUTE_AUDIO.
    override fun startAudioStream() {
        if (state.selfParticipant == null ) {
            Timber.e("Unable to start audio, not connected to call yet")
            return
        } else if (state.selfParticipant?.allowedToPublish != true) {
            Timber.e("Unable to start audio, user is not allowed to publish a/v")
            return
        }
        taskHandler?.post {
            if (state.selfParticipant == null) {
                Timber.e("Unable to start audio, not connected to call yet")
                return@post
            }
            Timber.i("Starting audio stream locally")
            popcorn!!.pauseAudioStream(false)
            handleAudioPause(state.selfParticipant!!, false, false)

            Timber.i("Sending start audio stream event")
            state.selfParticipant?.waitingForAudioMuteAction = true
            state = state
            val packet = Protocol.HostCommand.newBuilder()
                .setUserid(userID)
                .setCommand(Protocol.HostCommandId.UNMUTE_AUDIO)
                .build()
                .toByteArray()
            sendPacket(NetChannels.SERVICE, Protocol.MessageType.HOST_COMMAND, packet)
        }
    }

    // Mirror of startAudioStream without the publish check. The waiting flag is set only when the
    // user may publish.
    override fun stopAudioStream() {
        if (state.selfParticipant == null ) {
            Timber.e("Unable to stop audio, not connected to call yet")
            return
        }
        taskHandler?.post {
            if (state.selfParticipant == null ) {
                Timber.e("Unable to stop audio, not connected to call yet")
                return@post
            }
            Timber.i("Stopping audio stream locally")
            popcorn!!.pauseAudioStream(true)
            handleAudioPause(state.selfParticipant!!, true, false)

            Timber.i("Sending stop audio stream event")
            state.selfParticipant!!.waitingForAudioMuteAction = state.selfParticipant!!.allowedToPublish
            state = state
            val packet = Protocol.HostCommand.newBuilder()
                .setUserid(userID)
                .setCommand(Protocol.HostCommandId.MUTE_AUDIO)
                .build()
                .toByteArray()
            sendPacket(NetChannels.SERVICE, Protocol.MessageType.HOST_COMMAND, packet)
        }
    }

    // Same as startAudioStream for video, and also refused in audio-only mode.
    override fun startVideoStream() {
        if (state.selfParticipant == null) {
            Timber.e("Unable to start video, not connected to call yet")
            return
        } else if (state.audioOnlyMode) {
            Timber.e("Unable to start video, call is audio only")
            return
        } else if (state.selfParticipant?.allowedToPublish != true) {
            Timber.e("Unable to start video, user is not allowed to publish a/v")
            return
        }

        taskHandler?.post {
            if (state.selfParticipant == null) {
                Timber.e("Unable to start video, not connected to call yet")
                return@post
            }
            Timber.i("Starting video stream locally")
            popcorn!!.pauseVideoStream(false)
            handleVideoPause(state.selfParticipant!!, false, false)

            Timber.i("Sending start video stream event")
            state.selfParticipant?.waitingForVideoMuteAction = true
            state = state
            val packet = Protocol.HostCommand.newBuilder()
                .setUserid(userID)
                .setCommand(Protocol.HostCommandId.UNMUTE_VIDEO)
                .build()
                .toByteArray()
            sendPacket(NetChannels.SERVICE, Protocol.MessageType.HOST_COMMAND, packet)
        }
    }

    override fun stopVideoStream() {
        stopVideoStream(true)
    }

    // async false runs at once on the current thread. setAudioOnlyMode uses it because it already
    // runs on the task thread.
    private fun stopVideoStream(async: Boolean) {
        if (state.selfParticipant == null) {
            Timber.e("Unable to stop audio, not connected to call yet")
            return
        }

        if (!async) {
            stopVideoStreamInternal()
        } else {
            taskHandler?.post {
                stopVideoStreamInternal()
            }
        }
    }

    // Pauses the network's video, updates the self flags, and sends MUTE_VIDEO.
    private fun stopVideoStreamInternal() {
        if (state.selfParticipant == null) {
            Timber.e("Unable to stop audio, not connected to call yet")
            return
        }

        Timber.i("Stopping video stream locally")
        popcorn!!.pauseVideoStream(true)
        handleVideoPause(state.selfParticipant!!, true, false)

        Timber.i("Sending stop video stream event")
        state.selfParticipant!!.waitingForVideoMuteAction = state.selfParticipant!!.allowedToPublish
        state = state

        val packet = Protocol.HostCommand.newBuilder()
            .setUserid(userID)
            .setCommand(Protocol.HostCommandId.MUTE_VIDEO)
            .build()
            .toByteArray()
        sendPacket(NetChannels.SERVICE, Protocol.MessageType.HOST_COMMAND, packet)
    }

    override fun updateOnHoldState(isOnHold: Boolean) {
        // The duplicate check applies only once the self user exists. The task sends USER_ON_HOLD
        // and sets the self hold flag before the loop, so refreshVideoPlayerState inside the loop
        // already sees it.
        if (state.selfParticipant != null && isOnHold == state.selfParticipant!!.isOnHold) {
            Timber.w("Ignoring duplicate on hold status update")
            return
        }

        taskHandler?.post {
            Timber.i("Sending on hold state event with value $isOnHold")
            val packet = Protocol.UserOnHold.newBuilder()
                .setOnHold(isOnHold)
                .build()
                .toByteArray()
            sendPacket(NetChannels.SERVICE, Protocol.MessageType.USER_ON_HOLD, packet)

            state.selfParticipant?.isOnHold = isOnHold
            for (participant in participants.values) {
                if (participant is SelfPopcornParticipant) {
                    // Going on hold stops playback and audio focus. A live microphone is muted and
                    // remembered as muted automatically, and video is stopped. Video is not
                    // restarted when the hold ends.
                    if (isOnHold) {
                        participant.audioPlayer.stop()
                        releaseAudioFocus()
                        if (!participant.isAudioMuted) {
                            Timber.i("Pausing active audio stream because user went on hold")
                            participant.didAutoMuteAudio = true
                            participant.isAudioMuted = true
                            stopAudioStream()
                            // The posted stop task clears the flag, so it is set again once that task has run.
                            taskHandler?.post { participant.didAutoMuteAudio = true }
                        }
                        if (!participant.isVideoMuted) {
                            Timber.i("Pausing active video stream because user went on hold")
                            stopVideoStream()
                        }
                    } else {
                        participant.audioPlayer.start()
                        requestAudioFocus()
                        // Only a microphone muted by going on hold is restarted; a user who muted
                        // before the hold stays muted.
                        if (participant.didAutoMuteAudio && participant.isAudioMuted) {
                            Timber.i("Restarting previously paused audio stream")
                            participant.isAudioMuted = false
                            startAudioStream()
                        }
                    }

                    participant.isOnHold = isOnHold
                } else if (participant is PopcornParticipant) {
                    // Remote users are only flagged locally: their live audio is marked
                    // auto-muted, and their players stop because the self user is now on hold.
                    // Ending the hold restores the auto-muted audio flags and restarts the
                    // players.
                    if (isOnHold) {
                        if (!participant.isAudioMuted) {
                            Timber.i("Pausing active audio stream for ${participant.userID} because user went on hold")
                            participant.didAutoMuteAudio = true
                            participant.isAudioMuted = true
                        }

                        if (!participant.isVideoMuted) {
                            Timber.i("Pausing active video stream for ${participant.userID} because user went on hold")
                            refreshVideoPlayerState(participant)
                        }
                    } else {
                        if (participant.didAutoMuteAudio && participant.isAudioMuted) {
                            Timber.i("Restarting previously paused audio stream for ${participant.userID}")
                            participant.isAudioMuted = false
                        }
                        participant.didAutoMuteAudio = false
                        refreshVideoPlayerState(participant)
                    }
                }
            }
            state = state
        }
    }

    // Only the host can do this, for "all" or for a user in the call. It sends MUTE_AUDIO for the
    // given ID and leaves the local flags to later USER_STATUS packets.
    override fun forceMuteAudio(userID: String) {
        if (state.selfParticipant == null ) {
            Timber.e("Unable to mute participant(s), not connected to call")
            return
        }

        taskHandler?.post {
            if (state.selfParticipant == null) {
                Timber.e("Unable to mute participant(s), not connected to call")
                return@post
            }

            if (state.initiator != state.userID) {
                Timber.e("Unable to mute participant(s), user is not the host")
                return@post
            }
            if (userID == "all" || participants.containsKey(userID)) {
                val cmd = Protocol.HostCommand.newBuilder()
                    .setUserid(userID)
                    .setCommand(Protocol.HostCommandId.MUTE_AUDIO)
                    .build()
                Timber.d("Sending HostCommand: $cmd")
                val packet = cmd.toByteArray()
                sendPacket(NetChannels.SERVICE, Protocol.MessageType.HOST_COMMAND, packet)
                Timber.d("Sent host command to $roomAddress in channel ${NetChannels.COMMAND.name} with messageType ${Protocol.MessageType.HOST_COMMAND.name}")
            } else {
                Timber.e("Unable to mute participant, userID is not on the call")
            }
        }
    }

    override fun updateParticipantLeaveNotifier(enabled: Boolean) {
        // Enabling builds a new notifier; disabling releases the current one.
        enableParticipantLeaveNotification = enabled
        participantLeaveNotifier = if (enabled) {
            AudioNotifier(context, ASSET_PARTICIPANT_LEAVE_NOTIFICATION)
        } else {
            participantLeaveNotifier?.release()
            null
        }
    }

    /**
     * Calling function that handles the logic to notify other participants in the call that
     * some additional participants have been added.
     */
    override fun notifyParticipantInvited(encryptedInvitedUsernames: List<ByteArray>) {
        // Sends the encrypted invitee names in the message type that processAddToCallPacket
        // handles.
        taskHandler?.post {
            Timber.i("Sending add to call event with ${encryptedInvitedUsernames.size} invited users")
            val packet = Protocol.AddToCallNotification.newBuilder()
                .setInviterUserId(userID)
                .addAllEncryptedInviteeUserNames(encryptedInvitedUsernames.map { ByteString.copyFrom(it) })
                .build()
                .toByteArray()
            sendPacket(NetChannels.SERVICE, Protocol.MessageType.ADD_TO_CALL_NOTIFICATION, packet)
        }
    }

    /**
     * Sends a request to the media hub to end the call for all participants on the task thread.
     * Once the request has been sent, we disconnect from the call.
     *
     * @param quickDisconnect Flag passed on to the disconnect
     */
    override fun endCall(quickDisconnect: Boolean) {
        // endedBySelf is set at once, before the posted task runs, so a reconnect() in between is
        // refused. The disconnect passes endedExternally true, so the listener sees both flags
        // set.
        Timber.i("Sending end call event")
        endedBySelf = true

        taskHandler?.post {
            val message = Protocol.EndCall.newBuilder()
                .setMeetingHostSecret("")
                .build()
            sendPacket(NetChannels.SERVICE, Protocol.MessageType.END_CALL, message.toByteArray())
            disconnect(quickDisconnect, endedExternally = true)
        }
    }

    override fun onAudioSourceInitError(ex: Exception) {
        // After a microphone failure a mute is sent, the call continues without local audio, and
        // the listener is told.
        stopAudioStream()
        callStatusListener?.onAudioInitFailed(ex)
    }

    override fun onAudioFrame(frame: ByteArray) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        // Each microphone frame goes straight to the network on the calling thread.
        popcorn!!.pushAudioData(frame)
    }

    override fun onAudioPlayerInitError(ex: Exception) {
        callStatusListener?.onAudioPlayerFailed(ex)
    }

    override fun onVideoSourceInitError(ex: Exception) {
        stopVideoStream()
        callStatusListener?.onVideoInitFailed(ex)
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        // The capture size is forwarded unchanged. The target output is 360 high, with width 360
        // for square-cropped video and 0 otherwise.
        Timber.i("Publishing new video capture resolution: ${width}x$height")
        popcorn!!.setCaptureResolution(width, height)

        val targetWidth = if (enableSquareCroppedVideo) 360 else 0
        Timber.i("Publishing new video target output resolution: ${targetWidth}x360")
        popcorn!!.setTargetResolution(targetWidth, 360)
    }

    override fun onVideoRotated(angle: Int) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Publishing new video angle: $angle")
        popcorn!!.setRotationAngle(angle)
    }

    override fun onVideoFrameAvailable(nv21Frame: ByteArray) {
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        // Camera frames go to the network. The first frame republishes state, so the self preview
        // can be shown.
        popcorn!!.pushVideoData(nv21Frame)

        val selfParticipant = state.selfParticipant ?: return
        if (!selfParticipant.hasVideoFrame) {
            selfParticipant.hasVideoFrame = true
            state = state
        }
    }

    override fun onVideoPlayerVisible(userID: String, visible: Boolean) {
        // Debounces pausing of remote video when the player's visibility changes: resume after 100
        // ms, pause after 500 ms, and a newer change cancels the pending one. Example: hidden,
        // then shown again 200 ms later, cancels the pause, so the stream is only resumed. Users
        // without a video subscription are skipped.
        if (userID == this.userID) return
        Timber.i("$userID video player is visible: $visible")

        val remoteParticipant = state.participants[userID] ?: return
        if (remoteParticipant !is PopcornParticipant) return
        if (remoteParticipant.videoSubscriptionID.isNullOrEmpty()) {
            Timber.e("Unable to adjust video, $userID videoSubscriptionID is not set")
            return
        }

        videoMuteMap.remove(userID)?.dispose()

        if (visible) {
            Timber.i("Scheduling unmuting $userID video stream")
            videoMuteMap[userID] = Observable.just(userID).delay(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
                Timber.i("Unmuting $userID video stream")
                popcorn!!.pauseRemoteVideoStream(remoteParticipant.videoSubscriptionID, false)
            }, {
                Timber.e(it)
            })
        } else {
            Timber.i("Scheduling muting $userID video stream")
            videoMuteMap[userID] = Observable.just(userID).delay(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
                Timber.i("Muting $userID video stream")
                remoteParticipant.hasVideoFrame = false
                popcorn!!.pauseRemoteVideoStream(remoteParticipant.videoSubscriptionID, true)
            }, {
                Timber.e(it)
            })
        }
    }

    override fun hasWiredHeadsetConnected(): Boolean {
        // Checks every device, input or output, for the wired headset type.
        return audioManager.getDevices(AudioManager.GET_DEVICES_ALL).any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
        }
    }

    override fun hasBluetoothHeadsetConnected(): Boolean {
        // BLUETOOTH, and on Android 12 and later BLUETOOTH_CONNECT, must be granted; if either is
        // missing, the method reports that no headset is connected.
        if(context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            return false
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        // Reports a headset only when the adapter exists, is enabled, and has the headset profile
        // connected.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        val isHeadsetConnected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
        return adapter.isEnabled && isHeadsetConnected
    }

    // --------------------------------------------------------------------------------------------
    // Audio focus
    // --------------------------------------------------------------------------------------------
    private fun requestAudioFocus() {
        // Requested after acceptance, on each route change, and when a hold ends; the change
        // listener only logs.
        Timber.i("Requesting audio focus")
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun releaseAudioFocus() {
        Timber.i("Releasing audio focus")
        audioManager.abandonAudioFocus(audioFocusChangeListener)
    }

    private fun onAudioFocusChanged(focus: Int) {
        Timber.i("Audio focus changed to $focus")
    }

    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener(::onAudioFocusChanged)

    // --------------------------------------------------------------------------------------------
    // Utility functions
    // --------------------------------------------------------------------------------------------
    private fun createNewParticipant(userID: String, encryptedUsername: ByteArray): Participant {
        // For the self user this builds the player, the microphone streamer and the camera
        // streamer, then publishes audio, and video unless the call is audio-only; that needs
        // hubAddress and the network object. Remote users only get a video player, and their
        // streams come from subscribe packets.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        Timber.i("Creating new participant $userID")
        val participant: Participant = if (userID == this.userID) {
            // Creating self user object
            val selfParticipant = SelfPopcornParticipant(
                userID = userID,
                encryptedUsername = encryptedUsername,
                audioPlayer = AudioPlayer(this),
                audioStreamer = AudioStreamer(audioSource!!, audioFormat, this),
                videoStreamer = VideoStreamer(this.context, CameraVideoSource(context), VideoPlayer(context, userID, this@PopcornCall, videoBackgroundColor, showFPS), this@PopcornCall, enableSquareCroppedVideo)
            )
            publishAudioStream(selfParticipant, true)
            if (!state.audioOnlyMode) {
                publishVideoStream(selfParticipant, true)
            }

            if (enableParticipantLeaveNotification) {
                participantLeaveNotifier = AudioNotifier(context, ASSET_PARTICIPANT_LEAVE_NOTIFICATION)
            }

            selfParticipant
        } else {
            // Creating remote user object
            PopcornParticipant(
                userID = userID,
                encryptedUsername = encryptedUsername,
                videoPlayer = VideoPlayer(context, userID, this@PopcornCall, videoBackgroundColor, showFPS)
            )
        }

        return participant
    }

    private fun publishAudioStream(participant: SelfPopcornParticipant, publish: Boolean) {
        // Publishing is skipped when an ID already exists, and a null ID from the network is
        // logged with nothing sent. Unpublishing tells the network and the other participants,
        // then clears the ID.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")

        if (publish) {
            if (!participant.audioStreamID.isNullOrEmpty()) {
                Timber.e("Already published self audio")
                return
            }

            Timber.i("Attempting to publish self audio")
            participant.audioStreamID = popcorn!!.publishAudioStream(toFormattedAddress(hubAddress!!), audioFormat.codecName, isHost)

            if (participant.audioStreamID != null) {
                Timber.i("Publishing self audio stream ${participant.audioStreamID.sanitizeStreamID()}")
                val packet = Protocol.StreamPublished.newBuilder()
                    .setStreamId(participant.audioStreamID!!)
                    .setType(Protocol.StreamType.AUDIO)
                    .build()
                    .toByteArray()
                sendPacket(NetChannels.SERVICE, Protocol.MessageType.AV_STREAM_PUBLISHED, packet)
            } else {
                Timber.e("Unable to publish self audio stream")
            }
        } else {
            participant.audioStreamID?.let {
                Timber.i("Unpublishing self audio stream ${participant.audioStreamID.sanitizeStreamID()}")
                popcorn!!.unpublishAudioStream(participant.audioStreamID)

                val packet = Protocol.StreamUnpublished.newBuilder()
                    .setStreamId(participant.audioStreamID)
                    .setType(Protocol.StreamType.AUDIO)
                    .build()
                    .toByteArray()
                sendPacket(NetChannels.SERVICE, Protocol.MessageType.AV_STREAM_UNPUBLISHED, packet)

                participant.audioStreamID = null
            }
        }
    }

    private fun publishVideoStream(participant: SelfPopcornParticipant, publish: Boolean) {
        // Same rules as publishAudioStream, for the camera stream.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")

        if (publish) {
            if (!participant.videoStreamID.isNullOrEmpty()) {
                Timber.e("Already published self video")
                return
            }

            participant.videoStreamID = popcorn!!.publishVideoStream(toFormattedAddress(hubAddress!!))

            if (participant.videoStreamID != null) {
                Timber.i("Publishing self video stream ${participant.videoStreamID.sanitizeStreamID()}")
                val packet = Protocol.StreamPublished.newBuilder()
                    .setStreamId(participant.videoStreamID!!)
                    .setType(Protocol.StreamType.VIDEO)
                    .build()
                    .toByteArray()
                sendPacket(NetChannels.SERVICE, Protocol.MessageType.AV_STREAM_PUBLISHED, packet)
            } else {
                Timber.e("Unable to publish self video stream")
            }
        } else {
            participant.videoStreamID?.let {
                Timber.i("Unpublishing self video stream ${participant.videoStreamID.sanitizeStreamID()}")
                popcorn!!.unpublishVideoStream(participant.videoStreamID)

                val packet = Protocol.StreamUnpublished.newBuilder()
                    .setStreamId(participant.videoStreamID)
                    .setType(Protocol.StreamType.VIDEO)
                    .build()
                    .toByteArray()
                sendPacket(NetChannels.SERVICE, Protocol.MessageType.AV_STREAM_UNPUBLISHED, packet)

                participant.videoStreamID = null
            }
        }
    }

    private fun subscribeAudioStream(participant: PopcornParticipant, subscribe: Boolean) {
        // Subscribing needs a known stream ID, no existing subscription, and a part after the
        // first '/' of at most MAX_STREAM_ID_SUBSTRING_LENGTH characters. "h:7000/abc" gives "abc"
        // (3) and passes, while "h:7000/abcdef" (6) is reported to the bug reporter and skipped.
        // Unsubscribing is skipped when there is no subscription.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (subscribe) {
            if (participant.audioStreamID.isNullOrEmpty()) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("Unable to subscribe to audio for ${participant.userID}, missing audio stream ID")
                return
            }

            if (!participant.audioSubscriptionID.isNullOrEmpty()) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("Already subscribed to audio for ${participant.userID}")
                return
            }

            val audioStreamIDSubstring = participant.audioStreamID!!.substringAfter("/")
            if(audioStreamIDSubstring.length > MAX_STREAM_ID_SUBSTRING_LENGTH) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("audioStreamIDSubstring is too long: ${participant.audioStreamID}")
                SelrofenBugReporter.report(Exception("audioStreamIDSubstring is too long: ${participant.audioStreamID}"), Severity.ERROR)
                return
            }


            participant.audioSubscriptionID = popcorn!!.subscribeAudioStream(participant.audioStreamID, participant.userID)
            val audioSubscriptionIDSubstring = if (participant.audioSubscriptionID == null) null else participant.audioSubscriptionID!!.substringAfter("/")
            Timber.i("Subscribed to ${participant.userID} audio stream $audioStreamIDSubstring/$audioSubscriptionIDSubstring")
        } else {
            if (participant.audioSubscriptionID == null) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("Already unsubscribed to audio for ${participant.userID}")
                return
            }

            popcorn!!.unsubscribeFromAudioStream(participant.audioSubscriptionID)
            participant.audioSubscriptionID = null
            Timber.i("Unsubscribed from ${participant.userID} audio stream")
        }
    }

    private fun subscribeVideoStream(participant: PopcornParticipant, subscribe: Boolean) {
        // Same rules as subscribeAudioStream, for video.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        if (subscribe) {
            if (participant.videoStreamID.isNullOrEmpty()) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("Unable to subscribe to video for ${participant.userID}, missing video stream ID")
                return
            }

            if (!participant.videoSubscriptionID.isNullOrEmpty()) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("Already subscribed to video for ${participant.userID}")
                return
            }

            val videoStreamIDSubstring = participant.videoStreamID!!.substringAfter("/")
            if(videoStreamIDSubstring.length > MAX_STREAM_ID_SUBSTRING_LENGTH) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("videoStreamIDSubstring is too long: ${participant.videoStreamID}")
                SelrofenBugReporter.report(Exception("videoStreamIDSubstring is too long: ${participant.videoStreamID}"), Severity.ERROR)
                return
            }

            participant.videoSubscriptionID = popcorn!!.subscribeVideoStream(participant.videoStreamID, participant.userID)
            val videoSubscriptionIDSubstring = if (participant.videoSubscriptionID == null) null else participant.videoSubscriptionID!!.substringAfter("/")
            Timber.i("Subscribed to ${participant.userID} video stream $videoStreamIDSubstring/$videoSubscriptionIDSubstring")
        } else {
            if (participant.videoSubscriptionID == null) {
                if (com.selrofen.calling.VERBOSE_LOGGING) Timber.e("Already unsubscribed to video for ${participant.userID}")
                return
            }

            popcorn!!.unsubscribeFromVideoStream(participant.videoSubscriptionID)
            participant.videoSubscriptionID = null
            Timber.i("Unsubscribed from ${participant.userID} video stream")
        }
    }

    private fun refreshVideoPlayerState(participant: PopcornParticipant) {
        // The player stops when the self user is on hold, in audio-only mode, or when the user's
        // video is muted, and starts otherwise.
        if (state.selfParticipant != null && state.selfParticipant!!.isOnHold) {
            participant.videoPlayer.stop()
        } else if (state.audioOnlyMode || participant.isVideoMuted) {
            participant.videoPlayer.stop()
        } else if (!participant.isVideoMuted) {
            participant.videoPlayer.start()
        }
    }

    private fun subscribeToStatUpdates(fullStats: Boolean) {
        // The long format is requested when enableVideoStats is set, the short one otherwise.
        Timber.i("Subscribing to network stats. Full status: $fullStats")
        val requestType = if (fullStats) Protocol.ConnectionStatusRequest.RequestType.SUB_LONG_FORMAT else
            Protocol.ConnectionStatusRequest.RequestType.SUB_SHORT_FORMAT
        val cmd = Protocol.ConnectionStatusRequest.newBuilder()
            .setRequest(requestType)
            .build()
        val packet = cmd.toByteArray()
        sendPacket(NetChannels.SERVICE, Protocol.MessageType.CONNECTION_STATUS_REQUEST, packet)
    }

    private fun releaseAll(participant: Participant) {
        // Releases the participant's own resources first, then its remote subscriptions or its
        // self publications.
        if (Thread.currentThread().id == mainLooper.thread.id) Timber.e("Function is running on main thread!")
        participant.release()
        if (participant is PopcornParticipant) {
            Timber.i("Releasing participant ${participant.userID} resources")
            subscribeAudioStream(participant, false)
            subscribeVideoStream(participant, false)
        } else if (participant is SelfPopcornParticipant) {
            Timber.i("Releasing self participant resources")
            publishAudioStream(participant, false)
            publishVideoStream(participant, false)
        }
    }

    private fun sendPacket(channel: NetChannels, messageType: Protocol.MessageType, packet: ByteArray, address: String = toFormattedAddress(roomAddress)) {
        // Sends to the room by default. A failed send is reported as a warning, except for the
        // types in FILTERED_FAILED_PACKETS, which are sent while the call is ending.
        if (!popcorn!!.sendPacket(address, channel.value, messageType.number, packet)) {
            if (FILTERED_FAILED_PACKETS.contains(messageType)) {
                // Do nothing
            } else {
                SelrofenBugReporter.report(Exception("Unable to send ${messageType.name} packet to ${channel.name} channel"), Severity.WARNING)
            }
        }
    }

    companion object {
        /**
         * The user ID that monitor events carry for the local stream; ActiveSpeaker events with it
         * are ignored.
         */
        private const val MONITOR_SELF_USER_ID = "OwnAVStream"
        /**
         * Limit for reconnectAttempt; it is also assigned to the counter to block further
         * reconnects.
         */
        private const val MAX_RECONNECT_ATTEMPT = 2
        /**
         * Maximum length of the stream ID part after the first '/' that subscribeAudioStream and
         * subscribeVideoStream accept.
         */
        private const val MAX_STREAM_ID_SUBSTRING_LENGTH = 5
        /**
         * Message types whose failed sends are not reported.
         */
        private val FILTERED_FAILED_PACKETS = listOf(
            Protocol.MessageType.AV_STREAM_UNPUBLISHED,
            Protocol.MessageType.END_CALL,
        )

        // Notification audio files
        private const val ASSET_PARTICIPANT_LEAVE_NOTIFICATION = "participant_leave.mp3"
        private const val ASSET_PARTICIPANT_JOIN_NOTIFICATION = "participant_join.mp3"
    }
}
