/*
 * Stand-in for the native call-media library (npl) behind com.quavaria.spin.api.popcorn.PopcornNetwork
 * (a Robolectric shadow of its natives): a plain stand-in that reports connections without media.
 * establishConnection reports connectionEstablished and isConnected for the user, closeConnection
 * reports connectionClosed (not an error); as the native library does, it calls back on its own thread. Streams are
 * accepted and named "<user>/<device>/audio|video"; audio pushed in goes to the call rooms, which listen for a voice in
 * it (the active speaker), video pushed in is dropped, and no media is ever received.
 * The service packets sent to a call host reach the call rooms of this process (CallRooms), the
 * stand-in for the calling server: joining, user status, mute commands, published streams, end of call.
 */
package com.selrofen.nativestub;

import com.quavaria.spin.api.popcorn.PopcornNetwork;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(PopcornNetwork.class)
public class ShadowPopcornNetwork {
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "popcorn-stand-in");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private PopcornNetwork real;
    private final Set<String> connected = new LinkedHashSet<>();
    private String userId;

    @Implementation
    protected boolean establishConnection(String userId, String roomId, String[] servers, boolean isAnonymous) {
        if (userId == null || roomId == null) return false;
        synchronized (connected) {
            connected.add(userId);
        }
        CALLBACKS.execute(() -> {
            real.connectionEstablished(userId);
            real.isConnected(userId);
        });
        return true;
    }

    @Implementation
    protected void closeConnection(String userId) {
        boolean was;
        synchronized (connected) {
            was = connected.remove(userId);
        }
        if (was) {
            CALLBACKS.execute(() -> CallRooms.leave(real, userId));
            CALLBACKS.execute(() -> real.connectionClosed(userId, false));
        }
    }

    @Implementation
    protected void setUserId(String userId) { this.userId = userId; }

    @Implementation
    protected boolean setCommandLineProperty(String propertyName, String propertyValue) { return propertyName != null; }

    @Implementation
    protected boolean setPortProperty(String propertyName, String portValue) {
        try {
            return propertyName != null && Integer.parseInt(portValue) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Implementation
    protected boolean sendTo(String userId, int channel, int messageId, byte[] buffer) {
        synchronized (connected) {
            if (buffer == null || !connected.contains(userId)) return false;
        }
        CALLBACKS.execute(() -> CallRooms.received(real, userId, messageId, buffer));
        return true;
    }

    @Implementation
    protected boolean pushAudioData(byte[] buffer) {
        if (buffer == null) return false;
        byte[] pcm = buffer.clone();
        CALLBACKS.execute(() -> CallRooms.audio(real, pcm));
        return true;
    }

    @Implementation
    protected boolean pushVideoData(byte[] buffer) { return buffer != null; }

    @Implementation
    protected String publishAudioStream(String userId, String deviceName, boolean forceMono) { return userId + "/" + deviceName + "/audio"; }

    @Implementation
    protected String subscribeAudioStream(String userId, String deviceName) { return userId + "/" + deviceName + "/audio"; }

    @Implementation
    protected boolean unpublishAudioStream(String userId) { return true; }

    @Implementation
    protected boolean unsubscribeFromAudioStream(String userId) { return true; }

    @Implementation
    protected String publishVideoStream(String deviceName) { return this.userId + "/" + deviceName + "/video"; }

    @Implementation
    protected String subscribeVideoStream(String userId, String deviceName) { return userId + "/" + deviceName + "/video"; }

    @Implementation
    protected boolean unpublishVideoStream(String userId) { return true; }

    @Implementation
    protected boolean unsubscribeFromVideoStream(String userId) { return true; }

    @Implementation
    protected boolean pauseRemoteVideoStream(String userId, boolean isPause) { return true; }

    @Implementation
    protected boolean SetRotationAngle(int angle) { return angle % 90 == 0; }

    @Implementation
    protected void destroy() {
        synchronized (connected) {
            connected.clear();
        }
    }

    @Implementation
    protected int getLibNplMajorVersion() { return 0; }

    @Implementation
    protected String getLibNplRevision() { return "stand-in"; }
}
