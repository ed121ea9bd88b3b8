/*
 * Represents a remote participant whose video comes from an injected player. The view is read
 * through that player, and release stops it and then releases it. It also keeps audio and video
 * subscription IDs alongside the inherited state, and prints a debug summary.
 */
package com.selrofen.calling.participant

import com.selrofen.calling.media.video.IVideoPlayer
import com.selrofen.calling.media.video.VideoView

class PopcornParticipant(
    userID: String,
    encryptedUsername: ByteArray,
    val videoPlayer: IVideoPlayer
) : Participant(userID, encryptedUsername) {

    /**
     * Overriding with an initializer gives this class its own backing field, so reads and writes
     * here bypass the base class's stored value.
     */
    override var audioStreamID: String? = null
    var audioSubscriptionID: String? = null
    var videoSubscriptionID: String? = null

    override val videoView: VideoView
        get() = videoPlayer.videoView

    override fun release() {
        // Playback is stopped before the player's resources are released.
        videoPlayer.stop()
        videoPlayer.release()
    }

    /**
     * The summary leaves out hasVideoFrame and the stream and subscription IDs.
     */
    override fun toString(): String {
        return "${javaClass.simpleName}{" +
            "userID=$userID" +
            ", isActiveSpeaker=$isActiveSpeaker" +
            ", isAudioMuted=$isAudioMuted" +
            ", isVideoMuted=$isVideoMuted" +
            ", isScreensharing=$isScreensharing" +
            ", isOnHold=$isOnHold" +
            ",downloadBandwidth=$downloadBandwidth" +
            ",uploadBandwidth=$uploadBandwidth" +
            ",isCongested=$isCongested" +
            "}"
    }
}
