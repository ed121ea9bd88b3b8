/*
 * Describes one plane upload; type serves as both the internal format and the pixel format.
 */
package com.selrofen.calling.media.video.opengl.scenes

import java.nio.Buffer

data class SceneTextureInfo(
    val type: Int,
    val width: Int,
    val height: Int,
    val buffer: Buffer
)
