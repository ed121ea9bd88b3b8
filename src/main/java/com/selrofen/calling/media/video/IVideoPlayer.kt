package com.selrofen.calling.media.video

import com.selrofen.calling.media.MediaController
import java.nio.Buffer

/**
 * Defines the video player interface.
 */
interface IVideoPlayer : MediaController {

    /**
     * The listener for the video frame changed event.
     */
    interface OnFrameChangedListener {
        /**
         * Reports the frame size passed to configure().
         */
        fun onFrameChanged(width: Int, height: Int)
    }

    /**
     * A custom listener for player's visibility
     */
    interface VideoVisibilityListener {
        /**
         * Fires true when the texture surface becomes available and false when it is destroyed.
         */
        fun onVideoPlayerVisible(userID: String, visible: Boolean)
    }

    var onFrameChangeListener: OnFrameChangedListener?

    val frameWidth: Int

    val frameHeight: Int

    val videoView: VideoView

    /**
     * Raw bytes of the last frame handed to the player.
     */
    var frame: ByteArray

    /**
     * @return true if the player is visible
     */
    fun isVisible(): Boolean

    /**
     * Configures the video player with the specified params.
     */
    fun configure(width: Int, height: Int, angle: Int)

    /**
     * Pushes the specific frame data for the video player.
     */
    fun push(data: Buffer)
}
