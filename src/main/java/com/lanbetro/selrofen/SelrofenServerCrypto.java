/*
 * Thin static wrappers over native encryption for server traffic: session JSON and bytes, login
 * JSON, registration JSON and a migration string. Seven of the nine wrappers turn a null native
 * result into an empty string or a zero-length array, so callers of those never see null. The two
 * registration wrappers instead check their input for null before calling native code.
 */
package com.lanbetro.selrofen;

public class SelrofenServerCrypto {
    public static String encryptSessionRequestJson(String json) {
        String retString =  encryptServerSessionJSON(json);
        return (retString == null) ? "" : retString;
    }

    public static String decryptSessionResponseJson(byte[] json) {
        String retString = decryptServerSessionJSON(json);
        return (retString == null) ? "" : retString;
    }

    /**
     * On failure this returns a zero-length array, so callers should check the length, not null.
     */
    public static byte[] encryptSessionData(byte[] inData) {
        byte[] retBytes = encryptServerSessionBytes(inData);
        return ((retBytes == null) ? new byte[0] : retBytes);
    }

    public static byte[] decryptSessionData(byte[] json) {
        byte[] retBytes = decryptServerSessionBytes(json);
        return ((retBytes == null) ? new byte[0] : retBytes);
    }

    /**
     * Login requests and replies use the refresh natives, not the session ones.
     */
    public static String encryptLoginRequestJson(String json) {
        String retString = encryptServerRefreshJSON(json);
        return (retString == null) ? "" : retString;
    }

    public static String decryptLoginResponseJson(byte[] json) {
        String retString = decryptServerRefreshJSON(json);
        return (retString == null) ? "" : retString;
    }

    /**
     * Null input returns null before native code runs; otherwise the native result is returned
     * unchanged, with no conversion to a default value.
     */
    public static SelrofenRegistrationJson encryptRegistrationJSON(String inString) {
        if (inString == null) {
            return null;
        }
        return encryptServerRegistration(inString);
    }

    /**
     * If either argument is null the result is "", the same value the other wrappers use for
     * failure.
     */
    public static String decryptRegistrationJSON(String inString, byte[] key) {
        if ( (inString == null) || (key == null) ) {
            return "";
        }
        return decryptServerRegistration(inString, key);
    }

    /**
     * userHash is passed to the native deviceID parameter and oldData to dbKey.
     */
    public static String generate117MigrationString(byte[] userHash, byte[] oldData) {
        String retJson = migrate117String(userHash, oldData);
        return (retJson == null) ? "" : retJson;
    }

    /*************************************JNI calls********************************************************/
    public static native SelrofenRegistrationJson encryptServerRegistration(String inString);
    public static native String decryptServerRegistration(String inString, byte [] key);
    private static native byte[] encryptServerSessionBytes(byte[] inData);
    private static native byte[] decryptServerSessionBytes(byte[] inData);
    private static native String encryptServerSessionJSON(String inString);
    private static native String decryptServerSessionJSON(byte[] json);
    private static native byte[] encryptServerRefreshBytes(byte[] inData);
    private static native byte[] decryptServerRefreshBytes(byte[] inData);
    private static native String encryptServerRefreshJSON(String inData);
    private static native String decryptServerRefreshJSON(byte[] inData);
    private static native String migrate117String(byte[] deviceID, byte[] dbKey);
}
