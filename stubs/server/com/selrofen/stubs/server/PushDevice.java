/*
 * Stand-in for the server's device transfer socket: the websocket at /push-device a new device opens
 * while it shows its code (SelrofenReceiveNewDeviceService; headers selrofen-user-hash,
 * selrofen-transaction-id, selrofen-device-sha, selrofen-accept-message-backup). Only a new device
 * of the account that signed on with a confirmed transaction of the account's email is let in. Its
 * opening asks the account's other devices to approve it (DeviceAdd, with whether it takes a
 * message backup). What one of them then posts to pushNewDevice.php, the devicePayload and the
 * optional messagePayload (DeviceToDevice protos), goes to the account's open sockets as binary
 * frames, in that order. The frames are end-to-end encrypted between the two devices; the server
 * only hands them on.
 */
package com.selrofen.stubs.server;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeResponse;
import com.selrofen.stubs.server.Store.Account;
import com.selrofen.stubs.server.Store.Device;

final class PushDevice {

    private final StubServer server;
    /** The open sockets of new devices, by the account they join. */
    private final Map<Account, Set<Session>> waiting = new ConcurrentHashMap<>();

    PushDevice(StubServer server) {
        this.server = server;
    }

    /** The upgrade: refused (403) unless the user hash names an account and the transaction is a confirmed one of its email. */
    Object accept(JettyServerUpgradeRequest req, JettyServerUpgradeResponse resp) {
        String user = req.getHeader("selrofen-user-hash");
        Account account = user == null ? null : server.store.accounts.get(user);
        try {
            if (account == null || account.suspended
                    || server.api.confirmed(req.getHeader("selrofen-transaction-id"), account.username) == null) {
                resp.sendForbidden("Unknown user or transaction");
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        boolean acceptBackup = "1".equals(req.getHeader("selrofen-accept-message-backup"));
        return new WebSocketListener() {
            Session session;

            @Override
            public void onWebSocketConnect(Session s) {
                session = s;
                // the new device waits, silent, as long as it shows its code: no idle limit (Jetty's is 30 s)
                s.setIdleTimeout(java.time.Duration.ZERO);
                waiting.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet()).add(s);
                for (Device d : account.devices.values()) server.switchboard.notifyDeviceAdded(d, false, acceptBackup);
            }

            @Override
            public void onWebSocketClose(int statusCode, String reason) {
                Set<Session> open = waiting.get(account);
                if (open != null) open.remove(session);
            }
        };
    }

    /** pushNewDevice.php: hands the payloads to the new devices waiting to join the account; false if none got them. */
    boolean push(Account account, byte[]... payloads) {
        Set<Session> open = waiting.get(account);
        boolean sent = false;
        for (Session s : open == null ? Set.<Session>of() : open) {
            try {
                for (byte[] p : payloads) if (p != null && p.length > 0) s.getRemote().sendBytes(ByteBuffer.wrap(p));
                sent = true;
            } catch (Exception e) {
                // the new device went away; it opens a new socket to start again
            }
        }
        return sent;
    }
}
