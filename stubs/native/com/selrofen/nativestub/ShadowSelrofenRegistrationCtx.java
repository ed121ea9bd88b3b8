/*
 * Stand-in for the native registration code behind com.lanbetro.selrofen.SelrofenRegistrationCtx
 * (a Robolectric shadow of its natives): the one open registration (older flow) and user
 * provisioning. Status values as in ShadowSelrofenSession (1 = success, -1 = no open registration
 * or bad input, -2 = the password does not open the account's recovery data).
 *   User id hash = lowercase hex of SHA-256 of the UTF-8 lowercased username (as
 *     ShadowSelrofenHashHelper and the server's "selrofenHash"); DevId1 = the device's server
 *     communication id, Model.NDeviceInfo.of(device salt, UTF-8 device uuid).srvCommId.
 *   Requests (check, salt check, register, provision) are JSON sealed as the registration requests
 *     of ShadowSelrofenServerCrypto (jsonID, key from the server secret); each answer is opened
 *     with the key of the last request and read as JSON: "apiCode" (or "status") is the API code,
 *     "attempts_remaining" the attempts left (-1, unknown, when it has none); an answer that does
 *     not open gives DECRYPTION_ERROR (17), one that is no JSON VALIDATION_ERROR (9).
 *   Password salt = KDFMeta buffer record(algo id 3 = PBKDF2 (1 byte), 32 random bytes, empty info).
 *     Password recovery data = CipherResult of RootKeys under PBKDF2-HmacSHA512(password, salt of
 *     that buffer, 32 bytes), as Context.fromPasswordRecovery opens it. Authenticator = the key the
 *     callers derive for the server (RegistrationService.generateServerAuthKey): PBKDF2 of password
 *     bytes || user id hash bytes, salted with HMAC-SHA256(user id hash bytes, salt).
 *   Commit: the user's root keys come from the salt check answer ("salt" + "passwordKeyRecoveryData",
 *     Base64) opened with the password, or are new for a new user or a re-key (asked for, or allowed by
 *     the check answer's "rekey": 1); then a new device
 *     (Model.newDevice). The payload is {user: {product, username, selrofenHash, pubSigningKey,
 *     recoveryData, passwordAuth: {passAuthenticator, passwordKeyRecoveryData}, salt},
 *     initialDevice: {srvCommID, msgProtoID, appID (hex), pubSigningKey, signature, refreshKey,
 *     initialFallbackKey {eccid 100000, eccpub, eccsig}, privateDescription, descriptionIdentifier,
 *     platform 1, type}, ato_code, transaction_id, challenge} (Base64 binary), as createAccount.
 *   The account, key pair and storage keys are what ShadowSelrofenSession logs in with: fields sealed
 *     under the local storage key, the refresh key serialized, storage keys protected by the password.
 */
package com.selrofen.nativestub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenAccount;
import com.lanbetro.selrofen.SelrofenEnterpriseRegistrationParams;
import com.lanbetro.selrofen.SelrofenKeyPair;
import com.lanbetro.selrofen.SelrofenRegistrationCtx;
import com.lanbetro.selrofen.SelrofenRegistrationJson;
import com.lanbetro.selrofen.SelrofenRegistrationReceipt;
import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenUserProvisionOnPremParams;
import com.lanbetro.selrofen.SelrofenUserProvisionParams;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;
import com.selrofen.nativestub.Model.NContextGen;
import com.selrofen.nativestub.Model.NEphemeral;
import com.selrofen.nativestub.Model.NRootKeys;

import java.math.BigInteger;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(SelrofenRegistrationCtx.class)
public class ShadowSelrofenRegistrationCtx {
    /** The open registration; null when none is open. */
    static final class Reg {
        String uuid, username, password, devType, devTag, atoCode, transactionId, challenge;
        byte[] salt;
        boolean newUser, sync, rekey;
        int offlineAttempts, attemptsRemaining = -1;
        JsonObject saltAnswer;
        NContextGen gen;
        byte[] storageKeys;
    }

    static Reg reg;
    static NCipherKey requestKey;
    static String responseJson;

    @Resetter
    public static void reset() {
        reg = null;
        requestKey = null;
        responseJson = null;
    }

    static String userIdHash(String username) { return Wire.hex(Crypto.sha256(Wire.utf8(username))); }

    static byte[] kdfBuffer() { return Wire.record(new byte[]{Model.KDF_PBKDF2_SHA512}, Crypto.random(32), new byte[0]); }

    static byte[] passwordRecovery(String password, byte[] kdfBuffer, NRootKeys keys) {
        byte[][] f = Wire.fields(kdfBuffer);
        return f == null || f.length != 3 ? null : Crypto.seal(Crypto.pbkdf2(password, f[1], 32), keys.serialize());
    }

    static NRootKeys openPasswordRecovery(String password, byte[] kdfBuffer, byte[] data) {
        byte[][] f = Wire.fields(kdfBuffer);
        return f == null || f.length != 3 || password == null ? null : NRootKeys.parse(Crypto.open(Crypto.pbkdf2(password, f[1], 32), data));
    }

    static byte[] authenticator(String password, String userIdHash, byte[] kdfBuffer) {
        byte[][] f = Wire.fields(kdfBuffer);
        if (f == null || f.length != 3 || password == null) return null;
        byte[] hash = Wire.unhex(userIdHash);
        Model.NKDFMeta meta = new Model.NKDFMeta(Model.kdfAlgo(f[0][0]), Crypto.hmac("HmacSHA256", hash, f[1]), f[2]);
        return meta.derive(Wire.concat(Wire.utf8(password), hash), 32);
    }

    static String b64(byte[] b) { return b == null ? null : Base64.getEncoder().encodeToString(b); }

    static byte[] unb64(JsonObject o, String name) {
        try {
            return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? Base64.getDecoder().decode(o.get(name).getAsString()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Seals a request as the registration requests are sealed, keeping its key for the answer. */
    static SelrofenRegistrationJson request(JsonObject o) {
        SelrofenRegistrationJson json = ShadowSelrofenServerCrypto.encryptServerRegistration(o.toString());
        requestKey = json == null ? null : NCipherKey.parse(Wire.unhex(json.key));
        return json;
    }

    /** Opens an answer to the last request; fills code with its API code. */
    static JsonObject answer(byte[] data, SelrofenAPICode code) {
        byte[] plain = requestKey == null || data == null ? null : Crypto.decrypt(requestKey, NCipherResult.parse(data), null);
        if (plain == null) {
            code.updateValue(SelrofenAPICode.DECRYPTION_ERROR);
            return null;
        }
        try {
            JsonObject o = JsonParser.parseString(Wire.str(plain)).getAsJsonObject();
            responseJson = o.toString();
            code.updateValue(o.has("apiCode") ? o.get("apiCode").getAsInt() : o.has("status") ? o.get("status").getAsInt() : SelrofenAPICode.NO_ERROR);
            if (reg != null) reg.attemptsRemaining = o.has("attempts_remaining") ? o.get("attempts_remaining").getAsInt() : -1;
            return o;
        } catch (RuntimeException e) {
            code.updateValue(SelrofenAPICode.VALIDATION_ERROR);
            return null;
        }
    }

    private static boolean ready(SelrofenStatus status) {
        boolean ok = reg != null && reg.username != null && !reg.username.isEmpty();
        if (!ok && status != null) status.updateValue(ShadowSelrofenSession.NO_SESSION);
        return ok;
    }

    private static Model.NDeviceInfo devInfo(Reg r) {
        return Model.NDeviceInfo.of(r.salt == null ? new byte[0] : r.salt, Wire.utf8(r.uuid == null ? "" : r.uuid));
    }

    private static byte[] devId1(Reg r) { return devInfo(r).srvCommId; }

    private static JsonObject base(Reg r) {
        JsonObject o = new JsonObject();
        o.addProperty("selrofenHash", userIdHash(r.username));
        o.addProperty("devid1", Wire.hex(devId1(r)));
        return o;
    }

    // ---- the open registration ----

    @Implementation
    protected static String selrofenGetRegistrationUserIDHash() { return reg == null || reg.username == null ? null : userIdHash(reg.username); }

    @Implementation
    protected static byte[] selrofenGetRegistrationDevId1() { return reg == null ? null : devId1(reg); }

    @Implementation
    protected static void closeRegistration() { reset(); }

    @Implementation
    protected static SelrofenStatus initEnterpriseRegistration(String username, boolean getTransientInviteCode, byte[] userData, boolean noTelStore,
                                                               boolean inbandCheck, SelrofenEnterpriseRegistrationParams regParams) {
        Reg r = new Reg();
        r.uuid = username;
        r.newUser = getTransientInviteCode;
        r.salt = userData == null ? null : userData.clone();
        r.sync = noTelStore;
        r.rekey = inbandCheck;
        if (regParams != null) {
            r.username = regParams.getUsername();
            r.transactionId = regParams.getTransactionid();
            r.challenge = regParams.getChallenge();
        }
        reg = r;
        return new SelrofenStatus(username == null ? ShadowSelrofenSession.NO_SESSION : ShadowSelrofenSession.OK);
    }

    @Implementation
    protected static SelrofenStatus updateRegistration(String username, String password, String devType, String devTag, String atoCode, boolean store_dev_tag) {
        if (reg == null || username == null || username.isEmpty() || password == null) return new SelrofenStatus(ShadowSelrofenSession.NO_SESSION);
        reg.username = username;
        reg.password = password;
        reg.devType = devType;
        reg.devTag = devTag;
        reg.atoCode = atoCode;
        return new SelrofenStatus(ShadowSelrofenSession.OK);
    }

    @Implementation
    protected static SelrofenStatus setOfflineAttempts(int maxAttempts) {
        if (reg == null || maxAttempts < 0) return new SelrofenStatus(ShadowSelrofenSession.NO_SESSION);
        reg.offlineAttempts = maxAttempts;
        return new SelrofenStatus(ShadowSelrofenSession.OK);
    }

    @Implementation
    protected static int selrofenRegistrationGetAttemptsRemaining() {
        return reg == null ? 0 : reg.attemptsRemaining;
    }

    @Implementation
    protected static SelrofenRegistrationJson checkRegistrationGetSaltString(SelrofenStatus status) {
        if (!ready(status)) return null;
        JsonObject o = base(reg);
        o.addProperty("get_salt", 1);
        return request(o);
    }

    @Implementation
    protected static SelrofenAPICode selrofenRegistrationGetSaltProcessResult(byte[] saltResultJSON) {
        SelrofenAPICode code = new SelrofenAPICode();
        JsonObject o = answer(saltResultJSON, code);
        if (reg != null && !code.isError()) reg.saltAnswer = o;
        return code;
    }

    @Implementation
    protected static SelrofenRegistrationJson checkRegistrationString(SelrofenStatus status) {
        if (!ready(status)) return null;
        JsonObject o = base(reg);
        o.addProperty("username", reg.username);
        o.addProperty("new_user", reg.newUser ? 1 : 0);
        o.addProperty("sync", reg.sync ? 1 : 0);
        o.addProperty("rekey", reg.rekey ? 1 : 0);
        o.addProperty("ato_code", reg.atoCode == null ? "" : reg.atoCode);
        if (reg.transactionId != null) o.addProperty("transaction_id", reg.transactionId);
        if (reg.challenge != null) o.addProperty("challenge", reg.challenge);
        return request(o);
    }

    @Implementation
    protected static SelrofenAPICode selrofenRegistrationProcessResult(byte[] resultJson) {
        SelrofenAPICode code = new SelrofenAPICode();
        JsonObject o = answer(resultJson, code);
        // The server allows a re-key when the check carried a followed password reset link.
        if (reg != null && o != null && o.has("rekey")) reg.rekey = o.get("rekey").getAsInt() == 1;
        // An existing user's check answer carries the salt and password recovery data: the password must open it.
        byte[] kdf = unb64(o, "salt"), recovery = unb64(o, "passwordKeyRecoveryData");
        if (reg != null && !code.isError() && !reg.rekey && kdf != null && recovery != null
                && openPasswordRecovery(reg.password, kdf, recovery) == null) {
            code.updateValue(SelrofenAPICode.BAD_USERNAME_PASSWORD);
        }
        return code;
    }

    @Implementation
    protected static String selrofenRegistrationGetResponseJSON() { return responseJson; }

    @Implementation
    protected static SelrofenRegistrationReceipt commitRegistration(SelrofenStatus status) {
        if (!ready(status) || reg.password == null) return null;
        Reg r = reg;
        byte[] kdf = unb64(r.saltAnswer, "salt");
        NRootKeys rootKeys = openPasswordRecovery(r.password, kdf, unb64(r.saltAnswer, "passwordKeyRecoveryData"));
        if (rootKeys == null && (r.newUser || r.rekey)) rootKeys = new NRootKeys(Crypto.newEcKey(), NCipherKey.random(Crypto.AES_GCM));
        if (rootKeys == null) {
            if (status != null) status.updateValue(ShadowSelrofenSession.BAD_CREDENTIALS);
            return null;
        }
        if (kdf == null) kdf = kdfBuffer();
        NContextGen gen = Model.newDevice(r.username, rootKeys, devInfo(r));
        NCipherKey local = gen.ctx.storage.local, refresh = NCipherKey.random(Crypto.AES_GCM);
        NEphemeral eph = gen.ctx.ephemeral(BigInteger.valueOf(100000));
        String hash = userIdHash(r.username);

        JsonObject auth = new JsonObject();
        auth.addProperty("passAuthenticator", b64(authenticator(r.password, hash, kdf)));
        auth.addProperty("passwordKeyRecoveryData", b64(passwordRecovery(r.password, kdf, rootKeys)));
        JsonObject user = new JsonObject();
        user.addProperty("product", ShadowSelrofenJNIWrapper.productType);
        user.addProperty("username", r.username);
        user.addProperty("selrofenHash", hash);
        user.addProperty("pubSigningKey", b64(rootKeys.root.pubData()));
        user.addProperty("recoveryData", b64(gen.makeRecovery()));
        user.add("passwordAuth", auth);
        user.addProperty("salt", b64(kdf));
        JsonObject ecc = new JsonObject();
        ecc.addProperty("eccid", 100000);
        ecc.addProperty("eccpub", b64(eph.key.pubData()));
        ecc.addProperty("eccsig", b64(eph.sig.der));
        String descr = r.devTag == null ? "" : r.devTag;
        JsonObject dev = new JsonObject();
        dev.addProperty("srvCommID", Wire.hex(gen.ctx.dev.srvCommId));
        dev.addProperty("msgProtoID", Wire.hex(gen.ctx.dev.msgProtoId));
        dev.addProperty("appID", Wire.hex(gen.ctx.chain.node.id));
        dev.addProperty("pubSigningKey", b64(gen.ctx.chain.node.key.pubData()));
        dev.addProperty("signature", b64(gen.ctx.chain.node.sig.der));
        dev.addProperty("refreshKey", b64(refresh.serialize()));
        dev.add("initialFallbackKey", ecc);
        dev.addProperty("privateDescription", b64(Crypto.encrypt(gen.ctx.storage.remote, Wire.utf8(descr), null, null).serialize()));
        dev.addProperty("descriptionIdentifier", Wire.hex(Crypto.sha256(Wire.utf8("ext:"), Wire.utf8(descr))));
        dev.addProperty("platform", 1);
        dev.addProperty("type", r.devType);
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.add("initialDevice", dev);
        o.addProperty("ato_code", r.atoCode == null ? "" : r.atoCode);
        if (r.transactionId != null) o.addProperty("transaction_id", r.transactionId);
        if (r.challenge != null) o.addProperty("challenge", r.challenge);
        SelrofenRegistrationJson json = request(o);

        SelrofenAccount account = new SelrofenAccount(Crypto.encrypt(local, Wire.utf8(r.username), null, null).serialize(),
                Crypto.encrypt(local, Wire.utf8(Wire.hex(gen.ctx.chain.node.id)), null, null).serialize(), refresh.serialize(),
                Crypto.encrypt(local, gen.ctx.chain.node.key.priData(), null, null).serialize(), 100000 + Crypto.RANDOM.nextInt(900000),
                Crypto.encrypt(local, rootKeys.root.priData(), null, null).serialize(), null, rootKeys.serialize());
        SelrofenKeyPair pair = new SelrofenKeyPair(true, 100000L, Crypto.encrypt(local, eph.key.priData(), null, null).serialize(),
                Crypto.encrypt(local, eph.key.pubData(), null, null).serialize());
        r.gen = gen;
        r.storageKeys = ShadowSelrofenSession.protect(r.password, gen.ctx.storage);
        return new SelrofenRegistrationReceipt(account, pair, json);
    }

    @Implementation
    protected static byte[] selrofenRegistrationGetStorageKeys() { return reg == null || reg.storageKeys == null ? null : reg.storageKeys.clone(); }

    @Implementation
    protected static byte[] selrofenRegistrationGetRecoveryKey() { return reg == null || reg.gen == null ? null : reg.gen.recoveryKey.serialize(); }

    // ---- user provisioning ----

    @Implementation
    protected static SelrofenRegistrationJson provisionUserString(SelrofenUserProvisionParams params) {
        if (params == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("step", params.getStep());
        o.addProperty("invite_code", params.getICode());
        o.addProperty("email", params.getEmail());
        o.addProperty("cell", params.getCell());
        o.addProperty("cell_auth", params.getCellAuth());
        o.addProperty("transaction_id", params.getTransactionID());
        o.addProperty("verify_data", b64(params.getVerifyData()));
        return request(o);
    }

    @Implementation
    protected static SelrofenRegistrationJson provisionUserOnPremString(SelrofenUserProvisionOnPremParams params) {
        if (params == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("step", 0);
        o.addProperty("username", params.getUsername());
        o.addProperty("regtoken", params.getRegToken());
        return request(o);
    }

    @Implementation
    protected static String provisionUserProcessResult(byte[] serverResponse, SelrofenAPICode code, SelrofenStatus status) {
        SelrofenAPICode c = code == null ? new SelrofenAPICode() : code;
        JsonObject o = answer(serverResponse, c);
        if (status != null) status.updateValue(o == null ? ShadowSelrofenSession.NO_SESSION : ShadowSelrofenSession.OK);
        return o == null ? null : o.toString();
    }
}
