/*
 * Relays video frames from a VideoSource to an IVideoPlayer, converting each NV21 frame to RGB
 * pixels before pushing it. The streamer registers itself as the source's callback when started.
 * Size and angle reports arrive through onVideoChanged, which reallocates the pixel buffers and
 * reconfigures the player. Each later frame in onFrameAvailable is converted with the dimensions
 * recorded by the latest onVideoChanged. Release stops and frees the source before freeing the
 * player.
 */
package com.selrofen.calling.media.video

import android.content.Context
import com.selrofen.calling.YUVUtil
import com.selrofen.calling.getTAG
import com.selrofen.calling.media.MediaStreamer
import com.selrofen.calling.suppress
import java.nio.IntBuffer
import timber.log.Timber

/**
 * Manages streaming video end to end.
 * In theory, you should be able to stream anything to anywhere as long as the types align
 * @param source Produces video frames in NV21 format
 * @param videoPlayer Consumes video frames and renders video to a surface
 * @param callback Allows for the owner to react to video streaming events
 */
class VideoStreamer(
    context: Context,
    private val source: VideoSource,
    val videoPlayer: IVideoPlayer,
    private val callback: Callback,
    private val useSquareCroppedVideo: Boolean,
) : MediaStreamer, VideoSource.Callback {
    /**
     * Last camera size from onVideoChanged, zero until the first call, and the input size for
     * every frame conversion.
     */
    private var lastSeenWidth: Int = 0
    private var lastSeenHeight: Int = 0
    /**
     * Null until the first onVideoChanged, so the first report always triggers onVideoRotated.
     */
    private var lastSeenAngle: Int? = null
    /**
     * Conversion targets, empty until onVideoChanged sizes them; the mirrored array is pushed
     * instead when the source requires mirroring.
     */
    private var croppedRGBData = IntArray(0)
    private var croppedMirroredRGBData = IntArray(croppedRGBData.size)

    init {
        Timber.i("Initializing ${this.getTAG()} with ${source.getTAG()} and ${this.videoPlayer.getTAG()}")
    }

    override fun isPlaying(): Boolean = source.isStarted()
    override fun canSwitchSources(): Boolean = source.hasMultipleSources()

    override fun switchSources() {
        source.switchSource()
    }

    override fun start() {
        Timber.i("Starting ${this.getTAG()}")
        // Passes this streamer as the source's callback, so frames and size changes come back
        // here.
        source.start(this)
        videoPlayer.start()
    }

    override fun stop() {
        Timber.i("Stopping ${this.getTAG()}")
        source.stop()
        videoPlayer.stop()
    }

    override fun release() {
        Timber.i("Releasing ${this.getTAG()}")
        suppress { source.stop() }
        suppress { source.release() }
        suppress { videoPlayer.release() }
    }

    override fun onVideoSourceInitError(ex: Exception) {
        callback.onVideoSourceInitError(ex)
    }

    override fun onVideoChanged(width: Int, height: Int, angle: Int) {
        // Handle orientation change
        if (lastSeenAngle == null || lastSeenAngle != angle) {
            Timber.i("${this.getTAG()} Camera rotation changed from $lastSeenAngle to $angle")
            callback.onVideoRotated(angle)
        }

        // Check if something actually changed
        if (lastSeenWidth != width || lastSeenHeight != height) {
            Timber.i("${this.getTAG()} Camera resolution changed to ${width}x$height")
            callback.onVideoSizeChanged(width, height)
        }
        lastSeenWidth = width
        lastSeenHeight = height
        lastSeenAngle = angle
        // Always resize video player in case orientation changes
        croppedRGBData = if (useSquareCroppedVideo) {
            IntArray(DEFAULT_CROP_WIDTH * DEFAULT_CROP_WIDTH)
        } else {
            IntArray(lastSeenWidth * lastSeenHeight)
        }
        croppedMirroredRGBData = IntArray(croppedRGBData.size)

        val (videoPlayerWidth, videoPlayerHeight) = if (useSquareCroppedVideo) {
            Pair(DEFAULT_CROP_WIDTH, DEFAULT_CROP_HEIGHT)
        } else {
            Pair(lastSeenWidth, lastSeenHeight)
        }
        Timber.i("${this.getTAG()} Reconfiguring video player to ${videoPlayerWidth}x$videoPlayerHeight@${source.originalAngle}")
        // The player is given source.originalAngle, not the angle passed to this method.
        videoPlayer.configure(
            videoPlayerWidth,
            videoPlayerHeight,
            source.originalAngle,
        )
    }

    override fun onFrameAvailable(frame: ByteArray) {
        val (videoPlayerWidth, videoPlayerHeight) = if (useSquareCroppedVideo) {
            Pair(DEFAULT_CROP_WIDTH, DEFAULT_CROP_HEIGHT)
        } else {
            Pair(lastSeenWidth, lastSeenHeight)
        }
        // Converts from the recorded camera size to the player size, filling the plain array and
        // also the mirrored one as requested by requiresMirroring.
        YUVUtil.convertNV21ToRGB(
            frame,
            lastSeenWidth, lastSeenHeight,
            videoPlayerWidth,
            videoPlayerHeight,
            croppedRGBData,
            croppedMirroredRGBData,
            source.requiresMirroring
        )
        val videoFrame = if (source.requiresMirroring) croppedMirroredRGBData else croppedRGBData
        videoPlayer.push(
            IntBuffer.wrap(videoFrame)
        )
        // The owner receives the raw NV21 bytes, not the converted RGB pixels.
        callback.onVideoFrameAvailable(frame)
    }

    interface Callback {
        fun onVideoSizeChanged(width: Int, height: Int)
        fun onVideoSourceInitError(ex: Exception)
        fun onVideoFrameAvailable(frame: ByteArray)
        fun onVideoRotated(angle: Int)
    }

    companion object {
        private const val DEFAULT_CROP_WIDTH = 360
        private const val DEFAULT_CROP_HEIGHT = 360
    }
}
