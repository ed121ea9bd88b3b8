/*
 * Stand-in for the app's backend server: its REST endpoints (SelrofenRestAPI's /117/src/*.php,
 * /api/v1/*, /directory/*, /switchboard/message/send; the manual doLogin.php and rotateKey.php
 * posts; the file proxy /fileproxy/upload and /fileproxy/download with /files/{guid}). Each one
 * opens the request as WireCrypto describes, does its work on the in-memory Store and answers in
 * the shape the app's model classes (and their Gson deserializers) read.
 */
package com.selrofen.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.selrofen.networking.model.UserState;
import com.selrofen.proto.SwitchboardProto.SwitchboardMessage.KickUser.KickCode;
import com.selrofen.stubs.server.StubServer.Call;
import com.selrofen.stubs.server.StubServer.Reply;
import com.selrofen.stubs.server.Store.Account;
import com.selrofen.stubs.server.Store.Device;

final class Api {

    private static final String MESSAGING = "/117/src/";
    /** Endpoints whose bodies use the registration cipher (NetworkCipher.cipher and the older registration posts). */
    private static final Set<String> REGISTRATION = Set.of(
            "createAccount.php", "addDevice.php", "resetAccount.php", "newFreeUser.php",
            "getOpenIdConnectInfo.php", "userExists.php", "isEmailVerified.php", "atoUpdate.php",
            "provisionSSOUser.php");

    private final StubServer server;
    private final Store store;
    private final Gson gson = new Gson();
    /** vGroupID -> event id of the newest call started in it. */
    private final Map<String, String> calls = new ConcurrentHashMap<>();

    Api(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** What an opened request carries: its JSON, the device it came from and the key to answer with. */
    private static final class Opened {
        JsonObject json;
        Device device;
        byte[] key;
        String baseUrl;
    }

    Reply handle(Call call) {
        String path = call.path;
        if (path.equals("/api/v1/region-code")) {
            JsonObject o = new JsonObject();
            o.addProperty("url", call.baseUrl);
            return Reply.of(200, "application/json", bytes(o));
        }
        if (path.startsWith("/meetings/") || path.startsWith("/signin/") || path.equals("/profile/tokens/")) return server.chime.handle(call);
        if (path.startsWith("/fileproxy/")) return fileProxy(call);
        if (Idp.handles(path)) return server.idp.handle(call);
        if (Translate.handles(call)) return server.translate.handle(call);
        if (path.equals("/verify") && "GET".equals(call.method)) return followLink(call);
        if (path.startsWith("/files/") && "GET".equals(call.method)) {
            byte[] data = store.files.get(path.substring("/files/".length()));
            return data == null ? Reply.of(404, "text/plain", null) : Reply.of(200, "application/octet-stream", data);
        }

        String name = path.startsWith(MESSAGING) ? path.substring(MESSAGING.length()) : path;
        String id = call.fields.containsKey("json_id") ? call.fields.get("json_id") : call.fields.get("id");
        String secure = call.fields.containsKey("json_secure") ? call.fields.get("json_secure") : call.fields.get("encrypted");
        if (id == null || secure == null) return Reply.of(400, "text/plain", null);

        Opened in = new Opened();
        if (REGISTRATION.contains(name) || name.equals("registerUser.php") || name.equals("registerUserCheck.php")
                || name.equals("provisionUser.php")) {
            in.key = WireCrypto.registrationKey(id);
            byte[] plain = WireCrypto.decrypt(in.key, decode(secure));
            if (plain == null) return Reply.code(SelrofenAPICode.DECRYPTION_ERROR);
            in.json = parseObject(new String(plain, StandardCharsets.UTF_8));
            if (in.json == null) return Reply.code(SelrofenAPICode.VALIDATION_ERROR);
            in.baseUrl = call.baseUrl;
            return registration(name, in);
        }

        in.device = store.device(id);
        if (in.device == null) return Reply.code(SelrofenAPICode.USER_NOT_FOUND);
        byte[][] opened = WireCrypto.open(in.device.keys(), secure);
        if (opened == null) return Reply.code(SelrofenAPICode.DECRYPTION_ERROR);
        in.key = opened[0];
        in.json = parseObject(new String(opened[1], StandardCharsets.UTF_8));
        if (in.json == null) return Reply.code(SelrofenAPICode.VALIDATION_ERROR);
        if (in.json.has("devid") && !in.json.get("devid").getAsString().isEmpty()) {
            in.device.deviceID = in.json.get("devid").getAsString();
        }
        in.device.lastActive = System.currentTimeMillis() / 1000;
        if (in.device.suspended || in.device.account.suspended) {
            // The codes the app's UserSuspensionMonitor reads.
            return Reply.code(in.device.account.suspended ? SelrofenAPICode.USER_SUSPENDED : SelrofenAPICode.DEVICE_SUSPENDED);
        }
        return session(name, call, in);
    }

    // ---- registration endpoints ----

    private Reply registration(String name, Opened in) {
        JsonObject o = new JsonObject();
        switch (name) {
            case "userExists.php": {
                String email = str(in.json, "email");
                Account a = email == null ? null : store.accountsByEmail.get(email.toLowerCase());
                String ssoNetwork = server.idp.networkOf(email);
                o.addProperty("userState", (ssoNetwork != null ? UserState.REGISTERED_SSO : a == null ? UserState.NOT_REGISTERED : UserState.REGISTERED_EMAIL).getValue());
                o.addProperty("isUserInvited", email != null && !store.invitesFor(email).isEmpty());
                if (ssoNetwork != null) o.addProperty("companyId", ssoNetwork);
                else if (a != null && !a.networkID.isEmpty()) o.addProperty("companyId", a.networkID);
                break;
            }
            case "isEmailVerified.php":
                // Verified once the user opened the link the server mailed for this transaction (StubServer.openLink).
                o.addProperty("success", confirmed(str(in.json, "transactionId"), str(in.json, "username")) != null ? 1 : 0);
                break;
            case "registerUserCheck.php": {
                // The older flow's check: an existing user gets the salt and password recovery data it signs in with.
                Account a = store.accounts.get(str(in.json, "selrofenHash"));
                if (a != null && "1".equals(str(in.json, "new_user"))) return sealed(in, code(SelrofenAPICode.USERNAME_TAKEN));
                if (a == null && in.json.has("get_salt")) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                if (a != null) {
                    o.addProperty("salt", a.salt);
                    o.addProperty("passwordKeyRecoveryData", str(a.passwordAuth, "passwordKeyRecoveryData"));
                    if (isReset(in.json, a)) o.addProperty("rekey", 1);
                    else if ("1".equals(str(in.json, "sync")) && needsAto(a, str(in.json, "ato_code"))) {
                        // A new device of an account with active devices: the code goes to those devices.
                        a.atoCode = newAtoCode();
                        sendAtoCode(a, false);
                        return sealed(in, code(SelrofenAPICode.REQUIRES_ATO_VERIFICATION));
                    }
                }
                break;
            }
            case "registerUser.php":
            case "createAccount.php":
            case "resetAccount.php": {
                JsonObject user = in.json.getAsJsonObject("user");
                JsonObject dev = in.json.getAsJsonObject("initialDevice");
                if (user == null || dev == null) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
                String hash = str(user, "selrofenHash");
                Account a = store.accounts.get(hash);
                boolean reset = name.equals("resetAccount.php") || (a != null && isReset(in.json, a));
                if (name.equals("registerUser.php") && !reset && a != null && a.passwordAuth != null
                        && Objects.equals(str(a.passwordAuth, "passAuthenticator"), str(user.getAsJsonObject("passwordAuth"), "passAuthenticator"))) {
                    // The older flow registers a further device of the user with the same password proof.
                    if (needsAto(a, str(in.json, "ato_code"))) return sealed(in, code(SelrofenAPICode.INVALID_ATO_CODE));
                    a.atoCode = null;
                    addDevice(a, dev, true);
                    break;
                }
                if (!reset && a != null) return sealed(in, code(SelrofenAPICode.USERNAME_TAKEN));
                if (reset && a == null) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                if (name.equals("resetAccount.php") || (name.equals("createAccount.php") && str(in.json, "transactionID") != null)) {
                    // The new forms carry the confirmed transaction (a followed reset link or a sign-on) of the
                    // user's email; only a plain new account (no transaction) goes without.
                    Store.Transaction t = confirmed(str(in.json, "transactionID"), str(user, "username"));
                    if (t == null) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
                    store.transactions.remove(t.id);
                } else if (reset) {
                    store.transactions.remove(str(in.json, "transaction_id"));
                }
                if (a == null) {
                    a = new Account();
                    a.usernameHash = hash;
                    // A user a network's sign-on provider knows has the account in that network.
                    String ssoNetwork = server.idp.networkOf(str(user, "username"));
                    if (ssoNetwork != null) a.networkID = ssoNetwork;
                    List<Store.Invite> invites = store.invitesFor(str(user, "username"));
                    if (!invites.isEmpty()) {
                        // The user registers into the network of the invite, which is then used.
                        a.networkID = invites.get(0).networkID;
                        synchronized (store) {
                            store.invites.remove(invites.get(0));
                        }
                    }
                } else {
                    for (Device d : a.devices.values()) {
                        server.switchboard.kick(d, KickCode.USER_SUSPENDED_VALUE);
                        store.devices.remove(d.appID);
                    }
                    a.devices.clear();
                    // a reset replaces the account's key: the key has changed from now on
                    a.modified = System.currentTimeMillis() / 1000;
                }
                a.username = str(user, "username");
                a.signingKey = str(user, "pubSigningKey");
                a.recoveryData = str(user, "recoveryData");
                a.passwordAuth = user.has("passwordAuth") && user.get("passwordAuth").isJsonObject() ? user.getAsJsonObject("passwordAuth") : null;
                a.salt = str(user, "salt");
                store.accounts.put(hash, a);
                if (a.username != null) store.accountsByEmail.put(a.username.toLowerCase(), a);
                addDevice(a, dev, true);
                break;
            }
            case "addDevice.php": {
                // A new device of the user (its keys from the master recovery key or from a device of the account)
                // carries the confirmed transaction its sign-on opened for the user's email.
                Account a = store.accounts.get(str(in.json, "selrofenHash"));
                if (a == null) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                if (a.suspended) return sealed(in, code(SelrofenAPICode.USER_SUSPENDED));
                Store.Transaction t = confirmed(str(in.json, "transactionID"), a.username);
                if (t == null) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
                store.transactions.remove(t.id);
                addDevice(a, in.json.getAsJsonObject("device"), false);
                break;
            }
            case "getOpenIdConnectInfo.php": {
                // The network's own sign-on provider (Idp); its client id is the network id.
                String network = str(in.json, "network_identifier");
                if (network == null || !store.networks.containsKey(network)) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                o.addProperty("issuer", Idp.issuer(in.baseUrl, network));
                o.addProperty("clientId", network);
                break;
            }
            case "provisionSSOUser.php": {
                // An access token the network's provider issued: a new device (or a first one) of its user.
                String email = server.idp.emailOf(str(in.json, "access_token"));
                if (email == null || !Objects.equals(server.idp.networkOf(email), str(in.json, "network_identifier"))) {
                    return sealed(in, code(SelrofenAPICode.SSO_TOKENS_INVALID));
                }
                Account a = store.accountsByEmail.get(email);
                Store.Transaction t = new Store.Transaction();
                t.email = email;
                t.step = Store.Transaction.SSO;
                t.confirmed = true;
                store.transactions.put(t.id, t);
                o.addProperty("username", email);
                o.addProperty("transaction_id", t.id);
                if (a != null && a.recoveryData != null) o.addProperty("recoveryData", a.recoveryData);
                o.addProperty("showMasterRecoveryKey", a == null);
                break;
            }
            case "provisionUser.php":
                return provisionUser(in, o);
            case "atoUpdate.php": {
                // A new device asks for the account-takeover code again: by mail or on the user's devices.
                Account a = store.accounts.get(str(in.json, "uname"));
                if (a == null) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                if (a.atoCode == null || "1".equals(str(in.json, "generate_code"))) a.atoCode = newAtoCode();
                sendAtoCode(a, "1".equals(str(in.json, "verify_by_email")));
                break;
            }
            case "newFreeUser.php": {
                Store.Network n = new Store.Network();
                n.id = UUID.randomUUID().toString();
                n.name = str(in.json, "name") == null ? "Network" : str(in.json, "name");
                store.networks.put(n.id, n);
                o.addProperty("networkId", n.id);
                break;
            }
            default:
                return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
        }
        o.addProperty("apiCode", SelrofenAPICode.NO_ERROR);
        return sealed(in, o);
    }

    /** [ask]: the user's other devices are asked to sync the new device; else (it came with the account's keys) the asking ends. */
    private void addDevice(Account a, JsonObject dev, boolean ask) {
        Device d = new Device();
        d.account = a;
        d.appID = str(dev, "appID");
        d.serverCommID = str(dev, "srvCommID");
        d.signingKey = str(dev, "pubSigningKey");
        d.signature = str(dev, "signature");
        d.refreshKey = WireCrypto.parseKey(str(dev, "refreshKey"));
        d.description = str(dev, "privateDescription");
        d.descriptionHash = str(dev, "descriptionIdentifier");
        d.type = str(dev, "type");
        JsonObject ecc = dev.has("initialFallbackKey") && dev.get("initialFallbackKey").isJsonObject() ? dev.getAsJsonObject("initialFallbackKey") : null;
        if (ecc != null) {
            d.eccID = ecc.get("eccid").getAsLong();
            d.eccPublicKey = str(ecc, "eccpub");
            d.eccSignature = str(ecc, "eccsig");
        }
        Device old = store.devices.get(d.appID);
        if (old != null) old.account.devices.remove(old.appID);
        a.devices.put(d.appID, d);
        store.devices.put(d.appID, d);
        // The user's other devices learn of the new one.
        for (Device other : a.devices.values()) {
            if (other != d) server.switchboard.notifyDeviceAdded(other, !ask, ask);
        }
    }

    // ---- session endpoints ----

    private Reply session(String name, Call call, Opened in) {
        Device me = in.device;
        Account acct = me.account;
        JsonObject o = new JsonObject();
        switch (name) {
            case "doLogin.php": {
                String ssoToken = str(in.json, "sso_access_token");
                if (ssoToken != null && (acct.username == null || !acct.username.equalsIgnoreCase(String.valueOf(server.idp.emailOf(ssoToken))))) {
                    return sealed(in, code(SelrofenAPICode.SSO_TOKENS_INVALID));
                }
                // An account moved to a network's single sign-on is migrated once its user signs in with the provider;
                // until then its logins ask for the migration, with the network and the password data it is done with.
                if (ssoToken != null) {
                    acct.ssoMigration = null;
                } else if (acct.ssoMigration != null) {
                    o.addProperty("idp_ts", 1);
                    o.addProperty("sso_migrated", acct.ssoMigration);
                    o.addProperty("idp", acct.salt);
                    o.addProperty("sso_user_config", str(acct.passwordAuth, "passwordKeyRecoveryData"));
                }
                me.switchboardToken = WireCrypto.hex(WireCrypto.random(32));
                me.lastLogin = System.currentTimeMillis() / 1000;
                o.addProperty("status", SelrofenAPICode.NO_ERROR);
                o.addProperty("switchboardToken", me.switchboardToken);
                o.addProperty("serverTime", System.currentTimeMillis() / 1000);
                o.addProperty("is_admin", isAdmin(acct) ? 1 : 0);
                o.addProperty("allow_network_invites", 1);
                o.addProperty("is_id_connect_required", 0);
                o.addProperty("user_refresh_interval", 3600);
                o.addProperty("group_last_modified", acct.convoBackupVersion);
                o.addProperty("fallback_ecc_id", me.eccID);
                o.addProperty("call_api_version", 2);
                o.addProperty("file_api_version", 2);
                o.addProperty("get_user_info_version", 2);
                o.addProperty("security_group_id", acct.networkID);
                // The security group's network permissions (JSON text); "{}" unless set: the app's defaults apply.
                o.addProperty("permissions", store.permissions);
                if (store.securityLevels != null) o.add("security_levels", com.google.gson.JsonParser.parseString(store.securityLevels));
                o.addProperty("network", acct.networkID);
                o.addProperty("net_invite_pending", acct.username == null || store.invitesFor(acct.username).isEmpty() ? 0 : 1);
                if (acct.passwordAuth != null) {
                    // The account's password data, which the device's password change proves the old password with.
                    o.addProperty("salt", acct.salt);
                    o.addProperty("passwordKeyRecoveryData", str(acct.passwordAuth, "passwordKeyRecoveryData"));
                }
                return sealed(in, o);
            }
            case "rotateKey.php": {
                // The one key kept per device is its fallback key (the first of a batch flagged "fallback");
                // the login answer names it. Answered with a bare code, as SelrofenKeyPairFactoryImpl reads it.
                JsonArray keys = in.json.has("keys") && in.json.get("keys").isJsonArray() ? in.json.getAsJsonArray("keys") : new JsonArray();
                if ("1".equals(str(in.json, "fallback")) && keys.size() > 0) {
                    JsonObject k = keys.get(0).getAsJsonObject();
                    me.eccID = k.get("eccid").getAsLong();
                    me.eccPublicKey = str(k, "eccpub");
                    me.eccSignature = str(k, "eccsig");
                }
                return Reply.code(SelrofenAPICode.NO_ERROR);
            }
            case "doChangePw.php": {
                // Answered with a bare code, as RegistrationService reads it.
                JsonObject auth = in.json.has("passwordAuth") && in.json.get("passwordAuth").isJsonObject() ? in.json.getAsJsonObject("passwordAuth") : null;
                if (auth == null || str(in.json, "salt") == null || !acct.usernameHash.equals(str(in.json, "selrofenHash"))) return Reply.code(SelrofenAPICode.VALIDATION_ERROR);
                // The proof of the old password: its authenticator, as the account keeps it.
                if (acct.passwordAuth == null || !Objects.equals(str(acct.passwordAuth, "passAuthenticator"), str(in.json, "oldPassAuthenticator"))) {
                    return Reply.code(SelrofenAPICode.BAD_USERNAME_PASSWORD);
                }
                acct.passwordAuth = auth;
                acct.salt = str(in.json, "salt");
                return Reply.code(SelrofenAPICode.NO_ERROR);
            }
            case "getUserInfo.php":
            case "v2/getUserInfo.php":
                return sealed(in, userInfo(in.json, name.startsWith("v2")));
            case "getSelfInfo.php": {
                JsonArray arr = new JsonArray();
                for (Device d : acct.devices.values()) {
                    JsonObject dj = new JsonObject();
                    dj.addProperty("uname", acct.usernameHash);
                    dj.addProperty("appid", d.appID);
                    dj.addProperty("devid2", d.deviceID);
                    dj.addProperty("type", d.type);
                    // the plain field holds the description's identifier; the secure one the description as the
                    // device sent it, sealed with the account's keys (its devices open it)
                    dj.addProperty("descr", d.descriptionHash);
                    dj.addProperty("descr_s", d.description);
                    dj.addProperty("contacts_ts", acct.contactBackupVersion);
                    dj.addProperty("suspend", d.suspended ? 1 : 0);
                    dj.addProperty("lastl", d.lastLogin);
                    arr.add(dj);
                }
                return sealed(in, arr);
            }
            case "doSuspend.php": {
                Device target = store.device(str(in.json, "target_appid"));
                if (target == null || target.account != acct) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                target.suspended = true;
                server.switchboard.kick(target, KickCode.DEVICE_SUSPENDED_VALUE);
                break;
            }
            case "doKill.php": {
                acct.suspended = true;
                for (Device d : acct.devices.values()) {
                    server.switchboard.kick(d, KickCode.USER_SUSPENDED_VALUE);
                    store.devices.remove(d.appID);
                }
                store.accounts.remove(acct.usernameHash);
                if (acct.username != null) store.accountsByEmail.remove(acct.username.toLowerCase());
                break;
            }
            case "getUserStatus.php": {
                JsonArray users = new JsonArray();
                JsonArray reqs = in.json.has("users") ? in.json.getAsJsonArray("users") : new JsonArray();
                for (JsonElement e : reqs) {
                    String hash = str(e.getAsJsonObject(), "uname");
                    long since = e.getAsJsonObject().has("lastRefreshTime") ? e.getAsJsonObject().get("lastRefreshTime").getAsLong() : 0;
                    Account a = store.accounts.get(hash);
                    JsonObject u = new JsonObject();
                    u.addProperty("uname", hash);
                    u.addProperty("isActive", a != null && !a.suspended ? 1 : 0);
                    u.addProperty("isSuspended", a != null && a.suspended ? 1 : 0);
                    if (a != null) {
                        u.addProperty("networkId", a.networkID);
                        u.addProperty("signingKey", a.signingKey);
                        u.addProperty("hasNoDevices", a.devices.isEmpty() ? 1 : 0);
                        u.addProperty("hasProfileChanged", a.profileModified > since ? 1 : 0);
                        u.addProperty("hasKeyChanged", a.modified > Math.max(since, 0) ? 1 : 0);
                        long last = 0;
                        for (Device d : a.devices.values()) last = Math.max(last, d.lastActive);
                        u.addProperty("lastActivityTime", last);
                        u.addProperty("roomVersion", store.roomVersion());
                    } else {
                        u.addProperty("hasNoDevices", 1);
                    }
                    users.add(u);
                }
                o.add("users", users);
                break;
            }
            case "setUserProfile.php": {
                if (call.file != null) acct.profileImage = call.file;
                for (String f : new String[]{"first_name", "middle_name", "last_name", "phone_number", "country_code"}) {
                    if (in.json.has(f)) setProfileField(acct, f, str(in.json, f));
                }
                acct.profileModified = System.currentTimeMillis() / 1000;
                break;
            }
            case "getUserProfile.php": {
                Account a = store.accounts.get(str(in.json, "target_uname"));
                if (a == null) return Reply.code(SelrofenAPICode.USER_NOT_FOUND);
                long ts = in.json.has("ts") ? in.json.get("ts").getAsLong() : 0;
                if (ts > 0 && ts >= a.profileModified) return Reply.code(SelrofenAPICode.CACHE_VALID);
                Map<String, Object> doc = new LinkedHashMap<>();
                doc.put("first_name", a.firstName);
                doc.put("middle_name", a.middleName);
                doc.put("last_name", a.lastName);
                doc.put("modified", a.profileModified);
                doc.put("profile_image", a.profileImage);
                doc.put("network_id", a.networkID);
                doc.put("is_bot", a.bot);
                doc.put("phone_number", a.phoneNumber);
                doc.put("country_code", a.countryCode);
                return Reply.of(200, "application/octet-stream", WireCrypto.encrypt(in.key, Bson.document(doc)));
            }
            case "getQuickResponses.php": {
                JsonArray responses = new JsonArray();
                store.quickResponses.forEach(responses::add);
                o.add("quickResponses", responses);
                o.addProperty("groupLastModified", acct.convoBackupVersion);
                break;
            }
            case "getNetworkConfig.php": {
                JsonArray hosts = new JsonArray();
                hosts.add(call.baseUrl.replaceFirst("^https?://", ""));
                o.add("hosts", hosts);
                o.add("voiceVideoHosts", new JsonArray());
                // This server's own certificate, pinned as the device configuration pins it.
                JsonArray certs = new JsonArray();
                certs.add(server.getCertificate());
                o.addProperty("certificatePinningEnabled", true);
                o.add("certificates", certs);
                o.addProperty("isAwsNetwork", false);
                break;
            }
            case "getNetworkInfo.php": {
                Store.Network n = store.networks.get(acct.networkID);
                if (n == null) return Reply.code(SelrofenAPICode.USER_NOT_FOUND);
                Map<String, Object> doc = new LinkedHashMap<>();
                doc.put("network", n.id);
                doc.put("name", n.name);
                doc.put("network_version", n.modified);
                doc.put("image", n.image);
                return Reply.of(200, "application/octet-stream", WireCrypto.encrypt(in.key, Bson.document(doc)));
            }
            case "getNetworkInvites.php": {
                Map<String, Object> doc = new LinkedHashMap<>();
                int i = 0;
                for (Store.Invite inv : store.invitesFor(acct.username == null ? "" : acct.username)) {
                    Store.Network n = store.networks.get(inv.networkID);
                    Account admin = store.accounts.get(inv.invitedBy);
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("network", inv.networkID);
                    e.put("name", n == null ? "" : n.name);
                    e.put("modified", n == null ? 0L : n.modified);
                    e.put("admin_first_name", admin == null ? "" : admin.firstName);
                    e.put("admin_last_name", admin == null ? "" : admin.lastName);
                    e.put("admin_email", admin == null || admin.username == null ? "" : admin.username);
                    doc.put(String.valueOf(i++), e);
                }
                return Reply.of(200, "application/octet-stream", WireCrypto.encrypt(in.key, Bson.document(doc)));
            }
            case "inviteFreeUser.php": {
                if (acct.networkID.isEmpty()) {
                    Store.Network n = new Store.Network();
                    n.id = UUID.randomUUID().toString();
                    n.name = acct.username == null ? "Network" : acct.username;
                    n.adminUsernameHash = acct.usernameHash;
                    store.networks.put(n.id, n);
                    acct.networkID = n.id;
                }
                JsonArray arr = new JsonArray();
                JsonArray emails = in.json.has("emailList") ? in.json.getAsJsonArray("emailList") : new JsonArray();
                for (JsonElement e : emails) {
                    String email = e.getAsString();
                    Account existing = store.accountsByEmail.get(email.toLowerCase());
                    boolean exists = existing != null && acct.networkID.equals(existing.networkID);
                    if (!exists) {
                        Store.Invite inv = new Store.Invite();
                        inv.email = email;
                        inv.networkID = acct.networkID;
                        inv.invitedBy = acct.usernameHash;
                        inv.code = WireCrypto.hex(WireCrypto.random(4));
                        synchronized (store) {
                            store.invites.add(inv);
                        }
                        store.mail(email, "You are invited to join " + store.networks.get(acct.networkID).name + ". Invite code: " + inv.code);
                    }
                    JsonObject r = new JsonObject();
                    r.addProperty("email", email);
                    r.addProperty("success", !exists);
                    r.addProperty("alreadyExists", exists);
                    arr.add(r);
                }
                return sealed(in, arr);
            }
            case "joinNetwork.php":
            case "refuseNetwork.php": {
                String network = str(in.json, "network");
                if (name.equals("joinNetwork.php")) {
                    // Only a network the user is invited to.
                    boolean invited = acct.username != null && store.invitesFor(acct.username).stream().anyMatch(i -> i.networkID.equals(network));
                    if (network == null || !store.networks.containsKey(network) || !invited) return sealed(in, code(SelrofenAPICode.INVALID_INVITE_CODE));
                    acct.networkID = network;
                }
                synchronized (store) {
                    Iterator<Store.Invite> it = store.invites.iterator();
                    while (it.hasNext()) {
                        Store.Invite inv = it.next();
                        if (acct.username != null && inv.email.equalsIgnoreCase(acct.username)
                                && (name.equals("joinNetwork.php") || inv.networkID.equals(network))) it.remove();
                    }
                }
                for (Device d : acct.devices.values()) server.switchboard.notifyNetworkUpdate(d);
                break;
            }
            case "downloadMessage.php": {
                byte[] data = store.messages.get(str(in.json, "msgid"));
                return data == null ? Reply.code(SelrofenAPICode.MESSAGE_NOT_FOUND) : Reply.of(200, "application/octet-stream", data);
            }
            case "getGroupBackup.php":
                return acct.convoBackup == null ? Reply.code(SelrofenAPICode.MESSAGE_NOT_FOUND) : Reply.of(200, "application/octet-stream", acct.convoBackup);
            case "setGroupBackup.php":
                if (call.file == null) return Reply.code(SelrofenAPICode.VALIDATION_ERROR);
                acct.convoBackup = call.file;
                acct.convoBackupVersion = in.json.has("ver") ? in.json.get("ver").getAsLong() : acct.convoBackupVersion + 1;
                break;
            case "getContacts.php":
                return acct.contactBackup == null ? Reply.code(SelrofenAPICode.MESSAGE_NOT_FOUND) : Reply.of(200, "application/octet-stream", acct.contactBackup);
            case "setContacts.php":
                if (call.file == null) return Reply.code(SelrofenAPICode.VALIDATION_ERROR);
                acct.contactBackup = call.file;
                acct.contactBackupVersion = in.json.has("ver") ? in.json.get("ver").getAsLong() : acct.contactBackupVersion + 1;
                for (Device d : acct.devices.values()) if (d != me) server.switchboard.notifyContactBackup(d);
                return Reply.code(SelrofenAPICode.NO_ERROR);
            case "getXUsers.php": {
                // Each target's links are id hashes; an account matches by its user id hash or the external hash of its email.
                JsonArray arr = new JsonArray();
                JsonObject targets = in.json.has("targets") && in.json.get("targets").isJsonObject() ? in.json.getAsJsonObject("targets") : new JsonObject();
                for (Map.Entry<String, JsonElement> t : targets.entrySet()) {
                    for (Map.Entry<String, JsonElement> link : t.getValue().getAsJsonObject().entrySet()) {
                        Account a = store.accounts.get(link.getKey());
                        if (a == null) {
                            for (Account c : store.accounts.values()) {
                                if (c.username != null && WireCrypto.externalHash(c.username.toLowerCase()).equalsIgnoreCase(link.getKey())) a = c;
                            }
                        }
                        if (a == null) continue;
                        JsonObject r = new JsonObject();
                        r.addProperty("id", t.getKey());
                        r.addProperty("linkID", link.getKey());
                        r.addProperty("target_uname", a.usernameHash);
                        r.addProperty("username", a.username);
                        r.addProperty("target_first", a.firstName);
                        r.addProperty("target_last", a.lastName);
                        arr.add(r);
                    }
                }
                return sealed(in, arr);
            }
            case "/directory/search": {
                String term = str(in.json, "term") == null ? "" : str(in.json, "term").toLowerCase();
                JsonArray arr = new JsonArray();
                for (Account a : store.accounts.values()) {
                    if (a == acct || a.suspended) continue;
                    String full = (a.firstName + " " + a.lastName).trim();
                    if ((a.username != null && a.username.toLowerCase().contains(term)) || full.toLowerCase().contains(term)) {
                        arr.add(directoryUser(a, acct));
                    }
                }
                return sealed(in, arr);
            }
            case "/directory/index": {
                int page = in.json.has("page") ? in.json.get("page").getAsInt() : 0;
                int size = in.json.has("size") ? in.json.get("size").getAsInt() : 50;
                JsonArray all = new JsonArray();
                for (Account a : store.accounts.values()) {
                    if (a != acct && !a.suspended && a.networkID.equals(acct.networkID)) all.add(directoryUser(a, acct));
                }
                JsonArray matches = new JsonArray();
                for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) matches.add(all.get(i));
                o.addProperty("total_results", all.size());
                o.add("matches", matches);
                break;
            }
            case "/switchboard/message/send": {
                byte[] payload = decode(str(in.json, "payload"));
                if (payload == null) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
                if (!server.switchboard.sendFromRest(me, payload)) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
                break;
            }
            case "pushNewDevice.php": {
                // The payloads go to the new device waiting on /push-device (PushDevice).
                if (!server.pushDevice.push(acct, decode(str(in.json, "devicePayload")), decode(str(in.json, "messagePayload")))) {
                    return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
                }
                break;
            }
            case "/api/v1/user/rooms": {
                // The rooms whose centralized state names the user as a member: one page of stubs.
                JsonArray rooms = new JsonArray();
                for (Map.Entry<String, Store.RoomState> r : store.rooms.entrySet()) {
                    if (!r.getValue().members.contains(acct.usernameHash)) continue;
                    JsonObject stub = new JsonObject();
                    stub.addProperty("vgroupId", r.getKey());
                    stub.addProperty("generation", r.getValue().generation);
                    rooms.add(stub);
                }
                o.add("data", rooms);
                o.add("nextPage", JsonNull.INSTANCE);
                break;
            }
            case "/api/call/start":
            case "initCall.php": {
                // A new call of the group: its event id, and the call host (the calling server, whose
                // rooms the native stand-in keeps) on this server's host name.
                String group = str(in.json, "groupId");
                if (group == null) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
                String eventId = UUID.randomUUID().toString();
                calls.put(group, eventId);
                String host = java.net.URI.create(call.baseUrl).getHost() + ":" + server.getPort();
                JsonObject state = new JsonObject();
                state.addProperty("eventId", eventId);
                state.addProperty("roomURI", host);
                state.addProperty("tcpPort", server.getPort());
                o.add("state", state);
                o.addProperty("isFederated", false);
                break;
            }
            case "/api/call/status":
            case "getCallStatus.php": {
                // The call each asked group has had, its newest one: active while its room on the calling server
                // (the native stand-in's CallRooms) has someone in it.
                JsonArray meetings = new JsonArray();
                JsonArray groups = in.json.has("groupIds") ? in.json.getAsJsonArray("groupIds") : new JsonArray();
                if (in.json.has("groupDomains")) {
                    for (JsonElement e : in.json.getAsJsonArray("groupDomains")) groups.add(e.getAsJsonObject().get("groupId"));
                }
                for (JsonElement e : groups) {
                    String eventId = calls.get(e.getAsString());
                    if (eventId == null) continue;
                    JsonObject m = new JsonObject();
                    m.addProperty("eventId", eventId);
                    m.addProperty("groupId", e.getAsString());
                    m.addProperty("active", com.selrofen.nativestub.CallRooms.running(eventId));
                    meetings.add(m);
                }
                o.add("meetings", meetings);
                break;
            }
            case "/api/v1/chime/register-profile":
                o.addProperty("handoffToken", server.chime.handoffToken(acct));
                break;
            case "/api/v1/translation/credentials":
                // Credentials for the machine translation service (its stand-in, Translate).
                o.add("data", server.translate.credentials(call.baseUrl));
                break;
            case "/api/v1/room/get": {
                // A room's centralized state, for its members: the state object itself (info and metadata in Base64).
                String vgroupId = str(in.json, "vgroupId");
                Store.RoomState room = vgroupId == null ? null : store.rooms.get(vgroupId);
                if (room == null || !room.members.contains(acct.usernameHash)) return sealed(in, code(404));
                room.served = true;
                o.addProperty("vgroupId", vgroupId);
                o.addProperty("generation", room.generation);
                o.addProperty("info", Base64.getEncoder().encodeToString(room.info));
                o.addProperty("metadata", Base64.getEncoder().encodeToString(room.metadata));
                break;
            }
            default:
                return Reply.of(404, "text/plain", null);
        }
        o.addProperty("apiCode", SelrofenAPICode.NO_ERROR);
        return sealed(in, o);
    }

    private JsonArray userInfo(JsonObject req, boolean v2) {
        boolean showSuspended = req.has("show_s") && req.get("show_s").getAsInt() == 1;
        JsonArray users = new JsonArray();
        JsonArray targets = req.has("targets") ? req.getAsJsonArray("targets") : new JsonArray();
        for (JsonElement e : targets) {
            JsonObject t = e.getAsJsonObject();
            String hash = str(t, "uname");
            Account a = store.accounts.get(hash);
            JsonObject u = new JsonObject();
            u.addProperty("uname", hash);
            if (a == null) {
                u.addProperty("ret_code", SelrofenAPICode.USER_NOT_FOUND);
            } else if (a.suspended) {
                u.addProperty("ret_code", SelrofenAPICode.TARGET_USER_SUSPENDED);
            } else {
                u.addProperty("ret_code", SelrofenAPICode.NO_ERROR);
                JsonArray devs = new JsonArray();
                for (Device d : a.devices.values()) {
                    if (d.suspended && !showSuspended) continue;
                    JsonObject dj = new JsonObject();
                    dj.addProperty("appid", d.appID);
                    dj.addProperty("devid2", d.deviceID);
                    dj.addProperty("pubkey", d.serverCommID);
                    dj.addProperty("pubkey2", d.signingKey);
                    dj.addProperty("usig", d.signature);
                    if (d.eccPublicKey != null) {
                        dj.addProperty("eccid", String.valueOf(d.eccID));
                        dj.addProperty("ecc", d.eccPublicKey);
                        dj.addProperty("eccsig", d.eccSignature);
                    }
                    devs.add(dj);
                }
                u.add("devices", devs);
                if (!(t.has("skey") && t.get("skey").getAsInt() == 0)) u.addProperty("skey", a.signingKey);
                u.addProperty("is_bot", a.bot ? 1 : 0);
                if (v2) u.addProperty("is_retention_bot", 0);
                JsonObject capabilities = new JsonObject();
                capabilities.addProperty("roomVersion", store.roomVersion());
                u.add("capabilities", capabilities);
            }
            users.add(u);
        }
        return users;
    }

    private JsonObject directoryUser(Account a, Account viewer) {
        JsonObject u = new JsonObject();
        u.addProperty("uname", a.usernameHash);
        u.addProperty("username", a.username);
        u.addProperty("full_name", (a.firstName + " " + a.lastName).trim());
        u.addProperty("in_network", a.networkID.equals(viewer.networkID));
        u.addProperty("is_bot", a.bot);
        u.addProperty("network_id", a.networkID);
        return u;
    }

    private boolean isAdmin(Account a) {
        Store.Network n = store.networks.get(a.networkID);
        return n != null && a.usernameHash.equals(n.adminUsernameHash);
    }

    private static void setProfileField(Account a, String f, String v) {
        switch (f) {
            case "first_name": a.firstName = v == null ? "" : v; break;
            case "middle_name": a.middleName = v; break;
            case "last_name": a.lastName = v == null ? "" : v; break;
            case "phone_number": a.phoneNumber = v; break;
            default: a.countryCode = v;
        }
    }

    // ---- provisioning, reset links, account takeover ----

    /** provisionUser.php: step 1 takes an invite code for its email; 6 mails a reset link; 7 tells whether it was followed. */
    private Reply provisionUser(Opened in, JsonObject o) {
        String email = str(in.json, "email");
        int step = in.json.has("step") ? in.json.get("step").getAsInt() : -1;
        Store.Transaction t = new Store.Transaction();
        t.email = email;
        t.step = step;
        if (step == 1) {
            Store.Invite inv = store.inviteByCode(str(in.json, "invite_code"));
            if (inv == null || email == null || !inv.email.equalsIgnoreCase(email)) return sealed(in, code(SelrofenAPICode.INVALID_INVITE_CODE));
            t.confirmed = true;
            o.addProperty("company_id", inv.networkID);
            if (store.passwordRules != null) o.addProperty("passwordRequirements", store.passwordRules);
        } else if (step == 6) {
            Account a = email == null ? null : store.accountsByEmail.get(email.toLowerCase());
            if (a == null) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
            store.mail(email, "To reset your password, open " + in.baseUrl + "/verify?t=" + t.id);
            o.addProperty("next_step", 7);
        } else if (step == 7) {
            // Without a transaction id the reset last mailed to the email is meant.
            String id = str(in.json, "transaction_id");
            t = null;
            for (Store.Transaction r : store.transactions.values()) {
                if (r.step == 6 && r.email.equalsIgnoreCase(String.valueOf(email)) && (id == null || id.isEmpty() || r.id.equals(id))
                        && (t == null || r.time > t.time)) t = r;
            }
            if (t == null) return sealed(in, code(SelrofenAPICode.USER_NOT_FOUND));
            if (!t.confirmed) return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR)); // the link was not followed yet
        } else {
            return sealed(in, code(SelrofenAPICode.VALIDATION_ERROR));
        }
        store.transactions.put(t.id, t);
        o.addProperty("transaction_id", t.id);
        o.addProperty("apiCode", SelrofenAPICode.NO_ERROR);
        return sealed(in, o);
    }

    /** The link of a reset mail, followed: its transaction is confirmed. */
    private Reply followLink(Call call) {
        String id = call.query == null ? "" : call.query.replaceFirst("^t=", "");
        Store.Transaction t = store.transactions.get(id);
        if (t == null) return Reply.of(404, "text/plain", null);
        t.confirmed = true;
        return Reply.of(200, "text/plain", "Confirmed".getBytes(StandardCharsets.UTF_8));
    }

    /** The confirmed transaction [id] of this email (a followed link, a taken invite or a sign-on), or null. */
    Store.Transaction confirmed(String id, String email) {
        Store.Transaction t = id == null ? null : store.transactions.get(id);
        return t != null && t.confirmed && email != null && email.equalsIgnoreCase(t.email) ? t : null;
    }

    /** Whether the request carries a followed reset link of this account's email. */
    private boolean isReset(JsonObject req, Account a) {
        Store.Transaction t = store.transactions.get(String.valueOf(str(req, "transaction_id")));
        return t != null && t.step == 6 && t.confirmed && a.username != null && a.username.equalsIgnoreCase(t.email);
    }

    /** Under the account-takeover policy a new device of an account with active devices needs the code sent for it. */
    private boolean needsAto(Account a, String code) {
        boolean active = a.devices.values().stream().anyMatch(d -> !d.suspended);
        return store.atoRequired && active && (a.atoCode == null || !a.atoCode.equals(code));
    }

    private static String newAtoCode() {
        return String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
    }

    private void sendAtoCode(Account a, boolean byMail) {
        if (byMail && a.username != null) {
            store.mail(a.username, "Your verification code: " + a.atoCode);
            return;
        }
        for (Device d : a.devices.values()) if (!d.suspended) server.switchboard.notifyAtoCode(d, a.atoCode);
    }

    // ---- files ----

    private Reply fileProxy(Call call) {
        String id = call.fields.get("appId");
        String secure = call.fields.get("encrypted");
        if (id == null && call.body != null) {
            JsonObject b = parseObject(new String(call.body, StandardCharsets.UTF_8));
            if (b != null) {
                id = str(b, "appId");
                secure = str(b, "encrypted");
            }
        }
        Device d = store.device(id);
        if (d == null || secure == null) return Reply.of(401, "text/plain", null);
        byte[][] opened = WireCrypto.open(d.keys(), secure);
        if (opened == null) return Reply.of(401, "text/plain", null);
        if (d.suspended || d.account.suspended) return Reply.of(403, "text/plain", null);
        JsonObject req = parseObject(new String(opened[1], StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        if (call.path.equals("/fileproxy/upload")) {
            if (call.file == null) return Reply.of(400, "text/plain", null);
            // The network's admin turned files off: no upload is taken (the app knows the setting as its login gave it).
            if (store.turnedOff("filesEnabled")) return Reply.of(403, "text/plain", null);
            String guid = UUID.randomUUID().toString();
            store.files.put(guid, call.file);
            o.addProperty("guid", guid);
            o.addProperty("domain", call.baseUrl);
        } else if (call.path.equals("/fileproxy/download")) {
            String guid = req == null ? null : str(req, "fileId");
            if (guid == null || !store.files.containsKey(guid)) return Reply.of(404, "text/plain", null);
            o.addProperty("url", call.baseUrl + "/files/" + guid);
        } else {
            return Reply.of(404, "text/plain", null);
        }
        return Reply.of(200, "application/octet-stream", WireCrypto.encrypt(opened[0], bytes(o)));
    }

    // ---- helpers ----

    private static Reply sealed(Opened in, JsonElement body) {
        return Reply.of(200, "application/octet-stream", WireCrypto.encrypt(in.key, bytes(body)));
    }

    private static JsonObject code(int apiCode) {
        JsonObject o = new JsonObject();
        o.addProperty("apiCode", apiCode);
        return o;
    }

    private static byte[] bytes(JsonElement e) {
        return e.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] decode(String base64) {
        if (base64 == null) return null;
        try {
            return Base64.getDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject parseObject(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
