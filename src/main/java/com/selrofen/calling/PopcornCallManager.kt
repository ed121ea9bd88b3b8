/*
 * Runs one calling session at a time on Android. Option setters store flags, and joinCall checks
 * its arguments and builds a PopcornCall from those flags, with this manager as the call's
 * CallStatusListener. When the call first connects, the manager starts listening to phone state
 * and registers headset and Bluetooth receivers, which change the call's audio mode or put it on
 * hold. When the call disconnects or fails, releaseResources clears the active call, restores
 * normal audio routing and removes those listeners. callIsInitialized is set on connect and
 * cleared only in onCallReleased, so a new join is refused between disconnect and release.
 */
package com.selrofen.calling

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.annotation.ColorInt
import androidx.annotation.VisibleForTesting

import com.quavaria.spin.api.popcorn.PopcornEncryptionHelper
import com.quavaria.spin.api.popcorn.PopcornNetwork
import com.selrofen.calling.connection.Call
import com.selrofen.calling.connection.CallState
import com.selrofen.calling.connection.CallStatusListener
import com.selrofen.calling.connection.PopcornCall
import com.selrofen.calling.media.audio.AECType
import com.selrofen.calling.media.audio.AudioFormat
import com.selrofen.calling.media.audio.AudioMode

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

import timber.log.Timber

open class PopcornCallManager(
    private val context: Context
) : CallManager, CallStatusListener {

    /**
     * Kept informed of the current call whenever it changes: after a join, on every connect or
     * reconnect, and set to null on release.
     */
    private val callAutoReconnectManager = CallAutoReconnectManager(context)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    /**
     * Holds at most one call. It is non-null from a successful joinCall until releaseResources,
     * and the custom setter logs every assignment, including the reset to null.
     */
    private var activeCall: Call? = null
        private set(value) {
            Timber.i("Setting active call to $value")
            field = value
        }

    /**
     * Set to true in onCallConnected and back to false only in onCallReleased. isShuttingDown
     * reports this flag, so it stays true for the whole connected life of a call, not only during
     * teardown.
     */
    private var callIsInitialized = false
    /**
     * These option flags are read only inside joinCall when the PopcornCall is built. Changing one
     * mid-call does not affect the current call. The exception is the participant leave notifier,
     * which is also pushed to the live call.
     */
    private var isSendMetaDataEnabled = false
    private var isOpusEncodingEnabled = false
    private var isShowFPSEnabled = false
    private var isShowVideoStatsEnabled = false
    private var isOpenGLEnabled = false
    private var isBandwidthLoggingEnabled = false
    private var isParticipantLeaveNotifierEnabled = false
    private var isSquareVideoCroppingEnabled = true
    private var enableHostSpeakerPhone = false
    private var aecType = AECType.DEFAULT
    private var videoBackgroundColor = Color.BLACK
    /**
     * Assigned once in init from PopcornNetwork.initialize(). When it is false, every joinCall
     * returns UNSUPPORTED before any other check.
     */
    private val isCallingSupported: Boolean

    override fun getActiveCall(): Call? = activeCall

    override fun isCallingSupported(): Boolean = isCallingSupported

    init {
        Timber.i("Initializing call manager")
        ENABLE_EXCEPTION_LOGS = true
        isCallingSupported = PopcornNetwork.initialize()

        // The Single exists only to run the lambda on the Android main thread, so the
        // PhoneStateListener is constructed there. The listener forwards each telephony state to
        // onCallStateChanged below.
        Single
            .just(true)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    phoneStateListener = object : PhoneStateListener() {
                        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                            super.onCallStateChanged(state, phoneNumber)
                            this@PopcornCallManager.onCallStateChanged(state)
                        }
                    }
                },
                {
                    Timber.e(it)
                }
            )
    }

    override fun setSendMetaDataEnabled(enabled: Boolean) {
        isSendMetaDataEnabled = enabled
    }

    override fun setOpusEncodingEnabled(enabled: Boolean) {
        isOpusEncodingEnabled = enabled
    }

    override fun setShowFPSEnabled(enabled: Boolean) {
        isShowFPSEnabled = enabled
    }

    override fun setShowVideoStatsEnabled(enabled: Boolean) {
        isShowVideoStatsEnabled = enabled
    }

    override fun setBandwidthLoggingEnabled(enabled: Boolean) {
        isBandwidthLoggingEnabled = enabled
    }

    override fun setOpenGLEnabled(enabled: Boolean) {
        isOpenGLEnabled = enabled
    }

    override fun setSquareVideoCroppingEnabled(enabled: Boolean) {
        isSquareVideoCroppingEnabled = enabled
    }

    override fun setAECOverride(aecType: AECType) {
        Timber.i("Setting AEC override to ${aecType.name}")
        this.aecType = aecType
    }

    override fun setVideoBackgroundColor(@ColorInt color: Int) {
        videoBackgroundColor = color
    }

    /**
     * The value is stored for future calls. It is also applied to the live call, but only when
     * isOnCall() is true.
     */
    override fun setParticipantLeaveNotifierEnabled(enabled: Boolean) {
        isParticipantLeaveNotifierEnabled = enabled
        if (isOnCall()) {
            activeCall?.updateParticipantLeaveNotifier(enabled)
        }
    }

    override fun setEnableHostSpeakerPhone(enabled: Boolean) {
        enableHostSpeakerPhone = enabled
    }

    override fun setEnableAutoReconnect(enabled: Boolean) {
        callAutoReconnectManager.setEnableAutoReconnect(enabled)
    }

    override fun joinCall(
        eventID: String,
        initiator: String,
        isUserHost: Boolean,
        host: String,
        hostV6: String,
        tcpPort: Int?,
        certificates: List<String>,
        networkCode: String,
        userID: String,
        encryptedUsername: ByteArray,
        audioOnly: Boolean,
        startWithAudio: Boolean,
        startWithVideo: Boolean,
        encryptionHelper: PopcornEncryptionHelper,
        encryptPtr: Long,
        decryptPtr: Long,
        useProxy: Boolean,
        proxyPort: Int,
        useProxyUDP: Boolean,
        useTCPCalling: Boolean
    ): CallError {
        // The checks run in a fixed order, and the first failure decides the result. For example,
        // an empty eventID together with an empty host returns MISSING_EVENTID. An empty userID
        // and an empty encryptedUsername both map to MISSING_USERNAME. An empty hostV6 only logs a
        // warning.
        if (!isCallingSupported) {
            Timber.e("Calling is not supported on this device")
            return CallError.UNSUPPORTED
        }

        if (activeCall != null) {
            Timber.e("User is already on a call")
            return CallError.USER_ON_CALL
        }

        if (eventID.isEmpty()) {
            Timber.e("EventID is missing")
            return CallError.MISSING_EVENTID
        }

        if (host.isEmpty()) {
            Timber.e("Host is missing")
            return CallError.MISSING_HOST
        }

        if (hostV6.isEmpty()) {
            Timber.w("HostV6 is missing, LTE calls may not work!")
        }

        if (networkCode.isEmpty()) {
            Timber.e("NetworkCode is missing")
            return CallError.MISSING_NETWORK_CODE
        }

        if (userID.isEmpty()) {
            Timber.e("UserID is missing")
            return CallError.MISSING_USERNAME
        }

        if (encryptedUsername.isEmpty()) {
            Timber.e("EncryptedUsername is missing")
            return CallError.MISSING_USERNAME
        }

        // This catches a join that arrives after a disconnect has cleared activeCall but before
        // onCallReleased has reset callIsInitialized. For example: a call connects, so the flag is
        // true; the call disconnects, so activeCall becomes null; a join at this point returns
        // PREVIOUS_CALL_ENDING instead of NO_ERROR.
        if (isShuttingDown()) {
            Timber.e("Previous call is still shutting down")
            return CallError.PREVIOUS_CALL_ENDING
        }

        Timber.d("Joining active call at $host")

        // Opus is used when the option is enabled, and AAC otherwise.
        val audioFormat = if (isOpusEncodingEnabled) AudioFormat.OPUS else AudioFormat.AAC
        val call = PopcornCall(
            context,
            audioManager,
            audioFormat,
            aecType,
            this,
            eventID,
            initiator,
            isUserHost,
            host,
            hostV6,
            tcpPort,
            certificates,
            audioOnly,
            userID,
            encryptedUsername,
            networkCode,
            isSendMetaDataEnabled,
            isOpenGLEnabled,
            isShowFPSEnabled,
            isShowVideoStatsEnabled,
            isBandwidthLoggingEnabled,
            isSquareVideoCroppingEnabled,
            videoBackgroundColor,
            startWithAudio,
            startWithVideo,
            isParticipantLeaveNotifierEnabled,
            enableHostSpeakerPhone,
            useProxy,
            proxyPort,
            useProxyUDP,
            useTCPCalling,
            encryptionHelper,
            encryptPtr,
            decryptPtr
        )
        // connect() is called before the call is stored as activeCall. onCallConnected assigns the
        // same call again once it reports success.
        call.connect()
        activeCall = call
        callAutoReconnectManager.setCurrentActiveCall(activeCall)
        return CallError.NO_ERROR
    }

    /**
     * Called for both the first connection and reconnects. Each time it re-stores the call and
     * passes it to the reconnect manager, and it marks the call as initialized.
     */
    override fun onCallConnected(call: Call, didReconnect: Boolean) {
        if (didReconnect) {
            Timber.i("Call ${call.state.eventID} reconnected")
        } else {
            Timber.i("Call ${call.state.eventID} connected")
        }

        activeCall = call
        callIsInitialized = true
        callAutoReconnectManager.setCurrentActiveCall(activeCall)
        // Registration happens only on the first connection, so an automatic reconnect does not
        // register the telephony listener and broadcast receivers a second time. releaseResources
        // undoes all four registrations.
        if (!didReconnect) {
            // Register all the listeners
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            context.registerReceiver(headsetBroadcastReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
            context.registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            context.registerReceiver(bluetoothHeadsetBroadcastReceiver, IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
        }
    }

    /**
     * Whether the call was ended by self, by the host or by something else only changes the log
     * line. Every path releases the same resources.
     */
    override fun onCallDisconnected(
        call: Call,
        callError: CallError,
        endedBySelf: Boolean,
        endedExternally: Boolean
    ) {
        if (endedBySelf) {
            Timber.i("Call ${call.state.eventID} ended by self")
        } else if (endedExternally) {
            Timber.i("Call ${call.state.eventID} ended by host")
        } else {
            Timber.i("Call ${call.state.eventID} disconnected")
        }
        releaseResources()
    }

    /**
     * A call that never connected goes through the same cleanup as a disconnected one.
     * callIsInitialized may already be false here if onCallConnected never ran.
     */
    override fun onCallFailed(call: Call, callError: CallError) {
        Timber.i("Call ${call.state.eventID} failed to connect: ${callError.name}")
        releaseResources()
    }

    /**
     * This is the only place callIsInitialized is cleared. Until this callback arrives,
     * isShuttingDown stays true and joinCall rejects new calls.
     */
    override fun onCallReleased(call: Call) {
        Timber.i("Finished releasing resources for ${call.state.eventID}")
        callIsInitialized = false
    }

    override fun onCallStateUpdated(state: CallState, previousState: CallState) {
        // Do nothing
    }

    /**
     * Releases resources in this order: drops the call reference, returns the audio mode to
     * MODE_NORMAL, turns off speakerphone and Bluetooth SCO only if they are on, stops phone-state
     * callbacks with LISTEN_NONE, and then unregisters the three receivers.
     */
    private fun releaseResources() {
        Timber.i("Releasing call resources")
        activeCall = null
        audioManager.mode = AudioManager.MODE_NORMAL
        callAutoReconnectManager.setCurrentActiveCall(null)
        if (audioManager.isSpeakerphoneOn) {
            Timber.i("Turning speakerphone off")
            audioManager.isSpeakerphoneOn = false
        }
        if (audioManager.isBluetoothScoOn) {
            Timber.i("Turning bluetooth sco off")
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        // Unfortunately we cannot be 100% certain that the receiver is registered with the context
        // when we unregister it so we need to suppress an IllegalArgumentException
        suppress {
            context.unregisterReceiver(headsetBroadcastReceiver)
        }
        suppress {
            context.unregisterReceiver(bluetoothStateReceiver)
        }
        suppress {
            context.unregisterReceiver(bluetoothHeadsetBroadcastReceiver)
        }
    }

    override fun onAudioPlayerFailed(ex: Exception) {
    }

    override fun onAudioInitFailed(ex: Exception) {
    }

    override fun onVideoInitFailed(ex: Exception) {
    }

    override fun onUserAudioForceMutedByHost() {
        Timber.i("User's audio was force muted by host")
    }

    override fun onUserVideoForceMutedByHost() {
        Timber.i("User's video was force muted by host")
    }

    override fun onUsersInvitedToCall(userID: String, invitedUsernamesEncrypted: List<ByteArray>) {
        Timber.i("$userID invited ${invitedUsernamesEncrypted.size} users to the call")
    }

    /**
     * Counts as a phone call if either the audio mode is MODE_IN_CALL or the telephony state is
     * off-hook. Either signal alone is enough.
     */
    override fun isOnTelephonyCall(): Boolean =
        audioManager.mode == AudioManager.MODE_IN_CALL || telephonyManager.callState == TelephonyManager.CALL_STATE_OFFHOOK

    /**
     * Reports another app's VoIP call: the audio mode is MODE_IN_COMMUNICATION while isOnCall() is
     * false.
     */
    override fun isOnExternalVoipCall(): Boolean =
        audioManager.mode == AudioManager.MODE_IN_COMMUNICATION && !isOnCall()

    /**
     * Despite its name, this is simply callIsInitialized, so it is true from connect until
     * onCallReleased.
     */
    override fun isShuttingDown(): Boolean =
        callIsInitialized

    // Listener listening for changes to the call state
    private lateinit var phoneStateListener: PhoneStateListener

    @VisibleForTesting
    internal fun onCallStateChanged(state: Int) {
        // Telephony events are ignored when there is no active call.
        val call = activeCall ?: return
        Timber.i("Telephony state changed to $state")
        when (state) {
            // When the phone call ends, the call comes off hold and re-applies the audio mode
            // stored in its own state.
            TelephonyManager.CALL_STATE_IDLE -> {
                Timber.i("Telephony state changed to IDLE")
                call.updateOnHoldState(false)
                call.setAudioMode(call.state.audioMode)
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                Timber.i("Telephony state changed to RINGING")
            }
            // Going off-hook (answering or dialing a phone call) puts the active call on hold.
            // Ringing alone changes nothing.
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Timber.i("Telephony state changed to OFFHOOK")
                call.updateOnHoldState(true)
            }
        }
    }

    /**
     * All three receivers ignore null intents and actions other than the one they were registered
     * for. Each one then hands off to a handler that returns early unless isOnCall() is true.
     */
    private val headsetBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return

            if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                onHeadsetStateChanged(intent)
            }
        }
    }

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return

            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                onBluetoothStateChanged(intent)
            }
        }
    }

    private val bluetoothHeadsetBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return

            if (intent.action == BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) {
                onBluetoothHeadsetStateChanged(intent)
            }
        }
    }

    private fun onHeadsetStateChanged(intent: Intent) {
        if (!isOnCall()) return
        // The "state" extra equals 1 for plugged in. A missing extra defaults to 0, which is
        // treated as unplugged. The microphone flag is only logged.
        val state = intent.getIntExtra("state", 0)
        val pluggedIn = state == 1
        val hasMic = intent.getIntExtra("microphone", 0) == 1
        Timber.i("Headset state changed. Plugged in: $pluggedIn, has mic: $hasMic")

        // Plugging in always switches the call to HEADSET, whatever mode the call had before.
        if (pluggedIn) {
            Timber.i("Setting current call audio mode to HEADSET")
            activeCall?.setAudioMode(AudioMode.HEADSET)
        } else {
            // Only reset the audio mode when leaving a mode that could have used a headset,
            // which means anything other than normal or speaker
            when (activeCall!!.state.audioMode) {
                AudioMode.NORMAL, AudioMode.SPEAKER -> Timber.i("Ignoring event because we're not using a headset")
                else -> {
                    Timber.d("Resetting audio mode")
                    if (activeCall!!.hasBluetoothHeadsetConnected()) {
                        Timber.i("Resetting current call audio mode to BLUETOOTH")
                        activeCall?.setAudioMode(AudioMode.BLUETOOTH)
                    } else {
                        Timber.i("Resetting current call audio mode to NORMAL")
                        activeCall?.setAudioMode(AudioMode.NORMAL)
                    }
                }
            }
        }
    }

    private fun onBluetoothStateChanged(intent: Intent) {
        if (!isOnCall()) return
        // Both extras default to STATE_OFF. An intent missing both therefore looks like a
        // duplicate and is ignored by the equality check below.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
        val previousState = intent
            .getIntExtra(
                BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF
            )
        Timber.i("Got new bluetooth adapter state $state and previous state $previousState")

        if (previousState == state) {
            Timber.d("Got a duplicated bluetooth adapter state so ignoring")
            return
        }

        // Only the adapter turning off is acted on. Other adapter states fall through, and for
        // those the headset receiver decides routing. When the adapter turns off, a wired headset
        // takes over if present, and otherwise audio goes back to NORMAL.
        when (state) {
            BluetoothAdapter.STATE_OFF -> {
                Timber.i("Bluetooth has been turned off")

                if (activeCall?.hasWiredHeadsetConnected() == true) {
                    Timber.i("Setting current call audio mode to HEADSET")
                    activeCall?.setAudioMode(AudioMode.HEADSET)
                } else {
                    Timber.i("Setting current call audio mode to NORMAL")
                    activeCall?.setAudioMode(AudioMode.NORMAL)
                }
            }
        }
    }

    private fun onBluetoothHeadsetStateChanged(intent: Intent) {
        if (!isOnCall()) return
        // Both extras default to STATE_DISCONNECTED. An intent missing them is treated as a
        // repeated state and skipped.
        val state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED)
        val previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED)
        Timber.i("Got new bluetooth headset state $state and previous state $previousState")

        if (previousState == state) {
            Timber.d("Got a duplicated bluetooth headset state so ignoring")
            return
        }

        // Only fully connected and fully disconnected states change routing. Intermediate
        // connecting and disconnecting states fall through without action. On disconnect, a wired
        // headset is preferred over NORMAL, matching the adapter-off handling above.
        when (state) {
            BluetoothHeadset.STATE_CONNECTED -> {
                Timber.i("Connected to bluetooth device")
                Timber.i("Setting current call audio mode to BLUETOOTH")
                activeCall?.setAudioMode(AudioMode.BLUETOOTH)
            }
            BluetoothHeadset.STATE_DISCONNECTED -> {
                Timber.i("Disconnected from bluetooth device")

                if (activeCall?.hasWiredHeadsetConnected() == true) {
                    Timber.i("Setting current call audio mode to HEADSET")
                    activeCall?.setAudioMode(AudioMode.HEADSET)
                } else {
                    Timber.i("Setting current call audio mode to NORMAL")
                    activeCall?.setAudioMode(AudioMode.NORMAL)
                }
            }
        }
    }
}
