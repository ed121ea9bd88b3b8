/*
 * Holds a user profile as a string-keyed map decoded from a little-endian BSON document, with
 * typed getters and setters over fixed keys and toBSON to encode it again. The constructor fills
 * the map through loadBSON, and setters overwrite entries in that same map. toBSON therefore
 * writes every decoded field plus any changes, including keys that have no accessor. Getters log
 * an error and return a default when a key is absent.
 */
package com.lanbetro.profile;

import com.github.kohanyirobert.ebson.BsonDocument;
import com.github.kohanyirobert.ebson.BsonDocuments;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class UserProfileBsonData {

    public static final String MODIFIED_KEY = "modified";
    public static final String FIRST_NAME_KEY = "first_name";
    public static final String MIDDLE_NAME_KEY = "middle_name";
    public static final String LAST_NAME_KEY = "last_name";

    public static final String PROFILE_IMAGE_KEY = "profile_image";
    public static final String NETWORK_ID = "network_id";
    public static final String IS_BOT = "is_bot";

    protected Map<String, Object> params = new HashMap<>();

    public UserProfileBsonData(byte[] bsonData) {
        loadBSON(bsonData);
    }

    /**
     * The choice rests on containsKey, not on a null check, so a key present with a null value
     * returns null, not the default.
     */
    protected Object safeGet(String key, Object defaultValue) {
        Object param = defaultValue;
        if (params.containsKey(key)) {
            param = params.get(key);
        } else {
            Timber.e("params does not contain key: %s", key);
        }
        return param;
    }

    public String getFirstName() {
        return (String) safeGet(FIRST_NAME_KEY, "");
    }

    public void setFirstName(String firstName) {
        params.put(FIRST_NAME_KEY, firstName);
    }

    public String getMiddleName() {
        return (String) safeGet(MIDDLE_NAME_KEY, "");
    }

    public void setMiddleName(String middleName) {
        params.put(MIDDLE_NAME_KEY, middleName);
    }

    public String getLastName() {
        return (String) safeGet(LAST_NAME_KEY, "");
    }

    public void setLastName(String lastName) {
        params.put(LAST_NAME_KEY, lastName);
    }

    public String getModified() {
        return (String) safeGet(MODIFIED_KEY,  "");
    }

    public void setModified(String modified) {
        params.put(MODIFIED_KEY, modified);
    }

    public String getNetworkID() {
        return (String) safeGet(NETWORK_ID,  "");
    }

    public void setNetworkID(String networkID) {
        params.put(NETWORK_ID, networkID);
    }

    /**
     * The flag is stored as a string: "1" gives true, while "0" or a missing key gives false. A
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    public boolean isBot() {
        String value = (String) safeGet(IS_BOT,  "0");
        return Integer.parseInt(value) == 1;
    }

    /**
     * Unlike the string getters, a missing image returns null.
     */
    public byte[] getProfileImage() {
        return (byte[]) safeGet(PROFILE_IMAGE_KEY, null);
    }

    public void setProfileImage(byte[] image) {
        params.put(PROFILE_IMAGE_KEY, image);
    }

    public byte[] toBSON() {
        BsonDocument builder = BsonDocuments.builder()
                .putAll(params)
                .build();
        // The buffer is sized exactly to the encoded document, so array() returns only the BSON
        // bytes.
        ByteBuffer buf = ByteBuffer.allocate(BsonDocuments.binarySize(builder)).order(ByteOrder.LITTLE_ENDIAN);
        BsonDocuments.writeTo(buf, builder);
        return buf.array();
    }

    /**
     * Decode errors are logged and swallowed, which leaves params unchanged. Decoded keys
     * overwrite entries of the same name, so a second call merges into the map rather than
     * replacing it.
     */
    public void loadBSON(byte[] bsonData) {
        ByteBuffer buf = ByteBuffer.wrap(bsonData);
        // BSON encodes numbers little-endian, so the order must be set before reading.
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
}
