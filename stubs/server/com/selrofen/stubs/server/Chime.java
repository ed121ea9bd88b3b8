/*
 * Stand-in for the outside meetings service (the Chime REST API the app's ChimeRestAPI calls): a
 * profile session made from the handoff token the app's server hands out (/api/v1/chime/register-profile),
 * kept in the "_aws_wt_session" cookie; the meetings scheduled for the account (scheduleMeeting, as a
 * calendar elsewhere would), listed as upcoming before start_before or joinable while running; a
 * passcode verified against them, dial-ins, and a decline that takes the meeting off the account's lists.
 */
package com.selrofen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import com.selrofen.stubs.server.StubServer.Call;
import com.selrofen.stubs.server.StubServer.Reply;
import com.selrofen.stubs.server.Store.Account;

final class Chime {

    static final String COOKIE = "_aws_wt_session";

    private static final class Meeting {
        String id, passcode, title, organizer, organizerEmail;
        long start, end; // milliseconds
        final Set<String> attendees = ConcurrentHashMap.newKeySet();
        final Set<String> declined = ConcurrentHashMap.newKeySet();
    }

    private final Map<String, Account> handoffTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Meeting> meetings = new ConcurrentHashMap<>();

    /** A handoff token for the account, exchanged for a profile session by /signin/sso_sessions. */
    String handoffToken(Account a) {
        String token = UUID.randomUUID().toString();
        handoffTokens.put(token, a);
        return token;
    }

    String schedule(String title, String organizerEmail, String attendeeUsername, long startMillis, long endMillis) {
        Meeting m = new Meeting();
        m.id = UUID.randomUUID().toString();
        m.passcode = String.valueOf(1_000_000_000L + (long) (Math.random() * 8_999_999_999L));
        m.title = title;
        m.organizer = organizerEmail;
        m.organizerEmail = organizerEmail;
        m.start = startMillis;
        m.end = endMillis;
        m.attendees.add(attendeeUsername.toLowerCase());
        meetings.put(m.id, m);
        return m.passcode;
    }

    Reply handle(Call call) {
        String path = call.path;
        if (path.equals("/signin/sso_sessions") && "POST".equals(call.method)) {
            JsonObject req = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            Account a = req.has("Token") ? handoffTokens.remove(req.get("Token").getAsString()) : null;
            if (a == null) return Reply.of(401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            String session = UUID.randomUUID().toString();
            sessions.put(session, a);
            JsonObject profile = new JsonObject();
            profile.addProperty("id", a.usernameHash);
            JsonObject s = new JsonObject();
            s.add("Profile", profile);
            JsonObject o = new JsonObject();
            o.add("Session", s);
            Reply r = Reply.json(201, o);
            r.setCookie = COOKIE + "=" + session + "; Path=/; Secure";
            return r;
        }
        Account a = sessions.get(cookie(call));
        if (a == null) return Reply.of(401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        String me = a.username.toLowerCase();
        long now = System.currentTimeMillis();
        if (path.equals("/profile/tokens/")) return Reply.json(200, new JsonObject());
        if (path.equals("/signin/sessions") && "DELETE".equals(call.method)) {
            sessions.values().remove(a);
            return Reply.json(200, new JsonObject());
        }
        if (path.equals("/meetings/v2/profile/upcoming_meetings")) {
            long before = Long.parseLong(call.fields.getOrDefault("start_before", String.valueOf(Long.MAX_VALUE)));
            JsonArray list = new JsonArray();
            for (Meeting m : meetings.values()) {
                if (!m.attendees.contains(me) || m.declined.contains(me) || m.start <= now || m.start >= before) continue;
                JsonObject o = new JsonObject();
                o.addProperty("EventType", "Regular");
                o.addProperty("ExternalOrganizer", false);
                o.add("Organizer", organizer(m));
                o.addProperty("Passcode", m.passcode);
                o.addProperty("ScheduledStartTime", m.start);
                o.addProperty("ScheduledEndTime", m.end);
                o.addProperty("Summary", m.title);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("UpcomingMeetings", list);
            return Reply.json(200, o);
        }
        if (path.equals("/meetings/v2/profile/joinable_meetings")) {
            JsonArray list = new JsonArray();
            for (Meeting m : meetings.values()) {
                if (!m.attendees.contains(me) || m.declined.contains(me) || m.start > now || m.end <= now) continue;
                JsonObject o = new JsonObject();
                o.addProperty("Channel", m.id);
                o.addProperty("Id", m.id);
                o.addProperty("Title", m.title);
                o.add("Organizer", organizer(m));
                o.addProperty("PersonToPerson", false);
                o.addProperty("ExternalOrganizer", false);
                o.addProperty("ParkStatus", "NotParked");
                o.addProperty("ModeratedStatus", "NotModerated");
                o.addProperty("Passcode", m.passcode);
                o.addProperty("CreatedAt", m.start);
                o.addProperty("ScheduledStartTime", m.start / 1000);
                o.addProperty("ScheduledEndTime", m.end / 1000);
                o.addProperty("Type", "scheduled");
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("JoinableMeetings", list);
            return Reply.json(200, o);
        }
        if (path.equals("/meetings/v2/verify_join_meeting") && "POST".equals(call.method)) {
            JsonObject req = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            String passcode = req.has("Passcode") ? req.get("Passcode").getAsString() : "";
            for (Meeting m : meetings.values()) {
                if (m.passcode.equals(passcode) && m.end > now) {
                    JsonObject o = new JsonObject();
                    o.add("Capabilities", new JsonArray());
                    return Reply.json(200, o);
                }
            }
            return Reply.of(404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith("meetings/v3/meeting_dialins")) {
            JsonObject o = new JsonObject();
            // the service's one dial-in number (a fictional one)
            JsonObject dialIn = new JsonObject();
            dialIn.addProperty("Description", "United States");
            dialIn.addProperty("ISOCode", "US");
            dialIn.addProperty("Number", "+1 555 0100");
            dialIn.addProperty("TollModel", "TollFree");
            JsonArray dialIns = new JsonArray();
            dialIns.add(dialIn);
            o.add("Dialins", dialIns);
            o.addProperty("InternationalDialinInfoUrl", call.baseUrl + "/meetings/dialin");
            o.addProperty("NumberSetId", "");
            return Reply.json(200, o);
        }
        if (path.startsWith("/meetings/v2/meetings/") && path.endsWith("/decline") && "POST".equals(call.method)) {
            Meeting m = meetings.get(path.substring("/meetings/v2/meetings/".length(), path.length() - "/decline".length()));
            if (m == null || !m.attendees.contains(me)) return Reply.of(404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            m.declined.add(me);
            // answered with a body, as the app's call (a Unit result) reads one; a 204 has none
            return Reply.json(200, new JsonObject());
        }
        return Reply.of(404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject organizer(Meeting m) {
        JsonObject o = new JsonObject();
        o.addProperty("DisplayName", m.organizer);
        o.addProperty("Email", m.organizerEmail);
        o.addProperty("Id", m.organizerEmail);
        return o;
    }

    private static String cookie(Call call) {
        if (call.cookie == null) return null;
        for (String part : call.cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "=")) return p.substring(COOKIE.length() + 1);
        }
        return null;
    }
}
