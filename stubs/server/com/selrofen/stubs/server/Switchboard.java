/*
 * Stand-in for the app's switchboard: the websocket at /switchboard the app's SwitchboardConnection
 * opens (headers selrofen-appid, selrofen-auth-token from doLogin.php, selrofen-last-msg-id).
 * Frames are SwitchboardProto.SwitchboardMessage packets, each sealed with the device's session
 * key as WireCrypto describes (SelrofenEncryptionProvider). On connect the device gets a Logon
 * answer, its queued DownloadMessage packets after its last message id, and SyncEnd. A SendMessage
 * is stored under a new message id and relayed as a DownloadMessage (its encrypted bytes as they
 * are) to every recipient and outbox device, then confirmed to the sender with a
 * SendMessageConfirmation; a suspended sender gets the confirmation's suspension error, and a device's
 * texts past the send rate (TEXT_RATE_LIMIT within TEXT_RATE_WINDOW_MS) get MESSAGE_RATE_LIMITED. DeviceSync
 * packets go on to the user's other devices; a read sync naming the senders of the messages read gives
 * each sender a read receipt (an unencrypted DownloadMessage of the read receipt type). Typing
 * indicators go to the connections subscribed to their conversation, as the network's
 * user-activity setting (the Logon's feature flags) allows. The centralized room state a room message carries is
 * kept by room (Store.rooms) for /api/v1/room/get and /api/v1/user/rooms. Suspending a device kicks its
 * connection; so does a connection of the same device with a newer token (AUTH_TOKEN_MISMATCH: it logged in elsewhere).
 */
package com.selrofen.stubs.server;

import com.google.protobuf.ByteString;
import com.lanbetro.selrofen.SelrofenMsgType;
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeResponse;
import com.selrofen.stubs.server.Store.Account;
import com.selrofen.stubs.server.Store.Device;

final class Switchboard {

    /** Answers that cross a network's round trip: the app records a sent message's number after its send call returns. */
    private static final ScheduledExecutorService ROUND_TRIP = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "switchboard-round-trip");
        t.setDaemon(true);
        return t;
    });

    /** The send rate allowed for texts. */
    static final int TEXT_RATE_LIMIT = 10;
    static final long TEXT_RATE_WINDOW_MS = 10_000;

    private final StubServer server;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    Switchboard(StubServer server) {
        this.server = server;
    }

    /** The accounts whose connections are refused for now. */
    private final Set<Account> offline = ConcurrentHashMap.newKeySet();

    /** Drops the account's connections (1001, going away) and refuses new ones, or takes them again. */
    void setOffline(Account account, boolean off) {
        if (!off) {
            offline.remove(account);
            return;
        }
        offline.add(account);
        for (Device d : account.devices.values()) {
            Connection c = connections.remove(d.appID);
            if (c != null && c.session != null) c.session.close(StatusCode.SHUTDOWN, "Going away");
        }
    }

    /** The upgrade: refused (403) unless the app id is known, its token matches and it is not suspended. */
    Object accept(JettyServerUpgradeRequest req, JettyServerUpgradeResponse resp) {
        Device d = server.store.device(req.getHeader("selrofen-appid"));
        String token = req.getHeader("selrofen-auth-token");
        try {
            if (d != null && offline.contains(d.account)) {
                resp.sendError(503, "Switchboard unavailable");
                return null;
            }
            if (d == null || d.switchboardToken == null || !d.switchboardToken.equals(token)) {
                resp.sendForbidden("Invalid switchboard token");
                return null;
            }
            if (d.suspended || d.account.suspended) {
                resp.sendForbidden("Suspended");
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        long last = 0;
        try {
            last = Long.parseLong(req.getHeader("selrofen-last-msg-id"));
        } catch (Exception ignored) {
        }
        return new Connection(d, last, token);
    }

    final class Connection implements WebSocketListener {
        final Device device;
        final long lastMsgId;
        final byte[] key;
        /** The token this connection was accepted with (doLogin.php's switchboardToken at the time). */
        final String token;
        volatile Session session;
        /** The conversations (vGroupIDs) whose typing indicators this connection asked for. */
        final Set<String> typingSubscriptions = ConcurrentHashMap.newKeySet();

        Connection(Device device, long lastMsgId, String token) {
            this.device = device;
            this.lastMsgId = lastMsgId;
            this.token = token;
            this.key = device.refreshKey;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            this.session = session;
            Connection old = connections.put(device.appID, this);
            if (old != null && old != this && old.session != null) {
                // Another login of this device replaced its token: the older connection is told so before it closes.
                if (!token.equals(old.token)) old.send(SwitchboardMessage.newBuilder().setKickUser(SwitchboardMessage.KickUser.newBuilder()
                        .setCode(SwitchboardMessage.KickUser.KickCode.AUTH_TOKEN_MISMATCH)).build());
                old.session.close(StatusCode.NORMAL, "Replaced");
            }
            List<byte[]> queued = new ArrayList<>();
            synchronized (device) {
                Iterator<byte[]> it = device.pending.iterator();
                while (it.hasNext()) {
                    byte[] p = it.next();
                    if (seqOf(p) <= lastMsgId) it.remove();
                    else queued.add(p);
                }
            }
            send(SwitchboardMessage.newBuilder().setLogon(SwitchboardMessage.Logon.newBuilder()
                    .setResponse(true)
                    .setPendingMessagesCount(queued.size())
                    .setLastReceivedClientMsn(device.lastSeq)
                    .setFeatureFlags(SwitchboardMessage.Logon.FeatureFlags.newBuilder().setMessageUpload(true)
                            .setTypingIndicator(typingFlags()))).build());
            for (byte[] p : queued) sendRaw(p);
            send(SwitchboardMessage.newBuilder().setSyncEnd(SwitchboardMessage.SyncEnd.getDefaultInstance()).build());
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            byte[] data = new byte[len];
            System.arraycopy(payload, offset, data, 0, len);
            byte[][] opened = null;
            for (byte[] k : device.keys()) {
                byte[] plain = WireCrypto.decrypt(k, data);
                if (plain != null) {
                    opened = new byte[][]{k, plain};
                    break;
                }
            }
            if (opened == null) return;
            SwitchboardMessage packet;
            try {
                packet = SwitchboardMessage.parseFrom(opened[1]);
            } catch (Exception e) {
                return;
            }
            switch (packet.getContentCase()) {
                case SEND_MESSAGE:
                    SwitchboardMessage confirmation = relay(device, packet.getSendMessage());
                    ROUND_TRIP.schedule(() -> send(confirmation), 100, TimeUnit.MILLISECONDS);
                    break;
                case DEVICE_SYNC:
                    for (Device other : device.account.devices.values()) {
                        if (other != device) deliver(other, packet);
                    }
                    sendReadReceipts(device, packet.getDeviceSync());
                    break;
                case TYPING_INDICATOR_SUBSCRIBE:
                    subscribe(this, packet.getTypingIndicatorSubscribe());
                    break;
                case TYPING_INDICATOR:
                    relayTyping(device, packet.getTypingIndicator());
                    break;
                case PRESENCE:
                    device.lastActive = System.currentTimeMillis() / 1000;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onWebSocketText(String message) {
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            connections.remove(device.appID, this);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            connections.remove(device.appID, this);
        }

        void send(SwitchboardMessage packet) {
            sendRaw(packet.toByteArray());
        }

        synchronized void sendRaw(byte[] packet) {
            Session s = session;
            if (s == null || !s.isOpen()) return;
            try {
                s.getRemote().sendBytes(ByteBuffer.wrap(WireCrypto.encrypt(key, packet)));
            } catch (Exception e) {
                // The device picks the packet up from its queue on its next connection.
            }
        }
    }

    /** A SendMessage posted through /switchboard/message/send: a SwitchboardMessage or a bare SendMessage. */
    boolean sendFromRest(Device sender, byte[] payload) {
        SwitchboardMessage.SendMessage msg = null;
        try {
            SwitchboardMessage packet = SwitchboardMessage.parseFrom(payload);
            if (packet.hasSendMessage()) msg = packet.getSendMessage();
        } catch (Exception ignored) {
        }
        if (msg == null) {
            try {
                msg = SwitchboardMessage.SendMessage.parseFrom(payload);
            } catch (Exception e) {
                return false;
            }
        }
        SwitchboardMessage confirmation = relay(sender, msg);
        if (confirmation.getSendConfirmation().hasErrorCode()) return false;
        Connection c = connections.get(sender.appID);
        if (c != null) c.send(confirmation);
        return true;
    }

    /** Stores and delivers one message; returns the sender's confirmation packet. */
    private SwitchboardMessage relay(Device sender, SwitchboardMessage.SendMessage msg) {
        SwitchboardMessage.SendMessageConfirmation.Builder conf = SwitchboardMessage.SendMessageConfirmation.newBuilder()
                .setClientMsn(msg.getClientMsn());
        if (sender.account.suspended || sender.suspended) {
            conf.setErrorCode(sender.account.suspended
                    ? SwitchboardMessage.SendMessageConfirmation.ErrorCode.USER_SUSPENDED
                    : SwitchboardMessage.SendMessageConfirmation.ErrorCode.DEVICE_SUSPENDED);
            conf.setErrorDetail("Suspended");
            return SwitchboardMessage.newBuilder().setSendConfirmation(conf).build();
        }
        // The network's send rate: a device's texts past TEXT_RATE_LIMIT within TEXT_RATE_WINDOW_MS are refused.
        if (msg.getMessageType() == SelrofenMsgType.SELROFEN_MSGTYPE_TXT.getValue()) {
            long now = System.currentTimeMillis();
            if (now - sender.rateWindowStart > TEXT_RATE_WINDOW_MS) {
                sender.rateWindowStart = now;
                sender.rateCount = 0;
            }
            if (++sender.rateCount > TEXT_RATE_LIMIT) {
                conf.setErrorCode(SwitchboardMessage.SendMessageConfirmation.ErrorCode.MESSAGE_RATE_LIMITED);
                conf.setErrorDetail("Too many messages, try again later");
                return SwitchboardMessage.newBuilder().setSendConfirmation(conf).build();
            }
        }
        Set<Device> targets = new LinkedHashSet<>();
        List<SwitchboardMessage.AppTarget> all = new ArrayList<>(msg.getRecipientsList());
        all.addAll(msg.getOutboxList());
        for (SwitchboardMessage.AppTarget t : all) {
            Device d = server.store.device(t.getAppId());
            if (d != null) {
                targets.add(d);
            } else {
                Account a = server.store.accounts.get(t.getAppId());
                if (a != null) targets.addAll(a.devices.values());
            }
        }
        // a message for the sender's own devices only (none other) is accepted and goes nowhere
        boolean none = targets.isEmpty();
        targets.remove(sender);
        if (none && !all.isEmpty()) {
            conf.setErrorCode(SwitchboardMessage.SendMessageConfirmation.ErrorCode.USER_VALIDATION_ERROR);
            conf.setErrorDetail("No recipient device found");
            return SwitchboardMessage.newBuilder().setSendConfirmation(conf).build();
        }
        keepRoomState(msg);
        String messageId = String.valueOf(server.store.messageIds.incrementAndGet());
        byte[] body = msg.getEncryptedMessage().toByteArray();
        server.store.messages.put(messageId, body);
        long now = System.currentTimeMillis();
        long msn = 0;
        for (Device d : targets) {
            if (d.suspended) continue;
            msn = server.store.serverMsn.incrementAndGet();
            SwitchboardMessage.DownloadMessage.Builder dl = SwitchboardMessage.DownloadMessage.newBuilder()
                    .setSeqNumber(msn)
                    .setMessageId(messageId)
                    .setVgroupId(msg.getVgroupId())
                    .setFromUname(sender.account.usernameHash)
                    .setFromAppid(sender.appID)
                    .setMessageType(msg.getMessageType())
                    .setTimestamp(now / 1000)
                    .setMicroSecs((now % 1000) * 1000)
                    .setMessageBody(ByteString.copyFrom(body))
                    .setEncryptionType(SwitchboardMessage.DownloadMessage.EncryptionType.SELROFEN);
            if (msg.hasRoomState() && msg.getRoomState().hasGeneration()) dl.setRoomGeneration(msg.getRoomState().getGeneration());
            deliver(d, SwitchboardMessage.newBuilder().setDownloadMessage(dl).build());
        }
        sender.lastSeq = Math.max(sender.lastSeq, msg.getClientMsn());
        conf.setServerMsn(msn);
        // the message's server id and time (microseconds), which the sender keeps for its copy
        conf.setMessageId(messageId).setTimestamp(now * 1000);
        return SwitchboardMessage.newBuilder().setSendConfirmation(conf).build();
    }

    /**
     * Keeps the centralized room state a room message carries (a room of version 2 or more: its generation, the
     * membership info and the encrypted state), unless the room already has a newer generation.
     */
    private void keepRoomState(SwitchboardMessage.SendMessage msg) {
        if (msg.getRoomVersion() < 2 || !msg.hasRoomState() || !msg.getRoomState().hasInfo() || !msg.getRoomState().hasMetadata()) return;
        SwitchboardMessage.RoomState sent = msg.getRoomState();
        Store.RoomState room = new Store.RoomState();
        room.generation = sent.getGeneration();
        room.info = sent.getInfo().toByteArray();
        room.metadata = sent.getMetadata().toByteArray();
        room.members = new java.util.HashSet<>();
        for (SwitchboardMessage.RoomMember m : sent.getInfo().getMembershipList()) room.members.add(m.getUsernameHash());
        server.store.rooms.merge(msg.getVgroupId(), room, (old, now) -> now.generation >= old.generation ? now : old);
    }

    /** Queues a packet for the device and sends it now when it is connected. */
    private void deliver(Device d, SwitchboardMessage packet) {
        byte[] bytes = packet.toByteArray();
        if (packet.hasDownloadMessage()) {
            synchronized (d) {
                d.pending.add(bytes);
            }
        }
        Connection c = connections.get(d.appID);
        if (c != null) c.sendRaw(bytes);
    }

    /** Tells a connected device it is out: code 0 = user suspended, 1 = device suspended; then closes it. */
    void kick(Device d, int code) {
        Connection c = connections.remove(d.appID);
        if (c == null) return;
        c.send(SwitchboardMessage.newBuilder().setKickUser(SwitchboardMessage.KickUser.newBuilder()
                .setCode(SwitchboardMessage.KickUser.KickCode.forNumber(code))).build());
        if (c.session != null) c.session.close(StatusCode.NORMAL, "Kicked");
    }

    /**
     * DeviceAdd: hideRequest false asks the device to approve a new device of the user (one waiting at /push-device,
     * or one signed in with the password); true ends that once the new device was added with the account's keys.
     */
    void notifyDeviceAdded(Device d, boolean hideRequest, boolean acceptMessageBackup) {
        Connection c = connections.get(d.appID);
        if (c != null) c.send(SwitchboardMessage.newBuilder().setDeviceAdd(SwitchboardMessage.DeviceAdd.newBuilder()
                .setHideRequest(hideRequest).setAcceptMessageBackup(acceptMessageBackup)).build());
    }

    void notifyAtoCode(Device d, String code) {
        Connection c = connections.get(d.appID);
        if (c != null) c.send(SwitchboardMessage.newBuilder().setDeviceVerification(SwitchboardMessage.DeviceAddVerification.newBuilder()
                .setCode(code).setHideRequest(false).setNewDeviceType("1")).build());
    }

    void notifyNetworkUpdate(Device d) {
        Connection c = connections.get(d.appID);
        if (c != null) c.send(SwitchboardMessage.newBuilder().setNetworkUpdate(SwitchboardMessage.NetworkUpdate.getDefaultInstance()).build());
    }

    void notifyContactBackup(Device d) {
        Connection c = connections.get(d.appID);
        if (c != null) c.send(SwitchboardMessage.newBuilder().setContactBackup(SwitchboardMessage.ContactBackup.getDefaultInstance()).build());
    }

    // ---- typing indicators ----

    /** The network's user-activity setting, as the Logon's feature flags carry it. */
    private SwitchboardMessage.Logon.TypingIndicatorFlags.Builder typingFlags() {
        boolean on = server.store.typingIndicators;
        return SwitchboardMessage.Logon.TypingIndicatorFlags.newBuilder()
                .setOneToOneMsgSupport(on).setMultiUserMsgSupport(on).setRefreshTimeMs(1000);
    }

    /** Subscribes or unsubscribes the connection to conversations' typing indicators; answers each request. */
    private void subscribe(Connection c, SwitchboardMessage.TypingIndicatorSubscribeMessage request) {
        if (request.getUnsubscribeAll()) c.typingSubscriptions.clear();
        SwitchboardMessage.TypingIndicatorSubscribeResponse.Builder resp = SwitchboardMessage.TypingIndicatorSubscribeResponse.newBuilder();
        for (SwitchboardMessage.SubscribeConversation s : request.getSubscriptionDataList()) {
            boolean sub = s.getAction() == SwitchboardMessage.SubscribeConversation.SubscribeAction.SUBSCRIBE_REQUEST;
            SwitchboardMessage.SubscribeConversationResp.SubscribeResponseCode code;
            if (!server.store.typingIndicators) {
                code = SwitchboardMessage.SubscribeConversationResp.SubscribeResponseCode.DENIED;
            } else if (sub) {
                code = c.typingSubscriptions.add(s.getGroupId())
                        ? SwitchboardMessage.SubscribeConversationResp.SubscribeResponseCode.SUBSCRIBE_SUCCESS
                        : SwitchboardMessage.SubscribeConversationResp.SubscribeResponseCode.ALREADY_SUBSCRIBED;
            } else {
                c.typingSubscriptions.remove(s.getGroupId());
                code = SwitchboardMessage.SubscribeConversationResp.SubscribeResponseCode.UNSUBSCRIBE_SUCCESS;
            }
            resp.addSubscriptionData(SwitchboardMessage.SubscribeConversationResp.newBuilder().setGroupId(s.getGroupId()).setCode(code));
        }
        c.send(SwitchboardMessage.newBuilder().setSubscribeResp(resp).build());
    }

    /** A typing indicator goes to the other accounts' connections subscribed to its conversation, not kept. */
    private void relayTyping(Device sender, SwitchboardMessage.TypingIndicatorMessage typing) {
        if (!server.store.typingIndicators) return;
        SwitchboardMessage packet = SwitchboardMessage.newBuilder().setTypingIndicator(typing.toBuilder()
                .setUname(sender.account.usernameHash)).build();
        for (Connection c : connections.values()) {
            if (c.device.account != sender.account && c.typingSubscriptions.contains(typing.getGroupId())) c.send(packet);
        }
    }

    // ---- read receipts ----

    /**
     * A read sync that names the senders of the messages read (the network's read receipts) gives each sender's
     * devices a read receipt: a DownloadMessage of the read receipt type, unencrypted, from the reader.
     */
    private void sendReadReceipts(Device reader, SwitchboardMessage.DeviceSync sync) {
        for (SwitchboardMessage.Vgroup v : sync.getVgroupList()) {
            byte[] body = com.selrofen.proto.MessageProto.MessageBody.newBuilder().setReadReceiptStatusMessage(
                    com.selrofen.proto.MessageProto.MessageBody.ReadReceiptStatusMessage.newBuilder()
                            .setReadReceiptStatus(com.selrofen.proto.MessageProto.MessageBody.ReadReceiptStatusMessage.ReadReceiptStatus.READ)
                            .setReadReceiptTimestamp(v.getReadTime())
                            .setMessageTimestampSecs(v.getSecs())).build().toByteArray();
            for (String uname : v.getSenderUnameList()) {
                Account sender = server.store.accounts.get(uname);
                if (sender == null || sender == reader.account) continue;
                String messageId = String.valueOf(server.store.messageIds.incrementAndGet());
                server.store.messages.put(messageId, body);
                long now = System.currentTimeMillis();
                for (Device d : sender.devices.values()) {
                    if (d.suspended) continue;
                    deliver(d, SwitchboardMessage.newBuilder().setDownloadMessage(SwitchboardMessage.DownloadMessage.newBuilder()
                            .setSeqNumber(server.store.serverMsn.incrementAndGet())
                            .setMessageId(messageId)
                            .setVgroupId(v.getVgroupId())
                            .setFromUname(reader.account.usernameHash)
                            .setFromAppid(reader.appID)
                            .setMessageType(SelrofenMsgType.SELROFEN_MSGTYPE_READ_RECEIPT_MESSAGE.getValue())
                            .setTimestamp(now / 1000)
                            .setMicroSecs((now % 1000) * 1000)
                            .setMessageBody(ByteString.copyFrom(body))
                            .setEncryptionType(SwitchboardMessage.DownloadMessage.EncryptionType.NONE)).build());
                }
            }
        }
    }

    private static long seqOf(byte[] packet) {
        try {
            return SwitchboardMessage.parseFrom(packet).getDownloadMessage().getSeqNumber();
        } catch (Exception e) {
            return 0;
        }
    }
}
