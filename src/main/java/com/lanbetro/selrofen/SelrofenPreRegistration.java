/*
 * Two static native entry points: an initializer and a user signing key hash getter.
 */
package com.lanbetro.selrofen;

public class SelrofenPreRegistration {
    public static native byte[] getUserSigningKeyHash();

    public static native void init();
}
