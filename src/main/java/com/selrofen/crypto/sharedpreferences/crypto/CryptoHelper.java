package com.selrofen.crypto.sharedpreferences.crypto;

/**
 * Encrypts and decrypts the stored values of the crypto shared preferences.
 */
public interface CryptoHelper {
    byte[] encrypt(byte[] bytes);

    byte[] decrypt(byte[] bytes);
}
