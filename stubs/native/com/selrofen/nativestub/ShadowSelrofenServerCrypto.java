/*
 * Stand-in for the native server request encryption behind com.lanbetro.selrofen.SelrofenServerCrypto
 * (a Robolectric shadow). It agrees with the server stand-in (stubs/server WireCrypto):
 *   Registration: jsonID = hex of 16 random bytes; key = HKDF-SHA512(salt = UTF-8 jsonID,
 *     ikm = UTF-8 "SelrofenStubServerRegistration", info = "SelrofenRegistration", 32 bytes) as an
 *     AES-256-GCM CipherKey; jsonSecure = Base64 of the CipherResult of the JSON under it; the
 *     decryption key handed back is the lowercase hex of the serialized CipherKey, and the answer
 *     (raw CipherResult bytes) is opened with it.
 * The 117 migration has no job path here and gives null.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenRegistrationJson;
import com.lanbetro.selrofen.SelrofenServerCrypto;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;

import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenServerCrypto.class)
public class ShadowSelrofenServerCrypto {
    static final String REGISTRATION_SECRET = "SelrofenStubServerRegistration";

    static NCipherKey registrationKey(String jsonID) {
        return new NCipherKey(Crypto.AES_GCM, Crypto.hkdf(Wire.utf8(jsonID), Wire.utf8(REGISTRATION_SECRET), Wire.utf8("SelrofenRegistration"), 32));
    }

    private static byte[] seal(NCipherKey key, byte[] plain) {
        if (key == null || plain == null) return null;
        NCipherResult r = Crypto.encrypt(key, plain, null, null);
        return r == null ? null : r.serialize();
    }

    private static byte[] open(NCipherKey key, byte[] sealed) {
        return key == null || sealed == null ? null : Crypto.decrypt(key, NCipherResult.parse(sealed), null);
    }

    /** A session request's JSON as the server opens it: Base64 of its seal under the session key. */
    static String sealSession(String json) {
        byte[] k = ShadowSelrofenSession.sessionKey;
        byte[] sealed = k == null || json == null ? null : seal(NCipherKey.parse(k), Wire.utf8(json));
        return sealed == null ? null : Base64.getEncoder().encodeToString(sealed);
    }

    @Implementation
    protected static SelrofenRegistrationJson encryptServerRegistration(String inString) {
        if (inString == null) return null;
        String jsonID = Wire.hex(Crypto.random(16));
        NCipherKey key = registrationKey(jsonID);
        byte[] sealed = seal(key, Wire.utf8(inString));
        if (sealed == null) return null;
        return new SelrofenRegistrationJson(Base64.getEncoder().encodeToString(sealed), inString, jsonID, Wire.hex(key.serialize()));
    }

    /** inString is the decryption key (hex), key the raw answer; the callers pass them so. */
    @Implementation
    protected static String decryptServerRegistration(String inString, byte[] key) {
        NCipherKey k;
        try {
            k = inString == null ? null : NCipherKey.parse(Wire.unhex(inString));
        } catch (RuntimeException e) {
            return null;
        }
        return Wire.str(open(k, key));
    }
}
