/*
 * Uploads NV21 frames as two textures. The first is a full-size luminance plane. The second is a
 * half-size two-channel texture built from the interleaved chroma bytes that follow the luminance
 * plane.
 */
package com.selrofen.calling.media.video.opengl.scenes

import android.content.Context
import android.opengl.GLES20
import java.nio.ByteBuffer

class GLSceneNV21(context: Context) : GLGenericScene(context) {

    private var yBuffer: ByteBuffer? = null
    private var uvBuffer: ByteBuffer? = null

    override val textureNames: List<String> = listOf(
        YTextureName,
        UVTextureName
    )

    override val fragmentShaderName: String = "fragmentNV21.glsl"

    /**
     * Example 640x480: the Y buffer is 307200 bytes and chroma is 153600 bytes, which matches a
     * 320x240 texture at 2 bytes per texel.
     */
    override fun onCreateTextureBuffers(frameBufferSize: Int, frameWidth: Int, frameHeight: Int) {
        val frameSize = frameWidth * frameHeight
        yBuffer = allocateByteBuffer(frameSize)
        uvBuffer = allocateByteBuffer(frameSize / 2)
    }

    /**
     * Each buffer's limit is its full capacity, so put copies that many bytes, and frame must hold
     * at least width*height*3/2 bytes or put throws; the !! throws if the buffers were never
     * created.
     */
    override fun loadTextureBuffers(textureName: String, frame: ByteArray, frameWidth: Int, frameHeight: Int): SceneTextureInfo {
        val frameSize = frameWidth * frameHeight

        return when (textureName) {
            YTextureName -> {
                yBuffer?.apply {
                    put(frame, 0, limit())
                    position(0)
                }
                SceneTextureInfo(GLES20.GL_LUMINANCE, frameWidth, frameHeight, yBuffer!!)
            }
            UVTextureName -> {
                uvBuffer?.apply {
                    // Chroma starts right after the Y plane, at offset width*height.
                    put(frame, frameSize, limit())
                    position(0)
                }
                SceneTextureInfo(GLES20.GL_LUMINANCE_ALPHA, frameWidth / 2, frameHeight / 2, uvBuffer!!)
            }
            else -> throw RuntimeException("Unknown Texture Name passed: $textureName")
        }
    }

    override fun onDestroyTextureBuffers() {
        yBuffer?.clear()
        uvBuffer?.clear()
        yBuffer = null
        uvBuffer = null
    }

    companion object {
        const val YTextureName = "yTexture"
        const val UVTextureName = "uvTexture"
    }
}
