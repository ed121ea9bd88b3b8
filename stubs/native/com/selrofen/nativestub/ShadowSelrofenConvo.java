/*
 * Stand-in for the native conversation code behind com.lanbetro.selrofen.SelrofenConvo (a Robolectric
 * shadow of its native), for the active session (ShadowSelrofenSession).
 *   vGroupID of a private chat = lowercase hex of SHA-256 over the sorted server id hashes of the
 *     session's user and the participants, each followed by a newline: the same on both sides.
 *   Otherwise a new random id (32 hex); "s" first for a secure room (always_office), whose type the
 *     Java side reads from the first letter (a group replaces the first letter with "G" itself).
 * Status values as in ShadowSelrofenSession.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.nativestub.Model.NContext;
import java.util.TreeSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenConvo.class)
public class ShadowSelrofenConvo {

    @Implementation
    protected static String activeSessionGetVGroupID(SelrofenUser[] participants, boolean alwaysOffice, SelrofenStatus status) {
        NContext c = ShadowSelrofenSession.active();
        if (c == null) {
            if (status != null) status.updateValue(ShadowSelrofenSession.NO_SESSION);
            return null;
        }
        String id;
        if (participants != null && !alwaysOffice) {
            TreeSet<String> hashes = new TreeSet<>();
            hashes.add(Wire.hex(Crypto.sha256(Wire.utf8(c.username))));
            for (SelrofenUser u : participants) {
                hashes.add(u.getServerIdHash());
            }
            StringBuilder all = new StringBuilder();
            for (String h : hashes) all.append(h).append('\n');
            id = Wire.hex(Crypto.sha256(Wire.utf8(all.toString())));
        } else {
            id = Wire.hex(Crypto.random(16));
            if (alwaysOffice) id = "s" + id.substring(1);
        }
        if (status != null) status.updateValue(ShadowSelrofenSession.OK);
        return id;
    }
}
