/*
 * Compiles GLSL shaders for the GL scenes, from an asset file or from a source string.
 * loadShaderFile only reads the text and passes it to loadShader, which does the GL work and must
 * run on a thread with a current GL context.
 */
package com.selrofen.calling.media.video.opengl

import android.content.Context
import android.opengl.GLES20
import timber.log.Timber

/**
 * Shader helpers for the GL scenes.
 */
object GLSceneUtils {

    /**
     * Reads the shader source from the app's assets and compiles it; returns the shader handle.
     */
    fun loadShaderFile(context: Context, type: Int, fileName: String): Int {
        // use closes the asset stream even when reading throws.
        val source = context.assets.open(fileName).bufferedReader().use { it.readText() }
        return loadShader(type, source)
    }

    /**
     * Returns a compiled shader handle or throws. On a failed compile the info log is read before
     * the shader is deleted, because the log is gone once the shader is deleted.
     */
    fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) {
            throw RuntimeException("Failed to create shader of type $type")
        }
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            Timber.e("Shader compile failed: $log")
            throw RuntimeException("Failed to compile shader: $log")
        }
        return shader
    }
}
