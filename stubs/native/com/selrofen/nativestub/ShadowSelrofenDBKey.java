/*
 * Stand-in for the native database-key code behind com.lanbetro.selrofen.SelrofenDBKey (a
 * Robolectric shadow). The database key is the lowercase hex of the local storage CipherKey; the
 * blobs are the layouts described in ShadowSelrofenSession.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenDBKey;
import com.selrofen.nativestub.Model.NStorageKeys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenDBKey.class)
public class ShadowSelrofenDBKey {
    /** Null when the password does not open the password-protected storage keys. */
    @Implementation
    protected static String getDBKey(String password, byte[] storageKeys) {
        return ShadowSelrofenSession.dbKey(ShadowSelrofenSession.unprotect(password, storageKeys));
    }

    @Implementation
    protected static String getDBKeyFromCachedKeys(byte[] cachedKeys) {
        return ShadowSelrofenSession.dbKey(NStorageKeys.parse(cachedKeys));
    }
}
