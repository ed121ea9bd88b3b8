/*
 * Callback reporting a monitor event type and its on/off state for a connection.
 */
package com.quavaria.spin.api.popcorn.listeners;

public interface PopcornMonitorEventListener {

    void onMonitorEvent(String connectionId, int eventType, boolean state);
}
