/*
 * Stand-in for the calling server's rooms (the media hub a call client reaches through the native
 * npl library), living in this process beside ShadowPopcornNetwork: the service packets a client
 * sends to its call host arrive here, and the answers go back through the client's packetReceived
 * with the packet's MessageType number, on the stand-in's callback thread. A CONNECTION_REQUEST
 * joins the room of its eventId (accepted; everyone present is announced to the joiner and the
 * joiner to everyone), a HOST_COMMAND changes a user's mute state (from another user: by the host)
 * and is announced to all as STATUS, a published stream is offered to the others as a subscribe
 * command, an ADD_TO_CALL_NOTIFICATION goes on to the others, END_CALL ends the call for the others,
 * and closing the connection leaves the room. No media flows; the hub listens to the audio pushed in
 * (16-bit PCM) and, when an unmuted member's audio has a voice in it (a sample above the hub's
 * threshold) and another member spoke last, reports that member to the others as the active speaker
 * (an ActiveSpeaker audio monitor event).
 */
package com.selrofen.nativestub;

import com.google.protobuf.ByteString;
import com.quavaria.spin.api.popcorn.NPLMonitorEvent;
import com.quavaria.spin.api.popcorn.PopcornNetwork;
import com.quavaria.spin.api.popcorn.protocol.Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CallRooms {

    private static final class Member {
        PopcornNetwork network;
        String address;
        String userid;
        ByteString encryptedUserName;
        boolean host;
        boolean audioMuted;
        boolean videoMuted = true;
    }

    /** The loudest sample (16-bit PCM) the hub still takes for silence. */
    private static final int VOICE_THRESHOLD = 1024;

    /** eventId -> the members of its call, by user id. */
    private static final Map<String, Map<String, Member>> ROOMS = new HashMap<>();
    /** eventId -> the user id of the member who spoke last. */
    private static final Map<String, String> SPEAKERS = new HashMap<>();

    private CallRooms() {}

    static synchronized void received(PopcornNetwork from, String address, int messageId, byte[] data) {
        try {
            Protocol.MessageType type = Protocol.MessageType.valueOf(messageId);
            if (type == null) return;
            switch (type) {
                case CONNECTION_REQUEST: join(from, address, Protocol.ConnectionRequest.parseFrom(data)); break;
                case HOST_COMMAND: command(from, Protocol.HostCommand.parseFrom(data)); break;
                case AV_STREAM_PUBLISHED: published(from, Protocol.StreamPublished.parseFrom(data)); break;
                case ADD_TO_CALL_NOTIFICATION: toOthers(from, type, data); break;
                case END_CALL: endCall(from); break;
                default: break;
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // a packet the hub cannot read is dropped, as a server drops it
        }
    }

    /** Whether the call of {@code eventId} runs: someone is in its room (the server stand-in's call status). */
    public static synchronized boolean running(String eventId) {
        Map<String, Member> room = ROOMS.get(eventId);
        return room != null && !room.isEmpty();
    }

    static synchronized void audio(PopcornNetwork from, byte[] pcm) {
        for (Map.Entry<String, Map<String, Member>> room : ROOMS.entrySet()) {
            Member m = find(room.getValue(), from);
            if (m == null || m.audioMuted || !hasVoice(pcm) || m.userid.equals(SPEAKERS.get(room.getKey()))) continue;
            SPEAKERS.put(room.getKey(), m.userid);
            for (Member other : room.getValue().values()) {
                if (other != m) other.network.onMonitorEvent(m.userid, NPLMonitorEvent.ActiveSpeaker.getValue(), true);
            }
        }
    }

    private static boolean hasVoice(byte[] pcm) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            if (Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))) > VOICE_THRESHOLD) return true;
        }
        return false;
    }

    static synchronized void leave(PopcornNetwork network, String address) {
        for (Map<String, Member> room : ROOMS.values()) {
            Member m = find(room, network);
            if (m == null) continue;
            room.remove(m.userid);
            for (Member other : room.values()) send(other, Protocol.MessageType.USER_STATUS, list(status(m, Protocol.UserStatus.Action.LEAVE)));
        }
        ROOMS.values().removeIf(Map::isEmpty);
        SPEAKERS.keySet().retainAll(ROOMS.keySet());
    }

    private static void join(PopcornNetwork from, String address, Protocol.ConnectionRequest req) {
        Member m = new Member();
        m.network = from;
        m.address = address;
        m.userid = req.getUserid();
        m.encryptedUserName = req.getEncryptedUserName();
        Map<String, Member> room = ROOMS.computeIfAbsent(req.getEventId(), k -> new LinkedHashMap<>());
        m.host = req.getMeetingHost() || room.isEmpty();
        send(m, Protocol.MessageType.CONNECTION_RESPONSE, Protocol.ConnectionResponse.newBuilder()
                .setAnswer(Protocol.ConnectionResponse.Answer.ACCEPTED).setHubAddr(address).build().toByteArray());
        room.put(m.userid, m);
        // the joiner's own status comes first, then those already present
        List<Protocol.UserStatus> everyone = new ArrayList<>();
        everyone.add(status(m, Protocol.UserStatus.Action.JOIN));
        for (Member p : room.values()) if (p != m) everyone.add(status(p, Protocol.UserStatus.Action.JOIN));
        send(m, Protocol.MessageType.USER_STATUS, Protocol.UserList.newBuilder().addAllSessions(everyone).build().toByteArray());
        for (Member other : room.values()) {
            if (other != m) send(other, Protocol.MessageType.USER_STATUS, list(status(m, Protocol.UserStatus.Action.JOIN)));
        }
    }

    private static void command(PopcornNetwork from, Protocol.HostCommand cmd) {
        Map<String, Member> room = roomOf(from);
        if (room == null) return;
        Member sender = find(room, from);
        List<Member> targets = new ArrayList<>();
        if ("all".equals(cmd.getUserid()) && sender.host) {
            for (Member p : room.values()) if (p != sender) targets.add(p);
        } else if (room.containsKey(cmd.getUserid()) && (sender.userid.equals(cmd.getUserid()) || sender.host)) {
            targets.add(room.get(cmd.getUserid()));
        }
        for (Member t : targets) {
            boolean byHost = t != sender;
            switch (cmd.getCommand()) {
                case MUTE_AUDIO: t.audioMuted = true; break;
                case UNMUTE_AUDIO: if (!byHost) t.audioMuted = false; break;
                case MUTE_VIDEO: t.videoMuted = true; break;
                case UNMUTE_VIDEO: if (!byHost) t.videoMuted = false; break;
            }
            Protocol.UserStatus.Builder s = status(t, Protocol.UserStatus.Action.STATUS).toBuilder();
            if (byHost && cmd.getCommand() == Protocol.HostCommandId.MUTE_AUDIO) s.setAudioMutedByHost(true);
            if (byHost && cmd.getCommand() == Protocol.HostCommandId.MUTE_VIDEO) s.setVideoMutedByHost(true);
            byte[] packet = list(s.build());
            for (Member p : room.values()) send(p, Protocol.MessageType.USER_STATUS, packet);
        }
    }

    private static void published(PopcornNetwork from, Protocol.StreamPublished stream) {
        Map<String, Member> room = roomOf(from);
        if (room == null) return;
        Member sender = find(room, from);
        byte[] packet = Protocol.SubscribeCommand.newBuilder().setUserId(sender.userid)
                .setStreamId(stream.getStreamId()).setType(stream.getType()).build().toByteArray();
        for (Member p : room.values()) if (p != sender) send(p, Protocol.MessageType.AV_SUBSCRIBE_COMMAND, packet);
    }

    private static void toOthers(PopcornNetwork from, Protocol.MessageType type, byte[] packet) {
        Map<String, Member> room = roomOf(from);
        if (room == null) return;
        for (Member p : room.values()) if (p.network != from) send(p, type, packet);
    }

    private static void endCall(PopcornNetwork from) {
        Map<String, Member> room = roomOf(from);
        if (room == null) return;
        byte[] packet = Protocol.EndCall.newBuilder().build().toByteArray();
        for (Member p : new ArrayList<>(room.values())) if (p.network != from) send(p, Protocol.MessageType.END_CALL, packet);
    }

    private static Protocol.UserStatus status(Member m, Protocol.UserStatus.Action action) {
        return Protocol.UserStatus.newBuilder().setAction(action).setUserid(m.userid)
                .setEncryptedUserName(m.encryptedUserName).setMeetingHost(m.host).setAllowedToPublish(true)
                .setAudioMuted(m.audioMuted).setVideoMuted(m.videoMuted).setOnHold(false).setScreenShared(false).build();
    }

    private static byte[] list(Protocol.UserStatus s) {
        return Protocol.UserList.newBuilder().addSessions(s).build().toByteArray();
    }

    private static void send(Member to, Protocol.MessageType type, byte[] packet) {
        try {
            to.network.packetReceived(to.address, type.getNumber(), packet);
        } catch (RuntimeException e) {
            // a client failing on a packet does not stop the room
            e.printStackTrace();
        }
    }

    private static Map<String, Member> roomOf(PopcornNetwork network) {
        for (Map<String, Member> room : ROOMS.values()) if (find(room, network) != null) return room;
        return null;
    }

    private static Member find(Map<String, Member> room, PopcornNetwork network) {
        for (Member m : room.values()) if (m.network == network) return m;
        return null;
    }
}
