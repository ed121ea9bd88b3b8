/*
 * Stand-in for the server's device transfer socket: the websocket at /push-device a new device opens
 * while it shows its code (SelrofenReceiveNewDeviceService; headers selrofen-user-hash,
 * selrofen-transaction-id, selrofen-device-sha, selrofen-accept-message-backup). Its opening tells
 * the account's other devices that a device asks to be added (DeviceAdd, with whether it takes a
 * message backup). What one of them then posts to pushNewDevice.php, the devicePayload and the
 * optional messagePayload (Base64 of DeviceToDevice protos), goes to the account's open sockets as
 * binary frames, in that order. The frames are end-to-end encrypted between the two devices; the
 * server only hands them on.
 */
package com.selrofen.stubs.server;

import java.nio.ByteBuffer;
import java.util.Base64;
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

    /** The upgrade: refused (403) unless the user hash names an account and a transaction and device are named. */
    Object accept(JettyServerUpgradeRequest req, JettyServerUpgradeResponse resp) {
        String user = req.getHeader("selrofen-user-hash");
        Account account = user == null ? null : server.store.accounts.get(user);
        try {
            if (account == null || account.suspended || isEmpty(req.getHeader("selrofen-transaction-id"))
                    || isEmpty(req.getHeader("selrofen-device-sha"))) {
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
                waiting.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet()).add(s);
                for (Device d : account.devices.values()) server.switchboard.notifyDeviceAdded(d, acceptBackup);
            }

            @Override
            public void onWebSocketClose(int statusCode, String reason) {
                Set<Session> open = waiting.get(account);
                if (open != null) open.remove(session);
            }
        };
    }

    /** pushNewDevice.php: hands the payloads (Base64) to the new devices waiting to join the account. */
    void push(Account account, String devicePayload, String messagePayload) {
        Set<Session> open = waiting.get(account);
        if (open == null) return;
        for (Session s : open) {
            try {
                for (String payload : new String[]{devicePayload, messagePayload}) {
                    if (!isEmpty(payload)) s.getRemote().sendBytes(ByteBuffer.wrap(Base64.getDecoder().decode(payload)));
                }
            } catch (Exception e) {
                // the new device went away; it opens a new socket to start again
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
