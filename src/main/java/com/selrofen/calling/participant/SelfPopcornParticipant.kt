/*
 * Represents the local participant, which owns an audio player, an audio streamer and a video
 * streamer. Its video view is the video streamer's own player view. release stops and then
 * releases each of the three in turn. Extra flags record pending mute actions and whether
 * publishing is allowed, and only the module can change them.
 */
package com.selrofen.calling.participant

import com.selrofen.calling.media.audio.AudioPlayer
import com.selrofen.calling.media.audio.AudioStreamer
import com.selrofen.calling.media.video.VideoStreamer
import com.selrofen.calling.media.video.VideoView

class SelfPopcornParticipant(
    userID: String,
    encryptedUsername: ByteArray,
    val audioPlayer: AudioPlayer,
    val audioStreamer: AudioStreamer,
    val videoStreamer: VideoStreamer
) : Participant(userID, encryptedUsername) {
    /**
     * Both waiting flags start false, and publishing starts allowed.
     */
    var waitingForAudioMuteAction = false
        internal set
    var waitingForVideoMuteAction = false
        internal set
    var allowedToPublish = true
        internal set

    override val videoView: VideoView
        get() = videoStreamer.videoPlayer.videoView

    override fun release() {
        audioPlayer.stop()
        audioPlayer.release()
        audioStreamer.stop()
        audioStreamer.release()
        videoStreamer.stop()
        videoStreamer.release()
    }

    /**
     * Unlike the remote participant's summary, this one leaves out bandwidth and congestion.
     */
    override fun toString(): String {
        return "${javaClass.simpleName}{" +
            "userID=$userID" +
            ", isActiveSpeaker=$isActiveSpeaker" +
            ", isAudioMuted=$isAudioMuted" +
            ", isVideoMuted=$isVideoMuted" +
            ", isScreenSharing=$isScreensharing" +
            ", isOnHold=$isOnHold" +
            "}"
    }
}
