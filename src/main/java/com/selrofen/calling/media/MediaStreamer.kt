package com.selrofen.calling.media

/**
 * The media streamer interface.
 */
interface MediaStreamer: MediaController {
    /**
     * Returns if we can switch between different source IDs.
     *
     * @return if can switch between sources
     */
    fun canSwitchSources(): Boolean

    /**
     * Switches between sources.
     */
    fun switchSources()
}
