/*
 * Builds the encrypted requests for fetching and setting user profiles and reads their replies,
 * all keyed by the active session's session key. Each request builder puts the session's username
 * hash, app id, device id and session id into a JSON object with its own extra fields. It then
 * encrypts the JSON text with cipherSessionData and returns it as Base64. Replies go the other
 * way: short ones are read as a numeric result code, and longer ones are decrypted with the same
 * key. Every Java method here needs an active session; without one it sets status to -1 and
 * returns null.
 */
package com.lanbetro.selrofen;

import com.lanbetro.SelrofenCore;
import com.selrofen.utils.Base64Utils;
import com.selrofen.utils.HexUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SelrofenProfileUtil {
    /**
     * imid is sent as the ts field. status is set only when no session is active; if building the
     * JSON or encrypting it fails, the method returns null and leaves status unchanged.
     */
    public static String getUserProfileString(SelrofenUser targetUser, long imid, SelrofenStatus status) {
        if (SelrofenSession.getActiveSession() == null) {
            status.updateValue(-1);
            return null;
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("uname", SelrofenSession.getActiveSession().getUsernameHash());
            postData.put("appid", SelrofenSession.getActiveSession().getAppID());
            postData.put("devid", SelrofenSession.getActiveSession().getDeviceID());
            postData.put("ctr", SelrofenSession.getActiveSession().getSessionID());
            postData.put("target_uname", targetUser.getServerIdHash());
            postData.put("ts", imid);
        } catch (JSONException e) {
            Timber.e(e);
            return null;
        }

        byte[] sessionKey = SelrofenSession.getActiveSession().getSessionKey();
        byte[] apiData = SelrofenCore.coreContext.getCipher().cipherSessionData(postData.toString(), sessionKey);
        if (apiData == null) {
            return null;
        }
        return Base64Utils.toBase64String(apiData);
    }

    /**
     * Sends only the SHA-256 of the image, as hex, and not the image itself;
     * encryptUserProfileImage encrypts the image bytes separately.
     */
    public static String setUserProfileString(byte[] imageData, SelrofenStatus status) {
        if (SelrofenSession.getActiveSession() == null) {
            status.updateValue(-1);
            return null;
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("uname", SelrofenSession.getActiveSession().getUsernameHash());
            postData.put("appid", SelrofenSession.getActiveSession().getAppID());
            postData.put("devid", SelrofenSession.getActiveSession().getDeviceID());
            postData.put("ctr", SelrofenSession.getActiveSession().getSessionID());
            // The 32-byte digest becomes a 64-character hex string.
            postData.put("hash", HexUtils.toHexString(SelrofenCore.coreContext.getCipher().generateSHA256(imageData)));
        } catch (JSONException e) {
            Timber.e(e);
            return null;
        }

        byte[] sessionKey = SelrofenSession.getActiveSession().getSessionKey();
        byte[] apiData = SelrofenCore.coreContext.getCipher().cipherSessionData(postData.toString(), sessionKey);
        if (apiData == null) {
            return null;
        }
        return Base64Utils.toBase64String(apiData);
    }

    public static native SelrofenAPICode processSetProfileResponse(byte[] serverResponse);

    /**
     * resultCode is filled only for short replies; for longer replies the decrypted bytes are
     * returned and resultCode is left as it was.
     */
    public static byte[] processGetProfileResponse(byte[] serverResponse, SelrofenAPICode resultCode, SelrofenStatus status) {
        if (SelrofenSession.getActiveSession() == null || serverResponse == null) {
            status.updateValue(-1);
            return null;
        }
        // Short responses carry a numeric API result code instead of encrypted data
        if (serverResponse.length <= 2) {
            try {
                // A reply of the two bytes "42" sets resultCode to 42. A non-numeric or empty
                // reply makes parseInt throw, which is logged and sets status to -1. In every
                // short-reply case null is returned.
                resultCode.updateValue(Integer.parseInt(new String(serverResponse)));
            } catch (Exception e) {
                Timber.e(e);
                status.updateValue(-1);
            }
            return null;
        }

        byte[] sessionKey = SelrofenSession.getActiveSession().getSessionKey();
        // Uses the same session key the request builders encrypt with.
        return SelrofenCore.coreContext.getCipher().decipherSessionData(serverResponse, sessionKey);
    }

    /**
     * Unlike the JSON builders, this encrypts the raw bytes and returns them without Base64
     * encoding.
     */
    public static byte[] encryptUserProfileImage(byte[] imageData, SelrofenStatus status) {
        if (SelrofenSession.getActiveSession() == null || imageData == null) {
            status.updateValue(-1);
            return null;
        }

        byte[] sessionKey = SelrofenSession.getActiveSession().getSessionKey();
        return SelrofenCore.coreContext.getCipher().cipherSessionData(imageData, sessionKey);
    }
}
