/*
 * Stand-in for the native password change code behind com.lanbetro.selrofen.SelrofenPasswordChanger
 * (a Robolectric shadow), for the active session (ShadowSelrofenSession). The old password must
 * open the account's password recovery data of the last login answer to this session's root keys,
 * and the storage keys the app saved (SelrofenFileCache), if any, to this session's keys. The
 * request (doChangePw.php) is a session request (Base64 of a CipherResult under the session key)
 * of the JSON {selrofenHash, oldPassAuthenticator (the proof of the old password: its
 * authenticator under the account's salt), passwordAuth: {passAuthenticator,
 * passwordKeyRecoveryData}, salt} for the new password, in the layouts of
 * ShadowSelrofenRegistrationCtx.
 */
package com.selrofen.nativestub;

import com.google.gson.JsonObject;
import com.lanbetro.selrofen.SelrofenFileCache;
import com.lanbetro.selrofen.SelrofenPasswordChanger;
import com.selrofen.nativestub.Model.NContext;
import com.selrofen.nativestub.Model.NStorageKeys;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenPasswordChanger.class)
public class ShadowSelrofenPasswordChanger {
    @Implementation
    protected static String activeSessionInitPasswordChangeString(String oldPass, String newPass) {
        NContext c = ShadowSelrofenSession.active();
        if (c == null || oldPass == null || newPass == null || newPass.isEmpty()) return null;
        String hash = ShadowSelrofenRegistrationCtx.userIdHash(c.username);
        byte[] oldKdf = unb64(ShadowSelrofenSession.passwordSalt);
        Model.NRootKeys old = oldKdf == null ? null
                : ShadowSelrofenRegistrationCtx.openPasswordRecovery(oldPass, oldKdf, unb64(ShadowSelrofenSession.passwordRecovery));
        if (old == null || !Arrays.equals(old.root.pubData(), c.rootKeys.root.pubData())) return null;
        byte[] saved = SelrofenFileCache.retrieveStorageKeys(RuntimeEnvironment.getApplication());
        if (saved != null) {
            NStorageKeys keys = ShadowSelrofenSession.unprotect(oldPass, saved);
            if (keys == null || !Arrays.equals(keys.local.serialize(), c.storage.local.serialize())) return null;
        }
        byte[] kdf = ShadowSelrofenRegistrationCtx.kdfBuffer();
        JsonObject auth = new JsonObject();
        auth.addProperty("passAuthenticator", ShadowSelrofenRegistrationCtx.b64(ShadowSelrofenRegistrationCtx.authenticator(newPass, hash, kdf)));
        auth.addProperty("passwordKeyRecoveryData", ShadowSelrofenRegistrationCtx.b64(ShadowSelrofenRegistrationCtx.passwordRecovery(newPass, kdf, c.rootKeys)));
        JsonObject o = new JsonObject();
        o.addProperty("selrofenHash", hash);
        o.addProperty("oldPassAuthenticator", ShadowSelrofenRegistrationCtx.b64(ShadowSelrofenRegistrationCtx.authenticator(oldPass, hash, oldKdf)));
        o.add("passwordAuth", auth);
        o.addProperty("salt", ShadowSelrofenRegistrationCtx.b64(kdf));
        return ShadowSelrofenServerCrypto.sealSession(o.toString());
    }

    private static byte[] unb64(String s) {
        try {
            return s == null ? null : java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
