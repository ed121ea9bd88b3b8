package com.selrofen.calling.media.video.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.view.TextureView
import com.selrofen.calling.TAG
import com.selrofen.calling.media.video.VideoView
import com.selrofen.calling.suppress
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.IntBuffer
import java.nio.ShortBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt
import timber.log.Timber

/**
 * [BitmapRenderThread] handles rendering frames and applying required transformations per frame
 *
 * @param userID ID of the user. Used for logging
 * @param videoView the view that will be used to draw the video
 * @param backgroundColor a color to fill in the background with
 * @param fps frame rate to render at if it is slower than real-time, eg 15
 */
class BitmapRenderThread(
    private val userID: String,
    private val videoView: VideoView,
    private val backgroundColor: Int,
    fps: Long = 15
) : Thread(), TextureView.SurfaceTextureListener {

    private var running: Boolean = true

    // Used to prevent multiple calls at the same time from messing up the frame data
    private val frameLock = Any()

    private var nextFrame: Buffer? = null
    // The current frame being processed
    private var currentFrame: Buffer? = null
    // The frame size of the most recent video frame
    @Volatile
    var frameWidth = 0
        private set

    @Volatile
    var frameHeight = 0
        private set

    // The bitmap that is used to create an image off the raw frame data
    // We store this as a member variable to re-use it across frames
    private var frameBitmap: Bitmap? = null
    private val frameMatrix = Matrix()

    @Volatile
    var frameAngle = 0
        private set
    /**
     * Integer division: 15 fps gives a 66 ms frame interval.
     */
    private val fpsDelay = 1000 / fps

    private var textureWidth: Int = 0
    private var textureHeight: Int = 0

    private var paused = false

    private var frameCount = 0L
    private var startTime: Long = 0
    private var fpsDisposable: Disposable? = null

    override fun run() {
        Timber.i("$TAG/$userID Starting render thread")
        while (running) {
            // Takes one snapshot of nextFrame per pass, so a frame pushed during processing is
            // picked up on the next pass.
            currentFrame = nextFrame

            if (!paused && isVisible && currentFrame != null) {
                val startProcessingTime = System.currentTimeMillis()
                synchronized(frameLock) {
                    processVideoFrame(currentFrame!!)
                }
                // Processing time is subtracted from the interval. If a frame takes longer than
                // fpsDelay, the next one starts immediately.
                val elapsedProcessingTime = System.currentTimeMillis() - startProcessingTime

                suppress {
                    // Sleep for the rest of the frame interval to keep to the target frame rate
                    val remainingDelay = fpsDelay - elapsedProcessingTime
                    if (remainingDelay > 0) {
                        sleep(remainingDelay)
                    }
                }
            }
            else {
                // Polls every 100 ms while paused, hidden or without a frame, rather than waiting
                // to be notified.
                suppress { sleep(100) }
            }
        }
        Timber.i("$TAG/$userID Finished render thread")
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        textureWidth = width
        textureHeight = height
        // The FPS counters restart for each new surface so the rate reflects only this surface.
        frameCount = 0
        startTime = System.currentTimeMillis()

        if (videoView.showFPS) {
            videoView.updateFPS(0f, 0L)
            fpsDisposable = Observable
                .interval(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { Timber.i("$TAG/$userID FPS Subscription started") }
                .doOnNext { }
                .doOnTerminate { Timber.i("$TAG/$userID FPS Subscription terminated") }
                .doOnComplete { Timber.i("$TAG/$userID FPS Subscription completed") }
                .doOnDispose { Timber.i("$TAG/$userID FPS Subscription disposed") }
                .doOnError {
                    Timber.e("$TAG/$userID FPS Subscription error ${it.message}")
                    Timber.e(it)
                }
                .filter { nextFrame != null && isVisible }
                .subscribe({
                    updateFPS()
                }, {
                    Timber.e(it)
                })
        }
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        Timber.i("$TAG/$userID surface changed to ${width}x${height}")
        textureWidth = width
        textureHeight = height
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Negative sizes make isVisible false, which idles the render loop and makes the FPS
        // filter drop ticks until a new surface arrives.
        textureWidth = -1
        textureHeight = -1
        // The empty block blocks until any processVideoFrame call holding frameLock finishes, so
        // the surface is not released while a frame is being drawn.
        synchronized(frameLock) {
          // Waits for a frame that is currently being processed to finish
        }
        // Stops the FPS ticks tied to this surface; a new subscription is created in
        // onSurfaceTextureAvailable.
        fpsDisposable?.dispose()
        startTime = 0L
        frameCount = 0L
        return true
    }

    val isVisible: Boolean
        get() = textureWidth > 0 && textureHeight > 0

    /**
     * Pausing keeps the last frame on screen, because the loop just stops drawing.
     */
    fun pause(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Sets the frame width, height, and rotation
     */
    fun setFrameData(width: Int, height: Int, angle: Int) {
        frameWidth = width
        frameHeight = height
        frameAngle = angle
    }

    /**
     * Hands the thread the next frame to render
     *
     * @param buffer the raw frame data
     */
    fun pushFrame(buffer: Buffer) {
        // Counts every pushed frame, including ones overwritten before the render loop reads them,
        // so the reported FPS is the incoming rate.
        frameCount += 1
        nextFrame = buffer
    }

    /**
     * Signals that we are shutting down this thread
     */
    fun release() {
        // The loop exits after its current pass, which may include a sleep of up to fpsDelay or
        // 100 ms.
        running = false
    }

    /**
     * Process the given video frame
     */
    private fun processVideoFrame(frame: Buffer) {
        // Stage 0: Check if frame size is initialized
        // If not, assume a square frame with 4 bytes per pixel, since we don't have any information about the stream.
        if (frameWidth == -1 || frameHeight == -1) {
            frameWidth = sqrt(frame.remaining() / 4.0).toInt()
            frameHeight = frameWidth
            Timber.i("$TAG/$userID auto-set new frame size to ${frameWidth}x${frameHeight}")
        }

        try {
            // Stage 1: Copy Frame Data Into Bitmap
            val frameBitmap = ensureFrameBitmap()
            if(frameBitmap == null) {
                Timber.e("$TAG/$userID Dropping frame because bitmap is null")
                return
            }

            // Converts the remaining element count to bytes: shorts are 2 bytes and ints are 4.
            // For example, an IntBuffer with 307,200 remaining gives 1,228,800 bytes, which
            // matches a 640x480 ARGB_8888 bitmap.
            val imageSize = when (frame) {
                is ByteBuffer -> frame.remaining().toLong()
                is ShortBuffer -> (frame.remaining() shl 1).toLong()
                is IntBuffer -> (frame.remaining() shl 2).toLong()
                else -> {
                    Timber.e("$TAG/$userID Unsupported frame type! ${'$'}${frame::class.java}")
                    return
                }
            }
            // Make sure the frame holds enough data to fill the bitmap
            val bitmapSiz = frameBitmap.byteCount
            // Frames smaller than the bitmap are dropped rather than partly copied. Larger frames
            // pass, and only the bitmap's byte count is read from them.
            if (imageSize < bitmapSiz) {
                Timber.e("$TAG/$userID Received smaller frame ($imageSize) than is allocated ($bitmapSiz), dropping frame")
                return
            }

            // Fills bitmap with raw frame buffer, assumes buffer has enough bytes to fill bitmap
            frameBitmap.copyPixelsFromBuffer(frame)
            frame.rewind()

            // Stage 2: Apply transformations

            // Updated the matrix for drawing frames
            transformMatrix(
                frameMatrix,
                textureWidth.toFloat(),
                textureHeight.toFloat(),
                frameWidth.toFloat(),
                frameHeight.toFloat(),
                frameAngle.toFloat()
            )

            // Stage 3: Draw bitmap to view canvas
            renderFrame(frameBitmap)

        } catch (e: Exception) {
            Timber.e("$TAG/$userID Error processing video frame: ${e.message}")
            Timber.e(e)
        }
    }

    /**
     * Grabs a bitmap of the correct size. If the bitmap size isn't correct, it creates a new one of the correct size
     */
    private fun ensureFrameBitmap(): Bitmap? {
        // The bitmap is reused while the frame size is unchanged. On a size change the old one is
        // recycled before it is replaced, so only one is held at a time.
        if (frameBitmap == null ||
            frameBitmap!!.width != frameWidth ||
            frameBitmap!!.height != frameHeight) {
            Timber.i(
                "$TAG/$userID creating new bitmap of size ${frameWidth}x${frameHeight}. " +
                        "Old size: ${frameBitmap?.width}x${frameBitmap?.height}"
            )
            frameBitmap?.recycle()
            frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        }
        return frameBitmap
    }

    private fun renderFrame(frameBitmap: Bitmap) {
        val videoTextureView = videoView.textureView
        var canvas: Canvas?
        try {
            canvas = videoTextureView.lockCanvas(null)
        } catch (e: Exception) {
            Timber.e("$TAG/$userID Error rendering video frame: ${e.message}")
            Timber.e(e)
            return
        }

        if (canvas != null) {
            try {
                synchronized(videoTextureView) {
                    // Second check for the texture size avoids drawing to a surface that was already destroyed
                    if (textureWidth > 0 && textureHeight > 0) {
                        canvas.drawColor(backgroundColor)
                        canvas.drawBitmap(frameBitmap, frameMatrix, null)
                    } else {
                        Timber.e("$TAG/$userID Unable to draw frame, Surface was already destroyed")
                    }
                }
            } catch (e: Exception) {
                Timber.e("$TAG/$userID Error rendering video frame: ${e.message}")
                Timber.e(e)
            } finally {
                // Runs whenever lockCanvas returned a canvas, even if drawing threw, so the canvas
                // is always posted back.
                videoTextureView.unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * Updates the debug FPS on the console
     */
    private fun updateFPS() {
        val fps: Float = this.fps
        // Maps the Infinity produced during the first second to 0. NaN cannot occur here because
        // frameCount is non-zero by then.
        val newFps = if (fps == Float.POSITIVE_INFINITY) 0f else fps
        videoView.updateFPS(newFps, frameCount)
    }

    private val fps: Float
        get() {
            if (frameCount == 0L) {
                return 0f
            }
            // Duration is truncated to whole seconds, so during the first second it is 0 and the
            // division gives Infinity; updateFPS turns that into 0. For example, 45 frames after
            // 3.9 s gives 45 / 3 = 15.
            val duration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)
            return frameCount.toFloat() / duration
        }

    /**
     * Creates a matrix transformation to fit a video frame of the given size and rotation into the texture view
     *
     * The frame is centred in the texture, rotated around the texture centre and then scaled to fit the texture.
     */
    private fun transformMatrix(
        matrix: Matrix,
        textureWidth: Float,
        textureHeight: Float,
        frameWidth: Float,
        frameHeight: Float,
        frameAngle: Float
    ) {
        // Order matters: centre the frame in the texture, rotate about the texture centre, then
        // scale about the same centre.
        matrix.reset()

        matrix.setTranslate(
            (textureWidth - frameWidth) * 0.5f,
            (textureHeight - frameHeight) * 0.5f)

        matrix.postRotate(frameAngle, textureWidth * 0.5f, textureHeight * 0.5f)

        val aspectRatio = frameWidth / frameHeight
        // Only exact right angles count as swapping width and height; any other angle is scaled as
        // if unrotated.
        val shouldScaleWidth = (frameAngle == 90f) || (frameAngle == 270f)

        // Example: a portrait texture of 1080x1920 with a 640x480 frame at angle 0 gives scaleX =
        // 1080/640 = 1.6875 and scaleY = 1.6875 * 640 / 1.333 / 480, which is also about 1.6875, a
        // uniform fit to the texture width.
        if (textureHeight >= textureWidth) {
            if (aspectRatio >= 1) {
                if (!shouldScaleWidth) {
                    val scaleX = textureWidth / frameWidth
                    val scaleY = scaleX * frameWidth / aspectRatio / frameHeight
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
                else {
                    var scaleX = textureWidth / frameHeight
                    val scaledHeight = frameHeight * scaleX
                    var scaleY = scaledHeight * aspectRatio / frameWidth
                    // Falls back to fitting the texture height when the width-based scale would
                    // overflow it vertically.
                    if (!(scaledHeight > textureWidth) && frameWidth * scaleY > textureHeight) {
                        scaleY = textureHeight / frameWidth
                        scaleX = frameWidth * scaleY / aspectRatio / frameHeight
                    }
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
            }
            else { // Less than one aspect ratio
                if (!shouldScaleWidth) {
                    var scaleX = textureWidth / frameWidth
                    val scaledWidth = frameWidth * scaleX
                    var scaleY = scaledWidth / aspectRatio / frameHeight
                    if (!(scaledWidth > textureWidth) && frameHeight * scaleY > textureHeight) {
                        scaleY = textureHeight / frameHeight
                        scaleX = frameHeight * scaleY * aspectRatio / frameWidth
                    }
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
                else {
                    val scaleX = textureWidth / frameHeight
                    val scaleY = frameHeight * scaleX * aspectRatio / frameWidth
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
            }
        }
        else { // TEXTURE WIDTH > TEXTURE HEIGHT (landscape)
            if (aspectRatio >= 1) {
                if (!shouldScaleWidth) {
                    var scaleX = textureWidth / frameWidth
                    var scaleY = frameWidth * scaleX / aspectRatio / frameHeight
                    // Falls back to fitting the texture height when scaling to the texture width
                    // would make the frame too tall.
                    if (frameHeight * scaleY > textureHeight) {
                        scaleY = textureHeight / frameHeight
                        scaleX = frameWidth * scaleY / aspectRatio / frameHeight
                    }
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
                else {
                    var scaleX = textureWidth / frameHeight
                    val scaledHeight = frameHeight * scaleX
                    var scaleY = scaledHeight * aspectRatio / frameWidth
                    if (!(scaledHeight > textureWidth) && frameWidth * scaleY > textureHeight) {
                        scaleY = textureHeight / frameWidth
                        scaleX = frameWidth * scaleY / aspectRatio / frameHeight
                    }
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
            }
            else { // Less than one aspect ratio
                if (!shouldScaleWidth) {
                    val scaleX = textureWidth / frameHeight
                    val scaleY = frameHeight * scaleX * aspectRatio / frameWidth
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
                else {
                    val scaleY = textureHeight / frameWidth
                    val scaleX = frameWidth * scaleY / aspectRatio / frameHeight
                    matrix.postScale(scaleX, scaleY, textureWidth * 0.5f, textureHeight * 0.5f)
                }
            }
        }
    }

}
