/*
 * Declares a view that draws video frames: it attaches to a parent ViewGroup, can be rotated,
 * mirrored and masked, takes frames with their size, and starts and stops.
 */
package com.selrofen.calling.media.video

import android.view.TextureView
import android.view.ViewGroup

interface IVideoPlayerView {

    var mirrorOutput: Boolean

    fun setAngle(angle: Float)

    fun addTextureListener(listener: TextureView.SurfaceTextureListener)

    fun removeTextureListener(listener: TextureView.SurfaceTextureListener)

    fun attach(parent: ViewGroup)

    fun detach(parent: ViewGroup)

    fun setCurrentFrame(frame: ByteArray, frameWidth: Int, frameHeight: Int)

    fun setMask(width: Int, height: Int)

    fun start()

    fun stop()

}
