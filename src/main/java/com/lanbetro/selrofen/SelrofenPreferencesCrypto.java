/*
 * Implements CryptoHelper by passing encrypt and decrypt to native code along with the device id
 * and salt fixed at construction, so one instance always uses the same pair. The static signData
 * and verifyData go straight to native sign and verify and need no instance.
 */
package com.lanbetro.selrofen;

import com.selrofen.crypto.sharedpreferences.crypto.CryptoHelper;

public class SelrofenPreferencesCrypto implements CryptoHelper {

    private String deviceId;
    private byte[] deviceSalt;

    /**
     * Keeps the references it is given, so later changes to the salt array reach every later
     * encrypt and decrypt call.
     */
    public SelrofenPreferencesCrypto(final String deviceId, final byte[] deviceSalt) {
        this.deviceId = deviceId;
        this.deviceSalt = deviceSalt;
    }

    @Override
    public byte[] encrypt(byte[] bytes) {
        return encrypt(bytes, deviceId, deviceSalt);
    }

    @Override
    public byte[] decrypt(byte[] bytes) {
        return decrypt(bytes, deviceId, deviceSalt);
    }

    public static byte[] signData(byte[] data) {
        return sign(data);
    }

    public static boolean verifyData(byte[] data, byte[] signedValue) {
        return verify(data, signedValue);
    }

    private static native byte[] encrypt(byte[] bytes, String id, byte[] salt);
    private static native byte[] decrypt(byte[] encrypted, String id, byte[] salt);
    private static native byte[] sign(byte[] data);
    private static native boolean verify(byte[] data, byte[] signedValue);
}
