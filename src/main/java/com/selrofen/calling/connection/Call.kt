package com.selrofen.calling.connection

import com.selrofen.calling.media.audio.AudioMode
import io.reactivex.rxjava3.core.Flowable

/**
 * Call abstraction.
 */
interface Call {

    /**
     * Flowable stream of call state updates.
     */
    val stateUpdates: Flowable<CallState>

    /**
     * The most recent call state.
     */
    val state: CallState

    /**
     * Returns the available audio modes.
     * May include bluetooth, speaker, etc.
     */
    fun getAvailableAudioModes(): List<AudioMode>

    /**
     * Connect the call to start sending/receiving
     */
    fun connect()

    /**
     * Disconnect from the call.
     *
     * @param quickDisconnect - true if trying to quickly hang up (toggle button etc), false otherwise
     * @param endedExternally - true if call is already disconnected externally so just clean up locally, false by default
     */
    fun disconnect(quickDisconnect: Boolean = false, endedExternally: Boolean = false)

    /**
     * End the call for all participants.
     *
     * @param quickDisconnect - true if trying to quickly hang up (toggle button etc), false otherwise
     */
    fun endCall(quickDisconnect: Boolean = false)

    /**
     * Control whether this call is on hold or not.
     *
     * @param isOnHold true if the call is on hold, false otherwise.
     */
    fun updateOnHoldState(isOnHold: Boolean)

    /**
     * Reconnect the call.
     */
    fun reconnect()

    /**
     * Notify participants that other users have been invited
     *
     * @param encryptedInvitedUsernames A list of encrypted usernames that have been invited
     */
    fun notifyParticipantInvited(encryptedInvitedUsernames: List<ByteArray>)

    /**
     * Enable or disable whether we are notified when a [com.selrofen.calling.participant.Participant] leaves.
     */
    fun updateParticipantLeaveNotifier(enabled: Boolean)

    /**
     * Start the audio stream
     */
    fun startAudioStream()

    /**
     * Start the video stream
     */
    fun startVideoStream()

    /**
     * Stop the audio stream
     */
    fun stopAudioStream()

    /**
     * Stop the video stream
     */
    fun stopVideoStream()

    /**
     * Enable or disable only audio mode
     */
    fun setAudioOnlyMode(enableAudioOnlyMode: Boolean)

    /**
     * Set our AudioMode, for example select Bluetooth, or the speakerphone etc.
     */
    fun setAudioMode(audioMode: AudioMode)

    /**
     * Checks if a wired headset is connected.
     */
    fun hasWiredHeadsetConnected(): Boolean

    /**
     * Checks if a bluetooth headset is connected.
     */
    fun hasBluetoothHeadsetConnected(): Boolean

    /**
     * Force mute the given user's audio
     */
    fun forceMuteAudio(userID: String)

    /**
     * Shared constants for call signalling. PARTICIPANT_ID_ALL is a reserved target that addresses
     * every participant at once rather than one user, so a real participant ID must never equal
     * "all" or signals meant for one user would reach everyone. Keep the value unchanged, because
     * the other side of the call is expected to recognise this exact string; renaming it locally
     * would silently turn broadcast signals into signals to an unknown user.
     */
    companion object {
        // signal for all participants in the call
        const val PARTICIPANT_ID_ALL = "all"
    }
}
