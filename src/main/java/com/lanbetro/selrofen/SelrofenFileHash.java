/*
 * Native hashing of the file at the given path, returned as a string.
 */
package com.lanbetro.selrofen;

public class SelrofenFileHash {

    public static native String hashFile(String filePath);

}
