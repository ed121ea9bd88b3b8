package com.selrofen.enterprise.views

/**
 * Represents a bannerStyle that implements content animation
 */
interface BannerAnimator {

    /**
     * Total number of frames the animator will iterating through
     */
    val totalFrames: Int

    /**
     * The current frame of the Animator this value should be an integer between (0, totalFrames)
     */
    var currentFrameIndex: Int

    /**
     * Total duration for the progress animator to iterate through currentFrameIndex 0 -> totalFrames
     */
    val totalDuration: Long
}
