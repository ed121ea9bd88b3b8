/*
 * Registers a JCA provider named "AndroidKeyStore", so code that asks for that KeyStore type, or
 * for an AES KeyGenerator from this provider, gets working objects on the JVM. AesGenerator makes
 * each key with the JDK's SunJCE AES generator and, once initialized with a spec that carries an
 * alias, records the key in the static KEYS map. Store serves its key lookups from that same map,
 * so a key generated under an alias can later be loaded by that alias. install() removes any
 * earlier provider and clears KEYS before adding a new one, so each call starts with no keys.
 */
package com.selrofen.enterprise.testing;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's "AndroidKeyStore" (absent under Robolectric): a JCA provider whose KeyStore keeps
 * the secret keys its AES KeyGenerator makes, by the alias of the KeyGenParameterSpec, in memory; the keys are
 * plain AES keys the platform Cipher uses. install() puts a fresh, empty one in place (a new device).
 */
public final class AndroidKeyStoreProvider extends Provider {

    /**
     * The map is static because the JCA creates Store and AesGenerator by class name and cannot
     * hand them state; ConcurrentHashMap lets threads generate and read keys at the same time.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public static void install() {
        // The old provider must go first, because Security.addProvider does nothing and returns -1
        // when a provider of the same name is already installed.
        Security.removeProvider("AndroidKeyStore");
        KEYS.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the device keystore");
        // The JCA looks up "Type.Algorithm" entries and creates the named class by reflection, so
        // both classes need public no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // KeyGenParameterSpec: its alias and key size
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                int s = (int) params.getClass().getMethod("getKeySize").invoke(params);
                // A size of 0 or less keeps the 256 default; a spec with size 128 gives a 128-bit
                // key.
                if (s > 0) size = s;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            size = keysize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // SunJCE, named explicitly, does the actual generation; this class only records
                // the result.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(size);
                SecretKey key = aes.generateKey();
                // Without an alias (init by key size or random only) the key is returned but never
                // stored, so Store cannot find it; a second key under the same alias replaces the
                // first.
                if (alias != null) KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date reported is the time of the call, not the time the key was stored.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Storing and loading do nothing, so KeyStore.load(null) succeeds; the entries live only
         * in KEYS and are gone after install() or when the JVM exits.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
