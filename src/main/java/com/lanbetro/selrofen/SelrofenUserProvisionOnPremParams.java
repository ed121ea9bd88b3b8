/*
 * Holds the username and registration token that provisionUserOnPremString takes, read back
 * through its getters.
 */
package com.lanbetro.selrofen;

public class SelrofenUserProvisionOnPremParams {
    private int step;
    private String username;
    private String regtoken;

    public SelrofenUserProvisionOnPremParams(String username, String regtoken) {
        this.username = username;
        this.regtoken = regtoken;
    }

    public String getUsername() {
        return username;
    }

    public String getRegToken() {
        return regtoken;
    }
}
