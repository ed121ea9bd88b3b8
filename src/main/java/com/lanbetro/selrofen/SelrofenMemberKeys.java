/*
 * Mutable pair of a user's server ID hash and signing key bytes. The constructor and setter keep
 * the given array reference, so later changes the caller makes to that array show through
 * getUserSigningKey.
 */
package com.lanbetro.selrofen;

public class SelrofenMemberKeys {

    String userServerIdHash;
    byte[] userSigningKey;


    public SelrofenMemberKeys(String userServerIdHash, byte[] userSigningKey) {
        this.userServerIdHash = userServerIdHash;
        this.userSigningKey = userSigningKey;
    }

    public String getUserServerIdHash() {
        return userServerIdHash;
    }

    public void setUserServerIdHash(String userServerIdHash) {
        this.userServerIdHash = userServerIdHash;
    }

    public byte[] getUserSigningKey() {
        return userSigningKey;
    }

    public void setUserSigningKey(byte[] userSigningKey) {
        this.userSigningKey = userSigningKey;
    }
}
