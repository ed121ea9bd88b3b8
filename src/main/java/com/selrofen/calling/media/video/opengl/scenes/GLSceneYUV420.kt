/*
 * Uploads planar YUV 4:2:0 frames as three single-channel textures: a full-size Y plane, followed
 * in the frame by quarter-size U and V planes. Plane offsets come from the size passed to
 * loadTextureBuffers, which must match the size the buffers were created for.
 */
package com.selrofen.calling.media.video.opengl.scenes

import android.content.Context
import android.opengl.GLES20
import java.nio.ByteBuffer

class GLSceneYUV420(context: Context) : GLGenericScene(context) {

    private var yBuffer: ByteBuffer? = null
    private var uBuffer: ByteBuffer? = null
    private var vBuffer: ByteBuffer? = null

    override val textureNames: List<String> = listOf(
        YTextureName,
        UTextureName,
        VTextureName
    )

    override val fragmentShaderName: String = "fragmentYUV420.glsl"

    /**
     * Example 640x480: Y takes 307200 bytes and U and V take 76800 each; with odd sizes, integer
     * division drops the remainder.
     */
    override fun onCreateTextureBuffers(frameBufferSize: Int, frameWidth: Int, frameHeight: Int) {
        val frameSize = frameWidth * frameHeight
        yBuffer = allocateByteBuffer(frameSize)

        val uvFrameSize = frameSize / 4
        uBuffer = allocateByteBuffer(uvFrameSize)
        vBuffer = allocateByteBuffer(uvFrameSize)
    }

    /**
     * frame must hold at least width*height*3/2 bytes, because each put copies its buffer's full
     * limit, and the !! throws if the buffers were never created.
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
            UTextureName -> {
                uBuffer?.apply {
                    put(frame, frameSize, limit())
                    position(0)
                }
                // A w/2 by h/2 texture with 1 byte per texel expects w*h/4 bytes, the size
                // held in this buffer.
                SceneTextureInfo(GLES20.GL_LUMINANCE, frameWidth / 2, frameHeight / 2, uBuffer!!)
            }
            VTextureName -> {
                vBuffer?.apply {
                    // V follows U; for 640x480 it starts at 307200 + 76800 = 384000.
                    put(frame, frameSize + (frameSize / 4), limit())
                    position(0)
                }
                SceneTextureInfo(GLES20.GL_LUMINANCE, frameWidth / 2, frameHeight / 2, vBuffer!!)
            }
            else -> throw RuntimeException("Unknown Texture Name passed: $textureName")
        }
    }

    override fun onDestroyTextureBuffers() {
        yBuffer?.clear()
        uBuffer?.clear()
        vBuffer?.clear()
        yBuffer = null
        uBuffer = null
        vBuffer = null
    }

    companion object {
        const val YTextureName = "yTexture"
        const val UTextureName = "uTexture"
        const val VTextureName = "vTexture"
    }
}
