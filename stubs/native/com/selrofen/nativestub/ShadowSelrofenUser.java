/*
 * Stand-in for the native user code behind com.lanbetro.selrofen.SelrofenUser (a Robolectric shadow
 * of its natives), for the active session (ShadowSelrofenSession).
 *   Secure alias (the database lookup hash of a name or server id hash) = lowercase hex of
 *     HMAC-SHA256(HKDF-SHA512(salt = none, ikm = local storage key bytes, info = "alias", 32), UTF-8 text).
 *   A user made from a username: server id hash = lowercase hex of SHA-256 of the UTF-8 username
 *     (as ShadowSelrofenHashHelper); userIDHash / userAliasHash = secure aliases of the server id
 *     hash / the username; userIDSecure / userAliasSecure = the same sealed under the local storage
 *     key (serialized AES-256-GCM CipherResult, as Context.cipherLocal), so the Java side's
 *     decipherLocal opens them. The self user also carries its signing key (the root identity's
 *     public key, X.509 DER) sealed the same way.
 *   Signing key of a user = its sealed signing key opened; the signing key hash = SHA-256 of it.
 * Status values as in ShadowSelrofenSession.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.nativestub.Crypto.NCipherResult;
import com.selrofen.nativestub.Model.NContext;

import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SelrofenUser.class)
public class ShadowSelrofenUser {
    @RealObject
    private SelrofenUser real;

    private static NContext session(SelrofenStatus status) {
        NContext c = ShadowSelrofenSession.active();
        if (c == null && status != null) status.updateValue(ShadowSelrofenSession.NO_SESSION);
        return c;
    }

    static String secureAlias(NContext c, String text) {
        byte[] key = Crypto.hkdf(null, c.storage.local.key, Wire.utf8("alias"), 32);
        return Wire.hex(Crypto.hmac("HmacSHA256", key, Wire.utf8(text)));
    }

    private static byte[] sealLocal(NContext c, byte[] data) {
        NCipherResult r = Crypto.encrypt(c.storage.local, data, null, null);
        return r == null ? null : r.serialize();
    }

    private static SelrofenUser makeUser(NContext c, String username, byte[] signingKey) {
        String serverHash = Wire.hex(Crypto.sha256(Wire.utf8(username)));
        try {
            Constructor<SelrofenUser> ctor = SelrofenUser.class.getDeclaredConstructor(String.class, String.class, byte[].class,
                    byte[].class, byte[].class, byte[].class, byte[].class, int.class);
            ctor.setAccessible(true);
            return ctor.newInstance(secureAlias(c, serverHash), secureAlias(c, username), sealLocal(c, Wire.utf8(serverHash)),
                    sealLocal(c, Wire.utf8(username)), null, signingKey == null ? null : sealLocal(c, signingKey), null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static String activeSessionGetSecureAlias(String username, SelrofenStatus selrofenStatus) {
        NContext c = session(selrofenStatus);
        return c == null || username == null ? null : secureAlias(c, username);
    }

    @Implementation
    protected static String activeSessionGetUpdatedSecureAlias(String newAlias, String serverIDHash) {
        NContext c = session(null);
        return c == null || newAlias == null ? null : secureAlias(c, newAlias);
    }

    @Implementation
    protected static SelrofenUser activeSessionCreateUserWithUsername(String username, SelrofenStatus selrofenStatus) {
        NContext c = session(selrofenStatus);
        if (c == null) return null;
        if (username == null || username.isEmpty()) {
            if (selrofenStatus != null) selrofenStatus.updateValue(ShadowSelrofenSession.NO_SESSION);
            return null;
        }
        return makeUser(c, username, null);
    }

    @Implementation
    protected static SelrofenUser activeSessionGetSelfUser() {
        NContext c = session(null);
        return c == null ? null : makeUser(c, c.username, c.chain.root.key.pubData());
    }

    @Implementation
    protected byte[] activeSessionGetUserSigningKey(SelrofenStatus selrofenStatus) {
        NContext c = session(selrofenStatus);
        byte[] sealed = real.getUserSKeySecure();
        if (c == null || sealed == null) return null;
        byte[] key = Crypto.decrypt(c.storage.local, NCipherResult.parse(sealed), null);
        if (key == null && selrofenStatus != null) selrofenStatus.updateValue(ShadowSelrofenSession.BAD_CREDENTIALS);
        return key;
    }
}
