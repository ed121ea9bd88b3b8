package com.selrofen.calling.media.video.opengl

import com.selrofen.calling.media.video.VideoFrameType
import javax.microedition.khronos.egl.EGLConfig

/**
 * Renders the current scene of a video view on its GL thread: surface callbacks, then frames and
 * their type, mask and rotation as they arrive.
 */
interface IGLSceneRender {
    fun onSurfaceCreated(config: EGLConfig)
    fun onSurfaceChanged(width: Int, height: Int)
    fun onSurfaceDestroy()
    fun onDrawScene()
    fun setSceneMask(width: Int, height: Int)
    fun setSceneFrame(frame: ByteArray, frameWidth: Int, frameHeight: Int)
    fun setSceneFrameType(sceneType: VideoFrameType)
    fun setAngle(newAngle: Float)
}
