/*
 * Groups what a committed registration yields: the proposed account, the starting key pair and the
 * JSON to send, all fixed by the constructor.
 */
package com.lanbetro.selrofen;

public class SelrofenRegistrationReceipt {
    private SelrofenAccount proposedAccount;
    private SelrofenKeyPair startingKeyPair;
    private SelrofenRegistrationJson jsonToSend;

    public SelrofenRegistrationReceipt(SelrofenAccount proposedAccount, SelrofenKeyPair startingKeyPair, SelrofenRegistrationJson jsonToSend) {
        this.proposedAccount = proposedAccount;
        this.startingKeyPair = startingKeyPair;
        this.jsonToSend = jsonToSend;
    }

    public SelrofenRegistrationJson getJson() {
        return jsonToSend;
    }

    public SelrofenAccount getAccount() {
        return proposedAccount;
    }

    public SelrofenKeyPair getStartingKeyPair() {
        return startingKeyPair;
    }

    /**
     * The parts are joined with no separator. The JSON part uses the default Object.toString,
     * since SelrofenRegistrationJson defines none, and a null account throws NullPointerException.
     */
    public String toString() {
        return ("JSON to send to server: " + getJson() + "Account Info: " + proposedAccount.toString());
    }
}
