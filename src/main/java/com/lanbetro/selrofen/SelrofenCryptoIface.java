/*
 * Declares three static native methods that pass strings and byte arrays to native crypto code and
 * return its results.
 */
package com.lanbetro.selrofen;

public class SelrofenCryptoIface {
    public static native void cryptoSetServerKeys(String[] jString);

    public static native String cryptoDecryptConfiguration(String jString, byte[] jbyteArray);

    public static native String cryptoGetHash(String jString1, String jString2);
}
