package com.lanbetro.selrofen;

public class SelrofenTestFunctions {

    //
    // Test Helpers
    //

    /**
     * Create a test account.
     *
     * @param userName    User name of the account to be created.
     * @param password    Password of the account to be created.
     * @param credentials Credentials of the account to be created.
     * @return The created account.
     */
    public static native SelrofenAccount createAccount(String userName, String password, String credentials);

    /**
     * Makes the given account the active session; the result reports whether that succeeded.
     */
    public static native boolean setActiveSession(SelrofenAccount account);

    /**
     * Pairs with decryptServerSession: the string returned here is meant to come back in as bytes
     * for the same account.
     */
    public static native String encryptServerSession(SelrofenAccount account, String credentials);
    public static native String decryptServerSession(SelrofenAccount account, byte[] encryptedCredentials);

}
