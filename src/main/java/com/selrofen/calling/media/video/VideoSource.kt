package com.selrofen.calling.media.video

interface VideoSource {

    /**
     * Rotation of the source frames in degrees, reported as angle in onVideoChanged.
     */
    val originalAngle: Int

    /**
     * True when frames must be flipped horizontally before display, as with a front camera.
     */
    val requiresMirroring: Boolean

    /**
     * @return `true` if the source contains multiple sources
     */
    fun hasMultipleSources(): Boolean

    /**
     * @return true if the source is started
     */
    fun isStarted(): Boolean

    /**
     * Starts the video source
     */
    fun start(callback: Callback)

    /**
     * Switches the current source
     */
    fun switchSource()

    /**
     * Stops the video source
     */
    fun stop()

    /**
     * Releases the source and the resources
     */
    fun release()

    /**
     * Source callback.
     */
    interface Callback {

        /**
         * Called when the source video changes
         */
        fun onVideoChanged(width: Int, height: Int, angle: Int)

        /**
         * Called when a new raw frame is available
         */
        fun onFrameAvailable(frame: ByteArray)

        /**
         * Called when the source fails to initialize
         */
        fun onVideoSourceInitError(ex: Exception)
    }
}
