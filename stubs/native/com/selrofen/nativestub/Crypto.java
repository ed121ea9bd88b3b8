/*
 * Stand-in for the native crypto library (SelrofenCrypto): the primitives, all from the JCA.
 *   AES-256-GCM (12-byte IV, 16-byte tag);
 *   SHA-256/SHA-512 and their HMACs; HKDF-SHA512 (RFC 5869); PBKDF2-HmacSHA512;
 *   EC P-521 (secp521r1) keys, ECDSA with SHA-256/512, ECDH; SecureRandom.
 * Key and value layouts (see Wire for "record"):
 *   CipherKey     = [1 byte cipher id: 0 = AES-256-GCM][32 key bytes]
 *   CipherResult  = record(cipher id (1 byte), iv, authTag, cipherText)
 *   EC public key = X.509 SubjectPublicKeyInfo DER; EC private key = record(PKCS#8 DER, X.509 DER of its public key)
 *   ECDSA result  = DER signature (serialize); "raw" = r||s, 66 bytes each (IEEE P1363)
 */
package com.selrofen.nativestub;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    public static final SecureRandom RANDOM = new SecureRandom();
    public static final int GCM = 0;
    /** The id CipherID names AES-256-CTR by; no cipher here has it. */
    public static final int CTR = 1;
    public static final int PBKDF2_ITERATIONS = 10000;

    private Crypto() {}

    // ---- native objects ----

    public static final class NCipher {
        public final int id;
        NCipher(int id) { this.id = id; }
        public short keyLen() { return 32; }
        public short ivLen() { return 12; }
        public short tagLen() { return 16; }
    }

    public static final NCipher AES_GCM = new NCipher(GCM);

    public static NCipher cipherFor(int id) {
        return id == GCM ? AES_GCM : null;
    }

    public static final class NCipherKey {
        public final NCipher cipher;
        public final byte[] key;
        public NCipherKey(NCipher cipher, byte[] key) { this.cipher = cipher; this.key = key; }
        public byte[] serialize() { return Wire.concat(new byte[]{(byte) cipher.id}, key); }
        public static NCipherKey parse(byte[] b) {
            if (b == null || b.length != 33) return null;
            NCipher c = cipherFor(b[0]);
            return c == null ? null : new NCipherKey(c, Arrays.copyOfRange(b, 1, 33));
        }
        public static NCipherKey random(NCipher c) { return new NCipherKey(c, Crypto.random(32)); }
    }

    public static final class NCipherResult {
        public final NCipher cipher;
        public final byte[] iv, tag, cipherText;
        public NCipherResult(NCipher cipher, byte[] iv, byte[] tag, byte[] cipherText) {
            this.cipher = cipher; this.iv = iv; this.tag = tag; this.cipherText = cipherText;
        }
        public boolean isValid() {
            return cipher != null && iv != null && iv.length == cipher.ivLen() && cipherText != null
                    && (tag == null ? 0 : tag.length) == cipher.tagLen();
        }
        public byte[] serialize() { return Wire.record(new byte[]{(byte) cipher.id}, iv, tag, cipherText); }
        public static NCipherResult parse(byte[] b) {
            byte[][] f = Wire.fields(b);
            if (f == null || f.length != 4 || f[0] == null || f[0].length != 1) return null;
            NCipher c = cipherFor(f[0][0]);
            if (c == null) return null;
            NCipherResult r = new NCipherResult(c, f[1], f[2] == null ? new byte[0] : f[2], f[3]);
            return r.isValid() ? r : null;
        }
    }

    public static final class NECKey {
        public final PublicKey pub;
        public final PrivateKey priv;
        public NECKey(PublicKey pub, PrivateKey priv) { this.pub = pub; this.priv = priv; }
        public byte[] pubData() { return pub == null ? null : pub.getEncoded(); }
        public byte[] priData() { return priv == null ? null : Wire.record(priv.getEncoded(), pubData()); }
    }

    public static final class NECDSA {
        public final byte[] der;
        public NECDSA(byte[] der) { this.der = der; }
    }

    // ---- primitives ----

    public static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static NCipherResult encrypt(NCipherKey key, byte[] plain, byte[] aad, byte[] iv) {
        try {
            NCipher c = key.cipher;
            if (iv == null || iv.length != c.ivLen()) iv = random(c.ivLen());
            SecretKeySpec ks = new SecretKeySpec(key.key, "AES");
            javax.crypto.Cipher jc = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            jc.init(javax.crypto.Cipher.ENCRYPT_MODE, ks, new GCMParameterSpec(128, iv));
            if (aad != null) jc.updateAAD(aad);
            byte[] out = jc.doFinal(plain == null ? new byte[0] : plain);
            int ctLen = out.length - 16;
            return new NCipherResult(c, iv, Arrays.copyOfRange(out, ctLen, out.length), Arrays.copyOf(out, ctLen));
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the key does not match, the tag fails or the input is malformed. */
    public static byte[] decrypt(NCipherKey key, NCipherResult r, byte[] aad) {
        if (key == null || r == null || !r.isValid() || r.cipher.id != key.cipher.id) return null;
        try {
            SecretKeySpec ks = new SecretKeySpec(key.key, "AES");
            javax.crypto.Cipher jc = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            jc.init(javax.crypto.Cipher.DECRYPT_MODE, ks, new GCMParameterSpec(128, r.iv));
            if (aad != null) jc.updateAAD(aad);
            return jc.doFinal(Wire.concat(r.cipherText, r.tag));
        } catch (Exception e) {
            return null;
        }
    }

    /** AES-256-GCM with a fresh key-sized buffer, returning serialized CipherResult; convenience. */
    public static byte[] seal(byte[] key32, byte[] plain) {
        NCipherResult r = encrypt(new NCipherKey(AES_GCM, key32), plain, null, null);
        return r == null ? null : r.serialize();
    }

    public static byte[] open(byte[] key32, byte[] sealed) {
        return decrypt(new NCipherKey(AES_GCM, key32), NCipherResult.parse(sealed), null);
    }

    public static byte[] sha256(byte[]... parts) { return hash("SHA-256", parts); }

    public static byte[] sha512(byte[]... parts) { return hash("SHA-512", parts); }

    public static byte[] hash(String alg, byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance(alg);
            for (byte[] p : parts) if (p != null) md.update(p);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hmac(String alg, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key == null || key.length == 0 ? new byte[1] : key, alg));
            return mac.doFinal(data == null ? new byte[0] : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hkdfExtract(byte[] salt, byte[] ikm) {
        return hmac("HmacSHA512", salt == null || salt.length == 0 ? new byte[64] : salt, ikm);
    }

    public static byte[] hkdfExpand(byte[] prk, byte[] info, int len) {
        byte[] out = new byte[len];
        byte[] t = new byte[0];
        int pos = 0;
        for (int i = 1; pos < len; i++) {
            t = hmac("HmacSHA512", prk, Wire.concat(t, info, new byte[]{(byte) i}));
            int n = Math.min(t.length, len - pos);
            System.arraycopy(t, 0, out, pos, n);
            pos += n;
        }
        return out;
    }

    public static byte[] hkdf(byte[] salt, byte[] ikm, byte[] info, int len) {
        return hkdfExpand(hkdfExtract(salt, ikm), info, len);
    }

    public static byte[] pbkdf2(String password, byte[] salt, int bytes) {
        try {
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
            return f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, bytes * 8)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- EC ----

    public static NECKey newEcKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp521r1"), RANDOM);
            KeyPair kp = g.generateKeyPair();
            return new NECKey(kp.getPublic(), kp.getPrivate());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static NECKey importKey(byte[] data, boolean isPrivate) {
        if (data == null || data.length == 0) return null;
        try {
            KeyFactory kf = KeyFactory.getInstance("EC");
            if (!isPrivate) return new NECKey(kf.generatePublic(new X509EncodedKeySpec(data)), null);
            byte[][] f = Wire.fields(data);
            if (f == null || f.length != 2 || f[0] == null) return null;
            PublicKey pub = f[1] == null ? null : kf.generatePublic(new X509EncodedKeySpec(f[1]));
            return new NECKey(pub, kf.generatePrivate(new PKCS8EncodedKeySpec(f[0])));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] sign(NECKey key, byte[] data, String digest) {
        try {
            Signature s = Signature.getInstance(digest.replace("-", "") + "withECDSA");
            s.initSign(key.priv, RANDOM);
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean verify(NECKey key, byte[] der, byte[] data, String digest) {
        if (key == null || key.pub == null || der == null) return false;
        try {
            Signature s = Signature.getInstance(digest.replace("-", "") + "withECDSA");
            s.initVerify(key.pub);
            s.update(data);
            return s.verify(der);
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] ecdh(NECKey local, NECKey remote) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(local.priv);
            ka.doPhase(remote.pub, true);
            return ka.generateSecret();
        } catch (Exception e) {
            return null;
        }
    }

    /** DER ECDSA -> r||s with 66-byte halves (P-521). */
    public static byte[] derToRaw(byte[] der) {
        try {
            int i = 2;
            if ((der[1] & 0x80) != 0) i = 2 + (der[1] & 0x7f);
            byte[][] ints = new byte[2][];
            for (int k = 0; k < 2; k++) {
                i++; // INTEGER tag
                int len = der[i++] & 0xff;
                if ((len & 0x80) != 0) {
                    int nb = len & 0x7f;
                    len = 0;
                    for (int j = 0; j < nb; j++) len = (len << 8) | (der[i++] & 0xff);
                }
                ints[k] = Arrays.copyOfRange(der, i, i + len);
                i += len;
            }
            return Wire.concat(fixed(new BigInteger(1, ints[0]), 66), fixed(new BigInteger(1, ints[1]), 66));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] rawToDer(byte[] raw) {
        if (raw == null || raw.length != 132) return null;
        byte[] r = new BigInteger(1, Arrays.copyOf(raw, 66)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 66, 132)).toByteArray();
        byte[] body = Wire.concat(derInt(r), derInt(s));
        return Wire.concat(new byte[]{0x30}, derLen(body.length), body);
    }

    private static byte[] derInt(byte[] v) {
        return Wire.concat(new byte[]{0x02}, derLen(v.length), v);
    }

    private static byte[] derLen(int len) {
        if (len < 128) return new byte[]{(byte) len};
        if (len < 256) return new byte[]{(byte) 0x81, (byte) len};
        return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
    }

    private static byte[] fixed(BigInteger v, int n) {
        byte[] b = v.toByteArray();
        if (b.length == n) return b;
        byte[] out = new byte[n];
        if (b.length > n) System.arraycopy(b, b.length - n, out, 0, n);
        else System.arraycopy(b, 0, out, n - b.length, b.length);
        return out;
    }
}
