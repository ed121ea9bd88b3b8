/*
 * Stand-in for the app's backend server: its data, kept in memory only. Accounts (by user id
 * hash) with their devices (by app id), profiles, backups, networks and invites; the message store
 * and each device's delivery queue for the switchboard; uploaded files; provisioning transactions,
 * the account-takeover policy and the mail the server sends.
 */
package com.selrofen.stubs.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    static final class Account {
        String usernameHash;
        String username;
        String signingKey;
        String recoveryData;
        JsonObject passwordAuth;
        String salt;
        boolean suspended;
        String networkID = "";
        final Map<String, Device> devices = new LinkedHashMap<>();
        // profile
        String firstName = "";
        String middleName;
        String lastName = "";
        String phoneNumber;
        String countryCode;
        byte[] profileImage;
        long profileModified;
        // backups
        byte[] convoBackup;
        long convoBackupVersion;
        byte[] contactBackup;
        long contactBackupVersion;
        /** When the account's key was last replaced (a reset), in seconds; 0 while it keeps the key it registered with. */
        long modified;
        String atoCode;
        /** A bot account (a service that answers in conversations), as the server's admin marks one. */
        boolean bot;
        /** The network whose single sign-on an admin moves the account to, until its user signs in there; else null. */
        String ssoMigration;
    }

    static final class Device {
        Account account;
        String appID;
        String deviceID = "";
        String serverCommID;
        String signingKey;
        String signature;
        String description;
        String descriptionHash;
        String type;
        long eccID;
        String eccPublicKey;
        String eccSignature;
        byte[] refreshKey;
        boolean suspended;
        String switchboardToken;
        long lastSeq;
        long lastActive;
        /** When (seconds) the device last logged in (doLogin.php). */
        long lastLogin;
        /** The start (ms) of this device's current send-rate window and the texts it sent in it. */
        long rateWindowStart;
        int rateCount;
        final List<byte[]> pending = new ArrayList<>(); // serialized DownloadMessage packets

        List<byte[]> keys() {
            List<byte[]> keys = new ArrayList<>();
            if (refreshKey != null) keys.add(refreshKey);
            return keys;
        }
    }

    static final class Network {
        String id;
        String name;
        long modified = System.currentTimeMillis() / 1000;
        byte[] image;
        String adminUsernameHash;
    }

    /**
     * A room's centralized state as its members' devices last sent it with a room message (SendMessage's
     * roomState): its generation, the plain membership (RoomInfo bytes) and the state encrypted with the room key.
     */
    static final class RoomState {
        long generation;
        byte[] info;
        byte[] metadata;
        /** The user id hashes of the membership info names. */
        Set<String> members;
        /** Whether a member's device fetched it (/api/v1/room/get). */
        volatile boolean served;
    }

    static final class Invite {
        String email;
        String networkID;
        String invitedBy;
        /** The code the invitation email carries (see StubServer.inviteCodeFor). */
        String code;
    }

    /** A provisioning transaction: an invite code taken (step 1) or a password reset mailed (step 6). */
    static final class Transaction {
        /** The step of a transaction the sign-on provisioning (provisionSSOUser.php) opened. */
        static final int SSO = 100;
        final String id = UUID.randomUUID().toString();
        String email;
        int step;
        boolean confirmed;
        final long time = System.nanoTime();
    }

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Account> accountsByEmail = new ConcurrentHashMap<>();
    final Map<String, Device> devices = new ConcurrentHashMap<>();
    final Map<String, byte[]> messages = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, Network> networks = new ConcurrentHashMap<>();
    /** Centralized room state by vgroup id. */
    final Map<String, RoomState> rooms = new ConcurrentHashMap<>();
    {
        // The service's guest network (the app's OnboardingWelcomeViewModel.GUEST_NETWORK_COMPANY_ID): guests sign
        // up through its sign-on provider.
        Network guests = new Network();
        guests.id = "guestnetwork";
        guests.name = "Guest network";
        networks.put(guests.id, guests);
    }
    final List<Invite> invites = new ArrayList<>();
    final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    final Map<String, List<String>> outbox = new ConcurrentHashMap<>();
    volatile boolean atoRequired;
    /** The canned replies the admin set for the security groups, in the admin's order. */
    volatile List<String> quickResponses = List.of();
    /** The network's user-activity setting: typing indicators relayed (Logon feature flags). */
    volatile boolean typingIndicators;
    /** The security group's network permissions (JSON text) the login answer carries. */
    volatile String permissions = "{}";
    /** The security group's security levels (JSON array text) the login answer carries; none unless set. */
    volatile String securityLevels;
    /** The network's password rules (JSON text) an invited user's provisioning answer carries; none unless set. */
    volatile String passwordRules;
    final AtomicLong serverMsn = new AtomicLong(0);
    final AtomicLong messageIds = new AtomicLong(0);

    /**
     * The room version the server reports for the users of a network (getUserInfo's capabilities, getUserStatus):
     * 2, centralized room state, when the network's permissions turn it on, else 1. A rule of this stand-in
     * derived from the network's setting (its users' apps all support it), not a canned answer.
     */
    long roomVersion() {
        try {
            JsonObject p = com.google.gson.JsonParser.parseString(permissions).getAsJsonObject();
            return p.has("centralizedRoomStateEnabled") && p.get("centralizedRoomStateEnabled").getAsBoolean() ? 2 : 1;
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** Whether the network's permissions turn [key] off; a setting the admin left out is on. */
    boolean turnedOff(String key) {
        try {
            JsonObject p = com.google.gson.JsonParser.parseString(permissions).getAsJsonObject();
            return p.has(key) && !p.get(key).getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    Device device(String appID) {
        return appID == null ? null : devices.get(appID);
    }

    synchronized Invite inviteByCode(String code) {
        for (Invite i : invites) if (i.code != null && i.code.equalsIgnoreCase(code == null ? "" : code.trim())) return i;
        return null;
    }

    /** Mail the server sends (invites, reset links, verification codes), kept per address. */
    void mail(String email, String text) {
        outbox.computeIfAbsent(email.toLowerCase(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(text);
    }

    synchronized List<Invite> invitesFor(String email) {
        List<Invite> out = new ArrayList<>();
        for (Invite i : invites) if (i.email.equalsIgnoreCase(email)) out.add(i);
        return out;
    }
}
