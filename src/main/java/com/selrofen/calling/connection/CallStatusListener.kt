package com.selrofen.calling.connection

import com.selrofen.calling.CallError

/**
 * Listener for [com.selrofen.calling.connection.CallState] object updates.
 */
interface CallStatusListener {

    /**
     * Invoked when the [com.selrofen.calling.connection.CallState] has connected.
     */
    fun onCallConnected(call: Call, didReconnect: Boolean)

    /**
     * Invoked when the [com.selrofen.calling.connection.CallState] has failed.
     */
    fun onCallFailed(call: Call, callError: CallError)

    /**
     * Invoked when the [com.selrofen.calling.connection.CallState] has disconnected.
     */
    fun onCallDisconnected(call: Call, callError: CallError, endedBySelf: Boolean, endedExternally: Boolean)

    /**
     * Invoked when the [com.selrofen.calling.connection.CallState] has released.
     */
    fun onCallReleased(call: Call)

    /**
     * Invoked when any update occurs to the [com.selrofen.calling.connection.CallState].
     *
     * @param state The new updated call state.
     * @param previousState The previous call state.
     */
    fun onCallStateUpdated(state: CallState, previousState: CallState)

    /**
     * Invoked when others are invited to the call.
     *
     * @param userID The user id.
     * @param invitedUsernamesEncrypted The usernames of the invited participants.
     */
    fun onUsersInvitedToCall(userID: String, invitedUsernamesEncrypted: List<ByteArray>)

    /**
     * Invoked when the client's audio is forced muted by host
     */
    fun onUserAudioForceMutedByHost()

    /**
     * Invoked when the client's video is forced muted by host
     */
    fun onUserVideoForceMutedByHost()

    /**
     * Invoked when the audio hardware fails to initialize.
     */
    fun onAudioInitFailed(ex: Exception)

    /**
     * Invoked when the video hardware fails to initialize, carrying the cause.
     */
    fun onVideoInitFailed(ex: Exception)

    /**
     * Invoked when the audio player fails, carrying the exception that caused it. Implementations
     * should handle this without throwing.
     */
    fun onAudioPlayerFailed(ex: Exception)
}
