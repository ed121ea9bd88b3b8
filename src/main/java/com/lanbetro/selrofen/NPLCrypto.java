/*
 * Declares static native entry points for key generation, contact data encoding and decoding, and
 * call stream setup and teardown; calling any before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.lanbetro.selrofen;

public class NPLCrypto {

    public static native byte[] genKey();

    public static native byte[] encodeContactData(byte[] data, byte[] key);

    public static native byte[] decodeContactData(byte[] data, byte[] key);

    public static native boolean initializeCall();

    public static native boolean addEncodeStream(String name, byte[] key);

    public static native boolean addDecodeStream(String name, byte[] key);

    public static native void endCall();

    public static native long encryptDataPtr();

    public static native long decryptDataPtr();

}
