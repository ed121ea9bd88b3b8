/*
 * Stand-in for the native call crypto behind com.lanbetro.selrofen.NPLCrypto (a Robolectric
 * shadow). Call keys are 32 random bytes; contact data is AES-256-GCM under the call key (a
 * serialized CipherResult, see Crypto). A call keeps its named encode and decode streams (name ->
 * key) between initializeCall and endCall; encryptDataPtr/decryptDataPtr are handles (see Handles)
 * to those tables, which the media stand-in (ShadowPopcornNetwork) takes and carries no media with.
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.NPLCrypto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NPLCrypto.class)
public class ShadowNPLCrypto {
    private static Map<String, byte[]> encodeStreams;
    private static Map<String, byte[]> decodeStreams;

    @Resetter
    public static synchronized void reset() {
        endCall();
    }

    @Implementation
    protected static byte[] genKey() { return Crypto.random(32); }

    @Implementation
    protected static byte[] encodeContactData(byte[] data, byte[] key) {
        return data == null || key == null || key.length != 32 ? null : Crypto.seal(key, data);
    }

    @Implementation
    protected static byte[] decodeContactData(byte[] data, byte[] key) {
        return data == null || key == null || key.length != 32 ? null : Crypto.open(key, data);
    }

    @Implementation
    protected static synchronized boolean initializeCall() {
        endCall();
        encodeStreams = new LinkedHashMap<>();
        decodeStreams = new LinkedHashMap<>();
        return true;
    }

    private static boolean add(Map<String, byte[]> streams, String name, byte[] key) {
        if (streams == null || name == null || key == null || key.length != 32) return false;
        streams.put(name, key.clone());
        return true;
    }

    @Implementation
    protected static synchronized boolean addEncodeStream(String name, byte[] key) { return add(encodeStreams, name, key); }

    @Implementation
    protected static synchronized boolean addDecodeStream(String name, byte[] key) { return add(decodeStreams, name, key); }

    @Implementation
    protected static synchronized void endCall() {
        if (encodeStreams != null) Handles.delete(Handles.put(encodeStreams));
        if (decodeStreams != null) Handles.delete(Handles.put(decodeStreams));
        encodeStreams = null;
        decodeStreams = null;
    }

    @Implementation
    protected static synchronized long encryptDataPtr() { return encodeStreams == null ? 0 : Handles.put(encodeStreams); }

    @Implementation
    protected static synchronized long decryptDataPtr() { return decodeStreams == null ? 0 : Handles.put(decodeStreams); }
}
