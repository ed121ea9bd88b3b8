/*
 * Renders video frames with OpenGL ES 2.0 by handing the pixel work to a scene object chosen by
 * frame type. Frames from callers go into a single pending slot through setSceneFrame. The GL
 * thread's onDrawScene creates and sets up the scene lazily, uploads the pending frame with the
 * mask size, builds the MVP matrix and draws. nextFrameLock guards the pending slot, and sceneLock
 * guards replacing, drawing and destroying the scene. onSurfaceChanged fills the projection and
 * view matrices that every draw uses.
 */
package com.selrofen.calling.media.video.opengl

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import com.selrofen.calling.media.video.VideoFrameType
import com.selrofen.calling.media.video.opengl.scenes.GLSceneNV21
import com.selrofen.calling.media.video.opengl.scenes.GLSceneRGB
import com.selrofen.calling.media.video.opengl.scenes.GLSceneYUV420
import com.selrofen.calling.media.video.opengl.scenes.IGLScene
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.egl.EGLConfig
import kotlin.concurrent.withLock
import timber.log.Timber

internal class GLSceneRender(val context: Context,
                             sceneType: VideoFrameType) : IGLSceneRender {

    private lateinit var currentScene: IGLScene
    /**
     * The slot holds only the latest accepted frame and is cleared after upload, so frames that
     * arrive between draws overwrite each other.
     */
    private var nextFrame: ByteArray? = null
    private var nextFrameWidth = -1
    private var nextFrameHeight = -1
    private val nextFrameLock: ReentrantLock = ReentrantLock()
    private val sceneLock: ReentrantLock = ReentrantLock()
    private var currentSceneType = sceneType

    /**
     * These are 4x4 column-major matrices in the layout android.opengl.Matrix uses.
     */
    private val mvpMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val rotationMatrix = FloatArray(16)

    private var angle = 0f

    var mirrorOutput = false
        set(value) {
            field = value
            Timber.i("Mirroring: $mirrorOutput")
        }

    override fun onSurfaceCreated(config: EGLConfig) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // For example, a 1080x1920 surface gives a ratio of 0.5625, so the frustum spans ±0.5625
        // by ±1 with near 3 and far 7. The eye is at z=-3 looking at the origin with y up, so the
        // origin lies on the near plane.
        val ratio: Float = width.toFloat() / height.toFloat()
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1f, 1f, 3f, 7f)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
        // The rotation is rebuilt from the stored angle, so an angle set before the surface exists
        // still applies.
        Matrix.setRotateM(rotationMatrix, 0, angle, 0f, 0f, 1f)
    }

    override fun onSurfaceDestroy() {
        sceneLock.withLock {
            // The check is needed because destruction can come before any draw has created a
            // scene.
            if (::currentScene.isInitialized) {
                currentScene.destroyScene()
            }
        }
    }

    override fun onDrawScene() {
        // On the first draw the scene is built from the type given to the constructor.
        if (!::currentScene.isInitialized) {
            setSceneFrameType(currentSceneType)
        }
        // tryLock skips this draw while a scene switch or destroy holds the lock, rather than
        // blocking the GL thread.
        if (sceneLock.tryLock()) {
            if (!currentScene.isSceneSetup()) {
                currentScene.setupScene()
            }
            // This read takes no lock. loadNextFrame checks the slot again while holding
            // nextFrameLock.
            if (nextFrame != null) {
                loadNextFrame()
            }
            calculateMVP()
            currentScene.drawScene(mvpMatrix)
            sceneLock.unlock()
        }
    }

    /**
     * The mask is passed before each frame, so a setSceneMask call reaches the scene with the next
     * uploaded frame.
     */
    private fun loadNextFrame() {
        try {
            nextFrameLock.lock()
            val frame = nextFrame
            if (frame != null) {
                currentScene.setSceneMask(maskWidth, maskHeight)
                currentScene.setSceneFrame(frame, nextFrameWidth, nextFrameHeight)
            }
            nextFrame = null
        } finally {
            nextFrameLock.unlock()
        }
    }

    private var maskWidth = -1
    private var maskHeight = -1
    override fun setSceneMask(width: Int, height: Int) {
        maskWidth = width
        maskHeight = height
    }

    private fun calculateMVP() {
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0)
        // The result is projection × view × rotation. The mirror scale is multiplied on the right,
        // so the model is flipped on its own x axis before it is rotated.
        Matrix.multiplyMM(mvpMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        if (mirrorOutput) {
            Matrix.scaleM(mvpMatrix, 0, -1f, 1f, 1f)
        }
    }

    override fun setSceneFrame(frame: ByteArray, frameWidth: Int, frameHeight: Int) {
        // If the GL thread is uploading, the new frame is dropped instead of waiting. The array is
        // stored by reference until the next draw uses it.
        if (nextFrameLock.tryLock()) {
            nextFrame = frame
            nextFrameWidth = frameWidth
            nextFrameHeight = frameHeight
            nextFrameLock.unlock()
        }
    }

    override fun setSceneFrameType(sceneType: VideoFrameType) {
        // Asking for the same type again does nothing once a scene exists. Otherwise the old scene
        // is destroyed before it is replaced, while sceneLock is held.
        if (!::currentScene.isInitialized || currentSceneType != sceneType) {
            try {
                sceneLock.lock()
                if (::currentScene.isInitialized) {
                    currentScene.destroyScene()
                }
                currentSceneType = sceneType
                currentScene = when (sceneType) {
                    VideoFrameType.YUV420 -> GLSceneYUV420(context)
                    VideoFrameType.NV21 -> GLSceneNV21(context)
                    VideoFrameType.RGB32 -> GLSceneRGB(context)
                }
            } finally {
                sceneLock.unlock()
            }
        }
    }

    override fun setAngle(newAngle: Float) {
        angle = newAngle
        // The rotation matrix is updated at once and is picked up by the next calculateMVP.
        Matrix.setRotateM(rotationMatrix, 0, angle, 0f, 0f, 1f)
    }
}
