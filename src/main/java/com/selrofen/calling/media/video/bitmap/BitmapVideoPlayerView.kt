/*
 * Shows raw video frames in a TextureView by drawing them through a software canvas.
 * setCurrentFrame turns the byte array into RGB pixels: RGB32 bytes are wrapped as they are, and
 * NV21 is converted by YUVUtil into int arrays that are reused between frames. Those pixels are
 * copied into a cached ARGB_8888 bitmap of the mask size, and the bitmap is scaled onto the locked
 * canvas to fill the view. Surface texture callbacks are relayed to the registered listeners.
 * Rotation requests are posted to the main looper, and only the latest request takes effect.
 */
package com.selrofen.calling.media.video.bitmap

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.ViewGroup
import com.selrofen.calling.YUVUtil
import com.selrofen.calling.media.video.IVideoPlayerView
import com.selrofen.calling.media.video.VideoFrameType
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.IntBuffer
import java.nio.ShortBuffer
import timber.log.Timber

internal class BitmapVideoPlayerView(context: Context,
                                     videoType: VideoFrameType) : TextureView(context), TextureView.SurfaceTextureListener, IVideoPlayerView {

    private var animator: ObjectAnimator? = null;

    /**
     * Holds the rotation Runnable that has been posted but has not run yet, so that a newer
     * setAngle can remove it first.
     */
    private var currentTask: Runnable? = null
    private var taskHandler = Handler(Looper.getMainLooper())

    private val listeners: MutableList<TextureView.SurfaceTextureListener> = mutableListOf()
    private var frameType = videoType

    private var frameMatrix = Matrix()
    /**
     * -1 means no mask size is set yet, and setCurrentFrame then takes the size from the next
     * frame.
     */
    private var maskWidth = -1
    private var maskHeight = -1

    override var mirrorOutput = false

    init {
        // The view registers itself, so it receives the surface callbacks that it forwards to
        // listeners.
        surfaceTextureListener = this
    }

    override fun start() {}

    override fun stop() {}

    override fun attach(parent: ViewGroup) {
        // Attaching to the current parent does nothing. Otherwise the view is removed from any old
        // parent, because a view can have only one parent, and is added to fill the new one.
        if (this.parent == parent) return
        (this.parent as? ViewGroup)?.removeView(this)
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun detach(parent: ViewGroup) {
        if (this.parent != parent) return
        parent.removeView(this)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        listeners.forEach {
            it.onSurfaceTextureUpdated(surface)
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        listeners.forEach {
            it.onSurfaceTextureDestroyed(surface)
        }
        // Returning true lets TextureView release the SurfaceTexture after this callback.
        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        listeners.forEach {
            it.onSurfaceTextureAvailable(surface, width, height)
        }
    }

    /**
     * Bitmap cache
     */
    private var lastFrameBitmap: Bitmap? = null
    /**
     * The last bitmap is reused only when its width and height match. A size change recycles it
     * and creates a new one. Pixels are copied only when the buffer's byte length equals the
     * bitmap's byte count, and otherwise the bitmap keeps its earlier or blank content.
     */
    private fun getOrCreateBitmap(frame: Buffer, frameWidth: Int, frameHeight: Int): Bitmap {
        var frameBitmap: Bitmap? = lastFrameBitmap
        if (frameBitmap?.width != frameWidth || frameBitmap.height != frameHeight) {
            frameBitmap = null
        }
        if (frameBitmap == null) {
            lastFrameBitmap?.recycle()
            lastFrameBitmap = null
            frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)!!
        }
        // Shift that turns the buffer's element count into a byte count
        val bufferBitMulti = when (frame) {
            is ByteBuffer -> 0
            is ShortBuffer -> 1
            is IntBuffer -> 2
            else -> 0
        }
        val bytesLength = frame.limit() shl bufferBitMulti
        // For example, a 640x480 ARGB_8888 bitmap has 1,228,800 bytes. An NV21 result of 307,200
        // ints shifted by 2 matches this, and an RGB32 frame must be exactly 1,228,800 bytes.
        if (bytesLength == frameBitmap.byteCount) {
            frameBitmap.copyPixelsFromBuffer(frame)
        }
        lastFrameBitmap = frameBitmap
        return frameBitmap
    }

    /**
     * YUV2RGB Cache
     */
    private var cropRGBBuffer = IntArray(0)
    private var mirrorBuffer = IntArray(0)
    /**
     * RGB32 frames are wrapped without cropping or mirroring, so their size must already equal the
     * target. NV21 is converted at the target size, and when mirrorOutput is set the mirrored
     * array is returned instead. Any other type, such as YUV420, throws IllegalArgumentException.
     */
    private fun convertFrameIntoRGB(frame: ByteArray, frameWidth: Int, frameHeight: Int, targetWidth: Int, targetHeight: Int): Buffer {
        return when (frameType) {
            VideoFrameType.RGB32 -> ByteBuffer.wrap(frame)
            VideoFrameType.NV21 -> {
                // The arrays are reallocated only when the pixel count changes. A switch from
                // 640x480 to 480x640 keeps the same arrays, because both hold 307,200 pixels.
                if (cropRGBBuffer.size != targetWidth * targetHeight) {
                    Timber.d("New RGB crop buffer made for size ${targetWidth}x$targetHeight")
                    cropRGBBuffer = IntArray(targetWidth * targetHeight)
                    mirrorBuffer = IntArray(targetWidth * targetHeight)
                }
                YUVUtil.convertNV21ToRGB(frame, frameWidth, frameHeight, targetWidth, targetHeight, cropRGBBuffer, mirrorBuffer, mirrorOutput)
                if (mirrorOutput) IntBuffer.wrap(mirrorBuffer) else IntBuffer.wrap(cropRGBBuffer)
            }
            else -> {
                throw IllegalArgumentException("Unable to process YUV420 frames")
            }
        }
    }

    override fun setCurrentFrame(frame: ByteArray, frameWidth: Int, frameHeight: Int) {
        if (maskWidth == -1 || maskHeight == -1) {
            Timber.d("Auto detecting mask size: ${frameWidth}x${frameHeight}")
            maskWidth = frameWidth
            maskHeight = frameHeight
        }
        // Conversion and the bitmap both use the mask size, not the frame size, so the mask
        // decides the bitmap's dimensions.
        val frameBuffer = convertFrameIntoRGB(frame, frameWidth, frameHeight, maskWidth, maskHeight)
        val bitmap = getOrCreateBitmap(frameBuffer, maskWidth, maskHeight)
        var canvas: Canvas? = null
        try {
            // lockCanvas returns null when the surface is not available, and in that case the
            // frame is dropped without drawing.
            canvas = lockCanvas()
            if (canvas != null) {
                synchronized(this) {
                    frameMatrix.reset()
                    // The two scales are independent, so the aspect ratio is not kept. For
                    // example, a 1080x1920 view with a 640x480 mask gives scales of 1.6875 and
                    // 4.0.
                    val widthScale = (width / maskWidth.toFloat())
                    val heightScale = (height / maskHeight.toFloat())
                    frameMatrix.postScale(widthScale, heightScale, 0f, 0f)
                    canvas.drawBitmap(bitmap, frameMatrix, null)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            // A canvas locked before the failure is unlocked and posted before returning.
            canvas?.let { unlockCanvasAndPost(it) }
            return
        }

        // Posting the canvas is what makes the drawn frame visible. It also ends the lock taken by
        // lockCanvas.
        if (canvas != null) {
            unlockCanvasAndPost(canvas)
        }
    }

    override fun addTextureListener(listener: TextureView.SurfaceTextureListener) {
        // Duplicate listeners are ignored, so each listener gets a single callback per surface
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeTextureListener(listener: TextureView.SurfaceTextureListener) {
        listeners.remove(listener)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        listeners.forEach {
            it.onSurfaceTextureSizeChanged(surface, width, height)
        }
    }
    override fun setAngle(angle: Float) {
        // The check compares with the view's present rotation. In the middle of an animation this
        // is an in-between value, so a repeated target angle is still scheduled again.
        if (rotation != angle) {
            rotateAngle(angle)
        }
    }

    /**
     * Only an animator that is still running is cancelled and loses its listeners.
     */
    private fun cancelAnimatedRotation() {
        animator?.let {
            if (it.isRunning) {
                it.cancel()
                it.removeAllListeners()
            }
        }
    }

    private fun animateRotation(newRotation: Float) {
        cancelAnimatedRotation()
        // The "Rotation" property is animated through the view's setRotation setter, from the
        // present rotation to newRotation in 150 ms.
        animator = ObjectAnimator.ofFloat(this, "Rotation", newRotation).apply {
            duration = 150
            start()
        }
    }

    /**
     * Any running animation and any pending task are cancelled before a new task is posted. This
     * way only the newest angle is applied, and it is always applied on the main looper.
     */
    private fun rotateAngle(angle: Float) {
        cancelAnimatedRotation()
        currentTask?.let { task ->
            taskHandler.removeCallbacks(task)
        }
        val task = Runnable {
            // Only when both width and height are zero or less, as before layout, does the
            // rotation jump straight to the angle. Otherwise it is animated.
            if (width <= 0 && height <= 0) {
                rotation = angle
            } else {
                animateRotation(angle)
            }
            currentTask = null
        }
        taskHandler.post(task)
        currentTask = task
    }

    /**
     * Setting the mask takes effect on the next setCurrentFrame, where the buffers and bitmap are
     * resized. Passing -1 for either dimension brings back auto detection from the next frame.
     */
    override fun setMask(width: Int, height: Int) {
        maskWidth = width
        maskHeight = height
    }
}
