/*
 * Declares the calls a renderer makes on a scene: setup, frame and mask updates, drawing, teardown
 * and a setup check.
 */
package com.selrofen.calling.media.video.opengl.scenes

interface IGLScene {
    fun setupScene()
    fun drawScene(mvpMatrix: FloatArray)
    fun setSceneMask(width: Int, height: Int)
    fun setSceneFrame(frame: ByteArray, frameWidth: Int, frameHeight: Int)
    fun destroyScene()

    fun isSceneSetup(): Boolean
}
