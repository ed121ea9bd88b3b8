/*
 * Holds an array of users and a timestamp, stored as passed in and exposed only through getters.
 */
package com.lanbetro.selrofen;

public class SelrofenBackup {

    private SelrofenUser[] users;
    private long timestamp;

    public SelrofenBackup(SelrofenUser[] users, long timestamp) {
        this.users = users;
        this.timestamp = timestamp;
    }

    public SelrofenUser[] getUsers() { return users; }
    public long getTimestamp() { return timestamp; }
}
