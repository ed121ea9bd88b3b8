package com.lanbetro.selrofen;

/**
 * One member of a conversation backup: the user's server ID hash (uid) and alias (uname).
 */
public class SelrofenConvoMember {

    public String uid;
    public String uname;

    public SelrofenConvoMember(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
}
