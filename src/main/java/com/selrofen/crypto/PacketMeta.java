/*
 * Wraps native packet metadata: ephemerality settings as an EphemeralInfo, a channel tag byte
 * array and an int content type.
 */
package com.selrofen.crypto;

/**
 * Java view of a native PacketMeta (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class PacketMeta {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public PacketMeta(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public PacketMeta(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(PacketMeta obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_PacketMeta(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static PacketMeta fromValues(EphemeralInfo ephemeralitySettings, byte[] channelTag, int contentType) {
    // The settings go in as pointer plus wrapper; the returned PacketMeta owns its native object,
    // and a 0 result becomes null.
    long cPtr = SelrofenCryptoJNI.PacketMeta_fromValues(EphemeralInfo.getCPtr(ephemeralitySettings), ephemeralitySettings, channelTag, contentType);
    return (cPtr == 0) ? null : new PacketMeta(cPtr, true);
  }

  public EphemeralInfo getEphemeralitySettings() {
    long cPtr = SelrofenCryptoJNI.PacketMeta_getEphemeralitySettings(swigCPtr, this);
    // Returns a borrowed EphemeralInfo whose parent field keeps this PacketMeta from being
    // finalized; its own delete frees nothing.
    return (cPtr == 0) ? null : new EphemeralInfo(cPtr, false, this);
  }

  public byte[] getChannelTag() {
    return SelrofenCryptoJNI.PacketMeta_getChannelTag(swigCPtr, this);
  }

  public int getContentType() {
    // The content type is a plain int with no enum mapping, passed through unchanged both ways.
    return SelrofenCryptoJNI.PacketMeta_getContentType(swigCPtr, this);
  }

}
