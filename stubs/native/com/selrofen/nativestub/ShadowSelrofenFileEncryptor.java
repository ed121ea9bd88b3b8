/*
 * Stand-in for the native file encryptor behind com.lanbetro.selrofen.SelrofenFileEncryptor (a
 * Robolectric shadow). Keys are 32 random bytes; files and data are AES-256-GCM as
 * IV (12 bytes) || ciphertext || tag (16 bytes). A wrong key or a changed byte fails (false).
 */
package com.selrofen.nativestub;

import com.lanbetro.selrofen.SelrofenFileEncryptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenFileEncryptor.class)
public class ShadowSelrofenFileEncryptor {

    private static byte[] run(boolean encrypt, byte[] input, byte[] key) {
        if (input == null || key == null || key.length != 32) return null;
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec ks = new SecretKeySpec(key, "AES");
            if (encrypt) {
                byte[] iv = Crypto.random(12);
                c.init(javax.crypto.Cipher.ENCRYPT_MODE, ks, new GCMParameterSpec(128, iv));
                return Wire.concat(iv, c.doFinal(input));
            }
            if (input.length < 28) return null;
            c.init(javax.crypto.Cipher.DECRYPT_MODE, ks, new GCMParameterSpec(128, Arrays.copyOf(input, 12)));
            return c.doFinal(input, 12, input.length - 12);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean file(boolean encrypt, String in, String out, byte[] key) {
        try {
            byte[] result = run(encrypt, Files.readAllBytes(new File(in).toPath()), key);
            if (result == null) return false;
            Files.write(new File(out).toPath(), result);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected static boolean encryptFile(String inputFilePath, String outputFilePath, byte[] key) { return file(true, inputFilePath, outputFilePath, key); }

    @Implementation
    protected static boolean decryptFile(String inputFilePath, String outputFilePath, byte[] key) { return file(false, inputFilePath, outputFilePath, key); }

    @Implementation
    protected static byte[] generateRandomKey() { return Crypto.random(32); }
}
