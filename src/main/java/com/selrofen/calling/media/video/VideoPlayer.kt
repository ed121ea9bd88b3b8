/*
 * Shows one user's video by wiring a VideoView's TextureView to a BitmapRenderThread. Surface
 * events and pushed frames are forwarded to the thread, which also supplies the frame size and
 * visibility. Surface availability and destruction are reported to the visibility listener along
 * with the userID. start launches the thread only while it is not alive and unpauses it; stop
 * pauses it, and release tears it down and drops the frame listener.
 */
package com.selrofen.calling.media.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import com.selrofen.calling.getTAG
import com.selrofen.calling.media.video.bitmap.BitmapRenderThread
import java.nio.Buffer
import timber.log.Timber

/**
 * Video player implementation.
 */
class VideoPlayer(
    context: Context,
    private val userID: String,
    private var visibilityListener: IVideoPlayer.VideoVisibilityListener?,
    videoBackgroundColor: Int,
    showFPS: Boolean
) : IVideoPlayer, TextureView.SurfaceTextureListener {
    override var onFrameChangeListener: IVideoPlayer.OnFrameChangedListener? = null
    override val videoView = VideoView(context, showFPS = showFPS)
    override var frame: ByteArray = byteArrayOf()

    /**
     * Built with the same videoView, so the thread draws into the view whose surface events this
     * class receives.
     */
    private val renderThread = BitmapRenderThread(userID, videoView, videoBackgroundColor)

    override val frameWidth: Int
        get() = renderThread.frameWidth

    override val frameHeight: Int
        get() = renderThread.frameHeight

    @Volatile
    private var isStarted = false

    init {
        Timber.i("Initializing ${getTAG(this)}/$userID")
        // Registering this makes the TextureView deliver its surface lifecycle here, and this
        // class is the route those events take to the render thread.
        videoView.textureView.surfaceTextureListener = this
    }

    override fun isPlaying(): Boolean = isStarted

    override fun isVisible(): Boolean = renderThread.isVisible

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Timber.i("${getTAG(this)}/$userID surface is available with ${width}x${height}")
        renderThread.onSurfaceTextureAvailable(surface, width, height)
        visibilityListener?.onVideoPlayerVisible(userID, true)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        renderThread.onSurfaceTextureSizeChanged(surface, width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        renderThread.onSurfaceTextureUpdated(surface)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The listener hears false before the thread handles destruction; the thread's return
        // value tells the TextureView whether to release the SurfaceTexture.
        visibilityListener?.onVideoPlayerVisible(userID, false)
        return renderThread.onSurfaceTextureDestroyed(surface)
    }

    override fun configure(width: Int, height: Int, angle: Int) {
        renderThread.setFrameData(width, height, angle)
        // The frame listener is called after the thread already holds the new size; the angle is
        // not passed on to it.
        onFrameChangeListener?.onFrameChanged(width, height)
    }

    override fun push(data: Buffer) {
        renderThread.pushFrame(data)
    }

    override fun start() {
        if (isPlaying()) return
        Timber.i("Starting ${getTAG(this)}/$userID")
        isStarted = true
        // After a stop the thread is still alive, so a later start only unpauses it.
        if (!renderThread.isAlive) {
            renderThread.start()
        }
        renderThread.pause(false)
    }

    override fun stop() {
        Timber.i("Stopping ${getTAG(this)}/$userID")
        renderThread.pause(true)
        isStarted = false
    }

    override fun release() {
        Timber.i("Releasing ${getTAG(this)}/$userID")
        renderThread.release()
        isStarted = false
        onFrameChangeListener = null
    }
}
