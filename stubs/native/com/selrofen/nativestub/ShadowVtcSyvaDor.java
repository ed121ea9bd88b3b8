/*
 * Stand-in for the native SOCKS5 tunnel SDK behind syvador.VtcSyvaDor (a Robolectric shadow of its
 * natives): a plain stand-in that reports a started, connected tunnel without carrying traffic.
 * Replies are the SDK's JSON: start {Code: 0 started / 1 already started, Error, ConnectTimeMs,
 * VtcId, SOCKSProxyPort (the "socks5_port" of the config JSON passed as regServer)}; status
 * {Code, Connected, VtcId, SOCKSProxyPort}; stop gives 0.
 */
package com.selrofen.nativestub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import syvador.VtcSyvaDor;

@Implements(VtcSyvaDor.class)
public class ShadowVtcSyvaDor {
    private boolean started;
    private final String vtcId = Wire.hex(Crypto.random(8));
    private int port;

    private JsonObject reply(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("VtcId", vtcId);
        o.addProperty("SOCKSProxyPort", port);
        return o;
    }

    @Implementation
    protected String startSocks5Internal(String groupKey, String regServer, String dataRootDirectory, int msTimeout) {
        int code = started ? 1 : 0;
        try {
            JsonObject config = JsonParser.parseString(regServer).getAsJsonObject();
            if (config.has("socks5_port")) port = config.get("socks5_port").getAsInt();
        } catch (RuntimeException e) {
            // A config without a port leaves the port as it was.
        }
        started = true;
        JsonObject o = reply(code);
        o.addProperty("Error", "");
        o.addProperty("ConnectTimeMs", 0);
        return o.toString();
    }

    @Implementation
    protected int stopSocks5Internal() {
        started = false;
        return 0;
    }

    @Implementation
    protected String getSocks5Status() {
        JsonObject o = reply(0);
        o.addProperty("Connected", started);
        return o.toString();
    }
}
