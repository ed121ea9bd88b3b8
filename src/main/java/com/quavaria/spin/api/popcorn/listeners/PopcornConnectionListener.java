/*
 * Callbacks for a named connection being established, closed or congested.
 */
package com.quavaria.spin.api.popcorn.listeners;

public interface PopcornConnectionListener {

    void onConnectionEstablished(String connectionId);

    void onConnectionClosed(String connectionId, boolean forced);

    void onConnectionCongested(String connectionId);
}
