/*
 * Holder with public fields for registration request JSON in plain and secure form, plus two
 * identifiers.
 */
package com.lanbetro.selrofen;

public class SelrofenRegistrationJson {
    public String jsonID;
    public String json;
    public String jsonSecure;
    public String key;

    /**
     * The parameter names differ from the fields: deviceID is stored as jsonID and userID as key.
     */
    public SelrofenRegistrationJson(String inputSecureJson, String inputJson, String deviceID, String userID) {
        jsonID = deviceID;
        json = inputJson;
        jsonSecure = inputSecureJson;
        key = userID;
    }
}
