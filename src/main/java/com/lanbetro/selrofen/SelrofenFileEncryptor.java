/*
 * Native entry points that encrypt and decrypt files by path, or byte arrays in memory, with a
 * caller-supplied key, plus random key generation.
 */
package com.lanbetro.selrofen;

public class SelrofenFileEncryptor {

    public static native boolean encryptFile(String inputFilePath, String outputFilePath, byte[] key);
    public static native boolean decryptFile(String inputFilePath, String outputFilePath, byte[] key);

    public static native byte[] generateRandomKey();

    public static native byte[] encryptData(byte[] input, byte[] key);
    public static native byte[] decryptData(byte[] input, byte[] key);

}
