package com.selrofen.calling.media.video

/**
 * Specifies the different types of video frames.
 */
enum class VideoFrameType {
    /**
     * Planar YUV 4:2:0.
     */
    YUV420,
    /**
     * Semi-planar YUV with interleaved V/U.
     */
    NV21,
    RGB32
}
