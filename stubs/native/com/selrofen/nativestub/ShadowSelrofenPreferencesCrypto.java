/*
 * Stand-in for the native preferences crypto behind com.lanbetro.selrofen.SelrofenPreferencesCrypto
 * (a Robolectric shadow). encrypt/decrypt: AES-256-GCM (serialized CipherResult, see Crypto) under
 * HKDF-SHA512(salt = device salt, ikm = UTF-8 device id, info = "prefs", 32 bytes).
 * sign/verify: HMAC-SHA256 under SHA-256 of the label "SelrofenPreferencesSign".
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenPreferencesCrypto;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;

import java.security.MessageDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenPreferencesCrypto.class)
public class ShadowSelrofenPreferencesCrypto {
    private static final byte[] SIGN_KEY = Crypto.sha256(Wire.utf8("SelrofenPreferencesSign"));

    private static NCipherKey key(String id, byte[] salt) {
        return new NCipherKey(Crypto.AES_GCM, Crypto.hkdf(salt, Wire.utf8(id == null ? "" : id), Wire.utf8("prefs"), 32));
    }

    @Implementation
    protected static byte[] encrypt(byte[] bytes, String id, byte[] salt) {
        if (bytes == null) return null;
        NCipherResult r = Crypto.encrypt(key(id, salt), bytes, null, null);
        return r == null ? null : r.serialize();
    }

    @Implementation
    protected static byte[] decrypt(byte[] encrypted, String id, byte[] salt) {
        return encrypted == null ? null : Crypto.decrypt(key(id, salt), NCipherResult.parse(encrypted), null);
    }

    @Implementation
    protected static byte[] sign(byte[] data) {
        return data == null ? null : Crypto.hmac("HmacSHA256", SIGN_KEY, data);
    }

    @Implementation
    protected static boolean verify(byte[] data, byte[] signedValue) {
        return data != null && signedValue != null && MessageDigest.isEqual(sign(data), signedValue);
    }
}
