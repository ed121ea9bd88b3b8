/*
 * Stand-in for the native encode session behind com.lanbetro.selrofen.SelrofenComposeCtx (a
 * Robolectric shadow of its natives). Each compose context keeps its own session: message type,
 * room id, TTL, BOR, payload and recipients, open from activeSessionBeginEncode to
 * activeSessionEndEncode and only while a session is logged in (ShadowSelrofenSession). The
 * message itself is encrypted through the crypto context (Context.encode, see Model); this session
 * only hands out the outbox record: identifier = a random temp id (hex of 8 bytes), sender = the
 * user's server hash (hex of the root identifier) and app id (hex of the node identifier), the
 * payload as given, no cached key. Status values as in ShadowSelrofenSession. The legacy receipt
 * and postMessage result have no job path here and give nothing.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenComposeCtx;
import com.lanbetro.selrofen.SelrofenOutbox;
import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.nativestub.Model.NContext;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenComposeCtx.class)
public class ShadowSelrofenComposeCtx {
    private boolean open;
    private String identifier;
    private String msgType;
    private String vGroupID;
    private long ttl, bor;
    private byte[] payload;
    private final List<SelrofenUser> recipients = new ArrayList<>();

    private SelrofenStatus status(boolean ok) {
        if (!open || ShadowSelrofenSession.active() == null) return new SelrofenStatus(ShadowSelrofenSession.NO_SESSION);
        return new SelrofenStatus(ok ? ShadowSelrofenSession.OK : ShadowSelrofenSession.NO_SESSION);
    }

    @Implementation
    protected String activeSessionBeginEncode(String msgType, String vGroupID, SelrofenStatus status) {
        if (ShadowSelrofenSession.active() == null || msgType == null) {
            if (status != null) status.updateValue(ShadowSelrofenSession.NO_SESSION);
            return null;
        }
        open = true;
        this.msgType = msgType;
        this.vGroupID = vGroupID;
        identifier = Wire.hex(Crypto.random(8));
        return identifier;
    }

    @Implementation
    protected SelrofenStatus activeSessionEncodeSetTTL(long ttl) {
        SelrofenStatus s = status(ttl >= 0);
        if (!s.isError()) this.ttl = ttl;
        return s;
    }

    @Implementation
    protected SelrofenStatus activeSessionEncodeSetBOR(long bor) {
        SelrofenStatus s = status(bor >= 0);
        if (!s.isError()) this.bor = bor;
        return s;
    }

    @Implementation
    protected SelrofenStatus activeSessionEncodeSetPayload(byte[] data) {
        SelrofenStatus s = status(data != null);
        if (!s.isError()) payload = data.clone();
        return s;
    }

    @Implementation
    protected SelrofenStatus activeSessionEncodeAddRecipient(SelrofenUser recipient) {
        SelrofenStatus s = status(recipient != null);
        if (!s.isError()) recipients.add(recipient);
        return s;
    }

    @Implementation
    protected SelrofenOutbox activeSessionEncodeGetOutbox(SelrofenStatus output, long timestamp) {
        NContext ctx = ShadowSelrofenSession.active();
        if (!open || ctx == null) {
            if (output != null) output.updateValue(ShadowSelrofenSession.NO_SESSION);
            return null;
        }
        return new SelrofenOutbox(timestamp, msgType, identifier, ttl, bor, payload == null ? null : payload.clone(), null,
                Wire.hex(ctx.chain.root.id), Wire.hex(ctx.chain.node.id));
    }

    @Implementation
    protected SelrofenStatus activeSessionEndEncode() {
        SelrofenStatus s = status(true);
        open = false;
        payload = null;
        recipients.clear();
        return s;
    }
}
