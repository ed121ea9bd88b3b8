/*
 * Native functions that turn a phone number or an external ID into a hash string.
 */
package com.lanbetro.selrofen;

public class SelrofenHashHelper {

    public static native String getServerHash(String phone);

    public static native String getServerExternalIDHash(String externalID);

}
