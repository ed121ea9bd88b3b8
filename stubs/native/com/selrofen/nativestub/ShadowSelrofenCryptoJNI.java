/*
 * Stand-in for the native SelrofenCrypto library behind com.selrofen.crypto.SelrofenCryptoJNI:
 * a Robolectric shadow whose static methods take the place of the JNI natives. Pointers are
 * handles into Handles; the objects and byte layouts are described in Crypto and Model.
 */
package com.selrofen.nativestub;

import com.selrofen.crypto.Cipher;
import com.selrofen.crypto.CipherKey;
import com.selrofen.crypto.CipherResult;
import com.selrofen.crypto.Context;
import com.selrofen.crypto.ContextGenResult;
import com.selrofen.crypto.DecodeResult;
import com.selrofen.crypto.DeviceInfo;
import com.selrofen.crypto.Digest;
import com.selrofen.crypto.ECCurve;
import com.selrofen.crypto.ECDHCipherContext;
import com.selrofen.crypto.ECDSAResult;
import com.selrofen.crypto.ECKey;
import com.selrofen.crypto.EncoderResult;
import com.selrofen.crypto.EphemeralInfo;
import com.selrofen.crypto.EphemeralKeypair;
import com.selrofen.crypto.Fingerprint;
import com.selrofen.crypto.FingerprintOutputType;
import com.selrofen.crypto.FingerprintType;
import com.selrofen.crypto.Identity;
import com.selrofen.crypto.IdentityChain;
import com.selrofen.crypto.KDFAlgo;
import com.selrofen.crypto.KDFMeta;
import com.selrofen.crypto.KeyExchange;
import com.selrofen.crypto.Node;
import com.selrofen.crypto.Packet;
import com.selrofen.crypto.PacketMeta;
import com.selrofen.crypto.PacketParseResult;
import com.selrofen.crypto.ParsedPacket;
import com.selrofen.crypto.Payload;
import com.selrofen.crypto.RootKeys;
import com.selrofen.crypto.SelrofenArray;
import com.selrofen.crypto.SelrofenCryptoJNI;
import com.selrofen.crypto.StorageKeys;
import com.selrofen.nativestub.Crypto.NCipher;
import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;
import com.selrofen.nativestub.Crypto.NECDSA;
import com.selrofen.nativestub.Crypto.NECKey;
import com.selrofen.nativestub.Model.*;

import java.math.BigInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SelrofenCryptoJNI.class)
public class ShadowSelrofenCryptoJNI {

    private static long h(Object o) { return Handles.put(o); }
    private static <T> T o(long p) { return Handles.<T>get(p); }
    private static byte[] copy(byte[] b) { return b == null ? null : b.clone(); }

    /** ECDH context of the device-sync transfer: local key and cipher. */
    static final class NECDHContext {
        final NECKey local;
        final NCipher cipher;
        NECDHContext(NECKey local, NCipher cipher) { this.local = local; this.cipher = cipher; }
        NCipherKey key(NECKey remote, NKDFMeta meta) {
            byte[] secret = Crypto.ecdh(local, remote);
            return secret == null ? null : new NCipherKey(cipher, meta.derive(secret, 32));
        }
    }

    // ---- Cipher, CipherKey, CipherResult ----
    @Implementation protected static int Cipher_cipherId_get(long self, Cipher self_) { return Handles.<NCipher>get(self).id; }
    @Implementation protected static short Cipher_keyLen_get(long self, Cipher self_) { return Handles.<NCipher>get(self).keyLen(); }
    @Implementation protected static short Cipher_ivLen_get(long self, Cipher self_) { return Handles.<NCipher>get(self).ivLen(); }
    @Implementation protected static short Cipher_authTagLen_get(long self, Cipher self_) { return Handles.<NCipher>get(self).tagLen(); }
    @Implementation protected static boolean Cipher_isAuthenticated_get(long self, Cipher self_) { return Handles.<NCipher>get(self).id == Crypto.GCM; }
    @Implementation protected static long Cipher_aes256Gcm() { return h(Crypto.AES_GCM); }
    @Implementation protected static int CIPHER_ID_AES256_GCM_get() { return Crypto.GCM; }
    @Implementation protected static int CIPHER_ID_AES256_CTR_get() { return Crypto.CTR; }

    @Implementation protected static void delete_CipherKey(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static byte[] CipherKey_serialize(long self, CipherKey self_) { NCipherKey k = o(self); return k == null ? null : k.serialize(); }
    @Implementation protected static long CipherKey_fromComponents(long cipher, Cipher cipher_, byte[] keyData) {
        NCipher c = o(cipher);
        return c == null || keyData == null || keyData.length != c.keyLen() ? 0 : h(new NCipherKey(c, keyData.clone()));
    }
    @Implementation protected static long CipherKey_fromBuffer(byte[] serialized) { return h(NCipherKey.parse(serialized)); }

    @Implementation protected static void delete_CipherResult(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static boolean CipherResult_isValid(long self, CipherResult self_) { NCipherResult r = o(self); return r != null && r.isValid(); }
    @Implementation protected static byte[] CipherResult_serialize(long self, CipherResult self_) { NCipherResult r = o(self); return r == null ? null : r.serialize(); }
    @Implementation protected static long CipherResult_fromBuffer(byte[] serialized) { return h(NCipherResult.parse(serialized)); }

    // ---- CryptoEngine ----
    @Implementation protected static long CryptoEngine_cipher(byte[] plainText, byte[] aad, long key, CipherKey key_, byte[] iv) {
        NCipherKey k = o(key);
        return k == null ? 0 : h(Crypto.encrypt(k, plainText, aad, iv));
    }
    @Implementation protected static byte[] CryptoEngine_decipher(long result, CipherResult result_, byte[] aad, long key, CipherKey key_, boolean verify) {
        return Crypto.decrypt(o(key), o(result), aad);
    }
    @Implementation protected static byte[] CryptoEngine_randomBytes(long len) { return Crypto.random((int) len); }
    @Implementation protected static long CryptoEngine_randomKey(long cipher, Cipher cipher_) { NCipher c = o(cipher); return c == null ? 0 : h(NCipherKey.random(c)); }
    @Implementation protected static byte[] CryptoEngine_kdfSalt(long meta, KDFMeta meta_, byte[] input) { NKDFMeta m = o(meta); return m == null || input == null ? null : m.derive(input, 32); }
    @Implementation protected static byte[] CryptoEngine_kdfSaltFull(long meta, KDFMeta meta_, byte[] input, long outLen) {
        NKDFMeta m = o(meta);
        return m == null || input == null ? null : m.derive(input, (int) outLen);
    }
    @Implementation protected static byte[] CryptoEngine_digest(byte[] data, byte[] key, long digest, Digest digest_) {
        NDigest d = o(digest);
        if (d == null || data == null) return null;
        return key == null ? Crypto.hash(d.alg, data) : Crypto.hmac("Hmac" + d.alg.replace("-", ""), key, data);
    }
    @Implementation protected static long CryptoEngine_importEcKey(byte[] data, boolean isPrivate) { return h(Crypto.importKey(data, isPrivate)); }
    @Implementation protected static long CryptoEngine_randomEcKey(long curve, ECCurve curve_) { return h(Crypto.newEcKey()); }
    @Implementation protected static long CryptoEngine_ecSign(long key, ECKey key_, byte[] data, long digest, Digest digest_) {
        NECKey k = o(key);
        NDigest d = o(digest);
        if (k == null || k.priv == null || d == null || data == null) return 0;
        byte[] sig = Crypto.sign(k, data, d.alg);
        return sig == null ? 0 : h(new NECDSA(sig));
    }
    @Implementation protected static boolean CryptoEngine_ecVerify(long signature, ECDSAResult signature_, long key, ECKey key_, byte[] data) {
        NECDSA s = o(signature);
        return s != null && data != null && (Crypto.verify(o(key), s.der, data, "SHA-512") || Crypto.verify(o(key), s.der, data, "SHA-256"));
    }
    @Implementation protected static byte[] CryptoEngine_ecdsaToRaw(long signature, ECDSAResult signature_) { NECDSA s = o(signature); return s == null ? null : Crypto.derToRaw(s.der); }
    @Implementation protected static long CryptoEngine_ecdsaFromRaw(long curve, ECCurve curve_, long digest, Digest digest_, byte[] raw) {
        byte[] der = Crypto.rawToDer(raw);
        return der == null ? 0 : h(new NECDSA(der));
    }
    @Implementation protected static byte[] CryptoEngine_ecdhGenSharedSecret(long localKey, ECKey localKey_, long remoteKey, ECKey remoteKey_) {
        NECKey l = o(localKey), r = o(remoteKey);
        return l == null || r == null || l.priv == null || r.pub == null ? null : Crypto.ecdh(l, r);
    }

    // ---- curves, digests, KDF ----
    @Implementation protected static void delete_ECCurve(long cPtr) { }
    @Implementation protected static long ECCurve_p521() { return h(Model.P521); }
    @Implementation protected static void delete_Digest(long cPtr) { }
    @Implementation protected static long Digest_sha256() { return h(Model.SHA256); }
    @Implementation protected static long Digest_sha512() { return h(Model.SHA512); }
    @Implementation protected static void delete_KDFAlgo(long cPtr) { }
    @Implementation protected static long KDFAlgo_hkdfSha512() { return h(Model.HKDF); }
    @Implementation protected static long KDFAlgo_hkdfSha512Expand() { return h(Model.HKDF_EXPAND); }
    @Implementation protected static short KDFAlgo_getSaltSize(long self, KDFAlgo self_) { return Handles.<NKDFAlgo>get(self).saltSize(); }
    @Implementation protected static void delete_KDFMeta(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long KDFMeta_fromComponents(long algo, KDFAlgo algo_, byte[] salt, byte[] info) {
        NKDFAlgo a = o(algo);
        return a == null ? 0 : h(new NKDFMeta(a, copy(salt), copy(info)));
    }
    @Implementation protected static long KDFMeta_createWithBuffer(byte[] buffer) {
        byte[][] f = Wire.fields(buffer);
        if (f == null || f.length != 3 || f[0] == null || f[0].length != 1) return 0;
        NKDFAlgo a = Model.kdfAlgo(f[0][0]);
        return a == null ? 0 : h(new NKDFMeta(a, f[1], f[2]));
    }
    @Implementation protected static long KDFMeta_getAlgo(long self, KDFMeta self_) { NKDFMeta m = o(self); return m == null ? 0 : h(m.algo); }
    @Implementation protected static byte[] KDFMeta_getSalt(long self, KDFMeta self_) { NKDFMeta m = o(self); return m == null ? null : copy(m.salt); }
    @Implementation protected static byte[] KDFMeta_getInfo(long self, KDFMeta self_) { NKDFMeta m = o(self); return m == null ? null : copy(m.info); }

    // ---- keys and signatures ----
    @Implementation protected static void delete_ECKey(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static byte[] ECKey_getPubData(long self, ECKey self_) { NECKey k = o(self); return k == null ? null : k.pubData(); }
    @Implementation protected static byte[] ECKey_getPriData(long self, ECKey self_) { NECKey k = o(self); return k == null ? null : k.priData(); }
    @Implementation protected static void delete_ECDSAResult(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static byte[] ECDSAResult_serialize(long self, ECDSAResult self_) { NECDSA s = o(self); return s == null ? null : copy(s.der); }
    @Implementation protected static long ECDSAResult_createFromBuffer(byte[] buffer) { return buffer == null || buffer.length == 0 ? 0 : h(new NECDSA(buffer.clone())); }

    @Implementation protected static void delete_ECDHCipherContext(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long ECDHCipherContext_gen(long curve, ECCurve curve_, long cipher, Cipher cipher_) {
        NCipher c = o(cipher);
        return c == null ? 0 : h(new NECDHContext(Crypto.newEcKey(), c));
    }
    @Implementation protected static long ECDHCipherContext_fromComponents(long localKey, ECKey localKey_, long cipher, Cipher cipher_) {
        NECKey k = o(localKey);
        NCipher c = o(cipher);
        return k == null || k.priv == null || c == null ? 0 : h(new NECDHContext(k, c));
    }
    @Implementation protected static long ECDHCipherContext_getLocalKey(long self, ECDHCipherContext self_) { NECDHContext c = o(self); return c == null ? 0 : h(c.local); }
    @Implementation protected static long ECDHCipherContext_encrypt(long self, ECDHCipherContext self_, byte[] plainText, long remoteKey, ECKey remoteKey_, long meta, KDFMeta meta_) {
        NECDHContext c = o(self);
        NECKey r = o(remoteKey);
        NKDFMeta m = o(meta);
        if (c == null || r == null || m == null || plainText == null) return 0;
        NCipherKey k = c.key(r, m);
        return k == null ? 0 : h(Crypto.encrypt(k, plainText, null, null));
    }
    @Implementation protected static byte[] ECDHCipherContext_decrypt(long self, ECDHCipherContext self_, long cipherText, CipherResult cipherText_, long remoteKey, ECKey remoteKey_, long meta, KDFMeta meta_) {
        NECDHContext c = o(self);
        NECKey r = o(remoteKey);
        NKDFMeta m = o(meta);
        if (c == null || r == null || m == null) return null;
        NCipherKey k = c.key(r, m);
        return k == null ? null : Crypto.decrypt(k, o(cipherText), null);
    }

    // ---- identities and nodes ----
    @Implementation protected static void delete_Identity(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long Identity_fromValues(int type, byte[] identifier, long sigKey, ECKey sigKey_, long signature, ECDSAResult signature_) {
        NECKey k = o(sigKey);
        return k == null || identifier == null ? 0 : h(new NIdentity(type, identifier.clone(), k, o(signature)));
    }
    @Implementation protected static byte[] Identity_getIdentifier(long self, Identity self_) { NIdentity i = o(self); return i == null ? null : copy(i.id); }
    @Implementation protected static long Identity_getSigKey(long self, Identity self_) { NIdentity i = o(self); return i == null ? 0 : h(i.key); }
    @Implementation protected static long Identity_getSignature(long self, Identity self_) { NIdentity i = o(self); return i == null ? 0 : h(i.sig); }
    @Implementation protected static long Identity_bilateralFingerprint(long self, Identity self_, long other, Identity other_) {
        NIdentity a = o(self), b = o(other);
        return a == null || b == null ? 0 : h(Model.bilateral(a, b));
    }
    @Implementation protected static void delete_IdentityChain(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long IdentityChain_fromIdentities(long root, Identity root_, long node, Identity node_) { return h(new NChain(o(root), o(node))); }
    @Implementation protected static long IdentityChain_getRoot(long self, IdentityChain self_) { NChain c = o(self); return c == null ? 0 : h(c.root); }
    @Implementation protected static long IdentityChain_getNode(long self, IdentityChain self_) { NChain c = o(self); return c == null ? 0 : h(c.node); }
    @Implementation protected static boolean IdentityChain_isValid(long self, IdentityChain self_) { NChain c = o(self); return c != null && c.isValid(); }
    @Implementation protected static void delete_EphemeralKeypair(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long EphemeralKeypair_fromValues(BigInteger identifier, long ecKey, ECKey ecKey_, long signature, ECDSAResult signature_) {
        NECKey k = o(ecKey);
        return k == null || identifier == null ? 0 : h(new NEphemeral(identifier, k, o(signature)));
    }
    @Implementation protected static BigInteger EphemeralKeypair_getIdentifier(long self, EphemeralKeypair self_) { NEphemeral e = o(self); return e == null ? null : e.id; }
    @Implementation protected static long EphemeralKeypair_getEcKey(long self, EphemeralKeypair self_) { NEphemeral e = o(self); return e == null ? 0 : h(e.key); }
    @Implementation protected static long EphemeralKeypair_getSignature(long self, EphemeralKeypair self_) { NEphemeral e = o(self); return e == null ? 0 : h(e.sig); }
    @Implementation protected static void delete_Node(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long Node_fromValues(byte[] devId, long idChain, IdentityChain idChain_, long msgKey, EphemeralKeypair msgKey_) {
        NChain c = o(idChain);
        NEphemeral e = o(msgKey);
        return c == null || e == null ? 0 : h(new NNode(copy(devId), c, e));
    }
    @Implementation protected static long Node_getIdChain(long self, Node self_) { NNode n = o(self); return n == null ? 0 : h(n.chain); }
    @Implementation protected static boolean Node_verify(long self, Node self_) { NNode n = o(self); return n != null && n.verify(); }
    @Implementation protected static void delete_SelrofenArray(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long SelrofenArray_allocateNode(int count) { return h(new NArray(count)); }
    @Implementation protected static void SelrofenArray_setNode(long self, SelrofenArray self_, int index, long node, Node node_) {
        NArray a = o(self);
        if (a != null && index >= 0 && index < a.items.length) a.items[index] = o(node);
    }

    // ---- payloads and packets ----
    @Implementation protected static void delete_EphemeralInfo(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long EphemeralInfo_fromValues(BigInteger ttl, BigInteger bor) { return h(new NEphInfo(ttl, bor)); }
    @Implementation protected static BigInteger EphemeralInfo_getTtl(long self, EphemeralInfo self_) { NEphInfo e = o(self); return e == null ? null : e.ttl; }
    @Implementation protected static BigInteger EphemeralInfo_getBor(long self, EphemeralInfo self_) { NEphInfo e = o(self); return e == null ? null : e.bor; }
    @Implementation protected static void delete_PacketMeta(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long PacketMeta_fromValues(long ephemeralitySettings, EphemeralInfo ephemeralitySettings_, byte[] channelTag, int contentType) {
        NEphInfo e = o(ephemeralitySettings);
        return e == null ? 0 : h(new NPacketMeta(e, copy(channelTag), contentType));
    }
    @Implementation protected static long PacketMeta_getEphemeralitySettings(long self, PacketMeta self_) { NPacketMeta m = o(self); return m == null ? 0 : h(m.eph); }
    @Implementation protected static byte[] PacketMeta_getChannelTag(long self, PacketMeta self_) { NPacketMeta m = o(self); return m == null ? null : copy(m.channelTag); }
    @Implementation protected static int PacketMeta_getContentType(long self, PacketMeta self_) { NPacketMeta m = o(self); return m == null ? 0 : m.contentType; }
    @Implementation protected static void delete_Payload(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long Payload_fromValues(long meta, PacketMeta meta_, byte[] body) {
        NPacketMeta m = o(meta);
        return m == null ? 0 : h(new NPayload(m, body == null ? new byte[0] : body.clone()));
    }
    @Implementation protected static long Payload_fromCiphertext(long cipherText, CipherResult cipherText_, long key, CipherKey key_) {
        byte[] plain = Crypto.decrypt(o(key), o(cipherText), null);
        return plain == null ? 0 : h(NPayload.parse(plain));
    }
    @Implementation protected static long Payload_getMeta(long self, Payload self_) { NPayload p = o(self); return p == null ? 0 : h(p.meta); }
    @Implementation protected static byte[] Payload_getBody(long self, Payload self_) { NPayload p = o(self); return p == null ? null : copy(p.body); }
    @Implementation protected static void delete_Packet(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static byte[] Packet_serialize(long self, Packet self_) { NPacket p = o(self); return p == null ? null : copy(p.bytes); }
    @Implementation protected static void delete_EncoderResult(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long EncoderResult_getPacket(long self, EncoderResult self_) { NEncoderResult r = o(self); return r == null ? 0 : h(r.packet); }
    @Implementation protected static long EncoderResult_getPacketKey(long self, EncoderResult self_) { NEncoderResult r = o(self); return r == null ? 0 : h(r.key); }
    @Implementation protected static void delete_KeyExchange(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static BigInteger KeyExchange_getKeyId(long self, KeyExchange self_) { NKeyExchange k = o(self); return k == null ? null : k.keyId; }
    @Implementation protected static void delete_PacketParseResult(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static int PacketParseResult_getErr(long self, PacketParseResult self_) { NParseResult r = o(self); return r == null ? Model.E_INVALID_PACKET : r.err; }
    @Implementation protected static int PacketParseResult_getSignatureStatus(long self, PacketParseResult self_) { NParseResult r = o(self); return r == null ? Model.SIG_UNKNOWN : r.sigStatus; }
    @Implementation protected static long PacketParseResult_getEncPayload(long self, PacketParseResult self_) { NParseResult r = o(self); return r == null ? 0 : h(r.encPayload); }
    @Implementation protected static long PacketParseResult_getKeyExchange(long self, PacketParseResult self_) { NParseResult r = o(self); return r == null ? 0 : h(r.kx); }
    @Implementation protected static void delete_ParsedPacket(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long ParsedPacket_getParseResult(long self, ParsedPacket self_) { NParsed p = o(self); return p == null ? 0 : h(p.result); }
    @Implementation protected static void delete_DecodeResult(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static int DecodeResult_getErr(long self, DecodeResult self_) { NDecodeResult r = o(self); return r == null ? Model.E_DECRYPT : r.err; }
    @Implementation protected static long DecodeResult_getPayloadKey(long self, DecodeResult self_) { NDecodeResult r = o(self); return r == null ? 0 : h(r.payloadKey); }
    @Implementation protected static long DecodeResult_getDecryptedPayload(long self, DecodeResult self_) { NDecodeResult r = o(self); return r == null ? 0 : h(r.payload); }

    // ---- device, storage and root keys ----
    @Implementation protected static void delete_DeviceInfo(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long DeviceInfo_compute(byte[] devSalt, byte[] devId) { return devSalt == null || devId == null ? 0 : h(NDeviceInfo.of(devSalt, devId)); }
    @Implementation protected static byte[] DeviceInfo_getSrvCommId(long self, DeviceInfo self_) { NDeviceInfo d = o(self); return d == null ? null : copy(d.srvCommId); }
    @Implementation protected static byte[] DeviceInfo_getMsgProtoId(long self, DeviceInfo self_) { NDeviceInfo d = o(self); return d == null ? null : copy(d.msgProtoId); }
    @Implementation protected static void delete_StorageKeys(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long StorageKeys_getLocal(long self, StorageKeys self_) { NStorageKeys s = o(self); return s == null ? 0 : h(s.local); }
    @Implementation protected static byte[] StorageKeys_serialize(long self, StorageKeys self_) { NStorageKeys s = o(self); return s == null ? null : s.serialize(); }
    @Implementation protected static void delete_RootKeys(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static byte[] RootKeys_serialize(long self, RootKeys self_) { NRootKeys r = o(self); return r == null ? null : r.serialize(); }
    @Implementation protected static void delete_Fingerprint(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static int Fingerprint_getType(long self, Fingerprint self_) { return FingerprintType.FINGERPRINT_TYPE_BILATERAL.swigValue(); }
    @Implementation protected static String Fingerprint_getBase32String(long self, Fingerprint self_, int outputType) {
        NFingerprint f = o(self);
        return f == null ? null : f.base32(outputType == FingerprintOutputType.FINGERPRINT_OUTPUT_SHORT.swigValue());
    }

    // ---- Context ----
    @Implementation protected static void delete_Context(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long Context_gen(String username, long devInfo, DeviceInfo devInfo_) {
        NDeviceInfo d = o(devInfo);
        if (username == null || d == null) return 0;
        return h(Model.newDevice(username, new NRootKeys(Crypto.newEcKey(), NCipherKey.random(Crypto.AES_GCM)), d));
    }
    @Implementation protected static long Context_fromRecovery(String username, byte[] recoveryKey, byte[] recoveryData, long devInfo, DeviceInfo devInfo_) {
        NDeviceInfo d = o(devInfo);
        NRootKeys rk = NRootKeys.parse(Crypto.decrypt(NCipherKey.parse(recoveryKey), NCipherResult.parse(recoveryData), null));
        return username == null || d == null || rk == null ? 0 : h(Model.newDevice(username, rk, d));
    }
    @Implementation protected static long Context_fromPasswordRecovery(String username, String password, byte[] salt, byte[] recoveryData, long devInfo, DeviceInfo devInfo_) {
        NDeviceInfo d = o(devInfo);
        if (username == null || password == null || salt == null || d == null) return 0;
        // the password salt (its KDF buffer) and recovery data as the registration makes them
        NRootKeys rk = ShadowSelrofenRegistrationCtx.openPasswordRecovery(password, salt, recoveryData);
        return rk == null ? 0 : h(Model.newDevice(username, rk, d));
    }
    @Implementation protected static long Context_fromRootKeys(String username, byte[] rootKeys, long devInfo, DeviceInfo devInfo_) {
        NDeviceInfo d = o(devInfo);
        NRootKeys rk = NRootKeys.parse(rootKeys);
        return username == null || d == null || rk == null ? 0 : h(Model.newDevice(username, rk, d));
    }
    @Implementation protected static long Context_getIdChain(long self, Context self_) { NContext c = o(self); return c == null ? 0 : h(c.chain); }
    @Implementation protected static long Context_getDevInfo(long self, Context self_) { NContext c = o(self); return c == null ? 0 : h(c.dev); }
    @Implementation protected static long Context_getStorageKeys(long self, Context self_) { NContext c = o(self); return c == null ? 0 : h(c.storage); }
    @Implementation protected static long Context_cipherLocal(long self, Context self_, byte[] data) {
        NContext c = o(self);
        return c == null || data == null ? 0 : h(Crypto.encrypt(c.storage.local, data, null, null));
    }
    @Implementation protected static long Context_cipherRemote(long self, Context self_, byte[] data) {
        NContext c = o(self);
        return c == null || data == null ? 0 : h(Crypto.encrypt(c.storage.remote, data, null, null));
    }
    @Implementation protected static byte[] Context_decipherLocal(long self, Context self_, long data, CipherResult data_) {
        NContext c = o(self);
        return c == null ? null : Crypto.decrypt(c.storage.local, o(data), null);
    }
    @Implementation protected static byte[] Context_decipherRemote(long self, Context self_, long data, CipherResult data_) {
        NContext c = o(self);
        return c == null ? null : Crypto.decrypt(c.storage.remote, o(data), null);
    }
    @Implementation protected static long Context_ephemeralKeypairGen(long self, Context self_, BigInteger identifier) {
        NContext c = o(self);
        return c == null || identifier == null ? 0 : h(c.ephemeral(identifier));
    }
    @Implementation protected static long Context_encodePacket(long self, Context self_, long payload, Payload payload_, long nodes, SelrofenArray nodes_) {
        NContext c = o(self);
        NPayload p = o(payload);
        NArray a = o(nodes);
        return c == null || p == null || a == null ? 0 : h(c.encode(p, a));
    }
    @Implementation protected static long Context_parsePacket(long self, Context self_, byte[] packet, long sender, IdentityChain sender_) {
        NContext c = o(self);
        return c == null ? 0 : h(c.parse(packet, o(sender), true));
    }
    @Implementation protected static long Context_parsePacketNoDecode(long self, Context self_, byte[] packet, long sender, IdentityChain sender_) {
        NContext c = o(self);
        return c == null ? 0 : h(c.parse(packet, o(sender), false));
    }
    @Implementation protected static long Context_decodePacket(long self, Context self_, long packet, ParsedPacket packet_, long key, ECKey key_) {
        NContext c = o(self);
        return c == null ? 0 : h(c.decode(o(packet), o(key)));
    }
    @Implementation protected static void delete_ContextGenResult(long cPtr) { Handles.delete(cPtr); }
    @Implementation protected static long ContextGenResult_getCtx(long self, ContextGenResult self_) { NContextGen g = o(self); return g == null ? 0 : h(g.ctx); }
    @Implementation protected static long ContextGenResult_getRecoveryKey(long self, ContextGenResult self_) { NContextGen g = o(self); return g == null ? 0 : h(g.recoveryKey); }
    @Implementation protected static long ContextGenResult_getRootKeys(long self, ContextGenResult self_) { NContextGen g = o(self); return g == null ? 0 : h(g.ctx.rootKeys); }
    @Implementation protected static byte[] ContextGenResult_makeRecovery(long self, ContextGenResult self_) { NContextGen g = o(self); return g == null ? null : g.makeRecovery(); }
}
