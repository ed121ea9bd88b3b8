package com.selrofen.calling.media.audio

import android.os.Build

/**
 * Interface for an audio source that is read in buffers.
 */
interface AudioSource {
    /**
     * Get the length of this audio source in bytes.
     */
    fun length(): Long

    /**
     * Whether this audio source is infinite
     */
    fun isInfinite(): Boolean

    /**
     * Static size of the buffer to hold read data.
     */
    fun bufferSize(): Int

    /**
     * Whether this [AudioSource] is using echo cancellation.
     */
    fun hasEchoCancellation(): Boolean

    /**
     * Start reading the stream
     */
    fun start(callback: Callback)

    /**
     * Stop reading the stream
     */
    fun stop()

    /**
     * Release underlying resources
     */
    fun release()

    /**
     * Whether this AudioSource is working
     */
    fun isStarted(): Boolean

    /**
     * Read bytes from the input stream into a buffer.
     */
    fun read(buffer: ByteArray, offset: Int, length: Int): Int

    /**
     * Reset the stream.
     */
    fun reset()

    /**
     * Reported to AudioStreamer, which forwards it to its own Callback.
     */
    interface Callback {
        /**
         * Fired when a [AudioSource] fails to open its OS source. Probably need to retry the call.
         */
        fun onAudioSourceInitError(ex: Exception)
    }

    companion object {
        /**
         * List of [android.os.Build.MODEL] devices that are blacklisted from AEC.
         */
        private val AEC_HW_BLACKLIST = listOf(
            "Pixel",
            "Pixel XL",
            "Moto G5",
            "Moto G (5S) Plus",
            "Moto G4",
            "TA-1053",
            "Mi A1",
            "E5823",
            "Redmi Note 5",
            "FP2",
            "MI 5"
        )

        /**
         * Whether this device model is in [AEC_HW_BLACKLIST].
         */
        fun isAECBlacklisted() = AEC_HW_BLACKLIST.contains(Build.MODEL)
    }
}
