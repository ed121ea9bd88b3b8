/*
 * Callback that receives each incoming audio buffer as raw bytes.
 */
package com.quavaria.spin.api.popcorn.listeners;

public interface PopcornAudioListener {

    void onAudioReceived(byte[] audioData);
}
