/*
 * Gives Java access to the logged-in session. getActiveSession reads it from the core context's
 * session manager. The rest are static natives for login, unlock, encoding and decoding user data
 * and numbers, caching passwords and keys, logout and storage key export. Login has two steps:
 * building the request string, then turning the server's reply into a SelrofenLoginReceipt. Many
 * of the natives take a SelrofenStatus argument.
 */
package com.lanbetro.selrofen;

import com.lanbetro.SelrofenCore;
import com.selrofen.session.Session;

public class SelrofenSession {
    /**
     * Returns null when nothing is logged in; callers such as SelrofenProfileUtil check for that
     * first.
     */
    public static Session getActiveSession() {
        return SelrofenCore.coreContext.getSessionManager().getActiveSession();
    }

    //----------------------------JNI functions---------------------------

    public static native String activeSessionLoginString(SelrofenStatus status, String ctrStr, boolean everySessionInstall, boolean provisionMode, String loginJSONA1, String loginJSONA2, String loginJSONA3);

    public static native SelrofenLoginReceipt activeSessionProcessLoginResult(byte[] json);

    public static native String activeSessionGetAppID(SelrofenStatus status);

    public static native String activeSessionGetUsername(SelrofenStatus status);

    public static native byte[] activeSessionEncodeUserData(byte[] inData, SelrofenStatus status);

    public static native byte[] activeSessionDecodeUserData(byte[] inData, SelrofenStatus status);

    public static native long activeSessionDecodeUserNumber(byte[] inData, long offset, SelrofenStatus status);

    public static native byte[] activeSessionEncodeUserNumber(long inData, SelrofenStatus status);

    public static native byte[] activeSessionEncodeUserBackup(byte[] inData);

    public static native byte[] activeSessionDecodeUserBackup(byte[] inData);

    public static native String activeSessionDecodeUserString(byte[] inData, SelrofenStatus status);

    public static native SelrofenPasswordCache activeSessionCachePassword(String inString, SelrofenStatus status);

    public static native SelrofenPasswordCache activeSessionCacheKeys(SelrofenStatus status);

    /**
     * The result of native calls taking a SelrofenStatus is reported through that object, not through
     * the return value.
     */
    public static native SelrofenStatus sessionUnlock(String password, byte[] cachePass);

    /**
     * The full login takes a password and auth code. The cached-key variant takes neither and
     * relies on the storage key and cachePass.
     */
    public static native SelrofenStatus attemptLogin(SelrofenAccount account, String regID, String authCode, String password, byte[] storageKey, byte[] cachePass, long ctr);

    public static native SelrofenStatus attemptLoginCachedKeys(SelrofenAccount account, String regID, byte[] storageKey, byte[] cachePass, long ctr);

    public static native byte[] recoverCachedKeys(String deviceID, byte[] cacheKeys, byte[] cachePass, SelrofenStatus status);

    public static native String recoverCachedPassword(String deviceID, byte[] cacheKeys, byte[] cachePass, SelrofenStatus status);

    /**
     * Native session key getter; SelrofenProfileUtil instead takes the key from the Session object
     * that getActiveSession returns.
     */
    public static native byte[] getSessionKey();

    public static native void logoutActiveSession();

    public static native byte[] exportStorageKeys(String deviceID);

    public static native long getContextPtr();

    public static native boolean setCorrelationID(String correlationID);

    //----------------------------JNI function wrappers---------------

    protected static String activeSessionDecodeUserStringWrapper(byte[] inData, SelrofenStatus status) {
        return activeSessionDecodeUserString(inData, status);
    }

    /**
     * The parameter names differ from the native's: deviceID fills ctrStr, and username, password
     * and JSONUserToken fill loginJSONA1 through loginJSONA3 in that order.
     */
    public static String activeSessionLoginStringWrapper(SelrofenStatus status, String deviceID, boolean everySessionInstall, boolean provisionMode, String username, String password, String JSONUserToken) {
        return activeSessionLoginString(status, deviceID, everySessionInstall, provisionMode, username, password, JSONUserToken);
    }

    /**
     * Passes the server reply straight to the native processor and returns its receipt unchanged.
     */
    public static SelrofenLoginReceipt activeSessionProcessLoginResultWrapper(byte[] json) {
        return activeSessionProcessLoginResult(json);
    }
}
