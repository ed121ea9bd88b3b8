/*
 * Callbacks for incoming video frames, stream format changes and pause state changes, each keyed
 * by stream id.
 */
package com.quavaria.spin.api.popcorn.listeners;

public interface PopcornVideoListener {

    void onVideoReceived(String streamId, byte[] videoData);

    void onVideoFormatChanged(String streamId, int width, int height, int pixFormat);

    void onVideoPauseEvent(String streamId, boolean pauseState);
}
