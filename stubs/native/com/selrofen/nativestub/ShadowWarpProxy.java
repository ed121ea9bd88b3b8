/*
 * Stand-in for the native warp proxy library behind com.mireto.warpproxy.WarpProxy (a Robolectric
 * shadow of its natives): a plain stand-in that reports a registration and a connected proxy
 * without carrying traffic. As the native side does, it calls back by method name on the given
 * object: registration callbacks (boolean success, String info) with the registration as JSON
 * {id, key_pair}; status callbacks (int status, String info) with 1 = connected on start and
 * restart. Key pairs are X25519, JSON {public_key, private_key} in Base64 of their encodings.
 */
package com.selrofen.nativestub;

import com.google.gson.JsonObject;
import com.mireto.warpproxy.WarpProxy;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WarpProxy.class)
public class ShadowWarpProxy {
    private static final int CONNECTED = 1;
    private Object statusTarget;
    private String statusCallback;

    private static void call(Object obj, String name, Class<?> first, Object a, String info) {
        try {
            Method m = obj.getClass().getDeclaredMethod(name, first, String.class);
            m.setAccessible(true);
            m.invoke(obj, a, info);
        } catch (NoSuchMethodException e) {
            // The callbacks are declared on WarpProxy itself when obj is a subclass.
            try {
                Method m = WarpProxy.class.getDeclaredMethod(name, first, String.class);
                m.setAccessible(true);
                m.invoke(obj, a, info);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean nativeEnableLogging(String logPath, int logLevel) { return true; }

    @Implementation
    protected String nativeGenerateKeyPair() {
        try {
            KeyPair kp = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            JsonObject o = new JsonObject();
            o.addProperty("public_key", Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
            o.addProperty("private_key", Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()));
            return o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String registration(String id, String keyPair) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("key_pair", keyPair);
        return o.toString();
    }

    @Implementation
    protected void nativeStartWarpRegistration(WarpProxy obj, String callbackName) {
        call(obj, callbackName, boolean.class, true, registration(Wire.hex(Crypto.random(16)), nativeGenerateKeyPair()));
    }

    @Implementation
    protected boolean nativeUseWarpRegistration(WarpProxy obj, String callbackName, String registrationID, String keyPairJson, String jwtToken) {
        boolean ok = registrationID != null && !registrationID.isEmpty() && keyPairJson != null;
        call(obj, callbackName, boolean.class, ok, ok ? registration(registrationID, keyPairJson) : "");
        return ok;
    }

    @Implementation
    protected long nativeStartWarpProxy(WarpProxy obj, String callbackName, String registration, int port, int size) {
        if (registration == null || registration.isEmpty()) return 0;
        statusTarget = obj;
        statusCallback = callbackName;
        long handle = Handles.put(this);
        call(obj, callbackName, int.class, CONNECTED, "port " + port);
        return handle;
    }

    @Implementation
    protected void nativeRestartWarpProxy(long warpHandle, int port, int size) {
        if (Handles.get(warpHandle) == this && statusTarget != null) {
            call(statusTarget, statusCallback, int.class, CONNECTED, "port " + port);
        }
    }

    @Implementation
    protected void nativeStopWarpProxy(long warpHandle) {
        Handles.delete(warpHandle);
        statusTarget = null;
    }
}
