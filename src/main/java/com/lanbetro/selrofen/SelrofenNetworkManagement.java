package com.lanbetro.selrofen;

import com.github.kohanyirobert.ebson.BsonDocument;
import com.github.kohanyirobert.ebson.BsonDocuments;
import com.lanbetro.SelrofenCore;
import com.selrofen.session.Session;
import com.selrofen.utils.Base64Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Builds encrypted, base64 request parameters for the network calls and decodes their BSON or
 * numeric-code responses. On failure these methods log the error and return null.
 */
public class SelrofenNetworkManagement {

    public static final String NETWORKS = "networks";
    public static final String NETWORK = "network";
    public static final String REFUSALS = "refusals";
    public static final String APP_ID = "appid";
    public static final String DEVICE_ID = "devid";
    public static final String USER_NAME = "uname";
    public static final String CTR = "ctr";
    public static final String NAME = "name";
    public static final String MODIFIED = "modified";
    public static final String IMAGE = "image";
    public static final String ADMINS = "admins";
    public static final String NETWORK_VERSION = "network_version";

    /**
     * Generate base64 parameter to be used in server call for requesting
     *  network info
     * @param session Active session
     * @return Base64 string for use as parameter in server call
     */
    @SuppressWarnings("JavadocReference")
    public static String activeSessionGetNetworkInfoString(Session session) {
        // Each request carries the same four identity fields, encrypted with the session key and
        // then base64-encoded.
        try {
            JSONObject json = new JSONObject();
            json.put(SelrofenNetworkManagement.USER_NAME, session.getUsernameHash());
            json.put(SelrofenNetworkManagement.APP_ID, session.getAppID());
            json.put(SelrofenNetworkManagement.DEVICE_ID, session.getDeviceID());
            json.put(SelrofenNetworkManagement.CTR, session.getSessionID());
            String requestString = json.toString();
            byte[] cipheredJson = session.getCipher().cipherSessionData(requestString, session.getSessionKey());
            return Base64Utils.toBase64String(cipheredJson);
        }
        catch (Exception e){
            Timber.e(e);
            return null;
        }
    }

    /**
     * Process network info server result
     * @param serverData Data received from the server (cipher encoded)
     * @param session Active session
     * @param apiCode Auth error code pointer
     * @return <class>SelrofenNetworkInvite</class> object to which to get the info from
     */
    public static SelrofenNetworkInvite activeSessionGetNetworkInfoResult(Session session, byte[] serverData, SelrofenAPICode apiCode) {
        //error
        if (serverData.length <= 2) {
            //error
            try {
                // A body of two bytes or fewer is read as a numeric API code, such as "12", and
                // not as a payload. If the body is not numeric, apiCode is left untouched and null
                // is still returned.
                int code = Integer.parseInt(new String(serverData));
                apiCode.updateValue(code);
            }
            catch (Exception e) {
                Timber.e(e);
            }
            return null;
        }

        try {
            Map<String, Object> params = new HashMap<>();
            byte[] sessionKey = session.getSessionKey();
            byte[] networkInfo = SelrofenCore.coreContext.getCipher().decipherSessionData(serverData, sessionKey);

            // loadBSON swallows parse errors, so params may be empty here. In that case the invite
            // is built entirely from defaults.
            loadBSON(networkInfo, params);

            SelrofenNetworkInvite selrofenNetwork = new SelrofenNetworkInvite((String) safeGet(NETWORK, "", params),
                    (String) safeGet(NAME, "", params),
                    (Long) safeGet(MODIFIED, 0L, params),
                    (byte[]) safeGet(IMAGE, null, params),
                    (String[]) safeGet(ADMINS, null, params));

            return selrofenNetwork;
        }
        catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Reads one field of a network document and converts it to the type the invite expects.
     */
    private static Object safeGet(String key, Object defaultValue, Map<String, Object> params) {
        Object param = defaultValue;
        // When network_version is present, every key takes this branch, even if absent. A missing
        // non-MODIFIED key then yields params.get's null, not the default.
        if (params.containsKey(key) || params.containsKey(NETWORK_VERSION)) {
            if (key.equals(MODIFIED) && params.containsKey(MODIFIED)) {
                // modified is stored as a decimal string, for example "1500" becomes 1500L. It
                // takes priority over network_version.
                param = Long.parseLong((String) params.get(key));
            } else if (key.equals(MODIFIED) && params.containsKey(NETWORK_VERSION)) {
                // Without modified, the int network_version is widened to long and used in its
                // place, so 3 gives 3L.
                param = (long) ((int) params.get(NETWORK_VERSION));
            } else {
                param = params.get(key);
                if (key.equals(ADMINS)) {
                    // Admins arrive as a BSON sub-document. Only its values are kept, in the map's
                    // iteration order, and its keys are dropped.
                    Map<String, Object> adminMap = (Map<String, Object>) params.get(key);
                    param = adminMap == null ? null : adminMap.values().toArray(new String[0]);
                }
            }
        } else {
            Timber.e("params does not contain key: %s", key);
        }
        return param;
    }

    /**
     * Generate base64 parameter to be used in server call for get all invites
     * @param session Active session
     * @return Base64 string for use as parameter in server call
     */
    @SuppressWarnings("JavadocReference")
    public static String activeSessionGetNetworkInvitesString(Session session) {
        try {
            JSONObject json = new JSONObject();
            json.put(SelrofenNetworkManagement.USER_NAME, session.getUsernameHash());
            json.put(SelrofenNetworkManagement.APP_ID, session.getAppID());
            json.put(SelrofenNetworkManagement.DEVICE_ID, session.getDeviceID());
            json.put(SelrofenNetworkManagement.CTR, session.getSessionID());
            String requestString = json.toString();

            byte[] cipherJson = session.getCipher().cipherSessionData(requestString, session.getSessionKey());
            return Base64Utils.toBase64String(cipherJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void loadBSON(byte[] bsonData, Map<String, Object> params) {
        ByteBuffer buf = ByteBuffer.wrap(bsonData);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        try {
            BsonDocument document = BsonDocuments.readFrom(buf);
            Timber.d("Loaded bson document with fields: ");
            for (Map.Entry<String, Object> entry : document.entrySet()) {
                Timber.d("Key: %s, value: %s", entry.getKey(), entry.getValue());
            }
            params.putAll(document);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Process all invites server result
     * @param session Active session
     * @param responseData Data received from the server
     * @param apiCode Auth error code pointer
     * @return <class>SelrofenNetworkInvite</class> object array. Can contain 0 elements
     * or null if error occurs
     */
    public static SelrofenNetworkInvite[] activeSessionGetNetworkInvitesResult(byte[] responseData, Session session, SelrofenAPICode apiCode) {
        //error
        if (responseData.length <= 2) {
            //error
            try {
                int code = Integer.parseInt(new String(responseData));
                apiCode.updateValue(code);
            }
            catch (Exception e) {
                Timber.e(e);
            }
            return null;
        }

        try {
            Map<String, Object> params = new HashMap<>();
            byte[] sessionKey = session.getSessionKey();
            byte[] networkInfo = SelrofenCore.coreContext.getCipher().decipherSessionData(responseData, sessionKey);
            loadBSON(networkInfo, params);

            // Every top-level value is assumed to be one nested network document. An empty
            // document gives a zero-length array. A value that is not a map throws, and the whole
            // result becomes null.
            SelrofenNetworkInvite[] networks = new SelrofenNetworkInvite[params.values().size()];

            int counter = 0;
            // The counter follows the values iteration, so the array order is the map's iteration
            // order, not the server's order.
            for (Map<String, Object> param : (Collection<Map<String, Object>>) (Collection) params.values()) {
                networks[counter] = new SelrofenNetworkInvite((String) safeGet(NETWORK, "", param),
                        (String) safeGet(NAME, "", param),
                        (Long) safeGet(MODIFIED, 0L, param),
                        (byte[]) safeGet(IMAGE, null, param),
                        (String[]) safeGet(ADMINS, null, param));

                counter++;
            }


            return networks;
        }
        catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Generate base64 parameter to be used in server call for joining a network
     * @param session Active session
     * @param network Network id
     * @param refusals Refusal list
     * @return Base64 string for use as parameter in server call
     */
    @SuppressWarnings("JavadocReference")
    public static String activeSessionJoinNetworkString(Session session, String network, String[] refusals) {
        try {
            JSONObject joinInfoJSON = new JSONObject();
            joinInfoJSON.put(SelrofenNetworkManagement.USER_NAME, session.getUsernameHash());
            joinInfoJSON.put(SelrofenNetworkManagement.APP_ID, session.getAppID());
            joinInfoJSON.put(SelrofenNetworkManagement.DEVICE_ID, session.getDeviceID());
            joinInfoJSON.put(SelrofenNetworkManagement.CTR, session.getSessionID());
            joinInfoJSON.put(SelrofenNetworkManagement.NETWORK, network);

            // The refusals field is sent only when the list is non-empty. A null array throws
            // here, and the method returns null.
            if (refusals.length > 0) {
                JSONArray refusalsArray = new JSONArray(refusals);
                joinInfoJSON.put(SelrofenNetworkManagement.REFUSALS, refusalsArray);
            }

            String requestString = joinInfoJSON.toString();
            byte[] cipheredJson = session.getCipher().cipherSessionData(requestString, session.getSessionKey());
            return Base64Utils.toBase64String(cipheredJson);
        }
        catch (Exception e){
            Timber.e(e);
            return null;
        }
    }

    /**
     * Process join network server result
     * @param serverData Data received from the server
     * @return Auth error code pointer
     */
    public static SelrofenAPICode activeSessionJoinNetworkResult(byte[] serverData) {
        SelrofenAPICode code = new SelrofenAPICode();

        try {
            // The whole body must parse as an integer. Anything else returns null, not a code
            // object.
            code.updateValue(Integer.parseInt(new String(serverData)));
            return code;
        }
        catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Generate base64 parameter to be used in server call for refusing a network
     * @param session Active session
     * @param networks Networks to refuse
     * @return Base64 string for use as parameter in server call
     */
    @SuppressWarnings("JavadocReference")
    public static String activeSessionRefuseNetworkString(Session session, String[] networks) {
        try {
            JSONObject refusalJSON = new JSONObject();
            JSONArray refusalArray = new JSONArray(networks);
            refusalJSON.put(SelrofenNetworkManagement.USER_NAME, session.getUsernameHash());
            refusalJSON.put(SelrofenNetworkManagement.APP_ID, session.getAppID());
            refusalJSON.put(SelrofenNetworkManagement.DEVICE_ID, session.getDeviceID());
            refusalJSON.put(SelrofenNetworkManagement.CTR, session.getSessionID());
            refusalJSON.put(SelrofenNetworkManagement.NETWORKS, refusalArray);
            String requestString = refusalJSON.toString();

            byte[] cipheredJson = session.getCipher().cipherSessionData(requestString, session.getSessionKey());
            return Base64Utils.toBase64String(cipheredJson);
        }
        catch (Exception e){
            Timber.e(e);
            return null;
        }
    }

    /**
     * Process refuse network server result
     * @param serverData Data received from the server
     * @return Auth error code pointer
     */
    public static SelrofenAPICode activeSessionRefuseNetworkResult(byte[] serverData) {
        SelrofenAPICode code = new SelrofenAPICode();

        try {
            // Same rule as the join result: a non-numeric body gives null.
            code.updateValue(Integer.parseInt(new String(serverData)));
            return code;
        }
        catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }
}
