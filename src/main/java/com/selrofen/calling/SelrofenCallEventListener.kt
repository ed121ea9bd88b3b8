/*
 * Declares the callbacks that report a call's lifecycle, mostly with its CallState, plus
 * invitations, forced mutes by the host, media errors and admin restrictions.
 */
package com.selrofen.calling

import com.selrofen.calling.connection.CallState

interface SelrofenCallEventListener {

    fun onCallConnecting()

    fun onCallConnected(state: CallState)

    /**
     * callError defaults to CallError.NO_ERROR when a caller leaves it out, and onCallEnded does
     * the same.
     */
    fun onCallDisconnected(state: CallState, callError: CallError = CallError.NO_ERROR)

    fun onCallEnded(state: CallState, callError: CallError = CallError.NO_ERROR)

    fun onCallMissed(state: CallState)
    /**
     * This is the only lifecycle callback here that gets no CallState.
     */
    fun onCallFailed(callError: CallError)

    fun onCallReconnecting(state: CallState)

    fun onCallStateUpdated(state: CallState)

    fun onUsersInvited(inviter: String, invitees: List<String>)

    fun onAudioForceMutedByHost()

    fun onAudioInitError(ex: Exception)

    fun onVideoForceMutedByHost()

    fun onVideoInitError(ex: Exception)

    fun onAudioPlayerError(ex: Exception)

    fun onAdminDisabledCalling()

    fun onAdminDisabledVideo()

}
