/*
 * Wraps two private native methods in public static calls that return a database key string, one
 * from a password and salt and one from a blob of cached keys.
 */
package com.lanbetro.selrofen;

public class SelrofenDBKey {
    private static native String getDBKey(String jString, byte[] jbyteArray);

    private static native String getDBKeyFromCachedKeys(byte[] jbyteArray);

    public static String getKeyUsingPassword(String password, byte[] salt) {
        return getDBKey(password, salt);
    }

    public static String getKeyUsingCache(byte[] blob) {
        return getDBKeyFromCachedKeys(blob);
    }
}
