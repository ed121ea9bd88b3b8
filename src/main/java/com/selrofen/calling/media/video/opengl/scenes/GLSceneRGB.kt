/*
 * Uploads frames at 4 bytes per pixel as one RGBA texture for the fragmentRGB.glsl shader.
 */
package com.selrofen.calling.media.video.opengl.scenes

import android.content.Context
import android.opengl.GLES20
import java.nio.ByteBuffer

class GLSceneRGB(context: Context) : GLGenericScene(context) {

    private var mBuffer: ByteBuffer? = null

    override val textureNames: List<String> = listOf(
        MainTextureName
    )

    override val fragmentShaderName: String = "fragmentRGB.glsl"

    /**
     * Example 640x480: 640*480*4 = 1228800 bytes.
     */
    override fun onCreateTextureBuffers(frameBufferSize: Int, frameWidth: Int, frameHeight: Int) {
        val frameSize = frameWidth * frameHeight * 4
        mBuffer = allocateByteBuffer(frameSize)
    }

    override fun loadTextureBuffers(textureName: String, frame: ByteArray, frameWidth: Int, frameHeight: Int): SceneTextureInfo {
        return when (textureName) {
            MainTextureName -> {
                // Copies limit() bytes from the start, so frame must be at least width*height*4
                // bytes; position 0 lets glTexImage2D read from the start.
                mBuffer?.apply {
                    put(frame, 0, limit())
                    position(0)
                }
                SceneTextureInfo(GLES20.GL_RGBA, frameWidth, frameHeight, mBuffer!!)
            }
            else -> throw RuntimeException("Unknown Texture Name passed: $textureName")
        }
    }

    override fun onDestroyTextureBuffers() {
        mBuffer?.clear()
        mBuffer = null
    }

    companion object {
        const val MainTextureName = "mTexture"
    }
}
