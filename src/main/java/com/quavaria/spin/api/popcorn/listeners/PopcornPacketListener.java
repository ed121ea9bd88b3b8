/*
 * Callback delivering a received packet with its id, type id and bytes.
 */
package com.quavaria.spin.api.popcorn.listeners;

public interface PopcornPacketListener {

    void onPacketReceived(String packetId, int packetTypeId, byte[] packetData);
}
