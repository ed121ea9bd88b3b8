/*
 * Sends typed, prioritised packets on a named connection and declares inbound hooks for packets
 * and monitor events.
 */
package com.quavaria.spin.api.popcorn.interfaces;

public interface PopcornDataInterface {

    boolean sendPacket(String connectionId, int priority, int typeId, byte[] packetData);

    void packetReceived(String dataId, int typeId, byte[] packetData);

    void onMonitorEvent(String connectionId, int eventType, boolean enabled);
}
