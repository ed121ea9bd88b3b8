/*
 * Wraps a native crypto context. The static factories build one from a new identity, recovery
 * data, a password or root keys, and return it inside an owning ContextGenResult. Instance calls
 * encrypt, decrypt, encode and parse packets through it. Cipher, keypair, encoder, packet and
 * decode results come back owned by their wrappers, while getters return non-owning views that
 * keep this object as parent. Any native pointer of 0 comes back as a Java null.
 */
package com.selrofen.crypto;

/**
 * Java view of a native Context (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class Context {
  /**
   * Native address. It is 0 after delete, and getCPtr also yields 0 for a null wrapper.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; views handed out by another object are built with
   * false.
   */
  protected boolean swigCMemOwn;

  public Context(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Context(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  /**
   * Holds a strong reference to the object this view came from, so that object cannot be
   * finalized, and so free its native memory, while this view is reachable.
   */
  private Object swigCParent;

  public static long getCPtr(Context obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees owned native memory when the wrapper is collected without an earlier delete.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Safe to repeat: the own flag is cleared before the native delete and the pointer zeroed after
   * it, so a second call, or finalize after an explicit delete, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_Context(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The DeviceInfo object is passed along with its pointer so it stays reachable during the native
   * call; a 0 result yields null.
   */
  public static ContextGenResult gen(String username, DeviceInfo devInfo) {
    long cPtr = SelrofenCryptoJNI.Context_gen(username, DeviceInfo.getCPtr(devInfo), devInfo);
    return (cPtr == 0) ? null : new ContextGenResult(cPtr, true);
  }

  public static ContextGenResult fromRecovery(String username, byte[] recoveryKey, byte[] recoveryData, DeviceInfo devInfo) {
    long cPtr = SelrofenCryptoJNI.Context_fromRecovery(username, recoveryKey, recoveryData, DeviceInfo.getCPtr(devInfo), devInfo);
    return (cPtr == 0) ? null : new ContextGenResult(cPtr, true);
  }

  public static ContextGenResult fromPasswordRecovery(String username, String password, byte[] salt, byte[] recoveryData, DeviceInfo devInfo) {
    long cPtr = SelrofenCryptoJNI.Context_fromPasswordRecovery(username, password, salt, recoveryData, DeviceInfo.getCPtr(devInfo), devInfo);
    return (cPtr == 0) ? null : new ContextGenResult(cPtr, true);
  }

  public static ContextGenResult fromRootKeys(String username, byte[] rootKeys, DeviceInfo devInfo) {
    long cPtr = SelrofenCryptoJNI.Context_fromRootKeys(username, rootKeys, DeviceInfo.getCPtr(devInfo), devInfo);
    return (cPtr == 0) ? null : new ContextGenResult(cPtr, true);
  }

  /**
   * The returned chain does not own its memory and keeps this context reachable through its parent
   * reference.
   */
  public IdentityChain getIdChain() {
    long cPtr = SelrofenCryptoJNI.Context_getIdChain(swigCPtr, this);
    return (cPtr == 0) ? null : new IdentityChain(cPtr, false, this);
  }

  public DeviceInfo getDevInfo() {
    long cPtr = SelrofenCryptoJNI.Context_getDevInfo(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceInfo(cPtr, false, this);
  }

  public StorageKeys getStorageKeys() {
    long cPtr = SelrofenCryptoJNI.Context_getStorageKeys(swigCPtr, this);
    return (cPtr == 0) ? null : new StorageKeys(cPtr, false, this);
  }

  /**
   * Unlike the getters, the result is owned by its new wrapper and freed on its delete or
   * finalize.
   */
  public CipherResult cipherLocal(byte[] data) {
    long cPtr = SelrofenCryptoJNI.Context_cipherLocal(swigCPtr, this, data);
    return (cPtr == 0) ? null : new CipherResult(cPtr, true);
  }

  public CipherResult cipherRemote(byte[] data) {
    long cPtr = SelrofenCryptoJNI.Context_cipherRemote(swigCPtr, this, data);
    return (cPtr == 0) ? null : new CipherResult(cPtr, true);
  }

  public byte[] decipherLocal(CipherResult data) {
    return SelrofenCryptoJNI.Context_decipherLocal(swigCPtr, this, CipherResult.getCPtr(data), data);
  }

  public byte[] decipherRemote(CipherResult data) {
    return SelrofenCryptoJNI.Context_decipherRemote(swigCPtr, this, CipherResult.getCPtr(data), data);
  }

  public EphemeralKeypair ephemeralKeypairGen(java.math.BigInteger identifier) {
    long cPtr = SelrofenCryptoJNI.Context_ephemeralKeypairGen(swigCPtr, this, identifier);
    return (cPtr == 0) ? null : new EphemeralKeypair(cPtr, true);
  }

  public EncoderResult encodePacket(Payload payload, SelrofenArray nodes) {
    long cPtr = SelrofenCryptoJNI.Context_encodePacket(swigCPtr, this, Payload.getCPtr(payload), payload, SelrofenArray.getCPtr(nodes), nodes);
    return (cPtr == 0) ? null : new EncoderResult(cPtr, true);
  }

  public ParsedPacket parsePacket(byte[] packet, IdentityChain sender) {
    long cPtr = SelrofenCryptoJNI.Context_parsePacket(swigCPtr, this, packet, IdentityChain.getCPtr(sender), sender);
    return (cPtr == 0) ? null : new ParsedPacket(cPtr, true);
  }

  public ParsedPacket parsePacketNoDecode(byte[] packet, IdentityChain sender) {
    long cPtr = SelrofenCryptoJNI.Context_parsePacketNoDecode(swigCPtr, this, packet, IdentityChain.getCPtr(sender), sender);
    return (cPtr == 0) ? null : new ParsedPacket(cPtr, true);
  }

  public DecodeResult decodePacket(ParsedPacket packet, ECKey key) {
    long cPtr = SelrofenCryptoJNI.Context_decodePacket(swigCPtr, this, ParsedPacket.getCPtr(packet), packet, ECKey.getCPtr(key), key);
    return (cPtr == 0) ? null : new DecodeResult(cPtr, true);
  }

}
