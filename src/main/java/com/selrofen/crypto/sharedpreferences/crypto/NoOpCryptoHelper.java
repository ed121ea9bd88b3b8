package com.selrofen.crypto.sharedpreferences.crypto;

/**
 * Leaves values as they are; used where no conversion from an older scheme is wanted.
 */
public class NoOpCryptoHelper implements CryptoHelper {
    @Override
    public byte[] encrypt(byte[] bytes) {
        return bytes;
    }

    @Override
    public byte[] decrypt(byte[] bytes) {
        return bytes;
    }
}
