/*
 * Renders a video frame with OpenGL ES 2.0 as a textured quad, and leaves the pixel layout to
 * subclasses. setupScene builds the vertex data and links the shared vertex shader with the
 * subclass fragment shader. It also creates one texture per name in textureNames and binds each
 * one to the texture unit that matches its index. setSceneFrame has the subclass copy each plane
 * into its own direct buffer, uploads it, and reallocates those buffers and recomputes the crop
 * when the frame size changes; drawScene draws the last upload. Every call issues GL commands and
 * needs a current GL context, and destroyScene returns the scene to its unset state.
 */
package com.selrofen.calling.media.video.opengl.scenes

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLUtils
import com.selrofen.calling.media.video.opengl.GLSceneUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import timber.log.Timber

abstract class GLGenericScene(val context: Context) : IGLScene {

    /**
     * Set only after both init steps finish, so a throw in initProgram leaves it false;
     * destroyScene clears it so setupScene can run again.
     */
    private var hasInitScene = false

    /**
     * Holds 8 floats (32 bytes), one u,v pair per quad corner, and is rewritten by
     * calculateSquareTexture.
     */
    private var textureCoordinatesBuffer: FloatBuffer? = null
    private var vertexBuffer: FloatBuffer? = null
    /**
     * Corners of a full clip-space quad in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private val vertexCoordinates = floatArrayOf(
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f
    )

    /**
     * -1 means no frame has been loaded yet; drawScene skips drawing, and setSceneFrame
     * reallocates buffers whenever this differs from the incoming size.
     */
    private var frameWidth = -1
    private var frameHeight = -1
    /**
     * -1 means no mask; the first setSceneFrame then uses the frame size, which gives an uncropped
     * texture.
     */
    private var maskWidth = -1
    private var maskHeight = -1

    private var vertexShader = -1
    private var fragmentShader = -1

    private var positionHandler = -1
    private var texturePositionHandler = -1
    private var mvpHandler = -1
    private var textureIds = intArrayOf()
    /**
     * Sampler uniform locations, matched by index to textureHandlerName and textureIds.
     */
    private var textureHandlers = intArrayOf()
    private var textureHandlerName = emptyList<String>()
    private var program = -1

    abstract val textureNames: List<String>
    abstract val fragmentShaderName: String

    /**
     * Called on every frame-size change, just after onDestroyTextureBuffers has dropped the
     * previous buffers.
     */
    abstract fun onCreateTextureBuffers(frameBufferSize: Int, frameWidth: Int, frameHeight: Int)
    abstract fun onDestroyTextureBuffers()
    /**
     * Called once per name in textureNames for each frame; it must return a buffer positioned at 0
     * together with its GL format and size.
     */
    abstract fun loadTextureBuffers(textureName: String, frame: ByteArray, frameWidth: Int, frameHeight: Int): SceneTextureInfo

    override fun setupScene() {
        if (hasInitScene) {
            Timber.i("Tried to init a scene that is already setup")
            return
        }

        initBuffers()
        checkError("InitBuffer")

        initProgram()
        checkError("InitProgram")

        hasInitScene = true
    }

    private fun allocateFloatBuffer(size: Int): FloatBuffer {
        return allocateByteBuffer(size).asFloatBuffer()
    }

    /**
     * Direct buffers in native byte order, as GLES20 calls that take a client Buffer require.
     */
    protected fun allocateByteBuffer(size: Int): ByteBuffer {
        return ByteBuffer.allocateDirect(size).apply {
            order(ByteOrder.nativeOrder())
        }
    }

    private fun initBuffers() {
        // 8 floats × 4 bytes = 32 bytes; the position goes back to 0 so glVertexAttribPointer
        // reads from the first vertex.
        vertexBuffer = allocateFloatBuffer(vertexCoordinates.size * 4).apply {
            put(vertexCoordinates)
            position(0)
        }

        // 32 bytes for 8 texture-coordinate floats, filled only once setSceneFrame sees a frame
        // size.
        textureCoordinatesBuffer = allocateFloatBuffer(32)
    }

    private fun initProgram() {
        vertexShader = GLSceneUtils.loadShaderFile(context, GLES20.GL_VERTEX_SHADER, "vertex.glsl")
        fragmentShader = GLSceneUtils.loadShaderFile(context, GLES20.GL_FRAGMENT_SHADER, fragmentShaderName)

        program = GLES20.glCreateProgram()
        if (program == 0) {
            Timber.e("Error creating program!!!")
            throw RuntimeException("Failed to create GLSceneNV21 Program")
        }
        checkError("glCreateProgram")

        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        checkError("glAttachShader")

        GLES20.glLinkProgram(program)
        checkError("glLinkProgram")

        textureHandlerName = textureNames
        textureHandlers = IntArray(textureHandlerName.size)
        textureIds = IntArray(textureHandlerName.size)
        // glGenTextures writes one name per slot; a slot left at 0 is treated below as a failure,
        // and setup stops by throwing.
        GLES20.glGenTextures(textureIds.size, textureIds, 0)
        checkError("glGenTextures")

        textureIds.forEachIndexed { index, textureId ->
            if (textureId == 0) {
                Timber.e("Failed to generate texture id mapping")
                throw RuntimeException("Failed to generate Texture mapping")
            }

            // Binds texture i to unit GL_TEXTUREi; setSceneFrame relies on this binding when it
            // activates the same unit to upload plane i.
            val openGLTexture = getOpenGLTexture(index)
            GLES20.glActiveTexture(openGLTexture)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        }
        checkError("glSettingTextures")

        // get handles to the shader's position attributes and matrix uniform
        positionHandler = GLES20.glGetAttribLocation(program, "aPosition")
        texturePositionHandler = GLES20.glGetAttribLocation(program, "aTexPosition")
        mvpHandler = GLES20.glGetUniformLocation(program, "uMVPMatrix")

        // The order of textureNames fixes which unit and location each sampler gets; a name absent
        // from the linked shader gives location -1.
        textureHandlerName.forEachIndexed { index, s ->
            textureHandlers[index] = GLES20.glGetUniformLocation(program, s)
        }
        checkError("glSettingHandler")
    }

    override fun drawScene(mvpMatrix: FloatArray) {
        // Nothing is drawn until setSceneFrame has recorded a positive frame size.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return
        }

        GLES20.glUseProgram(program)
        // Framebuffer 0 is the default target of the current context, so the quad is drawn there.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        checkError("glDrawingScene")

        GLES20.glVertexAttribPointer(texturePositionHandler, 2, GLES20.GL_FLOAT, false, 0, textureCoordinatesBuffer)
        GLES20.glEnableVertexAttribArray(texturePositionHandler)

        GLES20.glVertexAttribPointer(positionHandler, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(positionHandler)

        GLES20.glUniformMatrix4fv(mvpHandler, 1, false, mvpMatrix, 0)
        // Four vertices as a triangle strip make two triangles that cover the quad, and mvpMatrix
        // positions it.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        checkError("glDrawingTexture")
    }

    /**
     * Only records the size; setSceneFrame recomputes the crop in textureCoordinatesBuffer only
     * when the frame size changes.
     */
    override fun setSceneMask(width: Int, height: Int) {
        if (maskWidth != width || maskHeight != height) {
            this.maskWidth = width
            this.maskHeight = height
        }
    }

    override fun setSceneFrame(frame: ByteArray, nextFrameWidth: Int, nextFrameHeight: Int) {
        // The program must be current before the glUniform1i calls below, which set uniforms of
        // the program in use.
        GLES20.glUseProgram(program)

        if (maskWidth == -1 || maskHeight == -1) {
            setSceneMask(nextFrameWidth, nextFrameHeight)
        }

        // On a size change, the old buffers are dropped before new ones are made, and the crop is
        // computed against the current mask before the new size is stored.
        if (frameWidth != nextFrameWidth || this.frameHeight != nextFrameHeight) {
            onDestroyTextureBuffers()
            onCreateTextureBuffers(frame.size, nextFrameWidth, nextFrameHeight)
            calculateSquareTexture(nextFrameWidth.toFloat(), nextFrameHeight.toFloat(), maskWidth.toFloat(), maskHeight.toFloat())
            frameWidth = nextFrameWidth
            frameHeight = nextFrameHeight
            Timber.i("Changing frame size to: $nextFrameWidth x $nextFrameHeight")
        }

        // For plane i: activate unit i (where initProgram bound texture i), point sampler i at
        // that unit, upload the subclass buffer and set linear filtering.
        textureHandlerName.forEachIndexed { index, textureName ->
            val textureInfo = loadTextureBuffers(textureName, frame, nextFrameWidth, nextFrameHeight)
            // Holds the sampler's uniform location from textureHandlers, which glUniform1i needs.
            val textureId = textureHandlers[index]

            GLES20.glActiveTexture(getOpenGLTexture(index))
            GLES20.glUniform1i(textureId, index)
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                textureInfo.type,
                textureInfo.width,
                textureInfo.height,
                0,
                textureInfo.type,
                GLES20.GL_UNSIGNED_BYTE,
                textureInfo.buffer
            )
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        }

        checkError("settingFrame")
    }

    /**
     * Trims each side by half of the share of the frame that lies beyond the target. Example: a
     * 640x480 frame with a 480x480 mask gives minX = (1 - 0.75) / 2 = 0.125 and minY = 0, so u
     * spans 0.125..0.875. Each vertex gets the coordinate of the opposite corner in both axes, so
     * vertex (-1,-1) gets (1 - minX, 1 - minY). A mask larger than the frame makes minX negative,
     * which reaches outside 0..1.
     */
    private fun calculateSquareTexture(frameWidth: Float, frameHeight: Float, targetWidth: Float, targetHeight: Float) {
        val minX = (1.0f - (targetWidth / frameWidth)) / 2.0f
        val minY = (1.0f - (targetHeight / frameHeight)) / 2.0f
        val textureCoordinates = floatArrayOf(
            1.0f - minX, 1.0f - minY,
            minX, 1.0f - minY,
            1.0f - minX, minY,
            minX, minY
        )

        textureCoordinatesBuffer?.apply {
            clear()
            put(textureCoordinates)
            position(0)
        }
    }

    /**
     * The frame size goes back to -1, so the next setSceneFrame reallocates the subclass buffers;
     * the mask size is kept. GL objects are deleted only if setup completed.
     */
    override fun destroyScene() {
        onDestroyTextureBuffers()
        frameHeight = -1
        frameWidth = -1

        if (hasInitScene) {
            GLES20.glDetachShader(program, fragmentShader)
            GLES20.glDetachShader(program, vertexShader)
            GLES20.glDeleteTextures(textureIds.size, textureIds, 0)
            GLES20.glDeleteProgram(program)
        }

        textureCoordinatesBuffer?.clear()
        textureCoordinatesBuffer = null

        vertexBuffer?.clear()
        vertexBuffer = null
        hasInitScene = false
    }

    override fun isSceneSetup(): Boolean {
        return hasInitScene
    }

    /**
     * Reads one pending GL error flag and only logs it; execution always continues.
     */
    private fun checkError(name: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            val errorString = GLUtils.getEGLErrorString(error)
            Timber.e("$name glErrror: <$error>$errorString")
        }
    }

    /**
     * Maps a plane index to its texture unit; any index of 15 or above maps to GL_TEXTURE15.
     */
    private fun getOpenGLTexture(index: Int) = when (index) {
        0 -> GLES20.GL_TEXTURE0
        1 -> GLES20.GL_TEXTURE1
        2 -> GLES20.GL_TEXTURE2
        3 -> GLES20.GL_TEXTURE3
        4 -> GLES20.GL_TEXTURE4
        5 -> GLES20.GL_TEXTURE5
        6 -> GLES20.GL_TEXTURE6
        7 -> GLES20.GL_TEXTURE7
        8 -> GLES20.GL_TEXTURE8
        9 -> GLES20.GL_TEXTURE9
        10 -> GLES20.GL_TEXTURE10
        11 -> GLES20.GL_TEXTURE11
        12 -> GLES20.GL_TEXTURE12
        13 -> GLES20.GL_TEXTURE13
        14 -> GLES20.GL_TEXTURE14
        else -> GLES20.GL_TEXTURE15
    }
}
