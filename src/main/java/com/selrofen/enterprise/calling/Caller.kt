/*
 * Holds one participant's view state for call screens: identity, display name, optional image,
 * mute, hold, speaker, screen-share, bandwidth and congestion values. isActiveSpeaker is the only
 * mutable property, so setting it after construction changes how equals judges that instance.
 */
package com.selrofen.enterprise.calling

import android.graphics.Bitmap
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.calling.participant.Participant

data class Caller(
        val userID: String,
        val participant: Participant,
        val user: SelrofenUserInterface,
        val primaryName: String,
        val userImage: Bitmap?,
        val isAudioMuted: Boolean,
        val isVideoMuted: Boolean,
        val hasVideoFrame: Boolean,
        val isOnHold: Boolean,
        var isActiveSpeaker: Boolean,
        val isScreenSharing: Boolean,
        val uploadBandwidth: Int,
        val downloadBandwidth: Int,
        val isCongested: Boolean
) {
    // Participant, user and image are left out of equality
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Caller) {
            return false
        }
        // Equal only when every listed field matches. For example, two callers with the same
        // userID whose uploadBandwidth is 100 and 200 are unequal, so CallerDiffUtil treats that
        // row as changed.
        return other.userID == userID &&
                other.primaryName == primaryName &&
                other.isAudioMuted == isAudioMuted &&
                other.isVideoMuted == isVideoMuted &&
                other.hasVideoFrame == hasVideoFrame &&
                other.isOnHold == isOnHold &&
                other.isActiveSpeaker == isActiveSpeaker &&
                other.isScreenSharing == isScreenSharing &&
                other.uploadBandwidth == uploadBandwidth &&
                other.downloadBandwidth == downloadBandwidth &&
                other.isCongested == isCongested
    }
}
