/*
 * Stand-in for the native hash helpers behind com.lanbetro.selrofen.SelrofenHashHelper (a
 * Robolectric shadow): server hash = lowercase hex of SHA-256 over the UTF-8 input; the external
 * id hash uses the label "ext:" before the input. The root identity of a user has the bytes of
 * the server hash as its identifier (see Model).
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenHashHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenHashHelper.class)
public class ShadowSelrofenHashHelper {
    @Implementation
    protected static String getServerHash(String input) {
        return input == null ? null : Wire.hex(Crypto.sha256(Wire.utf8(input)));
    }

    @Implementation
    protected static String getServerExternalIDHash(String externalID) {
        return externalID == null ? null : Wire.hex(Crypto.sha256(Wire.utf8("ext:"), Wire.utf8(externalID)));
    }
}
