/*
 * Holds the call state shared by every participant kind: speaker, mute, screenshare, hold and
 * congestion flags that only this module can change, optional stream IDs, bandwidth values, and an
 * abstract video view and release step.
 */
package com.selrofen.calling.participant

import com.selrofen.calling.media.video.VideoView

abstract class Participant(
    val userID: String,
    val encryptedUsername: ByteArray
) {
    var isActiveSpeaker = false
        internal set
    var lastActiveSpeakerTime = 0L
        internal set
    /**
     * Audio and video both start muted, and stay so until the module updates them.
     */
    var isAudioMuted = true
        internal set
    var isVideoMuted = true
        internal set
    var isScreensharing = false
        internal set
    var hasVideoFrame = false
        internal set
    /**
     * Unlike the other flags, this one is hidden outside the module for reads as well as writes.
     */
    internal var didAutoMuteAudio = false
    var isOnHold = false
        internal set
    var isCongested = false
        internal set
    open var audioStreamID: String? = null
    open var videoStreamID: String? = null
    var downloadBandwidth: Int = 4
        internal set
    var uploadBandwidth: Int = 4
        internal set

    abstract val videoView: VideoView

    abstract fun release()
}
