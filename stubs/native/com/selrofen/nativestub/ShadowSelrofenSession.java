/*
 * Stand-in for the native session code behind com.lanbetro.selrofen.SelrofenSession (a Robolectric
 * shadow of its natives). It keeps the one active session: the crypto context (see Model), the
 * account, the device id and the session key. Status values: 1 = success, -1 = no active session
 * or bad input, -2 = wrong password or keys that do not open the account.
 * Layouts (record = Wire.record; seal = AES-256-GCM CipherResult, see Crypto):
 *   Cached keys (attemptLoginCachedKeys, getDBKeyFromCachedKeys) = StorageKeys (Model).
 *   Password-protected storage keys (exportStorageKeys, attemptLogin, getDBKey, sessionUnlock) =
 *     record("PSK1", salt (16 bytes), seal(PBKDF2-HmacSHA512(password, salt, 10000, 32 bytes), StorageKeys)).
 *   Database key = lowercase hex of the local storage CipherKey's serialized bytes.
 *   Legacy key/password cache: keyToCacheData = 32 random bytes; encLocalData =
 *     seal(HKDF-SHA512(salt = deviceID, ikm = keyToCacheData, info = "cache", 32), StorageKeys or UTF-8 password).
 *   Session key = the account's server refresh key (a serialized AES-256-GCM CipherKey, handed to
 *     the server at registration), so the server can open what cipherSessionData seals.
 *   User data (activeSessionEncode/DecodeUserData) = seal under the local key; user backup under
 *     the remote (account-wide) key. User numbers = seal of the 8-byte big-endian number; a blob that
 *     does not open decodes to the value passed as offset (the callers' default).
 *   Server login (doLogin.php, see stubs/server WireCrypto): the login string is Base64 of a seal
 *     under the session key of the JSON {devid, username, app_id, push_token, every_session_install,
 *     provision_mode, sso_access_token, sso_refresh_token, sso_id_token}; the answer is the raw seal
 *     under the same key of the JSON {status, switchboardToken, serverTime (seconds), DoLoginResponse
 *     fields, permissions (JSON text), network (the account's network id), net_invite_pending}. processLoginResult gives a receipt with the status as its API code, or
 *     DECRYPTION_ERROR (17) when the answer does not open, VALIDATION_ERROR (9) when it is no JSON
 *     or carries no status. Every receipt field comes from the answer (0, null or empty when it is
 *     absent): serverTime, sync, suspended, num_keys, privacy_ts, errMsg, msgid_delete (array),
 *     maxscan, backup_ts, update_available, update_required, pw_change, user_signing_key_ts,
 *     switchboardServer, switchboardToken, s3 {api_key, secret, url, bucket}, net_invite_pending,
 *     ttl, autoshred, network, vinfo (Base64), permissions, dir_ts, env_ts, directory_endpoint,
 *     sso_migrated, idp_ts, sso_user_config, idp, needs_verification, network_config_ts. The
 *     answer's salt and passwordKeyRecoveryData (the account's password data) are kept for the
 *     password change (ShadowSelrofenPasswordChanger).
 * The account is read as the registration stored it: username, app id (hex text), device private
 * key and user signing private key, each sealed under the local storage key; root storage keys as
 * RootKeys.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenAccount;
import com.lanbetro.selrofen.SelrofenPasswordCache;
import com.lanbetro.selrofen.SelrofenSession;
import com.lanbetro.selrofen.SelrofenStatus;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;
import com.selrofen.nativestub.Crypto.NECKey;
import com.selrofen.nativestub.Model.NChain;
import com.selrofen.nativestub.Model.NContext;
import com.selrofen.nativestub.Model.NDeviceInfo;
import com.selrofen.nativestub.Model.NIdentity;
import com.selrofen.nativestub.Model.NRootKeys;
import com.selrofen.nativestub.Model.NStorageKeys;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenLoginEnvInfo;
import com.lanbetro.selrofen.SelrofenLoginReceipt;
import com.lanbetro.selrofen.SelrofenS3AccessInfo;

import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(SelrofenSession.class)
public class ShadowSelrofenSession {
    public static final int OK = 1, NO_SESSION = -1, BAD_CREDENTIALS = -2;

    /** The active session of the stand-in. */
    static NContext context;
    static String deviceID;
    static byte[] sessionKey;
    static String correlationID;
    /** The account's password salt and password recovery data, as the last login answer gave them. */
    static String passwordSalt, passwordRecovery;

    @Resetter
    public static void reset() {
        context = null;
        deviceID = null;
        sessionKey = null;
        correlationID = null;
        passwordSalt = null;
        passwordRecovery = null;
    }

    // ---- helpers shared with the other shadows ----

    static NContext active() { return context; }

    static byte[] protect(String password, NStorageKeys keys) {
        byte[] salt = Crypto.random(16);
        return Wire.record(Wire.utf8("PSK1"), salt, Crypto.seal(Crypto.pbkdf2(password, salt, 32), keys.serialize()));
    }

    static NStorageKeys unprotect(String password, byte[] blob) {
        byte[][] f = Wire.fields(blob);
        if (password == null || f == null || f.length != 3 || !"PSK1".equals(Wire.str(f[0])) || f[1] == null) return null;
        return NStorageKeys.parse(Crypto.open(Crypto.pbkdf2(password, f[1], 32), f[2]));
    }

    static String dbKey(NStorageKeys keys) { return keys == null ? null : Wire.hex(keys.local.serialize()); }

    private static byte[] cacheKey(String devId, byte[] keyToCache) {
        return Crypto.hkdf(Wire.utf8(devId), keyToCache, Wire.utf8("cache"), 32);
    }

    private static byte[] openLocal(NStorageKeys keys, byte[] sealed) {
        return sealed == null ? null : Crypto.decrypt(keys.local, NCipherResult.parse(sealed), null);
    }

    private static int login(SelrofenAccount account, String devId, byte[] devSalt, NStorageKeys keys) {
        if (account == null || keys == null) return BAD_CREDENTIALS;
        String username = Wire.str(openLocal(keys, account.getUserNameSecure()));
        String appIdHex = Wire.str(openLocal(keys, account.getAppIDSecure()));
        NECKey nodeKey = Crypto.importKey(openLocal(keys, account.getEPrivateKeySecure()), true);
        NECKey rootKey = Crypto.importKey(openLocal(keys, account.getUserSigningKey()), true);
        if (username == null || appIdHex == null || nodeKey == null || rootKey == null || nodeKey.pub == null || rootKey.pub == null) {
            return BAD_CREDENTIALS;
        }
        NRootKeys rootKeys = NRootKeys.parse(account.getRootStorageKeys());
        if (rootKeys == null) rootKeys = new NRootKeys(rootKey, keys.remote);
        NIdentity root = new NIdentity(Model.IDENTITY_ROOT, Crypto.sha256(Wire.utf8(username)), rootKey, null);
        NIdentity node = Model.signedNode(root, Wire.unhex(appIdHex), nodeKey);
        NDeviceInfo dev = NDeviceInfo.of(devSalt == null ? new byte[0] : devSalt, Wire.utf8(devId == null ? "" : devId));
        context = new NContext(username, new NChain(root, node), dev, keys, rootKeys);
        deviceID = devId;
        NCipherKey refresh = NCipherKey.parse(account.getServerRefreshKey());
        sessionKey = refresh != null ? refresh.serialize()
                : new NCipherKey(Crypto.AES_GCM, Crypto.hkdf(null, keys.remote.key, Wire.utf8("session"), 32)).serialize();
        return OK;
    }

    private static boolean ready(SelrofenStatus status) {
        if (context != null) return true;
        if (status != null) status.updateValue(NO_SESSION);
        return false;
    }

    // ---- login, unlock, logout ----

    @Implementation
    protected static SelrofenStatus attemptLogin(SelrofenAccount account, String password, String databaseKey, String deviceId,
                                                 byte[] deviceSalt, byte[] storageKeys, long version) {
        NStorageKeys keys = unprotect(password, storageKeys);
        if (keys == null || (databaseKey != null && !databaseKey.equals(dbKey(keys)))) {
            return new SelrofenStatus(BAD_CREDENTIALS);
        }
        return new SelrofenStatus(login(account, deviceId, deviceSalt, keys));
    }

    @Implementation
    protected static SelrofenStatus attemptLoginCachedKeys(SelrofenAccount account, String deviceId, byte[] deviceSalt,
                                                           byte[] cachedKeys, long version) {
        return new SelrofenStatus(login(account, deviceId, deviceSalt, NStorageKeys.parse(cachedKeys)));
    }

    /** The password must open the given password-protected storage keys of this session. */
    @Implementation
    protected static SelrofenStatus sessionUnlock(String password, byte[] cachePass) {
        if (context == null) return new SelrofenStatus(NO_SESSION);
        NStorageKeys keys = unprotect(password, cachePass);
        boolean ok = keys != null && java.util.Arrays.equals(keys.local.serialize(), context.storage.local.serialize());
        return new SelrofenStatus(ok ? OK : BAD_CREDENTIALS);
    }

    @Implementation
    protected static void logoutActiveSession() { reset(); }

    @Implementation
    protected static byte[] getSessionKey() { return sessionKey == null ? null : sessionKey.clone(); }

    @Implementation
    protected static long getContextPtr() { return Handles.put(context); }

    @Implementation
    protected static boolean setCorrelationID(String id) {
        correlationID = id;
        return true;
    }

    @Implementation
    protected static String activeSessionGetUsername(SelrofenStatus status) { return ready(status) ? context.username : null; }

    @Implementation
    protected static String activeSessionGetAppID(SelrofenStatus status) { return ready(status) ? Wire.hex(context.chain.node.id) : null; }

    @Implementation
    protected static byte[] exportStorageKeys(String password) { return context == null || password == null ? null : protect(password, context.storage); }

    // ---- key and password caches ----

    @Implementation
    protected static SelrofenPasswordCache activeSessionCacheKeys(SelrofenStatus status) {
        if (!ready(status) || deviceID == null) return null;
        byte[] k = Crypto.random(32);
        return new SelrofenPasswordCache(Crypto.seal(cacheKey(deviceID, k), context.storage.serialize()), k);
    }

    @Implementation
    protected static byte[] recoverCachedKeys(String deviceId, byte[] cacheKeys, byte[] cachePass, SelrofenStatus status) {
        byte[] keys = deviceId == null || cacheKeys == null ? null : Crypto.open(cacheKey(deviceId, cacheKeys), cachePass);
        if (keys == null && status != null) status.updateValue(BAD_CREDENTIALS);
        return keys;
    }

    @Implementation
    protected static String recoverCachedPassword(String deviceId, byte[] cacheKeys, byte[] cachePass, SelrofenStatus status) {
        return Wire.str(recoverCachedKeys(deviceId, cacheKeys, cachePass, status));
    }

    // ---- user data sealed with the session's storage keys ----

    private static byte[] seal(NCipherKey key, byte[] data, SelrofenStatus status) {
        if (!ready(status) || data == null) return null;
        NCipherResult r = Crypto.encrypt(key, data, null, null);
        return r == null ? null : r.serialize();
    }

    private static byte[] open(NCipherKey key, byte[] data, SelrofenStatus status) {
        if (!ready(status)) return null;
        byte[] out = data == null ? null : Crypto.decrypt(key, NCipherResult.parse(data), null);
        if (out == null && status != null) status.updateValue(BAD_CREDENTIALS);
        return out;
    }

    @Implementation
    protected static byte[] activeSessionEncodeUserData(byte[] inData, SelrofenStatus status) {
        return context == null ? seal(null, null, status) : seal(context.storage.local, inData, status);
    }

    @Implementation
    protected static byte[] activeSessionDecodeUserData(byte[] inData, SelrofenStatus status) {
        return context == null ? open(null, null, status) : open(context.storage.local, inData, status);
    }

    @Implementation
    protected static String activeSessionDecodeUserString(byte[] inData, SelrofenStatus status) {
        return Wire.str(activeSessionDecodeUserData(inData, status));
    }

    @Implementation
    protected static byte[] activeSessionEncodeUserBackup(byte[] inData) {
        return context == null ? null : seal(context.storage.remote, inData, null);
    }

    // ---- user numbers ----

    @Implementation
    protected static byte[] activeSessionEncodeUserNumber(long inData, SelrofenStatus status) {
        return context == null ? seal(null, null, status) : seal(context.storage.local, Wire.num(inData), status);
    }

    @Implementation
    protected static long activeSessionDecodeUserNumber(byte[] inData, long offset, SelrofenStatus status) {
        if (context == null || inData == null) {
            if (context == null && status != null) status.updateValue(NO_SESSION);
            return offset;
        }
        byte[] plain = Crypto.decrypt(context.storage.local, NCipherResult.parse(inData), null);
        if (plain == null || plain.length != 8) {
            if (status != null) status.updateValue(BAD_CREDENTIALS);
            return offset;
        }
        return Wire.num(plain);
    }

    // ---- server login ----

    @Implementation
    protected static String activeSessionLoginString(SelrofenStatus status, String ctrStr, boolean everySessionInstall, boolean provisionMode,
                                                     String loginJSONA1, String loginJSONA2, String loginJSONA3) {
        if (!ready(status) || sessionKey == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("devid", deviceID == null ? "" : deviceID);
        o.addProperty("username", context.username);
        o.addProperty("app_id", Wire.hex(context.chain.node.id));
        o.addProperty("push_token", ctrStr);
        o.addProperty("every_session_install", everySessionInstall ? 1 : 0);
        o.addProperty("provision_mode", provisionMode ? 1 : 0);
        if (loginJSONA1 != null) o.addProperty("sso_access_token", loginJSONA1);
        if (loginJSONA2 != null) o.addProperty("sso_refresh_token", loginJSONA2);
        if (loginJSONA3 != null) o.addProperty("sso_id_token", loginJSONA3);
        NCipherResult r = Crypto.encrypt(NCipherKey.parse(sessionKey), Wire.utf8(o.toString()), null, null);
        if (r == null) {
            if (status != null) status.updateValue(NO_SESSION);
            return null;
        }
        return Base64.getEncoder().encodeToString(r.serialize());
    }

    @Implementation
    protected static SelrofenLoginReceipt activeSessionProcessLoginResult(byte[] json) {
        byte[] plain = sessionKey == null || json == null ? null : Crypto.decrypt(NCipherKey.parse(sessionKey), NCipherResult.parse(json), null);
        if (plain == null) return receipt(SelrofenAPICode.DECRYPTION_ERROR, null);
        JsonObject o;
        try {
            o = JsonParser.parseString(Wire.str(plain)).getAsJsonObject();
        } catch (RuntimeException e) {
            return receipt(SelrofenAPICode.VALIDATION_ERROR, null);
        }
        passwordSalt = text(o, "salt");
        passwordRecovery = text(o, "passwordKeyRecoveryData");
        int code = o.has("status") ? o.get("status").getAsInt() : o.has("apiCode") ? o.get("apiCode").getAsInt() : SelrofenAPICode.VALIDATION_ERROR;
        return receipt(code, o);
    }

    private static long num(JsonObject o, String name, long def) {
        return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsLong() : def;
    }

    private static String text(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private static SelrofenLoginReceipt receipt(int code, JsonObject o) {
        JsonObject s3 = o != null && o.has("s3") && o.get("s3").isJsonObject() ? o.getAsJsonObject("s3") : null;
        String[] delete = new String[0];
        if (o != null && o.has("msgid_delete") && o.get("msgid_delete").isJsonArray()) {
            com.google.gson.JsonArray ids = o.getAsJsonArray("msgid_delete");
            delete = new String[ids.size()];
            for (int i = 0; i < delete.length; i++) delete[i] = ids.get(i).getAsString();
        }
        String vInfo = text(o, "vinfo");
        return new SelrofenLoginReceipt(num(o, "serverTime", 0), num(o, "sync", 0) == 1,
                num(o, "suspended", 0) == 1, (int) num(o, "num_keys", 0), num(o, "privacy_ts", 0), text(o, "errMsg"), delete,
                (int) num(o, "maxscan", 0), num(o, "backup_ts", 0), (int) num(o, "update_available", 0), (int) num(o, "update_required", 0),
                (int) num(o, "pw_change", 0), num(o, "user_signing_key_ts", 0),
                text(o, "switchboardServer"), text(o, "switchboardToken"),
                s3 == null ? null : new SelrofenS3AccessInfo(text(s3, "api_key"), text(s3, "secret"), text(s3, "url"), text(s3, "bucket")),
                (int) num(o, "net_invite_pending", 0),
                new SelrofenLoginEnvInfo((int) num(o, "ttl", 0), (int) num(o, "autoshred", 0), text(o, "network")),
                vInfo == null ? null : Base64.getDecoder().decode(vInfo), text(o, "permissions"),
                new SelrofenAPICode(code), num(o, "dir_ts", 0), num(o, "env_ts", 0), text(o, "directory_endpoint"), text(o, "sso_migrated"),
                num(o, "idp_ts", 0), text(o, "sso_user_config"), text(o, "idp"), num(o, "needs_verification", 0),
                num(o, "network_config_ts", 0), 0, 0);
    }
}
