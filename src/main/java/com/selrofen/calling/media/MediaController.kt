package com.selrofen.calling.media

/**
 * The disk audio or video player interface.
 */
interface MediaController {

    /**
     * Releases the media controller.
     */
    fun release()

    /**
     * Start playing the media.
     */
    fun start()

    /**
     * Stop playing the media.
     */
    fun stop()

    /**
     * Checks if the media is currently playing.
     */
    fun isPlaying() : Boolean
}
