/*
 * Stand-in for the native crypto library (SelrofenCrypto): the user/device key model and the
 * message packet format. Layouts (record = Wire.record; keys and ciphertexts as in Crypto):
 *   Identity chain: a root identity (the user: identifier = user id hash bytes, P-521 signing key)
 *     and a node identity (the device: identifier = app id bytes, P-521 signing key, signature =
 *     root key's ECDSA-SHA512 over nodeIdentifier || nodePublicKey(X.509)).
 *   Ephemeral key pair (message key of a device): id, P-521 key, signature = node key's
 *     ECDSA-SHA512 over id(8 bytes BE) || publicKey(X.509). Node.verify checks chain and this.
 *   RootKeys     = record("RK1", root private key, remote storage CipherKey)  (shared by the user's devices)
 *   StorageKeys  = record(local CipherKey, remote CipherKey)  (local = this device, remote = from RootKeys)
 *   Recovery data = CipherResult (AES-256-GCM) of RootKeys under the recovery CipherKey, or under
 *     PBKDF2-HmacSHA512(password, salt, 10000 rounds, 32 bytes) for password recovery.
 *   Payload      = record(ttl, bor, channelTag, contentType, body)
 *   Packet       = record("SPK1", senderNodeId, encPayload, senderEphemeralPub, n,
 *                         [recipientNodeId, recipientKeyId, wrappedKey] * n, signature)
 *     encPayload: CipherResult of Payload under a random AES-256-GCM payload key;
 *     wrappedKey: CipherResult (AES-256-GCM) of the serialized payload key under
 *       HKDF-SHA512(salt = recipientNodeId, ikm = ECDH(senderEphemeral, recipient ephemeral key),
 *                   info = "SelrofenPacketKey", 32 bytes);
 *     signature: sender node key's ECDSA-SHA512 (DER) over the record of all fields before it.
 *   Fingerprint (bilateral): SHA-512 over the two (identifier || publicKey) sorted bytewise;
 *     short form = Base32 of the first 10 bytes, long form = Base32 of all 64.
 */
package com.selrofen.nativestub;

import com.selrofen.nativestub.Crypto.NCipherKey;
import com.selrofen.nativestub.Crypto.NCipherResult;
import com.selrofen.nativestub.Crypto.NECDSA;
import com.selrofen.nativestub.Crypto.NECKey;

import java.math.BigInteger;
import java.util.Arrays;

public final class Model {
    public static final int IDENTITY_ROOT = 0, IDENTITY_NODE = 1;
    public static final int E_SUCCESS = 0, E_INVALID_PACKET = 1, E_NO_RECIPIENT = 2, E_SIGNATURE = 3, E_DECRYPT = 4;
    public static final int SIG_UNKNOWN = 0, SIG_VALID = 1, SIG_INVALID = 2;
    public static final int KDF_HKDF_SHA512 = 1, KDF_HKDF_SHA512_EXPAND = 2, KDF_PBKDF2_SHA512 = 3;
    static final byte[] PACKET_KEY_INFO = Wire.utf8("SelrofenPacketKey");

    private Model() {}

    public static final class NCurve { }
    public static final NCurve P521 = new NCurve();

    public static final class NDigest {
        public final String alg;
        NDigest(String alg) { this.alg = alg; }
    }
    public static final NDigest SHA256 = new NDigest("SHA-256");
    public static final NDigest SHA512 = new NDigest("SHA-512");

    public static final class NKDFAlgo {
        public final int id;
        NKDFAlgo(int id) { this.id = id; }
        public short saltSize() { return 32; }
    }
    public static final NKDFAlgo HKDF = new NKDFAlgo(KDF_HKDF_SHA512);
    public static final NKDFAlgo HKDF_EXPAND = new NKDFAlgo(KDF_HKDF_SHA512_EXPAND);
    public static final NKDFAlgo PBKDF2 = new NKDFAlgo(KDF_PBKDF2_SHA512);

    public static NKDFAlgo kdfAlgo(int id) {
        return id == KDF_HKDF_SHA512 ? HKDF : id == KDF_HKDF_SHA512_EXPAND ? HKDF_EXPAND : id == KDF_PBKDF2_SHA512 ? PBKDF2 : null;
    }

    /** KDF meta from the server: record(algo id (1 byte), salt, info). */
    public static final class NKDFMeta {
        public final NKDFAlgo algo;
        public final byte[] salt, info;
        public NKDFMeta(NKDFAlgo algo, byte[] salt, byte[] info) { this.algo = algo; this.salt = salt; this.info = info; }

        public byte[] derive(byte[] input, int len) {
            switch (algo.id) {
                case KDF_HKDF_SHA512: return Crypto.hkdf(salt, input, info, len);
                case KDF_HKDF_SHA512_EXPAND: return Crypto.hkdfExpand(input, info == null ? new byte[0] : info, len);
                default: return Crypto.pbkdf2(Wire.str(input), Wire.concat(salt, info), len);
            }
        }
    }

    public static final class NIdentity {
        public final int type;
        public final byte[] id;
        public final NECKey key;
        public final NECDSA sig;
        public NIdentity(int type, byte[] id, NECKey key, NECDSA sig) { this.type = type; this.id = id; this.key = key; this.sig = sig; }
        byte[] signedBytes() { return Wire.concat(id, key.pubData()); }
    }

    public static final class NChain {
        public final NIdentity root, node;
        public NChain(NIdentity root, NIdentity node) { this.root = root; this.node = node; }
        public boolean isValid() {
            return root != null && node != null && node.sig != null
                    && Crypto.verify(root.key, node.sig.der, node.signedBytes(), "SHA-512");
        }
    }

    public static NIdentity signedNode(NIdentity root, byte[] nodeId, NECKey nodeKey) {
        byte[] sig = Crypto.sign(root.key, Wire.concat(nodeId, nodeKey.pubData()), "SHA-512");
        return new NIdentity(IDENTITY_NODE, nodeId, nodeKey, new NECDSA(sig));
    }

    public static final class NEphemeral {
        public final BigInteger id;
        public final NECKey key;
        public final NECDSA sig;
        public NEphemeral(BigInteger id, NECKey key, NECDSA sig) { this.id = id; this.key = key; this.sig = sig; }
        byte[] signedBytes() { return Wire.concat(Wire.num(id.longValue()), key.pubData()); }
    }

    public static final class NNode {
        public final byte[] devId;
        public final NChain chain;
        public final NEphemeral eph;
        public NNode(byte[] devId, NChain chain, NEphemeral eph) { this.devId = devId; this.chain = chain; this.eph = eph; }
        public boolean verify() {
            return chain != null && eph != null && eph.sig != null && chain.isValid()
                    && Crypto.verify(chain.node.key, eph.sig.der, eph.signedBytes(), "SHA-512");
        }
    }

    public static final class NArray {
        public final Object[] items;
        NArray(int n) { items = new Object[Math.max(n, 0)]; }
    }

    public static final class NEphInfo {
        public final BigInteger ttl, bor;
        public NEphInfo(BigInteger ttl, BigInteger bor) { this.ttl = ttl; this.bor = bor; }
    }

    public static final class NPacketMeta {
        public final NEphInfo eph;
        public final byte[] channelTag;
        public final int contentType;
        public NPacketMeta(NEphInfo eph, byte[] channelTag, int contentType) { this.eph = eph; this.channelTag = channelTag; this.contentType = contentType; }
    }

    public static final class NPayload {
        public final NPacketMeta meta;
        public final byte[] body;
        public NPayload(NPacketMeta meta, byte[] body) { this.meta = meta; this.body = body; }
        public byte[] serialize() {
            return Wire.record(Wire.num(meta.eph.ttl.longValue()), Wire.num(meta.eph.bor.longValue()), meta.channelTag,
                    Wire.num(meta.contentType), body);
        }
        public static NPayload parse(byte[] b) {
            byte[][] f = Wire.fields(b);
            if (f == null || f.length != 5) return null;
            NEphInfo e = new NEphInfo(BigInteger.valueOf(Wire.num(f[0])), BigInteger.valueOf(Wire.num(f[1])));
            return new NPayload(new NPacketMeta(e, f[2], (int) Wire.num(f[3])), f[4]);
        }
    }

    public static final class NPacket {
        public final byte[] bytes;
        NPacket(byte[] bytes) { this.bytes = bytes; }
    }

    public static final class NEncoderResult {
        public final NPacket packet;
        public final NCipherKey key;
        NEncoderResult(NPacket packet, NCipherKey key) { this.packet = packet; this.key = key; }
    }

    public static final class NKeyExchange {
        public final BigInteger keyId;
        NKeyExchange(BigInteger keyId) { this.keyId = keyId; }
    }

    public static final class NParseResult {
        public final int err, sigStatus;
        public final NCipherResult encPayload;
        public final NKeyExchange kx;
        NParseResult(int err, int sigStatus, NCipherResult encPayload, NKeyExchange kx) {
            this.err = err; this.sigStatus = sigStatus; this.encPayload = encPayload; this.kx = kx;
        }
    }

    public static final class NParsed {
        public final NParseResult result;
        final NECKey senderEph;
        final byte[] ownNodeId, wrapped;
        NParsed(NParseResult result, NECKey senderEph, byte[] ownNodeId, byte[] wrapped) {
            this.result = result; this.senderEph = senderEph; this.ownNodeId = ownNodeId; this.wrapped = wrapped;
        }
    }

    public static final class NDecodeResult {
        public final int err;
        public final NCipherKey payloadKey;
        public final NPayload payload;
        NDecodeResult(int err, NCipherKey payloadKey, NPayload payload) { this.err = err; this.payloadKey = payloadKey; this.payload = payload; }
    }

    public static final class NDeviceInfo {
        public final byte[] srvCommId, msgProtoId;
        public NDeviceInfo(byte[] srvCommId, byte[] msgProtoId) { this.srvCommId = srvCommId; this.msgProtoId = msgProtoId; }
        /** Stable per device: both ids are SHA-256 of a label, the device salt and the device id. */
        public static NDeviceInfo of(byte[] salt, byte[] devId) {
            return new NDeviceInfo(Crypto.sha256(Wire.utf8("srvcomm"), salt, devId),
                    Crypto.sha256(Wire.utf8("msgproto"), salt, devId));
        }
    }

    public static final class NStorageKeys {
        public final NCipherKey local, remote;
        public NStorageKeys(NCipherKey local, NCipherKey remote) { this.local = local; this.remote = remote; }
        public byte[] serialize() { return Wire.record(local.serialize(), remote.serialize()); }
        public static NStorageKeys parse(byte[] b) {
            byte[][] f = Wire.fields(b);
            if (f == null || f.length != 2) return null;
            NCipherKey l = NCipherKey.parse(f[0]), r = NCipherKey.parse(f[1]);
            return l == null || r == null ? null : new NStorageKeys(l, r);
        }
    }

    public static final class NRootKeys {
        public final NECKey root;
        public final NCipherKey remote;
        public NRootKeys(NECKey root, NCipherKey remote) { this.root = root; this.remote = remote; }
        public byte[] serialize() { return Wire.record(Wire.utf8("RK1"), root.priData(), remote.serialize()); }
        public static NRootKeys parse(byte[] b) {
            byte[][] f = Wire.fields(b);
            if (f == null || f.length != 3 || !"RK1".equals(Wire.str(f[0]))) return null;
            NECKey k = Crypto.importKey(f[1], true);
            NCipherKey r = NCipherKey.parse(f[2]);
            return k == null || k.pub == null || r == null ? null : new NRootKeys(k, r);
        }
    }

    public static final class NContext {
        public final String username;
        public final NChain chain;
        public final NDeviceInfo dev;
        public final NStorageKeys storage;
        public final NRootKeys rootKeys;
        public NContext(String username, NChain chain, NDeviceInfo dev, NStorageKeys storage, NRootKeys rootKeys) {
            this.username = username; this.chain = chain; this.dev = dev; this.storage = storage; this.rootKeys = rootKeys;
        }

        public NEphemeral ephemeral(BigInteger id) {
            NECKey k = Crypto.newEcKey();
            byte[] sig = Crypto.sign(chain.node.key, Wire.concat(Wire.num(id.longValue()), k.pubData()), "SHA-512");
            return new NEphemeral(id, k, new NECDSA(sig));
        }

        public NEncoderResult encode(NPayload payload, NArray nodes) {
            NCipherKey payloadKey = NCipherKey.random(Crypto.AES_GCM);
            NCipherResult enc = Crypto.encrypt(payloadKey, payload.serialize(), null, null);
            NECKey senderEph = Crypto.newEcKey();
            java.util.List<byte[]> fields = new java.util.ArrayList<>();
            fields.add(Wire.utf8("SPK1"));
            fields.add(chain.node.id);
            fields.add(enc.serialize());
            fields.add(senderEph.pubData());
            java.util.List<byte[]> entries = new java.util.ArrayList<>();
            for (Object o : nodes.items) {
                if (!(o instanceof NNode)) continue;
                NNode n = (NNode) o;
                if (n.eph == null || n.chain == null || n.chain.node == null) continue;
                byte[] kek = Crypto.hkdf(n.chain.node.id, Crypto.ecdh(senderEph, n.eph.key), PACKET_KEY_INFO, 32);
                entries.add(n.chain.node.id);
                entries.add(Wire.num(n.eph.id.longValue()));
                entries.add(Crypto.seal(kek, payloadKey.serialize()));
            }
            fields.add(Wire.num(entries.size() / 3));
            fields.addAll(entries);
            byte[] body = Wire.record(fields.toArray(new byte[0][]));
            byte[] sig = Crypto.sign(chain.node.key, body, "SHA-512");
            return new NEncoderResult(new NPacket(Wire.concat(body, Wire.record(sig))), payloadKey);
        }

        public NParsed parse(byte[] packet, NChain sender, boolean needRecipient) {
            byte[][] f = Wire.fields(packet);
            if (f == null || f.length < 6 || !"SPK1".equals(Wire.str(f[0]))) {
                return new NParsed(new NParseResult(E_INVALID_PACKET, SIG_UNKNOWN, null, new NKeyExchange(BigInteger.valueOf(-1))), null, null, null);
            }
            int n = (int) Wire.num(f[4]);
            if (f.length != 6 + 3 * n) {
                return new NParsed(new NParseResult(E_INVALID_PACKET, SIG_UNKNOWN, null, new NKeyExchange(BigInteger.valueOf(-1))), null, null, null);
            }
            byte[] body = Wire.record(Arrays.copyOf(f, f.length - 1));
            boolean sigOk = sender != null && sender.node != null && Crypto.verify(sender.node.key, f[f.length - 1], body, "SHA-512");
            NCipherResult enc = NCipherResult.parse(f[2]);
            NECKey senderEph = Crypto.importKey(f[3], false);
            byte[] own = chain.node.id;
            long keyId = -1;
            byte[] wrapped = null;
            for (int i = 0; i < n; i++) {
                if (Arrays.equals(f[5 + 3 * i], own)) {
                    keyId = Wire.num(f[6 + 3 * i]);
                    wrapped = f[7 + 3 * i];
                    break;
                }
            }
            int err = E_SUCCESS;
            if (enc == null || senderEph == null) err = E_INVALID_PACKET;
            else if (!sigOk) err = E_SIGNATURE;
            else if (needRecipient && wrapped == null) err = E_NO_RECIPIENT;
            NParseResult r = new NParseResult(err, sigOk ? SIG_VALID : SIG_INVALID, enc, new NKeyExchange(BigInteger.valueOf(keyId)));
            return new NParsed(r, senderEph, own, wrapped);
        }

        public NDecodeResult decode(NParsed p, NECKey key) {
            if (p == null || p.wrapped == null || p.senderEph == null || key == null || key.priv == null) {
                return new NDecodeResult(E_NO_RECIPIENT, null, null);
            }
            byte[] secret = Crypto.ecdh(key, p.senderEph);
            if (secret == null) return new NDecodeResult(E_DECRYPT, null, null);
            byte[] kek = Crypto.hkdf(p.ownNodeId, secret, PACKET_KEY_INFO, 32);
            NCipherKey pk = NCipherKey.parse(Crypto.open(kek, p.wrapped));
            if (pk == null) return new NDecodeResult(E_DECRYPT, null, null);
            NPayload payload = NPayload.parse(Crypto.decrypt(pk, p.result.encPayload, null));
            if (payload == null) return new NDecodeResult(E_DECRYPT, null, null);
            return new NDecodeResult(E_SUCCESS, pk, payload);
        }
    }

    public static final class NContextGen {
        public final NContext ctx;
        public final NCipherKey recoveryKey;
        public NContextGen(NContext ctx, NCipherKey recoveryKey) { this.ctx = ctx; this.recoveryKey = recoveryKey; }
        public byte[] makeRecovery() {
            NCipherResult r = Crypto.encrypt(recoveryKey, ctx.rootKeys.serialize(), null, null);
            return r == null ? null : r.serialize();
        }
    }

    /** A device context for the user of rootKeys: new device keys, a new local storage key. */
    public static NContextGen newDevice(String username, NRootKeys rootKeys, NDeviceInfo dev) {
        NIdentity root = new NIdentity(IDENTITY_ROOT, Crypto.sha256(Wire.utf8(username)), rootKeys.root, null);
        NIdentity node = signedNode(root, Crypto.random(16), Crypto.newEcKey());
        NStorageKeys storage = new NStorageKeys(NCipherKey.random(Crypto.AES_GCM), rootKeys.remote);
        NContext ctx = new NContext(username, new NChain(root, node), dev, storage, rootKeys);
        return new NContextGen(ctx, NCipherKey.random(Crypto.AES_GCM));
    }

    public static final class NFingerprint {
        public final byte[] bytes;
        NFingerprint(byte[] bytes) { this.bytes = bytes; }
        public String base32(boolean shortForm) {
            byte[] b = shortForm ? Arrays.copyOf(bytes, 10) : bytes;
            final String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
            StringBuilder sb = new StringBuilder();
            int buffer = 0, bits = 0;
            for (byte x : b) {
                buffer = (buffer << 8) | (x & 0xff);
                bits += 8;
                while (bits >= 5) {
                    sb.append(alpha.charAt((buffer >> (bits - 5)) & 31));
                    bits -= 5;
                }
            }
            if (bits > 0) sb.append(alpha.charAt((buffer << (5 - bits)) & 31));
            return sb.toString();
        }
    }

    public static NFingerprint bilateral(NIdentity a, NIdentity b) {
        byte[] x = Wire.concat(a.id, a.key.pubData()), y = Wire.concat(b.id, b.key.pubData());
        boolean xFirst = Arrays.compareUnsigned(x, y) <= 0;
        return new NFingerprint(Crypto.sha512(xFirst ? x : y, xFirst ? y : x));
    }
}
