/*
 * Declares the video side of the streaming API. It publishes and subscribes streams with String
 * results, pushes outgoing frames, and sets target and capture resolution and rotation. It pauses
 * local or remote streams and declares inbound hooks for frames, format changes and pause events.
 */
package com.quavaria.spin.api.popcorn.interfaces;

public interface PopcornVideoInterface {

    String publishVideoStream(String streamDescription);

    boolean unpublishVideoStream(String streamId);

    String subscribeVideoStream(String streamId, String streamDescription);

    boolean unsubscribeFromVideoStream(String streamId);

    void videoReceived(String streamId, byte[] videoData);

    boolean pushVideoData(byte[] videoData);

    void setTargetResolution(int width, int height);

    void setCaptureResolution(int width, int height);

    void pauseVideoStream(boolean pause);

    boolean pauseRemoteVideoStream(String streamId, boolean pause);

    void videoFormatChanged(String streamId, int width, int height, int pixFormat);

    boolean setRotationAngle(int rotation);

    void onVideoPauseEvent(String streamId, boolean pauseState);
}
