/*
 * Stand-in for the native preferences crypto behind com.lanbetro.selrofen.SelrofenPreferencesCrypto
 * (a Robolectric shadow). encrypt/decrypt: AES-256-GCM (serialized CipherResult, see Crypto) under
 * HKDF-SHA512(salt = device salt, ikm = UTF-8 device id, info = "prefs", 32 bytes).
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenPreferencesCrypto;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenPreferencesCrypto.class)
public class ShadowSelrofenPreferencesCrypto {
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
}
