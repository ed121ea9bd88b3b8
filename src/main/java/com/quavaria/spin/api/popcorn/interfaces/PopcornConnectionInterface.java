/*
 * Declares how named connections are opened, from a URL and server list, and closed singly or all
 * at once. Its callbacks report setup and closure. isConnected and isCongested return void, so
 * they give no result directly.
 */
package com.quavaria.spin.api.popcorn.interfaces;

public interface PopcornConnectionInterface {

    boolean establishConnection(String connectionId, String url, String[] serverUrls);

    boolean establishConnection(String connectionId, String url, String[] serverUrls, boolean rc4mdEnabled);

    void closeAllConnections();

    void closeConnection(String connectionId);

    void connectionEstablished(String connectionId);

    void connectionClosed(String connectionId, boolean recoverable);

    void isConnected(String connectionId);

    void isCongested(String connectionId);
}
