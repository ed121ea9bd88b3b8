/*
 * Holds the username, transaction ID and challenge of an enterprise registration. All three are
 * set once in the constructor and exposed only through getters, so the object does not change
 * after creation.
 */
package com.lanbetro.selrofen;

public class SelrofenEnterpriseRegistrationParams {
    private String username;
    private String transactionid;
    private String challenge;

    public SelrofenEnterpriseRegistrationParams(String username, String transactionId, String challenge) {
        this.username = username;
        this.transactionid = transactionId;
        this.challenge = challenge;
    }

    public String getUsername() {
        return username;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public String getChallenge() {
        return challenge;
    }
}
