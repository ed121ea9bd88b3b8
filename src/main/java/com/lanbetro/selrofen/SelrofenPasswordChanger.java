/*
 * Declares one native static method mapping an old and new password to a String.
 */
package com.lanbetro.selrofen;

public class SelrofenPasswordChanger
{
    public static native String activeSessionInitPasswordChangeString(String oldPass, String newPass);
}
