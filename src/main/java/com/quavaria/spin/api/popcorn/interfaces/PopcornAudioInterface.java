/*
 * Declares the audio side of a streaming API. Streams are published or subscribed with String
 * results, later calls take a streamId, outgoing bytes go through pushAudioData, and incoming
 * bytes arrive through audioReceived.
 */
package com.quavaria.spin.api.popcorn.interfaces;

public interface PopcornAudioInterface {

    String CODEC_OPUS = "Opus";

    String CODEC_AAC = "AAC";

    String publishAudioStream(String streamName, String streamDescription, boolean raw);

    boolean unpublishAudioStream(String streamId);

    String subscribeAudioStream(String streamId, String streamDescription);

    boolean unsubscribeFromAudioStream(String streamId);

    void audioReceived(byte[] audioData);

    boolean pushAudioData(byte[] audioData);

    void pauseAudioStream(boolean pause);

    boolean pauseRemoteAudioStream(String streamId, boolean pause);
}
