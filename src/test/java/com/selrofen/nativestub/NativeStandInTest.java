package com.selrofen.nativestub;

import static org.junit.Assert.*;

import com.lanbetro.selrofen.SelrofenAccount;
import com.lanbetro.selrofen.SelrofenLoginReceipt;
import com.lanbetro.selrofen.SelrofenRegistrationJson;
import com.lanbetro.selrofen.SelrofenServerCrypto;
import com.lanbetro.selrofen.SelrofenSession;
import com.lanbetro.selrofen.SelrofenStatus;
import com.selrofen.crypto.Cipher;
import com.selrofen.crypto.CipherKey;
import com.selrofen.crypto.CipherResult;
import com.selrofen.crypto.CryptoEngine;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NECKey;
import com.selrofen.nativestub.Model.NRootKeys;
import com.selrofen.nativestub.Model.NStorageKeys;
import com.selrofen.stubs.server.WireCrypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeStandInTest {

    @Test
    public void cipherRoundTripRefusesTamperedTag() {
        CipherKey key = CryptoEngine.randomKey(Cipher.aes256Gcm());
        byte[] plain = "hello stand-in".getBytes(StandardCharsets.UTF_8);
        byte[] aad = "aad".getBytes(StandardCharsets.UTF_8);
        CipherResult r = CryptoEngine.cipher(plain, aad, key, null);
        assertNotNull(r);
        assertTrue(r.isValid());
        assertArrayEquals(plain, CryptoEngine.decipher(r, aad, key, true));
        // Through the serialized form and a key read back from its bytes.
        CipherKey again = CipherKey.fromBuffer(key.serialize());
        assertArrayEquals(plain, CryptoEngine.decipher(CipherResult.fromBuffer(r.serialize()), aad, again, true));

        byte[] tag = r.getAuthTag();
        byte[] ser = r.serialize();
        int at = indexOf(ser, tag);
        ser[at] ^= 1;
        assertNull(CryptoEngine.decipher(CipherResult.fromBuffer(ser), aad, key, true));
        assertNull(CryptoEngine.decipher(r, aad, CryptoEngine.randomKey(Cipher.aes256Gcm()), true));
    }

    private static int indexOf(byte[] hay, byte[] needle) {
        for (int i = 0; i + needle.length <= hay.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(hay, i, i + needle.length), needle)) return i;
        }
        throw new AssertionError("tag not found");
    }

    /** An account as registration stores it, its storage keys protected by the password. */
    private static Object[] account(String username, String password) {
        NStorageKeys keys = new NStorageKeys(NCipherKey.random(Crypto.AES_GCM), NCipherKey.random(Crypto.AES_GCM));
        NECKey node = Crypto.newEcKey(), root = Crypto.newEcKey();
        NCipherKey refresh = NCipherKey.random(Crypto.AES_GCM);
        SelrofenAccount a = new SelrofenAccount(
                Crypto.encrypt(keys.local, Wire.utf8(username), null, null).serialize(),
                Crypto.encrypt(keys.local, Wire.utf8(Wire.hex(Crypto.random(16))), null, null).serialize(),
                refresh.serialize(),
                Crypto.encrypt(keys.local, node.priData(), null, null).serialize(), 0,
                Crypto.encrypt(keys.local, root.priData(), null, null).serialize(), null,
                new NRootKeys(root, keys.remote).serialize());
        return new Object[]{a, ShadowSelrofenSession.protect(password, keys), refresh.serialize()};
    }

    @Test
    public void loginWithRightPasswordSucceedsAndWrongOneFails() {
        Object[] acct = account("alice@example.com", "correct horse");
        SelrofenAccount a = (SelrofenAccount) acct[0];
        byte[] blob = (byte[]) acct[1];

        SelrofenStatus bad = SelrofenSession.attemptLogin(a, "wrong", null, "dev-1", new byte[16], blob, 1);
        assertTrue(bad.isError());
        assertEquals(ShadowSelrofenSession.BAD_CREDENTIALS, bad.getValue());
        assertNull(SelrofenSession.activeSessionGetUsername(new SelrofenStatus(1)));

        SelrofenStatus ok = SelrofenSession.attemptLogin(a, "correct horse", null, "dev-1", new byte[16], blob, 1);
        assertFalse(ok.isError());
        assertEquals("alice@example.com", SelrofenSession.activeSessionGetUsername(new SelrofenStatus(1)));
        assertNotEquals(0, SelrofenSession.getContextPtr());

        // User numbers.
        byte[] n = SelrofenSession.activeSessionEncodeUserNumber(86400, new SelrofenStatus(1));
        assertEquals(86400, SelrofenSession.activeSessionDecodeUserNumber(n, 7, new SelrofenStatus(1)));
        assertEquals(7, SelrofenSession.activeSessionDecodeUserNumber(new byte[]{1, 2}, 7, new SelrofenStatus(1)));

        // The login string opens with the key the server registered (the refresh key), and the
        // server's answer gives the receipt.
        byte[] refresh = (byte[]) acct[2];
        String login = SelrofenSession.activeSessionLoginStringWrapper(new SelrofenStatus(1), "push", false, false, null, null, null);
        byte[] json = WireCrypto.decrypt(refresh, Base64.getDecoder().decode(login));
        assertNotNull(json);
        assertTrue(new String(json, StandardCharsets.UTF_8).contains("\"devid\":\"dev-1\""));
        byte[] answer = WireCrypto.encrypt(refresh, "{\"status\":0,\"switchboardToken\":\"tok\",\"serverTime\":1700000000}".getBytes(StandardCharsets.UTF_8));
        SelrofenLoginReceipt receipt = SelrofenSession.activeSessionProcessLoginResultWrapper(answer);
        assertFalse(receipt.getStatusCode().isError());
        assertEquals("tok", receipt.getSwitchboardToken());
        assertEquals(1700000000L, receipt.getServerTime());
        byte[] foreign = WireCrypto.encrypt(WireCrypto.parseKey(Wire.hex(Crypto.random(32))), "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
        assertTrue(SelrofenSession.activeSessionProcessLoginResultWrapper(foreign).getStatusCode().isError());

        SelrofenSession.logoutActiveSession();
        assertNull(SelrofenSession.activeSessionGetUsername(new SelrofenStatus(1)));
    }

    @Test
    public void registrationEncryptionAgreesWithServer() {
        SelrofenRegistrationJson r = SelrofenServerCrypto.encryptRegistrationJSON("{\"a\":1}");
        byte[] key = WireCrypto.registrationKey(r.jsonID);
        assertArrayEquals("{\"a\":1}".getBytes(StandardCharsets.UTF_8), WireCrypto.decrypt(key, Base64.getDecoder().decode(r.jsonSecure)));
        byte[] answer = WireCrypto.encrypt(key, "{\"apiCode\":0}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"apiCode\":0}", SelrofenServerCrypto.decryptRegistrationJSON(r.key, answer));
    }
}
